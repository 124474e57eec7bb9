/*
 * Runs a two-party video session and ends it with a pass, fail or exit result. It reads session
 * parameters from the launching intent, starts and configures the video SDK, connects and logs in,
 * enters a room, picks a remote user and binds local and remote video to two surfaces. SDK
 * callbacks drive each step: a successful login enters the room, room entry chooses the remote
 * user, and verdicts that arrive as text messages or transferred buffers finish the session. A 100
 * ms poller attaches each stream to its surface once it reports video; paused, remoteUserId and
 * the two bound flags are shared by lifecycle methods, callbacks and that poller. releaseSdk stops
 * timers and the SDK; ending paths call it early and onDestroy calls it again.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.network.engine.task.ContextTaskListener;
import com.network.engine.task.TaskListener;
import com.soltetra.anychat.AnyChatBaseEvent;
import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.AnyChatTextMsgEvent;
import com.soltetra.anychat.AnyChatTransDataEvent;
import com.soltetra.anychat.ConfigEntity;
import com.soltetra.anychat.ConfigService;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.ActivityStack;
import com.evtanix.plat.kaihu.manager.ActivityStack2;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.manager.router.PageRouter;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.model.VideoParams;
import com.evtanix.plat.kaihu.view.MessageDialog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActi extends BaseActivity implements AnyChatBaseEvent,
        AnyChatTextMsgEvent, AnyChatTransDataEvent {
    private SurfaceView localSurface;
    private SurfaceView remoteSurface;
    private TextView infoView;
    private static final String TAG = VideoActi.class.getSimpleName();
    private VideoParams videoParams;
    protected int roomId;
    /**
     * Stays 0 until a remote peer is chosen, and many calls skip their work while it is 0. The SDK
     * calls throughout use -1 to address the local user, for example the upload rate and the local
     * surface binding.
     */
    protected int remoteUserId = 0;
    /**
     * Set only by onPause, and only while the SDK exists. While it is set, refreshVideoSurfaces
     * does nothing; onResume or onRestart clear it after reopening media.
     */
    private boolean paused = false;
    /**
     * Each bound flag becomes true once SetVideoPos has attached that stream to its surface.
     * resumeMedia, link close and the remote user leaving reset the flags, so the poller attaches
     * the stream again.
     */
    private boolean localVideoBound = false;
    private boolean remoteVideoBound = false;
    private AnyChatCoreSDK anyChat;
    /**
     * Created as a daemon timer, so it does not keep the process alive. releaseSdk cancels it and
     * sets the field to null.
     */
    private Timer pollTimer = new Timer(true);
    private TimerTask pollTask;
    private Handler pollHandler;
    private ConfigEntity config;
    /**
     * Stays 0 until the login callback stores the id the SDK assigned. onBackPressed uses it to
     * choose between two analytics events.
     */
    private int selfUserId = 0;
    private TaskListener taskCallback;
    private MessageDialog interceptDialog;
    private LinearLayout rateLayout;
    private TextView uploadRateView;
    private TextView downloadRateView;
    private Timer rateTimer;
    /**
     * Collects callback outcomes and user actions under fixed keys, so a repeated event overwrites
     * the earlier value. onDestroy uploads the map as JSON unless the session runs as a plugin.
     */
    Map<String,String> logParams = new android.support.v4.util.ArrayMap<String, String>();

    /**
     * The parameters travel as the string from toString. parseParams reads the string back with
     * new JSONObject, so it must be JSON for the fields to be filled; on a JSONException the stack
     * trace is printed and the defaults stay.
     */
    public static Intent newIntent(Context context, VideoParams params) {
        Intent intent = new Intent(context, VideoActi.class);
        intent.putExtra("videoParams", params.toString());
        return intent;
    }

    @Override
    public void initView(Bundle params) {
        super.initView(params);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (DeviceUtil.useHxLayout(that)) {
            setContentView(R.layout.page_video_hx);

        } else {
            setContentView(R.layout.page_video);
        }
        if(DeviceUtil.isHangUpMode(that)){
            setLeftTvText(R.string.hang_up);
        }
        setMidText(R.string.video_title);
        setRightClickType(3);
        registerHomeReceiver();
        // The order matters here. parseParams comes before initSdk because applyConfig reads
        // videoParams for the app guid. setupCamera needs both the config loaded in initSdk and
        // localSurface found in bindViews. At this point remoteUserId is still 0, so
        // bindRemoteVideo returns without doing anything.
        parseParams();
        initSdk();
        bindViews();

        bindRemoteVideo();
        setupCamera();

        connectAndLogin();
        startPolling();
        showInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a stop, onRestart runs before onResume and has already reopened media and cleared
        // the flag. This branch therefore covers a pause that was not followed by a stop.
        if (paused) {
            bindRemoteVideo();
            resumeMedia();
            paused = false;
        }

        //用户行为事件分析
        onEventWithQsName("g_page_spjz_sxsp");
    }

    @Override
    protected Permission[] getReqPermissions() {
        return new Permission[]{Permission.CAMERA, Permission.RECORD_AUDIO};
    }

    /**
     * The null check keeps a single timer. updateRate runs on the UI thread at once and then every
     * 2000 ms until releaseSdk cancels the timer. findRemoteUser calls this in rate mode.
     */
    private void startRatePolling() {
        if (rateTimer == null) {
            rateLayout.setVisibility(View.VISIBLE);
            rateTimer = new Timer();
            rateTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateRate(remoteUserId);
                        }
                    });
                }
            }, 0, 2000);
        }

    }

    /**
     * Restyles the info view only when the parameters hold non-empty info text; otherwise the
     * layout stays as it is. It is called at start-up and again after every room-entry callback.
     */
    private void showInfo() {
        TextView info = (TextView) findViewById(R.id.video_info);
        if (videoParams != null && !TextUtils.isEmpty(videoParams.getInfoText())) {
            Log.d(TAG, "showInfo " + videoParams.getInfoText());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) info.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = getResources().getDimensionPixelSize(
                    R.dimen.dimen_160_dip);
            info.setLayoutParams(params);
            info.setBackgroundColor(getResources().getColor(R.color.black));
            info.setAlpha(0.6f);
            info.setTextColor(getResources().getColor(R.color.white));
            info.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.dimen_30_dip),
                    getResources()
                            .getDimensionPixelSize(R.dimen.dimen_28_dip), 0, 0);
            info.setText(videoParams.getInfoText());
        }
    }

    /**
     * Queries the same state item for the local user (-1) and for the given user, then divides
     * each by 1000 before formatting. For example, a raw 25600 shows as 25.6 in the string
     * resource. The method does nothing once releaseSdk has nulled anyChat.
     */
    private void updateRate(int userId) {
        if (anyChat != null) {
            float up = anyChat.QueryUserStateInt(-1, 9);
            up /= 1000f;
            float down = anyChat.QueryUserStateInt(userId, 9);
            down /= 1000f;

            String upString = String.format(getString(R.string.upload_rate), up);
            uploadRateView.setText(upString);

            String downString = String.format(getString(R.string.download_rate), down);
            downloadRateView.setText(downString);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops camera and audio for the remote user and for the local user, and sets paused so
        // the poller stops binding surfaces until resume.
        if (anyChat != null) {
            paused = true;
            anyChat.UserCameraControl(remoteUserId, 0);
            anyChat.UserSpeakControl(remoteUserId, 0);
            anyChat.UserCameraControl(-1, 0);
            anyChat.UserSpeakControl(-1, 0);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        bindRemoteVideo();
        resumeMedia();
        paused = false;
    }

    /**
     * Reopens local media, and remote media when a peer is known. It clears both bound flags so
     * the poller calls SetVideoPos again on the next tick that reports video.
     */
    private void resumeMedia() {
        if (anyChat != null) {
            if (remoteUserId != 0) {
                anyChat.UserCameraControl(remoteUserId, 1);
                anyChat.UserSpeakControl(remoteUserId, 1);
            }
            anyChat.UserCameraControl(-1, 1);
            anyChat.UserSpeakControl(-1, 1);
            remoteVideoBound = false;
            localVideoBound = false;
        }
    }

    /**
     * Which local preview the session uses depends on the device. Only the alternate layout makes
     * its info view scrollable. Both branches hide the preview they do not use.
     */
    private void bindViews() {
        remoteSurface = (SurfaceView) findViewById(R.id.surface_remote);
        rateLayout = (LinearLayout) findViewById(R.id.ll_rate);
        uploadRateView = (TextView) findViewById(R.id.video_up_rate);
        downloadRateView = (TextView) findViewById(R.id.video_down_rate);
        if (DeviceUtil.useAltLocalView(that)) {
            // 使用另一套本地预览布局
            findViewById(R.id.surface_local_ll_wanlian)
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.surface_local).setVisibility(View.GONE);
            localSurface = (SurfaceView) findViewById(R.id.surface_local_wanlian);
            infoView = (TextView) findViewById(R.id.midInfo_wanlian);
            infoView.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else {
            findViewById(R.id.surface_local_ll_wanlian).setVisibility(
                    View.GONE);
            findViewById(R.id.surface_local).setVisibility(View.VISIBLE);
            localSurface = (SurfaceView) findViewById(R.id.surface_local);
            infoView = (TextView) findViewById(R.id.midInfo);
        }
        // 由摄像头辅助类采集时，本地预览面板交给它管理
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            // addCallback makes the helper receive the surface's create, change and destroy events
            // for the local preview.
            localSurface.getHolder().addCallback(
                    AnyChatCoreSDK.mCameraHelper);
        }
    }

    /**
     * Does nothing until the SDK exists and a remote user is chosen. It binds through the video
     * helper only when option 83 equals 5; in the other case refreshVideoSurfaces attaches the
     * remote surface with SetVideoPos.
     */
    private void bindRemoteVideo() {
        if (anyChat == null || remoteUserId == 0) {
            return;
        }
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            int index = anyChat.mVideoHelper.bindVideo(remoteSurface
                    .getHolder());
            anyChat.mVideoHelper.SetVideoUser(index, remoteUserId);
        }
    }

    /**
     * roomId may come out 0 or negative here. enterRoom or the room-entry callback then replaces
     * it.
     */
    private void parseParams() {
        String videoParamsJson = getIntent().getStringExtra("videoParams");
        videoParams = new VideoParams();
        try {
            videoParams.parse(new JSONObject(videoParamsJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        videoParams.init(that);
        roomId = videoParams.getRoomId();
    }

    /**
     * The listeners are registered before InitSDK. The saved config is loaded first and applied
     * only after InitSDK has run.
     */
    private void initSdk() {
        anyChat = new AnyChatCoreSDK();
        anyChat.SetBaseEvent(this);
        anyChat.SetTextMessageEvent(this);
        anyChat.SetTransDataEvent(this);
        config = ConfigService.LoadConfig(that);
        anyChat.InitSDK(android.os.Build.VERSION.SDK_INT, 0);
        applyConfig(config);
        anyChat.mSensorHelper.InitSensor(that);
        AnyChatCoreSDK.mCameraHelper.SetContext(that);
        // On this one device model, option 98 is forced to 0 after applyConfig, which overrides
        // the configured value.
        if (TextUtils.equals(Build.MODEL, "Nexus 6")) {
            AnyChatCoreSDK.SetSDKOptionInt(98, 0);
            anyChat.UserInfoControl(-1, 8, 0x2000, 0, "");
        }
    }

    /**
     * Connect and Login are issued back to back without waiting for each other. Their outcomes
     * arrive later in OnAnyChatConnectMessage and OnAnyChatLoginMessage.
     */
    private void connectAndLogin() {
        String serverIp = videoParams.getServerIp();
        int serverPort = videoParams.getServerPort();
        Logger.log(TAG, "Connect ip " + serverIp + " port " + serverPort);
        anyChat.Connect(serverIp, serverPort);
        String username = videoParams.getLoginName();
        String password = videoParams.getLoginPwd();
        Logger.log(TAG, "Login userName " + username);
        anyChat.Login(username, password);
    }

    /**
     * The timer first fires after 1000 ms and then every 100 ms. The handler is assigned after
     * scheduling, and that 1 s delay plus the null check cover the gap. The no-argument Handler
     * uses the looper of the thread that calls this method, so refreshVideoSurfaces runs there.
     */
    private void startPolling() {
        pollTask = new TimerTask() {

            @Override
            public void run() {
                // releaseSdk nulls pollHandler under the same lock, so no message is posted once
                // release has passed that block.
                synchronized (that) {
                    if (pollHandler != null) {
                        Message msg = new Message();
                        pollHandler.sendMessage(msg);
                    }
                }
            }
        };
        pollTimer.schedule(pollTask, 1000, 100);
        pollHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                refreshVideoSurfaces();
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Push buffers are set on the local surface only when the configured overlay is non-zero. The
     * front camera is chosen only when there is more than one camera; the enumerated branch takes
     * the first name containing "Front". If no name matches, the capture device stays unchanged.
     * Local camera and audio are opened in every case.
     */
    private void setupCamera() {
        if (config.mVideoOverlay != 0) {
            localSurface.getHolder().setType(
                    SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            Logger.log(TAG, "openCamera");
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                // 默认打开前置摄像头
                Logger.log(TAG, "openCamera > 1");
                AnyChatCoreSDK.mCameraHelper
                        .SelectVideoCapture(AnyChatCoreSDK.mCameraHelper
                                .CAMERA_FACING_FRONT);

            }
        } else {

            String[] vCapture = anyChat.EnumVideoCapture();
            if (vCapture != null && vCapture.length > 1) {
                for (int i = 0; i < vCapture.length; i++) {
                    if (vCapture[i].indexOf("Front") >= 0) {// 默认使用前置摄像头
                        anyChat.SelectVideoCapture(vCapture[i]);
                        break;
                    }
                }
            }

        }
        anyChat.UserCameraControl(-1, 1);
        anyChat.UserSpeakControl(-1, 1);

    }

    /**
     * Timers and the handler stop first, so no poll or rate update reaches the SDK during
     * teardown. The listeners are removed before Logout and Release. Each step is null-checked,
     * and anyChat is set to null at the end, so the repeated calls from dialogs, verdicts and
     * onDestroy skip work already done.
     */
    private void releaseSdk() {

        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        synchronized (that) {
            if (pollHandler != null) {
                pollHandler = null;
            }
        }
        if (rateTimer != null) {
            rateTimer.cancel();
            rateTimer = null;
            rateLayout.setVisibility(View.GONE);
        }

        if (anyChat != null) {
            Logger.log(TAG, "anychat release" );
            anyChat.mSensorHelper.DestroySensor();

            if (remoteUserId != 0) {
                anyChat.UserCameraControl(remoteUserId, 0);
                anyChat.UserSpeakControl(remoteUserId, 0);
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // In plugin mode the log is not uploaded; the caller gets the outcome through setResult
        // instead.
        if(!videoParams.isPlugin()){
            logParams.put("logType", "videoWitness");
            JSONObject json = new JSONObject(logParams);
            Analytics.getInstance(that).uploadLog(
                    null,
                    json.toString(), "videoWitness");
        }

        // This may run after an earlier release; the null checks inside make it skip the parts
        // already cleared.
        releaseSdk();
        AnyChatCoreSDK.mCameraHelper.SetContext(null);
        AnyChatCoreSDK.mAudioHelper.SetContext(null);
        unregisterHomeReceiver();
    }

    /**
     * Each stream is attached once, when the SDK reports camera state 2 and a non-zero width for
     * it; until then every 100 ms tick retries. When option 83 is not 5, the holder is fixed to
     * RGB_565 at the video's size first, for example 640x480, before SetVideoPos.
     */
    private void refreshVideoSurfaces() {
        if (paused) {
            return;
        }
        if (!remoteVideoBound && anyChat != null
                && anyChat.GetCameraState(remoteUserId) == 2 //远程视频已经打开
                && anyChat.GetUserVideoWidth(remoteUserId) != 0 //远程视频ｗ不为空
                ) {
            SurfaceHolder remoteHolder = remoteSurface.getHolder();
            if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                remoteHolder.setFormat(PixelFormat.RGB_565);
                remoteHolder.setFixedSize(anyChat.GetUserVideoWidth(remoteUserId),
                        anyChat.GetUserVideoHeight(remoteUserId));
            }
            Surface remoteSurfaceObj = remoteHolder.getSurface();
            anyChat.SetVideoPos(remoteUserId, remoteSurfaceObj, 0, 0, 0, 0);
            remoteVideoBound = true;
        }

        if (!localVideoBound && anyChat != null && anyChat.GetCameraState(-1) == 2
                && anyChat.GetUserVideoWidth(-1) != 0) {
            SurfaceHolder localHolder = localSurface.getHolder();
            if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                localHolder.setFormat(PixelFormat.RGB_565);
                localHolder.setFixedSize(anyChat.GetUserVideoWidth(-1),
                        anyChat.GetUserVideoHeight(-1));
            }
            Surface localSurfaceObj = localHolder.getSurface();
            anyChat.SetVideoPos(-1, localSurfaceObj, 0, 0, 0, 0);
            localVideoBound = true;
        }

    }

    /**
     * Custom values are pushed only in config mode 1. The quality setting applies only when the
     * bitrate is 0. Option 32 receives four times the frame rate, so 15 fps gives 60. The
     * remaining options are set in every mode.
     */
    private void applyConfig(ConfigEntity config) {
        if (config.mConfigMode == 1) // 自定义视频参数配置
        {
            AnyChatCoreSDK.SetSDKOptionInt(30, config.mVideoBitrate);
            if (config.mVideoBitrate == 0) // 动态码率
            {
                AnyChatCoreSDK.SetSDKOptionInt(31, config.mVideoQuality);
            }
            AnyChatCoreSDK.SetSDKOptionInt(33, config.mVideoFps);
            AnyChatCoreSDK.SetSDKOptionInt(32, config.mVideoFps * 4);
            AnyChatCoreSDK.SetSDKOptionInt(38, config.mResolutionWidth);
            AnyChatCoreSDK.SetSDKOptionInt(39, config.mResolutionHeight);
            AnyChatCoreSDK.SetSDKOptionInt(34, config.mVideoPreset);
        }
        AnyChatCoreSDK.SetSDKOptionInt(35, config.mConfigMode);

        AnyChatCoreSDK.SetSDKOptionInt(40, config.mEnableP2P);
        AnyChatCoreSDK.SetSDKOptionInt(92, config.mVideoOverlay);
        AnyChatCoreSDK.SetSDKOptionInt(3, config.mEnableAEC);
        AnyChatCoreSDK.SetSDKOptionInt(18, config.mUseHWCodec);// 视频硬编码

        AnyChatCoreSDK.SetSDKOptionInt(94, config.mVideoRotateMode);
        // 调节颜色校正
        AnyChatCoreSDK.SetSDKOptionInt(96, config.mFixColorDeviation);
        // 视频通话录像GPU渲染效果
        AnyChatCoreSDK.SetSDKOptionInt(84, config.mVideoShowGPURender);
        AnyChatCoreSDK.SetSDKOptionInt(98, config.mVideoAutoRotation);
        // The app guid is sent only when the parameters enable it and the guid is non-empty.
        if (videoParams != null && videoParams.isAppGuidEnabled()
                && !TextUtils.isEmpty(videoParams.getAppGuid())) {
            Logger.log(TAG, "setAppGuid " + videoParams.getAppGuid());
            AnyChatCoreSDK.SetSDKOptionString(300, videoParams.getAppGuid());
        }
    }

    /**
     * Only the exact strings "verified" and "unverified" end the session. Any other text goes to
     * the info view.
     */
    @Override
    public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid,
            boolean bSecret, String message) {
        Logger.log(TAG, "OnAnyChatTextMessage " + dwFromUserid + " dwToUserid " +
                dwToUserid + " message " + message);
        if ("verified".equals(message)) {
            logParams.put("result", "passed");
            setResultInfo(1,"SYS:10000");
            onVerified();
        } else if ("unverified".equals(message)) {
            logParams.put("result", "unPassed");
            setResultInfo(-1,"SYS:10001");
            onUnverified();
        } else {
            showTextInfo(message);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // An exit through the dialog later overwrites this with "back".
        logParams.put("userAction", "userLeave");
    }

    /**
     * Every occurrence of "USR:0:" is removed before display, so "USR:0:Hello" shows as "Hello".
     * Null or empty text leaves the view unchanged.
     */
    private void showTextInfo(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (message.contains("USR:0:")) {
                message = message.replace("USR:0:", "");
            }
            infoView.setText(message);
        }
    }

    // 成功的处理
    private void onVerified() {
        // Releasing first stops further SDK callbacks before the result goes out. Outside plugin
        // mode the activity stays open until the server reply reaches the task callback, which
        // moves on when the result equals "1".
        releaseSdk();
        submitResult("1", "verified");
        //用户行为事件分析
        onEventWithQsName("g_spjz_pass");
        if (videoParams.isPlugin()) {
            finish();
        }
    }

    /**
     * Protected, so a subclass can choose a different next page after a successful submit.
     */
    protected void goToNextActivity() {
        goPopNextCls(VideoBeforeActi.class);
    }

    // 不成功的处理
    private void onUnverified() {
        // With the dialog setting on, the user must dismiss the dialog before finishOrRetry runs;
        // otherwise it runs at once.
        releaseSdk();
        submitResult("-1", "unverified");
        //用户行为事件分析
        onEventWithQsName("g_spjz_fail");

        if (videoParams.isShowDialog()) {
            showUnverifiedDialog();
        } else {
            finishOrRetry();
        }
    }

    private void finishOrRetry() {
        // A plugin session, or a device without retry, simply finishes. Otherwise a progress query
        // is sent, and its reply is handled in the task callback branches that open the next page.
        if (videoParams.isPlugin() || !DeviceUtil.isRetryEnabled(that)) {
            finish();
            return;
        } else {
            showProgressDialog(R.string.loading);
        }
        addTaskId(Analytics.getInstance(that).queryProgress(getTaskCallback(), true));
    }

    /**
     * Has an effect only in plugin mode, and a later call replaces the earlier result. The codes
     * used in this class are 1 for a pass, -1 for a failure or an unrouted message, 2 for connect,
     * login, room or link failures, 3 for a user exit, 4 to 7 for SYS:10007 to SYS:10010, and 2
     * with ths:10003 when the remote user leaves.
     */
    private void setResultInfo(int code, String message) {
        //插件调用
        if (videoParams.isPlugin()) {
            Intent intent = new Intent();
            intent.putExtra("videoResult", code);
            intent.putExtra("anychatRsp",message);
            that.setResult(RESULT_OK, intent);
        }
    }

    /**
     * Both cancelling and pressing OK lead to finishOrRetry, so the outcome does not depend on how
     * the dialog is closed.
     */
    private void showUnverifiedDialog() {
        if (!isFinishing()) {
            MessageDialog dialog = new MessageDialog(that, true);
            dialog.setMessage(R.string.error_unverified);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finishOrRetry();
                }
            });
            dialog.setPositiveButton(R.string.ok,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finishOrRetry();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Only the exit button ends the session. It records "back", notifies the peer and releases,
     * then finishes.
     */
    private void showExitDialog() {
        if (!isFinishing()) {
            MessageDialog dialog = new MessageDialog(that, false);
            dialog.setMessage(R.string.video_exit);
            dialog.setPositiveButton(R.string.exit, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    logParams.put("userAction", "back");
                    sendExitAndFinish();
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * 通知对方退出视频并释放资源
     */
    private void sendExitAndFinish() {
        // The notice must be sent before releaseSdk, because release sets anyChat to null. In rate
        // mode it goes to -1; otherwise it goes to the remote user. The method does not finish the
        // activity itself, so every caller calls finish afterwards.
        if (anyChat != null) {
            byte[] msg = "SYS:10002".getBytes();
            if (DeviceUtil.isRateMode(that)) {
                anyChat.TransBuffer(-1, msg, msg.length);
            } else {
                anyChat.TransBuffer(remoteUserId, msg, msg.length);
            }
        }
        releaseSdk();
        setResultInfo(3,"ths:10001");
        onEventWithQsName("kh_btn_videoing_back");
    }

    /**
     * super is not called, so the back key only opens the exit dialog. The analytics event depends
     * on whether login has assigned selfUserId.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
        if(selfUserId == 0){
            onEventWithQsName("g_click_spjz_btn_back");
        }else {
            onEventWithQsName("g_click_spjz_btn_videoing_back");
        }
    }

    @Override
    protected void clickLeftLayout() {
        showExitDialog();
        onEventWithQsName("g_click_spjz_btn_videoing_back");
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        Logger.log(TAG, "OnAnyChatConnectMessage " + bSuccess);
        logParams.put("OnAnyChatConnectMessage",String.valueOf(bSuccess));
        // On failure the intercept dialog releases the SDK and either shows a message or finishes.
        if (bSuccess) {
            //用户行为事件分析
            onEventWithQsName("g_spjz_connect_succ");
        } else {
            //用户行为事件分析
            onEventWithQsName("g_spjz_connect_fail");

            setResultInfo(2,"ths:10002");
            showInterceptDialog();
        }
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        // The id is stored even when login fails.
        selfUserId = dwUserId;
        logParams.put("OnAnyChatLoginMessage",String.valueOf(dwErrorCode == 0));
        Logger.log(TAG, "OnAnyChatLoginMessage dwUserId " + dwUserId + " dwErrorCode " +
                dwErrorCode);
        if(dwErrorCode == 0){
            enterRoom(dwUserId);
        }else {
            //用户行为事件分析
            onEventWithQsName("kh_service_login_failed");

            setResultInfo(2,"ths:10002");
            showInterceptDialog();
        }
    }

    /**
     * In id mode, a room id of 0 or less falls back to the user's own login id; for example roomId
     * 0 with userId 1234 enters room 1234.
     */
    private void enterRoom(int userId){
        String roomPwd =  videoParams.getRoomPwd();
        if(videoParams.isRoomByName()){
            String roomname = videoParams.getRoomName();
            anyChat.EnterRoomEx(roomname, roomPwd);
            Logger.log(TAG, "EnterRoom roomName " + roomname);
        }else {
            if(roomId <= 0){
                roomId = userId;
            }
            anyChat.EnterRoom(roomId, roomPwd);
            Logger.log(TAG, "EnterRoom roomId " + roomId);
        }
        //用户行为事件分析
        onEventWithQsName("kh_service_login_succ");

    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        logParams.put("OnAnyChatEnterRoomMessage",String.valueOf(dwErrorCode == 0));
        Logger.log(TAG, "OnAnyChatEnterRoomMessage dwRoomId " + dwRoomId +
                " dwErrorCode " + dwErrorCode);
        showInfo();

        // If the parameters gave no room, the id the SDK reports is adopted here, so the check
        // below passes for that room.
        if(roomId ==0){
            roomId = dwRoomId;
        }

        // A matching room is required before media is set up. A callback for another room is still
        // logged, and is treated as a failure only when its error code is non-zero.
        if (dwErrorCode == 0 && dwRoomId == roomId) {
            remoteUserId = findRemoteUser();
            if (remoteUserId != 0) {
                bindRemoteVideo();

                // On the device models these flags select, local camera and audio are closed and
                // reopened before the remote media is opened.
                if (DeviceUtil.needsLocalRestart(that)
                        || DeviceUtil.needsLocalReopen(that)
                        || DeviceUtil.needsLocalRefresh(that)) {
                    // 重新打开本地音视频
                    anyChat.UserCameraControl(-1, 0);
                    anyChat.UserSpeakControl(-1, 0);
                    anyChat.UserCameraControl(-1, 1);
                    anyChat.UserSpeakControl(-1, 1);
                }
                anyChat.UserCameraControl(remoteUserId, 1);
                anyChat.UserSpeakControl(remoteUserId, 1);
            }
        }
        if(dwErrorCode == 0) {
            //用户行为事件分析
            onEventWithQsName("g_spjz_room_succ");
        }else {
            //用户行为事件分析
            onEventWithQsName("g_spjz_room_fail");
            setResultInfo(2,"ths:10002");
            releaseSdk();
            finish();
        }
    }

    /**
     * A remote id from the parameters wins; otherwise the first online user is taken, and the
     * result stays 0 when the list is null or empty. It also starts rate polling in rate mode
     * whenever a peer is found.
     */
    private int findRemoteUser() {
        int remoteId = videoParams.getRemoteUserId();
        if (remoteId == 0) {
            int[] userList = anyChat.GetOnlineUser();
            if (userList != null && userList.length != 0) {
                remoteId = userList[0];
                Logger.log(TAG, "remote userId " + remoteId);
            }
        }
        if (remoteId != 0 && DeviceUtil.isRateMode(that)) {
            startRatePolling();
        }
        return remoteId;
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        logParams.put("OnAnyChatOnlineUserMessage",String.valueOf(dwUserNum));
        Logger.log(TAG, "OnAnyChatOnlineUserMessage userNum " + dwUserNum +
                " roomId " + dwRoomId);
        // Any change in the online list reopens media and clears both bound flags, so surfaces are
        // attached again on the next poll.
        resumeMedia();
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        logParams.put("OnAnyChatUserAtRoomMessage",String.valueOf(bEnter));
        Logger.log(TAG, "OnAnyChatUserAtRoomMessage " + dwUserId + " bEnter " +
                bEnter);
        // The remote peer is chosen lazily here when room entry found no one. Events for any other
        // user are then ignored.
        if (remoteUserId == 0) {
            remoteUserId = findRemoteUser();
        }
        if (dwUserId == remoteUserId) {
            if (bEnter) {
                bindRemoteVideo();

                anyChat.UserCameraControl(dwUserId, 1);
                anyChat.UserSpeakControl(dwUserId, 1);
            } else {
                anyChat.UserCameraControl(dwUserId, 0);
                anyChat.UserSpeakControl(dwUserId, 0);
                remoteVideoBound = false;
                // The remote user leaving counts as an interruption. showInterceptDialog releases
                // the SDK and ends the activity, now or when its dialog closes.
                setResultInfo(2,"ths:10003");
                showInterceptDialog();
            }
        }
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        logParams.put("OnAnyChatLinkCloseMessage",String.valueOf(dwErrorCode == 0));
        Logger.log(TAG, "OnAnyChatLinkCloseMessage " + dwErrorCode);
        // showInterceptDialog can release the SDK and set anyChat to null first, which is why the
        // stop calls below check anyChat.
        setResultInfo(2,"ths:10002");
        showInterceptDialog();
        if (remoteVideoBound && anyChat != null) {
            anyChat.UserCameraControl(remoteUserId, 0);
            anyChat.UserSpeakControl(remoteUserId, 0);
            remoteVideoBound = false;
        }
        if (localVideoBound && anyChat != null) {
            anyChat.UserCameraControl(-1, 0);
            anyChat.UserSpeakControl(-1, 0);
            localVideoBound = false;
        }
        //用户行为事件分析
        onEventWithQsName("g_spjz_service_stop");
    }

    protected void submitResult(String code, String message) {
        // Plugin sessions never submit to the server. A progress dialog appears only for the
        // success code "1", and the reply is handled in getTaskCallback.
        if (!videoParams.isPlugin()) {
            if (code.equals("1")) {
                showProgressDialog(R.string.loading);
            }
            addTaskId(Analytics.getInstance(that).submitVideoResult(getTaskCallback(), code,
                    message));
        }
    }

    @Override
    public void OnAnyChatTransFile(int dwUserId, String FileName,
            String TempFilePath, int dwFileLength, int wParam, int lParam, int dwTaskId) {

    }

    /**
     * Created lazily and reused for every request this activity sends. handleError dismisses
     * progress, finishes only for error type 23, and returns false. handleMessage moves to the
     * next activity when type 3079 carries "1". Type 5892 refreshes the page stack, and types 5890
     * and 5891 clear the stack to the next page, open it and finish.
     */
    private TaskListener getTaskCallback() {
        if (taskCallback == null) {
            taskCallback = new ContextTaskListener(that) {

                @Override
                public boolean handleError(int channel, int taskId, int errorType,
                        int resultCode, Object error) {
                    dismissProgressDialog();
                    if (errorType == 23) {
                        finish();
                    }
                    return false;
                }

                @Override
                public void handleMessage(int type, int arg,
                        Object result) {

                    if (type == 3079) {
                        if (result != null && "1".equals(result)) {
                            dismissProgressDialog();
                            goToNextActivity();
                            finish();
                        }

                    } else if (type == 5892) {
                        ActivityStack2.getInstance(that)
                                .refresh(that);
                    } else if (type == 5890
                            || type == 5891) {

                        dismissProgressDialog();
                        Class<?> cls = ActivityStack2.getInstance(
                                that).getNextPage();
                        if (cls != null) {
                            ActivityStack.getInstance().clearTo(
                                    cls.getName());
                            goTo(cls);
                        }
                        finish();
                    }
                }
            };
        }
        return taskCallback;
    }

    /**
     * The guard prevents a second dialog while one is showing and prevents any action once the
     * activity is finishing. The SDK is released before the user sees the message.
     */
    private void showInterceptDialog() {
        if (!isFinishing()
                && (interceptDialog == null || !interceptDialog.isShowing())) {
            releaseSdk();
            if (videoParams.isShowDialog()) {
                interceptDialog = new MessageDialog(that,
                        true);
                interceptDialog.setMessage(R.string.video_intercept);
                interceptDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                interceptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                interceptDialog.show();
            } else {
                finish();
            }

        }
    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserId, byte[] buf, int le) {
        // The bytes are decoded with the platform default charset. The result defaults to unPassed
        // and is overwritten only by SYS:10000.
        String text = new String(buf, 0, le);
        logParams.put("OnAnyChatTransBuffer",text);
        Logger
                .log(TAG, "OnAnyChatTransBuffer "
                        + text);
        logParams.put("result", "unPassed");
        if ("SYS:10000".equals(text)) {
            logParams.put("result", "passed");
            setResultInfo(1,text);
            onVerified();
        } else {
            // The router is checked before the fixed codes, so a text it resolves navigates away
            // even if it equals one of the codes below. That path clears the activity stack from
            // PhoneVerificationActi onward before opening the page.
            Class<?> jumpCls = PageRouter.getInstance().resolve(that,
                    text);
            if (jumpCls != null) {
                setResultInfo(-1,text);
                ActivityStack.getInstance().clearFrom(PhoneVerificationActi.class.getName());
                PageRouter.getInstance().setCurrent(jumpCls);
                goTo(jumpCls);
                releaseSdk();
                finish();
            } else if ("SYS:10001".equals(text)) {
                setResultInfo(-1,text);
                onUnverified();
            } else if ("SYS:10004".equals(text)) {
                setResultInfo(-1,text);
                if (anyChat != null) {
                    anyChat.SendTextMessage(remoteUserId, 0, "SYS:10005");
                }
            } else if ("SYS:10007".equals(text)) {
                setResultInfo(4,text);
                releaseSdk();
                finish();
            } else if ("SYS:10008".equals(text)) {
                setResultInfo(5,text);
                releaseSdk();
                finish();
            } else if ("SYS:10009".equals(text)) {
                setResultInfo(6,text);
                releaseSdk();
                finish();
            } else if ("SYS:10010".equals(text)) {
                setResultInfo(7,text);
                releaseSdk();
                finish();
            }else{
                setResultInfo(-1,text);
                releaseSdk();
                finish();
            }
        }
    }

    @Override
    public void OnAnyChatTransBufferEx(int dwUserId, byte[] buf, int len,
            int wparam, int lparam, int taskid) {

    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] bydata, int ilen) {

    }

    /**
     * Only in hang-up mode does the home action notify the peer, release the SDK and finish;
     * otherwise it only runs the base behaviour.
     */
    @Override
    protected void onHomeAction() {
        super.onHomeAction();
        if (DeviceUtil.isHangUpMode(that)) {
            sendExitAndFinish();
            finish();
        }
    }
}
