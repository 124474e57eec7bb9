package com.evtanix.plat.kaihu.request;

import android.content.Context;

import app.download.task.TaskManager;
import com.evtanix.plat.kaihu.manager.ConfigFlags;
import com.evtanix.plat.kaihu.manager.HomeDataManager;
import com.evtanix.plat.kaihu.model.ImageOperData;
import com.evtanix.plat.kaihu.model.Location;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.model.Recommend;
import com.evtanix.plat.kaihu.model.UserComment;
import com.evtanix.plat.kaihu.stat.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads home-screen content under one request id (64), with a taskId for each kind: module list
 * (2), VIP and image operations (4, 5), and nearest entries for a location (6). execute maps
 * taskId to an ApiClient call, and parseData maps it to a parser. Each parser builds model objects
 * from the data field and posts a list message (16386, 15617, 16387 or 8450). taskId 3 has a
 * request and a parser for comments (11265), but no factory here sets it. On errors, parseComments
 * and parseQs call onException, parseVip and parseImages call onError with -1, and parseClasses
 * has no error path.
 */
public class HomeDataRequest extends JsonCodeRequest {

    /**
     * Set only by createNearby and read only by fetchNearby; it stays null for the other kinds.
     */
    private Location location;

    protected HomeDataRequest(Context context, int requestId, TaskManager manager) {
        super(context, requestId, manager);
    }

    public static HomeDataRequest createList(Context context, TaskManager manager) {
        HomeDataRequest r = new HomeDataRequest(context, 64, manager);
        r.taskId = 2;
        return r;
    }

    public static HomeDataRequest createImageList(Context context, TaskManager manager) {
        HomeDataRequest r = new HomeDataRequest(context, 64, manager);
        r.taskId = 5;
        return r;
    }

    public static HomeDataRequest createVipList(Context context, TaskManager manager) {
        HomeDataRequest r = new HomeDataRequest(context, 64, manager);
        r.taskId = 4;
        return r;
    }

    public static HomeDataRequest createNearby(Context context, Location loc, TaskManager manager) {
        HomeDataRequest r = new HomeDataRequest(context, 64, manager);
        r.taskId = 6;
        r.location = loc;
        return r;
    }

    @Override
    protected void execute() throws Exception {
        // A taskId outside 2 to 6 sends no request.
        if (taskId == 2) {
            fetchList();
        } else if (taskId == 3) {
            fetchRoot();
        } else if (taskId == 4) {
            fetchByType("vip");
        } else if (taskId == 5) {
            fetchByType("image");
        } else if (taskId == 6) {
            fetchNearby();
        }
    }

    /**
     * The type string selects which operation list the server returns; the parsers below read the
     * array under the same key ("vip" or "image").
     */
    private void fetchByType(String type) {
        sendRequest(ApiClient.getInstance().getOperations(context, type));
    }

    private void fetchNearby() {
        sendRequest(ApiClient.getInstance().getNearest(context, location));
    }

    private void fetchList() {
        sendRequest(ApiClient.getInstance().getModules(context));
    }

    private void fetchRoot() {
        sendRequest(ApiClient.getInstance().getComments(context));
    }

    @Override
    protected boolean parseData(JSONObject json) {
        if (taskId == 2) {
            parseClasses(json);
        } else if (taskId == 3) {
            parseComments(json);
        } else if (taskId == 4) {
            parseVip(json);
        } else if (taskId == 5) {
            parseImages(json);
        } else if (taskId == 6) {
            parseQs(json);
        }
        // Always reports success once the code was "0", even when a parser failed and already
        // called onError or onException.
        return true;
    }

