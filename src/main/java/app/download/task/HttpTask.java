package app.download.task;

import app.net.client.HttpStack;
import app.net.request.BaseRequest;
import app.net.request.HeaderRequest;
import app.http.response.HttpResponse;

public abstract class HttpTask extends GuardedTask {

	protected HttpTask(int requestId, TaskManager taskManager) {
		super(requestId, taskManager);
	}

	protected abstract boolean parseResponse(HttpResponse response);

	/**
	 * onResponse gets the first say. If it declines, successful responses go to parseResponse and
	 * all others to handleHttpError. finish() runs only when the chosen handler returns true.
	 */
	protected void sendRequest(BaseRequest r) {
		HttpStack client = taskManager.getClient();
		HttpResponse response = client.execute( (HeaderRequest) r);
		boolean finished = onResponse(response);
		if (!finished) {
			if (response != null && response.isSuccess()) {
				finished = parseResponse(response);
			} else {
				finished = handleHttpError(response);
			}
		}
		if (finished) {
			finish();
		}
	}

	protected boolean onResponse(HttpResponse response) {
		return false;
	}

	protected boolean handleHttpError(HttpResponse r) {
		HttpResponse.ErrorType errorType;
		int statusCode;
		if (r != null) {
			errorType = r.getErrorType();
			statusCode = r.getStatusCode();
		} else {
			errorType = HttpResponse.ErrorType.ERR_TYPE_NETWORK;
			statusCode = -1;
		}
		String reason = String.format(errorType.getErrorInfo(), statusCode);
		return onError(errorType.getErrorCode(), reason);
	}

}
