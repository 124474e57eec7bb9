/*
 * Runs one video session. onCreate makes the activity the SDK's event sink, enters the room named
 * by the intent, picks a camera, sizes the local preview, starts a polling timer and fetches a
 * label on a worker thread. SDK callbacks then drive the session: a successful room entry opens
 * the local camera and mic, online and in-room notices open the target user's streams, and
 * hang-up, link-close or object events finish the activity. onDestroy closes all four streams,
 * leaves the room and detaches the listeners that onCreate set.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.anychat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ralvilix.chinastockopenaccount.R;

import com.soltetra.anychat.AnyChatBaseEvent;
import com.soltetra.anychat.AnyChatCoreSDK;
import com.soltetra.anychat.AnyChatObjectEvent;
import com.soltetra.anychat.AnyChatTransDataEvent;
import com.soltetra.anychat.AnyChatVideoCallEvent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Video session screen. It enters the room named by the intent, opens the local camera and
 * microphone, shows the remote user, and finishes with RESULT_CANCELED or RESULT_OK depending
 * on how the session ends.
 */
public class RalvilixVideoActivity extends Activity implements
		AnyChatBaseEvent, View.OnClickListener, View.OnTouchListener,
		AnyChatObjectEvent, AnyChatVideoCallEvent, AnyChatTransDataEvent {
	/**
	 * Filled from the "dwTargetUserId" extra, or -1 if it is absent. It selects the remote streams
	 * and is stored as the remote surface's tag.
	 */
	public int targetUserId;
	/**
	 * Slot returned by bindVideo. onRestart binds the surface again and overwrites this value.
	 */
	public int videoIndex = 0;
	/**
	 * Set false when room entry reports success.
	 */
	public boolean pendingEnterRoom = false;
	public boolean pendingOnline = false;
	public boolean mediaStarted = false;

	public TimerTask timer_Task;
	public Timer timer;
	public AnyChatCoreSDK anyChatCore;
	public AnyChatConfig sessionInfo;

	public SurfaceView localSurfaceView;
	public SurfaceView remoteSurfaceView;
	public TextView clientNo;
	public Handler handler;
	public Button endSessionButton; // 结束会话按钮
	public TextView messageTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must run before setContentView, because window features cannot be requested after
		// the content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// getInstance returns the shared SDK object. The listeners are registered again on every
		// creation because onDestroy sets them to null.
		if (anyChatCore == null)
			anyChatCore = AnyChatCoreSDK.getInstance(this);
		anyChatCore.SetBaseEvent(this);
		anyChatCore.SetVideoCallEvent(this);
		anyChatCore.SetObjectEvent(this);
		anyChatCore.SetTransDataEvent(this);

		anyChatCore.mSensorHelper.InitSensor(this);
		AnyChatCoreSDK.mCameraHelper.SetContext(this);

		setContentView(R.layout.uex_anychat_video_activity);

		targetUserId = getIntent().getIntExtra("dwTargetUserId", -1);
		int roomId = getIntent().getIntExtra("roomId", -1);
		// The room id defaults to -1 when the extra is missing. The outcome arrives later in
		// OnAnyChatEnterRoomMessage, where the media is opened.
		anyChatCore.EnterRoom(roomId, "");

		localSurfaceView = (SurfaceView) findViewById(R.id.surface_local);
		remoteSurfaceView = (SurfaceView) findViewById(R.id.surface_remote);
		messageTextView = (TextView) findViewById(R.id.uex_anychat_tv);
		clientNo = (TextView) findViewById(R.id.uex_tv_clientNo);
		endSessionButton = (Button) findViewById(R.id.btn_endsession);
		endSessionButton.setOnClickListener(this);
		remoteSurfaceView.setTag(targetUserId);

		sessionInfo = new AnyChatConfig();
		// A nonzero usePushBuffers switches the local surface to push-buffer mode before any
		// callback is attached.
		if (sessionInfo.usePushBuffers != 0) {
			localSurfaceView.getHolder().setType(
					SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// 采集驱动选项为3时由摄像头辅助类接管本地预览
		if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
			localSurfaceView.getHolder().addCallback(
					AnyChatCoreSDK.mCameraHelper);
		}
		// 显示驱动选项为5时绑定远端视频
		if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
			// bindVideo returns a slot index. SetVideoUser maps that slot to the target user, so
			// remote frames for that user draw on remoteSurfaceView.
			videoIndex = anyChatCore.mVideoHelper
					.bindVideo(remoteSurfaceView.getHolder());
			anyChatCore.mVideoHelper.SetVideoUser(videoIndex, targetUserId);
		}
		// 计算本地摄像头预览view的宽高
		findViewById(R.id.frame_local_area).getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new GlobalLayoutListener(this));

		// 自动初始化前后双摄像
		if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
			// With two or more cameras index 1 is selected. With one camera the helper's default
			// stays.
			int cameraNum = AnyChatCoreSDK.mCameraHelper.GetCameraNumber();
			if (cameraNum > 1) {
				// 切换摄像头
				AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
			}
		} else {
			// Device names are searched for the first that contains "Front". If there is a null
			// list, a single device or no match, nothing is selected.
			String[] camsArr = anyChatCore.EnumVideoCapture();

			if (camsArr != null && camsArr.length > 1) {
				for (int i = 0; i < camsArr.length; i++) {
					if (camsArr[i].indexOf("Front") >= 0) {
						anyChatCore.SelectVideoCapture(camsArr[i]);
						break;
					}
				}
			}
		}

		// The check is true for portrait or landscape, so only an undefined or square orientation
		// skips the first sizing.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				|| getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			adjustLocalViewWidth();
		}

		handler = new VideoMessageHandler(this);
		if (timer == null) {
			timer = new Timer();
		}
		timer_Task = new LayoutPollTask(this);
		// The first run comes after 1000 ms and then every 100 ms, ten times a second, until
		// onDestroy cancels the timer.
		timer.schedule(timer_Task, 1000, 100);

		// The request runs on its own thread because Android forbids network I/O on the main
		// thread.
		new Thread(new MobileFetchTask(getIntent().getStringExtra("clientUrl") + "?funcNo=501596&uid2=" + getIntent().getStringExtra("clientName"))).start();
	}

	public class MobileFetchTask implements Runnable {
		public String url;

		public MobileFetchTask(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// 发送GET请求, 将mobile显示为客服编号
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				URL url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();
				// Only HTTP 200 is read. Any other status leaves the label unchanged.
				if (conn.getResponseCode() == 200) {
					is = conn.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(
							is, "utf-8"));
					StringBuilder builder = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						builder.append(line + "\n");
					}
					is.close();
					// The body is expected as {"results":[{"mobile":...}]}. An empty array or a
					// missing key throws, the catch below logs it, and the label stays blank.
					JSONObject jsonObject = new JSONObject(builder.toString());
					JSONArray jsonArray = jsonObject.getJSONArray("results");
					JSONObject firstResult = jsonArray.getJSONObject(0);
					String mobile = firstResult.getString("mobile");
					// Sent to clientNoHandler so the TextView is touched only on the main thread.
					clientNoHandler.obtainMessage(0, mobile).sendToTarget();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block closes the stream again even after the close above, then
				// disconnects whether or not the read succeeded.
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper.
	 * Every message it dispatches overwrites the label with msg.obj cast to String.
	 */
	public Handler clientNoHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			clientNo.setText("客服编号:" + (String)msg.obj);
		}
	};

	@Override
	public void onRestart() {
		// This registers the base, video-call and object listeners again. The remote surface is
		// rebound under the same option-83 condition as in onCreate.
		if (anyChatCore == null)
			anyChatCore = AnyChatCoreSDK.getInstance(this);
		anyChatCore.SetBaseEvent(this);
		anyChatCore.SetVideoCallEvent(this);
		anyChatCore.SetObjectEvent(this);
		super.onRestart();
		if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
			videoIndex = anyChatCore.mVideoHelper
					.bindVideo(remoteSurfaceView.getHolder());
			anyChatCore.mVideoHelper.SetVideoUser(videoIndex, targetUserId);
		}
	}

	@Override
	public void OnAnyChatConnectMessage(boolean bSuccess) {

	}

	@Override
	public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
		if (dwErrorCode == 0) {
			// 打开本地的音频和视频
			anyChatCore.UserCameraControl(-1, 1);
			anyChatCore.UserSpeakControl(-1, 1);
			pendingEnterRoom = false;
		}
	}

	@Override
	public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
		// Both local and remote streams are closed before finishing with RESULT_CANCELED.
		// onDestroy later repeats these same calls.
		anyChatCore.UserCameraControl(-1, 0);
		anyChatCore.UserSpeakControl(-1, 0);
		anyChatCore.UserSpeakControl(targetUserId, 0);
		anyChatCore.UserCameraControl(targetUserId, 0);
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {

	}

	@Override
	public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {
		// The target user's camera and mic are opened whatever the user count or room in the
		// notice.
		anyChatCore.UserCameraControl(targetUserId, 1);
		anyChatCore.UserSpeakControl(targetUserId, 1);
		pendingOnline = false;
	}

	@Override
	public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
		// This opens the target's streams for any user entering or leaving, because dwUserId and
		// bEnter are not checked.
		anyChatCore.UserCameraControl(targetUserId, 1);
		anyChatCore.UserSpeakControl(targetUserId, 1);
		pendingOnline = false;
	}

	@Override
	public void OnAnyChatSDKFilterData(byte[] lpBuf, int dwLen) {

	}

	@Override
	public void OnAnyChatTransBuffer(int dwUserid, byte[] lpBuf, int dwLen) {
		if (lpBuf != null) {
			try {
				// The payload is decoded as GBK JSON. Only commandType "messageChat" is handled:
				// its content is shown and message 1008 is posted to handler after 10000 ms. Bad
				// bytes or non-JSON are logged and ignored.
				String s = new String(lpBuf, "GBK");
				JSONObject js = new JSONObject(s);
				String commandType = js.optString("commandType");
				if ("messageChat".equals(commandType)) {
					String content = js.optString("content");
					messageTextView.setText(content);
					messageTextView.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(1008, 10000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void OnAnyChatTransBufferEx(int userId, byte[] buffer, int length,
			int wParam, int lParam, int taskId) {
	}

	@Override
	public void OnAnyChatTransFile(int userId, String fileName, String tempFilePath,
			int fileLength, int wParam, int lParam, int taskId) {
	}

	@Override
	public void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId,
			int dwErrorCode, int dwFlags, int dwParam, String userStr) {
		// Only event type 4 is handled. dwParam 0 ends with RESULT_CANCELED and dwParam 2 ends
		// with RESULT_OK, each after a toast.
		switch (dwEventType) {
		// 对方挂断通知
		case 4:

			// Case 1 and any other value keep the session open.
			switch (dwParam) {
			case 0:
				AnyChatUtil.showToast("见证失败", this);
				setResult(RESULT_CANCELED);
				finish();
				break;
			case 1:
				break;
			case 2:
				AnyChatUtil.showToast("认证成功", this);
				setResult(RESULT_OK);
				finish();
				break;
			}

			break;
		}
	}

	@Override
	public void OnAnyChatObjectEvent(int dwObjectType, int dwObjectId,
			int dwEventType, int dwParam1, int dwParam2, int dwParam3,
			int dwParam4, String strParam) {
		// A missing "userId" extra gives -1. No setResult is called, so the caller receives the
		// default RESULT_CANCELED.
		if ((dwEventType == 4 || dwEventType == 601)
				&& (dwObjectId == getIntent().getIntExtra("userId", -1))) {
			finish();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View view) {
		if (view == endSessionButton) {
			// Only the positive button ends the session, with RESULT_CANCELED. The negative button
			// just closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle("是否结束视频认证?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_CANCELED);
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only shows a toast. super still handles the key, so the default back behaviour
		// still finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(getApplicationContext(), "退出?", Toast.LENGTH_LONG)
					.show();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 调整本地预览界面的宽度为屏幕高度的3/8
	 */
	public void adjustLocalViewWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		FrameLayout frame_local_area = (FrameLayout) findViewById(R.id.frame_local_area);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frame_local_area
				.getLayoutParams();
		// Example: with heightPixels 1920, 1920/8.0 = 240 and 240*3 gives a width of 720. The cast
		// requires frame_local_area's parent to be a LinearLayout.
		params.width = (int) ((height / 8.0f) * 3);
		frame_local_area.setLayoutParams(params);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation changes heightPixels, so the preview width is recomputed before the camera
		// orientation is reapplied.
		adjustLocalViewWidth();
		AnyChatCoreSDK.mCameraHelper.setCameraDisplayOrientation();
	}

	@Override
	public void onDestroy() {
		// Streams are closed before leaving the room, and the listeners are cleared last. The
		// timer is cancelled before super.onDestroy.
		anyChatCore.UserCameraControl(-1, 0);
		anyChatCore.UserSpeakControl(-1, 0);
		anyChatCore.UserSpeakControl(targetUserId, 0);
		anyChatCore.UserCameraControl(targetUserId, 0);
		anyChatCore.mSensorHelper.DestroySensor();
		anyChatCore.LeaveRoom(-1);
		anyChatCore.SetBaseEvent(null);
		anyChatCore.SetVideoCallEvent(null);
		anyChatCore.SetObjectEvent(null);
		anyChatCore.SetTransDataEvent(null);
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This instance is stored in the static CallManager.activity on every resume.
		CallManager.activity = this;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
