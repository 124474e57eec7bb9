/*
 * Runs a one-to-one video session screen: it reads VideoParams from the launching Intent, sets up
 * and configures the AnyChat core SDK, and shows the local and remote camera streams on two
 * surfaces. It connects in one of two ways: directly (connect, then login, then enter a room or
 * place a video call) or through a queue login driven by QueueManager. SDK callbacks then drive
 * the session: room and user events open and close streams, text and transparent-buffer messages
 * carry the verification outcome that ends the session, and link loss shows an exit prompt. A 100
 * ms timer attaches surfaces once video sizes are known, and a 2 s timer checks delay. Results
 * reach the caller through setResult only for web video, and releaseAnyChat stops the timers and
 * SDK state before the activity finishes.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import lib.common.base.event.DataFilter;
import message.bus.core.base.handler.center.MessageCenter;

import com.soltetra.anychat.AnyChatBaseEvent;
import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.AnyChatTextMsgEvent;
import com.soltetra.anychat.AnyChatTransDataEvent;
import com.soltetra.anychat.ConfigEntity;
import com.soltetra.anychat.ConfigService;
import com.soltetra.anychat.login.AnyChatLoginEvent;
import com.soltetra.anychat.main.AnyChatCallbackEvent;
import com.soltetra.anychat.main.AnyChatInitOpt;
import com.soltetra.anychat.main.AnyChatLinkCloseEvent;
import com.soltetra.anychat.main.AnyChatResult;
import com.soltetra.anychat.main.AnyChatSDK;
import com.soltetra.anychat.video.AnyChatVideoCallEvent;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.VideoBeforeActi;
import com.evtanix.plat.kaihu.activity.adapter.AnyChatMessageAdapter;
import com.evtanix.plat.kaihu.activity.khstep.queue.QueueListener;
import com.evtanix.plat.kaihu.activity.khstep.queue.QueueManager;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.model.VideoParams;
import com.evtanix.plat.kaihu.support.NetworkManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.support.QsUtil;
import com.evtanix.plat.kaihu.support.SwitchConfig;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.PermissionUtils;
import com.evtanix.plat.kaihu.view.AutoFitSurfaceView;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for several SDK callback interfaces at once; initAnyChat registers it for
 * base, text, transparent-data and video-call events, and the queue and link-close hooks are
 * registered in connectAnyChat and onServiceNotify.
 */
public class VideoActi extends BaseActivity implements AnyChatBaseEvent, AnyChatTextMsgEvent, AnyChatTransDataEvent, AnyChatVideoCallEvent,QueueListener ,com.soltetra.anychat.AnyChatVideoCallEvent, AnyChatLinkCloseEvent,DataFilter {
    private static final String TAG = VideoActi.class.getSimpleName();
    /**
     * Set in initAnyChat and set to null in releaseAnyChat. Timers, dialogs and late callbacks can
     * run after a release, so most users of this field check for null first.
     */
    protected AnyChatCoreSDK anyChat;
    /**
     * A value of 0 means no remote user is known yet. getRemoteUserId fills it on room entry or
     * when a user enters the room, and it is reused to open, close and bind the remote stream.
     */
    protected int remoteUserId = 0;
    /**
     * Starts from the params. enterRoom falls back to the login user id, the enter-room callback
     * adopts the server's room when it is still 0, and an accepted call sets it to dwParam.
     * releaseAnyChat leaves this room.
     */
    protected int roomId;
    protected VideoParams videoParams;
    private TextView witnessPromptView;
    private AutoFitSurfaceView localSurfaceView;
    private SurfaceView remoteSurfaceView;
    private ConfirmDialog exitDialog;
    private ListView messageList;
    private AnyChatMessageAdapter messageAdapter;
    /**
     * Set in onPause and cleared by onRestart or onResume. While it is true, bindVideoSurfaces
     * does nothing, so the refresh timer does not attach surfaces.
     */
    private boolean paused = false;
    /**
     * These two flags make surface binding a one-time action. enableRemoteStreams and user-leave
     * handling reset them, so the next refresh tick binds again.
     */
    private boolean localVideoBound = false;
    private boolean remoteVideoBound = false;
    private ImageView witnessIcon;
    /**
     * Debounces the camera-switch button. onRightClick clears it, and uiHandler message 1 sets it
     * back one second later.
     */
    private boolean switchAllowed = true;
    /**
     * A daemon timer, so it does not keep the process alive. releaseAnyChat cancels it and sets it
     * to null.
     */
    private Timer refreshTimer = new Timer(true);
    private TimerTask refreshTask;
    /**
     * Guarded by the activity's monitor. Setting it to null in releaseAnyChat makes any later
     * timer tick skip posting.
     */
    private Handler refreshHandler;
    /**
     * Stops enableRemoteStreams from reopening the remote stream on every call. onPause and
     * releaseAnyChat clear it, so the next call opens the remote stream again.
     */
    private boolean cameraOpened = false;
    /**
     * Insertion-ordered. Putting an existing key again replaces its value but keeps the key's
     * first position.
     */
    Map<String, String> transLog = new LinkedHashMap<>();
    /**
     * Formats a time such as 09:30:15 as "093015".
     */
    DateFormat timeFormat = new SimpleDateFormat("HHmmss");
    Date date = new Date();
    private String customerName;
    private String practiceNo;
    private long startTime;
    private ConfirmDialog callDialog;
    private ConfigEntity config;
    private Timer networkTimer;
    private boolean networkTipShown;
    /**
     * Runs on the main looper, so callers on SDK or timer threads can change views through it.
     * Message 0 hides the witness prompt (posted 3 s after initViews), 1 re-enables camera
     * switching, and 2 appends msg.obj to the chat list.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && witnessPromptView != null) {
                witnessPromptView.setVisibility(View.GONE);
            } else if (msg.what == 1) {
                switchAllowed = true;
            } else if (msg.what == 2) {
                String str = (String) msg.obj;
                messageAdapter.add(str);
                messageList.setSelection(messageList.getBottom());
            }
        }
    };

    /**
     * The two checks exclude each other. A non-empty showInfo is posted as is; an empty one posts
     * the default prompt built with the name from QsUtil.getQsName. With null params nothing is
     * posted.
     */
    private void showInfoPrompt() {
        if (videoParams != null && !TextUtils.isEmpty(videoParams.getShowInfo())) {
            Log.d(TAG, "showInfo " + videoParams.getShowInfo());
            postChatMessage(videoParams.getShowInfo());
        }
        if (videoParams != null && TextUtils.isEmpty(videoParams.getShowInfo())) {
            String promt = getString(R.string.kaihu_video_prompt_tv, QsUtil.getQsName(this));
            postChatMessage(promt);
        }
    }

