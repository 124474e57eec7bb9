/*
 * Loads the data behind the home page in one batch and reports to registered listeners once all of
 * it has arrived. load asks for the module configuration. When that list comes back, callback asks
 * for the home config and for the data each listed module needs. Every request type is tracked in
 * pendingWhats until its reply arrives. When pendingWhats empties, listeners get either the module
 * class list (code 16388) or an error, and are then cleared; an error on any request aborts the
 * whole batch. All state lives in the single shared instance, and loadState blocks a second
 * concurrent load.
 */
package com.evtanix.plat.kaihu.sdk.manager;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.sdk.component.BannerComp;
import com.evtanix.plat.kaihu.sdk.component.CommissionCalculator;
import com.evtanix.plat.kaihu.sdk.component.HotQsLayout;
import com.evtanix.plat.kaihu.sdk.component.KaiHuProgress;
import com.evtanix.plat.kaihu.sdk.component.OnlineNumLayout;
import com.evtanix.plat.kaihu.sdk.component.PicOper;
import com.evtanix.plat.kaihu.sdk.component.ProgressAndAwardLayout;
import com.evtanix.plat.kaihu.sdk.component.RealTimeComment;
import com.evtanix.plat.kaihu.sdk.component.RecommendLayout;
import com.evtanix.plat.kaihu.sdk.http.task.BaseRequestHandler;
import com.evtanix.plat.kaihu.sdk.http.task.ListenerList;
import com.evtanix.plat.kaihu.sdk.model.ImageOperData;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.model.Recommend;
import com.evtanix.plat.kaihu.sdk.model.UserComment;
import com.evtanix.plat.kaihu.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页模块数据管理
 */
public class HomePageModuleManager {

    /**
     * 所有注册的模块类型
     */
    public static final ArrayMap<String, Class<?>> moduleClassMap = new ArrayMap<>();

    private static final HomePageModuleManager instance = new HomePageModuleManager();

    /**
     * Assigned in load and set back to null when a batch finishes or fails; cancelTasks uses it to
     * cancel the IDs still pending.
     */
    private QsRequestManager taskLoader;

    /**
     * Module classes from the last module configuration reply; completion is reported as an error
     * when this is null or empty, and reset leaves it in place.
     */
    private List<Class<?>> moduleClasses;

    private List<ImageOperData> imageOperList;

    private List<Recommend> recommendList;

    private List<Qs> qsList;

    private List<UserComment> userCommentList;
    /**
     * 已发出、尚未返回的任务ID和请求类型，全部返回后才算加载完成
     */
    private List<Integer> pendingTaskIds = new ArrayList<>();
    /**
     * Holds request-type codes, not task IDs: a code is added before its request is issued and
     * removed on its reply, and completion is judged from this list alone, not from
     * pendingTaskIds.
     */
    private List<Integer> pendingWhats = new ArrayList<>();
    /**
     * Kept for the home config request made after the module list reply, and released when the
     * batch ends.
     */
    private Context context;

    /**
     * Drops the cached lists and the loaded flag and returns the state to idle, but keeps
     * moduleClasses.
     */
    public static void reset() {
        // cancelTasks also empties pendingWhats; registered listeners and the stored context are
        // not touched here.
        instance.cancelTasks();
        instance.loadState = 0;
        instance.loaded = false;
        instance.recommendList = null;
        instance.qsList = null;
        instance.imageOperList = null;
        instance.userCommentList = null;
    }

    /**
     * 数据是否已加载
     */
    private boolean loaded = false;
    /**
     * 加载状态：0 空闲，1 正在加载
     */
    private int loadState;

    private HomePageModuleManager() {
    }

    public static HomePageModuleManager getInstance() {
        return instance;
    }

    /**
     * Starts a request only for module classes that need extra data: RecommendLayout and PicOper
     * each register their type code and start a request, and any other class adds nothing, so it
     * does not delay completion.
     */
    private void loadModule(Class moduleClass) {
        if (moduleClass == RecommendLayout.class) {
            pendingWhats.add(15617);
            addTask(taskLoader.requestRecommendList(callback));
        } else if (moduleClass == PicOper.class) {
            pendingWhats.add(16387);
            addTask(taskLoader.requestImageOperList(callback));
        } else if (moduleClass == RealTimeComment.class) {

        }
    }

    /**
     * 模块列表返回后发出的附加请求
     */
    private void requestModuleList() {
        // The type code is registered before the request is issued, so the completion check in
        // handleMessage, which runs later in that same call, sees the batch as unfinished.
        pendingWhats.add(8449);
        addTask(QsManager.getInstance().requestHomeConfig(context, callback));
    }

    /**
     * 添加加载任务
     *
     * @param taskId 加载任务ID
     */
    protected void addTask(int taskId) {
        if (pendingTaskIds == null) {
            pendingTaskIds = new ArrayList<>();
        }
        // IDs of zero or below are not stored, and an ID already present is not added twice.
        if (taskId > 0 && !pendingTaskIds.contains(taskId)) {
            pendingTaskIds.add(taskId);
        }
    }

