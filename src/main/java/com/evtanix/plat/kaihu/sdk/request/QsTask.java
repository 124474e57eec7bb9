/*
 * Fetches broker data and posts it as messages. Every instance uses task type 33, and extraCode
 * picks the operation: 1 detail, 2 ranking, 4 prompt operations, 5 script. onSuccess parses the
 * reply using the same code. A detail request reads config when it is non-null. A non-empty
 * activity id then turns the request into a key-value lookup and makes onSuccess unwrap a nested
 * JSON string; otherwise the plain broker detail is used.
 */
package com.evtanix.plat.kaihu.sdk.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.evtanix.plat.kaihu.sdk.api.RequestFactory;
import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.sdk.config.ScConfigHelper;
import com.evtanix.plat.kaihu.sdk.model.PromptDialogResource;
import com.evtanix.plat.kaihu.sdk.model.Qs;
import com.evtanix.plat.kaihu.sdk.http.request.HeaderRequest;
import com.evtanix.plat.kaihu.sdk.http.task.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QsTask extends CodeResponseTask {

    private String qsId;

    protected QsTask(Context con, TaskExecutor engine) {
        super(con, 33, engine);
    }

    /**
     * qsId is used by detail requests when config is null, and by the prompt and script requests.
     */
    public static QsTask createDetail(Context con, TaskExecutor engine, String qsId) {
        QsTask task = new QsTask(con, engine);
        task.qsId = qsId;
        task.extraCode = 1;
        return task;
    }

    public static QsTask createQsList(Context con, TaskExecutor engine) {
        QsTask task = new QsTask(con, engine);
        task.extraCode = 2;
        return task;
    }

    private ScConfigHelper.ScQsData config;

    private void parsePromptDialog(JSONObject jsonObj) {
        PromptDialogResource prompt = new PromptDialogResource();
        try {
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            // get throws when "result_jumpurl" is missing, which goes to handleException. Only the
            // first array element is used, and a message is posted only if that element is a JSON
            // object.
            JSONArray jsonArray = (JSONArray) jsonObject.get("result_jumpurl");
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject content = jsonArray.optJSONObject(0);
                prompt.initizlize(content);
                if (content != null) {
                    notifyMessage(15619, prompt);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleException(e);
        }
    }

    private void parseQsList(JSONObject response) {
        JSONArray jsonArray = response.optJSONArray("data");
        int size = jsonArray == null ? 0 : jsonArray.length();
        if (size > 0) {
            try {
                List<Qs> qsList = new ArrayList<Qs>(size);
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    Qs qs = new Qs();
                    qs.initizlizeLite(jsonObject);
                    // Entries whose id is empty or the literal text "null" are dropped.
                    if (!TextUtils.isEmpty(qs.getQsId()) && !qs.getQsId().equals("null")) {
                        qsList.add(qs);
                    }
                }
                notifyMessage(8449, qsList);
            } catch (JSONException e) {
                e.printStackTrace();
                reportError(e.toString());
            }
        } else {
            // An empty or missing "data" array is reported as an error with empty text rather than
            // as an empty list.
            reportError("");
        }
    }

    @Override
    protected boolean onSuccess(JSONObject jsonObj) {
        if (extraCode == 1) {
            boolean isActivity = false;
            try {
                Qs qs = new Qs();
                JSONObject object;
                if (null != config) {
                    String activityKhId = config.getActivityKhId();
                    if (!TextUtils.isEmpty(activityKhId)) {
                        isActivity = true;
                        // The value under the activity id is itself JSON text. It is parsed again,
                        // and its own "data" object holds the broker, as in
                        // {"data":{"<id>":"{\"data\":{...}}"}}.
                        String response = jsonObj.optJSONObject("data").optString(activityKhId);
                        JSONObject jsonObject = new JSONObject(response);
                        object = jsonObject.optJSONObject("data");
                    } else {
                        /**not an activity broker**/
                        object = jsonObj.optJSONObject("data");
                    }
                } else {
                    /**not an activity broker**/
                    object = jsonObj.optJSONObject("data");
                }
                qs.initizlize(object);
                qs.setActivityBroker(isActivity);
                if (FeatureFlags.isEnabled()) {
                    // status 0: broker is offline
                    if (qs.getBrokerStaus() != 0) {
                        notifyMessage(8451, qs);
                    } else {
                        // Returning fail's result instead of true sends the offline tip to onFail
                        // with code "-100".
                        return fail(-6, "-100", qs.getOfflineTip());
                    }
                } else {
                    notifyMessage(8451, qs);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse failure for an activity broker is reported as "活动已结束" instead of the
                // underlying exception.
                if (isActivity) {
                    handleException(new Exception("活动已结束"));
                } else {
                    handleException(e);
                }
            }
        }else if (extraCode == 2) {
            parseQsList(jsonObj);
        } else if (extraCode == 4) {
            parsePromptDialog(jsonObj);
        } else if (extraCode == 5) {
            String script = jsonObj.optString("data");
            // The "data" string is Base64 without line wraps. The decoded bytes become text in the
            // platform default charset.
            notifyMessage(8452, new String(Base64.decode(script, Base64.NO_WRAP)));
        }
        return true;
    }

    @Override
    protected void execute() throws Exception {
        RequestFactory factory = RequestFactory.getInstance();
        if (extraCode == 1) {
            HeaderRequest request;
            if (null!=config){
                String activityKhId = config.getActivityKhId();
                // This is the same activity-id test as in onSuccess, so the request kind and the
                // unwrapping in onSuccess stay paired.
                if (!TextUtils.isEmpty(activityKhId)) {
                   /**if has activity broker id**/
                    request = factory.getKeyValues(context, activityKhId);
                }else{
                    /**not an activity broker**/
                    String qid=config.getQsId();
                    request = factory.getBrokerDetail(context,qid);
                }

            }else{

                request = factory.getBrokerDetail(context, qsId);

            }
            execute(request);
        } else if (extraCode == 2) {
            execute(factory.getBrokerRank(context));
        } else if (extraCode == 4) {
            // The operation type "result_jumpurl" is the key parsePromptDialog reads from the
            // reply.
            execute(factory.getOperationsForBroker(context, "result_jumpurl", qsId));
        } else if (extraCode == 5) {
            execute(factory.getBrokerScript(context, qsId));
        }
    }
}
