/*
 * Loads lists for the home page and posts each one as a message. A factory fixes extraCode,
 * execute picks the request for that code, and onSuccess picks the matching parser for the reply.
 * Codes 2 to 5 map to module classes, comments, "vip" operations and "image" operations, and
 * onSuccess also parses code 6 as a broker list. The parsers differ on errors: some report through
 * handleException, others through onFail with -1.
 */
package com.evtanix.plat.kaihu.sdk.request;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.api.RequestFactory;
import com.evtanix.plat.kaihu.sdk.manager.HomePageModuleManager;
import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags;
import com.evtanix.plat.kaihu.sdk.model.ImageOperData;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.model.Recommend;
import com.evtanix.plat.kaihu.sdk.model.UserComment;
import com.evtanix.plat.kaihu.sdk.http.request.HeaderRequest;
import com.evtanix.plat.kaihu.sdk.http.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTask extends CodeResponseTask {

    protected ListTask(Context con, int taskType, TaskExecutor engine) {
        super(con, taskType, engine);
    }

    /**
     * All three factories use task type 64 and differ only in extraCode.
     */
    public static ListTask createClassList(Context con, TaskExecutor engine) {
        ListTask task = new ListTask(con, 64, engine);
        task.extraCode = 2;
        return task;
    }

    public static ListTask createImageList(Context context, TaskExecutor engine) {
        ListTask task = new ListTask(context, 64, engine);
        task.extraCode = 5;
        return task;
    }

    public static ListTask createVipList(Context context, TaskExecutor engine) {
        ListTask task = new ListTask(context, 64, engine);
        task.extraCode = 4;
        return task;
    }

    private void fetchComments() {
        HeaderRequest request = RequestFactory.getInstance().getComment(context);
        execute(request);
    }

    private void fetchClassList() {
        HeaderRequest request = RequestFactory.getInstance().getModules(context);
        execute(request);
    }

    private void fetchByType(String type) {
        HeaderRequest request = RequestFactory.getInstance().getOperations(context, type);
        execute(request);
    }

    /**
     * Each tag in "data" is looked up in HomePageModuleManager.moduleClassMap. Unknown tags are
     * dropped, so the posted list keeps server order minus the unmatched entries.
     */
    private void parseClassList(JSONObject jsonObj) {
        List list = new ArrayList<>();
        JSONArray jsonArray = jsonObj.optJSONArray("data");
        if (jsonArray != null) {
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                String classTag = jsonArray.optString(i);
                Class clazz = HomePageModuleManager.moduleClassMap.get(classTag);
                if (clazz != null) {
                    list.add(clazz);
                }
            }
        }
        notifyMessage(16386, list);
    }

    private void parseQsList(JSONObject response) {
        if (response == null) return;
        try {

            // getJSONArray throws when "data" is absent or not an array, which leads to
            // handleException rather than posting an empty list.
            JSONArray jsonArray = response.getJSONArray("data");
            List<Qs> qsList = new ArrayList<Qs>();
            if (null != jsonArray) {
                int size = jsonArray.length();
                if (size > 0) {
                    // Only the first two entries are used. An entry whose initizlize throws is
                    // skipped while the others are kept.
                    if (size > 2) {
                        size = 2;
                    }
                    for (int i = 0; i < size; i++) {
                        Qs qs = new Qs();
                        try {
                            qs.initizlize(jsonArray.optJSONObject(i));
                            qsList.add(qs);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            notifyMessage(8450, qsList);
        } catch (JSONException e1) {
            e1.printStackTrace();
            handleException(e1);
        }
    }

    private void parseImages(JSONObject jsonObj) {
        // A null object returns without posting any message.
        if (jsonObj == null) return;
        try {
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            // get throws when "image" is absent, and the cast throws when it is not an array. Both
            // land in the Exception handler and end in onFail(-1, ...).
            JSONArray jsonArray = (JSONArray) jsonObject.get("image");
            List<ImageOperData> list = new ArrayList<>();
            if (jsonArray != null) {
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject vip = jsonArray.optJSONObject(i);
                    ImageOperData data = new ImageOperData();
                    data.initizlize(vip);
                    list.add(data);
                }
            }
            notifyMessage(16387, list);
        } catch (Exception e) {
            e.printStackTrace();
            onFail(-1, e.toString());
        }
    }

    private void parseComments(JSONObject response) {
        if (response == null) return;
        try {
            JSONArray jsonArray = response.getJSONArray("data");
            List<UserComment> commentList = new ArrayList<UserComment>();
            if (null != jsonArray) {
                int size = jsonArray.length();
                for (int i = 0; i < size; i++) {
                    // Unlike parseQsList, one malformed entry throws out of the loop and discards
                    // the whole list through handleException.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    UserComment uc = new UserComment();
                    uc.initizlize(jsonObject);
                    commentList.add(uc);
                }
            }
            notifyMessage(11265, commentList);
        } catch (JSONException e1) {
            e1.printStackTrace();
            handleException(e1);
        }
    }

    private void parseVipList(JSONObject jsonObj) {
        if (jsonObj == null) return;
        try {
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            // As with images, a missing or non-array "vip" value is caught as Exception and fails
            // the task with -1.
            JSONArray jsonArray = (JSONArray) jsonObject.get("vip");
            List<Recommend> list = new ArrayList<Recommend>();
            if (jsonArray != null) {
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject vip = jsonArray.optJSONObject(i);
                    Recommend r = new Recommend();
                    r.initizlize(vip);
                    list.add(r);
                }
                // When the login check is enabled, an extra entry pointing to the input.html asset
                // is appended after the server's items.
                if (SdkConfigFlags.checkLoginEnabled(context)) {
                    Recommend r = new Recommend();
                    r.setJumpAction("file:///android_asset/input.html");
                    r.setTitle("input.html");
                    list.add(r);
                }
            }
            notifyMessage(15617, list);
        } catch (Exception e) {
            e.printStackTrace();
            onFail(-1, e.toString());
        }
    }

    @Override
    protected boolean onSuccess(JSONObject jsonObj) {
        // The method returns true even when a parser returned early on null input or reported an
        // error itself.
        if (extraCode == 2) {
            parseClassList(jsonObj);
        } else if (extraCode == 3) {
            parseComments(jsonObj);
        } else if (extraCode == 4) {
            parseVipList(jsonObj);
        } else if (extraCode == 5) {
            parseImages(jsonObj);
        } else if (extraCode == 6) {
            parseQsList(jsonObj);
        }
        return true;
    }

    @Override
    protected void execute() throws Exception {
        if (extraCode == 2) {
            fetchClassList();
        } else if (extraCode == 3) {
            fetchComments();
        } else if (extraCode == 4) {
            // Codes 4 and 5 share getOperations and differ only in the type string, which is the
            // key that parseVipList or parseImages reads.
            fetchByType("vip");
        } else if (extraCode == 5) {
            fetchByType("image");
        }
    }
}
