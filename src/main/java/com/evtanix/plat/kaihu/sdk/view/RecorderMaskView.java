/*
 * Dims the area around a photo frame bitmap scaled to fill the view's height, or its width when
 * that would be too wide. computeFrameRect runs on every draw. onDraw dims the space above, left
 * and right of the rect, then draws the bitmap into it.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evtanix.plat.kaihu.sdk.R;

public class RecorderMaskView extends View {


    private Paint bitmapPaint;
    private Paint dimPaint;
    private Bitmap frameBitmap;

    /**
     * Scales the bitmap to the view height; if that is wider than the view, it fits the width
     * instead and aligns to the bottom. Example: a 1000x1000 bitmap in a 1080x1920 view would be
     * 1920 wide, so the rect becomes (0, 840, 1080, 1920).
     */
    private Rect computeFrameRect() {
        int srcImgWid = frameBitmap.getWidth();
        int srcImgHei = frameBitmap.getHeight();

        int mWid = getWidth();
        int mHei = getHeight();

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        float dstImgWid = (float) srcImgWid / (float) srcImgHei;
        dstImgWid *= mHei;
        if (dstImgWid > mWid) {
            right = mWid;
            bottom = mHei;
            int dstImgHei = srcImgHei * mWid / srcImgWid;
            left = 0;
            top = mHei - dstImgHei;
        } else {
            left = (int) ((mWid - dstImgWid) / 2.f);
            top = 0;
            right = (int) (left + dstImgWid);
            bottom = mHei;
        }
        return new Rect(left, top, right, bottom);
    }

    public RecorderMaskView(Context context) {
        super(context);
        initPaints();
    }

    public RecorderMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hx_kh_bg_photo);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setColor(getResources().getColor(R.color.hx_kh_bg_mask));
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setAlpha(0xB2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returns before computeFrameRect, which divides by the bitmap's width and height and
        // needs it decoded.
        if (frameBitmap == null) {
            return;
        }
        Rect frameRect = computeFrameRect();
        int mWid = getWidth();
        int mHei = getHeight();
        Log.d("RecorderMaskView", "onDraw left " + 0 + " top " + 0 + " wid " + mWid + " hei " + mHei);

        // No panel is drawn below the frame because the rect always reaches the view's bottom.
        canvas.save();
        // 上层
        canvas.drawRect(0, 0, mWid, frameRect.top, dimPaint);
        // 左侧
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, dimPaint);
        // 右侧
        canvas.drawRect(frameRect.right, frameRect.top, mWid, frameRect.bottom, dimPaint);
        canvas.drawBitmap(frameBitmap, null, frameRect, bitmapPaint);
        canvas.restore();
        super.onDraw(canvas);
    }

}
