/*
 * Builds the byte bodies and headers for recognition session commands from static state set by
 * setup: the app id, the app key and a persisted user id. buildPacket forms the token request
 * body, buildStartPacket forms the end-of-audio body, and commandHeader forms the 8-byte header
 * that SessionClient pairs with each body. setup must run first, or the credential parts come back
 * null.
 */
package app.recognize.protocol;

import android.content.Context;
import android.text.TextUtils;

import app.recognize.RecognizeConfig;
import app.recognize.RecognizerFacade;
import app.recognize.util.AudioUtils;
import app.recognize.util.PreferenceStore;

import java.util.UUID;

public class PacketBuilder {

    private static String appId;
    private static String appKey;
    /**
     * Per-install identifier that loadUserId creates once and then reads back from preferences.
     */
    private static String userId;

    public static void setup(Context context, String appId, String appKey) {
        PacketBuilder.appId = appId;
        PacketBuilder.appKey = appKey;
        userId = loadUserId(context);
    }

    /**
     * Order: id bytes, key bytes, a punctuation flag byte, a result flag byte, a zero pad byte,
     * the encode byte, a 0x01 version marker, the version length from intToBytes, then the version
     * text. With "2.5.0", the length field carries 5.
     */
    public static byte[] buildPacket(int encode) {
        return AudioUtils.concat(appIdBytes(),
                appKeyBytes(),
                offlineFlagBytes(),
                vadFlagBytes(), // 是否返回VAD信息
                zeroByte(),//填充域
                encodeByte(encode),//Encode
                versionBytes(),//版本号
                versionLengthBytes(),
                versionStringBytes()
        );
    }

    private static byte[] zeroByte() {
        return new byte[]{0};
    }

    private static byte[] appIdBytes() {
        return TextUtils.isEmpty(appId) ? null : appId.getBytes();
    }

    private static byte[] appKeyBytes() {
        return TextUtils.isEmpty(appKey) ? null : appKey.getBytes();
    }

    private static byte[] userIdBytes() {
        return TextUtils.isEmpty(userId) ? null : userId.getBytes();
    }

    private static byte[] userIdLengthBytes() {
        return AudioUtils.intToBytes(TextUtils.isEmpty(userId) ? 0 : userId.getBytes().length);
    }

    private static byte[] offlineFlagBytes() {
        return RecognizeConfig.getInstance().getPunctuationEnabled() ? new byte[]{0x01} : new byte[]{0x00};
    }

    private static byte[] vadFlagBytes() {
        return RecognizeConfig.getInstance().getResultEnabled() ? new byte[]{0x01} : new byte[]{0x00};
    }

    private static byte[] versionBytes() {
        return new byte[]{0x01};
    }

    private static byte[] versionLengthBytes() {
        return AudioUtils.intToBytes(RecognizerFacade.getVersion().length());
    }

    private static byte[] versionStringBytes() {
        return TextUtils.isEmpty(RecognizerFacade.getVersion()) ? null : RecognizerFacade.getVersion().getBytes();
    }

    private static byte[] encodeByte(int encode) {
        // Only the low 8 bits survive the cast; for example, 257 becomes 1.
        return new byte[]{(byte) encode};
    }

    private static String loadUserId(Context context) {
        // With no context the id is "", so userIdBytes returns null and the length field encodes
        // 0.
        if (context == null) {
            return "";
        }
        String userId = PreferenceStore.getString(context, "sp_hx_recognize_library", "user_id");
        if (TextUtils.isEmpty(userId)) {
            // A UUID has 36 characters; removing its four hyphens leaves 32 hex characters. The id
            // is saved so that later setups reuse it.
            userId = UUID.randomUUID().toString().replace("-", "");
            PreferenceStore.putString(context, "sp_hx_recognize_library", "user_id", userId);
        }
        return userId;
    }

    public static byte[] emptyPayload() {
        return new byte[0];
    }

    // 8 字节头，后 4 字节保持为 0
    private static byte[] headerBytes(int ver, int orderKind, int orderType, int fragType) {
        byte[] header = new byte[8];
        header[0] = (byte) ver;
        header[1] = (byte) orderKind;
        header[2] = (byte) orderType;
        header[3] = (byte) fragType;

        return header;
    }

    public static byte[] commandHeader(int fragType) {
        // Byte 0 takes the caller's value. For example, commandHeader(31) yields 31, 0x30, 0, 3
        // followed by four zero bytes.
        return headerBytes(fragType, 0x30, 0x0, 0x3);
    }

    public static byte[] wrapPayload(byte[] data) {
        // Concatenating a single array yields the same byte sequence as data.
        return AudioUtils.concat(data);
    }

    public static byte[] buildStartPacket() {
        // Body layout: a zero byte, the app id, the user id, then the user id's length placed
        // after it.
        return AudioUtils.concat(zeroByte(), appIdBytes(), userIdBytes(), userIdLengthBytes());
    }
}