    public void cancelTasks() {
        // When QsRequestManager reports it has been released, cancellation is skipped and the ID
        // list is kept, while pendingWhats is still cleared below.
        if (pendingTaskIds != null && !QsRequestManager.isReleased()) {
            int taskSize = pendingTaskIds.size();
            for (int i = 0; i < taskSize; i++) {
                taskLoader.cancelTask(pendingTaskIds.get(i));
            }
            pendingTaskIds.clear();
        }
        pendingWhats.clear();
    }

    public void load(Context context, BaseRequestHandler pageListener) {
        this.context = context;
        if (pageListener != null) {
            callback.addListener(pageListener);
        }
        // A call made while a load is running only adds its listener, which is then notified when
        // the running batch ends.
        if (loadState == 1) {
            return;
        }
        taskLoader = QsRequestManager.getInstance(context);
        loadState = 1;

        // Clears anything left from a previous batch and empties pendingWhats, so the type code
        // added next is the only pending entry.
        cancelTasks();
        loaded = false;
        pendingWhats.add(16386);
        addTask(taskLoader.requestModuleConfig(callback));
    }

    private ListenerList callback = new ListenerList() {
        @Override
        public void handleError(int what, int taskId, Object obj) {
            // An error from any single request ends the whole batch: remaining tasks are
            // cancelled, listeners get the error and are cleared, and the manager goes back to
            // idle without a context or task loader.
            cancelTasks();
            loaded = false;
            notifyError(what, taskId, obj);
            clearListeners();
            loadState = 0;
            HomePageModuleManager.this.context = null;
            HomePageModuleManager.this.taskLoader = null;
        }

        @Override
        public void handleMessage(int what, int taskId, Object obj) {
            // Removes by value through Integer.valueOf; remove(int) would treat the ID as a list
            // index.
            pendingTaskIds.remove(Integer.valueOf(taskId));
            // 按请求类型保存返回的数据
            switch (what) {
                case 8450:
                    pendingWhats.remove(Integer.valueOf(what));
                    qsList = (List<Qs>) obj;
                    break;
                case 16386:
                    pendingWhats.remove(Integer.valueOf(what));
                    // Cleared first so that a reply that is not a List leaves no modules; since
                    // load leaves only this type pending, the check below then reports an error.
                    moduleClasses = null;
                    if (obj instanceof List) {
                        moduleClasses = (List<Class<?>>) obj;
                        // Example: a reply of [RecommendLayout, PicOper, HotQsLayout] leaves
                        // pendingWhats as [8449, 15617, 16387], so three more replies are needed
                        // before completion; HotQsLayout adds nothing.
                        requestModuleList();
                        for (Class moduleClass : moduleClasses) {
                            loadModule(moduleClass);
                        }
                    }
                    break;
                case 8449:
                    pendingWhats.remove(Integer.valueOf(what));
                    break;
                case 11265:
                    pendingWhats.remove(Integer.valueOf(what));
                    userCommentList = (List<UserComment>) obj;
                    break;
                case 15617:
                    pendingWhats.remove(Integer.valueOf(what));
                    recommendList = (List<Recommend>) obj;
                    break;
                case 16387:
                    pendingWhats.remove(Integer.valueOf(what));
                    imageOperList = (List<ImageOperData>) obj;
                    break;
            }
            // Completion is checked after every reply, and loaded stays false until the last
            // pending type arrives.
            if (pendingWhats.isEmpty()) {
                if (moduleClasses == null || moduleClasses.isEmpty()) {
                    loaded = false;
                    notifyError(-1, -1, "resultListis null");
                    clearListeners();
                    loadState = 0;
                    HomePageModuleManager.this.context = null;
                    HomePageModuleManager.this.taskLoader = null;
                } else {
                    Logger.log("HomePageModuleMgr", "home page has data ok");
                    loaded = true;
                    notifyMessage(16388, -1, moduleClasses);
                    clearListeners();
                    loadState = 0;
                    HomePageModuleManager.this.context = null;
                    HomePageModuleManager.this.taskLoader = null;
                }
            } else {
                loaded = false;
            }
        }
    };

    public List<Class<?>> getModuleClasses() {
        return moduleClasses;
    }

    public List<ImageOperData> getImageOperList() {
        return imageOperList;
    }

    public List<Recommend> getRecommendList() {
        return recommendList;
    }

    public List<UserComment> getUserCommentList() {
        return userCommentList;
    }

    /**
     * True only between a batch that ends with a non-empty module list and the next load, error or
     * reset.
     */
    public boolean isLoaded() {
        return loaded;
    }

    static {
        // Registered once when the class is initialized; the map is public, and a later put for an
        // existing key replaces its class.
        moduleClassMap.put("brokers", HotQsLayout.class);
        moduleClassMap.put("kh_schedule", KaiHuProgress.class);
        moduleClassMap.put("vip", RecommendLayout.class);
        moduleClassMap.put("image", PicOper.class);
        moduleClassMap.put("commission_cal", CommissionCalculator.class);
        moduleClassMap.put("prize", ProgressAndAwardLayout.class);
        moduleClassMap.put("population", OnlineNumLayout.class);
        moduleClassMap.put("banner", BannerComp.class);
    }
}
