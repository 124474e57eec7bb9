/*
 * Shows debug logs in a semi-transparent floating window drawn over other apps, coloring each
 * entry by its type. The singleton keeps a state flag that is 1 while the window is attached and 0
 * otherwise. show() creates the window manager, view and layout params once and attaches the view,
 * the view's delete callback detaches it, and appendLog() writes to the view only while it is
 * attached. Type 0 logs that arrive while hidden are buffered and replayed on the next show().
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.WindowManager;

import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.view.BuryPointWindow;

import java.util.LinkedList;

public final class BuryPointOverlay implements BuryPointWindow.BuryPointListener {
	private static BuryPointOverlay instance;

	public static BuryPointOverlay getInstance() {
		if (instance == null) {
			synchronized (BuryPointOverlay.class) {
				if (instance == null) {
					instance = new BuryPointOverlay();
				}
			}
		}
		return instance;
	}

	private BuryPointOverlay() {
	}

	private BuryPointWindow view;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	/**
	 * 1 while the view is attached to the window manager, 0 otherwise; it guards the calls that
	 * need an attached view.
	 */
	private int state = 0;

	/**
	 * Keeps the last ten type 0 logs appended while the overlay is hidden, until the next show().
	 */
	private LinkedList<String> recentLogs = new LinkedList<>();

	@Override
	public void onClear() {

	}

	@Override
	public void onDelete() {
		// Detaches only when shown; windowManager and view are kept, so a later show() reattaches
		// the same view.
		if (state == 1) {
			state = 0;
			windowManager.removeView(view);
		}
	}

	// 高亮第一个前面不是字母或下划线的 "id=" 参数，找不到时高亮整行
	public SpannableString highlightIds(String str) {
		// Trace for "a=1&uid=2&id=3": the first match at 5 follows 'u' and is skipped, and the
		// next at 10 follows '&', so the span runs from 10 to the end because no later '&' exists.
		// A match at index 0, or no match at all, leaves start 0 and end at the length, coloring
		// the whole line.
		int start = str.length(), end = str.length();

		char c;
		int idx = str.indexOf("id=");
		while (idx > 0) {
			c = str.charAt(idx - 1);
			if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && c != '_') {
				start = idx;
				break;
			} else {
				idx++;
				idx = str.indexOf("id=", idx);
			}
		}
		if (idx > 0) {
			end = str.indexOf("&", start);
			end = end < 0 ? str.length() : end;
		}else {
			start = 0;
		}


		SpannableString spannableString = new SpannableString(str);
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f9752b")), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		return spannableString;
	}

	private void initLayoutParams(Context context) {
		int[] screenSize = CommonUtil.getScreenSize(context);

		// Width is half the shorter screen side and height is 0.7 of that, so 1080x1920 gives
		// 540x378.
		int minSize = Math.min(screenSize[0], screenSize[1]);
		int width = minSize / 2;

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		this.layoutParams = layoutParams;

		// From Android O onward, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY;
		// older versions use TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}

		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// The window never takes focus and lets touches outside its bounds pass through to the
		// windows beneath.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.x = 0;
		layoutParams.y = 0;
		layoutParams.alpha = 0.8f;
		layoutParams.width = width;
		layoutParams.height = (int) (width * 0.7f);
	}

	public void appendLog(int type, String log) {
		// While hidden, only the ten newest type 0 entries are kept, and the oldest is dropped
		// first.
		if (type == 0 && state != 1) {
			recentLogs.addLast(log);
			if (recentLogs.size() > 10) {
				recentLogs.removeFirst();
			}
		}

		if (state != 1) {
			return;
		}

		SpannableString spannableString = null;
		// Each known type gets a fixed prefix and one color over the whole entry, except type 1,
		// which colors only the id parameter through highlightIds().
		switch (type) {
			case 0:
				spannableString = new SpannableString("\u7aef：" + log);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				break;
			case 1:
				spannableString = highlightIds("\u7f51：" + log);
				break;
			case 2:
				spannableString = new SpannableString("\u6e20：" + log);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#d7d7d7")), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				break;
			case 3:
				spannableString = new SpannableString("\u6570据：" + log);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#d7d7d7")), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				break;
			case 4:
				spannableString = new SpannableString("\u8bf7求：" + log);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7e3f")), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				break;
			case 5:
				spannableString = new SpannableString("\u54cd应：" + log);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#8050d060")), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				break;
			case 6:
				spannableString = new SpannableString("\u624b炒\u643a带：" + log);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4691EE")), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				break;
			case 7:
				spannableString = new SpannableString("\u5d29溃：" + log);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF0000")), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				break;
		}

		view.appendLog(spannableString);
	}

	public void show(Context appContext) {
		if (state == 1) {
			return;
		}

		// State is set before the buffer is replayed, so the replayed appendLog(0, ...) calls go
		// to the view instead of being buffered again and looping forever.
		state = 1;

		if (windowManager == null) {
			Context context = AppContextUtil.getAppContext(appContext);

			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			view = new BuryPointWindow(context);

			initLayoutParams(context);
		}

		windowManager.addView(view, layoutParams);
		view.setWindowParams(layoutParams);
		view.setListener(this);

		while (!recentLogs.isEmpty()) {
			appendLog(0, recentLogs.removeFirst());
		}
	}

	@Override
	public void onScaled(WindowManager.LayoutParams layoutParams) {
		// updateViewLayout() throws for a view that is not attached to the window manager, hence
		// the state check.
		if (state == 1) {
			windowManager.updateViewLayout(view, layoutParams);
		}
	}
}
