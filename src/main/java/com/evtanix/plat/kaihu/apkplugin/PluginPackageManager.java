/*
 * Answers package queries for one loaded plugin from its stored DLPluginPackage and passes most
 * other PackageManager calls straight to the host's manager. The String overload of getPackageInfo
 * decides the route: a name equal to the plugin's package name gets the stored PackageInfo, and
 * any other name goes to the host. checkPermission, getApplicationInfo, the one-argument
 * getPackageGids and the activity, provider, receiver and service lookups all go through that
 * overload, so they see plugin data for the plugin's name. Resource lookups return the plugin's
 * Resources whatever is asked. Several newer API methods give fixed results (null, false, 0, empty
 * arrays) or do nothing.
 */
package com.evtanix.plat.kaihu.apkplugin;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.FeatureInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.VersionedPackage;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ryg.dynamicload.internal.DLPluginPackage;

import java.util.List;

/**
 * Keeps no cache or state beyond its two references, so each lookup reads the plugin object's
 * fields or asks the host again at call time.
 */
public class PluginPackageManager extends PackageManager {
    /**
     * Receives every call not answered from the plugin; delegating methods use it without a null
     * check, so it must be set before any of them runs.
     */
    PackageManager hostPackageManager;
    /**
     * Supplies packageName, packageInfo and resources. Routing compares the caller's name against
     * packageName with equals, so a null packageName here sends every query to the host, because
     * equals never matches null.
     */
    DLPluginPackage pluginPackage;

    /**
     * Stores both references as given, without checking them. Later changes to the plugin object's
     * fields are seen by the next call, since nothing is read here.
     */
    public PluginPackageManager(DLPluginPackage pluginPackage,PackageManager hostPackageManager) {
        this.hostPackageManager = hostPackageManager;
        this.pluginPackage = pluginPackage;
    }

    @Override
    @Deprecated
    public void addPackageToPreferred(String packageName) {
        hostPackageManager.addPackageToPreferred(packageName);
    }

    @Override
    public boolean addPermission(PermissionInfo info) {
        return hostPackageManager.addPermission(info);
    }

    @Override
    public boolean addPermissionAsync(PermissionInfo info) {
        return hostPackageManager.addPermissionAsync(info);
    }

