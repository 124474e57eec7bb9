/*
 * Carries the texts of a recorded speech prompt parsed from JSON, plus a map from text to audio
 * address that is set separately through setTts. Each audio getter looks its own text up in that
 * map.
 */
package com.evtanix.plat.kaihu.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TtsRecordParam implements Serializable {
    //顶部提示语
    private String topTipText;
    //显示的播放语
    private String showPlayText;
    //实际的播放语
    private String realPlayText;
    //结束时播放的语音
    private String endPlayText;
    //音频文本与地址的对应关系
    private HashMap<String, String> tts;

    /**
     * Missing keys become empty strings. The tts map is not read from the JSON and keeps whatever
     * setTts last gave it.
     */
    public void parse(JSONObject json) {
        this.topTipText = json.optString("topTipText");
        this.showPlayText = json.optString("showPlayText");
        this.realPlayText = json.optString("realPlayText");
        this.endPlayText = json.optString("endPlayText");
    }

    /**
     * Returns null while no map is set or when the text is not a key.
     */
    private String getAudioByText(String text) {
        if (tts != null) {
            return tts.get(text);
        }
        return null;
    }

    /**
     * Lists the texts that need audio in the fixed order top tip, real play text, end text;
     * showPlayText is left out. Entries can be empty strings, or null if never parsed or set.
     */
    public ArrayList<String> getNeedTtsList() {
        ArrayList<String> realPlayTextList = new ArrayList<>();
        realPlayTextList.add(topTipText);
        realPlayTextList.add(realPlayText);
        realPlayTextList.add(endPlayText);
        return realPlayTextList;
    }

    public String getEndPlayText() {
        return endPlayText;
    }

    public void setEndPlayText(String endPlayText) {
        this.endPlayText = endPlayText;
    }

    public String getEndPlayTextAudio() {
        return getAudioByText(endPlayText);
    }

    public String getRealPlayText() {
        return realPlayText;
    }

    public void setRealPlayText(String realPlayText) {
        this.realPlayText = realPlayText;
    }

    public String getRealPlayTextAudio() {
        return getAudioByText(realPlayText);
    }

    public String getShowPlayText() {
        return showPlayText;
    }

    public void setShowPlayText(String showPlayText) {
        this.showPlayText = showPlayText;
    }

    public String getTopTip() {
        return topTipText;
    }

    public void setTopTip(String topTipText) {
        this.topTipText = topTipText;
    }

    public String getTopTipAudio() {
        return getAudioByText(topTipText);
    }

    public void setTts(HashMap<String, String> tts) {
        this.tts = tts;
    }
}
