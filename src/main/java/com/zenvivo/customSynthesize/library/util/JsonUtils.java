/*
 * Reads values out of JSON text with org.json, turning any parse failure or missing key into a
 * fallback value rather than an exception. parseSegments converts an array of segment objects into
 * Timestamp objects, turning the second-based times into whole milliseconds.
 */
package com.zenvivo.customSynthesize.library.util;

import com.zenvivo.customSynthesize.library.model.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Returns 0 when the text is not valid JSON, the key is absent or the value is not numeric, so
     * a failure cannot be told apart from a real 0.
     */
    public static int getJsonInt(String jsonStr, String key) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return jsonObject.getInt(key);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The bytes are decoded with the platform default charset. Any failure gives an empty string.
     */
    public static String getJsonString(byte[] jsonStr, String key) {
        try {
            JSONObject jsonObject = new JSONObject(new String(jsonStr));
            return jsonObject.getString(key);
        } catch (JSONException | NumberFormatException e) {
            return "";
        }
    }

    public static Timestamp[] parseSegments(String jsonData) {
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            Timestamp[] segments = new Timestamp[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject segmentObj = jsonArray.getJSONObject(i);
                // Seconds become milliseconds by truncation, e.g. 1.2345 gives 1234.
                int startTime = (int) (segmentObj.getDouble("startTime") * 1000);
                int endTime = (int) (segmentObj.getDouble("endTime") * 1000);
                String text = segmentObj.getString("txt");
                segments[i] = new Timestamp(startTime, endTime, text);
            }

            return segments;
        } catch (JSONException e) {
            return new Timestamp[0];
        }
    }
}
