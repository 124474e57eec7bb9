/*
 * Sends the account-opening server calls made before an account exists (phone check, image code,
 * SMS code, progress query) and the broker-comment detail call. Each call goes through
 * AccountManager2 to the KH or QS endpoint. Each public method flattens its arguments into
 * key/value pairs for post. Where a parser is given, it turns the JSON answer into the object the
 * handler receives: a Bitmap, a ProgressResult or a CommentDetail.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.model.CommentDetail;
import com.evtanix.plat.kaihu.model.ProgressResult;

import org.json.JSONObject;

import java.util.Map;

import app.net.task.TaskWatcher;

/**
 * The progress query (by phone) and the message-detail calls: like AccountManager2, each call
 * posts one action and sends the answer, as the object the screen reads, to its handler.
 */
public class ApiManager {
    private static ApiManager instance;
    private final AccountManager2 api;

    private ApiManager(Context context) {
        api = AccountManager2.getInstance(context);
    }

    /**
     * The single instance keeps the AccountManager2 built from the first caller's context; later
     * context arguments are ignored.
     */
    public static synchronized ApiManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApiManager(context);
        }
        return instance;
    }

    /**
     * Answers may wrap their payload in a "data" object or carry it at the top level, so the
     * parsers read whichever is present.
     */
    private static JSONObject data(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        return data != null ? data : json;
    }

    private int post(TaskWatcher handler, int what, String urlTail, String action,
                     com.evtanix.plat.kaihu.task.AccountTask.Result result, String... keyValues) {
        Map<String, String> params = new ArrayMap<>();
        // Arguments are read as key, value pairs. A pair with a null value is left out, and a
        // trailing key without a value is ignored; for example, three arguments give at most one
        // parameter.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return api.submit(handler, what, urlTail, action, params, what, result);
    }

    public int checkPhoneNum(TaskWatcher handler, String phone) {
        return post(handler, 1031, AccountManager2.KH_API, "checkMobile", null, "mobile_no", phone);
    }

    public int requestPicCode(TaskWatcher handler, String time, String phone) {
        // The answer's "image" field holds Base64 bytes, decoded into a Bitmap for the handler;
        // BitmapFactory yields null if the bytes are not an image.
        return post(handler, 1028, AccountManager2.KH_API, "getImageCode", json -> {
            byte[] image = Base64.decode(data(json).optString("image"), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        }, "time", time, "mobile_no", phone);
    }

    public int requestAuthCode(TaskWatcher handler, String phone, String picCode) {
        return post(handler, 1025, AccountManager2.KH_API, "sendSms", null, "mobile_no", phone,
                "image_code", picCode, "type", "2");
    }

    /** The answer is the account-opening progress of that phone. */
    public int verifyAuthCode(TaskWatcher handler, String code, String phone) {
        // The SMS code is sent as "mobile_code" with the phone, and the server answers with the
        // progress, not a separate verification result.
        return post(handler, 1032, AccountManager2.KH_API, "queryProgress", json -> {
            ProgressResult result = new ProgressResult();
            result.initizlize(data(json));
            return result;
        }, "mobile_no", phone, "mobile_code", code);
    }

    public int requestCommentDetail(TaskWatcher handler, String commentId) {
        return post(handler, 11267, AccountManager2.QS_API, "getBrokerCommentDetail", json -> {
            CommentDetail detail = new CommentDetail();
            detail.initizlize(data(json));
            return detail;
        }, "comment_id", commentId);
    }
}
