/*
 * Contract for sending a HeaderRequest and getting an HttpResponse, with hooks to clear, release
 * and cancel.
 */
package app.net.client;

import app.net.request.HeaderRequest;
import app.http.response.HttpResponse;

public interface HttpStack
{
    public abstract HttpResponse execute(HeaderRequest request);

    public abstract void clearCache();

    public abstract void release();

    public abstract void cancelAll();
}
