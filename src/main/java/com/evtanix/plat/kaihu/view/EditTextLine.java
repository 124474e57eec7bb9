/*
 * Draws a filled bar in one fixed color that grows outward from the horizontal center when the
 * view is selected and shrinks back toward the center when it is deselected. setSelected cancels
 * any pending frame and posts one message. The handler then moves each edge by 20 px, redraws, and
 * reposts itself every 10 ms while the left edge lies strictly between 0 and the center. The
 * rectangle is created at the first measure with both edges at -1, which marks the collapsed
 * state.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.R;

public class EditTextLine extends View {

    /**
     * The handler reads this on every frame to pick the direction, so changing it mid-animation
     * reverses from the current edges.
     */
    boolean selected = false;

    private Paint paint = new Paint();

    /**
     * Null until the first onMeasure and again after detach, and the handler does nothing while it
     * is null.
     */
    RectF highlightRect = null;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (highlightRect == null) {
                return;
            }

            int left = (int) highlightRect.left;
            int right = (int) highlightRect.right;

            int centerX = getMeasuredWidth() / 2;
            // With width 200 and center 100, selecting moves the edges to 80/120, 60/140 and so
            // on, reaching 0/200 on the fifth frame. Deselecting then moves them to 20/180 and on
            // to 100/100, which both become -1.
            if (selected) {
                // 由中心点向两旁延伸
                if (left == 0) {
                    return;
                } else if (left == -1) {
                    // From the collapsed state, growth starts at the center.
                    left = right = centerX;
                }
                left -= 20;
                right += 20;
                if (left <= 0) left = 0;
                if (right >= getMeasuredWidth()) right = getMeasuredWidth();
            } else {
                // 由两边向中心点两边减小
                if (left == -1) {
                    return;
                }
                left += 20;
                right -= 20;
                // An edge that reaches or passes the center becomes -1, the marker the expanding
                // branch starts from.
                if (left >= centerX) left = -1;
                if (right <= centerX) right = -1;
            }
            highlightRect.left = left;
            highlightRect.right = right;
            highlightRect.top = 0;
            highlightRect.bottom = getMeasuredHeight();
            invalidate();
            // Stops after the frame where left reaches 0 (expanded) or -1 (collapsed).
            if (highlightRect.left > 0 && highlightRect.left < centerX) {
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
        paint.setColor(getResources().getColor(R.color.kaihu_ff3a83d7));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued frames. The next onMeasure rebuilds the rectangle in its collapsed state.
        handler.removeCallbacksAndMessages(null);
        highlightRect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (highlightRect != null) {
            canvas.drawRect(highlightRect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (highlightRect == null) {
            highlightRect = new RectF(-1, 0, -1, 0);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Clearing the pending frame first keeps two animation loops from running at once.
        handler.removeCallbacksAndMessages(null);
        this.selected = selected;
        handler.sendEmptyMessage(0);
    }
}
