/*
 * Entry point for the module's network calls. Each request method asks a factory for a task bound
 * to the shared dispatcher and plugin context, then runTask attaches the handler as listener and
 * queues the task. Construction builds the HTTP client with an EncryptInterceptor and initializes
 * ConfigFlags and ApiClient2 with the plugin context. reset shuts the dispatcher down and drops
 * the instance, so the next getInstance builds a new one, while an old reference keeps returning
 * -1.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.common.ScSessionStore;
import com.evtanix.plat.kaihu.model.Location;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.request.AppUpgradeRequest;
import com.evtanix.plat.kaihu.request.ClientInfoTask;
import com.evtanix.plat.kaihu.request.ClientLogRequest;
import com.evtanix.plat.kaihu.request.CommentRequest;
import com.evtanix.plat.kaihu.request.DataStatisticsRequest;
import com.evtanix.plat.kaihu.request.H5StepsTask;
import com.evtanix.plat.kaihu.request.HomeDataRequest;
import com.evtanix.plat.kaihu.request.LocationRequest;
import com.evtanix.plat.kaihu.request.QsQueryTask;
import com.evtanix.plat.kaihu.request.ShareInfoTask;
import com.evtanix.plat.kaihu.request.TextToSpeechTask;
import com.evtanix.plat.kaihu.request.TrackingRequest;
import com.evtanix.plat.kaihu.request.VideoTask;
import com.evtanix.plat.kaihu.request.VideoUploadTask;
import com.evtanix.plat.kaihu.sdk.request.WtQsTask;
import com.evtanix.plat.kaihu.stat.ApiClient2;
import com.evtanix.plat.kaihu.net.EncryptInterceptor;

import app.net.client.HttpClientFactory;
import app.net.request.BaseRequest;
import app.download.task.BaseTask;
import app.download.task.MessageHandler;
import app.download.task.TaskListener;
import app.download.task.TaskManager;
import okhttp3.Interceptor;

import java.util.ArrayList;
import java.util.Map;

/**
 * Singleton that builds request tasks and submits them to one shared TaskManager. Each request
 * method returns the task's sequence, or -1 once release has run.
 */
public class SessionManager {

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SessionManager sInstance;

    private Context context;
    private TaskManager dispatcher;

    private SessionManager(Context context) {
        // The client and every task use this plugin context rather than the caller's context.
        this.context = PluginUtils.getPluginContext(context);
        // The dispatcher owns the single HTTP client; stopAll cancels calls on this client.
        dispatcher = new TaskManager(HttpClientFactory.createClient(this.context, new Interceptor[]{new EncryptInterceptor(this.context)}));
        // Called only to create the ConfigFlags instance with this context; the return value is
        // ignored.
        ConfigFlags.getInstance(this.context);
        ApiClient2.getInstance().setContext(this.context);
    }

