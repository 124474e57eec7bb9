/*
 * Builds the JSON bodies sent for synthesis and a small binary header, using credentials held in
 * static fields and settings read from SynthesizeConfig. buildTokenRequest sends a ttsParam string
 * with a timestamp and an MD5 signature over appKey, that ttsParam text and the timestamp.
 * buildSynthesisRequest carries one text piece with its order, total and voice settings.
 * setAppCredentials must run first, or appId and appKey are null and the signature input starts
 * with the text null.
 */
package com.zenvivo.customSynthesize.library.request;

import com.zenvivo.customSynthesize.library.SynthesizeConfig;
import com.zenvivo.customSynthesize.library.SynthesizeSdk;
import com.zenvivo.customSynthesize.library.model.TtsParams;
import com.zenvivo.customSynthesize.library.util.LogUtils;
import com.zenvivo.customSynthesize.library.util.Md5Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenBuilder {

    private static String appId;
    private static String appKey;

    public static String getAppId() {
        return appId;
    }

    /**
     * The result is nested as a JSON string, not an object, under ttsParam; a JSONException only
     * prints a stack trace, and the partly filled object is still returned.
     */
    private static String buildParamJson(TtsParams ttsParams) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sex", ttsParams.getSex());
            jsonObject.put("vol", ttsParams.getVolume());
            jsonObject.put("speed", ttsParams.getSpeed());
            jsonObject.put("pitch", ttsParams.getPitch());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.error("jsonToken -> " + jsonObject.toString());
        return jsonObject.toString();
    }

    public static String getAppKey() {
        return appKey;
    }

    private static int getCheckType() {
        return 2;
    }

    private static String getEngineName() {
        return SynthesizeConfig.getInstance().getEngineName();
    }

    private static String getAppVersion() {
        return SynthesizeSdk.getVersion();
    }

    private static int getSdkType() {
        return 6;
    }

    private static int getTerminalType() {
        return 0;
    }

    /**
     * Both values live in static fields shared by every request, and a later call replaces both.
     */
    public static void setAppCredentials(String appId, String appKey) {
        TokenBuilder.appId = appId;
        TokenBuilder.appKey = appKey;
    }

    /**
     * buildSecretKey rebuilds the ttsParam string itself, so the signature matches the sent value
     * only while SynthesizeConfig stays unchanged between the two builds.
     */
    public static byte[] buildTokenRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            // One ts value is both sent and signed.
            long ts = System.currentTimeMillis();
            jsonObject.put("ttsParam", buildTtsParamJson());
            jsonObject.put("ts", ts);
            jsonObject.put("secretKey", buildSecretKey(ts));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is serialized before secretKey is removed, so the returned bytes still carry
        // the signature and only the logged text lacks it.
        String json = jsonObject.toString();
        // the signature is kept out of the log
        jsonObject.remove("secretKey");
        LogUtils.error("jsonToken -> " + jsonObject.toString());
        // getBytes uses the platform default charset.
        return json.getBytes();
    }

    /**
     * text must not be null: text.length() would then throw NullPointerException, which the
     * JSONException handler does not catch.
     */
    public static byte[] buildSynthesisRequest(int order, int sum, TtsParams ttsParams, String text) {
        JSONObject object = new JSONObject();
        try {
            object.put("sum", sum);
            object.put("order", order);
            object.put("samplingRate", ttsParams.getSamplingRate());
            object.put("audioType", 1);
            object.put("text", text);
            object.put("ttsParam", buildParamJson(ttsParams));
            LogUtils.verbose("text length：" + text.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.error("jsonToken -> " + object.toString());
        LogUtils.verbose("语音合成--发出去的顺序：" + order);
        return object.toString().getBytes();
    }

    private static String buildTtsParamJson() {
        JSONObject jsonObject = new JSONObject();
        String appId = getAppId();
        try {
            jsonObject.put("appId", appId);
            jsonObject.put("terminalType", getTerminalType());
            jsonObject.put("sdkType", getSdkType());
            jsonObject.put("sdkVersion", getAppVersion());
            jsonObject.put("engineName", getEngineName());
            jsonObject.put("checkType", getCheckType());
            jsonObject.put("endsil", getEndsil());
            jsonObject.put("userId", getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The signature input is the plain concatenation appKey + ttsParam + ts; for example key "k",
     * params "{}" and ts 1000 give the MD5 of "k{}1000".
     */
    private static String buildSecretKey(long ts) {
        String appKey = getAppKey();
        String ttsParam = buildTtsParamJson();
        return Md5Utils.md5(appKey + ttsParam + ts);
    }

    /**
     * Only bytes 0 to 3 are written; the others stay zero. Each int is cast to its low 8 bits,
     * so 300 becomes 44.
     */
    private static byte[] buildHeaderBytes(int magicNumber, int version, int payloadSize, int flags) {
        byte[] header = new byte[8];
        header[0] = (byte) magicNumber;
        header[1] = (byte) version;
        header[2] = (byte) payloadSize;
        header[3] = (byte) flags;
        return header;
    }

    /**
     * Fills the four written bytes with i, 48, 4 and 0; with i 1 the header is 1, 48, 4, 0
     * followed by four zero bytes.
     */
    public static byte[] buildHeader(int i) {
        return buildHeaderBytes(i, 48, 4, 0);
    }

    private static int getEndsil() {
        return SynthesizeConfig.getInstance().getEndsil();
    }

    private static String getUserId() {
        return SynthesizeConfig.getInstance().getUserId();
    }

}
