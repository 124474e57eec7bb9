package com.jalvirex.mobile.account_pa.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens a POST connection to the URL, ready for the caller to write the body. */
public class HttpUtil {
    public static HttpURLConnection getInstance(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        return con;
    }
}
