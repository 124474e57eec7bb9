/*
 * Plays back a recorded video file whose path comes from an intent extra, and drives its upload
 * and the later query for the upload result. The player is built when the surface becomes
 * available and released when the surface is destroyed, on finish or on destroy, while the play
 * icon toggles pause and resume. The action button follows the state field: in state 0 or 2 it
 * submits the video through AccountManager2, and in state 1 it queries the result. Both requests
 * report to one lazily created handler, and their task ids are registered with the base activity.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.model.SingleVideoParams;
import com.evtanix.plat.kaihu.util.Logger;
import com.evtanix.plat.kaihu.view.CertUploadView;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.io.FileInputStream;

import app.download.task.ErrorDisplayHandler;

/**
 * The activity is registered as completion listener and surface callback; playback itself is
 * started from the video-size callback inside initPlayer.
 */
public class VideoPlayActi extends BaseActivity implements OnCompletionListener,
		SurfaceHolder.Callback, OnPreparedListener {
	static final String TAG = "VideoPlayActi";
	MediaPlayer mediaPlayer;

	// 0: 初始, 1: 已上传, 2: 上传失败
	int state;

	Button actionButton;
	private View playIcon;

	private SingleVideoParams videoParams;

	CertUploadView uploadView;

	/**
	 * Id of the submit request, registered with addTaskId alongside queryTaskId.
	 */
	int taskId;
	private int queryTaskId;

	/**
	 * Maps state to the button label; any value other than 0, 1 or 2 leaves the label unchanged.
	 */
	final void updateButtonText() {
		if (state == 0) {
			actionButton.setText(getString(R.string.kaihu_video_play_upload));
		} else if (state == 1) {
			actionButton.setText(getString(R.string.kaihu_video_play_next));
		} else if (state == 2) {
			actionButton.setText(getString(R.string.kaihu_video_play_reupload));
		}
	}

	private ErrorDisplayHandler mHandler;

	/**
	 * Built on first use and then reused, so the submit and the result query report to the same
	 * handler instance.
	 */
	private ErrorDisplayHandler getHandler() {
		if (mHandler == null) {
			mHandler = new VideoPlayListener(this, that);
		}
		return mHandler;
	}

	/**
	 * Runs only while no player exists. It is called from surfaceCreated, so the surface holder is
	 * ready for setDisplay. If the file is missing or any step throws, the exception is printed
	 * and the player is released, leaving the field null.
	 */
	private void initPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			SurfaceView surfaceview = (SurfaceView) findViewById(R.id.my_surfaceview);
			FileInputStream fis = null;
			try {
				// token is used as the local file path of the video.
				fis = new FileInputStream(videoParams.token);

				// Integer division by 1024, so a 1500-byte file logs as 1kb.
				Logger.d(TAG , "file.size " + fis.available()/1024 + "kb");

				// Per the Android API, the descriptor may be closed once setDataSource returns,
				// which the finally block does.
				mediaPlayer.setDataSource(fis.getFD());
				mediaPlayer.setOnCompletionListener(this);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				final int screenWidth = dm.widthPixels; // 手机屏幕的宽
				final int screenHeight = dm.heightPixels; // 手机屏幕的高
				mediaPlayer
						.setOnVideoSizeChangedListener(new OnVideoSizeChangedListener() {
							// When the video dimensions become known, the surface is stretched to
							// the full screen size captured above, ignoring videoWidth and
							// videoHeight, and playback starts here.
							@Override
							public void onVideoSizeChanged(MediaPlayer mp,
									int videoWidth, int videoHeight) {
								// 设置surfaceView的布局参数
								FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth,screenHeight);
								surfaceview.setLayoutParams(layoutParams);
								mediaPlayer.start();// 开始播放
							}
						});
				mediaPlayer.setDisplay(surfaceview.getHolder());
				// prepareAsync returns at once; the dimensions, and so the start of playback,
				// arrive later through the size callback.
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
					}
				});

				// Per the MediaPlayer API these return 0 until the width and height have been
				// determined.
				Log.d(TAG, "width " + mediaPlayer.getVideoWidth() + " height " + mediaPlayer.getVideoHeight());

			} catch (Exception e) {
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/**
	 * Toasts a missing-file message and returns false when no params were parsed or the token is
	 * empty.
	 */
	private boolean checkVideoParams() {
		if (videoParams == null || TextUtils.isEmpty(videoParams.token)) {
			this.toast(R.string.kaihu_video_file_missing);
			return false;
		}
		return true;
	}

	private void pausePlayer() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * After playback has completed, start() replays from the beginning.
	 */
	private void resumePlayer() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	/**
	 * Confirmation is handled by CloseClickListener; an exception from show() is only printed.
	 */
	protected void showExitDialog() {
		ConfirmDialog dialog = new ConfirmDialog(that, false);
		dialog.setMessage(this.getString(R.string.kaihu_video_play_exit_tip));
		dialog.setRightButton(R.string.kaihu_video_play_exit_ok,
				new CloseClickListener(this));
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onClick made the button unclickable; it is re-enabled only on the early return here. After a
	 * submit, the uploader view switches to state 1, which makes isProgressIng report true.
	 */
	private void submitVideo() {
		if (!checkVideoParams()) {
			actionButton.setClickable(true);
			return;
		}

		taskId = AccountManager2.getInstance(that).requestSubmit(getHandler(),
				this.videoParams);
		this.addTaskId(taskId);
		uploadView.setState(1);
	}

	/**
	 * Shows a progress dialog before the query; the answer goes to the same handler as the upload.
	 */
	final void queryVideoResult() {
		showProgressDialog(getString(R.string.kaihu_video_result_querying));
		queryTaskId = AccountManager2.getInstance(that).queryResult(
				getHandler());
		this.addTaskId(queryTaskId);
	}

	// 左上角返回键
	@Override
	public void clickBack() {
		showExitDialog();
	}

	/**
	 * Releases the player right after super.finish, so playback stops as soon as the activity is
	 * asked to finish rather than at onDestroy.
	 */
	@Override
	public void finish() {
		super.finish();
		releasePlayer();
	}

	/**
	 * Does nothing once the field is null, so the calls from surfaceDestroyed, finish and
	 * onDestroy can overlap in any order.
	 */
	public void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Adding this activity as surface callback is what later triggers initPlayer. The extra is the
	 * string written by createIntent; an empty extra leaves videoParams null, and checkVideoParams
	 * then toasts while setup continues.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		this.setContentView(R.layout.kaihu_page_video_play);
		setTitleBarVisible(View.VISIBLE);
		setMidText(R.string.kaihu_video_play_upload);
		setLeftLayoutVisible(View.VISIBLE);
		setLeftTvText(R.string.kaihu_video_rerecord);
		setRightClickType(3);

		actionButton = (Button) findViewById(R.id.btn_action);
		actionButton.setOnClickListener(this);

		playIcon = findViewById(R.id.play_icon);
		playIcon.setOnClickListener(this);

		uploadView = ((CertUploadView) this.findViewById(R.id.uploader));
		uploadView.setState(0);

		SurfaceView surfaceview = (SurfaceView) findViewById(R.id.my_surfaceview);
		SurfaceHolder holder = surfaceview.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);

		String param = getIntent().getStringExtra("videoParam");

		if (!TextUtils.isEmpty(param)) {
			this.videoParams = new SingleVideoParams();
			this.videoParams.parse(param);
		}

		this.checkVideoParams();

		state = 0;
		this.updateButtonText();
	}

	/**
	 * Also counts the upload as running while the uploader view is in state 1, as set by
	 * submitVideo.
	 */
	@Override
	public boolean isProgressIng() {
		return super.isProgressIng()
				|| uploadView.getState() == 1;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.btn_action) {
			if (state == 0
					|| state == 2) {// 初始和上传失败的时候可以重试
				actionButton.setClickable(false);
				submitVideo();
				onEventWithQsName("g_click_spjz_dxsp_btn_scsp");
			} else if (state == 1) {// 已上传
				queryVideoResult();
				onEventWithQsName("kh_click_video_result");
			}

		} else if (id == R.id.play_icon) {
			// isPlaying is false when no player exists; resumePlayer then does nothing, yet the
			// icon is still hidden.
			if (!checkVideoParams()) {
				return;
			}

			if (isPlaying()) {
				pausePlayer();
				playIcon.setVisibility(View.VISIBLE);
			} else {
				resumePlayer();
				playIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the icon again so the next tap restarts playback.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		playIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		state = 0;
		super.onDestroy();
	}

	/**
	 * Pauses without releasing; the player is only released when the surface is destroyed or the
	 * activity ends.
	 */
	@Override
	public void onPause() {
		super.onPause();
		pausePlayer();
		playIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Each new surface gets a fresh player, because surfaceDestroyed released the previous one.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.initPlayer();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.releasePlayer();
	}

	/**
	 * The params travel as their toString form and initView rebuilds them with
	 * SingleVideoParams.parse, so the two formats must match.
	 */
	public static Intent createIntent(Context ctx, SingleVideoParams params) {
		Intent intent = new Intent(ctx, VideoPlayActi.class);
		intent.putExtra("videoParam", params.toString());
		return intent;
	}

	/**
	 * initPlayer gives the player its own empty listener, so this method is not the one
	 * registered.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

	}

}
