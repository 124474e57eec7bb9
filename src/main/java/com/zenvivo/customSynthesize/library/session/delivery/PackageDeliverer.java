/*
 * Dispatches server packets by the type byte in their header. User-status packets update
 * SessionState and the progress listener. Audio packets are Base64-decoded and passed to the audio
 * listener with their timing metadata. Error packets are mapped to ErrorInfo codes and reported.
 * After each dispatch the resulting ErrorInfo, if it has a message, is posted to
 * SdkInitializer.mainHandler with what 0. Both listeners come from setters and may be null, in
 * which case their notifications are dropped. Only session type 0 produces audio callbacks, error
 * callbacks or handler messages.
 */
package com.zenvivo.customSynthesize.library.session.delivery;

import android.os.Message;
import android.util.Base64;

import com.zenvivo.customSynthesize.library.SdkInitializer;
import com.zenvivo.customSynthesize.library.model.AudioResult;
import com.zenvivo.recognize.library.h.ErrorInfo;
import com.zenvivo.customSynthesize.library.model.Timestamp;
import com.zenvivo.customSynthesize.library.listener.AudioDataListener;
import com.zenvivo.customSynthesize.library.listener.ProgressListener;
import com.zenvivo.customSynthesize.library.session.state.SessionState;
import com.zenvivo.customSynthesize.library.util.JsonUtils;
import com.zenvivo.customSynthesize.library.util.LogUtils;
import com.zenvivo.customSynthesize.library.util.SynthesizeUtils;

public class PackageDeliverer {

    /**
     * Receives token and queue outcomes from user-status packets: onProgress(1) when a token is
     * granted, onFinish(2) when the user is queued, and onFinish(-2101) when authorization fails.
     */
    private ProgressListener statusCallback;
    /**
     * Receives the decoded audio with its metadata and any reported error. While this is null,
     * both kinds of notification are discarded.
     */
    private AudioDataListener playbackCallback;

    /**
     * 构建返回的错误码和信息
     */
    private ErrorInfo buildErrorResult(int exceptionCode, int sessionType) {
        ErrorInfo errorInfo = new ErrorInfo();
        LogUtils.error("exceptionCode = " + exceptionCode);
        // Maps the server's exception byte to an SDK code, prefixing the session type name to each
        // message. Bytes 54 to 57 share code -2305 and differ only in message, and any unlisted
        // byte falls back to -2199. For example, byte 52 yields -2105 with the server-busy text.
        switch (exceptionCode) {
            case 50:
                errorInfo.setCode(-2102);
                errorInfo.setMessage(SynthesizeUtils.getTypeName(sessionType) + "--申请令牌失败");
                break;
            case 51:
                errorInfo.setCode(-2104);
                errorInfo.setMessage(SynthesizeUtils.getTypeName(sessionType) + "--未申请令牌的非法操作");
                break;
            case 52:
                errorInfo.setCode(-2105);
                errorInfo.setMessage(SynthesizeUtils.getTypeName(sessionType) + "--服务器忙");
                break;
            case 53:
                errorInfo.setCode(-2304);
                errorInfo.setMessage(SynthesizeUtils.getTypeName(sessionType) + "--发送文字为空或者超过单次合成最大字符限制");
                break;
            case 54:
                errorInfo.setCode(-2305);
                errorInfo.setMessage(SynthesizeUtils.getTypeName(sessionType) + "--语音合成失败");
                break;
            case 55:
                errorInfo.setCode(-2305);
                errorInfo.setMessage(SynthesizeUtils.getTypeName(sessionType) + "--令牌超时被回收");
                break;
            case 56:
                errorInfo.setCode(-2305);
                errorInfo.setMessage(SynthesizeUtils.getTypeName(sessionType) + "--模型名称为空");
                break;

            case 57:
                errorInfo.setCode(-2305);
                errorInfo.setMessage(SynthesizeUtils.getTypeName(sessionType) + "--模型不存在");
                break;
            case 58:
                errorInfo.setCode(-2109);
                errorInfo.setMessage(SynthesizeUtils.getTypeName(sessionType) + "--当前 AppId 可用引擎数量达到上限");
                break;
            default:
                errorInfo.setCode(-2199);
                errorInfo.setMessage(SynthesizeUtils.getTypeName(sessionType) + "--其他异常");
        }
        return errorInfo;
    }

