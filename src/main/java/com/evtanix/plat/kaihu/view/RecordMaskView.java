/*
 * An ImageView that outlines a centered square in a red 2-pixel stroke beneath its image.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 摄像的方框。。。
 */

public class RecordMaskView extends ImageView {

    private Paint paint;

    public RecordMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setAlpha(255);
    }

    /**
     * 此矩形通过中心
     */
    private Rect getMaskRect() {
        // The side length is the smaller dimension minus 40, centered on both axes. A 300x200 view
        // gives len 160, left 70, top 20, right 230 and bottom 180.
        int w = getWidth();
        int h = getHeight();
        final int padding = 40;
        int len = Math.min(w, h) - padding;

        int top = (h - len) / 2;
        int left = (w - len) / 2;
        int right = left + len;
        int bottom = top + len;

        Rect rect = new Rect(left, top, right, bottom);

        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square is drawn before super.onDraw, so the image paints over it wherever the two
        // overlap.
        canvas.drawRect(getMaskRect(), paint);
        super.onDraw(canvas);
    }


}
