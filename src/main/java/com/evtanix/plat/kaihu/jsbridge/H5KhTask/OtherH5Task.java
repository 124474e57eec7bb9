/*
 * Answers web page requests coming through the JS bridge, one per action name: device info,
 * dialing, copying, launching apps, date and keyboard input, step sync, channel and token data,
 * location, image saving, permission checks and signed session info. reqApp reads the action and
 * jsonObj from the parent task, builds a {"param": {...}} reply and passes it to rspWeb. Most
 * actions reply at the end of reqApp. Actions that wait on a dialog, a listener, a permission
 * result or a network call return early and reply from their callback. The taskId of the session
 * query is kept so that onDestory can cancel it.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.evtanix.plat.kaihu.crypto.AesCipher;
import app.net.task.ResponseHandler;

import com.evtanix.permission.requester.Permission;
import com.evtanix.permission.requester.PermissionResult;
import com.evtanix.permission.requester.PermissionRequester;
import com.evtanix.permission.requester.PermissionResultListener;
import com.evtanix.permission.requester.PermissionScene;
import com.evtanix.permission.requester.checker.BranchChecker;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseAbsActivity;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.activity.H5KaihuBrowserActi;
import com.evtanix.plat.kaihu.storage.ClientCache;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.storage.QsChannelConfig;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.support.ActivityStackManager;
import com.evtanix.plat.kaihu.support.DataStatistics;
import com.evtanix.plat.kaihu.support.DataStatisticsMgr;
import com.evtanix.plat.kaihu.support.LocationMgr;
import com.evtanix.plat.kaihu.support.NetworkManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.support.StepNames;
import com.evtanix.plat.kaihu.support.StrategyMgr;
import com.evtanix.plat.kaihu.support.SwitchConfig;
import com.evtanix.plat.kaihu.model.LocationInfo;
import com.evtanix.plat.kaihu.model.TgDetail;
import com.evtanix.plat.kaihu.sdkbridge.KaiHuBridgeMgr;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.DeviceInfoUtil;
import com.evtanix.plat.kaihu.util.FileIntentHelper;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.IntentUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.PermissionUtils;
import com.evtanix.plat.kaihu.util.StepNameMapper;
import com.evtanix.plat.kaihu.util.ThreadUtil;
import com.evtanix.plat.kaihu.util.ToastUtil;
import com.evtanix.plat.kaihu.util.keyboard.KeyboardController;
import com.evtanix.plat.kaihu.view.DatePickerDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each action is one branch of reqApp. The helpers below fill the same rspParamJson object that
 * sits inside rspJson, so values put into it later are still in the reply that is sent.
 */
public class OtherH5Task extends WebKhTask {

    private static final String TAG = "OtherH5Task";

    /**
     * Error and success values for the getCommSignInfo path and for exit. The other branches write
     * their own "0"/"succ" and "-1"/"fail" literals.
     */
    private static final String ACTION_ERROR_INFO = "登录异常";
    private static final String ACTION_ERROR_CODE = "-1";
    private static final String ACTION_SUCCESS = "success";
    private static final String ACTION_SUCCESS_CODE = "0";

    /**
     * Codes that the page sends in queryAuthorization. type2Permission maps them to storage,
     * camera and audio permissions, and drops any other code.
     */
    private static final String PERMISSION_STORAGE = "1";
    private static final String PERMISSION_CAMERA = "2";
    private static final String PERMISSION_AUDIO = "3";

    /**
     * Id of the pending queryBySession request. getCommSignInfo sets it and onDestory cancels it.
     */
    private int taskId;
    /**
     * Maps the host app's package name to the "belongs" code returned by getClientEnv.
     */
    private static final Map<String, String> pkgIdMap = new HashMap<>();

    static {
        // A package name missing from this map gives null. Android's JSONObject.put with a null
        // value removes the key, so "belongs" is then left out of the reply.
        pkgIdMap.put("com.evtanix.plat.kaihu", "0");
        pkgIdMap.put("com.evtanix.plat.android", "1");
        pkgIdMap.put("com.evtanix.plat.zhanghu", "2");
    }

