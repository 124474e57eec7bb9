/*
 * Draws a single colored bar that grows outwards from the view's center to full width while
 * selected, and shrinks back to nothing when deselected. onMeasure creates the bar rectangle.
 * setSelected starts a chain of handler messages; each one moves both edges by 20 pixels and
 * reposts itself after 10 ms until an end state is reached. onDraw paints the current rectangle.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class EditTextLine extends View {
    /**
     * Direction of the running animation, read by each handler step and set by setSelected.
     */
    boolean selected = false;
    private Paint paint = new Paint();
    /**
     * Current bar bounds, where a left edge of -1 marks the collapsed state and 0 the fully grown
     * one; null before the first measure and after detaching.
     */
    private RectF highlightRect = null;

    // Grows the line outwards from the center when selected, shrinks it back otherwise.
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Steps that arrive before measuring or after detaching have no rectangle to move.
            if (null == highlightRect) {
                return;
            }

            int left  = (int) highlightRect.left;
            int right = (int) highlightRect.right;
            int middle = getMeasuredWidth() / 2;

            if (selected) {
                // Already at full width, so selecting again does nothing.
                if (0 == left) {
                    return;
                }

                // Starting from collapsed, both edges begin at the center; with width 100 the
                // edges go 50/50, then 30/70, 10/90, and 0/100 after clamping.
                if (-1 ==  left) {
                    left  = middle;
                    right = middle;
                }

                left  -= 20;
                right += 20;

                if (left <= 0) {
                    left = 0;
                }
                if (right >= getMeasuredWidth()) {
                    right = getMeasuredWidth();
                }
            } else {
                // Already collapsed, so there is nothing to shrink.
                if (-1 == left) {
                    return;
                }

                left  += 20;
                right -= 20;

                // An edge that reaches or passes the center collapses to -1; with width 100
                // starting from 0/100 the edges go 20/80, 40/60, then 60 and 40 cross 50 and both
                // become -1.
                if (left >= middle) {
                    left = -1;
                }

                if (right <= middle) {
                    right = -1;
                }
            }

            highlightRect.left   = left;
            highlightRect.right  = right;
            highlightRect.top    = 0;
            // Height is refreshed on each step, so the bar always fills the view vertically.
            highlightRect.bottom = getMeasuredHeight();
            invalidate();

            // Reposting only while the left edge is strictly between 0 and the center ends the
            // chain at full width (0) or at collapse (-1).
            if (highlightRect.left > 0 && highlightRect.left < middle) {
                handler.sendEmptyMessageDelayed(0, 10);
            }
        }
    };

    public EditTextLine(Context context) {
        this(context, null);
    }

    public EditTextLine(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(getResources().getColor(2131034202));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dropping the rectangle makes onMeasure recreate it collapsed at -1 when the view is
        // measured again.
        handler.removeCallbacksAndMessages(null);
        highlightRect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null != highlightRect) {
            canvas.drawRect(highlightRect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (null == highlightRect) {
            // Created only once, so remeasuring keeps the current animation state.
            highlightRect = new RectF(-1, 0, -1, 0);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Clearing pending steps keeps a single animation chain running, so a quick toggle
        // reverses the bar from its current position instead of starting a second chain.
        handler.removeCallbacksAndMessages(null);
        this.selected = selected;
        handler.sendEmptyMessage(0);
    }
}
