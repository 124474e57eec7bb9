/*
 * Caches the data behind the account-opening home page modules and tells registered handlers when
 * a full load round has finished. init requests the module list (what 16386). Its reply is a list
 * of component classes, which starts a broker-list query through KaihuManager and one data request
 * for each class that needs data. Every request adds its what code to pendingWhats and its task id
 * to pendingTaskIds, and handleMessage removes both as replies arrive. When pendingWhats is empty,
 * the round dispatches 16388 with the class list, or an error if that list is empty, then resets
 * state, context and api.
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;

import androidx.collection.ArrayMap;

import app.net.task.ResponseHandler;
import app.net.task.TaskListenerList;
import com.evtanix.plat.kaihu.sdk.component.BannerComp;
import com.evtanix.plat.kaihu.sdk.component.CommissionCalculator;
import com.evtanix.plat.kaihu.sdk.component.HotQsLayout;
import com.evtanix.plat.kaihu.sdk.component.KaiHuProgress;
import com.evtanix.plat.kaihu.component.NearbyQs;
import com.evtanix.plat.kaihu.sdk.component.OnlineNumLayout;
import com.evtanix.plat.kaihu.sdk.component.PicOper;
import com.evtanix.plat.kaihu.component.ProgressAndAwardLayout;
import com.evtanix.plat.kaihu.component.RealTimeComment;
import com.evtanix.plat.kaihu.sdk.component.RecommendLayout;
import com.evtanix.plat.kaihu.model.ActivityItem;
import com.evtanix.plat.kaihu.model.BannerInfo;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.model.LocationInfo;
import com.evtanix.plat.kaihu.model.UserComment2;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 开户首页的各个模块，获取数据，用于缓存首页的各个模块的数据，
 */
public class HomeModuleMgr {

    /**
     * True only after a round has completed with a non-empty module list. It is set back to false
     * on error, while replies are still pending and when a new init starts.
     */
    private boolean modulesLoaded = false;

    private static final HomeModuleMgr INSTANCE = new HomeModuleMgr();

    private NetworkManager api;

    private Context context;

    /**
     * 1 while a load round is in flight. A second init in that state only registers its handler
     * and returns. It goes back to 0 when the round completes or fails, or when reset() is called.
     */
    private int state;

    /**
     * What codes still awaited in the current round; the round ends at the first reply after which
     * this list is empty.
     */
    private List<Integer> pendingWhats;

    private TaskListenerList taskCallback = new TaskListenerList() {

        /**
         * 发生错误后，清除所有状态
         */
        @Override
        public void handleError(int what, int errorCode, Object result) {
            // Tasks are cancelled before api is set to null, because cancelTasks calls api.cancel
            // for each pending id.
            cancelTasks();
            modulesLoaded = false;
            dispatchError(what, errorCode, result);
            clear();
            state = 0;
            context = null;
            api = null;
        }

        @Override
        public void handleMessage(int msgWhat, int taskId, Object msgPayload) {
            // The finished task id is dropped first, so a later cancelTasks never cancels a task
            // that has already replied.
            pendingTaskIds.remove(Integer.valueOf(taskId));
            switch (msgWhat) {
                case 8449:
                    // Broker-list reply; the payload is not stored here and only marks 8449 as
                    // done.
                    pendingWhats.remove(Integer.valueOf(msgWhat));
                    break;
                case 16386:
                    pendingWhats.remove(Integer.valueOf(msgWhat));
                    // requestHomeQsList and loadModule add their what codes before the emptiness
                    // check below, so the round does not end on this message. For example,
                    // [RecommendLayout, NearbyQs] leaves 8449, 15617 and 8450 pending, so three
                    // more replies are needed. Classes with no matching branch in loadModule add
                    // nothing. A non-list payload adds nothing either, which leaves moduleClasses
                    // null and ends the round with an error.
                    if (msgPayload instanceof List<?>) {
                        moduleClasses = (List<Class<?>>) msgPayload;
                        requestHomeQsList();
                        for (Class<?> moduleClass : moduleClasses) {
                            loadModule(moduleClass);
                        }
                    }
                    break;
                case 8450:
                    pendingWhats.remove(Integer.valueOf(msgWhat));
                    nearbyQsList = (List<BrokerInfo>) msgPayload;
                    break;
                case 11265:
                    pendingWhats.remove(Integer.valueOf(msgWhat));
                    prizeList = (List<UserComment2>) msgPayload;
                    break;
                case 15617:
                    pendingWhats.remove(Integer.valueOf(msgWhat));
                    recommendList = (List<ActivityItem>) msgPayload;
                    break;
                case 16387:
                    pendingWhats.remove(Integer.valueOf(msgWhat));
                    picList = (List<BannerInfo>) msgPayload;
                    break;
                default:
                    break;
            }
            // Both outcomes end the round: listeners get 16388 with the class list or an error,
            // and state returns to 0 so the next init starts a fresh round.
            if (pendingWhats.isEmpty()) {
                if (moduleClasses != null && !moduleClasses.isEmpty()) {
                    KaiHuLogger.debug("HomePageModuleMgr", "home page has data ok");
                    modulesLoaded = true;
                    dispatchMessage(16388, -1, moduleClasses);
                    clear();
                    state = 0;
                    context = null;
                    api = null;
                } else {
                    modulesLoaded = false;
                    dispatchError(-1, -1, "resultListis null");
                    clear();
                    state = 0;
                    context = null;
                    api = null;
                }

            } else {
                // Replies are still outstanding, so the modules are not yet considered loaded.
                modulesLoaded = false;
            }
        }
    };

