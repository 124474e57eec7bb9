/*
 * Runs a portrait video session between the user and a remote agent over the AnyChat SDK. onCreate
 * reads the intent extras, colors the title bar and hang-up button, and sets up the SDK, surfaces
 * and camera. It then starts a queue-query thread whose results arrive at SeatHandler; when the
 * queue count reaches zero, SeatHandler fills VideoParams, connects, logs in and starts a timer.
 * The SDK callbacks then chain login, room entry, remote-user lookup and camera/speak control, and
 * updateVideoPositions attaches each surface once its stream has dimensions. The hang-up dialog,
 * network dialog, verification text, transfer buffer, remote departure and enter-room errors all
 * end in releaseAnyChat, while eventLog records callback outcomes with HHmmss stamps.
 */
package com.evtanix.plat.kaihu.pa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetra.anychat.AnyChatBaseEvent;
import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.AnyChatTextMsgEvent;
import com.soltetra.anychat.AnyChatTransDataEvent;
import com.soltetra.anychat.ConfigEntity;
import com.soltetra.anychat.ConfigService;
import com.solvator.app.sdk.R;
import com.jalvirex.mobile.account_pa.utils.PLogger;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频界面
 */

public class VideoActivity extends Activity implements AnyChatBaseEvent, AnyChatTextMsgEvent, AnyChatTransDataEvent {

    private static final String TAG = "VideoActivity";

    /**
     * Starts at 0 and SeatHandler copies enterRoomId from a fresh VideoParams, which is also 0, so
     * the first enter-room callback supplies the id later used for the room check and for
     * LeaveRoom.
     */
    protected int roomId;
    /**
     * 0 means no agent is known yet; bindRemoteVideo, resetVideoState and releaseAnyChat each skip
     * the remote side while it is 0.
     */
    protected int remoteUserId = 0;
    private int loginUserId = 0;
    /**
     * Set by onStop, but only while the SDK exists, and cleared by onStart; it keeps
     * updateVideoPositions from touching surfaces while the activity is in the background.
     */
    private boolean stopped = false;
    /**
     * These two flags make updateVideoPositions attach each surface only once; resetVideoState,
     * link close and remote departure clear them so the surfaces are attached again.
     */
    private boolean localVideoShown = false;
    private boolean remoteVideoShown = false;

    private VideoParams videoParams;

    /**
     * A daemon Timer, so it does not keep the process alive; releaseAnyChat cancels it and sets it
     * to null.
     */
    private Timer timer = new Timer(true);
    private TimerTask refreshTask;

    private ConfigEntity config;

    private SurfaceView remoteSurfaceView;
    private SurfaceView localSurfaceView;

    private String channelId, branchNo, userId, nickName, queryString;
    private VideoQueueThread seatQueryThread;

    private AnyChatCoreSDK anyChat;

    /**
     * Created in startRefreshTimers and cleared under the activity's monitor in releaseAnyChat.
     */
    Handler uiHandler;

    private Button hangupButton;
    private TextView queueTextView;
    private ImageView loadingImage;

