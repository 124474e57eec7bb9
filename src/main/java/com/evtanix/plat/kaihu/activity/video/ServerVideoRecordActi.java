/*
 * Records the camera's video on the AnyChat server. initView sets up the SDK, registers this
 * activity for its base and record events, starts the connection and shows a progress dialog. The
 * callbacks then chain: a successful connect logs in, a successful login enters room 6, and
 * entering the room opens the local camera and microphone. The record button toggles server
 * recording on and off, while timerHandler counts seconds, stops recording at 20 and lets a manual
 * stop through only from 10. A failed connect, login or room entry, a closed link and onDestroy
 * each tear the SDK down through releaseSdk.
 */
package com.evtanix.plat.kaihu.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.soltetra.anychat.AnyChatBaseEvent;
import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.AnyChatRecordEvent;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.util.LogUtil;

/**
 * 服务器录制视频
 */
public class ServerVideoRecordActi extends BaseActivity implements SurfaceHolder.Callback, AnyChatBaseEvent,
        AnyChatRecordEvent {
    private SurfaceView videoView;
    private TextView timeText;
    private TextView tipText;
    private TextView hintText;
    private TextView recordButton;

    /**
     * Elapsed seconds of the current recording. It is reset to 0 at each start and drives both the
     * time text and the 10 and 20 second limits.
     */
    private int seconds;
    /**
     * True from a start click until stopRecord. It decides what a button click does and whether
     * the tick schedules another.
     */
    private boolean recording;
    /**
     * Set once in initView and passed unchanged to both the start and stop StreamRecordCtrlEx
     * calls, so both calls use the same flags.
     */
    private int recordFlags;
    private AnyChatCoreSDK anyChatSdk;

    /**
     * One-second tick on message 0 that queues its own successor. Example: after a start at 0, the
     * twentieth tick brings seconds to 20 and triggers stopRecord.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                seconds = seconds + 1;
                updateTimeText();
                // The cap is checked before the recording flag. Stopping removes any tick still
                // queued, so the chain ends with the stop.
                if (seconds >= 20) {
                    toast(R.string.record_time_more_20);//最多录制
                    stopRecord();
                } else if (recording) {//如果仍在录制
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
        setContentView(R.layout.page_video_record);
        setTitleBarVisible(View.GONE);

        //初始化sdk
        anyChatSdk = AnyChatCoreSDK.getInstance(that);
        // The base event handler is registered before Connect, so the connect result reaches
        // OnAnyChatConnectMessage on this activity.
        anyChatSdk.SetBaseEvent(this);
        anyChatSdk.InitSDK(android.os.Build.VERSION.SDK_INT, 0);
        anyChatSdk.mSensorHelper.InitSensor(that);
        anyChatSdk.SetRecordSnapShotEvent(this);

        AnyChatCoreSDK.mCameraHelper.SetContext(that);
        recordFlags = 2055;
        AnyChatCoreSDK.SetSDKOptionInt(140, 0);
        // The outcome arrives in OnAnyChatConnectMessage, which continues with the login.
        anyChatSdk.Connect("demo.anychat.cn", 8906);//连接服务器
        // The dialog stays up until room entry succeeds or a connect, login or room step fails.
        showProgressDialog(R.string.connect_anychat);

        videoView = (SurfaceView) findViewById(R.id.sf_view_video);
        timeText = (TextView) findViewById(R.id.tv_time);
        hintText = (TextView) findViewById(R.id.tv_hint);
        tipText = (TextView) findViewById(R.id.tv_tip);
        hintText.setText(R.string.before_record_tip);//录制前的提示
        recordButton = (TextView) findViewById(R.id.iv_record);
        recordButton.setOnClickListener(this);

        // The SDK's camera helper, not this activity, receives this surface's callbacks, so the
        // surface methods below are not reached through this holder.
        videoView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // 选择前置摄像头
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1)
                AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
        } else {
            String camearNameString[] = anyChatSdk.EnumVideoCapture();
            if (camearNameString != null && camearNameString.length > 1) {
                for (int nCamera = 0; nCamera < camearNameString.length; nCamera++) {
                    String temp = camearNameString[nCamera];
                    if (temp.indexOf("Front") >= 0) {
                        anyChatSdk.SelectVideoCapture(temp);
                        break;
                    }
                }
            }
        }

        // Initial state: the time reads 00:00:00 and the button offers start.
        seconds = 0;
        updateTimeText();
        recordButton.setBackgroundResource(R.drawable.video_record_icon);
        recordButton.setText(R.string.start);
        String tips = getString(R.string.before_record_tip2);
        tipText.setGravity(Gravity.CENTER_HORIZONTAL);
        tipText.setText(tips);
        hintText.setVisibility(View.VISIBLE);
    }

    /**
     * Stops with the same flags used to start. Clearing recording and removing the queued tick
     * ends the tick loop.
     */
    private void stopRecord() {
        anyChatSdk.StreamRecordCtrlEx(-1, 0, recordFlags, 0, "关闭服务器视频录制");
        recording = false;
        timerHandler.removeMessages(0);
        recordButton.setBackgroundResource(R.drawable.video_record_icon);
        recordButton.setText(R.string.start);
        toast("录制成功");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_record:
                if (recording) {
                    // A manual stop is refused below 10 seconds. At 7 seconds only a toast appears
                    // and recording goes on. From 10 the click stops it, and at 20 the handler
                    // stops it without a click.
                    if (seconds < 10) {
                        toast(R.string.record_time_less_10);
                    } else {
                        stopRecord();
                    }
                } else {//如果没录制，点击开始
                    // The count is reset and the first tick is queued one second ahead, so the
                    // display reads 00:00:01 after a second.
                    seconds = 0;
                    recording = true;
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
                    tipText.setText("fsfjsfkljslkfjsdlfjks");
                    tipText.setGravity(Gravity.LEFT);
                    hintText.setVisibility(View.INVISIBLE);
                    recordButton.setBackgroundResource(R.drawable.video_stop_icon);
                    recordButton.setText(R.string.complete);
                    // Server recording starts with the same flags that stopRecord uses to end it.
                    anyChatSdk.StreamRecordCtrlEx(-1, 1, recordFlags, 0, "开始录制");
                    recording = true;
                }
                break;
        }
    }

    private void updateTimeText() {
        // Pads the seconds to two digits: 7 gives "00:00:07" and 15 gives "00:00:15". Minutes and
        // hours stay at 00, which the 20-second cap allows.
        String second = seconds < 10 ? ("0" + seconds) : ("" + seconds);
        timeText.setText("00:00:" + second);
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        // On success it logs in, which continues in OnAnyChatLoginMessage. On failure it closes
        // the dialog and releases the SDK.
        if (bSuccess) {
            LogUtil.log("ServerVideoRecordActi", "OnAnyChatConnectMessage->连接服务器成功");
            anyChatSdk.Login("username", "");
        } else {
            LogUtil.log("ServerVideoRecordActi", "OnAnyChatConnectMessage->连接服务器失败");
            toast(R.string.connect_server_fail);
            dismissProgressDialog();
            releaseSdk();
        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int errorCode) {
        // Once in the room, local video and audio capture start for user -1. The dialog is
        // dismissed on both branches.
        if (errorCode == 0) {
            LogUtil.log("ServerVideoRecordActi", "OnAnyChatEnterRoomMessage->进入房间成功->dwRoomId=" +
                    dwRoomId);
            // 打开用户摄像头
            anyChatSdk.UserCameraControl(-1, 1);//本地视频采集发送
            // 打开用户麦克风
            anyChatSdk.UserSpeakControl(-1, 1);//本地音频采集发送
        } else {
            LogUtil.log("ServerVideoRecordActi", "OnAnyChatEnterRoomMessage->进入房间失败，errorCode：" +
                    errorCode);
            toast("进入房间失败，errorCode：" + errorCode);
            releaseSdk();
        }
        dismissProgressDialog();
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // Camera and microphone are turned off before the SDK is released. The "NetworkDiscon"
        // broadcast reaches receivers outside this activity.
        anyChatSdk.UserCameraControl(-1, 0);
        anyChatSdk.UserSpeakControl(-1, 0);
        sendBroadcast(new Intent("NetworkDiscon"));
        releaseSdk();
    }

    private void releaseSdk() {
        // Tears down in the reverse order of setup: leave the room, log out, then release the SDK.
        anyChatSdk.LeaveRoom(-1);
        anyChatSdk.Logout();
        anyChatSdk.Release();
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int errorCode) {
        LogUtil.log("ServerVideoRecordActi", "OnAnyChatLoginMessage->客户端登录服务器");
        if (errorCode == 0) {
            LogUtil.log("ServerVideoRecordActi", "OnAnyChatLoginMessage->客户端登录服务器成功");
            // Login success enters room 6. The result arrives in OnAnyChatEnterRoomMessage.
            anyChatSdk.EnterRoom(6, "");
        } else {
            LogUtil.log("ServerVideoRecordActi", "OnAnyChatLoginMessage->客户端登录服务器失败");
            toast("登录失败，errorCode：" + errorCode);
            dismissProgressDialog();
            releaseSdk();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued ticks are dropped so the handler does not update views after destroy. The static
        // helpers' contexts are cleared so they no longer hold this activity.
        timerHandler.removeCallbacksAndMessages(null);
        releaseSdk();
        AnyChatCoreSDK.mCameraHelper.SetContext(null);
        AnyChatCoreSDK.mAudioHelper.SetContext(null);
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        LogUtil.log("ServerVideoRecordActi", "OnAnyChatOnlineUserMessage");
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        LogUtil.log("ServerVideoRecordActi", "OnAnyChatUserAtRoomMessage");
    }

    /**
     * Record and snapshot results arrive here after SetRecordSnapShotEvent was set in initView.
     * The stop path does not wait for them.
     */
    @Override
    public void OnAnyChatRecordEvent(int dwUserid, int nErrorCode, String strFileName, int dwElapse, int dwFlags,
                                     int dwParam, String userStr) {
    }

    @Override
    public void OnAnyChatSnapShotEvent(int dwUserid, int nErrorCode, String strFileName, int dwFlags, int dwParam,
                                       String userStr) {
    }
}
