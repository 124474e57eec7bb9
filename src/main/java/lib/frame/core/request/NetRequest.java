package lib.frame.core.request;

import java.util.Map;

import app.net.task.TaskWatcher;

/**
 * A request to the account server built as a whole (RequestFactory): its action, its parameters
 * and the callback its answer goes to. AccountManager2.loginByRequest sends it.
 */
public class NetRequest {
    private final String action;
    private final Map<String, String> params;
    private TaskWatcher callback;

    public NetRequest(String action, Map<String, String> params) {
        this.action = action;
        this.params = params;
    }

    public String getAction() {
        return action;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public TaskWatcher getCallback() {
        return callback;
    }

    public void setCallback(TaskWatcher callback) {
        this.callback = callback;
    }
}
