/*
 * Runs one two-way video session on the ZegoLiveRoom SDK: it shows the local camera preview,
 * publishes it as a stream, plays the other party's stream and relays custom room commands to and
 * from a JS bridge. Setup is a chain of callbacks: the SDK init success logs into the chat room,
 * the chat-room login logs into the room, and the room login starts publishing, registers the play
 * callbacks and plays any stream already present. A failure at any step ends the page through
 * finishWithResult with error code "2". The same method ends the page when JS sends an end code or
 * the user confirms exit. onDestroy stops playing and publishing, logs out and uninitialises the
 * SDK only if the SDK object was created.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.adapter.AnyChatMessageAdapter;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.jsbridge.KaiHuJsBridgeMgr;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.model.RoomInfo;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.util.PermissionUtils;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.view.AutoFitSurfaceView;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoChatRoomCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即构视频
 */

public class ZegoActivity extends BaseActivity {


    private static final String logTag = ZegoActivity.class.getSimpleName();

    /**
     * Created in initSdk. It stays null when a permission check finishes the page early, which is
     * how onDestroy knows to skip the SDK teardown.
     */
    private ZegoLiveRoom liveRoom = null;
    /**
     * Id of the remote stream being played, or null. It is set when playback starts and cleared
     * when playback fails. logoutPlay reads it to decide whether there is a stream to stop.
     */
    private String playStreamId;

    /**
     * Session settings parsed from the "jgVideoParams" string. They supply the user, server, app
     * id, sign data, token, room id and the stream id to publish.
     */
    private RoomInfo videoParams;

    private AutoFitSurfaceView localSurfaceView;
    private SurfaceView remoteSurfaceView;

    private ListView midInfoList;
    private AnyChatMessageAdapter infoAdapter;


    /**
     * Wall-clock time when the page opened. reportResult uses it to send the session duration.
     */
    private long startTime;


    @Override
    public void onInitContent(Bundle savedInstanceState) {
        super.onInitContent(savedInstanceState);
        startTime = System.currentTimeMillis();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kaihu_page_video_zego);

        setMidTitle(R.string.kaihu_video_title);

        // Both the camera and microphone checks run before any view or SDK setup. Finishing here
        // leaves liveRoom null, so onDestroy does no SDK cleanup for a page that never started a
        // session.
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

        // The order matters: views must exist before startPublish and playback use the surfaces,
        // and videoParams must be parsed before initSdkContext and initSdk read it.
        initViews();
        initVideoParams();
        initSdkContext();
        initSdk();
        reportPageShow();

