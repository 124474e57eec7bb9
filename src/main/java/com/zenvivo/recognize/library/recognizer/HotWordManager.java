/*
 * Passes the app's hot-word list to HotwordService, which copies it and sends it once a session
 * gets its token.
 */
package com.zenvivo.recognize.library.recognizer;

import com.zenvivo.recognize.library.session.hotword.HotwordService;

import java.util.List;

/**
 * 热词设置
 */
public class HotWordManager {

    public void setHotWords(List<String> hotWords) {
        HotwordService.setHotWords(hotWords);
    }
}
