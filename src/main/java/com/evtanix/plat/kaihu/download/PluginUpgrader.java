/*
 * Downloads a plugin APK on a worker thread, then installs it into the dynamic-load plugin manager
 * and starts its main activity. A caller builds an instance with create and runs it: run starts a
 * MultiThreadDownloader whose listener reports through sendMessageText, sendProgress and
 * sendCompleted, and each of those posts to a main-looper Handler. installAndLaunch is static and
 * works on a finished APK: it checks package name, version code and signatures, copies the APK to
 * the update dex path, clears stale optimized dex and native libraries, and loads the APK twice
 * with a swapped native library directory. Per-library flags live in the shared
 * "dynamic_load_configs" preferences, and cleanupNativeLibs later removes the temporary library
 * directory.
 */
package com.evtanix.plat.kaihu.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;

import app.download.task.DownloadTask2;
import app.download.task.MultiThreadDownloader;
import com.evtanix.plat.kaihu.activity.MainActi;
import com.evtanix.plat.kaihu.manager.UpdateManager;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.FileUtils2;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.utils.DLUtils;

import dalvik.system.BaseDexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One download's state: path, thread count and callback are fixed once create returns, and cancel
 * nulls the handler, downloader and context, so an instance does nothing useful after it.
 */
@SuppressLint("Instantiatable")
public class PluginUpgrader implements Runnable {
    private Context context;
    /**
     * Download source for MultiThreadDownloader; run does nothing when it is null or empty.
     */
    private String pluginPath;

    /**
     * Created by startDownload; cancel detaches its listener before cancelling it and then drops
     * the reference.
     */
    private MultiThreadDownloader downloader;
    /**
     * Bound to the main looper, so text, progress and completion reach the UI thread whichever
     * thread the downloader reports from.
     */
    private Handler handler = new DownloadHandler(this, Looper.getMainLooper());
    /**
     * Caller's download callback, visible within the package; set only by the constructor.
     */
    DownloadTask2.DownloadCallback callback;
    /**
     * Set by create after construction and passed to MultiThreadDownloader.setThreadCount.
     */
    private int threadCount;