    //发送异常消息
    private void notifyError(int sessionType, ErrorInfo errorInfo) {
        // Errors reach the audio listener only for session type 0; for other types they are
        // dropped here.
        if (sessionType == 0) {
            if (playbackCallback != null) {
                playbackCallback.onError(errorInfo.getCode(), errorInfo.getMessage());
            }
        }
    }

    /**
     * 处理语音合成数据包，返回给界面层具体音频数据
     */
    private void handleAudioPackage(byte[] paramBytes, int sessionType) {
        // Audio packets from any session type other than 0 are ignored entirely.
        if (sessionType == 0) {
            LogUtils.verbose("语音合成，order：" + JsonUtils.getJsonString(paramBytes, "order"));
            LogUtils.verbose("语音合成，sum：" + JsonUtils.getJsonString(paramBytes, "sum"));
            // Base64 decoding runs before and outside the try block, so an exception it raises is
            // not caught in this method.
            byte[] audioData = Base64.decode(JsonUtils.getJsonString(paramBytes, "data"), Base64.DEFAULT);

            if (playbackCallback != null) {
                try {
                    // Order and sum are parsed as integers. A non-numeric value throws inside the
                    // try block, so the listener is skipped for this chunk.
                    int order = Integer.parseInt(JsonUtils.getJsonString(paramBytes, "order"));
                    int sum = Integer.parseInt(JsonUtils.getJsonString(paramBytes, "sum"));
                    String time = JsonUtils.getJsonString(paramBytes, "time");
                    String sentence = JsonUtils.getJsonString(paramBytes, "sentence");
                    String jsonStr = new String(paramBytes);
                    // timeBegin and timeEnd are read as integers from the full JSON text and
                    // paired with text into a Timestamp. Together with order, sum, time and
                    // sentence, that Timestamp forms the AudioResult passed alongside the decoded
                    // bytes.
                    int timeBg = JsonUtils.getJsonInt(jsonStr, "timeBegin");
                    int timeEd = JsonUtils.getJsonInt(jsonStr, "timeEnd");
                    String text = JsonUtils.getJsonString(paramBytes, "text");
                    String data = JsonUtils.getJsonString(paramBytes, "data");
                    LogUtils.debugWithLabel("PackageDeliverer -> jsonStr " + jsonStr, "播放");
                    LogUtils.debugWithLabel("PackageDeliverer -> jsonStr " + jsonStr.substring(data.length()), "播放");
                    LogUtils.debugWithLabel("PackageDeliverer -> timeBg " + timeBg, "播放");
                    LogUtils.debugWithLabel("PackageDeliverer -> timeEd " + timeEd, "播放");
                    LogUtils.debugWithLabel("PackageDeliverer -> text " + text, "播放");
                    LogUtils.debugWithLabel("PackageDeliverer -> text len " + text.length(), "播放");

                    Timestamp timestamp = new Timestamp(timeBg, timeEd, text);
                    AudioResult audioResult = new AudioResult(order, sum, time, sentence, timestamp);
                    playbackCallback.onAudioData(audioData, audioResult);
                } catch (Exception e) {
                    // Any failure while building the result is printed, and this audio chunk never
                    // reaches the listener.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据用户状态返回调用层状态开始合成，暂停合成
     */
    private ErrorInfo handleUserStatus(byte[] body, int sessionType) {
        // The returned ErrorInfo starts empty. A body that is not exactly one byte long, or whose
        // byte is not 0, 1 or 2, leaves it without a message, so sendResultMessage later posts
        // nothing.
        ErrorInfo errorInfo = new ErrorInfo();

        if (body.length == 1) {
            byte commandTag = body[0];

            // Queued (2) and rejected (0) both mark the session inactive. Only a granted token (1)
            // marks it active, and it is reported with the positive code 1001.
            if (commandTag == 2) {
                errorInfo.setCode(-2101);
                errorInfo.setMessage(SynthesizeUtils.getTypeName(sessionType) + "--用户处于排队状态");
                LogUtils.info("用户处于排队状态");

                SessionState.setActive(false);
                if (statusCallback != null) {
                    statusCallback.onFinish(2);
                }
            } else if (commandTag == 1) {
                errorInfo.setCode(1001);
                errorInfo.setMessage(SynthesizeUtils.getTypeName(sessionType) + "--用户获得解码令牌");
                LogUtils.info("用户获得解码令牌");

                SessionState.setActive(true);

                if (statusCallback != null) {
                    statusCallback.onProgress(1);
                }
            } else if (commandTag == 0) {
                errorInfo.setCode(-2101);
                errorInfo.setMessage(SynthesizeUtils.getTypeName(sessionType) + "--权限校验未通过");
                LogUtils.info("权限调用为通过 110");

                SessionState.setActive(false);

                if (statusCallback != null) {
                    statusCallback.onFinish(-2101);
                }
            }
        }
        return errorInfo;
    }

    private void sendResultMessage(int sessionType, ErrorInfo errorInfo) {
        // A missing message means nothing reportable happened. An audio packet is one such case,
        // since it leaves the fresh ErrorInfo created in deliver untouched.
        if (errorInfo.getMessage() == null) {
            return;
        }
        // Message.obtain takes a message from Android's pool, but only session type 0 actually
        // sends it.
        Message msg = Message.obtain();
        msg.obj = errorInfo;
        if (sessionType == 0) {
            msg.what = 0;
            SdkInitializer.mainHandler.sendMessage(msg);
        }
    }

    /**
     * Copies bodyLength bytes, starting at bodyPos, into an array of exactly that size, so the
     * one-byte length check in handleUserStatus sees only this packet's body. headBuffer[0]
     * selects the packet kind, and for error packets headBuffer[1] carries the exception byte. If
     * either buffer is null, the call does nothing.
     */
    public void deliver(byte[] headBuffer, byte[] bodyBuffer, int bodyPos, int bodyLength, int sessionType) {
        if (headBuffer != null && bodyBuffer != null) {
            byte[] body = new byte[bodyLength];
            System.arraycopy(bodyBuffer, bodyPos, body, 0, bodyLength);
            LogUtils.error("   System.arraycopy-> ");
            LogUtils.error("headBuffer[PackageConstants.HEAD_TYPE_INDEX] -> " + headBuffer[0]);
            ErrorInfo errorInfo = new ErrorInfo();
            // Type byte 40 is a user-status packet, 41 an audio chunk and 42 a server error. Any
            // other value is reported through notifyError with the raw byte in the message.
            switch (headBuffer[0]) {
                case 40:
                    errorInfo = handleUserStatus(body, sessionType);
                    break;
                case 41:
                    handleAudioPackage(body, sessionType);
                    break;
                case 42:
                    errorInfo = buildErrorResult(headBuffer[1], sessionType);
                    //模型加载中，仅记录日志
                    if (errorInfo.getCode() == -2307) {
                        LogUtils.error("耐心等待模型加载吧");
                    } else {//服务器出错
                        notifyError(sessionType, errorInfo);
                    }
                    break;
                default:
                    errorInfo.setMessage("headBuffer[PackageConstants.HEAD_ATTR_INDEX] = " + headBuffer[0]);
                    notifyError(sessionType, errorInfo);
                    break;
            }
            // Runs for every packet type. Audio packets and unrecognized status bytes carry no
            // message and are filtered out there.
            sendResultMessage(sessionType, errorInfo);
        }
    }

    public void setStatusCallback(ProgressListener statusCallback) {
        this.statusCallback = statusCallback;
    }

    public void setPlaybackCallback(AudioDataListener playbackCallback) {
        this.playbackCallback = playbackCallback;
    }
}
