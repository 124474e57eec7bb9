package com.evtanix.plat.kaihu.task;

import android.content.Context;

import com.evtanix.plat.kaihu.net.ApiRequestFactory;

import org.json.JSONObject;

import java.util.Map;

import app.net.task.TaskManager;

/**
 * One account-opening action: posts the parameters to khapi (or qsapi) and sends the answer's
 * JSON (or what a Result makes of it) as message taskType (or the one set) to the watcher.
 */
public class AccountTask extends BaseResponseTask {
    private final String urlTail;
    private final String action;
    private final Map<String, String> params;
    private Result result;
    private int what;
    private JSONObject answer;

    /** Turns the answer into the object the screen reads (a model, a list, a text...). */
    public interface Result {
        Object parse(JSONObject json) throws Exception;

        /** The message the answer is sent as; -1: the one given with setResult. */
        default int what(JSONObject json) {
            return -1;
        }

        /** The message a refusal of the server (its error_info) is sent as; -1: sent as an error. */
        default int refused() {
            return -1;
        }

        /** A refusal of the server is sent as error -6 carrying what parse makes of the answer (true). */
        default boolean parsesRefusal() {
            return false;
        }
    }

    public AccountTask(Context context, TaskManager engine, int taskType, String urlTail, String action,
                       Map<String, String> params) {
        super(context, taskType, engine);
        this.urlTail = urlTail;
        this.action = action;
        this.params = params;
        this.what = taskType;
    }

    @Override
    protected void execute() throws Exception {
        handleRequest(ApiRequestFactory.getInstance().create(context, urlTail, action, params));
    }

    /** The answer goes out as message what (errors keep the task type), turned by result. */
    public void setResult(int what, Result result) {
        this.what = what;
        this.result = result;
    }

    @Override
    protected boolean handleData(JSONObject json) {
        Object data = json;
        int message = what;
        if (result != null) {
            try {
                data = result.parse(json);
            } catch (Exception e) {
                return handleException(e);
            }
            if (result.what(json) != -1) {
                message = result.what(json);
            }
        }
        sendMessage(message, data);
        return true;
    }

    @Override
    protected boolean onJsonResult(JSONObject json) {
        answer = json;
        return super.onJsonResult(json);
    }

    @Override
    protected boolean fail(int failType, String code, String desc) {
        if (result != null && result.refused() != -1) {
            sendMessage(result.refused(), desc);
            return true;
        }
        if (result != null && result.parsesRefusal() && answer != null) {
            try {
                sendError(failType, result.parse(answer));
            } catch (Exception e) {
                return handleException(e);
            }
            return true;
        }
        return super.fail(failType, code, desc);
    }
}
