/*
 * Fetches home-page content lists, one kind per task, selected by subType: module classes (2),
 * user comments (3), VIP items (4), banner images (5) and nearby brokers (6). Every factory uses
 * task type 64, and none sets mode 3. execute sends the request for the mode; handleData, called
 * after the code check passes, parses with the same subType and posts a typed list as a message.
 */
package com.evtanix.plat.kaihu.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.request.HttpRequest;
import app.net.task.TaskManager;

import com.evtanix.plat.kaihu.model.ActivityItem;
import com.evtanix.plat.kaihu.model.BannerInfo;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.model.LocationInfo;
import com.evtanix.plat.kaihu.model.UserComment2;
import com.evtanix.plat.kaihu.net.ApiRequestFactory;
import com.evtanix.plat.kaihu.support.HomeModuleMgr;
import com.evtanix.plat.kaihu.support.SwitchConfig;

public class InfoListTask extends CodeResponseTask {
    /**
     * Used only by mode 6, set by createWithLocation.
     */
    private LocationInfo location;

    protected InfoListTask(Context context, int taskType, TaskManager mTaskManager) {
        super(context, taskType, mTaskManager);
    }

    public static InfoListTask create(Context context, TaskManager mTaskManager) {
        InfoListTask pTask = new InfoListTask(context, 64, mTaskManager);
        pTask.subType = 2;
        return pTask;
    }

    public static InfoListTask createWithLocation(Context context, LocationInfo location,
            TaskManager mTaskManager) {
        InfoListTask pTask = new InfoListTask(context, 64, mTaskManager);
        pTask.subType = 6;
        pTask.location = location;
        return pTask;
    }

    public static InfoListTask createImage(Context context, TaskManager mTaskManager) {
        InfoListTask pTask = new InfoListTask(context, 64, mTaskManager);
        pTask.subType = 5;
        return pTask;
    }

    public static InfoListTask createVip(Context context, TaskManager mTaskManager) {
        InfoListTask pTask = new InfoListTask(context, 64, mTaskManager);
        pTask.subType = 4;
        return pTask;
    }

    /**
     * Maps each name in the data array through HomeModuleMgr.MODULE_CLASSES and skips unknown
     * names. Message 16386 is sent even when data is missing, with an empty list.
     */
    private void parseClassList(JSONObject json) {

        List<Class<?>> list = new ArrayList<Class<?>>();
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            int count = array.length();
            for (int i = 0; i < count; i++) {
                String moduleName = array.optString(i);
                Class<?> c = HomeModuleMgr.MODULE_CLASSES.get(moduleName);
                if (c != null) {
                    list.add(c);
                }
            }
        }
        sendMessage(16386, list);
    }

    private void requestConfig(String type) {
        HttpRequest request = ApiRequestFactory.getInstance().getOperationsGroup(context, type);
        handleRequest(request);
    }

    /**
     * getJSONArray throws when data is missing or not an array, and that goes to handleException.
     * At most two brokers are kept, so an array of 5 yields entries 0 and 1. An element that fails
     * to parse is skipped without an error.
     */
    private void parseItemList(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            JSONArray array = json.getJSONArray("data");
            List<BrokerInfo> list = new ArrayList<BrokerInfo>();
            if (array != null) {
                int NUM = array.length();
                if (NUM > 0) {
                    if (NUM > 2) {
                        NUM = 2;
                    }
                    for (int i = 0; i < NUM; i++) {
                        BrokerInfo info = new BrokerInfo();
                        try {
                            info.parseJson(array.optJSONObject(i));
                            list.add(info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            sendMessage(8450, list);
        } catch (JSONException e) {
            e.printStackTrace();
            handleException(e);
        }
    }

    /**
     * Reads data.image. A missing key or a non-array value throws and is reported through
     * handleError with type -1 rather than handleException. Every element becomes a BannerInfo
     * with no filtering.
     */
    private void parseImageList(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject data = json.getJSONObject("data");
            JSONArray banner = (JSONArray) data.get("image");
            List<BannerInfo> list = new ArrayList<BannerInfo>();
            if (banner != null) {
                int NUM = banner.length();
                for (int i = 0; i < NUM; i++) {
                    BannerInfo info = new BannerInfo();
                    info.parseJson(banner.optJSONObject(i));
                    list.add(info);
                }
            }
            sendMessage(16387, list);
        } catch (Exception e) {
            e.printStackTrace();
            handleError(-1, e.toString());
        }
    }

    /**
     * Any element that is not an object aborts the whole list through handleException, so nothing
     * is posted.
     */
    private void parseCardList(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            JSONArray array = json.getJSONArray("data");
            List<UserComment2> list = new ArrayList<UserComment2>();
            if (array != null) {
                int NUM = array.length();
                for (int i = 0; i < NUM; i++) {
                    JSONObject data = array.getJSONObject(i);
                    UserComment2 comment = new UserComment2();
                    comment.parseJson(data);
                    list.add(comment);
                }
            }
            sendMessage(11265, list);
        } catch (JSONException e) {
            e.printStackTrace();
            handleException(e);
        }
    }

    /**
     * Same shape as the image list, under the vip key. When SwitchConfig.isLoginEnabledStatic
     * reports true, one extra entry pointing at the bundled input.html asset is appended after the
     * server items.
     */
    private void parseVipList(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject data = json.getJSONObject("data");
            JSONArray banner = (JSONArray) data.get("vip");
            List<ActivityItem> list = new ArrayList<ActivityItem>();
            if (banner != null) {
                int NUM = banner.length();
                for (int i = 0; i < NUM; i++) {
                    ActivityItem info = new ActivityItem();
                    info.parseJson(banner.optJSONObject(i));
                    list.add(info);
                }
                if (SwitchConfig.isLoginEnabledStatic(context)) {
                    ActivityItem input = new ActivityItem();
                    input.setLink("file:///android_asset/input.html");
                    input.setTitle("input.html");
                    list.add(input);
                }
            }
            sendMessage(15617, list);
        } catch (Exception e) {
            e.printStackTrace();
            handleError(-1, e.toString());
        }
    }

    private void requestRegionList() {
        HttpRequest request = ApiRequestFactory.getInstance().getComment(context);
        handleRequest(request);
    }

    private void requestBanner() {
        HttpRequest request = ApiRequestFactory.getInstance().getModules(context);
        handleRequest(request);
    }

    private void requestNearby() {
        HttpRequest request = ApiRequestFactory.getInstance().getNearest(context, location);
        handleRequest(request);
    }

    @Override
    protected boolean handleData(JSONObject json) {
        if (subType == 2) {
            parseClassList(json);
        } else if (subType == 3) {
            parseCardList(json);
        } else if (subType == 4) {
            parseVipList(json);
        } else if (subType == 5) {
            parseImageList(json);
        } else if (subType == 6) {
            parseItemList(json);
        }
        // Returns true for every mode, also after a parse error was reported.
        return true;
    }

    @Override
    protected void execute() throws Exception {
        // Modes 4 and 5 share one operations-group request and differ only in the group type,
        // which is also the key their parsers read under data.
        if (subType == 2) {
            requestBanner();
        } else if (subType == 3) {
            requestRegionList();
        } else if (subType == 4) {
            requestConfig("vip");
        } else if (subType == 5) {
            requestConfig("image");
        } else if (subType == 6) {
            requestNearby();
        }
    }

}