    private long connectStartTime = 0;
    private long lastOnlineTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // All setup sits in one try block, so any exception finishes the activity at once and can
        // leave later fields unset. One example is Color.parseColor rejecting a malformed color
        // extra.
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_pakh_video);
            //获取参数
            Intent intent = getIntent();
            channelId = intent.getStringExtra("channelId");//渠道id
            branchNo = intent.getStringExtra("branchNo");//营业部ID
            userId = intent.getStringExtra("userId");//用户id
            nickName = intent.getStringExtra("nickName");//昵称
            String startColor = intent.getStringExtra("startColor");//顶部颜色1号
            String endColor = intent.getStringExtra("endColor");//顶部颜色2号
            String btnColor = intent.getStringExtra("btnColor");//挂断按钮背景颜色

            // Receives the raw start color, before the title code below adds its '#' prefix;
            // setStatusBarColor adds the prefix on its own.
            setStatusBarColor(startColor);
            PLogger.i("VideoActivity", "##############nickName=" + nickName + "##############");
            try {
                // Spaces become '+' and non-ASCII characters become UTF-8 %XX bytes, so the
                // nickname fits in the query string; for example "A B" becomes "A+B".
                nickName = URLEncoder.encode(nickName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Only the nickname is encoded. For example, extras c1, b2, u3 and "A B" give
            // "channelId=c1&branchNo=b2&userId=u3&nickName=A+B".
            queryString = "channelId=" + channelId + "&branchNo=" + branchNo + "&userId=" + userId + "&nickName=" + nickName;

            TextView titleTextView = (TextView) findViewById(R.id.tv_pakh_title);
            // When both colors are given, the title gets a left-to-right gradient; when only one
            // or neither is given, the title gets a solid fill.
            if (!TextUtils.isEmpty(startColor) && !TextUtils.isEmpty(endColor)) {
                // Color.parseColor needs the leading '#', so a bare value such as "ff0000" is
                // turned into "#ff0000" before parsing.
                if (!startColor.startsWith("#")) {
                    startColor = "#" + startColor;
                }
                if (!endColor.startsWith("#")) {
                    endColor = "#" + endColor;
                }
                Drawable titleDrawable = titleTextView.getBackground();
                if (titleDrawable instanceof GradientDrawable) {//设置顶部颜色
                    GradientDrawable titleDrawable1 = (GradientDrawable) titleDrawable;
                    // setOrientation and setColors need API 16; on older systems only the start
                    // color is applied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        titleDrawable1.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                        titleDrawable1.setColors(new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
                    } else {
                        PLogger.i("VideoActivity", "系统版本：" + Build.VERSION.SDK_INT);
                        titleTextView.setBackgroundColor(Color.parseColor(startColor));
                    }
                } else {
                    titleTextView.setBackgroundColor(Color.parseColor(startColor));
                }
            } else {
                // This branch also runs when only endColor is set; endColor is then ignored, and
                // an empty startColor falls back to the fixed default hex.
                if (TextUtils.isEmpty(startColor)) {
                    startColor = "af292e";
                }
                if (!startColor.startsWith("#")) {
                    startColor = "#" + startColor;
                }
                if (titleTextView.getBackground() instanceof GradientDrawable) {
                    GradientDrawable titleDrawable = (GradientDrawable) titleTextView.getBackground();
                    titleDrawable.setColor(Color.parseColor(startColor));
                } else {
                    titleTextView.setBackgroundColor(Color.parseColor(startColor));
                }
            }

            hangupButton = (Button) findViewById(R.id.btn_pakh_hangup);
            hangupButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showExitDialog();
                }
            });

            // Falls back to the title's start color, which by now always carries '#', including
            // the default case.
            if (TextUtils.isEmpty(btnColor)) {
                btnColor = startColor;
            }
            if (!btnColor.startsWith("#")) {
                btnColor = "#" + btnColor;
            }
            // Recoloring the existing GradientDrawable keeps its shape, whereas setBackgroundColor
            // would put a plain color background in its place.
            if (hangupButton.getBackground() instanceof GradientDrawable) {//按钮背景
                GradientDrawable hangupDrawable = (GradientDrawable) hangupButton.getBackground();
                hangupDrawable.setColor(Color.parseColor(btnColor));
            } else {
                hangupButton.setBackgroundColor(Color.parseColor(btnColor));
            }

            queueTextView = (TextView) findViewById(R.id.tv_pakh_queue);
            queueTextView.setText("正在为您连接坐席...");

            loadingImage = (ImageView) findViewById(R.id.trade_paaccount_loading_iv);
            // The layout may lack the spinner view, hence the null check; the linear interpolator
            // keeps the rotation at a constant speed.
            if (loadingImage != null) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
                animation.setInterpolator(new LinearInterpolator());
                loadingImage.startAnimation(animation);
            }
            // initAnyChat must run first because initCamera reads config and anyChat. At this
            // point remoteUserId is still 0, so bindRemoteVideo returns without doing anything.
            initAnyChat();
            initSurfaceViews();
            bindRemoteVideo();
            initCamera();

            WeakReference<VideoActivity> weakReference = new WeakReference<>(this);
            // SeatHandler is created here on the main thread, so its default constructor binds it
            // to the main looper, and the thread's reports are handled on the UI thread.
            seatQueryThread = new VideoQueueThread(weakReference.get(), queryString, new SeatHandler(this));
            seatQueryThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void initSurfaceViews() {
        remoteSurfaceView = (SurfaceView) findViewById(R.id.sv_pakh_video_remote);
        localSurfaceView = (SurfaceView) findViewById(R.id.sv_pakh_video_local);
        // Puts the local preview window above the remote surface so the small local view stays
        // visible over the remote video.
        localSurfaceView.setZOrderOnTop(true);
        SurfaceHolder localHolder = localSurfaceView.getHolder();
        localHolder.setFormat(PixelFormat.TRANSPARENT);

        SurfaceHolder remoteHolder = remoteSurfaceView.getHolder();
        remoteHolder.setFormat(PixelFormat.TRANSPARENT);

        // the local preview is fed by the Java camera helper in this capture mode
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            localSurfaceView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }
    }

    /**
     * Does nothing until both the SDK instance and the remote user id exist. It is called again
     * from onStart, after room entry and when the agent enters, so the binding happens once both
     * are known.
     */
    private void bindRemoteVideo() {
        if (anyChat == null) {
            return;
        }
        if (remoteUserId == 0) {
            return;
        }
        // in this display mode the remote video is rendered through the video helper
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            // bindVideo returns a slot index for the holder, and SetVideoUser then ties that slot
            // to the agent's user id.
            int videoIndex = anyChat.mVideoHelper.bindVideo(remoteSurfaceView.getHolder());
            anyChat.mVideoHelper.SetVideoUser(videoIndex, remoteUserId);
        }
    }

    /**
     * Reopens the remote camera and microphone (when the agent is known) and the local ones, then
     * clears both shown flags so updateVideoPositions attaches the surfaces again. The -1 used
     * here addresses the local user, as its pairing with localSurfaceView in updateVideoPositions
     * shows.
     */
    private void resetVideoState() {
        AnyChatCoreSDK mAnyChat = anyChat;
        if (mAnyChat == null) {
            PLogger.w(TAG, "unexpected for refreshAV, mAnyChat is null");
            return;
        }
        if (remoteUserId != 0) {
            mAnyChat.UserCameraControl(remoteUserId, 1);
            mAnyChat.UserSpeakControl(remoteUserId, 1);
        }
        mAnyChat.UserCameraControl(-1, 1);
        mAnyChat.UserSpeakControl(-1, 1);
        remoteVideoShown = false;
        localVideoShown = false;
    }

    /**
     * Each guarded resource is set to null after release, so a second call skips them; the hang-up
     * thread at the end still starts on every call. Because anyChat ends up null, onDestroy does
     * not release a second time.
     */
    final void releaseAnyChat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        // uiHandler is cleared under the activity's monitor, so code synchronizing on the activity
        // sees either the handler or null.
        synchronized (this) {
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler = null;
            }
        }
        // Media is stopped and the room left while the SDK is still live; the listeners are unset
        // before Logout and Release, and the field is then set to null.
        if (anyChat != null) {
            PLogger.d(TAG, "anychat release");
            anyChat.mSensorHelper.DestroySensor();
            int userId = remoteUserId;
            if (userId != 0) {
                anyChat.UserCameraControl(userId, 0);
                anyChat.UserSpeakControl(userId, 0);
            }
            anyChat.UserCameraControl(-1, 0);
            anyChat.UserSpeakControl(-1, 0);
            anyChat.LeaveRoom(roomId);
            anyChat.SetBaseEvent(null);
            anyChat.SetTextMessageEvent(null);
            anyChat.SetTransDataEvent(null);
            anyChat.Logout();
            anyChat.Release();
            anyChat = null;
        }
        // This field is still null if setup threw before the seat-query start, so it is checked.
        if (seatQueryThread != null) {
            // Only raises the queue thread's stop flag; it does not wait for the thread to end.
            seatQueryThread.stopRequested = true;
        }
        // The hang-up HTTP request runs on its own thread so that no network call is made on the
        // main thread.
        new HungupThread().start();
    }

    /**
     * Static, so it keeps no reference to the activity; it reads the static hangUpUrl shared
     * through VideoQueueThread.
     */
    private static class HungupThread extends Thread {

        @Override
        public void run() {
            super.run();
            String url = VideoQueueThread.hangUpUrl;
            String response = HangupHttpClient.get(url);
            PLogger.i(TAG, "OnHungupThread, url3:" + url + ", hungupResponse:" + response);
        }
    }

    /**
     * Connection failure, login failure and link close all reach the same blocking network dialog
     * through this method.
     */
    private void handleNetworkError() {
        showNetworkDialog();
    }

    /**
     * Timer.schedule with a delay runs the task first after 1000 ms and then with a 100 ms fixed
     * delay between runs. uiHandler is assigned right after scheduling, well before the first run.
     */
    private void startRefreshTimers() {
        refreshTask = new MessageSendTask(this);
        timer.schedule(refreshTask, 1000, 100);
        uiHandler = new VideoHandler(this);
    }

    /**
     * The verified and rejected outcomes tear down in the same way; the caller shows the matching
     * toast and finishes the activity.
     */
    private void finishAfterVerified() {
        releaseAnyChat();
    }

    private void finishAfterRejected() {
        releaseAnyChat();
    }

    /**
     * Receives text messages other than the two result keywords; an empty message returns at once.
     */
    private void handleTextMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (message.contains("USR:0:")) {
            message.replace("USR:0:", "");
        }
    }

    /**
     * Attaches each stream to its surface once, after both the camera-state check and a nonzero
     * video width pass. The first remote frame also hides the queue text and the spinner.
     */
    final void updateVideoPositions() {
        if (stopped) {
            return;
        }
        if (anyChat == null) {
            return;
        }
        if (!remoteVideoShown
                && anyChat.GetCameraState(remoteUserId) == 2
                && anyChat.GetUserVideoWidth(remoteUserId) != 0) {
            if (queueTextView != null) {
                queueTextView.setVisibility(View.GONE);
            }
            if (loadingImage != null) {
                loadingImage.setVisibility(View.GONE);
            }
            SurfaceHolder holder = remoteSurfaceView.getHolder();
            // Outside the helper display mode, the holder is sized to the stream; for example, a
            // 640x480 remote stream gives an RGB_565 buffer of 640x480 before SetVideoPos binds
            // it.
            if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                holder.setFormat(PixelFormat.RGB_565);
                holder.setFixedSize(
                        anyChat.GetUserVideoWidth(remoteUserId),
                        anyChat.GetUserVideoHeight(remoteUserId)
                );
            }
            Surface surface = holder.getSurface();
            anyChat.SetVideoPos(remoteUserId, surface, 0, 0, 0, 0);
            remoteVideoShown = true;
        }
        // The local preview follows the same rule, using -1 for the local user.
        if (!localVideoShown
                && anyChat.GetCameraState(-1) == 2
                && anyChat.GetUserVideoWidth(-1) != 0) {
            SurfaceHolder holder = localSurfaceView.getHolder();
            if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                holder.setFormat(PixelFormat.RGB_565);
                holder.setFixedSize(
                        anyChat.GetUserVideoWidth(-1),
                        anyChat.GetUserVideoHeight(-1)
                );
            }
            Surface surface = holder.getSurface();
            anyChat.SetVideoPos(-1, surface, 0, 0, 0, 0);
            localVideoShown = true;
        }
    }

    /**
     * Connect and Login are sent back to back. Their results arrive later through
     * OnAnyChatConnectMessage and OnAnyChatLoginMessage, and a successful login goes on to
     * enterRoom.
     */
    private void connectAndLogin() {
        String ip = videoParams.serverIp;
        int port = videoParams.serverPort;
        PLogger.d(TAG, "Connect ip " + ip + " port " + port);
        anyChat.Connect(ip, port);

        String loginUserName = videoParams.loginUserName;
        String loginPwd = videoParams.loginPassword;
        PLogger.d(TAG, "Login userName " + loginUserName);
        anyChat.Login(loginUserName, loginPwd);
    }

    /**
     * Turns queue-thread results into UI steps: codes 4 and 2 both open the network dialog, code 3
     * either updates the wait text or starts the connection, and code 1 is only logged.
     */
    private static class SeatHandler extends Handler {

        private VideoActivity activity;

        public SeatHandler(VideoActivity activity) {
            WeakReference<VideoActivity> mActivity = new WeakReference<>(activity);
            this.activity = mActivity.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4://网络异常，请求失败，退出
                    PLogger.i(TAG, "网络异常，请求失败，退出！！！！！");
                    activity.showNetworkDialog();
                    break;
                case 2://没有坐席在线，退出
                    PLogger.i(TAG, "没有坐席在线，退出！！！！！");
                    activity.showNetworkDialog();
                    break;
                case 3://排队

                    Bundle bundle = msg.getData();
                    int count = bundle.getInt("count");

                    PLogger.i(TAG, "MSG_QUEUE！！！！！, count:" + count);

                    // A nonzero count only updates the text and keeps waiting for the next
                    // message; for example, a count of 3 shows that three customers are ahead.
                    if (count != 0) {
                        if (activity.queueTextView != null) {
                            activity.queueTextView.setText("您的前面还有" + count + "位客户在等待，请稍后...");
                        }
                        break;
                    }

                    // A count of 0 means it is this user's turn. The room address and name come
                    // from the bundle, the login name is "user" plus the user id (for example
                    // "user42"), and enterRoomId stays 0, so roomId is 0 until the enter-room
                    // callback.
                    activity.videoParams = new VideoParams();
                    activity.videoParams.serverIp = bundle.getString("roomIp");
                    activity.videoParams.serverPort = bundle.getInt("roomPort");
                    activity.videoParams.roomName = bundle.getString("roomName");
                    activity.videoParams.loginUserName = "user" + activity.userId;
                    activity.videoParams.loginPassword = "123456";
                    activity.videoParams.roomPassword = "0";
                    activity.roomId = activity.videoParams.enterRoomId;

                    PLogger.i("VideoActivity", "mVideoParams:" + activity.videoParams.toString());

                    // anyChat is null after releaseAnyChat, for example if the user hung up while
                    // queued; in that case the network dialog is shown instead of connecting.
                    if (activity.anyChat == null) {
                        PLogger.e(TAG, "mAnyChat实例为null，退出！！！！！");
                        activity.showNetworkDialog();
                        return;
                    }
                    activity.connectAndLogin();
                    // The refresh timer starts only here, once a connection is actually under way.
                    activity.startRefreshTimers();
                    activity.connectStartTime = System.currentTimeMillis();
                    break;
                case 1://座席成功
                    PLogger.i(TAG, "MSG_SEAT_SUCCESS！！！！！");
                    break;
            }
        }
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        PLogger.d(TAG, "OnAnyChatConnectMessage " + bSuccess);
        // Each eventLog value is the outcome followed by the time stamp, for example
        // "true|142305".
        eventLog.put("OnAnyChatConnectMessage", bSuccess + timeStamp());
        if (!bSuccess) {
            handleNetworkError();
        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        eventLog.put("OnAnyChatEnterRoomMessage", (dwErrorCode == 0) + timeStamp());
        PLogger.d(TAG, "OnAnyChatEnterRoomMessage dwRoomId " + dwRoomId + " dwErrorCode " + dwErrorCode);

        // Adopts the room id reported by the SDK when none was known, which is always the case
        // after SeatHandler sets it to 0.
        if (roomId == 0) {
            roomId = dwRoomId;
        }

        if (dwErrorCode == 0 && dwRoomId == roomId) {
            // The agent is looked up only after a successful entry into the expected room; its
            // video is then bound and its camera and microphone opened.
            remoteUserId = findRemoteUserId();
            if (remoteUserId != 0) {
                bindRemoteVideo();
                anyChat.UserCameraControl(remoteUserId, 1);
                anyChat.UserSpeakControl(remoteUserId, 1);
            }
        }
        // Any nonzero error code ends the session and finishes the activity without showing a
        // dialog.
        if (dwErrorCode != 0) {
            releaseAnyChat();
            finish();
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        eventLog.put("OnAnyChatLinkCloseMessage", String.valueOf(dwErrorCode == 0));
        PLogger.d(TAG, "OnAnyChatLinkCloseMessage " + dwErrorCode);
        // The dialog is shown first, and only the streams that were actually shown are then
        // closed, with their flags reset.
        handleNetworkError();
        if (remoteVideoShown && anyChat != null) {
            anyChat.UserCameraControl(remoteUserId, 0);
            anyChat.UserSpeakControl(remoteUserId, 0);
            remoteVideoShown = false;
        }

        if (localVideoShown && anyChat != null) {
            anyChat.UserCameraControl(-1, 0);
            anyChat.UserSpeakControl(-1, 0);
            localVideoShown = false;
        }
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        eventLog.put("OnAnyChatLoginMessage", (dwErrorCode == 0) + timeStamp());
        PLogger.d(TAG, String.format("OnAnyChatLoginMessage dwUserId=%d dwErrorCode=%d", dwUserId, dwErrorCode));

        if (dwErrorCode == 0) {
            // On success, the SDK-assigned user id is stored and the room is entered; on any
            // error, the network dialog is shown.
            loginUserId = dwUserId;
            enterRoom(dwUserId);
        } else {
            handleNetworkError();
        }
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        // An int plus the String stamp gives text such as "2|093000" for two online users.
        eventLog.put("OnAnyChatOnlineUserMessage", dwUserNum + timeStamp());
        lastOnlineTime = System.currentTimeMillis();
        PLogger.d(TAG, "OnAnyChatOnlineUserMessage userNum " + dwUserNum + " roomId " + dwRoomId);
        // A change in the online list reopens all streams, and updateVideoPositions then attaches
        // them again.
        resetVideoState();
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] byteBuf, int len) {
        PLogger.i(TAG, "action - OnAnyChatSDKFilterData");
    }

    @Override
    public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message) {
        PLogger.d(TAG, "OnAnyChatTextMessage - dwFromUserid:" + dwFromUserid + ", dwToUserid:" + dwToUserid + ", message:" + message);
        // Only the exact strings "verified" and "unverified" end the session. No setResult call is
        // made on these paths, so the caller gets the activity's default result.
        if ("verified".equals(message)) {
            eventLog.put("result", "passed" + timeStamp());
            finishAfterVerified();
            Toast.makeText(this, "见证通过", Toast.LENGTH_SHORT).show();
            finish();
        } else if ("unverified".equals(message)) {
            eventLog.put("result", "unPassed" + timeStamp());
            finishAfterRejected();
            Toast.makeText(this, "被驳回", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            handleTextMessage(message);
        }
    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserid, byte[] byteBuf, int len) {
        // The bytes are decoded with the platform default charset; for example, a 2-byte buffer
        // "ok" becomes the result text "ok".
        String message = new String(byteBuf, 0, len);
        eventLog.put("OnAnyChatTransBuffer", message + timeStamp());
        PLogger.i(TAG, "OnAnyChatTransBuffer: " + message);

        Intent intent = new Intent();
        intent.putExtra("result", message);
        // Any transfer buffer ends the session, returning RESULT_CANCELED with the received text
        // under "result".
        setResult(Activity.RESULT_CANCELED, intent);
        releaseAnyChat();
        finish();
    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] byteBuf, int len, int wParam,
            int lParam, int dwTaskId) {
        PLogger.i(TAG, "action - OnAnyChatTransBufferEx");
    }

    @Override
    public void OnAnyChatTransFile(int dwUserid, String FileName, String TempFilePath,
            int dwFileLength, int wParam, int lParam, int dwTaskId) {
        PLogger.i(TAG, "OnAnyChatTransFile: dwUserid:" + dwUserid + ", FileName:" + FileName
                + ", TempFilePath:" + TempFilePath + ", dwFileLength:" + dwFileLength
                + ", wParam:" + wParam + ", lParam:" + lParam + ", dwTaskId:" + dwTaskId);
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        eventLog.put("OnAnyChatUserAtRoomMessage", bEnter + timeStamp());
        PLogger.d(TAG, "OnAnyChatUserAtRoomMessage " + dwUserId + " bEnter " + bEnter);

        // The agent id is resolved lazily, so a user entering before the room-entry lookup can
        // still become the remote user.
        if (remoteUserId == 0) {
            remoteUserId = findRemoteUserId();
        }

        // Events for users other than the agent are only logged; the agent leaving closes its
        // streams, releases everything and finishes.
        if (dwUserId == remoteUserId) {
            if (bEnter) {
                bindRemoteVideo();
                anyChat.UserCameraControl(dwUserId, 1);
                anyChat.UserSpeakControl(dwUserId, 1);
            } else {
                anyChat.UserCameraControl(dwUserId, 0);
                anyChat.UserSpeakControl(dwUserId, 0);
                remoteVideoShown = false;
                releaseAnyChat();
                finish();
            }
        }
    }

    /**
     * Carries the connection and room settings filled in by SeatHandler. toString masks the login
     * password, and a remoteUserId of 0 makes findRemoteUserId fall back to the online-user list.
     */
    public static class VideoParams implements Serializable {
        public String serverIp;
        public int serverPort;

        public String loginUserName;
        public String loginPassword;

        public int enterRoomId;
        public String roomName;
        public String roomPassword;

        public int remoteUserId;

        @Override
        public String toString() {
            return "VideoParams{" +
                    "ip='" + serverIp + '\'' +
                    ", port=" + serverPort +
                    ", loginUserName='" + loginUserName + '\'' +
                    ", loginPassword='***'" +
                    ", roomId=" + enterRoomId +
                    ", roomName='" + roomName + '\'' +
                    ", roomPassword='" + roomPassword + '\'' +
                    ", remoteId=" + remoteUserId +
                    '}';
        }
    }

    /**
     * Returns true for every key, so Back only opens the exit dialog and all other keys are
     * consumed as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases only if no exit path has done so already. The camera helper is static on the
        // SDK class and received this activity in initAnyChat, so its context is reset every time.
        super.onDestroy();
        if (anyChat != null) {
            releaseAnyChat();
        }
        AnyChatCoreSDK.mCameraHelper.SetContext(null);
        AnyChatCoreSDK.mAudioHelper.SetContext(null);
    }

    /**
     * Listeners are registered before InitSDK, and the saved configuration is applied right after
     * it.
     */
    private void initAnyChat() {
        anyChat = AnyChatCoreSDK.getInstance(this);
        anyChat.SetBaseEvent(this);
        anyChat.SetTextMessageEvent(this);
        anyChat.SetTransDataEvent(this);
        PLogger.i(TAG, "initAnyChatSdk, anychat - mainVersin:"
                + anyChat.GetSDKMainVersion()
                + ", subVersion:" + anyChat.GetSDKSubVersion()
                + ", buildTime:" + anyChat.GetSDKBuildTime());
        config = ConfigService.LoadConfig(this);
        anyChat.InitSDK(Build.VERSION.SDK_INT, 0);
        applyConfig(config);
        anyChat.mSensorHelper.InitSensor(getApplicationContext());
        AnyChatCoreSDK.mCameraHelper.SetContext(this);
        // This check runs after applyConfig, so on that device model option 98 is forced to 0,
        // overriding the auto-rotation value set from the configuration.
        if (TextUtils.equals(Build.MODEL, "Nexus 6")) {
            AnyChatCoreSDK.SetSDKOptionInt(98, 0);
            anyChat.UserInfoControl(-1, 8, 8192, 0/*视频码率*/, "");
        }
    }

    /**
     * Picks the front camera where one can be told apart, then opens the local camera and
     * microphone.
     */
    private void initCamera() {
        if (config.mVideoOverlay != 0) {
            SurfaceHolder localHolder = localSurfaceView.getHolder();
            localHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // capture through the Java camera helper, otherwise through the SDK's own capture devices
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            PLogger.d(TAG, "openCamera");
            // The Java helper is switched to capture index 1 only when there is more than one
            // camera.
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                PLogger.d(TAG, "openCamera > 1");
                //使用前置摄像头
                AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
            }
        } else {
            String[] strVideoCaptures = anyChat.EnumVideoCapture();
            // With a single capture device nothing is selected; otherwise the first device whose
            // name contains "Front" is chosen.
            if (strVideoCaptures != null && strVideoCaptures.length > 1) {
                for (int i = 0; i < strVideoCaptures.length; i++) {
                    String strVideoCapture = strVideoCaptures[i];
                    if (strVideoCapture.indexOf("Front") >= 0) {
                        anyChat.SelectVideoCapture(strVideoCapture);
                        break;
                    }
                }
            }
        }
        anyChat.UserCameraControl(-1, 1);
        anyChat.UserSpeakControl(-1, 1);
    }

    /**
     * A non-empty room name takes precedence; otherwise the numeric roomId is used, which is 0
     * when SeatHandler set it.
     */
    private void enterRoom(int dwUserId) {
        String strRoomPwd = videoParams.roomPassword;
        String strRoomName = videoParams.roomName;
        if (!TextUtils.isEmpty(strRoomName)) {
            anyChat.EnterRoomEx(strRoomName, strRoomPwd);
            PLogger.d(TAG, "EnterRoom roomName " + strRoomName);
        } else {
            anyChat.EnterRoom(roomId, strRoomPwd);
            PLogger.d(TAG, "EnterRoom roomId " + roomId);
        }
    }

    /**
     * Uses a preset id when one exists, otherwise the first online user; for example, [1005, 1009]
     * gives 1005, and an empty or null list returns 0.
     */
    private int findRemoteUserId() {
        int userId = videoParams.remoteUserId;
        if (userId == 0) {
            int[] userArray = anyChat.GetOnlineUser();
            if (userArray != null && userArray.length != 0) {
                userId = userArray[0];
                PLogger.d(TAG, "remote userId " + userId);
            }
        }
        return userId;
    }

    private void applyConfig(ConfigEntity config) {
        // Mode 1 sets the detailed video options. The quality option is set only when the bitrate
        // is 0, and option 32 gets four times the frame rate (for example 15 fps gives 60).
        if (config.mConfigMode == 1) {
            AnyChatCoreSDK.SetSDKOptionInt(30, config.mVideoBitrate);
            if (config.mVideoBitrate == 0) {
                AnyChatCoreSDK.SetSDKOptionInt(31, config.mVideoQuality);
            }
            AnyChatCoreSDK.SetSDKOptionInt(33, config.mVideoFps);
            AnyChatCoreSDK.SetSDKOptionInt(32, config.mVideoFps * 4);
            AnyChatCoreSDK.SetSDKOptionInt(38, config.mResolutionWidth);
            AnyChatCoreSDK.SetSDKOptionInt(39, config.mResolutionHeight);
            AnyChatCoreSDK.SetSDKOptionInt(34, config.mVideoPreset);
        }
        // These options are applied in every config mode.
        AnyChatCoreSDK.SetSDKOptionInt(35, config.mConfigMode);
        AnyChatCoreSDK.SetSDKOptionInt(40, config.mEnableP2P);
        AnyChatCoreSDK.SetSDKOptionInt(92, config.mVideoOverlay);
        AnyChatCoreSDK.SetSDKOptionInt(3, config.mEnableAEC);
        AnyChatCoreSDK.SetSDKOptionInt(18, config.mUseHWCodec);
        AnyChatCoreSDK.SetSDKOptionInt(94, config.mVideoRotateMode);
        AnyChatCoreSDK.SetSDKOptionInt(96, config.mFixColorDeviation);
        AnyChatCoreSDK.SetSDKOptionInt(84, config.mVideoShowGPURender);
        AnyChatCoreSDK.SetSDKOptionInt(98, config.mVideoAutoRotation);
    }

    /**
     * Reuses one Date and one formatter, so a call at 14:23:05 returns "|142305".
     */
    private String timeStamp() {
        date.setTime(System.currentTimeMillis());
        return "|" + timeFormat.format(date);
    }

    /**
     * LinkedHashMap keeps first-insertion order; a repeated key such as "result" replaces the
     * value but keeps its original position.
     */
    Map<String, String> eventLog = new LinkedHashMap<>();
    DateFormat timeFormat = new SimpleDateFormat("HHmmss");
    Date date = new Date();

    /**
     * The dialog is shown before its content view is set. OK ends the whole session, while Cancel
     * only closes the dialog and leaves the call running.
     */
    protected void showExitDialog() {

        View entryView = LayoutInflater.from(this).inflate(R.layout.pakh_video_dialog_1, null);
        final Dialog exitDialog = new Dialog(this, R.style.pakh_video_dialog);
        exitDialog.show();
        exitDialog.setContentView(entryView);
        TextView contentTextView = (TextView) entryView.findViewById(R.id.tv_pakh_dialog_content);
        Button okButton = (Button) entryView.findViewById(R.id.btn_pakh_dialog_ok);
        Button cancelButton = (Button) entryView.findViewById(R.id.btn_pakh_dialog_cancel);
        contentTextView.setText("您确定要退出开户流程吗？");

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                releaseAnyChat();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    /**
     * Skipped while the activity is finishing. The dialog cannot be cancelled, so its OK button,
     * which releases and finishes, is the only way out.
     */
    protected void showNetworkDialog() {

        View entryView = LayoutInflater.from(this).inflate(R.layout.pakh_video_dialog_2, null);
        final Dialog exitDialog = new Dialog(this, R.style.pakh_video_dialog);
        if (!isFinishing()) {
            exitDialog.show();
            exitDialog.setContentView(entryView);
            exitDialog.setCancelable(false);
            TextView contentTextView = (TextView) entryView.findViewById(R.id.tv_pakh_dialog_content);
            Button okButton = (Button) entryView.findViewById(R.id.btn_pakh_dialog_ok);
            contentTextView.setText("您的网络中断,请重新连接");

            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    releaseAnyChat();
                    finish();
                }
            });
        } else {
            PLogger.i(TAG, "VideoActivity is finishing");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        // Reopens what onStop closed. On the first start, remoteUserId is still 0, so only the
        // local side is reopened; stopped is cleared last so that updateVideoPositions resumes
        // after the reset.
        super.onStart();
        PLogger.d(TAG, "VideoActivity onStart");

        bindRemoteVideo();
        resetVideoState();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        PLogger.d(TAG, "VideoActivity onStop");
        // Closes remote and local media and sets stopped, so the surfaces are left alone until
        // onStart.
        if (anyChat != null) {
            stopped = true;
            anyChat.UserCameraControl(remoteUserId, 0);
            anyChat.UserSpeakControl(remoteUserId, 0);
            anyChat.UserCameraControl(-1, 0);
            anyChat.UserSpeakControl(-1, 0);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        PLogger.i(TAG, "onUserLeaveHint");
        // The system calls this when the user moves the activity to the background by choice, such
        // as pressing Home; the event is logged as "userLeave" with its time.
        eventLog.put("userAction", "userLeave" + timeStamp());
    }

    public void setStatusBarColor(String startColor) {
        if (TextUtils.isEmpty(startColor)) {
            return;
        }
        if (!startColor.startsWith("#")) {
            startColor = "#" + startColor;
        }
        // Applies only on API 21 and later, where the translucent-status flag must be cleared and
        // the bar-background flag added for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(startColor));
        }
    }
}