    @Override
    @Deprecated
    public void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
        hostPackageManager.addPreferredActivity(filter, match, set, activity);
    }

    @Override
    public String[] canonicalToCurrentPackageNames(String[] packageNames) {
        return hostPackageManager.canonicalToCurrentPackageNames(packageNames);
    }

    /**
     * For the plugin, the result comes only from the manifest's requested permissions, not from
     * what the host holds. Example: if the plugin requests CAMERA, checkPermission(CAMERA, plugin)
     * gives GRANTED, and checkPermission(INTERNET, plugin) gives DENIED even if the host holds
     * INTERNET. A null pkgName throws NullPointerException at the equals call.
     */
    @Override
    public int checkPermission(String permName, String pkgName) {
        // The plugin is granted exactly the permissions its manifest requests
        if (pkgName.equals(this.pluginPackage.packageName)) {
            PackageInfo info = null;
            try {
                // The name matches the plugin, so this takes the plugin branch of getPackageInfo,
                // which ignores flags; 0 is therefore enough. The catch is there to satisfy the
                // checked exception declaration.
                info = getPackageInfo(pkgName,0);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            // A null stored PackageInfo falls through to DENIED rather than throwing.
            if (info != null) {
                String[] permList = info.requestedPermissions;
                // requestedPermissions is null when nothing is requested; the loop is then skipped
                // and the result is DENIED.
                if (permList != null) {
                    for(String perm : permList) {
                        // Exact, case-sensitive string match against the full permission name.
                        if (perm.equals(permName)) {
                            return PackageManager.PERMISSION_GRANTED;
                        }
                    }
                }
            }
            return PackageManager.PERMISSION_DENIED;
        }
        // Every other package, the host included, is judged by the host manager's own grant state.
        return hostPackageManager.checkPermission(permName, pkgName);
    }

    @Override
    public int checkSignatures(String pkg1, String pkg2) {
        return hostPackageManager.checkSignatures(pkg1, pkg2);
    }

    @Override
    public void clearPackagePreferredActivities(String packageName) {
        this.hostPackageManager.clearPackagePreferredActivities(packageName);
    }

    @Override
    public String[] currentToCanonicalPackageNames(String[] packageNames) {
        return this.hostPackageManager.currentToCanonicalPackageNames(packageNames);
    }

    @Override
    @TargetApi(17)
    public void extendVerificationTimeout(int id, int verificationCodeAtTimeout,
            long millisecondsToDelay) {
                this.hostPackageManager.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay);
    }

    @Override
    public Drawable getActivityIcon(ComponentName component) throws NameNotFoundException {
        return this.hostPackageManager.getActivityIcon(component);
    }

    @Override
    public Drawable getActivityIcon(Intent intent) throws NameNotFoundException {
        return this.hostPackageManager.getActivityIcon(intent);
    }

    /**
     * Gives no banner for any component, plugin or host, without asking the host; the Intent
     * overload below does the same.
     */
    @Override
    public Drawable getActivityBanner(ComponentName component) throws NameNotFoundException {
        return null;
    }

    @Override
    public Drawable getActivityBanner(Intent intent) throws NameNotFoundException {
        return null;
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName component, int flags)
            throws NameNotFoundException {
        // For the plugin, flags have no effect and the arrays are whatever the stored PackageInfo
        // holds. For host packages, the platform fills the activities array only when flags
        // request it (GET_ACTIVITIES), so that flag is always added here.
        PackageInfo package_info = this.getPackageInfo(component.getPackageName(), flags | PackageManager.GET_ACTIVITIES);
        // If the array is null or holds no matching entry, the result is null rather than a
        // NameNotFoundException. An unknown host package still throws from getPackageInfo.
        if (package_info.activities != null) {
            for(ActivityInfo info : package_info.activities) {
                // Matches on the full class name. Example: ComponentName("com.a.plugin",
                // "com.a.plugin.MainActivity") finds the entry whose name is
                // "com.a.plugin.MainActivity". The first equal entry wins.
                if (info.name.equals(component.getClassName())) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public Drawable getActivityLogo(ComponentName component) throws NameNotFoundException {
        return this.hostPackageManager.getActivityLogo(component);
    }

    @Override
    public Drawable getActivityLogo(Intent intent) throws NameNotFoundException {
        return this.hostPackageManager.getActivityLogo(intent);
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int flags) {
        return this.hostPackageManager.getAllPermissionGroups(flags);
    }

    @Override
    public int getApplicationEnabledSetting(String packageName) {
        return this.hostPackageManager.getApplicationEnabledSetting(packageName);
    }

    @Override
    public Drawable getApplicationIcon(ApplicationInfo info) {
        return this.hostPackageManager.getApplicationIcon(info);
    }

    @Override
    public Drawable getApplicationIcon(String packageName) throws NameNotFoundException {
        return this.hostPackageManager.getApplicationIcon(packageName);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags)
            throws NameNotFoundException {
        // For the plugin, flags have no effect and this is the stored PackageInfo's
        // applicationInfo. If that PackageInfo is null, this throws NullPointerException.
        return this.getPackageInfo(packageName, flags).applicationInfo;
    }

    @Override
    public CharSequence getApplicationLabel(ApplicationInfo info) {
        return this.hostPackageManager.getApplicationLabel(info);
    }

    @Override
    public Drawable getApplicationLogo(String packageName) throws NameNotFoundException {
        return this.hostPackageManager.getApplicationLogo(packageName);
    }

    @Override
    public Drawable getApplicationLogo(ApplicationInfo info) {
        return this.hostPackageManager.getApplicationLogo(info);
    }

    /**
     * Both banner overloads give null for every package without asking the host.
     */
    @Override
    public Drawable getApplicationBanner(String packageName) throws NameNotFoundException {
        return null;
    }

    @Override
    public Drawable getApplicationBanner(ApplicationInfo info) {
        return null;
    }

    @Override
    public int getComponentEnabledSetting(ComponentName component) {
        return this.hostPackageManager.getComponentEnabledSetting(component);
    }

    @Override
    public Drawable getDefaultActivityIcon() {
        return this.hostPackageManager.getDefaultActivityIcon();
    }

    @Override
    public Drawable getDrawable(String packageName, int resid, ApplicationInfo appInfo) {
        return this.hostPackageManager.getDrawable(packageName, resid, appInfo);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        return this.hostPackageManager.getInstalledApplications(flags);
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        return this.hostPackageManager.getInstalledPackages(flags);
    }

    @Override
    public String getInstallerPackageName(String packageName) {
        return this.hostPackageManager.getInstallerPackageName(packageName);
    }

    @Override
    public InstrumentationInfo getInstrumentationInfo(ComponentName className, int flags)
            throws NameNotFoundException {
        return this.hostPackageManager.getInstrumentationInfo(className, flags);
    }

    /**
     * Asked of the host even for the plugin's name, so the plugin's stored data plays no part in
     * building the intent.
     */
    @Override
    public Intent getLaunchIntentForPackage(String packageName) {
        return this.hostPackageManager.getLaunchIntentForPackage(packageName);
    }

    @Override
    public String getNameForUid(int uid) {
        return this.hostPackageManager.getNameForUid(uid);
    }

    @Override
    public int[] getPackageGids(String packageName) throws NameNotFoundException {
        // Routes through getPackageInfo, so the plugin gets whatever gids its stored PackageInfo
        // holds. The two-argument overload below does not route and gives an empty array.
        return this.getPackageInfo(packageName, 0).gids;
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        // The plugin's own package is answered from the loaded plugin, everything else by the host
        if (packageName.equals(this.pluginPackage.packageName)) {
            // Gives the same stored object on every call, not a fresh one. A caller that changes
            // it changes what checkPermission and the component lookups see afterward. Flags such
            // as GET_SIGNATURES are not applied.
            return this.pluginPackage.packageInfo;
        }
        // A NameNotFoundException from the host passes through unchanged to the caller.
        return this.hostPackageManager.getPackageInfo(packageName, flags);
    }

    @Override
    public String[] getPackagesForUid(int uid) {
        return this.hostPackageManager.getPackagesForUid(uid);
    }

    @Override
    @TargetApi(18)
    public List<PackageInfo> getPackagesHoldingPermissions(String[] permissions, int flags) {
        return this.hostPackageManager.getPackagesHoldingPermissions(permissions, flags);
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags)
            throws NameNotFoundException {
        return this.hostPackageManager.getPermissionGroupInfo(name, flags);
    }

    @Override
    public PermissionInfo getPermissionInfo(String name, int flags) throws NameNotFoundException {
        return this.hostPackageManager.getPermissionInfo(name, flags);
    }

    @Override
    public int getPreferredActivities(List<IntentFilter> outFilters,
            List<ComponentName> outActivities, String packageName) {
        return this.hostPackageManager.getPreferredActivities(outFilters, outActivities, packageName);
    }

    @Override
    public List<PackageInfo> getPreferredPackages(int flags) {
        return this.hostPackageManager.getPreferredPackages(flags);
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName component, int flags)
            throws NameNotFoundException {
        // Same search as getActivityInfo, over providers instead of activities. GET_PROVIDERS is
        // added so host results carry the array; null or no match gives null.
        PackageInfo package_info = this.getPackageInfo(component.getPackageName(), flags | PackageManager.GET_PROVIDERS);
        if (package_info.providers != null) {
            for(ProviderInfo info : package_info.providers) {
                if (info.name.equals(component.getClassName())) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName component, int flags)
            throws NameNotFoundException {
        // Receivers are stored as ActivityInfo, which is why this returns that type. GET_RECEIVERS
        // is added for the host path; a null array or no match gives null.
        PackageInfo package_info = this.getPackageInfo(component.getPackageName(), flags | PackageManager.GET_RECEIVERS);
        if (package_info.receivers != null) {
            for(ActivityInfo info : package_info.receivers) {
                if (info.name.equals(component.getClassName())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Ignores the component and gives the plugin's Resources, even for a host activity; no
     * NameNotFoundException is raised here.
     */
    @Override
    public Resources getResourcesForActivity(ComponentName component) throws NameNotFoundException {
        return this.pluginPackage.resources;
    }

    /**
     * The ApplicationInfo argument is ignored; every call gets the plugin's Resources.
     */
    @Override
    public Resources getResourcesForApplication(ApplicationInfo info) throws NameNotFoundException {
        return this.pluginPackage.resources;
    }

    @Override
    public Resources getResourcesForApplication(String packageName)
            throws NameNotFoundException {
        // Any package name, including the host's own or an unknown one, gets the plugin's
        // Resources.
        return this.pluginPackage.resources;
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName component, int flags)
            throws NameNotFoundException {
        // Same search over services, with GET_SERVICES added for the host path; a null array or no
        // match gives null.
        PackageInfo package_info = this.getPackageInfo(component.getPackageName(), flags | PackageManager.GET_SERVICES);
        if (package_info.services != null) {
            for(ServiceInfo info : package_info.services) {
                if (info.name.equals(component.getClassName())) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public FeatureInfo[] getSystemAvailableFeatures() {
        return this.hostPackageManager.getSystemAvailableFeatures();
    }

    @Override
    public String[] getSystemSharedLibraryNames() {
        return this.hostPackageManager.getSystemSharedLibraryNames();
    }

    @Override
    public CharSequence getText(String packageName, int resid, ApplicationInfo appInfo) {
        return this.hostPackageManager.getText(packageName, resid, appInfo);
    }

    @Override
    public XmlResourceParser getXml(String packageName, int resid, ApplicationInfo appInfo) {
        return this.hostPackageManager.getXml(packageName, resid, appInfo);
    }

    /**
     * Asks the host, whereas the overload taking a version gives false for every feature.
     */
    @Override
    public boolean hasSystemFeature(String featureName) {
        return this.hostPackageManager.hasSystemFeature(featureName);
    }

    @Override
    public boolean isSafeMode() {
        return this.hostPackageManager.isSafeMode();
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flags) {
        return this.hostPackageManager.queryBroadcastReceivers(intent, flags);
    }

    @Override
    public List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        return this.hostPackageManager.queryContentProviders(processName, uid, flags);
    }

    @Override
    public List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {
        return this.hostPackageManager.queryInstrumentation(targetPackage, flags);
    }

    /**
     * Resolution uses only the host manager; the plugin's stored PackageInfo is not consulted, so
     * plugin components appear only if the host itself reports them.
     */
    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        return this.hostPackageManager.queryIntentActivities(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentActivityOptions(ComponentName caller, Intent[] specifics,
            Intent intent, int flags) {
        return this.hostPackageManager.queryIntentActivityOptions(caller, specifics, intent, flags);
    }

    @Override
    @TargetApi(19)
    public List<ResolveInfo> queryIntentContentProviders(Intent intent, int flags) {
        return this.hostPackageManager.queryIntentContentProviders(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent intent, int flags) {
        return this.hostPackageManager.queryIntentServices(intent, flags);
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(String group, int flags)
            throws NameNotFoundException {
        return this.hostPackageManager.queryPermissionsByGroup(group, flags);
    }

    @Override
    @Deprecated
    public void removePackageFromPreferred(String packageName) {
        this.hostPackageManager.removePackageFromPreferred(packageName);
    }

    @Override
    public void removePermission(String name) {
        this.hostPackageManager.removePermission(name);
    }

    /**
     * Like the query methods, this resolves against the host alone and never looks at the plugin's
     * activities.
     */
    @Override
    public ResolveInfo resolveActivity(Intent intent, int flags) {
        return this.hostPackageManager.resolveActivity(intent, flags);
    }

    @Override
    public ProviderInfo resolveContentProvider(String name, int flags) {
        return this.hostPackageManager.resolveContentProvider(name, flags);
    }

    @Override
    public ResolveInfo resolveService(Intent intent, int flags) {
        return this.hostPackageManager.resolveService(intent, flags);
    }

    @Override
    public void setApplicationEnabledSetting(String packageName, int newState, int flags) {
        this.hostPackageManager.setApplicationEnabledSetting(packageName, newState, flags);
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
        this.hostPackageManager.setComponentEnabledSetting(componentName, newState, flags);
    }

    @Override
    public void setInstallerPackageName(String targetPackage, String installerPackageName) {
        this.hostPackageManager.setInstallerPackageName(targetPackage, installerPackageName);
    }

    @Override
    public void verifyPendingInstall(int id, int verificationCode) {
        this.hostPackageManager.verifyPendingInstall(id, verificationCode);
    }

    /**
     * An empty array for every caller; updateInstantAppCookie below discards its input, so this
     * never changes.
     */
    @NonNull
    @Override
    public byte[] getInstantAppCookie() {
        return new byte[0];
    }

    /**
     * Reports a limit of zero bytes, in line with the empty cookie above.
     */
    @Override
    public int getInstantAppCookieMaxBytes() {
        return 0;
    }

    /**
     * No badged drawable is built; the caller gets null instead of the passed drawable.
     */
    @Override
    public Drawable getUserBadgedDrawableForDensity(Drawable drawable, UserHandle user, Rect badgeLocation, int badgeDensity) {
        return null;
    }

    /**
     * Returns null rather than the given icon, for any user.
     */
    @Override
    public Drawable getUserBadgedIcon(Drawable drawable, UserHandle user) {
        return null;
    }

    /**
     * Returns null rather than the given label, for any user.
     */
    @Override
    public CharSequence	getUserBadgedLabel(CharSequence label, UserHandle user) {
        return null;
    }


    /**
     * Unlike the String overload, this never routes to the plugin or the host; it gives null for
     * any versioned package, the plugin's included.
     */
    @Override
    public PackageInfo getPackageInfo(@NonNull VersionedPackage versionedPackage, int flags) throws NameNotFoundException {
        return null;
    }

    @NonNull
    @Override
    public List<SharedLibraryInfo> getSharedLibraries(int flags) {
        // Gives null for every flags value, without asking the host.
        return null;
    }

    @Nullable
    @Override
    public ChangedPackages getChangedPackages(int sequenceNumber) {
        // Gives null for every sequence number.
        return null;
    }

    /**
     * Both instant-app checks give false, whatever the package.
     */
    @Override
    public boolean isInstantApp() {
        return false;
    }

    @Override
    public boolean isInstantApp(String packageName) {
        return false;
    }

    /**
     * Gives 0 for every name and never throws, whether or not the package exists.
     */
    @Override
    public int getPackageUid(String packageName, int flags) throws NameNotFoundException {
        return 0;
    }

    /**
     * Fixed false; the host's own answer is not consulted.
     */
    @Override
    public boolean canRequestPackageInstalls() {
        return false;
    }

    @Override
    public boolean isPermissionRevokedByPolicy(String permName, String packageName) {
        // Fixed false for every permission and package.
        return false;
    }

    @NonNull
    @Override
    public PackageInstaller getPackageInstaller() {
        // Gives null; the host's installer is not consulted.
        return null;
    }

    /**
     * Fixed false for every feature and version, unlike the one-argument overload, which asks the
     * host.
     */
    @Override
    public boolean hasSystemFeature(@NonNull String name, int version) {
        return false;
    }

    /**
     * Gives null for every package, the plugin's included.
     */
    @Override
    public Intent getLeanbackLaunchIntentForPackage(@NonNull String packageName) {
        return null;
    }

    @Override
    public int[] getPackageGids(@NonNull String packageName, int flags) throws NameNotFoundException {
        // An empty array for any name; this overload does not route through getPackageInfo as the
        // one-argument form does.
        return new int[0];
    }

    /**
     * Discards the cookie, so getInstantAppCookie keeps returning an empty array.
     */
    @Override
    public void updateInstantAppCookie(@Nullable byte[] cookie) {

    }

    /**
     * Does nothing; there is no stored cookie to clear.
     */
    @Override
    public void clearInstantAppCookie() {

    }

    /**
     * Does nothing; the hint is not passed on to the host.
     */
    @Override
    public void setApplicationCategoryHint(@NonNull String packageName, int categoryHint) {

    }
}