    /**
     * Private, so instances come only from create, which also sets threadCount.
     */
    private PluginUpgrader(Context context, String pluginPath, DownloadTask2.DownloadCallback callback) {
        this.pluginPath = pluginPath;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Writes 0 over every preference key ending in ".so" and leaves other keys alone: with keys
     * a.so and b.dex, only a.so becomes 0. commit writes synchronously, so the reset is on disk
     * before the caller goes on to loadApk.
     */
    private static void resetSoFlags(Context context) {
        SharedPreferences prefs = getPrefs(context);
        Set<String> files = prefs.getAll().keySet();
        SharedPreferences.Editor ed = prefs.edit();
        for (String file : files) {
            if (file.endsWith(".so")) {
                ed.putLong(file, 0);
            }
        }
        ed.commit();
    }

    /**
     * Deletes the kh_upgrade_pluginlib tree, then calls getDir again, which recreates it empty.
     * Each call therefore discards any libraries extracted into it earlier.
     */
    private static String getPluginLibDir(Context context) {
        FileUtils.deleteFileTree(context.getDir("kh_upgrade_pluginlib", Context.MODE_PRIVATE));
        return context.getDir("kh_upgrade_pluginlib", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * True only when the archive parses, has at least one signature, and its signature array
     * equals the host's element by element in the same order. A null archive or an empty signature
     * list gives false. A missing host package throws NameNotFoundException, which
     * installAndLaunch treats as failure.
     */
    private static boolean isSignedLikeHost(Context context, String apkPath) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo archive = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        PackageInfo host = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        return archive != null && archive.signatures != null && archive.signatures.length > 0
                && Arrays.equals(archive.signatures, host.signatures);
    }

    @Override
    public void run() {
        // With a null or empty path no download starts and no message is ever posted.
        if (!TextUtils.isEmpty(pluginPath)) {
            startDownload(pluginPath, threadCount);
        }
    }

    /**
     * Posts completion with what 3. Like the other send methods it needs the handler, so it must
     * not be called after cancel.
     */
    final void sendCompleted() {
        Message msg = this.handler.obtainMessage();
        msg.what = 3;
        this.handler.sendMessage(msg);
    }

    /**
     * Pairs an APK path with the PackageInfo parsed from it; installAndLaunch fills both before
     * validating.
     */
    public static class PluginItem {

        public PackageInfo packageInfo;
        public String apkPath;

    }


    /**
     * Only builds the instance; nothing is downloaded until run is called.
     */
    public static PluginUpgrader create(final Context context, final String pluginPath, final int threadCount, DownloadTask2.DownloadCallback callback) {
        PluginUpgrader pluginUpgrader = new PluginUpgrader(context, pluginPath, callback);
        pluginUpgrader.threadCount = threadCount;
        return pluginUpgrader;
    }

    public static SharedPreferences getPrefs(Context context) {
        // MODE_MULTI_PROCESS makes the platform reload the file when another process has changed
        // it, so every process reads the same flags.
        return context.getSharedPreferences("dynamic_load_configs", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Installs an already downloaded plugin APK and starts MainActi from it. On success the stored
     * update path is emptied, the new version recorded and a success event logged. Any failure,
     * including a rejected package, deletes the file at the dex path and blanks the stored update
     * path, version and last version. The failure is then rethrown as a RuntimeException, so
     * callers must catch it.
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    public static void installAndLaunch(Context context, String pluginPath, String pluginVersion, Bundle extras) {
        // Read before the try block so the catch block can delete the same file.
        String dexPath = UpdateManager.getDexPath();
        try {
            PluginItem item = new PluginItem();
            item.apkPath = pluginPath;
            item.packageInfo = DLUtils.getPackageInfo(context, item.apkPath);
            // Rejects the APK unless its package name is the host's, its version code equals the
            // exact required value, and its signatures match the host's. The thrown message
            // carries name, version and dex path for the log.
            if (!"com.evtanix.plat.kaihu".equals(item.packageInfo.packageName) ||
                    52004 != item.packageInfo.versionCode ||
                    !isSignedLikeHost(context, item.apkPath)){
                throw new Exception("item.packageInfo.packageName: " + item.packageInfo.packageName + " item.packageInfo.versionCode: " + item.packageInfo.versionCode + " dexPath:" +dexPath);
            }

            //清空布局缓存
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // sConstructorMap is static, so the inflater argument to get is ignored. Clearing it
            // keeps inflation from reusing View constructors resolved from the previous plugin's
            // classes.
            Field mConstructorMap = LayoutInflater.class.getDeclaredField("sConstructorMap");
            mConstructorMap.setAccessible(true);
            HashMap<String, Constructor<? extends android.view.View>> map = (HashMap<String, Constructor<? extends android.view.View>>) mConstructorMap.get(mInflater);
            map.clear();

            // The copy at dexPath is the file loaded below; the download at pluginPath is kept and
            // later scanned for native libraries.
            File newApk = new File(dexPath);
            File apkPath = new File(pluginPath);
            FileUtils2.copyFile(apkPath, newApk);
            // Update state is persisted before loading starts; the catch block blanks it again if
            // anything after this fails.
            UpdateManager.setUpdateApkPath("");
            UpdateManager.setUpdateApkVersion(pluginVersion);
            UpdateManager.setLastVersion("V7.70.01");
            UpdateManager.persistState(context);
            // Strips the extension, so plugin.apk becomes plugin, then deletes each entry in the
            // private dex directory whose name contains that stem, so stale optimized output is
            // not reused. A name without a dot, or whose only dot is first, is used whole.
            String apkName = newApk.getName();
            int index = apkName.lastIndexOf('.');
            if (index > 0) {
                apkName = apkName.substring(0, index);
            }
            File[] files = context.getDir("dex", Context.MODE_PRIVATE).listFiles(new NameContainsFilter(apkName));
            if (files != null) {
                for (File file : files) {
                    FileUtils.deleteFileTree(file);
                }
            }

            // Points the manager's private native library directory at a freshly emptied
            // kh_upgrade_pluginlib, resets the .so flags and loads once, so this load extracts
            // into the scratch directory. The original directory is restored straight after.
            DLPluginManager pm = DLPluginManager.getInstance(context);
            Field mNativeLibDir = DLPluginManager.class.getDeclaredField("mNativeLibDir");
            mNativeLibDir.setAccessible(true);
            String orgNativeLibDir = (String) mNativeLibDir.get(pm);
            mNativeLibDir.set(pm, getPluginLibDir(context));
            resetSoFlags(context);
            pm.clearPackage("com.evtanix.plat.kaihu");
            pm.loadApk(dexPath);
            mNativeLibDir.set(pm, orgNativeLibDir);
            // Deletes from the original library directory each file named like a .so entry in the
            // downloaded APK, using only the part after the last slash: lib/armeabi/libx.so
            // removes libx.so. Directory entries and other files are skipped.
            ZipFile zip = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entry.isDirectory() || !entryName.endsWith(".so")) {
                    continue;
                }
                entryName = entryName.substring(entryName.lastIndexOf('/') + 1);
                FileUtils.deleteFileTree(new File(orgNativeLibDir, entryName));
            }
            zip.close();
            // With old copies gone and flags reset again, the second load runs against the
            // restored original directory.
            resetSoFlags(context);
            pm.loadApk(dexPath);

            // Starts MainActi in the host package through the plugin manager. NEW_TASK is required
            // because an application context starts it, and any nonzero result counts as failure.
            DLIntent intent = new DLIntent();
            intent.setPluginPackage("com.evtanix.plat.kaihu");
            intent.setPluginClass(MainActi.class);
            if (extras != null) {
                intent.putExtras(extras);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int res = pm.startPluginActivity(context.getApplicationContext(), intent);
            if (res != 0) {
                throw new Exception("launch MainActi fail result = " + res);
            }

            StatsReporter.logEvent(context, "g_plugin_upgrade_succ");
        } catch (Exception e) {
            e.printStackTrace();

            // Removes the copied APK and blanks all three update fields before rethrowing.
            FileUtils.deleteFileTree(new File(dexPath));

            UpdateManager.setUpdateApkPath("");
            UpdateManager.setUpdateApkVersion("");
            UpdateManager.setLastVersion("");
            UpdateManager.persistState(context);

            throw new RuntimeException(e);
        }

    }

    /**
     * Every step checks for null first, so a second call changes nothing more. After it, the send
     * methods would find no handler.
     */
    public void cancel() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        if (downloader != null) {
            downloader.setListener(null);
            downloader.cancel();
            downloader = null;
        }
        context = null;
    }

    /**
     * The thread count and force flag are set before start begins the transfer. The listener wraps
     * this instance and reports back through the send methods.
     */
    private void startDownload(String path, int threadCount) {
        downloader = new MultiThreadDownloader(context, path, null, "");
        downloader.setForceDownload(true);
        downloader.setThreadCount(threadCount);
        downloader.setListener(new DownloadListener(this));
        downloader.start();
    }

    /**
     * Posts text with what 1 to the main-looper handler.
     */
    void sendMessageText(String text) {
        Message msg = this.handler.obtainMessage();
        msg.what = 1;
        msg.obj = text;
        this.handler.sendMessage(msg);
    }

    /**
     * Posts progress, boxed as an Integer, with what 2.
     */
    void sendProgress(int progress) {
        Message msg = this.handler.obtainMessage();
        msg.what = 2;
        msg.obj = progress;
        this.handler.sendMessage(msg);
    }

    /**
     * Deletes the kh_upgrade_pluginlib scratch directory, but only when the running class loader's
     * native library path lists the original pluginlib directory. The scratch path comes from text
     * replacement: app_pluginlib becomes app_kh_upgrade_pluginlib. If the directory is missing,
     * the path lacks pluginlib, or reflection fails, nothing is deleted. Exceptions are printed,
     * not thrown.
     */
    public static void cleanupNativeLibs(Context forContext) {
        try {
            String orgNativeLibDir = forContext.getDir("pluginlib", Context.MODE_PRIVATE).getAbsolutePath();
            String pluginLibDir = orgNativeLibDir.replace("pluginlib", "kh_upgrade_pluginlib");
            File tempDir = new File(pluginLibDir);
            if (!tempDir.exists() || !tempDir.isDirectory()) {
                return;
            }
            // Reads BaseDexClassLoader's private pathList and its nativeLibraryDirectories.
            // Depending on platform version that field is a List or a File array, so both shapes
            // are handled.
            ClassLoader classLoader = forContext.getClassLoader();
            Field pathListField = BaseDexClassLoader.class.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object pathList = pathListField.get(classLoader);
            Field nativeLibrariesField = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
            nativeLibrariesField.setAccessible(true);
            Object nativeLibraries = nativeLibrariesField.get(pathList);
            File[] dirs = null;
            if (nativeLibraries instanceof List) {
                List<File> nativeLibs = (List<File>) nativeLibraries;
                dirs = new File[nativeLibs.size()];
                dirs = nativeLibs.toArray(dirs);
            } else if (nativeLibraries.getClass().isArray()) {
                dirs = (File[]) nativeLibraries;
            }

            if (dirs != null) {
                for (File file : dirs) {
                    if (file.getAbsolutePath().equals(orgNativeLibDir)) {
                        FileUtils.deleteFileTree(tempDir);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
