/*
 * Runs a video session against the server as one task whose current step lives in mAction. Factory
 * methods choose the first step, execute sends that step's request, and parseData reads the reply
 * and may start the next step at once through runAction. Replies that chain another request return
 * false, and finished steps return true. Outcomes are reported as numbered messages through
 * sendMessage.
 */
package com.evtanix.plat.kaihu.request;

import android.content.Context;
import android.util.Log;

import com.evtanix.plat.kaihu.stat.ApiClient;
import com.evtanix.plat.kaihu.stat.ApiClient2;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.model.VideoParams;

import app.net.request.HeaderRequest;
import app.download.task.TaskManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoTask extends BaseKaihuRequest {
    /**
     * startTime is set when the video URL reply arrives, just before the resource URL step starts.
     */
    protected long startTime;
    private String reqUrl;
    private String status;
    private String resourceUrl;
    private String second;
    private String password;
    private String bizCode;
    private String bizValue;
    private int bizType;
    private int index;
    /**
     * This counts login retries started from onError. It is never reset, so the limit of three
     * spans the whole life of the task.
     */
    private int retryCount;
    /**
     * This is the step code that both execute and parseData branch on, and runAction overwrites it
     * before sending.
     */
    private int mAction;

    protected VideoTask(Context context, int type, TaskManager taskManager) {
        super(context, type, taskManager);
    }

    public static VideoTask createLogin(TaskManager taskManager, Context mContext, String status, String password) {
        // The login and stats tasks use type 31, and the other factories use type 12.
        VideoTask task = new VideoTask(mContext, 31, taskManager);
        task.mAction = 3;
        task.status = status;
        task.password = password;
        return task;
    }

    public static VideoTask createQuery(TaskManager taskManager, Context mContext, String bizCode) {
        VideoTask task = new VideoTask(mContext, 12, taskManager);
        task.mAction = 7;
        task.bizCode = bizCode;
        return task;
    }

    /** The video queue: user info, then the request URL, then the queue polled until it is our turn. */
    public static VideoTask createQueue(TaskManager taskManager, Context mContext) {
        VideoTask task = new VideoTask(mContext, 12, taskManager);
        task.mAction = 0;
        return task;
    }

    /** The video type the broker asks for (3081 / 3082 / 3083). */
    public static VideoTask createVideoType(TaskManager taskManager, Context mContext) {
        VideoTask task = new VideoTask(mContext, 12, taskManager);
        task.mAction = 6;
        return task;
    }

    public static VideoTask createStats(TaskManager taskManager, Context mContext, String status, String second) {
        VideoTask task = new VideoTask(mContext, 31, taskManager);
        task.mAction = 9;
        task.status = status;
        task.second = second;
        return task;
    }


    @Override
    protected void execute() {
        int action = mAction;
        if (action == 0) {
            requestUserInfo();
        } else if (action == 3) {
            requestLogin(status, password);
        } else if (action == 9) {
            reportStats();
        } else if (action == 2) {
            requestResourceUrl();
        } else if (action == 1) {
            requestVideoUrl();
        } else if (action == 5) {
            requestByIndex(index);
        } else if (action == 6) {
            requestConfig();
        } else if (action == 7) {
            requestBizInfo();
        } else if (action == 8) {
            requestBizData();
        }
    }

    /**
     * Switches this task to another step and runs it at once, on the same thread.
     */
    private void runAction(int action) {
        mAction = action;
        execute();
    }

    private void requestByIndex(int index) {
        sendRequest(ApiClient2.getInstance().requestLineup(index));
    }

    private void requestConfig() {
        sendRequest(ApiClient2.getInstance().getVideoConfig());
    }

    private void requestBizData() {
        sendRequest(ApiClient2.getInstance().getBizData(String.valueOf(bizType), bizValue));
    }

    private void requestBizInfo() {
        sendRequest(ApiClient2.getInstance().getBizInfo(bizCode));
    }


    @Override
    protected boolean onError(int errorCode, String errorMessage) {
        // Only a login with status "1" is retried. Failures at counts 0, 1 and 2 each resend the
        // login, and the fourth failure sends 3079 with the status and stops.
        if (mAction == 3 && "1".equals(status)) {
            if (retryCount < 3) {
                runAction(3);
                retryCount++;
                return false;
            }
            sendMessage(3079, status);
            return true;
        }
        return super.onError(errorCode, errorMessage);
    }

    @Override
    protected boolean handleLoginExpired(final String errorMessage, final boolean needRegister) {
        // needRegister is always passed as false, and the caller's value is ignored.
        return super.handleLoginExpired(errorMessage, false);
    }

    @Override
    protected boolean parseData(JSONObject jo) {
        // A cancelled task stops here, before any step can chain another request.
        if (isCancelled()) {
            return true;
        }
        int action = mAction;
        if (action == 0) {
            return parseUrls(jo);
        } else if (action == 1) {
            // The body of the video URL reply is not read, since only its arrival matters. The
            // clock starts and the resource URL step begins.
            startTime = System.currentTimeMillis();
            runAction(2);
            return false;
        } else if (action == 2) {
            return handleQueueStatus(jo);
        } else if (action == 3) {
            // A successful login sends 3079 with the status, the same message onError sends once
            // the retries run out.
            sendMessage(3079, status);
        } else if (action == 6) {
            handleVideoType(jo);
        } else if (action == 7) {
            // zybh stays null when the key is missing, and 3084 is still sent with null.
            String zybh = null;
            try {
                zybh = jo.getString("zybh");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendMessage(3084, zybh);
        }

        return true;
    }

    private void handleVideoType(JSONObject auth) {
        String videoType = auth.optString("video_type");
        // optString gives an empty value for a missing key, so an absent video_type falls to the
        // last branch and sends 3081.
        if ("2".equals(videoType)) {
            sendEmptyMessage(3082);
        } else if ("21".equals(videoType)) {
            SingleVideoParams params = new SingleVideoParams();
            try {
                params.initizlize(auth);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // params is sent even when initizlize threw, so it may be only partly filled. The same
            // holds for 3081 below.
            sendMessage(3083, params);
        } else {
            SingleVideoParams params = new SingleVideoParams();
            try {
                params.initizlize(auth);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendMessage(3081, params);
        }
    }

    protected boolean handleQueueStatus(JSONObject jo) {
        String status = jo.optString("status");
        int selfOrg = jo.optInt("waitPositionInSelfOrg", 100);
        int waitNum = jo.optInt("waitNum", 100);
        int allOrg = jo.optInt("waitPosition", 100);
        // Each missing count defaults to 100. For example, waitPositionInSelfOrg 5, waitNum 12 and
        // no waitPosition give min(min(5, 12), 100) = 5.
        int minPos = Math.min(Math.min(selfOrg, waitNum), allOrg);
        if ("1".equals(status)) {
            VideoParams params = new VideoParams();
            params.loadFromParam(jo);
            sendMessage(3074, params);
            return true;
        }
        int waitMsec = jo.optInt("waitMsec", 0);
        // A missing or zero waitMsec becomes 1000 ms, so polling never repeats without a pause.
        if (waitMsec == 0) {
            waitMsec = 1000;
        }
        try {
            // This blocks the thread that is parsing the reply for the whole wait.
            Thread.sleep(waitMsec);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and polling ends with true without sending 3073 or
            // another request.
            Thread.currentThread().interrupt();
            return true;
        }
        // The position update is sent first, then the resource URL is polled again.
        sendMessage(3073, minPos);
        runAction(2);
        return false;
    }

    /**
     * 解析视频请求地址与资源地址，并继续请求视频地址
     */
    private boolean parseUrls(JSONObject auth) {
        reqUrl = auth.optString("reqVideo_url");
        resourceUrl = auth.optString("videoResource_url");
        Log.d("VideoTask", "reqUrl " + reqUrl);
        Log.d("VideoTask", "ResourceUrl " + resourceUrl);
        runAction(1);
        return false;
    }

    private void requestVideoUrl() {
        HeaderRequest request = ApiClient2.getInstance().createRequest(reqUrl, null, null,
                false);
        // Both URL steps build a plain request to the URL saved by parseUrls and add the header
        // encrypt=false.
        request.addHeader("encrypt", "false");
        sendRequest(request);
    }

    private void requestResourceUrl() {
        HeaderRequest request = ApiClient2.getInstance().createRequest(resourceUrl, null, null,
                false);
        request.addHeader("encrypt", "false");
        sendRequest(request);
    }

    private void requestUserInfo() {
        sendRequest(ApiClient2.getInstance().getVideoInfo());
    }

    private void requestLogin(String status, String password) {
        String beforeQsId2 = QsManager.getQsId(context);
        // The stored broker id from QsManager is sent with the fixed value "2".
        sendRequest(ApiClient2.getInstance().videoLogin(status, password, "2", beforeQsId2));
    }

    private void reportStats() {
        Map<String, String> statsParam = new HashMap<>();
        statsParam.put("status", status);
        statsParam.put("second", second);
        // Unlike the other steps, stats go through ApiClient rather than ApiClient2, tagged
        // "videostats".
        sendRequest(ApiClient.getInstance().syncLog(context,
                statsParam, "videostats"));
    }
}
