/*
 * Runs a two-way video session on the Zego live-room SDK, with a local camera preview and a remote
 * stream shown over it. initPage checks camera and audio permissions, reads the JSON parameters
 * from the launching intent, applies the SDK's static settings and creates a ZegoLiveRoom whose
 * callback objects each receive this activity. loginRoom, setPlayCallbacks and startPublish are
 * package-visible and are not called by the class's own methods. They, teardown and the shared
 * streamId all act on the same liveRoom. The page ends through finishWithResult, which hands an
 * error code and message back to the caller.
 */
package com.evtanix.plat.kaihu.activity.khstep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.jsbridge.KaiHuJsBridgeMgr;
import com.evtanix.plat.kaihu.manager.AppManager;
import com.evtanix.plat.kaihu.model.PermissionType;
import com.evtanix.plat.kaihu.model.VideoParams;
import com.evtanix.plat.kaihu.model.user.UserInfo;
import com.evtanix.plat.kaihu.util.StatusBarUtil;
import com.evtanix.plat.kaihu.util.LogUtil;
import com.evtanix.plat.kaihu.view.AutoFitSurfaceView;
import com.zego.zegoliveroom.ZegoLiveRoom;

import org.json.JSONException;
import org.json.JSONObject;

public class ZegoVideoActivity extends BaseActivity {

	static final String TAG = ZegoVideoActivity.class.getSimpleName();

	private AutoFitSurfaceView localPreview;
	SurfaceView remoteSurface;
	TextView midInfoView;
	ZegoLiveRoom liveRoom = null;
	VideoParams videoParams;
	String streamId;
	