        // -------------------下面为监听Js消息机制----------------
        KaiHuJsBridgeMgr.getInstance().setListener(new KaiHuJsBridgeMgr.KaiHuJsBridgeInterface() {
            // Each JSON message pushed from the JS side is routed to handleJsMessage. onDestroy
            // sets the listener back to null, so the bridge no longer calls into this page once it
            // is gone.
            @Override
            public void dataFromJs(String json) {
                KaiHuLogger.debug(logTag, "json" + json);
                handleJsMessage(json);
            }
        });
    }


    /**
     * Records the exit-button click when the user presses back, before the exit confirmation
     * appears.
     */
    private void reportExitClick() {
        HashMap<String, String> args = new HashMap<>();
        args.put("type", "2");
        StatUtil.recordWithMap(this, "gpkh_cot_khVideo_topNavBar_exit", "2", args);
    }

    private void reportPageShow() {
        HashMap<String, String> args = new HashMap<>();
        args.put("type", "2");
        StatUtil.recordWithMap(this, "gpkh_cot_khVideo", "2", args);
    }

    /**
     * A missing parameter leaves an empty RoomInfo. A parse error is printed and swallowed, which
     * leaves whatever fields were filled before the failure, so later SDK calls may receive nulls.
     */
    private void initVideoParams() {
        String videoParamStr = getStringParam("jgVideoParams");
        KaiHuLogger.debug(logTag, "videoParamStr：" + videoParamStr);
        videoParams = new RoomInfo();
        if (videoParamStr != null) {
            try {
                videoParams.parseJson(new JSONObject(videoParamStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets the SDK-wide static configuration: the context, the user, software encode and decode,
     * and the server domain. It runs before initSdk so that these settings are in place when
     * initSDK is called. Null paths and a zero log size are returned to the SDK as they stand.
     * HTTPS is used only when useHttps is exactly the string "1".
     */
    public void initSdkContext() {
        ZegoLiveRoom.setSDKContext(new ZegoLiveRoom.SDKContextEx() {
            @Override
            public String getSoFullPath() {
                return null;
            }

            @Override
            public String getLogPath() {
                return null;
            }

            @Override
            public Application getAppContext() {
                return ZegoActivity.this.getApplication();
            }

            @Override
            public long getLogFileSize() {
                return 0;
            }
        });
        ZegoLiveRoom.setUser(videoParams.getUserId(), videoParams.getUserName());
        ZegoLiveRoom.setConfig("video_sw_encoder_mutilthread=false");
        ZegoLiveRoom.requireHardwareEncoder(false);
        ZegoLiveRoom.requireHardwareDecoder(false);
        ZegoLiveRoom.setDomainName(videoParams.getServer(), "1".equals(videoParams.getUseHttps()), false);
    }

    /**
     * Creates the SDK object once and starts asynchronous initialisation. The app id must be a
     * decimal string, because Long.parseLong throws on anything else. The init result arrives in a
     * callback that is hopped onto the UI thread. Only errorCode 0 proceeds to loginChatRoom with
     * the token, and any other code finishes the page.
     */
    private void initSdk() {
        if (null == liveRoom) {
            liveRoom = new ZegoLiveRoom();
        }

        ZegoLiveRoom.setTestEnv(false);
        // 初始化sdk
        KaiHuLogger.debug(logTag, "SDK开示初始化");
        liveRoom.initSDK(Long.parseLong(videoParams.getAppId()), videoParams.getSignData(),
                new IZegoInitSDKCompletionCallback() {
                    @Override
                    public void onInitSDK(final int errorCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (errorCode == 0) {
                                    liveRoom.setLatencyMode(4);
                                    KaiHuLogger.debug(logTag, "SDK初始化成功");
                                    liveRoom.loginChatRoom(videoParams.getToken());
                                } else {
                                    KaiHuLogger.debug(logTag, "SDK初始化失败");
                                    finishWithResult("2", "SDK初始化失败");
                                }
                            }
                        });
                    }
                });


        // The chat-room login result is the second link in the setup chain. Success moves on to
        // loginRoom, and any non-zero code ends the page. The logout, connect-state and kick-out
        // events are ignored.
        liveRoom.setChatRoomCallback(new IZegoChatRoomCallback() {
            @Override
            public void onChatRoomLogin(int errorCode) {
                KaiHuLogger.debug(logTag, "onChatRoomLogin：" + errorCode);
                if (errorCode == 0) {
                    loginRoom();
                } else {
                    finishWithResult("2", "进入大厅失败");
                }
            }

            @Override
            public void onChatRoomLogout(int i) {

            }

            @Override
            public void onChatRoomConnectState(int i, int i1) {

            }

            @Override
            public void onChatRoomKickOut(int i) {

            }
        });
    }


    private void initViews() {
        // 本地采集预览视频
        localSurfaceView = (AutoFitSurfaceView) findViewById(R.id.surface_local);

        // 远程视频Surfaceview
        remoteSurfaceView = (SurfaceView) findViewById(R.id.surface_remote);
        // Draws the remote video surface above the local preview surface so that the two do not
        // hide each other.
        remoteSurfaceView.setZOrderOnTop(true);
        midInfoList = (ListView) findViewById(R.id.midInfo_iv);
        infoAdapter = new AnyChatMessageAdapter(this);
        midInfoList.setAdapter(infoAdapter);
    }

    /**
     * Joins the room named in videoParams. On success, publishing starts first and then
     * setPlayCallbacks runs. Because setPlayCallbacks registers its room callback after
     * startPublish, the play-side room callback is the one registered last. If the join reports
     * streams already in the room, only the first one is played and recorded in playStreamId. An
     * empty array plays nothing, and a later stream is picked up by onStreamUpdated.
     */
    private void loginRoom() {
        liveRoom.loginRoom(videoParams.getRoomId(), "", 2,
                new IZegoLoginCompletionCallback() {
                    @Override
                    public void onLoginCompletion(final int errorCode, final ZegoStreamInfo[] zegoStreamInfos) {
                        KaiHuLogger.debug(logTag, "onLoginCompletion" + errorCode);
                        if (errorCode == 0) {
                            KaiHuLogger.debug(logTag, "房间登录成功");
                            startPublish();
                            setPlayCallbacks();
                            //房间里有主播,就拉流
                            if (zegoStreamInfos.length > 0) {
                                liveRoom.startPlayingStream(zegoStreamInfos[0].streamID, remoteSurfaceView);
                                playStreamId = zegoStreamInfos[0].streamID;
                            }
                        } else {
                            KaiHuLogger.debug(logTag, "房间登录失败");
                            finishWithResult("2", "房间登录失败");
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // If liveRoom is null, setup never reached initSdk and there is nothing to tear down.
        // Otherwise playback is stopped before publishing and the SDK is uninitialised last.
        super.onDestroy();
        KaiHuJsBridgeMgr.getInstance().setListener(null);
        if (liveRoom != null) {
            logoutPlay();
            logoutPublish();
            uninitSdk();
        }

    }

    /**
     * Registers the handlers for remote playback and room events. A failed play state ends the
     * page and clears playStreamId, so logoutPlay then skips stopPlayingStream. The quality and
     * size callbacks only log.
     */
    private void setPlayCallbacks() {
        liveRoom.setZegoLivePlayerCallback(new IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(final int errorCode, final String streamId) {
                KaiHuLogger.debug(logTag, "play onPlayStateUpdate 执行了" + errorCode);
                if (errorCode == 0) {
                    KaiHuLogger.debug(logTag, "play onPlayStateUpdate streamId1：" + streamId);
                    KaiHuLogger.debug(logTag, "play onPlayStateUpdate streamId2：" + playStreamId);
                    KaiHuLogger.debug(logTag, "play onPlayStateUpdate 拉流中");
                } else {
                    finishWithResult("2", "拉流失败" + errorCode);
                    playStreamId = null;
                    KaiHuLogger.debug(logTag, "play onPlayStateUpdate 拉流失败  " + errorCode);
                }

            }

            @Override
            public void onPlayQualityUpdate(String s, ZegoPlayStreamQuality zegoPlayStreamQuality) {
                KaiHuLogger.debug(logTag, "play onPlayQualityUpdate 拉流失败  " +
                        String.format("码率: %f kbs", zegoPlayStreamQuality.vkbps));
                KaiHuLogger.debug(logTag, "play onPlayQualityUpdate 拉流失败  " +
                        String.format("帧率: %f", zegoPlayStreamQuality.vdjFps));
            }


            @Override
            public void onVideoSizeChangedTo(String streamId, int width, int height) {
                KaiHuLogger.debug(logTag, "play onVideoSizeChangedTo 拉流失败  " +
                        String.format("分辨率: %dX%d", width, height));
            }

            @Override
            public void onInviteJoinLiveRequest(int i, String s, String s1, String s2) {

            }

            @Override
            public void onRecvEndJoinLiveCommand(String s, String s1, String s2) {

            }
        });

        liveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int errorCode, String s) {

            }

            // Losing the room connection ends the session with code "2", and the server-supplied
            // text is appended to the message.
            @Override
            public void onDisconnect(int errorCode, final String s) {
                KaiHuLogger.debug(logTag, "play onVideoSizeChangedTo 拉流失败  " + "房间与server断开连接");
                finishWithResult("2", "房间与server断开连接" + s);

            }

            @Override
            public void onReconnect(int i, String s) {

            }

            @Override
            public void onTempBroken(int i, String s) {

            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {

            }

            // Forwards a custom room command to the JS side as a JSON object. If s2 parses as a
            // JSON object it is nested under "content". Otherwise the raw string is stored, for
            // example "hello" stays a string while "{\"a\":1}" becomes an object.
            @Override
            public void onRecvCustomCommand(String s, String s1, String s2, final String s3) {
                KaiHuLogger.debug(logTag, "onRecvCustomCommand  s:" + s + " s1:" + s1 + " s2:" + s2 + " s3:" + s3);
                try {
                    JSONObject param = new JSONObject();
                    if (putJsonField(param, "content", s2)) {
                        param.put("content", s2);
                    }
                    param.put("formUserID", s);
                    param.put("fromUserName", s1);
                    param.put("roomID", s3);

                    KaiHuJsBridgeMgr.getInstance().sendToJs(param.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Only the first entry of the array is acted on. Type 2001 starts playing that stream
            // on the remote surface and remembers its id. Type 2002 stops playing it, and other
            // types are ignored.
            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] zegoStreamInfos, String s) {
                KaiHuLogger.debug(logTag, "play onStreamUpdated 执行了");

                if (type == 2001) {
                    KaiHuLogger.debug(logTag, "play onStreamUpdated StreamId:" + zegoStreamInfos[0].streamID);
                    liveRoom.startPlayingStream(zegoStreamInfos[0].streamID, remoteSurfaceView);
                    playStreamId = zegoStreamInfos[0].streamID;
                } else if (type == 2002) {
                    KaiHuLogger.debug(logTag, "play onStreamUpdated 对方已停止推流");
                    liveRoom.stopPlayingStream(zegoStreamInfos[0].streamID);
                }
            }
        });
    }

    /**
     * Registers the publish handlers and then starts the local camera. A failed publish state ends
     * the page, and a successful one only logs. The preview view is attached before startPreview
     * so that frames have somewhere to render. Publishing then uses the stream id from
     * videoParams.
     */
    private void startPublish() {
        liveRoom.setZegoLivePublisherCallback(new IZegoLivePublisherCallback() {
            @Override
            public void onCaptureVideoFirstFrame() {

            }

            @Override
            public void onPublishStateUpdate(final int errorCode, final String streamId,
                                             HashMap<String, Object> objectHashMap) {
                if (errorCode == 0) {
                    KaiHuLogger.debug(logTag, "推流成功");
                    KaiHuLogger.debug(logTag, "streamId：" + streamId);
                } else {
                    finishWithResult("2", "推流失败" + errorCode);
                    KaiHuLogger.debug(logTag, "推流失败  " + errorCode);
                }
            }

            @Override
            public void onJoinLiveRequest(int i, String s, String s1, String s2) {

            }

            @Override
            public void onPublishQualityUpdate(String s, ZegoPublishStreamQuality zegoPublishStreamQuality) {
                KaiHuLogger.debug(logTag, "publish onPublishQualityUpdate " +
                        String.format("码率: %f kbs", zegoPublishStreamQuality.vkbps));
                KaiHuLogger.debug(logTag, "publish onPublishQualityUpdate " +
                        String.format("帧率: %f", zegoPublishStreamQuality.vnetFps));
            }

            @Override
            public AuxData onAuxCallback(int i) {
                return null;
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int width, int height) {
                KaiHuLogger.debug(logTag, "publish onCaptureVideoSizeChangedTo " +
                        String.format("分辨率: %dX%d", width, height));
            }

            @Override
            public void onMixStreamConfigUpdate(int i, String s, HashMap<String, Object> hashMap) {

            }
        });

        liveRoom.setZegoRoomCallback(new IZegoRoomCallback() {
            @Override
            public void onKickOut(int i, String s) {

            }

            @Override
            public void onDisconnect(int i, String s) {
                KaiHuLogger.debug(logTag, "publish onDisconnect " + "房间与server断开连接");
            }

            @Override
            public void onReconnect(int i, String s) {
            }

            @Override
            public void onTempBroken(int i, String s) {
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String s) {

            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] zegoStreamInfos, String s) {
            }

            @Override
            public void onRecvCustomCommand(String s, String s1, String s2, String s3) {

            }
        });
        liveRoom.setPreviewViewMode(1);
        liveRoom.setPreviewView(localSurfaceView);
        liveRoom.startPreview();//开始预览
        liveRoom.startPublishing(videoParams.getStreamId(), "", 0);
    }


    /**
     * Runs during onDestroy. The player and room callbacks are cleared and the stream is stopped
     * only when a remote stream is recorded. The room logout always happens.
     */
    private void logoutPlay() {
        KaiHuLogger.debug(logTag, "onDestroy  logoutPlay");
        if (playStreamId != null) {
            liveRoom.setZegoLivePlayerCallback(null);
            liveRoom.setZegoRoomCallback(null);
            liveRoom.stopPlayingStream(playStreamId);
        }
        liveRoom.logoutRoom();
    }

    /**
     * Clears the publisher callback first so that teardown does not trigger the failure path. It
     * then stops the preview and publishing and logs out of the room again after logoutPlay.
     */
    private void logoutPublish() {
        KaiHuLogger.debug(logTag, "onDestroy  logoutPublish");
        liveRoom.setZegoLivePublisherCallback(null);
        liveRoom.stopPreview();
        liveRoom.stopPublishing();
        liveRoom.logoutRoom();
    }

    private void uninitSdk() {
        liveRoom.unInitSDK();
    }


    /**
     * The back action does not leave the page directly. It records the click and asks for
     * confirmation, and only the dialog's positive button ends the session.
     */
    @Override
    public void onBackAction() {
        reportExitClick();
        showVideoExitDialog();
    }

    private void showVideoExitDialog() {
        // Avoids showing a dialog on a page that is already closing, for example after a failure
        // callback has called finishWithResult.
        if (isFinishing())
            return;

        ConfirmDialog dialog = new ConfirmDialog(this, false);
        dialog.setMessage(R.string.kaihu_video_exit);
        dialog.setPositiveButton(R.string.kaihu_exit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KaiHuLogger.debug(logTag, " clickBack 用户主动退出");
                finishWithResult("2", "用户主动退出");
            }
        });
        dialog.show();
    }

    /**
     * Packs the room settings into the intent as a string under the same key that initVideoParams
     * reads. initVideoParams parses that string as a JSONObject.
     */
    public static Intent createIntent(Context cxt, RoomInfo params) {
        Intent intent = new Intent(cxt, ZegoActivity.class);
        intent.putExtra("jgVideoParams", params.toString());
        return intent;
    }

    /**
     * Every ending of the session goes through here. The result code is always RESULT_OK, and the
     * caller tells success from failure by errorNo and errorInfo: SDK and user failures use "2",
     * and JS can supply its own code. The duration report is sent after finish() is requested.
     */
    private void finishWithResult(String errorNo, String errorInfo) {
        Intent intent = new Intent();
        intent.putExtra("errorNo", errorNo);
        intent.putExtra("errorInfo", errorInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
        reportResult(errorNo);
    }

    private void reportResult(String errorNo) {
        HashMap<String, String> args = new HashMap<>();
        args.put("type", "2");
        args.put("errorType", errorNo);
        // The elapsed time is measured from startTime, which is set in onInitContent.
        args.put("finishTime", StatUtil.getElapsedSeconds(startTime));
        StatUtil.recordWithMap(this, "gpkh_cot_khVideo_videoCom_result", "2", args);
    }


    /**
     * 处理Js传过来的消息
     *
     * @param json Js传来的json字符串
     */
    private void handleJsMessage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String showTip = jsonObject.optString("showTips");
            String errorData = jsonObject.optString("endVideoCode");
            String errorInfo = jsonObject.optString("endVideoInfo");
            if (!TextUtils.isEmpty(showTip)) {
                showTip(showTip);
            }

            if (!TextUtils.isEmpty(errorData)) {
                finishWithResult(errorData, errorInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 底部提示文本
     *
     * @param tip 文本
     */
    private void showTip(final String tip) {

        // Adapter and list changes are posted to the UI thread. Selecting count minus one scrolls
        // to the newest tip, so with three tips the list selects index 2.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                infoAdapter.add(tip);
                midInfoList.setSelection(infoAdapter.getCount() - 1);
            }
        });
    }


    @Override
    protected void initStatusBar() {
        // A missing H5 info object or a color of 0 keeps the base status bar. Any other value
        // paints both the status bar and the title bar in that color.
        BrokerInfo.H5Info videoInfo = QsMgr.getQs(this).getKhH5();
        if (videoInfo == null || videoInfo.getH5Color() == 0) {
            super.initStatusBar();
        } else {
            //  设置页面与状态栏颜色一致
            int titleColor = videoInfo.getH5Color();
            DisplayUtil.setStatusBarColor(getWindow(), titleColor);
            findViewById(R.id.titleLayout).setBackgroundColor(titleColor);
        }
    }


    /**
     * 载入json字符串
     *
     * @param param 传入的对象
     * @param key   传入的key
     * @param json  传入json字符串
     * @return false json转换成成功，true json为空或转换失败
     */
    public boolean putJsonField(JSONObject param, String key, String json) {
        // The return value is inverted from a success flag: true means the caller must store the
        // raw text itself, false means the parsed object was already put under key. Empty text
        // returns true without touching param. The same happens for text that is not a JSON
        // object, such as "[1]" or "abc".
        if (TextUtils.isEmpty(json)) {
            return true;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(json);
                param.put(key, jsonObject);
                return false;
            } catch (Exception ee) {
                return true;
            }
        }
    }

}