    // 进行中的任务 id
    private List<Integer> pendingTaskIds = new ArrayList<Integer>();

    private List<BrokerInfo> nearbyQsList; //附近券商

    private List<UserComment2> prizeList; //领取奖品

    private List<ActivityItem> recommendList;

    private List<BannerInfo> picList;

    private List<Class<?>> moduleClasses; //开户首页

    private HomeModuleMgr() {
        pendingWhats = new ArrayList<Integer>();
    }

    /**
     * The cached lists and flags are dropped and state returns to 0; context, api and moduleClasses
     * are left as they are.
     */
    public static void reset() {
        // Only the cached module data and flags are dropped; init must run again to reload them.
        INSTANCE.cancelTasks();
        INSTANCE.state = 0;
        INSTANCE.modulesLoaded = false;
        INSTANCE.recommendList = null;
        INSTANCE.nearbyQsList = null;
        INSTANCE.picList = null;
        INSTANCE.prizeList = null;
    }

    public static HomeModuleMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Maps module keys to the component class that renders each module.
     */
    public static final ArrayMap<String, Class<?>> MODULE_CLASSES = new ArrayMap();

    static {
        //券商
        MODULE_CLASSES.put("brokers", HotQsLayout.class);
        //开户进度
        MODULE_CLASSES.put("kh_schedule", KaiHuProgress.class);
        //VIP测评
        MODULE_CLASSES.put("vip", RecommendLayout.class);
        //图片操作
        MODULE_CLASSES.put("image", PicOper.class);
        //手续费计算
        MODULE_CLASSES.put("commission_cal", CommissionCalculator.class);
        //附近券商
        MODULE_CLASSES.put("nearest", NearbyQs.class);
        //开户奖励
        MODULE_CLASSES.put("prize", ProgressAndAwardLayout.class);
        //在线人数
        MODULE_CLASSES.put("population", OnlineNumLayout.class);
        //轮播
        MODULE_CLASSES.put("banner", BannerComp.class);
    }

    /**
     * KaihuManager may return the task id of a broker query already in flight; addTaskId ignores
     * ids that are non-positive or already tracked.
     */
    private void requestHomeQsList() {
        pendingWhats.add(Integer.valueOf(8449));
        addTaskId(KaihuManager.getInstance().queryQsList(context, taskCallback));
    }

    /**
     * Only RecommendLayout (15617), PicOper (16387) and NearbyQs (8450) trigger a request;
     * RealTimeComment and any other class add nothing to wait for.
     */
    private void loadModule(Class<?> moduleClass) {
        if (moduleClass == RecommendLayout.class) {
            pendingWhats.add(Integer.valueOf(15617));
            int taskId = api.queryProgress(taskCallback);
            addTaskId(taskId);
        } else if (moduleClass == PicOper.class) {
            pendingWhats.add(Integer.valueOf(16387));
            int taskId = api.queryStatus(taskCallback);
            addTaskId(taskId);
        } else if (moduleClass == RealTimeComment.class) {
            // 不需要请求数据
        } else if (moduleClass == NearbyQs.class) {
            // 8450 is registered before the location is known, so the round also waits for the
            // asynchronous location lookup and the request that follows it.
            pendingWhats.add(Integer.valueOf(8450));
            // 地理位置
            LocationMgr locationMgr = LocationMgr.getInstance();
            LocationInfo location = locationMgr.getLocation();
            if (location == null) {

                LocationMgr.LocationListener listener =
                        new LocationMgr.LocationListener() {
                            @Override
                            public void onReceived(LocationInfo locationInfo) {
                                requestNearbyQs(locationInfo);
                            }
                        };
                // The location request uses the context from the current init; the reply goes to
                // requestNearbyQs.
                locationMgr.requestLocation(context, listener);
            } else {
                requestNearbyQs(location);
            }
        }
    }

    private void requestNearbyQs(LocationInfo loc) {
        // The round may already have failed or ended, which sets api to null; a late location is
        // then dropped without sending a request.
        if (api == null) {
            return;
        }
        int taskId = api.sendLocation(loc, taskCallback);
        addTaskId(taskId);
    }

    /**
     * 取消进行中的任务
     */
    public void cancelTasks() {
        //取消正在加载的内容
        if (pendingTaskIds != null && !NetworkManager.isReleased()) {
            for (int i = 0, count = pendingTaskIds.size(); i < count; i++) {
                int taskId = pendingTaskIds.get(i);
                api.cancel(taskId);
            }
            pendingTaskIds.clear();
        }

        pendingWhats.clear();
    }

    protected void addTaskId(int taskId) {
        if (pendingTaskIds == null) {
            pendingTaskIds = new ArrayList<Integer>();
        }
        // Ids of zero or below are ignored, as are duplicates, so each task id is tracked once.
        if (taskId > 0 && !pendingTaskIds.contains(taskId)) {
            pendingTaskIds.add(taskId);
        }
    }

    /**
     * 初始化，请求首页模块列表
     */
    public void init(Context context, ResponseHandler handler) {
        // The context and handler are taken even when a round is running, so a late caller still
        // receives that round's result.
        this.context = context;
        if (handler != null) {
            taskCallback.addListener(handler);
        }
        if (state == 1) {
            return;
        }
        api = NetworkManager.getInstance(context);
        state = 1;
        cancelTasks();
        modulesLoaded = false;
        // 16386 is added before the query is issued, so pendingWhats is not empty until the module
        // list reply arrives.
        pendingWhats.add(Integer.valueOf(16386));
        int taskId = api.queryAccount(taskCallback);

        addTaskId(taskId);
    }
}