    private void parseClasses(JSONObject json) {
        // Each entry in data is a key looked up in HomeDataManager.componentMap, and unknown keys
        // are dropped. For example, ["a","b"] with only "a" mapped posts a one-element list. An
        // absent or non-array data field posts an empty list.
        List<Class> classes = new ArrayList<Class>();
        JSONArray jar = json.optJSONArray("data");
        if (jar != null) {
            int len = jar.length();
            for (int i = 0; i < len; i++) {
                String key = jar.optString(i);
                Class<?> clazz = HomeDataManager.componentMap.get(key);
                if (clazz != null) {
                    classes.add(clazz);
                }
            }
        }
        sendMessage(16386, classes);
    }

    private void parseComments(JSONObject json) {
        // Each parser returns without posting anything for a null json, so the listener would get
        // no message.
        if (json == null) {
            return;
        }
        try {
            // getJSONArray throws when data is missing or is not an array, sending the task to
            // onException with no list posted.
            JSONArray jarray = json.getJSONArray("data");
            List<UserComment> comments = new ArrayList<UserComment>();
            if (jarray != null) {
                int len = jarray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject temp = jarray.getJSONObject(i);
                    UserComment uc = new UserComment();
                    uc.initizlize(temp);
                    comments.add(uc);
                }
            }
            sendMessage(11265, comments);
        } catch (JSONException e) {
            e.printStackTrace();
            onException(e);
        }
    }

    private void parseVip(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            // getJSONObject, get and the cast throw on a missing data object, a missing vip key or
            // a non-array value. The broad catch turns any of these into onError(-1).
            JSONArray jArray = (JSONArray)json.getJSONObject("data").get("vip");
            List<Recommend> recommendList = new ArrayList<Recommend>();
            if (jArray != null) {
                int len = jArray.length();
                for (int i = 0; i < len; i++) {
                    // optJSONObject yields null for a non-object entry, and that null is handed on
                    // to Recommend.initizlize.
                    JSONObject temp = jArray.optJSONObject(i);
                    Recommend recommend = new Recommend();
                    recommend.initizlize(temp);
                    recommendList.add(recommend);
                }
                // The local-asset entry is added only when the flag allows it for this context,
                // and it always comes after the server entries.
                if (ConfigFlags.isEnabledFor(context)){
                    // 首页加入输入地址入口
                    Recommend recommend = new Recommend();
                    recommend.setJumpAction("file:///android_asset/input.html");
                    recommend.setTitle("input.html");
                    recommendList.add(recommend);
                }
            }
            sendMessage(15617, recommendList);
        } catch (Exception e) {
            e.printStackTrace();
            onError(-1, e.toString());
        }
    }

    private void parseImages(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            // Same lookup rules as parseVip, using the "image" key under data.
            JSONArray jArray = (JSONArray)json.getJSONObject("data").get("image");
            List<ImageOperData> dataList = new ArrayList<ImageOperData>();
            if (jArray != null) {
                int len = jArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject temp = jArray.optJSONObject(i);
                    ImageOperData data = new ImageOperData();
                    data.initizlize(temp);
                    dataList.add(data);
                }
            }
            // Posted even when the array is empty.
            sendMessage(16387, dataList);
        } catch (Exception e) {
            e.printStackTrace();
            onError(-1, e.toString());
        }
    }

    private void parseQs(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            JSONArray jarray = json.getJSONArray("data");
            List<Qs> qsInfos = new ArrayList<Qs>();
            if (jarray != null) {
                int len = jarray.length();
                if (len > 0) {
                    // At most the first two entries are used: a length of 5 gives 2, and a length
                    // of 1 gives 1.
                    int upperBound = len > 2 ? 2: len;
                    for (int i = 0; i < upperBound; i++) {
                        Qs qsInfo = new Qs();
                        // A bad entry is skipped instead of failing the whole list, so fewer
                        // entries than upperBound may be posted.
                        try {
                            qsInfo.initizlize(jarray.optJSONObject(i));
                            qsInfos.add(qsInfo);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            sendMessage(8450, qsInfos);
        } catch (JSONException e) {
            e.printStackTrace();
            onException(e);
        }
    }

}
