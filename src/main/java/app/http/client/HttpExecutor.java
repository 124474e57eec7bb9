/*
 * Contract an executor fulfils: run a request into an HttpResponse, clear cached state, release,
 * and cancel calls.
 */
package app.http.client;

import app.http.request.HttpRequest;
import app.http.response.HttpResponse;

public interface HttpExecutor {

    HttpResponse execute(HttpRequest request);

    void clearCache();

    void release();

    void cancelAll();
}
