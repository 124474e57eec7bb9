/*
 * Runs one statistics upload as a request task, with taskId choosing the kind. The static
 * factories set the kind and, except for replays, merge session and client info into extraParams.
 * execute then builds the request through UmsRequestFactory and sends it, keeping it in
 * pendingRequest. When sending fails with code -2, -3 or -4, onError serialises pendingRequest
 * into the error-request directory under its hash code. A later successful client-data upload
 * queues one replay task per saved file, and a successful replay deletes its own file.
 */
package app.stat;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.net.request.BaseRequest;
import app.download.task.TaskManager;

import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.common.QsClientStore;
import com.evtanix.plat.kaihu.common.ScSessionStore;
import com.evtanix.plat.kaihu.request.BaseKaihuRequest;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.Logger2;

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

public class UmsTask extends BaseKaihuRequest {

    private String eventId;
    /**
     * Each factory that sets it either copies the caller's map or creates a new one, so a caller's
     * map is never changed by the puts made here.
     */
    private Map<String, String> extraParams;
    private String activities;
    private File requestFile;

    /**
     * Only the three build methods set this. A replay sends its own local request and leaves this
     * null, so a failed replay is not written again and its file stays in place.
     */
    private BaseRequest pendingRequest;

    protected UmsTask(Context context, int functionId, TaskManager sender) {
        super(context, functionId, sender);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) {
        // The response body is ignored and always counts as parsed.
        return true;
    }


    @Override
    protected boolean handleJsonResult(JSONObject jsonObject) {
        if (taskId == 1) {
            // Only a successful client-data upload triggers replay of the saved requests.
            replayCachedRequests();
        } else if (taskId == 3) {
            if (requestFile != null && requestFile.exists()) {
                // The file is removed only after its replay succeeds, so a failed replay keeps it
                // for the next client-data success.
                requestFile.delete();
            }
        }
        return true;
    }

    @Override
    protected boolean onError(int errorCode, String errorMessage) {
        // Requests that fail with any other code are not persisted. Every code is still passed on
        // to super.
        if (errorCode == -2
                || errorCode == -3
                || errorCode == -4) {
            if (pendingRequest != null) {
                // Persist the failed request so it can be replayed later
                int hashCode = pendingRequest.hashCode();
                // The file is named by the request's hash code, so two requests with equal hash
                // codes share one file and the later one overwrites it.
                File file = new File(FileUtils.getErrorReqDir(context), String.valueOf(hashCode));
                try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                     ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
                    // Needs BaseRequest to be serializable. A write failure is an IOException that
                    // is printed, and the partly written file is removed.
                    objectOutputStream.writeObject(pendingRequest);
                    objectOutputStream.close();
                    Logger2.log("UmsTask", "write request " + hashCode);
                } catch (FileNotFoundException e) {
                    // If the file cannot be opened, nothing was created, so there is nothing to
                    // delete.
                    e.printStackTrace();
                } catch (IOException e) {
                    file.delete();
                    e.printStackTrace();
                }
            }
        }
        return super.onError(errorCode, errorMessage);
    }

    public static UmsTask createEventTask(Context context, TaskManager sender, String eventId, Map<String, String> extraParams) {
        UmsTask task = new UmsTask(context, 83, sender);
        task.taskId = 0;
        task.eventId = eventId;
        // The copy keeps attachCommonParams and postEvent from changing the caller's map.
        task.extraParams = extraParams == null ? null : new HashMap<String, String>(extraParams);
        // Both helpers create the map only when their store returns data, so extraParams can
        // remain null.
        attachCommonParams(context, task);
        attachExtraParams(context, task);
        return task;
    }

    private static void attachCommonParams(Context context, UmsTask task) {
        ScSessionStore.ScData session = ScSessionStore.getSession(context);
        if (session != null) {
            if (task.extraParams == null) {
                task.extraParams = new ArrayMap<>();
            }
            session.putInto(task.extraParams);
        }
    }

    public static UmsTask createClientDataTask(Context context, TaskManager sender) {
        UmsTask task = new UmsTask(context, 83, sender);
        task.taskId = 1;
        attachCommonParams(context, task);
        attachExtraParams(context, task);
        return task;
    }

    public static UmsTask createActivityLogTask(Context context, TaskManager sender, String activities) {
        UmsTask task = new UmsTask(context, 83, sender);
        task.taskId = 2;
        task.activities = activities;
        attachCommonParams(context, task);
        attachExtraParams(context, task);
        return task;
    }

    private static void attachExtraParams(Context context, UmsTask task) {
        QsClientStore.QsClientInfo session = QsClientStore.getInfo(context);
        if (session != null) {
            if (task.extraParams == null) {
                task.extraParams = new ArrayMap<>();
            }
            session.putInto(task.extraParams);
        }
    }

    public static UmsTask createRetryTask(Context context, TaskManager sender, File requestFile) {
        UmsTask task = new UmsTask(context, 83, sender);
        task.taskId = 3;
        // No parameters are attached, because the saved request already holds the body that was
        // built when it failed.
        task.requestFile = requestFile;
        return task;
    }

    // 0: event, 1: client data, 2: activity log, 3: replay of a cached request
    @Override
    protected void execute() throws Exception {
        if (taskId == 0) {
            postEvent();
        } else if (taskId == 1) {
            postClientData();
        } else if (taskId == 2) {
            postActivityLog();
        } else if (taskId == 3) {
            replayRequestFile();
        }
    }

    private void postActivityLog() {
        pendingRequest = UmsRequestFactory.getInstance().postActivityLog(context, activities, extraParams);
        sendRequest(pendingRequest);
    }

    private void postClientData() {
        pendingRequest = UmsRequestFactory.getInstance().postClientData(context, extraParams);
        sendRequest(pendingRequest);
    }

    private void replayRequestFile() {
        if (requestFile != null && requestFile.exists()) {
            Logger2.log("UmsTask", "read request " + requestFile.getName());
            BaseRequest request = null;
            try (FileInputStream fis = new FileInputStream(requestFile);
                 ObjectInputStream o = new ObjectInputStream(fis)) {
                // Any read failure is printed and leaves request null, so nothing is sent and the
                // file is kept.
                request = (BaseRequest) o.readObject();
                o.close();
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
    }

    private void postEvent() {
        String userId = AppPrefs.getUserid(context);

        if (extraParams == null) {
            extraParams = new HashMap<String, String>();
        }
        // deviceid is always added, and userid only when it is non-empty. Both are added at
        // execute time, not when the task is created.
        extraParams.put("deviceid", AppUtils.getDeviceId(context));
        if (!TextUtils.isEmpty(userId)) {
            extraParams.put("userid", userId);
        }
        pendingRequest = UmsRequestFactory.getInstance().postEvent(context, eventId, extraParams);
        sendRequest(pendingRequest);
    }

    private void replayCachedRequests() {
        File cacheDir = FileUtils.getErrorReqDir(context);
        if (cacheDir.exists()) {
            // Each file that still exists becomes its own retry task, queued through enqueueNext
            // on the same task manager.
            File[] listFiles = cacheDir.listFiles();
            for (File file : listFiles) {
                if (file.exists()) {
                    UmsTask retryTask = UmsTask.createRetryTask(context, taskManager, file);
                    enqueueNext(retryTask);
                }
            }
        }
    }
}
