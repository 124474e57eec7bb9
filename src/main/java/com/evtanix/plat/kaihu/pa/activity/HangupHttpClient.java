/*
 * Performs a blocking HTTP GET and returns the body decoded as UTF-8, or null when the status is
 * not 200 or anything throws. Being blocking network I/O, it has to be called off the Android main
 * thread.
 */
package com.evtanix.plat.kaihu.pa.activity;

import com.jalvirex.mobile.account_pa.utils.PLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** GETs for the video queue (seat, queue position, hang-up): the answer body, or null on any failure. */
class HangupHttpClient {

    static String get(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            // Connecting waits at most 10 s and each read at most 15 s, so a stalled server ends
            // in null instead of an unbounded wait.
            con.setConnectTimeout(10000);
            con.setReadTimeout(15000);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            PLogger.w("HangupHttpClient", "request failed: " + url, e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
