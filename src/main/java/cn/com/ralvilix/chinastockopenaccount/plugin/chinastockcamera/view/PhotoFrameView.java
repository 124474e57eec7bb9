/*
 * Draws a camera framing overlay: a guide image turned a quarter turn, four L-shaped corner marks
 * around it, and a half-transparent dark mask over the rest of the view. setOritype picks the
 * image, onSizeChanged centres its bounds and derives the corner points and mask rectangles from
 * the view size, and onDraw paints image, marks and masks in that order. onDraw reads the points
 * and rectangles created in onSizeChanged, so it depends on a size having been set first.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.chinastockcamera.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.com.ralvilix.chinastockopenaccount.R;

public class PhotoFrameView extends View {

    public static float tickLength;
    public static float cornerArmLength;
    /**
     * Line thickness of the marks; half of it lengthens each tick and keeps the masks clear of the
     * marks.
     */
    public float strokeWidth;
    public static float cornerOffset;
    public static final int frameColor = Color.argb(255, 63, 81, 181);
    public static final int maskColor = Color.argb(127, 0, 0, 0);

    public PointF topLeft, bottomLeft, topRight, bottomRight;
    /**
     * Together with the frame rectangle these tile the view: full-width strips above and below,
     * and side strips between them.
     */
    public RectF topMask, leftMask, rightMask, bottomMask;
    public Paint framePaint = new Paint();
    public Paint textPaint;
    public Drawable pagerDrawable;

    public PhotoFrameView(Context context) {
        this(context, null);
    }

    public PhotoFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PhotoFrameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Converts dp to pixels; density 3 gives a 60 px tick, 9 px stroke, 30 px offset and 45 px
     * text.
     */
    public final void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        tickLength = 20 * density;
        cornerArmLength = tickLength;
        strokeWidth = 3 * density;
        cornerOffset = 10 * density;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(frameColor);
        textPaint.setTextSize(15 * density);

    }

    /**
     * FRONT and BEHIND load a guide image, while BANKCARD keeps the current one. Bounds are only
     * set in onSizeChanged, so this must run before the view is sized for the image to get them.
     */
    public void setOritype(OriType oriType) {
        switch (oriType) {
            case FRONT:
                int drawableId = R.drawable.uex_camera_front;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    pagerDrawable = getResources().getDrawable(drawableId);
                } else {
                    pagerDrawable = getResources().getDrawable(drawableId, null);
                }
                break;
            case BEHIND:
                drawableId = R.drawable.uex_camera_behind;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    pagerDrawable = getResources().getDrawable(drawableId);
                } else {
                    pagerDrawable = getResources().getDrawable(drawableId, null);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rotating 90 degrees about the origin after the pre-translate maps a drawable point (x,
        // y) to (width - y, x), so the image's x range runs down the view's height.
        if (pagerDrawable != null) {
            canvas.save();
            canvas.rotate(90);
            canvas.translate(0, -getWidth());
            pagerDrawable.draw(canvas);
            canvas.restore();
        }

        // Reset on every draw because the masks below leave the shared paint in the mask colour.
        framePaint.setColor(frameColor);
        // The tick runs strokeWidth/2 past the corner so it covers the outer half of the arm's
        // thickness and closes the corner square.
        canvas.drawLine(topLeft.x, topLeft.y + tickLength, topLeft.x, topLeft.y - strokeWidth / 2, framePaint);
        canvas.drawLine(topLeft.x, topLeft.y, topLeft.x + cornerArmLength, topLeft.y, framePaint);

        canvas.drawLine(topRight.x, topRight.y + tickLength, topRight.x, topRight.y - strokeWidth / 2, framePaint);
        canvas.drawLine(topRight.x, topRight.y, topRight.x - cornerArmLength, topRight.y, framePaint);

        canvas.drawLine(bottomLeft.x, bottomLeft.y - tickLength, bottomLeft.x, bottomLeft.y + strokeWidth / 2, framePaint);
        canvas.drawLine(bottomLeft.x, bottomLeft.y, bottomLeft.x + cornerArmLength, bottomLeft.y, framePaint);

        canvas.drawLine(bottomRight.x, bottomRight.y - tickLength, bottomRight.x, bottomRight.y + strokeWidth / 2, framePaint);
        canvas.drawLine(bottomRight.x, bottomRight.y, bottomRight.x - cornerArmLength, bottomRight.y, framePaint);

        framePaint.setColor(maskColor);
        canvas.drawRect(topMask, framePaint);
        canvas.drawRect(leftMask, framePaint);
        canvas.drawRect(rightMask, framePaint);
        canvas.drawRect(bottomMask, framePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        framePaint.setColor(frameColor);
        framePaint.setStrokeWidth(strokeWidth);
        int width = getResources().getDimensionPixelSize(R.dimen.uex_camera_img_width);
        int height = getResources().getDimensionPixelSize(R.dimen.uex_camera_img_height);
        // Centres the image on the rotated axes. For example, w 1080, h 1920, width 1200 and
        // height 800 give left 360 and top 140, so on screen the image spans x 140 to 940 and y
        // 360 to 1560.
        int left = (h - width) / 2;
        int top = (w - height) / 2;
        if (pagerDrawable != null) {
            pagerDrawable.setBounds(left, top, left + width, top + height);
        }
        // The drawable is drawn on a canvas rotated by 90 degrees, so the frame swaps its axes
        topLeft = new PointF(top - cornerOffset, left - cornerOffset);
        topRight = new PointF(top + height + cornerOffset, left - cornerOffset);
        bottomLeft = new PointF(top - cornerOffset, left + width + cornerOffset);
        bottomRight = new PointF(top + height + cornerOffset, left + width + cornerOffset);

        // At density 3, topLeft is (110, 330), so the top mask ends at y 325.5, the outer edge of
        // the top arms.
        topMask = new RectF(0, 0, w, topLeft.y - strokeWidth / 2);
        leftMask = new RectF(0, topLeft.y - strokeWidth / 2, topLeft.x - strokeWidth / 2, bottomLeft.y + strokeWidth / 2);
        rightMask = new RectF(topRight.x + strokeWidth / 2, topRight.y - strokeWidth / 2, w, bottomRight.y + strokeWidth / 2);
        bottomMask = new RectF(0, bottomLeft.y + strokeWidth / 2, w, h);
    }

    public enum OriType {
        FRONT, BEHIND, BANKCARD;
    }

}
