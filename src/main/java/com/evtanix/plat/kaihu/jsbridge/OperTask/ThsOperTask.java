/*
 * Handles every handler name that createOperTask does not route to a more specific task, choosing
 * the work by mHandleName. getLocation replies later, from the LocationMgr callback. jse_queryall
 * and jse_query report names from the handlers array. getAppInfo reports app and device details,
 * and getAppData returns stored data as a flat map. thirdLoginAction hands parsed user info back
 * to the calling activity and finishes it. jumpThs loads a tab jump, showPrivacyAlert shows a
 * dialog, and unknown names get error -1000.
 */
package com.evtanix.plat.kaihu.jsbridge.OperTask;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.jump.Jump;
import com.evtanix.plat.kaihu.jump.TabJump;
import com.evtanix.plat.kaihu.model.LocationInfo;
import com.evtanix.plat.kaihu.model.ThirdUserInfo;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.LocationMgr;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.DeviceInfoUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThsOperTask extends WebOperTask {
    /**
     * This array is only what jse_queryall returns and what jse_query checks. It does not control
     * dispatch: getAppData, for example, is handled below but not listed.
     */
    private static String handlers[] = {"getLocation", "startApplication", "getAppInfo", "getUserInfo", "hexinShare", "jse_query", "jse_queryall", "jumpPage"};
    private LocationMgr.LocationListener mLocListener;

    public ThsOperTask() {
    }

    /**
     * The fields go into rspParamObj, which is already nested under "param" in rspObj, so sending
     * rspObj carries them to the page.
     */
    private void rspLocation(LocationInfo loc, JSONObject rspParamObj,
                             JSONObject rspObj) {
        try {
            rspParamObj.put("longitude", loc.getLongitude());
            rspParamObj.put("latitude", loc.getLatitude());
            rspParamObj.put("city", loc.getCity());
            rspParamObj.put("province", loc.getProvince());
            rspParamObj.put("addr", loc.getAddrDetail());
            rspParamObj.put("errorNo", loc.getErrorNo());
            rspParamObj.put("errorInfo", loc.getErrorInfo());
            this.rspWeb(rspObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
//隐私协议弹窗...

    private void showPrivacyDialog() {
        // The dialog cannot be dismissed by touching outside it. "Cancel/exit" clears the
        // privacy-shown flag and closes all activities. The positive button has no listener and
        // only closes the dialog. The page gets no reply either way.
        ConfirmDialog dlg = new ConfirmDialog(mActi, false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setTitleVisibility(View.GONE);
        dlg.setContentRes(R.string.kaihu_privacy_dialog_content);
        dlg.setNegativeButton(R.string.kaihu_cancel_exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KaihuPrefs.setPrivacyDialogShown(mActi, false);
                BaseActivity.exitAll(mActi);
            }
        });
        dlg.setPositiveButton(R.string.kaihu_still_use, null);
        dlg.show();
    }

    @Override
    public void onDestory() {
        super.onDestory();
        // Runs after the base class marks the task destroyed.
        if (this.mLocListener != null) {
            this.mLocListener = null;
        }

    }

    @Override
    public void reqApp() throws JSONException {
        JSONObject rspObj;
        if ("getLocation".equals(this.mHandleName)) {
            rspObj = new JSONObject();
            final JSONObject rspParamObj = new JSONObject();
            rspObj.put("param", rspParamObj);
            // The reply is sent later, from the location callback, not before reqApp returns.
            LocationMgr.getInstance().requestLocation(this.mActi,
                    new LocationMgr.LocationListener() {
                        @Override
                        public void onReceived(LocationInfo loc) {
                            ThsOperTask.this.rspLocation(loc,
                                    rspParamObj, rspObj);
                        }
                    });
        } else {
            int result;
            if ("jse_queryall".equals(this.mHandleName)) {
                List<String> handerList = Arrays.asList(handlers);
                this.rspWeb(new JSONArray(handerList));
            } else if ("jse_query".equals(this.mHandleName)) {
                // The key is lowercased, so the page must send "handlername". For example,
                // {"handlername":"getLocation"} gets "yes".
                String handlerName = this.jsonObj
                        .optString("handlerName".toLowerCase());
                KaiHuLogger.debug(TAG, "handlerName " + handlerName);
                List handerList = Arrays.asList(handlers);
                rspObj = new JSONObject();
                // The match is exact and case-sensitive against the handlers array.
                if (handerList.contains(handlerName)) {
                    rspObj.put("supported", "yes");
                } else {
                    rspObj.put("supported", "no");
                }

                this.rspWeb(rspObj);
            } else if ("getUserInfo".equals(this.mHandleName)) {
                rspObj = new JSONObject();
                rspObj.put("code", "0");
                this.rspWeb(rspObj);
            } else if ("getAppInfo".equals(this.mHandleName)) {
                rspObj = new JSONObject();
                //插件
                if (AppContextUtil.isEnabled()) {
                    rspObj.put("appname",
                            this.getString(R.string.kaihu_plugin_name));
                } else {
                    rspObj.put("appname",
                            this.getString(R.string.kaihu_app_name));
                }

                // The same OS version is sent under both "osversion" and "OSV".
                String osVersion = Build.VERSION.RELEASE;
                rspObj.put("osversion", osVersion);
                rspObj.put("device", Build.MODEL);
                rspObj.put("net",
                        DeviceInfoUtil.getNetworkTypeName(this.mActi));
                rspObj.put("appver",
                        CommonUtil.getAppVersion(this.mActi));
                rspObj.put("sourceid",
                        StatUtil.getChannel(this.mActi));
                rspObj.put("deviceid",
                        DeviceInfoUtil.getUniqueDeviceId(this.mActi));
                rspObj.put("INNERIP",
                        DeviceInfoUtil.getIpAddress(this.mActi));
                // The outer IP is whatever was last stored under "out_ip" in preferences, or "" if
                // nothing was stored.
                rspObj.put("OUTERIP", KaihuPrefs.getString(this.mActi,
                        "out_ip", ""));
                rspObj.put("MAC",
                        DeviceInfoUtil.getCachedMacAddress(this.mActi));
                rspObj.put("OSV", osVersion);
                rspObj.put("IMEI",
                        DeviceInfoUtil.getImei(this.mActi));
                // The boolean is sent as 1 or 0.
                result = KaihuManager.getInstance().isCardLocalOcrEnabled(this.mActi) ? 1 : 0;
                rspObj.put("card_local_ocr", result);
                this.rspWeb(rspObj);
            } else if ("thirdLoginAction".equals(this.mHandleName)) {
                // The whole request data is parsed again as user info. The activity finishes
                // without any rspWeb reply.
                ThirdUserInfo info = ThirdUserInfo
                        .parseJson(this.jsonObj.toString());
                Intent data = new Intent();
                data.putExtra("third_info", info);
                this.mActi.setResult(-1, data);
                this.mActi.finish();
            } else if ("jumpThs".equals(this.mHandleName)) {
                rspObj = new JSONObject();
                // This reads the same "action" key that createOperTask already stored from the
                // same data object.
                this.action = this.jsonObj.optString("action");
                if ("ymtz".equals(this.action)) {
                    // TabJump.fromJson2 returning null is treated as an unsupported request, not
                    // as a failure to open.
                    Jump jump = TabJump.fromJson2(this.jsonObj);
                    if (jump != null) {
                        CommonUtil.loadWebData(this.mActi, jump);
                        rspObj.put("errorNo", "0");
                        rspObj.put("errorInfo", "succ");
                    } else {
                        rspObj.put("errorNo", "-1000");
                        rspObj.put("errorInfo", "客户端该版本不支持该接口协议");
                    }
                } else {
                    rspObj.put("errorNo", "-1000");
                    rspObj.put("errorInfo", "客户端该版本不支持该接口协议");
                }

                this.rspWeb(rspObj);
            } else if ("getAppData".equals(this.mHandleName)) {
                HashMap<String, String> maps = new HashMap<String, String>();
                ScDataStore.ScData data = ScDataStore.getScData(this.mActi);
                // When nothing is stored, the reply is an empty JSON object.
                if (data != null) {
                    data.putInto(maps);
                }
                rspObj = new JSONObject(maps);
                this.rspWeb(rspObj);
            } else if ("showPrivacyAlert".equals(this.mHandleName)) {
                showPrivacyDialog();
            } else {
                // Any handler name not matched above, including an empty one, gets error -1000.
                rspObj = new JSONObject();
                rspObj.put("errorNo", "-1000");
                rspObj.put("errorInfo", "客户端该版本不支持该接口协议");
                this.rspWeb(rspObj);
            }
        }
    }
}
