/*
 * Library entry point kept in one lazily created instance. init stores the application context,
 * passes it to AppGlobal and loads PAConfig, so it must come before anything reads configuration.
 * The last module id and the module's record are read from the FinanceDBController tables and
 * cached. initCurrentModuleConfig loads the module's MD5 manifests through ModulesScaner, then
 * reads tab.json, the tool box JSON and the host whitelist from the module directory. Each of the
 * three files is checked against its manifest MD5 when checking is on; the whitelist goes to
 * URLInterceptor, and the other two are parsed into ToolBox and NavBar.
 */
package com.pingan.core.happy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pingan.core.happy.db.FinanceDBController;
import com.pingan.core.happy.entity.ModuleInfo;
import com.pingan.core.happy.entity.NavBar;
import com.pingan.core.happy.entity.ToolBox;
import com.pingan.core.happy.log.PALog;
import com.pingan.core.happy.utils.FileUtil;
import com.pingan.core.happy.utils.MD5;
import com.pingan.core.happy.utils.URLInterceptor;

import org.json.JSONObject;

/**
 * Library entry point: holds the application context and the configuration
 * of the current module.
 */
public class PAHappy {

    private static String TAG = PAHappy.class.getSimpleName();
    private static PAHappy sInstance;

    private Context applicationContext;

    private ModuleInfo mModuleInfo;

    private String mLastModuleId;

    private NavBar mNavBar;

    private ToolBox toolBox;

    private boolean isResourceModified;

    private StringBuilder mUpdateInfiBuilder;

    private String mTestUrl;

    private boolean isAnydoorInitialized;

    private String deviceId;

