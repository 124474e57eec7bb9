/*
 * Sends session commands through the shared SpeechClient, pairing a PacketBuilder header code with
 * a body: 30 for the token request, 31 for audio, 32 for end of audio and 33 for the
 * current-result query. Each call is silently skipped when no SpeechClient instance is available.
 */
package app.recognize.session;

import app.recognize.protocol.PacketBuilder;
import app.recognize.util.Logger2;
import session.SpeechClient;

public class SessionClient {

    public static void requestToken(int encode) {
        Logger2.log("获取令牌");
        sendPacket(PacketBuilder.commandHeader(30), PacketBuilder.buildPacket(encode), 0);
    }

    public static void requestCurrentResult() {
        Logger2.log("请求返回语音识别当前结果");
        sendPacket(PacketBuilder.commandHeader(33), PacketBuilder.emptyPayload(), 0);
    }

    public static void sendAudio(byte[] data) {
        Logger2.log("发送语音数据");
        sendPacket(PacketBuilder.commandHeader(31), PacketBuilder.wrapPayload(data), 0);
    }

    public static void closeSession(int sessionId) {
        SpeechClient speechClient = SpeechClient.getInstance();
        if (speechClient != null) {
            Logger2.log("关闭 session");
            speechClient.closeSession(sessionId);
        }
    }

    public static void sendAudioEnd() {
        Logger2.log("发送语音数据结束包");
        sendPacket(PacketBuilder.commandHeader(32), PacketBuilder.buildStartPacket(), 0);
    }

    /**
     * Every caller in this class passes type 0; what type means is defined by
     * SpeechClient.sendData.
     */
    private static void sendPacket(byte[] header, byte[] data, int type) {
        SpeechClient speechClient = SpeechClient.getInstance();
        if (speechClient != null) {
            speechClient.sendData(header, data, type);
        }
    }

}
