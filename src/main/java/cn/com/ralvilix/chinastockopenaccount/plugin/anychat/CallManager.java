/*
 * Keeps one shared instance holding the video SDK handle, the current activity and a media player,
 * and turns call errors into user messages. The static activity field must be set before the first
 * getInstance call, because the constructor hands it to AnyChatCoreSDK.getInstance.
 * videoCallControl forwards straight to the SDK through the static handle. handleCallError shows a
 * toast for each known code, closes the activity for some, optionally broadcasts a cancel notice
 * and stops playback; reset clears the shared fields so the next getInstance builds a fresh
 * instance.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.anychat;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.soltetra.anychat.AnyChatCoreSDK;

public class CallManager {
    private static CallManager instance;
    /**
     * When true, handleCallError broadcasts the failed user's id after handling the error,
     * whatever the error code was.
     */
    public static boolean cancelSession = false;
    /**
     * Static and shared by every caller; videoCallControl needs it non-null, so it must not be
     * called after reset() until getInstance runs again.
     */
    public static AnyChatCoreSDK anyChat;
    public static Activity activity;
    private MediaPlayer mediaPlayer;

    private CallManager() {
        initSdk();
    }

    /**
     * Lazy creation with no locking, so it assumes calls come from a single thread.
     */
    public static CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /**
     * 视频呼叫时对底层SDK调用的封装
     */

    @SuppressWarnings("static-access")
    public static void videoCallControl(int event, int nReserved1,
                                        int nReserved2, int nParam3, int nParam4, String userStr) {
        anyChat.VideoCallControl(event, nReserved1, nReserved2,
                nParam3, nParam4, userStr);
    }

    private void prepareContext(Context context) {
    }

    private void initSdk() {
        //获取Core SDK实例
        anyChat = AnyChatCoreSDK.getInstance(activity);
    }

    /**
     * 当呼叫发生错误时的处理方法
     */
    public void handleCallError(int userId, int errorCode, int reserved1, int reserved2, String userStr) {
        // Code 0 skips the messages but still reaches the broadcast check and stopPlayback below.
        if (errorCode != 0) {
            String errorInfo = null;
            // Offline user (100102), agent cancel (100101) and peer network failure (100106) close
            // the activity; busy, authentication failure and timeout only show a message and leave
            // the screen open. Codes not listed show nothing.
            switch (errorCode) {
                case 100102:            // 用户不在线
                    errorInfo = "呼叫用户不在线";

                    AnyChatUtil.showToast(errorInfo,
                            activity);
                    // Calling stopPlayback here and again at the end does no harm, since it
                    // returns early once the player is null.
                    stopPlayback();
                    activity.finish();

                    break;
                case 100103:    //呼叫对象正忙，请稍后再试
                    errorInfo = "呼叫对象正忙，请稍后再试";

                    AnyChatUtil.showToast(errorInfo,
                            activity);
                    break;
                case 100104:            //认证失败
                    errorInfo = "认证失败，请重试";

                    AnyChatUtil.showToast(errorInfo,
                            activity);

                    break;
                case 100101:                //座席取消呼叫
                    errorInfo = "座席取消呼叫";

                    AnyChatUtil.showToast(errorInfo,
                            activity);

                    stopPlayback();
                    activity.finish();
                    break;
                case 100105:                //呼叫超时
                    errorInfo = "呼叫超时";

                    AnyChatUtil.showToast(errorInfo,
                            activity);

                    break;
                case 100106:
                    errorInfo = "对方网络异常";
                    AnyChatUtil.showToast(errorInfo,
                            activity);
                    stopPlayback();
                    // Only this case sets a result before finishing, so a caller that maps results
                    // as AnyChatPlugin does receives "false".
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                    break;
            }

        }
        if (CallManager.cancelSession) {      //呼叫失败时，发送广播
            Bundle bMessage = new Bundle();
            bMessage.putInt("USERID", userId);
            AnyChatUtil.sendAction(activity,
                    "com.soltetra.callcenter.backcancelsession", bMessage);

        }
        stopPlayback();
    }

    /**
     * 当会话发生事件时的处理方法
     */
    public void onSessionEvent(int userId, int sessionState, int reserved, String userStr) {
        // prepareContext has an empty body, so session events have no effect here.
        prepareContext(activity);
    }


    /**
     * 停止播放
     */
    public void stopPlayback() {
        if (mediaPlayer == null)
            return;
        // If pause or stop throws, the exception is logged and swallowed before release and the
        // field reset, so the player stays referenced and a later call tries again.
        try {
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            Log.i("media-stop", "er");
        }
    }

    //重置数据
    public void reset() {
        // Clearing instance makes the next getInstance construct anew and fetch the SDK handle
        // again using whatever activity is set at that time; the SDK object itself is not released
        // here.
        anyChat = null;
        mediaPlayer = null;
        activity = null;
        instance = null;
    }
}