    /**
     * @return Current Happy object
     */
    public static PAHappy getInstance() {
        if (sInstance == null) {
            synchronized (PAHappy.class) {
                if (sInstance == null) {
                    sInstance = new PAHappy();
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns true when the module is unknown or everything loads, and false when an MD5 check
     * fails or an exception is thrown before tab.json passes its check. The manifests are loaded
     * first because validateFileMD5 looks up the hashes they supply.
     */
    private boolean initCurrentModuleConfig(String moduleId) {
        mNavBar = new NavBar();
        ModuleInfo moduleInfo = null;
        byte[] tabJsonByte;
        byte[] toolBoxByte;
        byte[] hostWhiteByte;
        // tab.json校验通过后，后续异常不影响返回结果
        boolean tabJsonValid = false;
        try {
            moduleInfo = FinanceDBController.getInstance().getModuleDao().getModule(moduleId);
            // An unknown id counts as success and leaves mNavBar empty.
            if(moduleInfo==null) return true;
            ModulesScaner.getInstance().loadManifest(moduleInfo);

            String tabJsonPath = moduleInfo.getAbsolutePath(PAConfig.getConfig("tab_json"));
            PALog.i(TAG, "tab.json的路径是：" + tabJsonPath);

            tabJsonByte = FileUtil.readStream(FileUtil.readFile(tabJsonPath));
            // tab.json is checked before the other files; once it passes, tabJsonValid makes later
            // exceptions return true.
            if (!validateFileMD5(tabJsonByte, tabJsonPath))
                return false;
            tabJsonValid = true;

            String navJson = new String(tabJsonByte, "UTF-8");
            PALog.i(TAG, "tab.json的内容是：" + navJson);

            // Created before the tool box file is checked, so a failed check leaves toolBox as an
            // empty ToolBox.
            toolBox = new ToolBox();
            String toolBoxJsonPath=moduleInfo.getAbsolutePath(PAConfig.getConfig("tool_box_json"));
            toolBoxByte = FileUtil.readStream(FileUtil.readFile(toolBoxJsonPath));
            if (!validateFileMD5(toolBoxByte, toolBoxJsonPath))
                return false;

            String hostWhiteJsonPath=moduleInfo.getAbsolutePath(PAConfig.getConfig("host_White"));
            hostWhiteByte = FileUtil.readStream(FileUtil.readFile(hostWhiteJsonPath));
            if (!validateFileMD5(hostWhiteByte,hostWhiteJsonPath))
                return false;
            String hostWhiteStr=new String(hostWhiteByte, "UTF-8");
            // The whitelist is installed before the tool box and tab JSON are parsed, so it stays
            // in place even if that parsing throws.
            URLInterceptor.getInstance().parseInterceptorStr(hostWhiteStr);

            //工具箱
            String toolBoxJsonStr = new String(toolBoxByte, "UTF-8");
            // An empty tool box file leaves the ToolBox unparsed instead of failing.
            if(!TextUtils.isEmpty(toolBoxJsonStr)){
                JSONObject jsonObject = new JSONObject(toolBoxJsonStr);
                toolBox.prase(jsonObject);
            }

            //解析 tab.json
            JSONObject tabJsonObj = new JSONObject(navJson);
            mNavBar.parse(tabJsonObj);

        } catch (Exception e) {
            e.printStackTrace();
            // E.g. malformed tool box JSON after tab.json passed returns true, with mNavBar still
            // unparsed.
            return tabJsonValid;
        }

        return true;
    }

    /**
     * 校验文件的md5值是否和 manifest中的值一样
     *
     * @return 文件的md5值校验结果, true：文件的md5值与manifest中的值一样
     */
    private boolean validateFileMD5(byte[] jsonData, String url) {
        boolean ret = false;
        if (!"true".equalsIgnoreCase(PAConfig.getConfig("isCheckFileMD5"))) {
            // With checking off, every file counts as valid.
            return true;
        } else {
            String file_URL = "file://" + url;
            String file_md5 = MD5.GetMD5Code(jsonData);

            String manifest_md5 = ModulesScaner.getInstance().getFileMD5(file_URL);
            // A file missing from the manifest fails here, unlike in ModulesScaner, where unlisted
            // resources are skipped.
            if (file_md5 != null && manifest_md5 != null && file_md5.equals(manifest_md5)) {
                ret = true;
            }
        }

        return ret;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * 获取最后加载版块
     *
     * @return
     */
    public String getLastModuleId() {

        // Cached once non-empty; a missing "last_mid" row is read again on every call.
        if (TextUtils.isEmpty(mLastModuleId)) {
            mLastModuleId = FinanceDBController.getInstance().getFinanceConfigDao().getConfig("last_mid");
        }
        return mLastModuleId;
    }

    /**
     * 获取最后加载版块信息
     *
     * @return
     */
    public ModuleInfo getLastModuleInfo() {
        // A null result from the module table leaves the cache empty, so the next call tries the
        // lookup again.
        if (mModuleInfo != null)
            return mModuleInfo;
        String lastModuleId = getLastModuleId();

        if (TextUtils.isEmpty(lastModuleId)) {
            return null;
        }

        mModuleInfo = FinanceDBController.getInstance().getModuleDao().getModule(lastModuleId);
        return mModuleInfo;
    }

    public String getmTestUrl() {
        if(TextUtils.isEmpty(mTestUrl)) {
            mTestUrl = FinanceDBController.getInstance().getFinanceConfigDao().getConfig("testpath_setting");
        }
        return mTestUrl;
    }

    /**
     * Sets the application context and loads the configuration.
     *
     * @param context Application context.
     */
    public void init(Context context) {
        // Only the first context is kept, and later calls change nothing.
        if (this.applicationContext != null) {
            return;
        }
        // 只保存Application Context，避免持有Activity
        if (context instanceof Activity)
            this.applicationContext = ((Activity) context).getApplicationContext();
        else
            this.applicationContext = context;

        // AppGlobal gets the context and creates its Handler on this thread before the
        // configuration is parsed.
        AppGlobal.getInstance().setApplicationContext(this.applicationContext);

        PAConfig.init(this.applicationContext);
    }
}
