package com.evtanix.plat.kaihu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import app.net.request.GetRequest2;
import app.net.request.HeaderRequest;
import app.net.request.PostRequest;

public class HttpFactoryTest {

    @Test
    public void paramsGoEncodedInTheFormBodyOrTheQuery() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", "videoResult");
        params.put("name", "张 三&");
        params.put("skipped", null);

        HeaderRequest post = HttpFactory.create("https://h/khapi/index.php?", params);
        assertTrue(post instanceof PostRequest);
        assertEquals("https://h/khapi/index.php?", post.getUrl());
        assertEquals("action=videoResult&name=%E5%BC%A0+%E4%B8%89%26",
                new String(((PostRequest) post).getBody(), "UTF-8"));

        HeaderRequest get = HttpFactory.create("https://h/geo?ak=1", params, "UTF-8", "GET");
        assertTrue(get instanceof GetRequest2);
        assertEquals("https://h/geo?ak=1&action=videoResult&name=%E5%BC%A0+%E4%B8%89%26", get.getUrl());
        assertEquals("https://h/geo", HttpFactory.create("https://h/geo", null, "UTF-8", "GET").getUrl());
    }
}
