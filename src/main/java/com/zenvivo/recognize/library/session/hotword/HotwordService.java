package com.zenvivo.recognize.library.session.hotword;

import com.zenvivo.recognize.library.session.CommunicationService;
import com.zenvivo.recognize.library.util.Logger;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot words of the recognition sessions: set through HotWordManager, sent to the server when a
 * session gets its token (setActive(true)), and held back once it ends.
 */
public class HotwordService {
    private static final int CMD_HOT_WORDS = 36;
    private static final List<String> hotWords = new ArrayList<>();
    private static volatile boolean active;

    public static synchronized void setHotWords(List<String> words) {
        hotWords.clear();
        hotWords.addAll(words);
    }

    public static synchronized List<String> getHotWords() {
        return new ArrayList<>(hotWords);
    }

    public static void setActive(boolean active) {
        HotwordService.active = active;
        CommunicationService service = CommunicationService.getInstance();
        List<String> words = getHotWords();
        if (active && service != null && !words.isEmpty()) {
            Logger.debug("发送热词：" + words);
            service.send(CMD_HOT_WORDS, new JSONArray(words).toString().getBytes());
        }
    }

    public static boolean isActive() {
        return active;
    }
}