    /**
     * The context matters only on first creation; later calls return the existing instance
     * whatever is passed.
     */
    public static SessionManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SessionManager.class) {
                if (sInstance == null) {
                    sInstance = new SessionManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Each request method below passes the dispatcher and context to a factory. The factories take
     * these in differing orders (VideoTask, DataStatisticsRequest, TrackingRequest and
     * ClientInfoTask put the dispatcher first; CommentRequest puts it last), so match each
     * signature when adding one.
     */
    public int videoLogin(MessageHandler handler, String status, String password) {
        return runTask(VideoTask.createLogin(this.dispatcher, this.context, status, password), handler);
    }

    public int videoStats(MessageHandler handler, String status, String second) {
        return runTask(VideoTask.createStats(this.dispatcher, this.context, status, second), handler);
    }

    public int phoneToCode(MessageHandler handler, String data) {
        return runTask(DataStatisticsRequest.createToken(this.dispatcher, this.context, data), handler);
    }

    public int requestImageList(MessageHandler handler) {
        return runTask(HomeDataRequest.createImageList(this.context, this.dispatcher), handler);
    }

    public int queryQsById(MessageHandler handler, String qsId) {
        return runTask(QsQueryTask.ofQsId(this.context, this.dispatcher, qsId), handler);
    }

    public int requestUploadResult(MessageHandler handler) {
        return runTask(VideoUploadTask.ofUploadResult(this.context, this.dispatcher), handler);
    }

    public int trackPage(MessageHandler handler, String pageName) {
        return runTask(TrackingRequest.create(this.dispatcher, pageName, this.context), handler);
    }

    public int requestShareInfo(MessageHandler handler) {
        return runTask(ShareInfoTask.ofShareInfo(this.context, this.dispatcher), handler);
    }

    public int requestHomeList(MessageHandler handler) {
        return runTask(HomeDataRequest.createList(this.context, this.dispatcher), handler);
    }

    public int requestOutIp(MessageHandler handler) {
        return runTask(ClientInfoTask.ofOutIp(this.dispatcher, this.context), handler);
    }

    public int queryQsByKey(MessageHandler handler, String key) {
        return runTask(QsQueryTask.ofQsKey(this.context, this.dispatcher, key), handler);
    }

    public int requestVipList(MessageHandler handler) {
        return runTask(HomeDataRequest.createVipList(this.context, this.dispatcher), handler);
    }

    public int videoQuery(MessageHandler handler, String bizCode) {
        return runTask(VideoTask.createQuery(this.dispatcher, this.context, bizCode), handler);
    }

    public int requestCommentDetail(MessageHandler handler, String commentId) {
        return runTask(CommentRequest.createCommentDetail(this.context, commentId, this.dispatcher), handler);
    }

    public int queryJumpUrl(MessageHandler handler, String qsId) {
        return runTask(QsQueryTask.ofJumpUrl(this.context, this.dispatcher, qsId), handler);
    }

    /**
     * After this, runTask, cancelTask and stopAll on this instance do nothing, and the two create
     * methods hand a null dispatcher to their factories. The static instance stays set; reset
     * clears it too.
     */
    public void release() {
        if (this.dispatcher != null) {
            dispatcher.shutdown();
            this.dispatcher = null;
        }
    }

    /**
     * Locks the same class monitor as getInstance's creation block, so a reset cannot interleave
     * with building the instance; with no instance it does nothing.
     */
    public static void reset() {
        synchronized (SessionManager.class) {
            if (sInstance != null) {
                sInstance.release();
                sInstance = null;
            }
        }
    }

    /**
     * True before the first getInstance and after reset; release alone leaves it false.
     */
    public static boolean isReleased() {
        return sInstance == null;
    }

    /**
     * Cancels everything on the client, whereas cancelTask cancels a single task by its sequence.
     */
    public void stopAll() {
        if (this.dispatcher != null) {
            this.dispatcher.getClient().cancelAll();
        }
    }

    /**
     * Takes the sequence that runTask returned; ignored after release.
     */
    public void cancelTask(int sequence) {
        if (this.dispatcher != null) {
            this.dispatcher.cancelTask(sequence);
        }
    }

    /**
     * Only builds the task; nothing is queued and no listener is set, so the caller chooses how to
     * run it, for instance with runTask.
     */
    public BaseTask createStatisticsTask(Map<String, String> map) {
        return DataStatisticsRequest.createStatistics(this.dispatcher, this.context, map);
    }

    public int queryQsByBase64Id(MessageHandler handler, String base64Data) {
        return runTask(QsQueryTask.ofBase64Data(this.context, this.dispatcher, base64Data), handler);
    }

    public int queryBroker(MessageHandler handler, ScSessionStore.ScQsData qsAuth) {
        return runTask(QsQueryTask.ofBroker(this.context, this.dispatcher, qsAuth), handler);
    }

    public int queryQsByLocation(MessageHandler handler, Location location) {
        return runTask(QsQueryTask.ofLocation(this.context, this.dispatcher, location), handler);
    }

    /**
     * Queued with a null listener, so no handler receives the result.
     */
    public int submitSpeechRecord(float rate, String result) {
        return runTask(DataStatisticsRequest.createCipher(this.dispatcher, this.context, rate, result), null);
    }

    public int uploadVideo(MessageHandler handler, SingleVideoParams param) {
        return runTask(VideoUploadTask.ofVideo(this.context, this.dispatcher, param), handler);
    }

    public int requestCommentList(MessageHandler handler, String userId, int page, String keyword) {
        return runTask(CommentRequest.createCommentList(this.context, userId, page, keyword, this.dispatcher), handler);
    }

    public int postComment(MessageHandler handler, String userId, String comment, float score, String tag, String remark) {
        return runTask(CommentRequest.createPostComment(this.context, userId, comment, score, tag, remark, this.dispatcher), handler);
    }

    /**
     * Like createStatisticsTask, this only builds the task and queues nothing.
     */
    public BaseTask createH5StepsTask(String token, String clientKey, String[] title, Map<String, String> stepMap) {
        return H5StepsTask.createH5Steps(this.context, token, clientKey, this.dispatcher, title, stepMap);
    }

    public int requestGeocode(MessageHandler handler, String province, String city) {
        return runTask(LocationRequest.create(this.context, this.dispatcher, province, city), handler);
    }

    /**
     * The location comes before the handler here, unlike the other request methods.
     */
    public int requestNearby(Location loc, MessageHandler handler) {
        return runTask(HomeDataRequest.createNearby(this.context, loc, this.dispatcher), handler);
    }

    public int requestKvps(MessageHandler handler, String... keys) {
        return runTask(ClientInfoTask.ofFields(this.dispatcher, this.context, keys), handler);
    }

    /**
     * The action is written into the caller's own map and overwrites any existing "action" entry.
     * A null map or an empty action skips that step, and the map, even if null, is still passed
     * on. The request is queued with no listener.
     */
    public int sendClientLog(Map<String, String> content, String action) {
        if (content != null && !TextUtils.isEmpty(action)) {
            content.put("action", action);
        }
        return runTask(ClientLogRequest.create(this.context, this.dispatcher, content), null);
    }

    /**
     * Builds a new map and adds "log" only for a non-empty message. e.g. logEvent("x", "open")
     * sends {log=x, action=open}, while logEvent("", "open") sends only {action=open}.
     */
    public int logEvent(String message, String action) {
        Map<String, String> param = new ArrayMap<>();
        if (!TextUtils.isEmpty(message)) {
            param.put("log", message);
        }
        return sendClientLog(param, action);
    }

    public int fetchWtQsList(MessageHandler handler) {
        return runTask(WtQsTask.create(this.context, this.dispatcher), handler);
    }

    public int checkUpgrade(MessageHandler handler) {
        return runTask(AppUpgradeRequest.create(this.context, this.dispatcher), handler);
    }

    public int synthesizeSpeech(MessageHandler handler, ArrayList<String> texts) {
        return runTask(TextToSpeechTask.ofTexts(this.context, this.dispatcher, texts), handler);
    }

    /**
     * Wraps an already built request in a SendTask, handing it the request's own result callback;
     * runTask then sets no TaskListener on it.
     */
    public int invokeFrameTask(BaseRequest request) {
        BaseRequest.ResultCallback listener = request.getListener();

        return runTask(new SendTask(this, 0, this.dispatcher, listener, request), null);
    }


    /**
     * Public so tasks built elsewhere can be queued. After release, the task is neither given the
     * listener nor queued. Otherwise the listener is set before addTask, and the sequence is read
     * after it.
     */
    public int runTask(BaseTask task, TaskListener listener) {
        int sequence = -1;
        if (this.dispatcher != null) {
            task.setTaskListener(listener);
            dispatcher.addTask(task);
            sequence = task.getSequence();
        }
        return sequence;
    }

}
