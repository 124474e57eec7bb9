/*
 * Builds what a recognition session sends about the app and user. One output is a binary packet of
 * a zero byte, the appId, the userNumber and its length. The other is a JSON token that joins the
 * stored appId and appKey with flags read from the AsrConfig singleton. setCredentials must run
 * before either builder, since appId and appKey are static fields that stay null until then. The
 * macId in the token comes from shared preferences and is then cached in a static field; if none
 * is stored, a new one is made and saved.
 */
package com.zenvivo.recognize.library.g;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zenvivo.recognize.library.AsrConfig;
import com.zenvivo.recognize.library.AsrSdk;
import com.zenvivo.recognize.library.util.AppEnv;
import com.zenvivo.recognize.library.util.Logger;
import com.zenvivo.recognize.library.util.PacketUtil;
import com.zenvivo.recognize.library.util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token 生成类
 */
public class TokenBuilder {
    private static final int  TERMINAL_TYPE = 0;
    private static final int  SDK_TYPE      = 1;
    private static final int  SERVICE_ID    = 1;

    private static String appId;
    private static String appKey;
    private static String macId;

    /**
     * No check is done here; SdkInitializer rejects empty values before calling.
     */
    public static void setCredentials(String id, String key) {
        appId = id;
        appKey = key;
    }

    /**
     * The parts are joined in this order, with the length header after the content it measures;
     * the appId and userNumber parts are null when empty, so concat can receive nulls.
     */
    public static byte[] buildPacket() {
        return PacketUtil.concat(
                buildZeroFrame(),           // 单字节 0
                getAppIdBytes(),            // appId
                getUserNumberBytes(),       // userNumber 内容
                buildUserNumberHeader()     // userNumber 长度
        );
    }

    /** 获取mac id */
    public static String getMacId(){
        // A null context yields an empty string, which fails this check again, so the next call
        // retries instead of caching the failure.
        if(TextUtils.isEmpty(macId)){
            macId = loadOrCreateUserId(AppEnv.getInstance().getContext());
        }
        return  macId;
    }

    /**
     * 获取userId, 没有保存过时生成并保存
     */
    private static String loadOrCreateUserId(Context context) {
        if (context != null) {
            // The file name and key must stay the same across releases, or the stored id is not
            // found and a new one replaces it.
            String sp_hx_bas = "sp_hx_recognize_library";
            String key = "user_id";
            String userId = PrefsUtil.getString(context, sp_hx_bas, key);
            if (!TextUtils.isEmpty(userId)) {
                return userId;
            }
            userId = buildMacId(context);
            // Saving the new id makes later runs return the same macId.
            PrefsUtil.putString(context, sp_hx_bas, key, userId);
            return userId;
        }

        return "";
    }

    private static int getReprocessFlag() {
        return AsrConfig.getInstance().isReprocess() ? 1 : 0;
    }

    private static int getSemanticFlag() {
        return AsrConfig.getInstance().isSemantic() ? 1 : 0;
    }

    /**
     * Reads the sex setting; the value is sent under the JSON key sex.
     */
    private static int getPostProcessFlag() {
        int post = 0;
        if (AsrConfig.getInstance().isSex()) {
            Logger.info("后处理开启");
            post = 1;
        }
        return post;
    }

    private static int getSdkType() {
        return SDK_TYPE;
    }

    private static String getSdkVersion() {
        return AsrSdk.getVersion();
    }

    private static int getSexType() {
        return 2;
    }

    private static int getDenoise() {
        return 0;
    }

    private static int getEmotion() {
        return 1;
    }

    private static int getEmoMul() {
        return AsrConfig.getInstance().getEmoMul();
    }

    private static int getServiceId() {
        return SERVICE_ID;
    }

    private static int getTerminalType() {
        return TERMINAL_TYPE;
    }

    private static String getNewEngineType() {
        return AsrConfig.getInstance().getNewEngineType();
    }

    /**
     * If a put throws JSONException, the trace is printed and the partly filled object is still
     * serialized and returned.
     */
    public static byte[] buildJsonToken() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", getAppId());
            jsonObject.put("appKey", getAppKey());
            jsonObject.put("semantic", getSemanticFlag());
            jsonObject.put("reprocess", getReprocessFlag());

            jsonObject.put("terminalType", getTerminalType());
            jsonObject.put("newEngineType", getNewEngineType());
            jsonObject.put("sdkType", getSdkType());
            jsonObject.put("sdkVersion", getSdkVersion());
            jsonObject.put("macId", getMacId());
            jsonObject.put("sex", getPostProcessFlag());
            jsonObject.put("sexType", getSexType());

