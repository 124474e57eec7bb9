/*
 * A TextView that runs ClickableSpan clicks itself instead of through a movement method, so
 * tapping link text fires the span without the link being selected or highlighted. Link handling
 * is only installed when setOnTouchListener or applyTouchHandler is called; the constructors do
 * not install it. setOnTouchListener keeps the caller's listener in a field and always registers
 * the one shared LinkTouchListener. That listener fires spans on ACTION_UP and passes touches that
 * miss a span on to the kept listener. setText forces an editable buffer, so getText() is always a
 * Spannable the listener can search for spans.
 */
package com.evtanix.plat.kaihu.view;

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
 * 解决在使用LinkMovementMethod时，TextView中可点击的文字被点击效果了
 */
public class LinkMovementMethodTextView extends TextView {

    private OnTouchListener userTouchListener;

    public LinkMovementMethodTextView(Context context) {
        super(context);
    }

    public LinkMovementMethodTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkMovementMethodTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The caller's listener is kept here and only gets the touch events that do not land on a
        // ClickableSpan.
        userTouchListener = l;
        super.setOnTouchListener(LinkTouchListener.getInstance());
    }

    /**
     * Starts link handling and keeps the listener already set, if any.
     */
    public void applyTouchHandler() {
        // Passing the kept listener back in leaves it unchanged while registering the shared link
        // listener.
        setOnTouchListener(userTouchListener);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The requested buffer type is ignored. An editable buffer makes getText() a Spannable,
        // which onTouch needs before it can find spans.
        super.setText(text, BufferType.EDITABLE);
    }

    private static class LinkTouchListener implements OnTouchListener {
        @Nullable
        private static LinkTouchListener instance;

        /**
         * Created on first use and shared by every instance; it keeps no per-view state, and the
         * view comes in as the onTouch argument.
         */
        public static LinkTouchListener getInstance() {
            if (instance == null) {
                instance = new LinkTouchListener();
            }
            return instance;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            TextView widget = (TextView) v;

            // Removes any movement method set on the widget, so span taps are handled only by this
            // listener.
            if (widget.getMovementMethod() != null) {
                widget.setMovementMethod(null);
            }

            Layout layout = widget.getLayout();
            CharSequence text = widget.getText();
            if (layout != null && text instanceof Spannable) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Turns view coordinates into layout coordinates by taking off the padding and
                    // adding the scroll. For example, a touch at x=50 with 16 px left padding and
                    // scrollX 0 becomes x=34.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    int line = layout.getLineForVertical(y);
                    // Taps to the right of a line's text are ignored. Without this check,
                    // getOffsetForHorizontal would return the line's last offset and fire a span
                    // that ends that line.
                    if (x <= (int) layout.getLineWidth(line)) {
                        int off = layout.getOffsetForHorizontal(line, x);

                        ClickableSpan[] spans = ((Spannable) text).getSpans(off, off, ClickableSpan.class);
                        // ACTION_DOWN on a span is consumed so the matching ACTION_UP comes back
                        // here. Only ACTION_UP runs onClick, and only the first span found at that
                        // offset.
                        if (spans.length != 0) {
                            if (action == MotionEvent.ACTION_UP) {
                                spans[0].onClick(widget);
                            }
                            return true;
                        }
                    }
                }
            }

            // Touches that miss a span, other actions, and widgets with no layout all go to the
            // caller's listener when there is one.
            if (v instanceof LinkMovementMethodTextView) {
                LinkMovementMethodTextView textView = (LinkMovementMethodTextView) v;
                if (textView.userTouchListener != null) {
                    return textView.userTouchListener.onTouch(v, event);
                }
            }

            return false;
        }
    }
}
