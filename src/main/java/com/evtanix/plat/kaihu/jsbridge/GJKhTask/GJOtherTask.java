/*
 * Handles the web page's general requests: reading the IP or MAC address, closing the activity,
 * opening a URL in the in-app browser, and recording which account-opening step a user has
 * reached. reqApp answers synchronously by leaving a JSON string in mRspJson that carries the
 * request's rspId. Step recording turns a flag string into one entry of the static steps table and
 * expands it into up to three page names. It tracks the last of them with SessionManager, stores
 * the preengaged id and logs the names. Reaching "OpenAccountApply" also starts a query whose task
 * id and handler are kept on this object.
 */
package com.evtanix.plat.kaihu.jsbridge.GJKhTask;

import app.download.task.ErrorDisplayHandler;
import app.download.task.MessageHandler;

import android.text.TextUtils;

import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.activity.BrowserActivity;
import com.evtanix.plat.kaihu.common.ClientPrefs;
import com.evtanix.plat.kaihu.manager.DataStatistics;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.evtanix.plat.kaihu.model.PromptDialogResource;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.DialogUtils;
import com.evtanix.plat.kaihu.util.IntentUtil;
import com.evtanix.plat.kaihu.util.Logger2;
import com.evtanix.plat.kaihu.util.MainHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GJOtherTask extends GJBaseTask {

    private MessageHandler mTaskHandler;
    private int mTaskId;
    /**
     * Set by onDestory and handed to showPromptDialog with each prompt.
     */
    private boolean isDestroy;

    /**
     * Indexed by position in the flag string that recordStep builds; an empty entry means that
     * position names no step, and "videoResult" sits at three positions.
     */
    private static List<String> steps = new ArrayList<String>();

    static {
        steps.add("Register");
        steps.add("Sendpic");
        steps.add("updateClientInfo");
        steps.add("openThirdPartyAccount");
        steps.add("");
        steps.add("videoResult");
        steps.add("videoResult");
        steps.add("certinstall");
        steps.add("");
        steps.add("openStockAccount");
        steps.add("setPassword");
        steps.add("uploadTestpaper");
        steps.add("uploadRevisitpaper");
        steps.add("");
        steps.add("OpenAccountApply");
        steps.add("videoResult");
    }

    private PromptDialogResource promptDialogRes = null;

    /**
     * Created lazily once and reused; only message 15618 with a non-null payload is handled, and
     * its PromptDialogResource is shown as a prompt dialog.
     */
    private MessageHandler getTaskHandler() {
        if (mTaskHandler == null) {
            mTaskHandler = new ErrorDisplayHandler(mActi) {
                @Override
                public void handleMessage(int what, int arg1, Object obj) {
                    switch (what) {
                        case 15618:
                            if (obj != null) {
                                promptDialogRes = (PromptDialogResource) obj;
                                DialogUtils.showPromptDialog(mActi, promptDialogRes, isDestroy);
                            }
                            break;
                    }
                }
            };
        }
        return mTaskHandler;
    }

    @Override
    public void onDestory() {
        super.onDestory();
        isDestroy = true;
        if (mTaskId != 0) {
            mTaskId = 0;
            SessionManager.getInstance(mActi).cancelTask(mTaskId);
        }
    }

    @Override
    public void reqApp() {
        super.reqApp();
        JSONObject rspObj;
        try {
            rspObj = new JSONObject();

            // Unknown actions fall through with only rspId in the reply; the exit and browser
            // branches hand their work to MainHandler.runOnUiThread rather than doing it here.
            if ("getIpAddress".equals(action)) {
                String ipAddr = AppUtils.getIpAddress(mActi);
                rspObj.put("ipAddress", ipAddr);
            } else if ("getMacAddress".equals(action)) {//获取mac地址
                String macAddr = AppUtils.getMacAddress(mActi);
                rspObj.put("macAddress", macAddr);
            } else if ("recordPreengagedId".equals(action)) {
                // getString throws JSONException when stepCode or preengagedId is absent, which
                // leads to the fallback reply below.
                String step = jsonObj.getString("stepCode");
                String preengagedId = jsonObj.getString("preengagedId");
                Logger2.log("GJOtherTask", "step " + step + " preengagedId " + preengagedId);
                recordStep(step, preengagedId);
            } else if ("exitKaihu".equals(action)) {
                MainHandler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActi.finish();
                    }
                });
            } else if ("loadUrlWithAppNav".equals(action)) {
                final String url = jsonObj.getString("url");
                MainHandler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IntentUtil.startIntent(mActi, BrowserActivity.createIntent(mActi, "", url));
                    }
                });
            }
            rspObj.put("rspId", reqId);

            mRspJson = rspObj.toString();

        } catch (JSONException ex) {
            // Any JSONException, including a missing required parameter, still yields a reply that
            // holds only rspId.
            ex.printStackTrace();
            try {
                mRspJson = new JSONObject().put("rspId", reqId).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tracks the last non-empty name in steps, scanning from the end; the only caller always fills
     * steps[0] with a non-empty name, so the scan stops there at the latest. For
     * {"reqVideo","videoResult","openThirdPartyAccount"} it tracks "openThirdPartyAccount"; for
     * {"uploadRevisitpaper","OpenAccountApply",null} it tracks "OpenAccountApply" and also starts
     * the query.
     */
    private void recordLocalStep(String[] steps, String preengagedId) {
        int len = steps.length;
        for (int i = len - 1; i < len; i--) {
            String step = steps[i];
            if (TextUtils.isEmpty(step)) {
                continue;
            }
            if ("OpenAccountApply".equals(step)) {
                // The query's task id is kept in mTaskId, and its results arrive through
                // getTaskHandler.
                MainHandler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTaskId = SessionManager.getInstance(mActi).queryQsByKey(getTaskHandler(),
                                QsManager.getQsId(mActi));
                    }
                });
            }
            SessionManager.getInstance(mActi).trackPage(null, step);
            break;
        }
    }

    private void recordStep(String step, String preengagedId) {
        // Nothing is recorded when preengagedId is empty or the literal text "null", or when step
        // is empty.
        if (!TextUtils.isEmpty(preengagedId) && !"null".equals(preengagedId) && !TextUtils.isEmpty(step)) {
            // each flag maps to the step at the same index; the last '1' found names the step to record
            step = ("1" + step);
            char[] flags = step.toCharArray();
            for (int i = flags.length - 1; i >= 0; i--) {
                Logger2.log("GJOtherTask", "chars[" + i + "]=" + flags[i]);
                if (flags[i] == '1') {
                    try {
                        step = steps.get(i);
                    } catch (IndexOutOfBoundsException ex) {
                        step = "";
                    }
                    Logger2.log("GJOtherTask", "step:" + step);
                    if (!TextUtils.isEmpty(step)) {
                        QsManager.getQsId(KaihuApp.getAppContext());

                        // Unused slots stay null; inside this block the local array shadows the
                        // static table.
                        String[] steps = new String[3];
                        if ("videoResult".equals(step)) {
                            steps[0] = "reqVideo";
                            steps[1] = step;
                            steps[2] = "openThirdPartyAccount";
                        } else if ("uploadRevisitpaper".equals(step)) {
                            steps[0] = step;
                            steps[1] = "OpenAccountApply";
                        } else if ("updateClientInfo".equals(step)) {
                            steps[0] = step;
                            steps[1] = "updateOpenBranch";
                        } else {
                            steps[0] = step;
                        }
                        recordLocalStep(steps, preengagedId);

                        ClientPrefs.saveClientId(mActi, preengagedId);

                        // logSteps receives the same array, null slots included.
                        DataStatistics.getInstance().logSteps(mActi, steps);

                        break;
                    }
                } else if (flags[i] == '2') {
                    // A '2' to the right of every '1' that names a non-empty step ends the scan,
                    // so nothing is tracked, saved or logged.
                    break;
                }
            }
        }
    }

}
