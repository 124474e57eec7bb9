/*
 * Answers the page's requests other than image picking: device IP or MAC lookups, recording an
 * account-opening progress step, closing the hosting activity, or opening a URL in a browser
 * activity. reqApp dispatches on the action name, moves UI work onto the main thread, and stores a
 * reply carrying rspId in mRspJson. Step recording turns a 14-character progress code into one
 * step name by scanning it from the end against the fixed steps table. It then reports that step
 * both locally and remotely through Analytics.
 */
package com.evtanix.plat.kaihu.jsbridge.GJKhTask;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.d.DeviceUtil;
import com.evtanix.plat.kaihu.i.ActivityLauncher;
import com.evtanix.plat.kaihu.i.DeviceInfo;
import com.evtanix.plat.kaihu.i.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherTask extends GJH5Task {
    /**
     * The table is indexed by position in the padded progress code. Index 0 pairs with the leading
     * '1' that recordStep prepends, so the 15 entries cover all 15 characters. Empty entries mark
     * positions with no reportable step and are passed over.
     */
    private static List<String> steps = new ArrayList<String>();

    static {
        steps.add("Register");
        steps.add("Sendpic");
        steps.add("updateClientInfo");
        steps.add("openThirdPartyAccount");
        steps.add("");
        steps.add("");
        steps.add("videoResult");
        steps.add("certinstall");
        steps.add("");
        steps.add("openStockAccount");
        steps.add("setPassword");
        steps.add("uploadTestpaper");
        steps.add("uploadRevisitpaper");
        steps.add("");
        steps.add("OpenAccountApply");
    }

    @Override
    public void reqApp(JSONObject req) throws JSONException {
        super.reqApp(req);
        // A missing stepCode, preengagedId or url makes getString throw. The catch then leaves
        // mRspJson unset, so getRspJson returns null for that task.
        try {
            JSONObject rspJson = new JSONObject();

            if ("getIpAddress".equals(this.action)) {
                rspJson.put("ipAddress", DeviceInfo.getIpAddress(mActi));
            } else if ("getMacAddress".equals(this.action)) {
                rspJson.put("macAddress", DeviceInfo.getMacAddress(mActi));
            } else if ("recordPreengagedId".equals(this.action)) {
                String stepCode = req.getString("stepCode");
                String preengagedId = req.getString("preengagedId");
                String mobileNo = req.optString("mobileNo");
                if (TextUtils.isEmpty(mobileNo)) {
                    mobileNo = preengagedId;
                }
                Logger.log("OtherTask", "step " + stepCode + " preengagedId " + preengagedId);
                recordStep(stepCode, preengagedId, mobileNo);
            } else if ("exitKaihu".equals(action)) {
                // Finishing or starting an activity has to happen on the main thread, so a call
                // from any other thread is posted to a Handler on the main looper.
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mActi.finish();
                        }
                    });
                } else {
                    mActi.finish();
                }
            } else if ("loadUrlWithAppNav".equals(action)) {
                final String url = req.getString("url");
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ActivityLauncher.start(mActi, BrowserActivity.createIntent(mActi, "", url));
                        }
                    });
                } else {
                    ActivityLauncher.start(mActi, BrowserActivity.createIntent(mActi, "", url));
                }
            }

            rspJson.put("rspId", this.reqId);
            mRspJson = rspJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void recordStep(String stepCode, String preengagedId, String mobileNo) {
        // An empty id and the literal string "null" are both rejected, and a code of any length
        // other than 14 is ignored.
        if (!TextUtils.isEmpty(preengagedId) && !"null".equals(preengagedId) && !TextUtils.isEmpty(stepCode)) {
            if (stepCode.length() == 14) {
                stepCode = "1" + stepCode;
                // The scan runs from the last character back. The first '1' whose position maps to
                // a non-empty step is reported and ends the scan, a '2' ends it with nothing
                // reported, and other characters are skipped. E.g. "10000100000000" becomes
                // "110000100000000"; index 6 is the first '1' from the end, giving videoResult
                // with names reqVideo, videoResult, openThirdPartyAccount. If the scan reaches
                // index 0 it always reports Register.
                char[] chars = stepCode.toCharArray();
                for (int i = chars.length - 1; i >= 0; i--) {
                    Logger.log("OtherTask", "chars[" + i + "]=" + chars[i]);
                    if (chars[i] == '1') {
                        String step = steps.get(i);
                        Logger.log("OtherTask", "step:" + step);
                        if (!TextUtils.isEmpty(step)) {
                            String kaihuUserId = DeviceUtil.getUserId(KaihuApp.getContext());
                            // always three slots, unused ones stay null
                            String[] stepNames;
                            if (step.equals("videoResult")) {
                                stepNames = new String[]{"reqVideo", step, "openThirdPartyAccount"};
                            } else if (step.equals("uploadRevisitpaper")) {
                                stepNames = new String[]{step, "OpenAccountApply", null};
                            } else if (step.equals("updateClientInfo")) {
                                stepNames = new String[]{step, "updateOpenBranch", null};
                            } else {
                                stepNames = new String[]{step, null, null};
                            }
                            recordLocalStep(stepNames, preengagedId);
                            Analytics.getInstance(mActi)
                                    .reportStep(kaihuUserId, mobileNo, preengagedId, null, null, null, null, stepNames);
                            break;
                        }
                    } else if (chars[i] == '2') {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reports only the last non-null name of the three slots, e.g. openThirdPartyAccount for the
     * videoResult triple. Slot 0 always holds the non-empty step, so the backward walk stops there
     * at the latest.
     */
    private void recordLocalStep(String[] stepNames, String preengagedId) {
        for (int i = stepNames.length - 1; i < stepNames.length; i--) {
            String st = stepNames[i];
            if (!TextUtils.isEmpty(st)) {
                Analytics.getInstance(mActi).reportLocalStep(null, st, preengagedId);
                break;
            }
        }
    }
}
