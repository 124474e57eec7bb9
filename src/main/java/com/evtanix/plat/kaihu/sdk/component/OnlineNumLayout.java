/*
 * Displays an online account-opening count that is computed only from the current hour and minute
 * through a fixed per-hour table, and animates the text on a timer. start updates the number at
 * once and then runs two self-rescheduling Handler loops. One loop plays an out-then-in animation
 * every five seconds. The other recomputes the number at the interval set for the current hour.
 * stop removes both loops, and start calls stop first so that repeated starts never stack
 * duplicate loops.
 */
package com.evtanix.plat.kaihu.sdk.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.component.BaseComp;
import com.evtanix.plat.kaihu.util.Logger;

import java.util.Calendar;

/**
 * 开户在线人数
 */
public class OnlineNumLayout extends BaseComp {

	private TextView mOnlineNum;
	private Animation mOutAnim;
	private Animation mInAnim;
	
	private static final String TAG = "OnlineNumLayout";
	/**
	 * 数值按次数递增或递减
	 */
	static final int[][] HOUR_NUM_RATE_IN = {
			{0, 50, 10, -2},
			{1, 22, 10, -1},
			{2, 17, 10, -1},
			{3, 11, 10, 0},
			{4, 12, 10, 0},
			{5, 17, 5, 2},
			{6, 42, 10, 5},
			{7, 71, 5, 5},
			{8, 132, 5, 4},
			{9, 185, 5, 5},
			{10, 239, 5, -3},
			{11, 200, 10, 0},
			{12, 199, 30, -1},
			{13, 197, 10, -1},
			{14, 191, 10, -1},
			{15, 183, 5, -3},
			{16, 149, 5, -2},
			{17, 120, 10, -1},
			{18, 111, 20, 1},
			{19, 113, 10, 1},
			{20, 122, 5, 2},
			{21, 143, 10, -1},
			{22, 137, 5, -4},
			{23, 91, 5, -3},
	};
	/**
	 * Animation period in milliseconds.
	 */
	private static final int DELAY_RUN_TIME = 5000;
	private static final int MSG_ANIM = 1000;
	private static final int MSG_DATA = 2000;
	
	public OnlineNumLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public OnlineNumLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OnlineNumLayout(Context context) {
		super(context);
	}


	@Override
	public void init() {
		setVisibility(VISIBLE);
		
		LayoutInflater.from(getContext()).inflate(R.layout.kaihu_component_online_num, this, true);
		mOnlineNum = (TextView) findViewById(R.id.onlineNumTv);
		mOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fd_a_online_text_out_anim);
		mInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fd_a_online_text_in_anim);
	}
	

	/**
	 * Each message posts itself again after it is handled, so a loop keeps running until stop
	 * removes it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.d(TAG, "msg. what " + msg.what);
			int what = msg.what;
			if (what == MSG_ANIM) {
				doAnimation();
				handler.sendEmptyMessageDelayed(MSG_ANIM, DELAY_RUN_TIME);
			} else if (what == MSG_DATA) {
				updateData();
				// The delay is looked up again on every pass, so the interval follows the hour as
				// it changes.
				handler.sendEmptyMessageDelayed(MSG_DATA, getCurrDelayDataTime());
			}
		};
	};


	@Override
	public void showData() {
		super.showData();
		start();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.d(TAG, "onFinishInflate");
	}
	
	/**
	 * 动画
	 */
	private void doAnimation() {
		if (mOnlineNum == null) {
			return;
		}
		mOnlineNum.startAnimation(mOutAnim);
		// The listener chains the in animation once the out animation ends.
		mOutAnim.setAnimationListener(mAnimListener );
	}
	
	private Animation.AnimationListener mAnimListener  = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the end of the out animation starts the in animation.
			if (animation == mOutAnim) {
				mOnlineNum.startAnimation(mInAnim);
			}
		}
	};
	
	
	/**
	 * 获取当前更新数值的延时时间(milliseconds)
	 */
	private int getCurrDelayDataTime() {
		Calendar instance = Calendar.getInstance();
		int hour = instance.get(Calendar.HOUR_OF_DAY);  
		Log.d(TAG, "getCurrDelayDataTime hour " + hour);
		// Converts minutes per step to milliseconds. For example, hour 12 has 30, which gives
		// 1,800,000 ms.
		return HOUR_NUM_RATE_IN[hour][2] * 1000 * 60;
	}
	
	/**
	 * 数据更新
	 */
	private void updateData() {
		Calendar instance = Calendar.getInstance();
		int hour = instance.get(Calendar.HOUR_OF_DAY);  
		int minute = instance.get(Calendar.MINUTE);
		
		// Row index is the hour of day, 0 to 23. Column 1 is the base number, column 2 is the
		// minutes per step (also the refresh interval), and column 3 is the change per step.
		// Column 0 is not read.
		int initNum = HOUR_NUM_RATE_IN[hour][1];
		int rate = HOUR_NUM_RATE_IN[hour][2];
		int step = HOUR_NUM_RATE_IN[hour][3];
		
		// Integer division counts whole steps. At 9:23 the row gives 185, 5 and 5, so 23/5 = 4
		// steps and the count is 185 + 4*5 = 205. At 22:59 it is 137 + 11*(-4) = 93.
		int time = minute / rate;
		
		int onlineKhNum = initNum + time * step;

		
		Log.d(TAG, 
				"hour " + hour + 
				" minute " + minute + 
				" baseNum " + initNum +
				" rate " + rate +
				" step " + step +
				" times " + time +
				" onlineKhNum " + onlineKhNum);
		
		// Before init has run there is no text view, and the computed number is only logged.
		if (mOnlineNum != null) {
			mOnlineNum.setText(getContext().getString(R.string.fd_a_online_kh_num, onlineKhNum));
		}
	}
	
	@Override
	public void start() {
		// Clears any pending loop messages so that a second start does not double the update and
		// animation rate.
		stop();
		updateData();
		handler.sendEmptyMessageDelayed(MSG_ANIM, DELAY_RUN_TIME);	
		handler.sendEmptyMessageDelayed(MSG_DATA, getCurrDelayDataTime());
	}
	
	@Override
	public void stop() {
		handler.removeMessages(MSG_ANIM);
		handler.removeMessages(MSG_DATA);
	}
	
	/**
	 * Does nothing; the loops end only through stop.
	 */
	@Override
	public void cancel() {
	}
}