	// 初始化
	private void initVideoParams() {
		// The key matches the extra written by createIntent. A null string or a JSON error leaves
		// videoParams as a freshly built default object rather than null, so later getters still
		// have an object to read.
		String videoParamStr = getStringParam("jgVideoParams");
		LogUtil.log(TAG, "videoParamStr：" + videoParamStr);
		videoParams = new VideoParams();
		if (videoParamStr != null) {
			try {
				JSONObject videoJson = new JSONObject(videoParamStr);
				videoParams.parse(videoJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reuses liveRoom if it already exists. The app ID is held as a string and parsed here, so
	 * "12345" becomes 12345L and a non-numeric ID throws NumberFormatException. initPage loads
	 * videoParams and calls initZegoSdk before this.
	 */
	private void initSdk() {
		if (liveRoom == null) {
			liveRoom = new ZegoLiveRoom();
		}
		ZegoLiveRoom.setTestEnv(false);// 关闭测试环境

		LogUtil.log(TAG, "SDK开示初始化");
		liveRoom.initSDK(Long.parseLong(videoParams.getAppId()), videoParams.getAppSign(), new InitCallback(this));

		liveRoom.setChatRoomCallback(new ChatRoomCallback(this));
	}


    private void initViews() {
		localPreview = (AutoFitSurfaceView) findViewById(R.id.surface_local);
		remoteSurface = (SurfaceView) findViewById(R.id.surface_remote);
		// Puts the remote surface's window above the activity window, so it is drawn over the
		// local preview instead of beneath it.
		remoteSurface.setZOrderOnTop(true);
		midInfoView = (TextView) findViewById(R.id.midInfo_tv);
    }

    // 登录房间
    final void loginRoom() {
        liveRoom.loginRoom(videoParams.getRoomId(), "", 2, new LoginCallback(this));
    }

	private void logoutPlay() {
		LogUtil.log(TAG, "onDestroy  logoutPlay");
		// Playback is stopped only once a stream ID is set. The callbacks are cleared first, so no
		// player or room event reaches the activity during teardown.
		if (streamId != null) {
			liveRoom.setZegoLivePlayerCallback(null);
			liveRoom.setZegoRoomCallback(null);
			liveRoom.stopPlayingStream(streamId);
		}
		liveRoom.logoutRoom();
	}

	private void logoutPublish() {
		LogUtil.log(TAG, "onDestroy  logoutPublish");
		liveRoom.setZegoLivePublisherCallback(null);
		liveRoom.stopPreview();
		liveRoom.stopPublishing();
		liveRoom.logoutRoom();
	}

	final void setPlayCallbacks() {
		liveRoom.setZegoLivePlayerCallback(new PlayerCallback(this));
		liveRoom.setZegoRoomCallback(new PlayRoomCallback(this));
	}

	/**
	 * Callbacks are installed before preview and publishing start, so early events are caught. The
	 * preview view is set before startPreview. localPreview comes from initViews, so this needs
	 * initPage to have run.
	 */
	final void startPublish() {
		liveRoom.setZegoLivePublisherCallback(new PublisherCallback(this));
		liveRoom.setZegoRoomCallback(new PublishRoomCallback(this));
		liveRoom.setPreviewViewMode(1);
		liveRoom.setPreviewView(localPreview);
		liveRoom.startPreview();
		liveRoom.startPublishing(videoParams.getPublishStreamId(), "", 0);
	}

    private void unInitSdk() {
		liveRoom.unInitSDK();
    }

    /**
     * optString yields "" for missing keys. For {"showTips":"请稍候","endVideoCode":"1"} the tip is
     * posted to the UI thread and the page finishes with errorNo "1" and errorInfo "". Malformed
     * JSON is only printed.
     */
    private void handleEndMessage(String jsAgrs) {
        try {
            JSONObject jgJO = new JSONObject(jsAgrs);
            String tipInfo = jgJO.optString("showTips");
            String videoCode = jgJO.optString("endVideoCode");
            String videoInfo = jgJO.optString("endVideoInfo");
            if (!TextUtils.isEmpty(tipInfo)) {
                runOnUiThread(new TipsRunnable(this, tipInfo));
            }
            if (!TextUtils.isEmpty(videoCode)) { // 有videoCode代表销毁界面
                finishWithResult(videoCode, videoInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Static SDK settings applied before initSdk calls initSDK. Software encoding and decoding are
	 * forced, and the domain flag is true only when it is exactly "1".
	 */
	public void initZegoSdk() {
		ZegoLiveRoom.setSDKContext(new SdkContextCallback(this));
		ZegoLiveRoom.setUser(videoParams.getUserId(),videoParams.getUserName());
		ZegoLiveRoom.setConfig("video_sw_encoder_mutilthread=false");
		ZegoLiveRoom.requireHardwareEncoder(false);
		ZegoLiveRoom.requireHardwareDecoder(false);
		ZegoLiveRoom.setDomainName(videoParams.getDomain(),"1".equals(videoParams.getDomainFlag()),false);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 未授权时SDK未初始化
        if (liveRoom == null) {
            return;
        }
        // Play teardown, then publish teardown, and the SDK is uninitialised only after both.
        logoutPlay();
        logoutPublish();
        unInitSdk();
    }

    @Override
    protected void applyTitleStyle() {
        AppManager manager = AppManager.getInstance(this);
        UserInfo userInfo = manager.getUserInfo();
        // A title colour of 0 counts as unset and falls back to the base style. Otherwise one
        // colour fills both the status bar and the title bar.
        if (userInfo != null && userInfo.getTitleColor() != 0) {
            int statusBarColor = userInfo.getTitleColor();
            StatusBarUtil.setStatusBarColor(getWindow(), statusBarColor);
            findViewById(R.id.titleLayout).setBackgroundColor(statusBarColor);
        } else {
            super.applyTitleStyle();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        LogUtil.log(TAG, " clickBack 用户主动退出");
        finishWithResult("2", "用户主动退出");
    }

	@Override
	public void initPage(Bundle savedInstanceState) {
		super.initPage(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.kaihu_page_video_zego);
		setMidTitle(R.string.kaihu_video_title);

        // A missing permission finishes the page before any SDK object is created. That is why
        // onDestroy must accept a null liveRoom.
        if (!PermissionType.CAMERA.isGranted(this)) {
            showToast(R.string.kaihu_not_granted_takephoto);
            finish();
            return;
        }
        if (!PermissionType.RECORD_AUDIO.isGranted(this)) {
            showToast(R.string.kaihu_not_granted_video_record);
            finish();
            return;
        }

		// Views come first so startPublish has localPreview. Parameters are loaded before
		// initZegoSdk and initSdk read them.
		initViews();
        initVideoParams();
		initZegoSdk();
		initSdk();

        KaiHuJsBridgeMgr.getInstance().setListener(new JsBridgeListener(this));
	}

    public static Intent createIntent(Context context, VideoParams videoParams) {
        Intent intent = new Intent(context, ZegoVideoActivity.class);
        // initVideoParams parses this string as JSON, so the parameters arrive only if the string
        // form is JSON text.
        intent.putExtra("jgVideoParams", videoParams.toString());
        return intent;
    }

    private void finishWithResult(String videoCode, String videoInfo) {
        Intent mIntent = new Intent();
        mIntent.putExtra("errorNo", videoCode);
        mIntent.putExtra("errorInfo", videoInfo);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Parses fieldValue as a JSON object and stores it under fieldName. Returns true when nothing
     * was stored, for empty text and for text that is not a JSON object, and false on success.
     */
    public boolean putJsonField(JSONObject jo, String fieldName, String fieldValue) {
        if (TextUtils.isEmpty(fieldValue)) {
            return true;
        }
        try {
            JSONObject tmp = new JSONObject(fieldValue);
            jo.put(fieldName, tmp);
        } catch (Exception e) {
            return true;
        }
        return false;
    }

}
