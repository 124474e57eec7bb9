/*
 * Shows a floating overlay window of colored log lines and buffers recent lines while it is
 * hidden. The first show creates the WindowManager, window and layout, then each show adds the
 * view, registers this as the window's listener and replays the buffer. onCloseClick removes the
 * view, and updateLayout moves it while shown. The state field gates each WindowManager call, so
 * updateViewLayout and removeView run only while the view is attached.
 */
package com.evtanix.plat.kaihu.sdk.manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.WindowManager;

import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.view.BuryPointWindow;

import java.util.LinkedList;

public final class BuryPointManager implements BuryPointWindow.BuryPointListener {
    private static BuryPointManager instance;
    private BuryPointWindow window;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Holds at most 10 type-0 lines logged while hidden; the oldest is dropped first.
     */
    private LinkedList<String> recentLogs;

    private int state; // 0隐藏 1展示

    private BuryPointManager() {
        state = 0;
        recentLogs = new LinkedList<>();
    }

    public static BuryPointManager getInstance() {
        if (instance == null) {
            synchronized (BuryPointManager.class) {
                if (instance == null) {
                    instance = new BuryPointManager();
                }
            }
        }
        return instance;
    }

    /**
     * Width is half the screen's shorter side and height 0.7 of that, so a 1080x1920 screen gives
     * a 540x378 window at the top-left corner.
     */
    private void initLayout(Context context) {
        int[] screenSize = AppUtils.getScreenSize(context);
        int width = Math.min(screenSize[0], screenSize[1]);
        int windowWidth = width / 2;

        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置window type
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 on, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases
            // take TYPE_SYSTEM_ALERT.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // 设置好悬浮窗的参数
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        //不获取焦点，窗口外的触摸交给下层处理
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //设置悬浮窗的长得宽
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.alpha = 0.8f;
        layoutParams.width = windowWidth;
        layoutParams.height = (int) (windowWidth * 0.7f);
    }

    @Override
    public void updateLayout(WindowManager.LayoutParams layoutParams) {
        // Ignored while hidden, since updateViewLayout needs the view to be attached.
        if (state == 1) {
            windowManager.updateViewLayout(window, layoutParams);
        }
    }

    @Override
    public void onCloseClick() {
        // state is cleared before removeView, and a second close while hidden does nothing.
        if (state == 1) {
            state = 0;
            windowManager.removeView(window);
        }
    }

    @Override
    public void onTitleClick() {
    }

    /**
     * While hidden, only type 0 lines are kept for later and every other type is discarded. While
     * shown, the text gets a type prefix and a color span over the whole line, except type 1,
     * which colors only the id parameter.
     */
    public void log(int logType, String text) {
        if (logType == 0 && state != 1) {
            recentLogs.addLast(text);
            if (recentLogs.size() > 10) {
                recentLogs.removeFirst();
            }
        }
        if (state != 1) {
            return;
        }
        SpannableString spannable = null;
        switch (logType) {
            case 0:
                spannable = new SpannableString("端：" + text);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")),
                        0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case 1: // id高亮
                spannable = highlightId("网：" + text);
                break;
            case 2:
                spannable = new SpannableString("渠：" + text);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#d7d7d7")),
                        0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case 3:
                spannable = new SpannableString("数据：" + text);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#d7d7d7")),
                        0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case 4:
                spannable = new SpannableString("请求：" + text);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7e3f")),
                        0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case 5:
                spannable = new SpannableString("响应：" + text);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#8050d060")),
                        0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case 6:
                spannable = new SpannableString("手炒携带：" + text);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#4691EE")),
                        0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case 7: // 崩溃
                spannable = new SpannableString("崩溃：" + text);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF0000")),
                        0, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
        }
        window.appendLog(spannable);
    }

    public void show(Context context) {
        if (state == 1) {
            return;
        }
        state = 1;
        // The manager, view and layout are made once; later shows after a close reuse them and
        // re-add the same view.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            window = new BuryPointWindow(context);
            initLayout(context);
        }
        windowManager.addView(window, layoutParams);
        window.setFloatViewParams(layoutParams);
        window.setListener(this);
        // state is already 1 here, so each replayed line goes straight to the window rather than
        // back into the buffer, and the loop empties it.
        while (!recentLogs.isEmpty()) {
            log(0, recentLogs.removeFirst());
        }
    }

    /**
     * Colors from the first "id=" not preceded by a letter or underscore up to the next & or the
     * end. Example: in "网：a?uid=1&id=7&x" the id= inside uid is skipped and "id=7" is colored.
     * With no such match, the whole text is colored.
     */
    public SpannableString highlightId(String text) {
        // id高亮(www.baidu.com?id=xxx&yyyy)

        int start = 0, end = text.length();

        int idIndex = text.indexOf("id=");
        // The loop ends at -1 when no match remains, and also at index 0, where there is no
        // preceding character to check.
        while (idIndex > 0) {
            char ch = text.charAt(idIndex - 1);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_') {
                idIndex += 1;
                idIndex = text.indexOf("id=", idIndex);
            } else {
                break;
            }
        }

        if (idIndex > 0) {
            start = idIndex;
            end = text.indexOf("&", idIndex);
            if (end < 0) {
                end = text.length();
            }
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#f9752b")),
                start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannable;
    }
}