    /**
     * Set on the custom soft keyboard by showKeyboard. Each key press is sent to the page as its
     * own {"param":{"key":...}} message, and the press is always reported as consumed.
     */
    private KeyboardController.KeyInterceptor listener = new KeyboardController.KeyInterceptor() {
        @Override
        public boolean onKey(int primaryCode, int[] keyCodes) {
            String str;
            // Negative codes are special keys and are sent as their number, for example "-3".
            if (primaryCode < 0) {
                str = String.valueOf(primaryCode);
                // the cancel key also hides the keyboard
                if (primaryCode == -3) {
                    showKeyboard("", "hide");
                }
            } else {
                // Other codes are treated as characters, so 49 is sent as "1".
                str = Character.toString((char) primaryCode);
            }
            try {
                JSONObject rspJson = new JSONObject();

                JSONObject rspParamJson = new JSONObject();
                rspParamJson.put("key", str);
                rspJson.put("param", rspParamJson);
                rspWeb(rspJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
    };

    public OtherH5Task() {

    }

    /**
     * Also cancels any session query still in flight, so that its handler does not answer a page
     * that is gone.
     */
    @Override
    public void onDestory() {
        super.onDestory();
        NetworkManager.getInstance(mActi).cancel(taskId);
    }

    /**
     * Dispatches on action. A missing "param" or a missing required field in branches that use
     * getJSONObject or getString throws JSONException out of this method. Unknown actions get
     * errorNo "-1000".
     */
    @Override
    public void reqApp() throws JSONException {
        super.reqApp();
        // rspParamJson is attached to rspJson before it is filled, so every later put shows up in
        // the reply.
        JSONObject rspJson = new JSONObject();
        final JSONObject rspParamJson = new JSONObject();
        rspJson.put("param", rspParamJson);
        if ("getIpAddress".equals(action)) {
            String ipAddress = DeviceInfoUtil.getIpAddress(mActi);
            rspParamJson.put("ipAddress", ipAddress);
        } else if ("getMacAddress".equals(action)) {
            String macAddress = DeviceInfoUtil.getCachedMacAddress(mActi);
            rspParamJson.put("macAddress", macAddress);
        } else if ("getNetworkType".equals(action)) {
            String networkType = String.valueOf(DeviceInfoUtil.getNetworkTypeCode(mActi));
            rspParamJson.put("networkType", networkType);
        } else if ("callTel".equals(action)) {
            // dialNumberRaw failures are reported as errorNo "1" with a device message instead of
            // being thrown.
            JSONObject paramJson = jsonObj.getJSONObject("param");
            String telNo = paramJson.getString("telNo");
            try {
                CommonUtil.dialNumberRaw(mActi, telNo);
                rspParamJson.put("errorNo", "0");
                rspParamJson.put("errorInfo", "succ");
            } catch (Exception e) {
                e.printStackTrace();
                rspParamJson.put("errorNo", "1");
                rspParamJson.put("errorInfo", "请确认您的设备可以拨打电话");
            }
        } else if ("exitKaihu".equals(action)) {
            // exit is called only when the strategy check calls doExit. It then finishes the
            // activity and writes the success fields.
            StrategyMgr.getInstance().runStrategyCheck(mActi, new StrategyMgr.ExitListener() {
                @Override
                public void doExit() {
                    exit(rspParamJson);
                }
            });
        } else if ("goToHtml".equals(action)) {
            // optJSONObject may return null here. parseGoToHtmlParams and parseGoToTradeParams do
            // nothing for a null param.
            JSONObject paramJson = jsonObj.optJSONObject("param");
            parseGoToHtmlParams(rspParamJson, paramJson);
        } else if ("goToTrade".equals(action)) {
            JSONObject paramJson = jsonObj.optJSONObject("param");
            parseGoToTradeParams(rspParamJson, paramJson);
        } else if ("copy".equals(action)) {
            JSONObject paramJson = jsonObj.getJSONObject("param");
            String textStr = paramJson.getString("content");
            CommonUtil.copyToClipboard(mActi, textStr);
            rspParamJson.put("errorNo", "0");
            rspParamJson.put("errorInfo", "succ");
        } else if ("jumpApp".equals(action)) {
            // "data" is used only for the "browser" package. Any other packageName is launched
            // through its launch intent.
            JSONObject paramJson = jsonObj.getJSONObject("param");
            String packageName = paramJson.getString("packageName");
            String data = paramJson.optString("data");
            Intent intent;
            // "browser" is a keyword, not a package: data is opened as a VIEW URI in a new task.
            if ("browser".equals(packageName)) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(data));
            } else {
                // This is null when the package has no launcher activity or is not installed.
                intent = mActi.getPackageManager().getLaunchIntentForPackage(packageName);
            }
            try {
                // A missing intent and a failed start are treated the same: errorNo "1" is
                // returned and the app market is opened for the package.
                if (intent != null) {
                    IntentUtils.startIntent(mActi, intent);
                    rspParamJson.put("errorNo", "0");
                    rspParamJson.put("errorInfo", "succ");
                } else {
                    rspParamJson.put("errorNo", "1");
                    rspParamJson.put("errorInfo", "请确认您的设备已安装该应用");
                    CommonUtil.openAppMarket(mActi, packageName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                rspParamJson.put("errorNo", "1");
                rspParamJson.put("errorInfo", "请确认您的设备已安装该应用");
                CommonUtil.openAppMarket(mActi, packageName);
            }

        } else if ("showDatePick".equals(action)) {
            // initDate is optional. showDatePickerDialog falls back to a default date unless it
            // gets eight digits. The reply is sent later by the dialog's button listener.
            JSONObject paramJson = jsonObj.getJSONObject("param");
            boolean isEndDate = paramJson.getBoolean("isEndDate");
            String initDate = paramJson.optString("initDate");
            showDatePickerDialog(mActi, isEndDate, initDate);
            return;
        } else if ("keyboard".equals(action)) {
            // Any keyboard already showing on the top activity is hidden first, so that the custom
            // keyboard is the only one on screen. There is no reply here: key presses reach the
            // page through listener.
            JSONObject paramJson = jsonObj.getJSONObject("param");
            String type = paramJson.getString("type");
            String direction = paramJson.getString("direction");
            // The top activity is cast to BaseActivity, so a top activity of another type throws
            // ClassCastException.
            BaseAbsActivity topActivity = (BaseActivity) ActivityStackManager.getInstance().getTopActivity();
            if (topActivity != null) {
                topActivity.hideKeyboardIfShown();
            }
            showKeyboard(type, direction);
            return;
        } else if ("stepSync".equals(action)) {
            // With no param object the step sync fails at once with "-1"/"fail".
            JSONObject paramJson = jsonObj.optJSONObject("param");
            if (paramJson != null) {
                String clientId = paramJson.optString("clientId");
                String recognitionId = paramJson.optString("recognizeId");
                String step = paramJson.optString("step");
                if (SwitchConfig.isLoginEnabledStatic(mActi)) {
                    for (String[] s : StepNames.pairs) {
                        if (s[0].equals(step)) {
                            break;
                        }
                    }
                }
                String extraInfo = paramJson.optString("extraInfo");
                NetworkManager networkManager = NetworkManager.getInstance(mActi);
                // The step name is turned into a step key by StepNameMapper before it is queried.
                networkManager.queryStep(null, StepNameMapper.toStepKey(step));
                // clientId, step and extraInfo are removed first, so the map built next holds only
                // the remaining fields, such as recognizeId.
                paramJson.remove("clientId");
                paramJson.remove("step");
                paramJson.remove("extraInfo");
                Map<String, String> map = new HashMap<>();
                Iterator<String> it = paramJson.keys();
                while (it.hasNext()){
                    String key = it.next();
                    String value = paramJson.optString(key);
                    map.put(key, value);
                }
                // The clientId from the page is cached, and the step is logged under its raw name.
                ClientCache.setClientId(mActi, clientId);
                DataStatistics.getInstance().addKaihuLog(mActi, step);
                rspParamJson.put("errorNo", "0");
                rspParamJson.put("errorInfo", "succ");
                // For the result step the strategy manager is marked as showing a dialog.
                if ("openAccountResult".equals(step)) {
                    StrategyMgr.getInstance().setDialogShowing(true);
                }
                // For both apply steps the method returns before the final rspWeb, so no reply is
                // sent for them. The strategy is requested only when AppContextUtil.isEnabled() is
                // true.
                if ("OpenAccountApply".equals(step) || "apply".equals(step)) {
                    if (AppContextUtil.isEnabled()) {
                        StrategyMgr.getInstance().requestStrategy(mActi, networkManager);
                    }
                    return;
                }

            } else {
                rspParamJson.put("errorNo", "-1");
                rspParamJson.put("errorInfo", "fail");
            }

        } else if ("getChannelInfo".equals(action)) {
            // The channel config is looked up for the current qs. qrcodeId is added only when it
            // is non-empty, so the page must treat it as optional.
            QsChannelConfig config = QsChannelConfig.getConfig(mActi, QsMgr.getQs(mActi));
            rspParamJson.put("channelId", config.getChannelId());
            rspParamJson.put("channelName", config.getChannelName());
            rspParamJson.put("channelKey", config.getSecretKey());
            if (!TextUtils.isEmpty(config.getQrcodeId())) {
                rspParamJson.put("qrcodeId", config.getQrcodeId());
            }
        } else if ("getLocation".equals(action)) {
            // The reply is sent from rspLocation once the location arrives, so this branch returns
            // without replying.
            LocationMgr.getInstance().requestLocation(mActi, new LocationMgr.LocationListener() {
                @Override
                public void onReceived(LocationInfo location) {
                    rspLocation(location, rspParamJson, rspJson);
                }
            });
            return;
        } else if ("saveImage".equals(action)) {
            // imgData and imgName are read from the top level of the request, not from "param".
            // The image is Base64 without line wrapping.
            String imgData = jsonObj.optString("imgData");
            byte[] imgByteArr = Base64.decode(imgData, Base64.NO_WRAP);
            String imgName = jsonObj.optString("imgName");
            // With no name, the current time in milliseconds is used, for example 1234.jpg.
            if (TextUtils.isEmpty(imgName)){
                imgName = System.currentTimeMillis() + ".jpg";
            }
            File imgDir = FileUtils.getDcimDir(mActi);
            File imgFile = new File(imgDir, imgName);
            KaiHuLogger.debug(TAG, "imgFile.path " + imgFile.getPath());
            // The name is joined to the DCIM dir and checked after canonicalizing, so a name
            // containing ".." that resolves outside that dir gets "-1"/"fail" and nothing is
            // written.
            if (!isInsideDir(imgDir, imgFile)) {
                rspParamJson.put("errorNo", "-1");
                rspParamJson.put("errorInfo", "fail");
                rspWeb(rspJson);
                return;
            }
            // The media scan runs only after the bytes are written and the stream is closed.
            // Either IO failure gives "-1"/"fail".
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(imgFile);
                out.write(imgByteArr);
                out.close();
                FileIntentHelper.scanMediaFile(mActi, imgFile);
                rspParamJson.put("errorNo", "0");
                rspParamJson.put("errorInfo", "succ");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                rspParamJson.put("errorNo", "-1");
                rspParamJson.put("errorInfo", "fail");
            } catch (IOException e) {
                e.printStackTrace();
                rspParamJson.put("errorNo", "-1");
                rspParamJson.put("errorInfo", "fail");
            } finally {
                // closeQuietly covers the failure paths, where close was not reached.
                FileUtils.closeQuietly(out);
            }

        } else if ("recordH5Log".equals(action)) {
            // The H5 log is stored as an event keyed by clientId. A missing param gives
            // "-1"/"fail".
            JSONObject paramJson = jsonObj.optJSONObject("param");
            if (paramJson != null) {
                String clientId = paramJson.optString("clientId");
                String log = paramJson.optString("log");
                DataStatisticsMgr.getInstance(mActi).addEvent(clientId, log, null, null);
                rspParamJson.put("errorNo", "0");
                rspParamJson.put("errorInfo", "succ");
            } else {
                rspParamJson.put("errorNo", "-1");
                rspParamJson.put("errorInfo", "fail");
            }

        } else if ("getClientEnv".equals(action)) {
            // Flags are sent as "1"/"0" strings. isDebug comes from the same switch that gates the
            // getTgInfo fallback.
            rspParamJson.put("isDebug", SwitchConfig.isLoginEnabledStatic(mActi) ? "1" : "0");
            rspParamJson.put("isSdk", AppContextUtil.isEnabled() ? "1" : "0");
            rspParamJson.put("belongs", pkgIdMap.get(mActi.getPackageName()));
            String pkgName = mActi.getPackageName();
        } else if ("updateInfo".equals(action)){
            // Every field of param is turned into a string with optString and passed on as
            // retain-log info. No errorNo is set, so the reply has an empty param.
            JSONObject paramJson = jsonObj.optJSONObject("param");
            Map<String,Object> infoMap = new HashMap<>();
            Iterator<String> iterator = paramJson.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                String value = paramJson.optString(key);
                infoMap.put(key,value);
            }
            DataStatistics.getInstance().addRetainLog(mActi, infoMap);
        } else if ("getPhoneAccessToken".equals(action)){
            // With no stored ScData the reply param stays empty.
            ScDataStore.ScData scData = ScDataStore.getScData(mActi);
            if (scData != null){
                String token = scData.getToken();
                String uniqToken = scData.getUniqToken();
                // uniqToken wins when it is non-empty; otherwise the plain token is sent.
                String token_ = !TextUtils.isEmpty(uniqToken) ? uniqToken : token;
                rspParamJson.put("token", token_);
                rspParamJson.put("aesKey", scData.getAesKey());
                rspParamJson.put("aesNonce", scData.getAesNonce());
                rspParamJson.put("rsaVersion", scData.getRsaVersion());
            }
        } else if ("hideLoadingPage".equals(action)) {
            // Only a running H5KaihuBrowserActi has its broker loading view hidden. Otherwise
            // nothing happens and the reply is empty.
            BasePluginActivity activity = ActivityStackManager.getInstance().findActivity(H5KaihuBrowserActi.class.getName());
            if (activity instanceof H5KaihuBrowserActi) {
                ((H5KaihuBrowserActi) activity).hideBrokerLoading();
            }
        } else if ("getTgInfo".equals(action)) {
            // The stored TgDetail is used first. Only when it is missing and the login switch is
            // on does the code fall back to the one saved in KaihuPrefs.
            ScDataStore.ScData scData = ScDataStore.getScData(mActi);
            TgDetail tgDetail = scData == null ? null : scData.getTgDetail();
            if (SwitchConfig.isLoginEnabledStatic(mActi) && tgDetail == null) {
                tgDetail = KaihuPrefs.getBrokerTgInfo(mActi);
            }
            if (tgDetail != null) {
                String qsId = QsMgr.getQsId(mActi);
                // Tg fields are returned only when the detail belongs to the current qs id;
                // otherwise param stays empty.
                if (QsMgr.isSameQs(qsId, tgDetail.getQsId())) {
                    rspParamJson.put("tgId", tgDetail.getTgId());
                    rspParamJson.put("tgName", tgDetail.getTgName());
                    rspParamJson.put("tgYybId", tgDetail.getTgYybId());
                }
            }
        } else if ("openNewHtml".equals(action)) {
            // The title bar is shown unless isShowTopBar is exactly "0", so a missing value still
            // shows it.
            JSONObject paramJson = jsonObj.optJSONObject("param");
            String url = paramJson.optString("url");
            String showTopBar = paramJson.optString("isShowTopBar");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = BrowserActivity.createIntentWithTitleBar(mActi, null, url, !"0".equals(showTopBar));
                IntentUtils.startIntent(mActi, intent);
                rspParamJson.put("errorNo", "0");
                rspParamJson.put("errorInfo", "succ");
            } else {
                rspParamJson.put("errorNo", "-1");
                rspParamJson.put("errorInfo", "fail");
            }

        } else if ("queryAuthorization".equals(action)) {
            // A non-empty "types" array takes priority over the single authType. The result is
            // sent asynchronously by requestPermission.
            JSONObject paramJson = jsonObj.optJSONObject("param");
            String authType = paramJson.optString("authType");
            JSONArray arrayJson = paramJson.optJSONArray("types");
            checkPermissionByParams(arrayJson, authType);
            return;
        } else if ("externalDataChannel".equals(action)) {
            // The raw param is passed to the SDK bridge as a JSON string, or null when it is
            // missing. No reply is sent from here.
            JSONObject paramJson = jsonObj.optJSONObject("param");
            KaiHuBridgeMgr.getInstance().doRspKaiHuSdk(action, paramJson == null ? null : paramJson.toString());
            return;
        } else if ("getCommSignInfo".equals(action)) {
            // Both sessionId and userId must be non-empty before the network query is made;
            // otherwise the fixed login-error reply is sent at once.
            ScDataStore.ScData scData = ScDataStore.getScData(mActi);
            String sessionId = scData == null ? null : scData.getSessionId();
            String userId = scData == null ? null : scData.getUserId();
            if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(userId)) {
                getCommSignInfo(rspJson, rspParamJson, sessionId, userId);
            } else {
                rspParamJson.put("errorNo", ACTION_ERROR_CODE);
                rspParamJson.put("errorInfo", ACTION_ERROR_INFO);
                rspWeb(rspJson);
            }
            return;
        } else {
            rspParamJson.put("errorNo", "-1000");
            rspParamJson.put("errorInfo", "客户端该版本不支持该接口协议");
        }
        // Shared reply for every branch that did not return early.
        rspWeb(rspJson);
    }


    /**
     * Replies from inside the network handler, reusing the rspJson and rspParamJson that were
     * created in reqApp.
     */
    private void getCommSignInfo(final JSONObject rspJson, final JSONObject rspParamJson, String sessionId, String userId) {
        // Overwrites any earlier taskId, so only the latest request can be cancelled in onDestory.
        taskId = NetworkManager.getInstance(mActi).queryBySession(new ResponseHandler() {

            @Override
            public void handleMessage(int e, int transId, Object entity) {
                // Only message 25348 is handled; other codes are ignored and produce no reply.
                switch (e) {
                    case 25348:
                        try {
                            HashMap<String, Object> map = (HashMap<String, Object>) entity;
                            // userNo and authCode are added only when a result map came back, but
                            // success is reported either way.
                            if (map != null) {
                                String curReqContent = map.keySet().toString();
                                KaiHuLogger.verbose(TAG, curReqContent);
                                rspParamJson.put("userNo", map.get("userNo"));
                                rspParamJson.put("authCode", map.get("authCode"));
                            }
                            rspParamJson.put("errorNo", ACTION_SUCCESS_CODE);
                            rspParamJson.put("errorInfo", ACTION_SUCCESS);
                            rspWeb(rspJson);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void handleError(int e, int transId, Object dataObj) {
                String errorInfo;
                try {
                    // Only a String payload is passed on as errorInfo; anything else becomes an
                    // empty string with errorNo "-1".
                    if (dataObj instanceof String) {
                        errorInfo = dataObj.toString();
                    } else {
                        errorInfo = "";
                    }
                    KaiHuLogger.verbose(TAG, errorInfo);
                    rspParamJson.put("errorNo", ACTION_ERROR_CODE);
                    rspParamJson.put("errorInfo", errorInfo);
                    rspWeb(rspJson);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }, sessionId, userId);
    }

    /**
     * Compares canonical paths, so "." and ".." and symlinks are resolved first. A
     * canonicalization failure counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            // A null dir falls back to new File(""), whose canonical path is the process working
            // directory.
            String dirPath = (dir != null ? dir : new File("")).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The separator is appended so that a sibling such as "/x/DCIM2/a.jpg" does not match
            // the dir "/x/DCIM".
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Location fields and the location's own errorNo and errorInfo are copied as given, then the
     * reply is sent.
     */
    private void rspLocation(LocationInfo location, JSONObject rspParamJson, JSONObject rspJson) {
        try {
            rspParamJson.put("longitude", location.getLongitude());
            rspParamJson.put("latitude", location.getLatitude());
            rspParamJson.put("city", location.getCity());
            rspParamJson.put("province", location.getProvince());
            rspParamJson.put("addr", location.getAddrDetail());
            rspParamJson.put("errorNo", location.getErrorNo());
            rspParamJson.put("errorInfo", location.getErrorInfo());
            rspWeb(rspJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance is shared by all buttons of a dialog. Each click sends one outDate reply.
     */
    class OnDatePickerButtonClickListener implements DialogInterface.OnClickListener {

        /**
         * Starts as the initDate given by the page and is replaced according to the button
         * pressed.
         */
        String mDate;

        public OnDatePickerButtonClickListener(String date) {
            mDate = date;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Button roles do not match their labels: NEGATIVE carries the "complete" string and
            // POSITIVE the "cancel" string, as set in showDatePickerDialog.
            switch (which) {
                // clearFocus commits any value still being typed in the picker before it is read.
                // The month is 0-based, so month 0 and day 1 in year 2000 give "20000101".
                case DialogInterface.BUTTON_NEGATIVE:
                    DatePicker datePicker = ((DatePickerDialog) dialog).getDatePicker();
                    datePicker.clearFocus();
                    mDate = datePicker.getYear() + mDecimalFormat.format(datePicker.getMonth() + 1) + mDecimalFormat.format(datePicker.getDayOfMonth());
                    break;
                // Only added for end dates. It reports the fixed far-future value.
                case DialogInterface.BUTTON_NEUTRAL:
                    mDate = "30000101";
                    break;
                // Sends back the unchanged initDate, which may be empty.
                case DialogInterface.BUTTON_POSITIVE:
                    break;
            }
            try {
                JSONObject rspJson = new JSONObject();

                JSONObject rspParamJson = new JSONObject();
                rspParamJson.put("outDate", mDate);
                rspJson.put("param", rspParamJson);
                rspWeb(rspJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Finishes the host activity first, then marks the reply successful. The JSON puts cannot run
     * if finish throws.
     */
    private void exit(JSONObject rspParamJson) {
        try {
            mActi.finish();
            rspParamJson.put("errorNo", ACTION_SUCCESS_CODE);
            rspParamJson.put("errorInfo", "succ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing param or an empty url sends no jump and leaves rspParamJson untouched.
     */
    private void parseGoToHtmlParams(JSONObject rspParamJson, JSONObject paramJson) throws JSONException {
        if (paramJson == null) {
            return;
        }
        String url = paramJson.optString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Parameters are joined with '^'. For url "a.html" the result is
        // "client.html?action=ymtz^webid=2804^url=a.html". The url is inserted as given, without
        // encoding.
        String urlFinal = String.format("client.html?action=ymtz^webid=2804^url=%s", url);
        gotoThsByAgreement(rspParamJson, urlFinal);
    }

    /**
     * With a secretKey, account is taken as Base64 AES ciphertext and decrypted. If decoding or
     * decryption fails, the original account string is used.
     */
    private void parseGoToTradeParams(JSONObject rspParamJson, JSONObject paramJson) throws JSONException {
        if (paramJson == null) {
            return;
        }
        String account = paramJson.optString("account");
        String key = paramJson.optString("secretKey");
        if (!TextUtils.isEmpty(key)) {
            try {
                AesCipher cipher = new AesCipher(key);
                byte[] bt = Base64.decode(account, Base64.NO_WRAP);
                String s = cipher.decrypt(bt);
                account = s;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Builds the trade login link with the current qs id and the account, separated by '^'.
        String urlFinal = String.format("client.html?action=ymtz^express=wt_login^assignQsid=%s^assignAccount=%s",
                QsMgr.getQsId(mActi), account);
        gotoThsByAgreement(rspParamJson, urlFinal);
    }

    /**
     * The link is wrapped in a JSON tag for StrategyMgr.gotoThs. exit runs only if that call
     * invokes doExit.
     */
    private void gotoThsByAgreement(final JSONObject rspParamJson, String urlFinal) throws JSONException {
        JSONObject tag = new JSONObject();
        tag.put("url", urlFinal);
        StrategyMgr.getInstance().gotoThs(tag, new StrategyMgr.ExitListener() {
            @Override
            public void doExit() {
                exit(rspParamJson);
            }
        });
    }

    /**
     * 显示软键盘
     *
     * @param type   键盘类型
     * @param status 显示状态
     */
    private void showKeyboard(String type, String status) {
        // The interceptor is reset on every call, so key presses always reach this task's
        // listener.
        KeyboardController customSoftInput = mKhJs.getWebView().getCustomSoftInput();
        if (customSoftInput != null) {
            customSoftInput.setInterceptor(listener);
            if ("hide".equals(status)) {
                customSoftInput.dismissKeyboard();
            } else if ("show".equals(status)) {
                // Types other than "number" and "idcard" open the keyboard with -1.
                int keyboard = -1;
                if ("number".equals(type)) {
                    keyboard = 4;
                } else if ("idcard".equals(type)) {
                    keyboard = 1;
                }
                customSoftInput.openKeyboard(null, keyboard);
            }
        }
    }

    /**
     * Pads the month and day to two digits, so 3 becomes "03".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("00");


    /**
     * The picker is preset from an eight-digit yyyymmdd string.
     */
    private void showDatePickerDialog(Context con, boolean isEndDate, String initDate) {
        int year;
        int month;
        int day;
        // Only exactly eight digits are parsed. For "20000101": year = chars 0–4 = 2000, month =
        // chars 4–6 minus 1 = 0, day = chars 6–8 = 1. Out-of-range values are passed to the dialog
        // unchecked.
        if (initDate != null && initDate.length() == 8 && TextUtils.isDigitsOnly(initDate)) {
            year = Integer.parseInt(initDate.substring(0, "2000".length()));
            month = Integer.parseInt(initDate.substring("2000".length(), "200001".length())) - 1;
            day = Integer.parseInt(initDate.substring("200001".length(), "20000101".length()));
        } else {
            year = 2000;
            month = 0;
            day = 1;
        }
        // A null date-set callback means results come only through the button listener.
        DatePickerDialog builder = new DatePickerDialog(con, null, year, month, day);
        OnDatePickerButtonClickListener listener = new OnDatePickerButtonClickListener(initDate);
        // The long-term button is offered only when picking an end date.
        if (isEndDate) {
            builder.setButton(DialogInterface.BUTTON_NEUTRAL, con.getString(R.string.kaihu_long_time), listener);
        }
        builder.setButton(DialogInterface.BUTTON_POSITIVE, con.getString(R.string.kaihu_cancel), listener);
        builder.setButton(DialogInterface.BUTTON_NEGATIVE, con.getString(R.string.kaihu_complete), listener);
        builder.show();
    }

    /**
     * Collects the requested type codes; a missing or empty array falls back to the single
     * authType.
     */
    private void checkPermissionByParams(JSONArray jsonArray, String authType) {
        List<String> typeList = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() == 0) {
            typeList.add(authType);
        } else {
            for (int i = 0; i < jsonArray.length(); i++) {
                String authTypeSingle = jsonArray.optString(i);
                typeList.add(authTypeSingle);
            }
        }
        String[] permissions = type2Permission(typeList);
        requestPermission(permissions);
    }

    /**
     * Keeps the order of typeList. Unknown codes are skipped, so ["2","9"] gives only CAMERA.
     */
    private String[] type2Permission(List<String> typeList) {
        List<String> permissionList = new ArrayList<>();
        for (String permissionType : typeList) {
            if (PERMISSION_STORAGE.equals(permissionType)) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (PERMISSION_CAMERA.equals(permissionType)) {
                permissionList.add(Manifest.permission.CAMERA);
            } else if (PERMISSION_AUDIO.equals(permissionType)) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        String[] permissionArray = new String[permissionList.size()];
        permissionList.toArray(permissionArray);
        return permissionArray;
    }

    /**
     * An empty array, which happens when no code was recognized, replies authStatus -1 at once
     * without asking the user.
     */
    private void requestPermission(String... permissions) {
        final JSONObject rspJson = new JSONObject();
        final JSONObject rspParamJson = new JSONObject();
        if (permissions.length == 0) {
            try {
                rspJson.put("param", rspParamJson);
                rspParamJson.put("authStatus", -1);
                rspWeb(rspJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        requestPermissions(rspJson, rspParamJson, permissions);
    }

    /**
     * The title and bottom tips are built first because the Permission object, the refuse prompt
     * and the scene array all depend on the same permissions array.
     */
    private void requestPermissions(final JSONObject rspJson, final JSONObject rspParamJson, final String[] permissions) {
        final StringBuilder titleTip = new StringBuilder();
        final StringBuilder bottomTip = new StringBuilder();
        // titleTip is kept, since showRefusePrompt reuses it after a denial.
        setPermissionTip(titleTip, bottomTip, permissions);
        String topTip = mActi.getString(R.string.kaihu_permission_top_tip, titleTip.toString());
        // The two texts are crossed over: topTip, which contains titleTip, goes to
        // setDescriptionText, and bottomTip goes to setTitleText.
        Permission permission = Permission.of(permissions).setDescriptionText(topTip).setTitleText(bottomTip.toString()).build();
        // Each permission gets a scene at the same index. mActi must be a FragmentActivity or
        // these casts throw.
        PermissionScene[] permissionBranches = getPermissionBranches(permissions);
        BranchChecker checker = BranchChecker.of(((FragmentActivity) mActi), permissionBranches);
        PermissionRequester.with(((FragmentActivity) mActi)).setPermission(permission).setChecker(checker).request(new PermissionResultListener() {
            // On failure only a toast is shown, posted to the main thread because the callback
            // thread is not known.
            public void onException(@NonNull Exception e) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(mActi, mActi.getString(R.string.kaihu_permission_error));
                    }
                });
            }

            // authStatus is 1 when all permissions were granted. Otherwise it is 0, after the
            // settings prompt has been considered.
            @Override
            public void onResult(@NonNull PermissionResult result) {
                try {
                    rspJson.put("param", rspParamJson);
                    if (result.isAllGranted()) {
                        rspParamJson.put("authStatus", 1);
                    } else {
                        showRefusePrompt(permissions, titleTip);
                        rspParamJson.put("authStatus", 0);
                    }
                    rspWeb(rspJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the settings dialog once if any permission is still not granted, naming the
     * permissions through titleTip.
     */
    private void showRefusePrompt(String[] permissions, StringBuilder titleTip) {
        boolean isShowDialog = false;
        for (String permission : permissions) {
            if (!PermissionUtils.isPermissionGranted(mActi, permission)) {
                isShowDialog = true;
            }
        }
        if (isShowDialog) {
            PermissionUtils.showPermissionSettingDialog(mActi, null, titleTip.toString(), null);
        }
    }

    /**
     * Permissions other than the three known ones add no text.
     */
    private void setPermissionTip(StringBuilder titleTip, StringBuilder bottomTip, String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                setTitleAndContentTip(titleTip, bottomTip, permissions, i, R.string.kaihu_permission_set_storage, R.string.kaihu_permission_storage_bottom_tip);
            } else if (Manifest.permission.CAMERA.equals(permission)) {
                setTitleAndContentTip(titleTip, bottomTip, permissions, i, R.string.kaihu_permission_set_camera, R.string.kaihu_permission_camera_bottom_tip);
            } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                setTitleAndContentTip(titleTip, bottomTip, permissions, i, R.string.kaihu_permission_set_audio, R.string.kaihu_permission_audio_bottom_tip);
            }
        }
    }

    /**
     * The separators "、" and ";" are added after every entry except the one at the last index. For
     * CAMERA then RECORD_AUDIO the result is "camera、audio" and "cameraTip;audioTip".
     */
    private void setTitleAndContentTip(StringBuilder titleTip, StringBuilder bottomTip, String[] permissions, int index, int titleTipRes, int bottomTipRes) {
        titleTip.append(mActi.getString(titleTipRes));
        bottomTip.append(mActi.getString(bottomTipRes));
        if (index != permissions.length - 1) {
            titleTip.append("、");
            bottomTip.append(";");
        }
    }

    /**
     * Storage uses the DEFAULT scene, camera and audio use named scenes, and an unknown permission
     * leaves a null slot.
     */
    @NotNull
    private PermissionScene[] getPermissionBranches(String permissions[]) {
        PermissionScene[] permissionBranches = new PermissionScene[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                permissionBranches[i] = PermissionScene.DEFAULT;
            } else if (Manifest.permission.CAMERA.equals(permissions[i])) {
                permissionBranches[i] = PermissionScene.create("kaihuCamera");
            } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                permissionBranches[i] = PermissionScene.create("kaihuAudio");
            }
        }
        return permissionBranches;
    }
}
