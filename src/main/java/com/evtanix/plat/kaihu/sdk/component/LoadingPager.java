/*
 * A full-size overlay that shows either a loading or uploading state, with a frame-animated
 * spinner and a prompt, or an error state with a message, over a background view. Callers choose
 * the state through showLoadingPager. The private helpers toggle the two child views and start or
 * stop the animation to match. The overlay consumes every touch that reaches it, and hiding it
 * stops the animation.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;

public class LoadingPager extends RelativeLayout{
	private static final String TAG = "LoadingPager";
	
	private View mLoadingPager;
	private ImageView mLoadingIv;
	private View mErrorPager;
	private TextView mPromptTextView;
	private View mStateBgView;
	private TextView mErrorTv;
	/**
	 * Taken from the loading image's drawable, so the layout must give that ImageView an
	 * AnimationDrawable or the cast in initView fails.
	 */
	private AnimationDrawable mAnimationDrawable;
	
	/**
	 * Only STATE_ERROR changes the content. The other states show the same loading view and differ
	 * only in the default background chosen by the two-argument showLoadingPager.
	 */
	public static final int STATE_LOADING = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_UPLOAD_DATA = 3;
	
	
	public LoadingPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingPager(Context context) {
		this(context, null);
	}

	public LoadingPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * 加载布局
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.kaihu_loading_pager, this, true);
		mLoadingPager = findViewById(R.id.loadingPager);
		mLoadingIv = (ImageView) findViewById(R.id.loadingIv);
		mAnimationDrawable = (AnimationDrawable) mLoadingIv.getDrawable();
		mErrorPager = findViewById(R.id.fail_view);
		mPromptTextView = (TextView) findViewById(R.id.prompt_text_view);
		mErrorTv = (TextView) findViewById(R.id.errorTv);
		mStateBgView = findViewById(R.id.stateBgView);
	}
	
	/**
	 * 设置显示load or upload数据时候的提示信息
	 */
	public void setPrompt(String msg) {
		mPromptTextView.setText(msg);
	}
	
	
	/**
	 * 是否是失败，没有数据的情况下
	 */
	public boolean isErrorPage() {
		// True only when both the error view and the overlay are shown; isShown also requires
		// every ancestor to be visible.
		return mErrorPager != null && mErrorPager.isShown() && isShown();
	}
	
	/**
	 * 是否正在载入数据
	 */
	public boolean isLoading() {
		return mLoadingPager != null && mLoadingPager.isShown() && isShown();
	}
	
	/**
	 * 显示失败，没有数据的情况
	 */
	private void showErrorPager(String errorMsg) {
		// A null or empty message falls back to the default error string.
		if (TextUtils.isEmpty(errorMsg)) {
			mErrorTv.setText(R.string.fd_a_loading_error);
		} else {
			mErrorTv.setText(errorMsg);
		}
		mErrorPager.setVisibility(View.VISIBLE);
		mLoadingPager.setVisibility(View.GONE);
		
		// Stops the spinner so that it does not keep animating hidden behind the error view.
		if (mAnimationDrawable.isRunning()) {			
			mAnimationDrawable.stop();
		}
	}
	
	
	/**
	 * 显示loadingPager和uploadDataPager
	 */
	private void showLoadOrUploadPager() {
		mErrorPager.setVisibility(View.GONE);
		mLoadingPager.setVisibility(View.VISIBLE);
		
		// Paired with the stop calls in showErrorPager and setVisibility, so the spinner runs only
		// while the loading view is up.
		if (!mAnimationDrawable.isRunning()) {			
			mAnimationDrawable.start();
		}
	}
	
	/**
	 * 显示加载框，上传框，和失败框
	 * @param loadingContentState 显示的状态
	 * @param errorMsg 失败的情况，显示的错误信息
	 */
	public void showLoadingPager(int loadingContentState, String errorMsg) {
		int bgColor;
		// Error and loading get the common background. STATE_UPLOAD_DATA gets a transparent one,
		// so the screen beneath stays visible while uploading. Any other value takes the loading
		// path with the common background.
		if (loadingContentState == STATE_ERROR) {
			showErrorPager(errorMsg);
			bgColor = R.color.fd_a_common_background;
		} else {
			if (loadingContentState == STATE_UPLOAD_DATA) {
				bgColor = R.color.fd_a_transparent;
			} else {
				bgColor = R.color.fd_a_common_background;
			}
			// In non-error states errorMsg serves as the prompt, and an empty one keeps the
			// previous prompt text.
			if (!TextUtils.isEmpty(errorMsg)) {
				mPromptTextView.setText(errorMsg);
			}
			showLoadOrUploadPager();
		}
		mStateBgView.setBackgroundColor(getResources().getColor(bgColor));
	}
	
	/**
	 * Same state switching, but the caller's color resource is used as the background for every
	 * state.
	 */
	public void showLoadingPager(int loadingContentState, String errorMsg, int bgColorRes) {
		if (loadingContentState == STATE_ERROR) {
			showErrorPager(errorMsg);
		} else {
			if (!TextUtils.isEmpty(errorMsg)) {
				mPromptTextView.setText(errorMsg);
			}
			showLoadOrUploadPager();
		}
		mStateBgView.setBackgroundColor(getResources().getColor(bgColorRes));
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Hiding the overlay stops the spinner. Showing it again does not restart the spinner;
		// only showLoadingPager does.
		if (visibility != View.VISIBLE) {
			if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
				mAnimationDrawable.stop();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 拦截下方的点击事件
		return true;
	}
	
}
