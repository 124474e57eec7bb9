/*
 * A TextView that handles ClickableSpan taps with a shared touch listener instead of a movement
 * method. A caller's own touch listener is kept and receives events that do not hit a link.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * 不使用系统自带的 link movement method，通过自定义 touch listener 处理 ClickableSpan 的点击
 */
public class LinkMovementMethodTextView extends TextView {

    /**
     * The caller's listener, consulted by `ClickableTouchListener` only when a touch did not land
     * on a link.
     */
    private OnTouchListener touchListener;

    public LinkMovementMethodTextView(Context context) {
        super(context);
    }

    public LinkMovementMethodTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkMovementMethodTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Installs the shared listener without replacing any stored caller listener.
     */
    public void installClickTouchListener() {
        super.setOnTouchListener(ClickableTouchListener.getInstance());
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.touchListener = l;
        // The caller's listener is never installed directly. The shared listener always stays in
        // front and forwards to it.
        super.setOnTouchListener(ClickableTouchListener.getInstance());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Any buffer type is forced to EDITABLE so `getText()` returns a Spannable, which
        // `onTouch` needs before it will look up spans.
        super.setText(text, BufferType.EDITABLE);
    }

    private static class ClickableTouchListener implements OnTouchListener {

        /**
         * Created lazily on first use and shared by every instance; it keeps no per-view state,
         * since the caller listener is read from the touched view.
         */
        private static ClickableTouchListener instance;

        public static ClickableTouchListener getInstance() {
            if (instance == null) {
                instance = new ClickableTouchListener();
            }
            return instance;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();

            TextView widget = (TextView) v;
            // 清除 movement method，点击由本监听处理
            if(widget.getMovementMethod() != null) {
                widget.setMovementMethod(null);
            }

            Layout layout = widget.getLayout();
            CharSequence text = widget.getText();

            // Only DOWN and UP are tested for links, so MOVE and CANCEL always pass to the caller
            // listener.
            if (layout != null && text instanceof Spannable
                    && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)) {

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Remove the padding.

                x -= widget.getTotalPaddingLeft();
                // These steps turn view coordinates into layout coordinates: padding is subtracted
                // and scroll offsets are added.
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // 只有 x 处于当前 line 的内容宽度内时才查找点击处的 ClickableSpan
                if (x <= layout.getLineWidth(line)) {
                    ClickableSpan[] link = ((Spannable) text).getSpans(off, off, ClickableSpan.class);
                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        // Consuming DOWN on a link makes the view receive the matching UP, and
                        // only UP fires the first matching span's `onClick`.
                        return true;
                    }
                }
            }

            // 交给外部设置的 touch listener 处理
            if (v instanceof LinkMovementMethodTextView) {
                OnTouchListener costumeListener = ((LinkMovementMethodTextView) v).touchListener;
                if (costumeListener != null) {
                    return costumeListener.onTouch(v, event);
                }
            }

            // Returns false when there is no link and no caller listener, so the TextView's own
            // touch handling runs.
            return false;
        }
    }
}
