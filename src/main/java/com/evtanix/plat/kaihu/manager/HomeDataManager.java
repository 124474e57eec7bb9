/*
 * Singleton that loads home-page data through SessionManager and KaihuManager. It keeps the ids of
 * the requests it starts so they can be cancelled together, and records the message ids it expects
 * in messageIds. Replies go to one HomePageModuleHandler, which also receives the page handlers
 * added in init. init must run before the other loaders, since it sets appContext and dataLoader.
 * componentMap ties string keys to the component classes a page can show.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;

import androidx.collection.ArrayMap;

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
import com.evtanix.plat.kaihu.model.ImageOperData;
import com.evtanix.plat.kaihu.model.Location;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.model.Recommend;
import com.evtanix.plat.kaihu.model.UserComment;

import app.download.task.HandlerList;
import app.download.task.MessageHandler;

import java.util.ArrayList;
import java.util.List;

public class HomeDataManager {

    /**
     * Lookup from string keys to component classes, filled once in the static block below.
     */
    public static final ArrayMap<String, Class<?>> componentMap = new ArrayMap<>();
    private static final HomeDataManager INSTANCE = new HomeDataManager();
    List<Class<?>> componentTypes;
    List<Qs> qsList;
    List<ImageOperData> imageOperList;
    List<UserComment> commentList;
    List<Recommend> recommendList;
    /**
     * Set to 1 once init has started a load. While it is 1, further init calls only register their
     * handler.
     */
    int loadState;
    SessionManager dataLoader;
    Context appContext;
    boolean dataReady = false;
    /**
     * Ids returned by the request calls, used by cancelRequests.
     */
    List<Integer> requestIds = new ArrayList<>();
    /**
     * Message ids this manager has asked for; cancelRequests clears them.
     */
    List<Integer> messageIds = new ArrayList<>();
    private HandlerList listener;

    private HomeDataManager() {
        listener = new HomePageModuleHandler(this);
    }

    static {
        componentMap.put("brokers", HotQsLayout.class);
        componentMap.put("kh_schedule", KaiHuProgress.class);
        componentMap.put("vip", RecommendLayout.class);
        componentMap.put("image", PicOper.class);
        componentMap.put("commission_cal", CommissionCalculator.class);
        componentMap.put("nearest", NearbyQs.class);
        componentMap.put("prize", ProgressAndAwardLayout.class);
        componentMap.put("population", OnlineNumLayout.class);
        componentMap.put("banner", BannerComp.class);
    }

    /**
     * Relies on appContext having been set by init.
     */
    final void startLoad() {
        messageIds.add(8449);
        trackRequest(KaihuManager.getInstance().requestQsList(appContext, listener));
    }

    public List<Qs> getQsList() {
        return qsList;
    }

    public List<Recommend> getRecommendList() {
        return recommendList;
    }

    public List<UserComment> getCommentList() {
        return commentList;
    }

    public boolean isDataReady() {
        return dataReady;
    }

    public static HomeDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Cancels pending requests and drops the cached lists. loadState and componentTypes are not
     * touched.
     */
    public static void reset() {
        INSTANCE.cancelRequests();
        INSTANCE.dataReady = false;
        INSTANCE.recommendList = null;
        INSTANCE.qsList = null;
        INSTANCE.imageOperList = null;
        INSTANCE.commentList = null;
    }

    public List<Class<?>> getComponentTypes() {
        return componentTypes;
    }

    public List<ImageOperData> getImageOperList() {
        return imageOperList;
    }

    protected void trackRequest(int reqId) {
        if (requestIds == null) {
            requestIds = new ArrayList<>();
        }
        // Non-positive ids are ignored and duplicates are kept once. For example, tracking 7, 0, 7
        // stores just [7].
        if (reqId > 0 && !requestIds.contains(reqId)) {
            requestIds.add(reqId);
        }
    }

    public void init(Context context, MessageHandler home) {
        appContext = context;
        if (home != null) {
            listener.addHandler(home);
        }

        // With loadState at 1, the handler is added but no new request is made.
        if (loadState == 1) {
            return;
        }

        dataLoader = SessionManager.getInstance(context);
        loadState = 1;
        // Cancels anything left from an earlier load before the home list request is issued.
        cancelRequests();
        dataReady = false;
        messageIds.add(16386);
        trackRequest(dataLoader.requestHomeList(listener));
    }

    public void cancelRequests() {
        if (requestIds != null) {
            // When SessionManager has been released, the ids are kept and nothing is cancelled.
            // messageIds is cleared in every case.
            if (!SessionManager.isReleased()) {
                int size = requestIds.size();
                for (int i = 0; i < size; i++) {
                    dataLoader.cancelTask(requestIds.get(i));
                }
                requestIds.clear();
            }
        }
        messageIds.clear();
    }

    /**
     * Starts the extra request a module needs. Types other than those tested here, including
     * RealTimeComment, start nothing.
     */
    void loadForComponent(Class type) {
        if (type == RecommendLayout.class) {
            messageIds.add(15617);
            trackRequest(dataLoader.requestVipList(listener));
            return;
        }

        // 图片加载
        if (type == PicOper.class) {
            messageIds.add(16387);
            trackRequest(dataLoader.requestImageList(listener));
            return;
        }

        if (type == RealTimeComment.class) {
            return;
        }

        // 附近开户
        if (type == NearbyQs.class) {
            messageIds.add(8450);
            LocateManager manager = LocateManager.getInstance();
            Location location = manager.getLastLocation();
            // Without a cached location, a fix is requested and LocationReceiver is handed this
            // manager. With one, the nearby request goes out at once.
            if (location == null) {
                manager.locate(appContext, new LocationReceiver(this));
            } else {
                loadNearby(location);
            }
        }
    }

    void loadNearby(Location location) {
        // Returns quietly if init has not yet set dataLoader.
        if (dataLoader == null) {
            return;
        }
        trackRequest(dataLoader.requestNearby(location, listener));
    }
}
