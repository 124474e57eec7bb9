/*
 * A header-capable request built from its URL alone, adding no state of its own.
 */
package com.evtanix.plat.kaihu.sdk.http.request;

public class GetRequest extends HeaderRequest {

    public GetRequest(String url) {
        super(url);
    }
}