    /**
     * Shown on connection, login, link or remote-leave failures. The checks on finishing and on an
     * already-showing exitDialog stop repeated failure events from stacking dialogs.
     */
    private void showInterceptDialog() {
        if (isFinishing()) {
            return;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        // Releases before the tips decision, so the session stops in both branches, even if the
        // dialog is left open.
        releaseAnyChat();
        if (!videoParams.isShowTipsOn()) {
            finish();
            return;
        }

        // Both the OK button and cancelling end the activity, so the dialog cannot be dismissed
        // while the session stays alive.
        ConfirmDialog dialog = exitDialog = new ConfirmDialog(this, true);
        dialog.setContentRes(R.string.kaihu_video_intercept);
        dialog.setPositiveButton(R.string.kaihu_ok,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Each tick posts an empty message to refreshHandler, and the handler calls bindVideoSurfaces
     * on the thread that created it (the main thread, from onInitContent). The handler is created
     * after scheduling, but the first tick comes only after 1 s. The tick holds the same monitor
     * that releaseAnyChat uses to clear the handler.
     */
    private void startRefreshTimer() {
        refreshTask = new TimerTask() {
            public void run() {
                synchronized (VideoActi.this) {
                    if (refreshHandler == null) return;

                    Message message = new Message();
                    refreshHandler.sendMessage(message);
                }
            }
        };
        // The first run is after 1000 ms, then one run every 100 ms until releaseAnyChat cancels
        // the timer.
        refreshTimer.schedule(refreshTask, 1000, 100);
        refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                bindVideoSurfaces();
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Empty text is dropped. The name and practice number from doFilter wrap the text: "hi" with
     * name "N" and number "P1" becomes "N:hi\n\n执业编号:P1".
     */
    private void appendMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (!TextUtils.isEmpty(customerName)) {
            message = customerName + ":" + message;
        }
        if (!TextUtils.isEmpty(practiceNo)) {
            message = message + "\n\n执业编号:" + practiceNo;
        }

        postChatMessage(message);

    }

    /**
     * String.replace removes every occurrence of the prefix, so "USR:0:hello" becomes "hello"
     * before appendMessage adds the customer details.
     */
    private void handleTextMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (message.contains("USR:0:")) {
                message = message.replace("USR:0:", "");
            }

            appendMessage(message);
        }
    }

    /**
     * Switches only when SDK option 95 reads 3 and the camera helper reports more than one camera;
     * otherwise the tap has no effect.
     */
    private void switchCamera() {
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            KaiHuLogger.debug(TAG, "switchCamera");
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                AnyChatCoreSDK.mCameraHelper.SwitchCamera();
                KaiHuLogger.debug(TAG, "openCamera > 1");
            }
        }
    }

    /**
     * Goes through uiHandler (what = 2) so that SDK callback threads never touch the adapter
     * directly.
     */
    private void postChatMessage(final String message) {
        Message msg = uiHandler.obtainMessage();
        msg.what = 2;
        msg.obj = message;
        uiHandler.sendMessage(msg);
    }

    /**
     * errorType carries the same code passed to finishWithResult, and finishTime is the time
     * elapsed since onInitContent set startTime.
     */
    private void reportResult(int result) {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("type", "1");
        paramMap.put("errorType", String.valueOf(result));
        paramMap.put("finishTime", StatUtil.getElapsedSeconds(startTime));
        StatUtil.recordWithMap(this, "gpkh_cot_khVideo_videoCom_result", "2", paramMap);
    }

    /**
     * A named room takes priority. Otherwise, with roomId 0 and mUserID 1234, the code enters room
     * 1234 and keeps 1234 in roomId, which releaseAnyChat later leaves.
     */
    private void enterRoom(int mUserID) {
        String roomPwd = videoParams.getRoomPwd();
        if (videoParams.hasRoomName()) {
            String roomName = videoParams.getRoomName();
            anyChat.EnterRoomEx(roomName, roomPwd);
            KaiHuLogger.debug(TAG, "EnterRoom roomName " + roomName);
        } else {
            roomId = roomId > 0 ? roomId : mUserID;
            anyChat.EnterRoom(roomId, roomPwd);
            KaiHuLogger.debug(TAG, "EnterRoom roomId " + roomId);
        }
    }

    /**
     * Runs every 2 s on the main thread from startNetworkCheckTimer. It returns at once after
     * release because anyChat is then null.
     */
    private void checkNetworkQuality(int remoteUserId) {
        if (null == anyChat) {
            return;
        }

        // 本地视频延迟
        int delayTime = anyChat.QueryUserStateInt(-1, 9);
        // The state is read in milliseconds, and float division turns 2500 into 2.5 seconds.
        float videoDelaySecond = (float) delayTime / 1000;

        // 远程视频延迟
        anyChat.QueryUserStateInt(remoteUserId, 9);

        // A delay of 2.5 s passes the range check. networkTipShown is only ever set to true, so
        // the toast appears at most once per activity.
        if (videoDelaySecond > 0 && videoDelaySecond < 15 && !networkTipShown) {
            networkTipShown = true;
            showToastRes(R.string.kaihu_anychat_network_tip);
        }
    }


    /**
     * Called on every refresh tick. A stream is attached only once its camera state reads 2 and it
     * reports a non-zero width, so surfaces get their size only after frames exist. The id -1 is
     * the local user throughout this class.
     */
    private void bindVideoSurfaces() {
        if (paused) {
            return;
        }
        if (!remoteVideoBound && anyChat != null && anyChat.GetCameraState(remoteUserId) == 2 && anyChat.GetUserVideoWidth(remoteUserId) != 0) {
            SurfaceHolder holder = remoteSurfaceView.getHolder();
            // When option 83 is not 5, the surface is forced to RGB_565 at the stream's own width
            // and height. When it is 5, bindRemoteVideo's helper binding is used instead.
            if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                holder.setFormat(PixelFormat.RGB_565);
                holder.setFixedSize(anyChat.GetUserVideoWidth(remoteUserId), anyChat.GetUserVideoHeight(remoteUserId));
            }
            Surface surface = holder.getSurface();
            anyChat.SetVideoPos(remoteUserId, surface, 0, 0, 0, 0);
            remoteVideoBound = true;
        }
        if (!localVideoBound && anyChat != null && anyChat.GetCameraState(-1) == 2 && anyChat.GetUserVideoWidth(-1) != 0) {
            SurfaceHolder holder = localSurfaceView.getHolder();
            if (AnyChatCoreSDK.GetSDKOptionInt(83) != 5) {
                holder.setFormat(PixelFormat.RGB_565);
                holder.setFixedSize(anyChat.GetUserVideoWidth(-1), anyChat.GetUserVideoHeight(-1));
            }
            Surface surface = holder.getSurface();
            anyChat.SetVideoPos(-1, surface, 0, 0, 0, 0);
            localVideoBound = true;
        }
    }

    /**
     * Queue mode logs in through AnyChatSDK with an init option and a login listener; nothing more
     * happens until onLogin starts the queue. The direct path only calls Connect, and
     * OnAnyChatConnectMessage continues with the login.
     */
    private void connectAnyChat() {
        if (videoParams.isQueueVideo()) {
            AnyChatInitOpt option = new AnyChatInitOpt(videoParams.getUserId(), videoParams.getUserId(), "12345", videoParams.getAnychatIp(), videoParams.getAnychatPort(), new AnyChatLoginEvent() {
                @Override
                public void onDisconnect(AnyChatResult result) {
                    KaiHuLogger.info(TAG,"登录失败"+result.errMsg);
                }

                @Override
                public void onLogin(int userId) {
                    KaiHuLogger.info(TAG,"登录成功");
                    AnyChatCoreSDK.getInstance(VideoActi.this).mSensorHelper.InitSensor(VideoActi.this);
                    ConfigEntity configEntity = ConfigService.LoadConfig(VideoActi.this);
                    // A non-zero mUseARMv6Lib in the saved config turns on option 17 before the
                    // queue starts.
                    if (configEntity.mUseARMv6Lib != 0) {
                        AnyChatCoreSDK.SetSDKOptionInt(17, 1);
                    }
                    AnyChatCoreSDK.SetSDKOptionInt(1, 0);
                    QueueManager.getInstance().addListener(VideoActi.this);
                    // An area or queue id of 0 or less is passed as null rather than as a number.
                    QueueManager.getInstance().start(7, videoParams.getAreaId() > 0 ? String.valueOf(videoParams.getAreaId()) : null,
                            videoParams.getQueueId() > 0 ? String.valueOf(videoParams.getQueueId()) : null, 30, videoParams.getSendInfo());
                }
            });
            AnyChatSDK.getInstance().sdkInit(option);
            AnyChatSDK.getInstance().registerLinkCloseEvent(this);
        } else {
            String ip = videoParams.getAnychatIp();
            int port = videoParams.getAnychatPort();
            KaiHuLogger.debug(TAG, "Connect ip " + ip + " port " + port);
            anyChat.Connect(ip, port);
        }
    }

    private void reportExitClick() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("type", "1");
        StatUtil.recordWithMap(this, "gpkh_cot_khVideo_topNavBar_exit", "2", paramMap);
    }

    private void reportPageShow() {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("type", "1");
        StatUtil.recordWithMap(this, "gpkh_cot_khVideo", "2", paramMap);
    }

    /**
     * Finishes only for web video, or when QsUtil.hasQsFlag is false; otherwise the activity stays
     * open after an unverified result.
     */
    private void exitIfNeeded() {
        if (videoParams.isWebVideo() || !QsUtil.hasQsFlag(this)) {
            finish();
        }
    }

    /**
     * The command must be sent before releaseAnyChat, because release sets anyChat to null. For
     * isQs343 the buffer goes to -1 instead of the remote user. The result code 3 is stored only
     * for web video.
     */
    private void sendExitCommand() {
        if (anyChat != null) {
            byte[] bytes = "SYS:10002".getBytes();
            if (QsUtil.isQs343(this)) {
                anyChat.TransBuffer(-1, bytes, bytes.length);
            } else {
                anyChat.TransBuffer(remoteUserId, bytes, bytes.length);
            }
        }
        QueueManager.getInstance().stop(true);
        releaseAnyChat();
        finishWithResult(3, "ths:10001");
    }

    /**
     * Reuses the shared Date. A call at 09:30:15 returns "|093015", which is appended to transLog
     * values.
     */
    private String timestamp() {
        date.setTime(System.currentTimeMillis());
        return "|" + timeFormat.format(date);
    }

    /**
     * Prefers the remote id from the params. If that is 0, it takes the first online user, and
     * returns 0 when the list is null or empty. A non-zero result starts the delay check, which
     * starts its timer only once.
     */
    private int getRemoteUserId() {
        int userId = videoParams.getRemoteId();

        if (userId == 0) {
            int[] userIDs = anyChat.GetOnlineUser();
            if (userIDs != null && userIDs.length != 0) {
                userId = userIDs[0];
                KaiHuLogger.debug(TAG, "remote userId " + userId);
            }
        }
        if (userId != 0) {
            startNetworkCheckTimer();
        }
        return userId;
    }

    /**
     * With option 95 equal to 3, the camera helper selects capture index 1 when there are several
     * cameras. Otherwise the first enumerated device whose name contains "Front" is chosen, and
     * only when more than one device is listed; with a single device nothing is selected.
     */
    private void openCamera() {
        if (config.mVideoOverlay != 0) {
            localSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            KaiHuLogger.debug(TAG, "openCamera");
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                KaiHuLogger.debug(TAG, "openCamera > 1");
                // 1: front camera
                AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
            }
        } else {
            String[] catpuerName = anyChat.EnumVideoCapture();
            if (catpuerName != null && catpuerName.length > 1) {
                for (int i = 0; i < catpuerName.length; i++) {
                    String cap = catpuerName[i];
                    if (cap.indexOf("Front") >= 0) {
                        anyChat.SelectVideoCapture(cap);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Reads the string that createIntent stored. Invalid JSON is printed and the default
     * VideoParams is kept, so later code always has a non-null videoParams. Queue settings are
     * loaded in both cases.
     */
    private void loadParams() {
        String step2info = getStringParam("videoParams");
        videoParams = new VideoParams();
        if (step2info != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(step2info);
                videoParams.loadFromJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        videoParams.loadQueueSettings(this);
        roomId = videoParams.getRoomId();
    }

    /**
     * Created only once. It fires immediately and then every 2000 ms, and reads the remoteUserId
     * field at run time, not the value at scheduling time.
     */
    private void startNetworkCheckTimer() {
        if (networkTimer == null) {
            networkTimer = new Timer();
            networkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkNetworkQuality(remoteUserId);
                        }
                    });
                }
            }, 0, 2000);
        }
    }

    /**
     * The remote stream is opened only once until cameraOpened is cleared, while the local camera
     * and mic are opened on every call. Resetting both bound flags makes the next refresh tick
     * attach the surfaces again.
     */
    private void enableRemoteStreams() {
        if (anyChat == null) {
            return;
        }
        if (remoteUserId != 0 && !cameraOpened) {
            cameraOpened = true;
            anyChat.UserCameraControl(remoteUserId, 1);
            anyChat.UserSpeakControl(remoteUserId, 1);
        }
        anyChat.UserCameraControl(-1, 1);
        anyChat.UserSpeakControl(-1, 1);
        remoteVideoBound = false;
        localVideoBound = false;
    }

    /**
     * Each step checks for null, so a second call, such as the one in onDestroy after an earlier
     * release, does nothing. Timers stop first so that no tick runs against a released SDK.
     */
    private void releaseAnyChat() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        // Uses the same monitor as the refresh task, so a tick already inside its block finishes
        // before the handler is cleared, and later ticks find it null.
        synchronized (this) {
            if (refreshHandler != null) {
                refreshHandler = null;
            }
        }
        if (networkTimer != null) {
            networkTimer.cancel();
            networkTimer = null;
        }
        if (anyChat != null) {
            KaiHuLogger.debug(TAG, "anychat release");
            anyChat.mSensorHelper.DestroySensor();

            if (remoteUserId != 0) {
                anyChat.UserCameraControl(remoteUserId, 0);
                anyChat.UserSpeakControl(remoteUserId, 0);
            }
            anyChat.UserCameraControl(-1, 0);
            anyChat.UserSpeakControl(-1, 0);
            anyChat.LeaveRoom(roomId);
            // Clears the three listeners that initAnyChat registered, then logs out and releases
            // the SDK.
            anyChat.SetBaseEvent(null);
            anyChat.SetTextMessageEvent(null);
            anyChat.SetTransDataEvent(null);
            anyChat.Logout();
            anyChat.Release();
            anyChat = null;
            cameraOpened = false;
        }
    }

    /**
     * Stores VideoParams as its string form under "videoParams", which loadParams parses back as
     * JSON.
     */
    public static Intent createIntent(Context context, VideoParams videoParams) {
        Intent intent = new Intent(context, VideoActi.class);
        intent.putExtra("videoParams", videoParams.toString());
        return intent;
    }

    /**
     * Always reports RESULT_OK. The actual outcome travels in videoResult, with anychatRsp and
     * anychatData beside it.
     */
    private void setResultData(int result, String rsp, String anychatData) {
        Intent data = new Intent();
        data.putExtra("videoResult", result);
        data.putExtra("anychatRsp", rsp);
        data.putExtra("anychatData",anychatData);
        setResult(RESULT_OK, data);
    }

    /**
     * Mode 1 writes the custom video options. Quality is set only when the bitrate is 0, and
     * option 32 gets four times the frame rate (15 fps gives 60). Everything after the if block is
     * written in every mode. The app GUID is set only with cluster support and a non-empty GUID.
     */
    private void applyConfig(ConfigEntity config) {
        if (config.mConfigMode == 1) // 自定义视频参数配置
        {
            AnyChatCoreSDK.SetSDKOptionInt(30,
                    config.mVideoBitrate);
            if (config.mVideoBitrate == 0) {
                AnyChatCoreSDK.SetSDKOptionInt(31,
                        config.mVideoQuality);
            }
            AnyChatCoreSDK.SetSDKOptionInt(33,
                    config.mVideoFps);
            AnyChatCoreSDK.SetSDKOptionInt(32,
                    config.mVideoFps * 4);
            AnyChatCoreSDK.SetSDKOptionInt(
                    38,
                    config.mResolutionWidth);
            AnyChatCoreSDK.SetSDKOptionInt(
                    39,
                    config.mResolutionHeight);
            AnyChatCoreSDK.SetSDKOptionInt(34,
                    config.mVideoPreset);
        }
        AnyChatCoreSDK.SetSDKOptionInt(35,
                config.mConfigMode);
        AnyChatCoreSDK.SetSDKOptionInt(40,
                videoParams.isUnSupportP2P() ? 0 : 1);
        AnyChatCoreSDK.SetSDKOptionInt(92,
                config.mVideoOverlay);
        AnyChatCoreSDK.SetSDKOptionInt(3,
                config.mEnableAEC);
        AnyChatCoreSDK.SetSDKOptionInt(18,
                config.mUseHWCodec);
        AnyChatCoreSDK.SetSDKOptionInt(
                94,
                config.mVideoRotateMode);
        AnyChatCoreSDK.SetSDKOptionInt(96, config.mFixColorDeviation); // “视频颜色偏差矫正”，面向开发者的
        AnyChatCoreSDK.SetSDKOptionInt(84, config.mVideoShowGPURender);
        AnyChatCoreSDK.SetSDKOptionInt(98, config.mVideoAutoRotation);
        if (videoParams != null && videoParams.getSupportJiqun() && !TextUtils.isEmpty(videoParams.getAppGuid())) {
            KaiHuLogger.debug(TAG, "setAppGuid " + videoParams.getAppGuid());
            AnyChatCoreSDK.SetSDKOptionString(300, videoParams.getAppGuid());
        }
    }

    /**
     * Records the exit click, then only asks for confirmation; the session keeps running until the
     * user confirms in showExitDialog.
     */
    @Override
    public void onBackAction() {
        reportExitClick();
        showExitDialog();
    }

    /**
     * witnessIcon is set in initViews. A second tap within 1000 ms is ignored until message 1
     * restores switchAllowed.
     */
    @Override
    protected void onRightClick() {
        if (witnessIcon != null) {
            if (switchAllowed) {
                switchAllowed = false;
                switchCamera();

                Message msg = uiHandler.obtainMessage();
                msg.what = 1;
                uiHandler.sendMessageDelayed(msg, 1000);
            }
        }
    }

    /**
     * The direct path's first step. Success logs in with the params' credentials, and
     * OnAnyChatLoginMessage continues. Failure stores result 2 and shows the intercept dialog.
     */
    @Override
    public void OnAnyChatConnectMessage(boolean success) {
        KaiHuLogger.debug(TAG, "OnAnyChatConnectMessage " + success);
        transLog.put("OnAnyChatConnectMessage", success + timestamp());
        if (success) {
            String userName = videoParams.getLoginName();
            String loginPwd = videoParams.getLoginPwd();
            KaiHuLogger.debug(TAG, "Login userName " + userName);
            anyChat.Login(userName, loginPwd);
        } else {
            finishWithResult(2, "ths:10002");
            showInterceptDialog();
        }
    }

    /**
     * Only a successful entry into the expected room looks up the remote user and opens its
     * streams. A non-zero error stores result 2, releases and finishes, even without the intercept
     * dialog.
     */
    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int error) {
        transLog.put("OnAnyChatEnterRoomMessage", (error == 0) + timestamp());
        KaiHuLogger.debug(TAG, "OnAnyChatEnterRoomMessage dwRoomId " + dwRoomId + " dwErrorCode " + error);
        // With roomId still 0, the callback's room is adopted, so the dwRoomId == roomId check
        // below always passes in that case.
        roomId = roomId == 0 ? dwRoomId : roomId;
        if (error == 0 && dwRoomId == roomId) {
            remoteUserId = getRemoteUserId();
            if (remoteUserId != 0) {
                bindRemoteVideo();
                // For these broker checks, the local camera and mic are closed and then reopened
                // before the remote ones are opened.
                if (QsUtil.isQs15(this) || QsUtil.isQs191(this) || QsUtil.isQs110(this) ||  QsUtil.isQs195(this)) {
                    anyChat.UserCameraControl(-1, 0);
                    anyChat.UserSpeakControl(-1, 0);
                    anyChat.UserCameraControl(-1, 1);
                    anyChat.UserSpeakControl(-1, 1);
                }
                anyChat.UserCameraControl(remoteUserId, 1);
                anyChat.UserSpeakControl(remoteUserId, 1);

                cameraOpened = true;
                if (QsUtil.isQs185(this)) {
                    BrokerInfo brokerInfo = QsMgr.getQs(this);
                    if (brokerInfo.hasKhH5()) {
                        MessageCenter.getInstance().sendMessage(3086, 0, 0, anyChat.GetUserName(remoteUserId));
                    }
                } else {
                    if (videoParams != null && videoParams.isVideoTypeOne()) {
                        String userName = anyChat.GetUserName(remoteUserId);
                        if (!TextUtils.isEmpty(userName)) {
                            // The user name is split on a literal pipe: "A|B1" becomes
                            // "姓名:A\n执业编号:B1", and a name without a pipe yields only the 姓名 part.
                            String[] user = userName.split("\\|");
                            String showInfo = user.length > 0 ? "姓名:" + user[0] : "";
                            if (user.length > 1) {
                                showInfo = showInfo + "\n执业编号:" + user[1];
                            }
                            videoParams.setShowInfo(showInfo);

                            showInfoPrompt();
                        }
                    }
                }
            }
        }
        // Reports "2" on any successful entry, even when the room id did not match.
        if (error == 0) {
            reportVideoResult("2", "enterRoom");
        } else {
            finishWithResult(2, "ths:10002");
            releaseAnyChat();
            finish();
        }

    }

    /**
     * showInterceptDialog normally releases the SDK and sets anyChat to null. The stream shutdown
     * below therefore runs only when it returned early, because the activity was finishing or the
     * dialog was already showing.
     */
    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        transLog.put("OnAnyChatLinkCloseMessage", (dwErrorCode == 0) + "");
        KaiHuLogger.debug(TAG, "OnAnyChatLinkCloseMessage " + dwErrorCode);
        finishWithResult(2, "ths:10002");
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
    }

    /**
     * On success, video type two places a call to getToId, and OnAnyChatVideoCallEvent handles the
     * reply; every other type enters a room directly. Failure stores result 2 and shows the
     * intercept dialog.
     */
    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        transLog.put("OnAnyChatLoginMessage", (dwErrorCode == 0) + timestamp());
        KaiHuLogger.debug(TAG, "OnAnyChatLoginMessage dwUserId " + dwUserId + " dwErrorCode " + dwErrorCode);
        if (dwErrorCode == 0) {
            if (videoParams.isVideoTypeTwo()) {
                anyChat.VideoCallControl(1, videoParams.getToId(), 0, 0, 0, "");
            } else {
                enterRoom(dwUserId);
            }

        } else {
            finishWithResult(2, "ths:10002");
            showInterceptDialog();
        }

    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
        transLog.put("OnAnyChatOnlineUserMessage", dwUserNum + timestamp());
        KaiHuLogger.debug(TAG, "OnAnyChatOnlineUserMessage userNum " + dwUserNum + " roomId " + dwRoomId);
        // Any change in the online-user count reopens the streams and clears the bound flags, so
        // the surfaces are attached again.
        enableRemoteStreams();
    }

    /**
     * Only the exact strings "verified" and "unverified" are outcomes, mapped to results 1 and -1;
     * any other text goes to the chat list.
     */
    @Override
    public void OnAnyChatTextMessage(int dwFromUserid, int dwToUserid, boolean bSecret, String message) {
        KaiHuLogger.debug(TAG, "OnAnyChatTextMessage " + dwFromUserid + " dwToUserid " + dwToUserid + " message " + message);
        if ("verified".equals(message)) {
            transLog.put("result", "passed" + timestamp());
            finishWithResult(1, "SYS:10000");
            onVerified();
        } else if ("unverified".equals(message)) {
            transLog.put("result", "unPassed" + timestamp());
            finishWithResult(-1, "SYS:10001");
            onUnverified();
        } else {
            handleTextMessage(message);
        }

    }

    /**
     * For video type four, the buffer is GBK-encoded JSON. A "videoCall" command with isAutoMode 1
     * calls targetUserId, "messageChat" shows its content, and parse failures are printed and
     * ignored. All other types use the SYS-code handling in onTransBuffer.
     */
    @Override
    public void OnAnyChatTransBuffer(int dwUserid, byte[] bytes, int dwLen) {
        if (videoParams.isVideoTypeFour()) {
            if (bytes != null) {
                try {
                    String data = new String(bytes, "GBK");
                    JSONObject json = new JSONObject(data);
                    if ("videoCall".equals(json.optString("commandType")) && json.optInt("isAutoMode") == 1) {
                        int targetUserId = json.optInt("targetUserId");
                        anyChat.VideoCallControl(1, targetUserId, 0, 0, 0, "");
                    } else if ("messageChat".equals(json.optString("commandType"))) {
                        postChatMessage(json.optString("content"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            onTransBuffer(bytes, dwLen);
        }

    }

    /**
     * The charset is gbk for isQs51 and utf-8 otherwise. If decoding throws, s stays null and
     * falls through to the -1 branches.
     */
    private void onTransBuffer(byte[] bytes, int length) {
        String s = null;
        String charsetName = QsUtil.isQs51(this) ? "gbk" : "utf-8";
        try {
            s = new String(bytes, 0, length, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        transLog.put("OnAnyChatTransBuffer", s + timestamp());
        KaiHuLogger.debug(TAG, "OnAnyChatTransBuffer " + s);
        // Every buffer first records "unPassed". A later "passed" put for SYS:10000 replaces that
        // value at the same map position.
        transLog.put("result", "unPassed" + timestamp());
        if ("SYS:10000".equals(s)) {
            transLog.put("result", "passed" + timestamp());
            finishWithResult(1, "SYS:10000");
            onVerified();
        } else if (!videoParams.isWebVideo()) {
            finishWithResult(-1, s);
            releaseAnyChat();
            finish();
        } else if ("SYS:10001".equals(s)) {
            finishWithResult(-1, s);
            onUnverified();
        } else if ("SYS:10004".equals(s)) {
            finishWithResult(-1, s);
            if (anyChat != null) {
                anyChat.SendTextMessage(remoteUserId, 0, "SYS:10005");
            }
        } else if ("SYS:10007".equals(s)) {
            finishWithResult(4, s);
            releaseAnyChat();
            finish();
        } else if ("SYS:10008".equals(s)) {
            finishWithResult(5, s);
            releaseAnyChat();
            finish();
        } else if ("SYS:10009".equals(s)) {
            finishWithResult(6, s);
            releaseAnyChat();
            finish();
        } else if ("SYS:10010".equals(s)) {
            finishWithResult(7, s);
            releaseAnyChat();
            finish();
        } else {
            finishWithResult(-1, s);
            releaseAnyChat();
            finish();
        }
    }

    /**
     * Acts only when option 83 reads 5, tying the remote surface to remoteUserId through the video
     * helper. In the other case bindVideoSurfaces attaches it with SetVideoPos. The early call in
     * onInitContent does nothing because no remote user is known then.
     */
    private void bindRemoteVideo() {
        if (anyChat != null && remoteUserId != 0) {
            if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
                int index = anyChat.mVideoHelper.bindVideo(remoteSurfaceView.getHolder());
                anyChat.mVideoHelper.SetVideoUser(index, remoteUserId);
            }
        }
    }

    /**
     * Applies the same outcome mapping as onTransBuffer. The differences: for isQs30 the text is
     * URL-decoded, it is echoed into chat when SwitchConfig.isLoginEnabledStatic is true, and
     * "unPassed" is not recorded first.
     */
    @Override
    public void OnAnyChatTransBufferEx(int dwUserid, byte[] bytes, int dwLen, int wparam, int lparam, int taskid) {
        String s = null;
        String charsetName = QsUtil.isQs51(this) ? "gbk" : "utf-8";
        try {
            s = new String(bytes, 0, dwLen, charsetName);
            KaiHuLogger.debug(TAG, "OnAnyChatTransBufferEx: " + s);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (QsUtil.isQs30(this)) {
            // URL decoding turns "a%20b" or "a+b" into "a b" before the SYS codes are compared.
            s = URLDecoder.decode(s);
        }

        KaiHuLogger.debug(TAG, "OnAnyChatTransBufferEx: URLDecoder ： " + s);
        if (SwitchConfig.isLoginEnabledStatic(this)) {
            postChatMessage(s);
        }

        if ("SYS:10000".equals(s)) {
            transLog.put("result", "passed" + timestamp());
            finishWithResult(1, "SYS:10000");
            onVerified();
        } else if (!videoParams.isWebVideo()) {
            finishWithResult(-1, s);
            releaseAnyChat();
            finish();
        } else if ("SYS:10001".equals(s)) {
            finishWithResult(-1, s);
            onUnverified();
        } else if ("SYS:10004".equals(s)) {
            finishWithResult(-1, s);
            if (anyChat != null) {
                anyChat.SendTextMessage(remoteUserId, 0, "SYS:10005");
            }
        } else if ("SYS:10007".equals(s)) {
            finishWithResult(4, s);
            releaseAnyChat();
            finish();
        } else if ("SYS:10008".equals(s)) {
            finishWithResult(5, s);
            releaseAnyChat();
            finish();
        } else if ("SYS:10009".equals(s)) {
            finishWithResult(6, s);
            releaseAnyChat();
            finish();
        } else if ("SYS:10010".equals(s)) {
            finishWithResult(7, s);
            releaseAnyChat();
            finish();
        } else {
            finishWithResult(-1, s);
            releaseAnyChat();
            finish();
        }
    }

    /**
     * If no remote user is known yet, one is resolved first, and events for any other user are
     * ignored. Entry opens the remote streams. Leaving closes them, stores result 2 with
     * "ths:10003", and shows the intercept dialog.
     */
    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean enter) {
        transLog.put("OnAnyChatUserAtRoomMessage", enter + timestamp());
        KaiHuLogger.debug(TAG, "OnAnyChatUserAtRoomMessage " + dwUserId + " bEnter " + enter);
        remoteUserId = remoteUserId == 0 ? getRemoteUserId() : remoteUserId;
        if (dwUserId == remoteUserId) {
            if (enter) {
                bindRemoteVideo();
                anyChat.UserCameraControl(dwUserId, 1);
                anyChat.UserSpeakControl(dwUserId, 1);
                cameraOpened = true;
            } else {
                anyChat.UserCameraControl(dwUserId, 0);
                anyChat.UserSpeakControl(dwUserId, 0);
                remoteVideoBound = false;
                finishWithResult(2, "ths:10003");
                showInterceptDialog();
            }
        }
    }

    /**
     * One non-cancelable dialog is created once and reused for every reply. Its text depends on
     * the error code, and hanging up stores -1 and closes. Event type 3 dismisses it and enters
     * room dwParam with an empty password, continuing in OnAnyChatEnterRoomMessage. Other event
     * types are only logged.
     */
    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode,
                                        int dwFlags, int dwParam, String userStr) {
        Log.i(TAG, "OnAnyChatVideoCallEvent" + dwEventType + " " + dwUserId + " " + dwErrorCode + " " + dwFlags + " " + dwParam + " " + userStr);
        if (dwEventType == 2) {// 呼叫请求回复
            if (callDialog == null) {
                callDialog = new ConfirmDialog(this, true);
                callDialog.setCancelable(false);
                callDialog.setCanceledOnTouchOutside(false);
                callDialog.setPositiveButton(R.string.kaihu_hang_up, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult(-1, "SYS:10001");
                        releaseAnyChat();
                        finish();
                    }
                });
            }
            if (dwErrorCode == 0) {
                callDialog.setContentRes(R.string.kaihu_video_calling);
            } else {
                callDialog.setContentRes(R.string.kaihu_video_busy);
            }
            if (!callDialog.isShowing()) {
                callDialog.show();
            }
        } else if (dwEventType == 3) {
            if (callDialog != null && callDialog.isShowing()) {
                callDialog.dismiss();
            }
            roomId = dwParam;
            anyChat.EnterRoom(roomId, "");
        }
    }

    /**
     * Each call builds a new dialog. Confirming records "back" in transLog, then sends the exit
     * command, which also releases the SDK.
     */
    protected void showExitDialog() {
        if (isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this, false);
        dialog.setContentRes(R.string.kaihu_video_exit);
        dialog.setPositiveButton(R.string.kaihu_exit,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transLog.put("userAction", "back" + timestamp());
                sendExitCommand();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * The step flow's own video goes on to the next step (goPopNextCls finishes it); web video
     * finishes; any other stays open.
     */
    protected void onVerified() {
        // Releasing before the branch choice stops the SDK even in the case where the activity
        // stays open.
        releaseAnyChat();
        reportVideoResult("1", "verified");
        if (getCallingActivity() == null && getClass() == VideoActi.class) {
            // The step flow's own video, opened by its queue page, not for a result: the next step.
            goPopNextCls(VideoBeforeActi.class);
        } else if (videoParams.isWebVideo()) {
            finish();
        }
    }

    /**
     * Both the button and cancelling go through exitIfNeeded, so the activity may still stay open
     * afterwards.
     */
    private void showUnverifiedDialog() {
        if (isFinishing()) {
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(this, true);
        dialog.setContentRes(R.string.kaihu_error_unverified);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitIfNeeded();
            }
        });
        dialog.setPositiveButton(R.string.kaihu_ok,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitIfNeeded();
            }
        });
        dialog.show();
    }

    /**
     * Releases and reports "-1" first. With tips on, the user sees a dialog before exitIfNeeded;
     * otherwise exitIfNeeded runs at once.
     */
    protected void onUnverified() {
        releaseAnyChat();
        reportVideoResult("-1", "unverified");
        if (videoParams.isShowTipsOn()) {
            showUnverifiedDialog();
        } else {
            exitIfNeeded();
        }

    }

    /**
     * For isQs55, the home key ends the session the same way as confirming exit; other brokers get
     * only the base behaviour.
     */
    @Override
    protected void onHomeKey() {
        super.onHomeKey();
        if (QsUtil.isQs55(this)) {
            sendExitCommand();
            finish();
        }
    }

    /**
     * Listeners are registered, the saved config is loaded and InitSDK is called before
     * applyConfig writes options. On "Nexus 6" option 98 is set to 0 afterwards, overriding the
     * mVideoAutoRotation value that applyConfig just wrote.
     */
    protected void initAnyChat() {
        anyChat = AnyChatCoreSDK.getInstance(this);
        anyChat.SetBaseEvent(this);
        anyChat.SetTextMessageEvent(this);
        anyChat.SetTransDataEvent(this);//设置文字视频监听回调
        anyChat.SetVideoCallEvent(this);
        config = ConfigService.LoadConfig(this);
        anyChat.InitSDK(Build.VERSION.SDK_INT, 0);
        applyConfig(config);
        anyChat.mSensorHelper.InitSensor(this);
        AnyChatCoreSDK.mCameraHelper.SetContext(this);
        if (TextUtils.equals(Build.MODEL, "Nexus 6")) {
            AnyChatCoreSDK.SetSDKOptionInt(98, 0);
            anyChat.UserInfoControl(-1, 8, (1 << 13), 0, "");
        }
    }

    /**
     * Called with "0" at start, "2" on room entry, "1" on verification and "-1" on rejection. The
     * upload also carries videoParams.getSecondTime().
     */
    protected void reportVideoResult(String result, String type) {
        NetworkManager.getInstance(this).uploadVideoResult(null, result, videoParams.getSecondTime());
    }

    /**
     * Handles only what 3085, whose object must be a JSONObject. getString throws when a key is
     * missing, and that skips the post. The stored name and number are reused by appendMessage,
     * and the filter unregisters after the first 3085 whether parsing worked or not.
     */
    @Override
    public void doFilter(int what, int arg1, int arg2, Object object) {
        if (what == 3085) {
            try {
                JSONObject json = (JSONObject) object;
                customerName = json.getString("customerName");
                practiceNo = json.getString("practiceNo");
                String message = "";
                if (!TextUtils.isEmpty(customerName)) {
                    message = customerName + ":";
                }
                if (!TextUtils.isEmpty(practiceNo)) {
                    // With name "N" and number "P1", the posted header is "N:\n\n执业编号:P1".
                    message = message + "\n\n执业编号:" + practiceNo;
                }

                postChatMessage(message);

            } catch (Exception e) {
                e.printStackTrace();
            }
            MessageCenter.getInstance().unregister(this);
        }
    }

    /**
     * The remote surface is put on top so it draws above the rest of the window. When option 95
     * reads 3, the camera helper receives the local surface's holder callbacks. The witness prompt
     * is hidden 3000 ms later by message 0.
     */
    protected void initViews() {
        remoteSurfaceView = findViewById(R.id.surface_remote);
        remoteSurfaceView.setZOrderOnTop(true);

        witnessIcon = findViewById(R.id.rightIv);
        rightTextView.setVisibility(View.GONE);
        witnessIcon.setVisibility(View.VISIBLE);
        witnessIcon.setImageResource(R.drawable.kaihu_ic_witness_camera);
        witnessPromptView = (TextView) findViewById(R.id.video_witness_prompt_tv);
        localSurfaceView = findViewById(R.id.surface_local);
        messageList = (ListView) findViewById(R.id.midInfo_iv);
        messageAdapter = new AnyChatMessageAdapter(this);
        messageList.setAdapter(messageAdapter);
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            localSurfaceView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }
        Message msg = uiHandler.obtainMessage();
        msg.what = 0;
        uiHandler.sendMessageDelayed(msg, 3000);
    }

    /**
     * The queue callbacks below only log; the queue flow continues in onReceiveVideoCallStart.
     */
    @Override
    public void onQueueError(AnyChatResult anyChatResult) {
        KaiHuLogger.info(TAG,"onQueueError = " + anyChatResult.errMsg);
    }

    @Override
    public void onAreaChanged(com.soltetra.anychat.util.json.JSONObject jsonObject) {
        KaiHuLogger.info(TAG,"onAreaChanged = " + jsonObject);
    }

    /**
     * releaseAnyChat does nothing if the session was already released. Passing null to the camera
     * helper's SetContext undoes the SetContext(this) in initAnyChat, and the MessageCenter and
     * AnyChatSDK registrations are removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoParams videoParams = this.videoParams;
        if (videoParams != null) {
            videoParams.isWebVideo();
        }

        releaseAnyChat();
        AnyChatCoreSDK.mCameraHelper.SetContext(null);
        AnyChatCoreSDK.mAudioHelper.SetContext(null);
        MessageCenter.getInstance().unregister(this);
        AnyChatSDK.getInstance().unregisterVideoCallEvent(this);
        AnyChatSDK.getInstance().unregisterLinkCloseEvent(this);
    }

    /**
     * Except on the "sm-g9208" model, every stream is closed and paused stops surface binding.
     * cameraOpened is cleared in all cases, so the next enableRemoteStreams reopens the remote
     * stream.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (anyChat != null && !"sm-g9208".equalsIgnoreCase(Build.MODEL)) {
            paused = true;
            if (remoteUserId != 0) {
                anyChat.UserCameraControl(remoteUserId, 0);
                anyChat.UserSpeakControl(remoteUserId, 0);
            }
            anyChat.UserCameraControl(-1, 0);
            anyChat.UserSpeakControl(-1, 0);
        }
        cameraOpened = false;
    }

    @Override
    public void onProcessChanged(com.soltetra.anychat.util.json.JSONObject jsonObject) {
        KaiHuLogger.info(TAG,"onProcessChanged = " + jsonObject);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        transLog.put("userAction", "userLeave" + timestamp());
    }

    /**
     * Queue path: after a successful room entry by id string, this activity is attached again as
     * base, text and transparent-data listener, and the local camera and mic are opened.
     */
    @Override
    public void onReceiveVideoCallStart(com.soltetra.anychat.util.json.JSONObject jsonObject) {
        KaiHuLogger.info(TAG,"onReceiveVideoCallStart = " + jsonObject);
        AnyChatSDK.getInstance().enterRoom(jsonObject.getString("roomId"),null,new AnyChatCallbackEvent() {
            @Override
            public void onCallbackEvent(AnyChatResult anyChatResult, com.soltetra.anychat.util.json.JSONObject jsonObject) {
                KaiHuLogger.info(TAG,"enterRoom = " + jsonObject);
                if(anyChatResult.errCode == 0) {
                    anyChat.SetBaseEvent(VideoActi.this);
                    anyChat.SetTextMessageEvent(VideoActi.this);
                    anyChat.SetTransDataEvent(VideoActi.this);//设置文字视频监听回调
                    AnyChatCoreSDK.getInstance(null).UserCameraControl(-1, 1);
                    AnyChatCoreSDK.getInstance(null).UserSpeakControl(-1, 1);
                    AnyChatCoreSDK.SetSDKOptionInt(1, 0);
                }
            }
        });
    }

    @Override
    public void onReceiveVideoCallError(com.soltetra.anychat.util.json.JSONObject jsonObject) {
    }

    @Override
    public void onReceiveVideoCallFinish(com.soltetra.anychat.util.json.JSONObject jsonObject) {
    }

    /**
     * onRestart clears paused before onResume runs, so onResume does not repeat the reopening
     * after a stop and restart.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        bindRemoteVideo();
        enableRemoteStreams();
        paused = false;
    }

    /**
     * Covers a pause without a stop, where onRestart does not run.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            bindRemoteVideo();
            enableRemoteStreams();
            paused = false;
        }
    }

    @Override
    public void onReceiveVideoCallRequest(com.soltetra.anychat.util.json.JSONObject jsonObject) {
    }

    /**
     * Registers for video-call events on each notification; onDestroy removes the registration.
     */
    @Override
    public void onServiceNotify(com.soltetra.anychat.util.json.JSONObject jsonObject) {
        AnyChatSDK.getInstance().registerVideoCallEvent(this);
        KaiHuLogger.info(TAG,"onServiceNotify = " + jsonObject);
    }

    /**
     * A non-zero H5 colour from the broker tints both the status bar and the title layout;
     * otherwise the base styling is used.
     */
    @Override
    protected void initStatusBar() {
        BrokerInfo.H5Info h5Info = QsMgr.getQs(this).getKhH5();
        if (h5Info != null && h5Info.getH5Color() != 0 ) {
            int  h5Color = h5Info.getH5Color();
            DisplayUtil.setStatusBarColor(getWindow(),h5Color) ;
            findViewById(R.id.titleLayout).setBackgroundColor(h5Color);

        } else {
            super.initStatusBar();
        }
    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] bytes, int i) {

    }

    @Override
    public void onLinkCloseStatus(int i, String s) {

    }

    /**
     * The order matters. The permission checks finish before anything is initialised. loadParams
     * must precede initAnyChat because applyConfig reads videoParams. initViews must precede
     * bindRemoteVideo and openCamera because both use the surfaces. The refresh timer starts after
     * the connection is requested.
     */
    @Override
    public void onInitContent(Bundle bundle) {
        super.onInitContent(bundle);
        startTime = System.currentTimeMillis();
        MessageCenter.getInstance().register(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kaihu_page_video_anychat);
        if (QsUtil.isQs55(this)) {
            setLeftTitle(R.string.kaihu_hang_up);
        }
        setMidTitle(R.string.kaihu_video_title);

        if (!PermissionUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
            showToastRes(R.string.kaihu_not_granted_takephoto);
            finish();
            return;
        }
        if (!PermissionUtils.isPermissionGranted(this, Manifest.permission.RECORD_AUDIO)) {
            showToastRes(R.string.kaihu_not_granted_video_record);
            finish();
            return;
        }
        setRightVisibility(View.VISIBLE);
        registerHomeReceiver();
        loadParams();
        initAnyChat();
        initViews();
        bindRemoteVideo();
        openCamera();
        connectAnyChat();
        startRefreshTimer();
        showInfoPrompt();
        reportVideoResult("0", "");
        reportPageShow();
    }

    /**
     * Does nothing after releaseAnyChat has set anyChat to null.
     */
    protected void sendTextMessage(int userId, String message) {
        if (anyChat != null) {
            anyChat.SendTextMessage(userId, 0, message);
        }
    }

    protected void closeVideo() {
        releaseAnyChat();
        finish();
    }

    /**
     * Stores result 2 with the extra data; it neither releases nor finishes.
     */
    protected void onVideoCallError(int errorCode, String rsp, String data) {
        KaiHuLogger.debug(TAG, "onVideoCallError " + errorCode);
        finishWithResultData(2, rsp, data);
    }

    /**
     * Only stores the result, and only for web video, and records the stat. Callers release and
     * finish separately, and for other video types it has no effect.
     */
    protected void finishWithResult(int result, String rsp) {
        if (videoParams != null && videoParams.isWebVideo()) {
            Intent data = new Intent();
            data.putExtra("videoResult", result);
            data.putExtra("anychatRsp", rsp);
            setResult(RESULT_OK, data);
            reportResult(result);
        }
    }

    /**
     * An empty payload becomes "", valid JSON is re-serialised by JSONObject.toString (for example
     * "{ \"a\" : 1 }" becomes "{\"a\":1}"), and anything else is passed through unchanged.
     */
    protected void finishWithResultData(int result, String anychatRsp, String anychatData) {
        if (videoParams != null && videoParams.isWebVideo()) {
            if (TextUtils.isEmpty(anychatData)) {
                setResultData(result, anychatRsp, "");
            } else {
                try {
                    JSONObject json = new JSONObject(anychatData);
                    setResultData(result, anychatRsp, json.toString());
                } catch (Exception e) {
                    setResultData(result, anychatRsp, anychatData);
                }
            }
            reportResult(result);
        }
    }

    @Override
    public void OnAnyChatTransFile(int i, String s, String s1, int i1, int i2, int i3, int i4) {

    }
}