            jsonObject.put("denoise", getDenoise());
            jsonObject.put("emotion", getEmotion());
            jsonObject.put("emoMul", getEmoMul());
            jsonObject.put("serviceId", getServiceId());
            jsonObject.put("userNumber", getUserNumber());
            // asrParams is put as a string, so it appears as an escaped JSON string inside the
            // token, not as a nested object.
            jsonObject.put("asrParams", buildAsrParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // appKey 不写入日志
        String token = jsonObject.toString();
        // Every occurrence of the appKey text is replaced with *** only in the log line; the
        // returned bytes keep it.
        Logger.info("jsonToken -> " + (TextUtils.isEmpty(getAppKey()) ? token : token.replace(getAppKey(), "***")));
        // getBytes uses the platform default charset.
        byte[] body = jsonObject.toString().getBytes();
        return body;
    }

    /**
     * 识别相关的参数 {"type":asrType,"pinyin":1}
     */
    private static String buildAsrParams() {
        // A HashMap is used, so the order of type and pinyin in the output is not fixed.
        Map<String, Integer> jsonForAsrParams = new HashMap<>();
        jsonForAsrParams.put("type", AsrConfig.getInstance().getAsrType());
        jsonForAsrParams.put("pinyin", 1);
        JSONObject jsonObject = new JSONObject(jsonForAsrParams);
        String asrParams = jsonObject.toString();
        Logger.verbose(asrParams);
        return asrParams;
    }

    @SuppressLint("HardwareIds")
    private static String getDeviceId(Context context) {
        return "";
    }

    /** 获取 --》 appId */
    public static String getAppId() {
        return appId;
    }

    /** 获取 --》 appKey */
    public static String getAppKey() {
        return appKey;
    }

    /**
     * 获取 userNumber 内容字节流
     */
    public static byte[] getUserNumberBytes() {
        String userNumber = AsrConfig.getInstance().getUserNumber();
        if (TextUtils.isEmpty(userNumber)) {
            return null;
        }
        return userNumber.getBytes();
    }

    /** 获取 userNumber */
    public static String getUserNumber() {
        return AsrConfig.getInstance().getUserNumber();
    }

    /**
     * 获取 userNumber 长度字节流
     */
    private static byte[] buildUserNumberHeader() {
        int length = 0;
        // 在这里获取 userNumber 并返回长度
        String getUserNumber = AsrConfig.getInstance().getUserNumber();
        if (!TextUtils.isEmpty(getUserNumber)) {
            // Counts bytes in the default charset, not characters, so the value matches
            // getUserNumberBytes; for example, two Chinese characters in UTF-8 give 6.
            length = getUserNumber.getBytes().length;
        }
        return PacketUtil.intToBytes(length);
    }

    /** 由设备 id 与 appId、appKey 的前 8 位生成 macId, 否则使用随机 UUID */
    private static String buildMacId(Context context) {
        String macId;
        try {
            String deviceId = getDeviceId(context);
            // getDeviceId returns an empty string, so the else branch and a random UUID are what
            // this method produces.
            if (!TextUtils.isEmpty(deviceId) && !"9774d56d682e549c".equals(deviceId)) {
                // substring throws when appId or appKey is null or shorter than 8 characters; the
                // catch then falls back to a UUID.
                String tmpId = deviceId + appId.substring(0, 8);
                macId = tmpId + appKey.substring(0, 8);
            } else {
                macId = generateUuid();
            }
        } catch (Exception e) {
            macId = generateUuid();
        }
        return macId;
    }

    private static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        // Removing the four dashes from the 36-character UUID text leaves 32 lowercase hex
        // characters.
        return uuidStr.replace("-", "");
    }

    /** 获取 appId 内容字节流*/
    private static byte[] getAppIdBytes() {
        return TextUtils.isEmpty(appId) ? null : appId.getBytes();
    }

    public static byte[] emptyPayload() {
        return new byte[0];
    }

    public static byte[] buildIntHeader(int length) {
        // The cast keeps only the low 8 bits of length; for example, 5 gives {5, 0x30, 0, 5, 0, 0,
        // 0, 0} and 300 gives 44 in the first byte.
        return packBytes(length, 0x30, 0x00, 0x05);
    }

    private static byte[] packBytes(int b1, int b2, int b3, int b4) {
        // Only the first four of the eight bytes are set; the last four stay zero.
        byte[] header = new byte[8];
        header[0] = (byte) b1;
        header[1] = (byte) b2;
        header[2] = (byte) b3;
        header[3] = (byte) b4;
        return header;
    }

    private static byte[] buildZeroFrame() {
        return new byte[]{0};
    }

    public static byte[] wrapPayload(byte[] content) {
        // Passes the single array to concat unchanged.
        return PacketUtil.concat(content);
    }

}
