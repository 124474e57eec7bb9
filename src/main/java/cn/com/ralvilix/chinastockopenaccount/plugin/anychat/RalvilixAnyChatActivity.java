/*
 * Runs a waiting screen that puts the user into a server-side queue for a video session and then
 * hands off to a video screen. Connection and routing values come from the launching Intent. The
 * activity registers itself for the SDK's base, object, video-call and data events, and connects
 * once camera and audio permissions are held. Login starts object events, which pick the branch
 * named by "branch" and then join the queue named by "queue", showing its count and position. A
 * "videoCall" data message places a call; when the call starts, RalvilixVideoActivity is opened
 * for a result. CallManager's static fields decide which screen call handling acts on.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.anychat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.ralvilix.chinastockopenaccount.R;

import com.soltetra.anychat.AnyChatBaseEvent;
import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.AnyChatObjectEvent;
import com.soltetra.anychat.AnyChatTransDataEvent;
import com.soltetra.anychat.AnyChatVideoCallEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import com.soltetra.anychat.ConfigEntity;
import com.soltetra.anychat.ConfigService;

import org.json.JSONObject;

public class RalvilixAnyChatActivity extends Activity implements AnyChatBaseEvent, AnyChatObjectEvent, AnyChatVideoCallEvent, AnyChatTransDataEvent {
    /**
     * Starts with loading text; object events 501 and 502 later overwrite it with the queue count
     * and position.
     */
    public TextView queueShowView;
    public AnyChatCoreSDK sdk;
    public String userName;
    public String ip;
    public int port;
    public String branch;
    public String queue;
    public String appId;
    /**
     * Filled by object event 1 with each object's string value 8, keyed by object id. Object event
     * 2 searches it by value to find the branch whose name equals the "branch" extra.
     */
    public Map<Integer, String> branchesById = new HashMap<>();
    /**
     * Stays 0 until enterQueue finds a queue with a matching name. Event 501 updates the view only
     * for this id, while event 502 reads this id without checking.
     */
    public int queueObjectId;
    public int branchObjectId;
    /**
     * Set from a "videoCall" message; video-call event 3 uses it to read the display name passed
     * to the video screen.
     */
    public int targetUserId;
    public Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uex_anychat_main_layout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        userName = getIntent().getStringExtra("userName");
        ip = getIntent().getStringExtra("ip");
        // The Intent must carry "port" as a decimal string; a missing or non-numeric value makes
        // parseInt throw, and creation fails.
        port = Integer.parseInt(getIntent().getStringExtra("port"));
        branch = getIntent().getStringExtra("branch");
        queue = getIntent().getStringExtra("queue");
        appId = getIntent().getStringExtra("appid");

        if (sdk == null)
            sdk = AnyChatCoreSDK.getInstance(this);
        // All four handlers are set before Connect runs, so the connect, login, object and call
        // callbacks that drive this screen arrive at this instance.
        sdk.SetBaseEvent(this);
        sdk.SetObjectEvent(this);
        sdk.SetVideoCallEvent(this);
        sdk.SetTransDataEvent(this);
        sdk.InitSDK(android.os.Build.VERSION.SDK_INT, 0);
        AnyChatCoreSDK.SetSDKOptionInt(98, 1);
        // The option is set only when an app id was passed, but the connect callback tests for
        // empty. An empty id therefore still sets option 300 and then logs in through plain Login.
        if (appId != null) {
            AnyChatCoreSDK.SetSDKOptionString(300, appId);
        }

        queueShowView = (TextView) this.findViewById(R.id.queue_show);
        queueShowView.setText("正在载入");

        TextView timeShowView = (TextView) this.findViewById(R.id.queue_time);
        // The listener is given this activity.
        findViewById(R.id.queue_btn1).setOnClickListener(new QueueButtonListener(this));

        // 申请所需的系统权限
        if (android.os.Build.VERSION.SDK_INT >= 23 &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                        PackageManager.PERMISSION_GRANTED

                        || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED)) {
            // Connecting takes one of two paths. On API 23 or higher with any of the three
            // permissions missing, it waits for onRequestPermissionsResult with request code 1.
            // Otherwise it connects here. Both paths apply the stored options before Connect.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS},
                    1);
        } else {
            applySdkOptions();
            sdk.Connect(ip, port);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // CallManager is reset before the SDK leaves the room, logs out and is released.
        CallManager activityHolder = CallManager.getInstance();
        activityHolder.reset();

        sdk.LeaveRoom(-1);
        sdk.Logout();
        sdk.Release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are checked by index in the order requested: camera, audio, audio settings. All
        // three must be granted. Otherwise the toast asks for camera and microphone, and the
        // screen closes without connecting.
        if (requestCode == 1) {
            if (grantResults.length >= 3
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                applySdkOptions();
                sdk.Connect(ip, port);
            } else {
                Toast.makeText(getApplicationContext(), "此业务需要您先开启摄像头及麦克风权限",
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        // A failed connect closes with RESULT_CANCELED. A successful one logs in, and the outcome
        // arrives in OnAnyChatLoginMessage.
        if (!bSuccess) {
            Toast.makeText(this, "链接服务器失败", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        } else if (TextUtils.isEmpty(appId)) {
            sdk.Login(userName, "");
        } else {
            sdk.LoginEx(userName, -1, userName, appId, 0, "", "");
        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        // After the link drops, the room is left and the user logged out. Any timer is cancelled,
        // and the screen closes with RESULT_CANCELED; Release happens later in onDestroy.
        sdk.LeaveRoom(-1);
        sdk.Logout();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        Toast.makeText(this, "网络已断开!", Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        // On success the screen sets option 200, writes values 9 and 10 on this user's type-8
        // object, and sends control 3 on type 4 with id -1. The object events that follow drive
        // branch selection. On failure only a toast is shown, and the screen stays open.
        if (dwErrorCode == 0) {
            AnyChatCoreSDK.SetSDKOptionInt(200, 0);
            AnyChatCoreSDK.ObjectSetIntValue(8, dwUserId,
                    9, 10);
            AnyChatCoreSDK.ObjectSetIntValue(8, dwUserId,
                    10, 0);
            AnyChatCoreSDK.ObjectControl(4, -1,
                    3, dwUserId, 0, 0, 0, "");
        } else {
            Toast.makeText(getApplicationContext(), "链接失败，请稍后再试", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int i, int i1) {

    }

    @Override
    public void OnAnyChatSDKFilterData(byte[] bytes, int i) {

    }

    @Override
    public void OnAnyChatObjectEvent(int dwObjectType, int dwObjectId, int dwEventType,
                                     int dwParam1, int dwParam2, int dwParam3, int dwParam4,
                                     String strParam) {
        switch (dwEventType) {
            case 1:
                // Each announced object's name is stored, so event 2 can match names once the list
                // is complete.
                branchesById.put(dwObjectId,
                        AnyChatCoreSDK.ObjectGetStringValue(
                                4, dwObjectId,
                                8));
                break;
            case 2:
                // Only type 4 triggers selection. The first entry whose name matches in HashMap
                // iteration order wins, and control 401 is sent to it. If no name matches, the
                // screen closes with RESULT_CANCELED.
                if (dwObjectType == 4) {
                    boolean ret = false;
                    for (Map.Entry<Integer, String> branch : branchesById.entrySet()) {
                        if (branch.getValue().equals(this.branch)) {
                            branchObjectId = branch.getKey();
                            AnyChatCoreSDK.ObjectControl(4, branchObjectId,
                                    401, 0, 0, 0, 0, "");
                            ret = true;
                            break;
                        }
                    }
                    if (!ret) {
                        Toast.makeText(this, "服务器配置失败，请稍后再试", Toast.LENGTH_LONG).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
                break;
            case 402:
                enterQueue();
                break;
            case 501:
                // The position read from value 502 is zero-based, so 1 is added. For example,
                // count 3 and pos 0 show "3 people, position 1".
                if (queueObjectId == dwObjectId) {
                    int count = AnyChatCoreSDK.ObjectGetIntValue(5, dwObjectId,
                            504);
                    int pos = AnyChatCoreSDK.ObjectGetIntValue(5, dwObjectId,
                            502);
                    queueShowView.setText("当前排队人数共:" + count + "人,您现在排在第 " + (pos + 1) + " 位");
                }
                break;
            case 502:
                int count = AnyChatCoreSDK.ObjectGetIntValue(5, queueObjectId,
                        504);
                int pos = AnyChatCoreSDK.ObjectGetIntValue(5, queueObjectId,
                        502);
                queueShowView.setText("当前排队人数共:" + count + "人,您现在排在第 " + (pos + 1) + " 位");
                break;
        }
    }

    // 按名称查找配置的队列并进入排队
    public final void enterQueue() {
        // Scans every type-5 id and compares its value 8 with the "queue" extra. The first match
        // is stored in queueObjectId and sent control 501. An empty id list or no match closes the
        // screen with RESULT_CANCELED.
        int[] queueIds = AnyChatCoreSDK.ObjectGetIdList(5);
        boolean ret = false;
        for (int i = 0; i < queueIds.length; i++) {
            if (AnyChatCoreSDK.ObjectGetStringValue(5, queueIds[i],
                    8).equals(queue)) {
                queueObjectId = queueIds[i];
                AnyChatCoreSDK.ObjectControl(5, queueIds[i],
                        501, 0, 0, 0, 0, "");
                ret = true;
                break;
            }
        }
        if (!ret) {
            Toast.makeText(this, "服务器配置失败，请稍后再试", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void OnAnyChatTransFile(int i, String s, String s1, int i1, int i2, int i3, int i4) {

    }

    @Override
    public void OnAnyChatTransBuffer(int dwUserId, byte[] buf, int len) {
        if (buf != null) {
            try {
                // The whole array is decoded as GBK text and parsed as JSON. Any decoding or
                // parsing exception is caught and printed, so a malformed message is ignored.
                String content = new String(buf, "GBK");
                JSONObject object = new JSONObject(content);
                // optInt returns 0 for a missing key, so a call is placed only when isAutoMode is
                // exactly 1. Other command types do nothing.
                if ("videoCall".equals(object.optString("commandType"))
                        && object.optInt("isAutoMode") == 1) {
                    targetUserId = object.optInt("targetUserId");
                    sdk.VideoCallControl(1,
                            targetUserId, 0, 0, 0, "");
                } else if ("messageChat".equals(object.optString("commandType"))) {
                    String message = object.optString("content");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    @Override
    public void OnAnyChatTransBufferEx(int i, byte[] bytes, int i1, int i2, int i3, int i4) {

    }

    @Override
    public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr) {
        switch (dwEventType) {
            case 1:
                CallManager.getInstance();
                // Event 1 answers the incoming call with control 2 to its sender, through the SDK
                // instance held in CallManager.
                CallManager.anyChat.VideoCallControl(2, dwUserId, 0, 0, 0, "");
                break;
            case 2:
                CallManager activityHolder = CallManager.getInstance();
                // Codes 100101, 100102 and 100106 close the screen held in CallManager.activity;
                // 100106 also sets RESULT_CANCELED on it. The other listed codes only show a
                // toast. After the switch, playback stops, and any nonzero code also closes this
                // activity.
                switch (dwErrorCode) {
                    case 100101:
                        AnyChatUtil.showToast("座席取消呼叫", CallManager.activity);
                        activityHolder.stopPlayback();
                        CallManager.activity.finish();
                        break;
                    case 100102:
                        AnyChatUtil.showToast("呼叫用户不在线", CallManager.activity);
                        activityHolder.stopPlayback();
                        CallManager.activity.finish();
                        break;
                    case 100103:
                        AnyChatUtil.showToast("呼叫对象正忙，请稍后再试", CallManager.activity);
                        break;
                    case 100104:
                        AnyChatUtil.showToast("认证失败，请重试", CallManager.activity);
                        break;
                    case 100105:
                        AnyChatUtil.showToast("呼叫超时", CallManager.activity);
                        break;
                    case 100106:
                        AnyChatUtil.showToast("对方网络异常", CallManager.activity);
                        activityHolder.stopPlayback();
                        CallManager.activity.setResult(RESULT_CANCELED);
                        CallManager.activity.finish();
                        break;
                    default:
                        break;
                }
                activityHolder.stopPlayback();
                if (dwErrorCode == 0) {
                    return;
                }
                finish();
                break;
            case 3:
                // The display name comes from targetUserId, while the extras pass dwUserId as the
                // target and dwParam as the room id. clientUrl is forwarded from this screen's
                // Intent. The video screen is started with request code 1 from
                // CallManager.activity.
                String name = AnyChatCoreSDK.ObjectGetStringValue(8, targetUserId,
                        8);
                CallManager.getInstance();
                String clientUrl = getIntent().getStringExtra("clientUrl");
                Intent intent = new Intent();
                intent.putExtra("dwTargetUserId", dwUserId);
                intent.putExtra("roomId", dwParam);
                intent.putExtra("clientName", name);
                intent.putExtra("clientUrl", clientUrl);
                intent.setClass(CallManager.activity, RalvilixVideoActivity.class);
                CallManager.activity.startActivityForResult(intent, 1);
                break;
            case 4:
                // Event 4 leaves the screen open when dwParam is 2 and closes it for any other
                // value.
                if (dwParam == 2) {
                    return;
                }
                finish();
                break;
        }
    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int i, boolean b) {

    }

    // 将本地保存的音视频参数设置到SDK
    public final void applySdkOptions() {
        // Explicit video settings are applied only when mConfigMode is 1, and quality is applied
        // only when the bitrate is 0. Option 32 gets four times the frame rate; for example, 15
        // fps gives 60.
        ConfigEntity options = ConfigService.LoadConfig(this);
        if (options.mConfigMode == 1) {
            AnyChatCoreSDK.SetSDKOptionInt(30, options.mVideoBitrate);
            if (options.mVideoBitrate == 0) {
                AnyChatCoreSDK.SetSDKOptionInt(31, options.mVideoQuality);
            }
            AnyChatCoreSDK.SetSDKOptionInt(33, options.mVideoFps);

            AnyChatCoreSDK.SetSDKOptionInt(32, options.mVideoFps * 4);
            AnyChatCoreSDK.SetSDKOptionInt(38, options.mResolutionWidth);
            AnyChatCoreSDK.SetSDKOptionInt(39, options.mResolutionHeight);
            AnyChatCoreSDK.SetSDKOptionInt(34, options.mVideoPreset);
        }

        AnyChatCoreSDK.SetSDKOptionInt(35, options.mConfigMode);
        AnyChatCoreSDK.SetSDKOptionInt(40, options.mEnableP2P);

        AnyChatCoreSDK.SetSDKOptionInt(92, options.mVideoOverlay);
        AnyChatCoreSDK.SetSDKOptionInt(3, options.mEnableAEC);
        AnyChatCoreSDK.SetSDKOptionInt(18, options.mUseHWCodec);

        AnyChatCoreSDK.SetSDKOptionInt(94, options.mVideoRotateMode);
        AnyChatCoreSDK.SetSDKOptionInt(96, options.mFixColorDeviation);
        AnyChatCoreSDK.SetSDKOptionInt(84, options.mVideoShowGPURender);
        // Because this runs after onCreate's setup, the stored value replaces the 1 that onCreate
        // set for option 98.
        AnyChatCoreSDK.SetSDKOptionInt(98, options.mVideoAutoRotation);

        AnyChatCoreSDK.SetSDKOptionInt(1, 0);
        AnyChatCoreSDK.SetSDKOptionInt(2, 1);
        // Option 3 ends as 1 whatever options.mEnableAEC holds, because this call comes after
        // the earlier setting from options.
        AnyChatCoreSDK.SetSDKOptionInt(3, 1);
        AnyChatCoreSDK.SetSDKOptionInt(4, 1);
    }

    /**
     * 活动结果回调函数。
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        回调数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 将视频活动的结果码返回给上层，然后关闭当前页面
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is handled the same way: the child's result code is passed up, and this
        // screen closes.
        setResult(resultCode);
        finish();

    }


    @Override
    public void onResume() {
        // This is set on every resume, so calls made through CallManager.activity target the
        // screen that was most recently resumed.
        CallManager.activity = this;
        super.onResume();
    }
}
