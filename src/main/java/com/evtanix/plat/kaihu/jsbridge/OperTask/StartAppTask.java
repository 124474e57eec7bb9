/*
 * Starts another app on behalf of the page. reqApp fills a JumpApplicationData from the request
 * data and passes it to jumptoAnotherApp. If the target package is not installed, jumptoAnotherApp
 * shows a dialog offering a download. Otherwise it builds an intent in one of three ways and
 * starts it. No reply is sent to the page.
 */
package com.evtanix.plat.kaihu.jsbridge.OperTask;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.upgrade.AppUpgradeDownloader;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartAppTask extends WebOperTask {
    private static final String INTENT = "1";
    private static final String SCHEME = "0";

    public StartAppTask() {
    }

    /**
     * Walks the activities that resolve the intent and returns true as soon as one belongs to this
     * app's own package. It returns false when the list runs out or the context is null.
     */
    private boolean isInnerActivity(Intent intent, Context context) {
        if (context != null) {
            PackageManager pManager = context.getPackageManager();
            List apps = pManager.queryIntentActivities(intent, 65536);
            Iterator appIterator = apps.iterator();

            ResolveInfo ri;
            do {
                if (!appIterator.hasNext()) {
                    return false;
                }

                Object app = appIterator.next();
                ri = (ResolveInfo) app;
            } while (!context.getPackageName().equals(
                    ri.activityInfo.packageName));

            return true;
        } else {
            return false;
        }
    }

    private void jumptoAnotherApp(
            JumpApplicationData applicationJumpData, final Context con) {
        boolean ifInstall = CommonUtil.isPackageInstalled(con,
                applicationJumpData.getPackagename());
        if (!ifInstall) {
            this.showUpdateDialog(applicationJumpData, con);
        } else {
            try {
                Intent it
                        = null;
                if (TextUtils
                        .isEmpty(applicationJumpData.getJumpscheme())) {
                    it = this.mActi.getPackageManager()
                            .getLaunchIntentForPackage(
                                    applicationJumpData.getPackagename());
                    // A package with no launchable activity gets no intent, so nothing starts and
                    // no dialog is shown.
                    if (it == null) {
                        return;
                    }
                    Hashtable bundle = applicationJumpData.getBundle();
                    Iterator keyIterator = bundle.keySet().iterator();

                    while (keyIterator.hasNext()) {
                        Object key = keyIterator.next();
                        it.putExtra(key.toString(),
                                bundle.get(key).toString());
                    }
                } else {
                    String jumpType = applicationJumpData.getJumpType();
                    if (jumpType != null && jumpType.equals("0")) {
                        it = new Intent(
                                "android.intent.action.VIEW",
                                Uri.parse(applicationJumpData
                                        .getJumpscheme() + "://"
                                        + applicationJumpData
                                        .getParamstring()));
                    } else {
                        it
                                = new Intent();
                        it.setData(Uri.parse(applicationJumpData
                                .getJumpscheme() + "://"));
                        Hashtable bundle = applicationJumpData.getBundle();
                        Iterator keyIterator = bundle.keySet().iterator();

                        while (keyIterator.hasNext()) {
                            Object key = keyIterator.next();
                            it.putExtra(key.toString(),
                                    bundle.get(key).toString());
                        }
                    }
                }

                if (this.isInnerActivity(it, con)) {
                    // setFlags replaces any flags the intent already had, and only intents that
                    // resolve to this app's own activity get it.
                    it.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                }

                IntentUtils.startIntent(con, it);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The positive button starts a download from the request's downloadurl. The negative button
     * has no listener and only closes the dialog.
     */
    private void showUpdateDialog(
            final JumpApplicationData applicationJumpData, final Context con) {
        ConfirmDialog updateDialog = new ConfirmDialog(con, false);
        updateDialog.setContentRes(R.string.kaihu_third_app_download);
        updateDialog.setPositiveButton(R.string.kaihu_ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUpgradeDownloader.start(con,
                                applicationJumpData.getDownloadurl());
                    }
                });
        updateDialog.setNegativeButton(R.string.kaihu_cancel, null);
        updateDialog.show();
    }

    @Override
    public void reqApp() throws JSONException {
        // Without request data there is nothing to parse, so no app is started.
        if (this.jsonObj == null) {
            return;
        }

        JumpApplicationData applicationJumpData = new JumpApplicationData();

        try {
            applicationJumpData.initizlize(this.jsonObj);
            this.jumptoAnotherApp(applicationJumpData, this.mActi);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the fields read from the request. Fields missing from the JSON become "" because
     * initizlize uses optString.
     */
    public class JumpApplicationData {
        private static final String JUMPSCHEME = "jumpscheme";
        private static final String JUMPTYPE = "jumptype";
        private static final String APPNAME = "appname";
        private static final String DOWNLOADURL = "downloadurl";
        private static final String PACKAGENAME = "packagename";
        private static final String PARAMSTRING = "paramstring";
        /**
         * The "1" default is overwritten by initizlize. A missing jumptype therefore becomes "",
         * which takes the non-"0" branch in jumptoAnotherApp.
         */
        String mJumpType = "1";
        String mJumpscheme;
        String mAppName;
        String mPackagename;
        String mParamstring;
        String mDownloadurl;
        /**
         * The extras are sent to the target app. They are filled from paramstring, and Hashtable
         * rejects null keys and values.
         */
        Hashtable<String, String> mBundle = new Hashtable();

        public JumpApplicationData() {
        }

        public void addToBundle(String key, String valuestring) {
            this.mBundle.put(key, valuestring);
        }

        public String getAppName() {
            return this.mAppName;
        }

        public Hashtable<String, String> getBundle() {
            return this.mBundle;
        }

        public String getDownloadurl() {
            return this.mDownloadurl;
        }

        public String getJumpType() {
            return this.mJumpType;
        }

        public String getJumpscheme() {
            return this.mJumpscheme;
        }

        public String getPackagename() {
            return this.mPackagename;
        }

        public String getParamstring() {
            return this.mParamstring;
        }

        public void initizlize(JSONObject jObj) throws JSONException {
            this.mJumpscheme = jObj.optString("jumpscheme");
            this.mJumpType = jObj.optString("jumptype");
            this.mAppName = jObj.optString("appname");
            this.mDownloadurl = jObj.optString("downloadurl");
            this.mPackagename = jObj.optString("packagename");
            this.mParamstring = jObj.optString("paramstring");
            // Only pieces that split into exactly two parts are kept. For example, "a=1&b&c=2=3"
            // adds only a→1, because "b" has one part and "c=2=3" has three.
            if (!TextUtils.isEmpty(this.mParamstring)) {
                String[] parts = this.mParamstring.split("&");
                if (parts != null) {
                    for (int i = 0; i < parts.length; ++i) {
                        String[] singleParams = parts[i].split("=");
                        if (singleParams != null && singleParams.length == 2) {
                            this.addToBundle(singleParams[0],
                                    singleParams[1]);
                        }
                    }
                }
            }

        }

        public void setAppName(String appName) {
            this.mAppName = appName;
        }

        public void setDownloadurl(String downloadurl) {
            this.mDownloadurl = downloadurl;
        }

        public void setJumpType(String jumpType) {
            this.mJumpType = jumpType;
        }

        public void setJumpscheme(String jumpscheme) {
            this.mJumpscheme = jumpscheme;
        }

        public void setPackagename(String packagename) {
            this.mPackagename = packagename;
        }

        public void setParamstring(String paramstring) {
            this.mParamstring = paramstring;
        }

        public JSONObject toJson() throws JSONException {
            return null;
        }
    }
}
