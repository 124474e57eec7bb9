/*
 * Custom view that outlines face rectangles with an anti-aliased stroke. The render-sized area is
 * centred in the view, so with a 1080-pixel-wide view and renderWidth 720 each rectangle shifts
 * right by 180 pixels. Message 1 on the handler copies pendingFaceRects into faceRects and
 * redraws, and updatePending tracks whether such an update is queued.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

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

/**
 * 人脸位置绘制
 */

public class FaceView extends View {
    private Paint strokePaint;
    private int faceColor;
    private RectF tempRect = new RectF();

    RectF[] faceRects;
    RectF[] pendingFaceRects;
    private int renderWidth;
    private int renderHeight;
    /**
     * Volatile so another thread can pause drawing and onDraw sees the change.
     */
    private volatile boolean suspendDrawing;  // 为 true 时暂停绘制

    public FaceView(Context context) {
        super(context);
    }

    boolean updatePending = false;
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updatePending = false;
                faceRects = pendingFaceRects;
                invalidate();
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        int offsetX = (getWidth() - renderWidth) / 2;
        int offsetY = (getHeight() - renderHeight) / 2;
        if (!suspendDrawing && faceRects != null && faceRects.length > 0) {
            canvas.save();
            for (int i = 0; i < faceRects.length; i++) {
                tempRect.set(faceRects[i]);
                tempRect.offset(offsetX, offsetY);
                strokePaint.setColor(faceColor);
                canvas.drawRect(tempRect, strokePaint);
            }

            canvas.restore();
        }

        super.onDraw(canvas);
    }

    /**
     * Only this constructor, which layout inflation uses, creates strokePaint and reads the colour
     * that onDraw needs.
     */
    public FaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        faceColor = getResources().getColor(R.color.kaihu_face_detect_success);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.dimen_2_dip));
    }

    public FaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
