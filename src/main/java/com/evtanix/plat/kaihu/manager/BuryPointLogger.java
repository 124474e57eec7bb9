/*
 * Keeps the last ten channel-0 messages in memory and, while mode is 1, shows each message in a
 * floating overlay window, colored by channel. start adds the window and sets mode to 1. The
 * window's delete callback removes the window and resets mode to 0, after which show only records
 * history. joinHistory flattens the kept messages into one string.
 */
package com.evtanix.plat.kaihu.manager;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.evtanix.plat.kaihu.util.CommonUtil;

import com.evtanix.plat.kaihu.view.BuryPointWindow;

import java.util.LinkedList;

public final class BuryPointLogger implements BuryPointWindow.BuryPointListener {

    private static BuryPointLogger instance;

    /**
     * History size limit: once an insert makes the list exceed it, addHistory evicts the oldest
     * entry.
     */
    private final static int CAPACITY = 10;

    /**
     * 1 while the overlay window is attached, 0 otherwise; show, onDelete and onScaled return
     * early unless it is 1.
     */
    private int mode = 0;
    private BuryPointWindow window;
    private WindowManager windowManager;

    private LinkedList<String> history = new LinkedList<>();

    private BuryPointLogger() {

    }

    public static BuryPointLogger getInstance() {
        if (instance == null) {
            synchronized (BuryPointLogger.class){
                if (instance == null) {
                    instance = new BuryPointLogger();
                }
            }
        }
        return instance;
    }

    public void addHistory(String text) {
        this.history.addLast(text);
        if (this.history.size() > BuryPointLogger.CAPACITY) {
            this.history.removeFirst();
        }
    }

    // Colors the first "id=" parameter that is not part of a longer key, up to the next '&'
    public SpannableString highlightId(String text) {
        int n = text.length();
        int pos = text.indexOf("id=");

        // An "id=" preceded by a letter or underscore belongs to a longer key, so the search moves
        // on. In "a=1&uid=2&id=3" the match at 5 is skipped and the one at 10 is kept.
        while (pos > 0) {
            char ch = text.charAt(pos - 1);

            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_') {
                pos = text.indexOf("id=", pos + 1);
            } else {
                break;
            }
        }

        // With a standalone key, the span ends at the next '&' or at the end of the text, e.g. 10
        // to 14 in the example above. If no key is found, or the only one is at index 0, the whole
        // text is colored.
        if (pos > 0) {
            n = text.indexOf("&", pos);
            if (n < 0) {
                n = text.length();
            }
        } else {
            pos = 0;
        }

        SpannableString ret = new SpannableString(text);
        ret.setSpan(new ForegroundColorSpan(Color.parseColor("#f9752b")), pos, n, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ret;
    }

    /**
     * Entries are joined oldest first with "___" between them and nothing after the last; an empty
     * history gives an empty string.
     */
    public String joinHistory() {
        StringBuilder ret = new StringBuilder();
        int i = 0;
        for (String item : this.history) {
            i++;
            ret.append(item);
            if (i < this.history.size()) {
                ret.append("___");
            }
        }
        return ret.toString();
    }

    public void show(int channel, String text) {
        // Channel 0 is recorded in history even while the window is closed.
        if (channel == 0) {
            this.addHistory(text);
        }

        if (this.mode != 1) {
            return;
        }

        SpannableString log = null;

        // Channel 1 has only its id parameter highlighted; channels 0, 2 and 3 are colored in full
        // with a prefix naming the channel.
        switch (channel) {
            case 0: {
                log = new SpannableString("端：" + text);
                log.setSpan(new ForegroundColorSpan(Color.parseColor("#008000")), 0, log.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            }
            case 1: {
                log = this.highlightId("网：" + text);
                break;
            }
            case 2: {
                log = new SpannableString("渠：" + text);
                log.setSpan(new ForegroundColorSpan(Color.parseColor("#d7d7d7")), 0, log.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            }
            case 3: {
                log = new SpannableString("数据：" + text);
                log.setSpan(new ForegroundColorSpan(Color.parseColor("#d7d7d7")), 0, log.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            }
        }

        this.window.appendLog(log);
    }

    /**
     * Opens the log window over the given activity and shows what is logged from now on. A window
     * already shown stays as it is.
     */
    public void start(Context context) {
        if (this.mode == 1) {
            return;
        }
        this.mode = 1;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.window = new BuryPointWindow(context);
        // Application-level overlay: touches outside it pass to the activity below, and it never
        // takes key focus, so the activity stays usable.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Half of the first value from getScreenSize wide and 0.7 of that tall, at the top left;
        // e.g. 1080 gives 540 by 378.
        params.width = CommonUtil.getScreenSize(context)[0] / 2;
        params.height = (int) (params.width * 0.7f);
        this.window.setWindowParams(params);
        // The window reports delete and scale events back through the listener methods below.
        this.window.setListener(this);
        this.windowManager.addView(this.window, params);
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onDelete() {
        // Keeps a second delete from removing a view that is no longer attached.
        if (this.mode != 1) {
            return;
        }
        this.mode = 0;
        this.windowManager.removeView(this.window);
    }

    @Override
    public void onScaled(WindowManager.LayoutParams params) {
        if (this.mode != 1) {
            return;
        }
        // Applies the params passed in by the window to its attached view.
        this.windowManager.updateViewLayout(this.window, params);
    }

}
