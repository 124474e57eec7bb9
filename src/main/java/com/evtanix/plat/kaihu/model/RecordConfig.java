/*
 * Configures a read-aloud recording page: the text to read, the page title, minimum and maximum
 * recording times, and whether a video thumbnail and voice checking are wanted. parseJson reads a
 * JSON object, and parseFromString reads the same keys from a string. toString writes the parsed
 * fields back with booleans as "1" or "0", so its output round-trips through parseFromString.
 * subtitle, hint and tag are plain public fields that neither parser nor toString touches.
 */
package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordConfig {
    /**
     * 需要朗读的文字
     */
    public String recordContent;
    /**
     * 是否需要视频首帧图片
     */
    public boolean needVideoThumbnail;
    /**
     * 录制页面标题
     */
    public String recordPageTitle;

    public int maxRecordTime;
    public int minRecordTime;

    // 开启声音检测
    public boolean openVoiceCheck = true;

    public String subtitle;
    public String hint;
    public String tag;

    public void parseJson(JSONObject jsonObj) throws JSONException {
        recordContent = jsonObj.optString("recordContent");
        needVideoThumbnail = "1".equals(jsonObj.optString("needVideoThumbnail"));
        recordPageTitle = jsonObj.optString("recordPageTitle");
        // Missing times default to 5 and 15. A time given as a numeric string is also accepted by
        // optInt.
        minRecordTime = jsonObj.optInt("minRecordTime", 5);
        maxRecordTime = jsonObj.optInt("maxRecordTime", 15);
        openVoiceCheck = "1".equals(jsonObj.optString("openVoiceCheck"));
    }

    /**
     * The JSONObject is built before any field is assigned, so invalid JSON prints the stack trace
     * and leaves every field unchanged.
     */
    public void parseFromString(String recordConfigStr) {
        try {
            JSONObject jsonObject = new JSONObject(recordConfigStr);
            recordContent = jsonObject.optString("recordContent");
            needVideoThumbnail = "1".equals(jsonObject.optString("needVideoThumbnail"));
            recordPageTitle = jsonObject.optString("recordPageTitle");
            minRecordTime = jsonObject.optInt("minRecordTime", 5);
            maxRecordTime = jsonObject.optInt("maxRecordTime", 15);
            openVoiceCheck = "1".equals(jsonObject.optString("openVoiceCheck"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the six parsed fields are written; subtitle, hint and tag are left out.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recordContent", recordContent);
            jsonObject.put("needVideoThumbnail", needVideoThumbnail ? "1" : "0");
            jsonObject.put("recordPageTitle", recordPageTitle);
            jsonObject.put("minRecordTime", minRecordTime);
            jsonObject.put("maxRecordTime", maxRecordTime);
            jsonObject.put("openVoiceCheck", openVoiceCheck ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
