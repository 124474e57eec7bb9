/*
 * Runs one analytics upload as a background task, choosing by extraCode between an event, client
 * data, an activity log and a resend of a saved request. The factory methods fill the task's
 * logMap with default params and user config before the task is queued. execute builds the request
 * through UmsRequestFactory and keeps it in pendingRequest. When sending fails with status -2, -3
 * or -4, onFail serialises that request into the error directory. A later client-data response
 * queues one retry task per saved file, and each retry deletes its file once its own response is
 * handled.
 */
package com.evtanix.plat.kaihu.sdk.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.sdk.config.KhDataHolder;
import com.evtanix.plat.kaihu.sdk.config.ScConfigHelper;
import com.evtanix.plat.kaihu.sdk.http.request.BaseRequest;
import com.evtanix.plat.kaihu.sdk.http.task.TaskExecutor;
import com.evtanix.plat.kaihu.sdk.request.BaseTask;
import com.evtanix.plat.kaihu.sdk.util.FileUtils;
import com.evtanix.plat.kaihu.sdk.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UmsTask extends BaseTask {

    private String eventId;
    /**
     * Holds the extra fields sent as the logmap parameter. The factories fill it, and event tasks
     * also get the user id when they run.
     */
    private Map<String, String> logMap;
    private String activityName;
    /**
     * Set only on retry tasks: the serialised request to resend, deleted after its response is
     * handled.
     */
    private File errorRequestFile;
    /**
     * Kept so onFail can save it. Retry tasks leave it null, so a failed resend is not written
     * again and its file stays for the next pass.
     */
    private BaseRequest pendingRequest;

    protected UmsTask(Context context, int taskType, TaskExecutor engine) {
        super(context, taskType, engine);
    }

    public static UmsTask createActivityTask(Context context, TaskExecutor engine, String activityName) {
        UmsTask task = new UmsTask(context, 0x53, engine);
        task.extraCode = 2;
        task.activityName = activityName;
        applyDefaultParams(context, task);
        applyUserConfig(context, task);
        return task;
    }

    public static UmsTask createClientDataTask(Context context, TaskExecutor engine) {
        UmsTask task = new UmsTask(context, 0x53, engine);
        task.extraCode = 1;
        applyDefaultParams(context, task);
        applyUserConfig(context, task);
        return task;
    }

    public static UmsTask createRetryTask(Context context, TaskExecutor engine, File requestFile) {
        UmsTask task = new UmsTask(context, 0x53, engine);
        task.extraCode = 3;
        task.errorRequestFile = requestFile;
        // Retry tasks skip the default and user params because the saved request already carries
        // its full body.
        return task;
    }

    public static UmsTask createEventTask(Context context, TaskExecutor engine, String eventId, Map<String, String> logmap) {
        UmsTask task = new UmsTask(context, 0x53, engine);
        task.extraCode = 0;
        task.eventId = eventId;
        // Copied so the later puts from applyDefaultParams, applyUserConfig and runEventRequest
        // never touch the caller's map.
        task.logMap = logmap == null ? null : new HashMap<String, String>(logmap);
        applyDefaultParams(context, task);
        applyUserConfig(context, task);
        return task;
    }

    private void runActivityRequest() {
        BaseRequest request = UmsRequestFactory.getInstance()
                .buildActivityLog(context, activityName, logMap);
        pendingRequest = request;
        sendRequest(request);
    }

    private void runClientDataRequest() {
        BaseRequest request = UmsRequestFactory.getInstance()
                .buildClientData(context, logMap);
        pendingRequest = request;
        sendRequest(request);
    }

    private void runRetryRequest() {
        if (errorRequestFile == null || !errorRequestFile.exists()) {
            return;
        }
        Logger.debug("UmsTask", "read request " + errorRequestFile.getName());
        BaseRequest request = null;
        // Any read or cast failure leaves request null. Nothing is sent and the file stays in
        // place.
        try (FileInputStream fis = new FileInputStream(errorRequestFile);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            request = (BaseRequest) ois.readObject();
            ois.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (request != null) {
            sendRequest(request);
        }
    }

    private void runEventRequest() {
        // Read when the task runs, so a user id set after the event was reported is still
        // included.
        String uid = KaihuPrefs.getUserId(context);
        if (logMap == null) {
            logMap = new HashMap<String, String>();
        }
        if (!TextUtils.isEmpty(uid)){
            logMap.put("userid", uid);
        }
        BaseRequest request = UmsRequestFactory.getInstance()
                .buildEvent(context, eventId, logMap);
        pendingRequest = request;
        sendRequest(request);
    }

    private void retryFailedRequests() {
        // Each file that still exists becomes its own retry task on the same engine. Files are
        // removed only when that retry's response is handled.
        File errFolder = FileUtils.getErrorReqDir(context);
        if (errFolder.exists()) {
            File[] reqs = errFolder.listFiles();
            File req;
            for (int i = 0; i < reqs.length; i++) {
                req = reqs[i];
                if (!req.exists()) {
                    continue;
                }
                UmsTask retryTask = UmsTask.createRetryTask(context, engine, req);
                submitTask(retryTask);
            }
        }
    }

    private static void applyUserConfig(Context c, UmsTask task) {
        KhDataHolder.KhData khData = KhDataHolder.getKhData(c);
        if (khData != null) {
            if (task.logMap == null) {
                task.logMap = new ArrayMap<>();
            }
            khData.fillMap(task.logMap);
        }
    }

    /**
     * Creates logMap only when there is config data to add. An activity or client-data task with
     * neither config nor caller params keeps logMap null and sends no logmap field.
     */
    private static void applyDefaultParams(Context c, UmsTask task) {
        ScConfigHelper.ScData kh_data = ScConfigHelper.getScData(c);
        if (kh_data != null) {
            if (task.logMap == null) {
                task.logMap = new ArrayMap<>();
            }
            kh_data.putParams(task.logMap);
        }
    }

    @Override
    protected boolean onFail(int status, String response) {
        // Save the request on these failures so it can be sent again after the next client data upload
        if (status == -2
                || status == -3
                || status == -4) {
            if (pendingRequest != null) {
                // The file name is the request's hash code, so a request with an equal hash
                // overwrites the earlier file instead of adding a second one.
                int i = pendingRequest.hashCode();
                File rqF = new File(FileUtils.getErrorReqDir(context), String.valueOf(i));
                try (FileOutputStream fos = new FileOutputStream(rqF);
                     ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                    oos.writeObject(pendingRequest);
                    oos.close();
                    Logger.debug("UmsTask", "write request " + i);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // Removes a partly written file so a later retry does not try to read a broken
                    // object.
                    rqF.delete();
                    e.printStackTrace();
                }
            }
        }
        // Saving the request is done in addition to the base class failure handling, not instead
        // of it.
        return super.onFail(status, response);
    }

    @Override
    protected void execute() throws Exception {
        // extraCode: 0 event, 1 client data, 2 activity log, 3 saved request
        if (extraCode == 0) {
            runEventRequest();
        } else if (extraCode == 1) {
            runClientDataRequest();
        } else if (extraCode == 2) {
            runActivityRequest();
        } else if (extraCode == 3) {
            runRetryRequest();
        }
    }

    @Override
    protected boolean onSuccess(JSONObject data) {
        return true;
    }

    @Override
    protected boolean handleJson(JSONObject json) {
        // A client-data response triggers a resend of everything saved in the error directory. A
        // retry response deletes the file the request was read from.
        if (extraCode == 1) {
            retryFailedRequests();
        } else if (extraCode == 3) {
            if (errorRequestFile != null && errorRequestFile.exists()) {
                errorRequestFile.delete();
            }
        }
        return true;
    }

}
