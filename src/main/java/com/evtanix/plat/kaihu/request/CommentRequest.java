package com.evtanix.plat.kaihu.request;

import android.content.Context;

import app.download.task.TaskManager;
import app.net.request.HeaderRequest;
import com.evtanix.plat.kaihu.model.CommentDetail;
import com.evtanix.plat.kaihu.model.UserComment;
import com.evtanix.plat.kaihu.stat.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists, posts and looks up broker comments under one request id (44), with the kind chosen by the
 * inherited taskId. Each factory sets taskId (0 list, 1 post, 2 detail) and only the fields that
 * kind reads. execute picks the matching ApiClient call. parseData, reached only after the code
 * "0" check, posts 11265 with a list of UserComment, 11266 for a post, or 11267 with a
 * CommentDetail.
 */
public class CommentRequest extends JsonCodeRequest {

    private String userId;
    private float score;
    private String tag;
    private String remark;
    /**
     * Page number for the list kind, sent as its decimal string.
     */
    private int page;
    private String keyword;
    /**
     * Holds the comment text for the post kind and the comment id for the detail kind.
     */
    private String content;

    /**
     * Context set by every factory; execute passes this copy to the API calls.
     */
    private Context requestContext;

    protected CommentRequest(Context context, TaskManager manager) {
        super(context, 44, manager);
    }

    public static CommentRequest createCommentList(Context context, String userId, int page, String keyword, TaskManager manager) {
        CommentRequest r = new CommentRequest(context, manager);
        // The factories assign the inherited taskId after construction, and execute and parseData
        // both branch on it.
        r.taskId = 0;
        r.userId = userId;
        r.page = page;
        r.keyword = keyword;
        r.requestContext = context;
        return r;
    }

    public static CommentRequest createPostComment(Context context, String userId, String comment, float score, String tag, String remark, TaskManager manager) {
        CommentRequest r = new CommentRequest(context, manager);
        r.taskId = 1;
        r.userId = userId;
        r.content = comment;
        r.score = score;
        r.tag = tag;
        r.remark = remark;
        r.requestContext = context;
        return r;
    }

    public static CommentRequest createCommentDetail(Context context, String id, TaskManager manager) {
        CommentRequest r = new CommentRequest(context, manager);
        r.taskId = 2;
        // The detail kind reuses content to carry the id that execute passes to
        // getBrokerCommentDetail.
        r.content = id;
        r.requestContext = context;
        return r;
    }

    @Override
    protected boolean parseData(JSONObject json) {
        JSONObject dataJson;
        if (taskId == 0 || taskId == 3) {
            try {
                List<UserComment> comments = new ArrayList<UserComment>();
                // A missing data object or comment array still posts an empty list, so any
                // successful list response produces 11265.
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONArray jsonArray = data.optJSONArray("comment");
                    if (null != jsonArray) {
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            // getJSONObject throws on a non-object entry, which abandons the whole
                            // list and goes to onException with no partial list posted.
                            JSONObject temp = jsonArray.getJSONObject(i);
                            UserComment uc = new UserComment();
                            uc.initizlize(temp);
                            comments.add(uc);
                        }
                    }
                }
                sendMessage(11265, comments);
            } catch (JSONException e) {
                e.printStackTrace();
                onException(e);
            }
        } else if (taskId == 1) {
            sendEmptyMessage(11266);
        } else if (taskId == 2) {
            dataJson = json.optJSONObject("data");
            if (dataJson == null) {
                // With no data object nothing is posted, but the task still returns success.
                return true;
            }
            try {
                CommentDetail commentDetail = new CommentDetail();
                commentDetail.initizlize(dataJson);
                sendMessage(11267, commentDetail);
            } catch (JSONException e) {
                e.printStackTrace();
                onException(e);
            }
        }

        return true;
    }

    @Override
    protected void execute() throws Exception {
        ApiClient api = ApiClient.getInstance();
        HeaderRequest req = null;
        if (taskId == 0) {
            req = api.getBrokerComments(requestContext, userId, String.valueOf(page), keyword);
        } else if (taskId == 1) {
            // The float score is sent in its string form: 4.5f becomes "4.5" and 5f becomes "5.0".
            req = api.commitComment(requestContext, userId, content, score + "", tag, remark);
        } else if (taskId == 2) {
            req = api.getBrokerCommentDetail(requestContext, content);
        }
        sendRequest(req);
    }
}
