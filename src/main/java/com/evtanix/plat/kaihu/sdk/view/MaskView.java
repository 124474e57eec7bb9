/*
 * Draws a framing overlay: it works out a centred rectangle from the view's size, stretches a
 * bitmap into it, and paints a fill over the four regions around it. onDraw calls getMaskRect,
 * which calls computeRect with the shared ratio, so the rectangle follows the current width and
 * height on every draw. normalMode picks the bitmap, fill colour and alpha for each draw.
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
import com.evtanix.plat.kaihu.sdk.manager.QsIdUtil;
import com.evtanix.plat.kaihu.sdk.util.Logger;

public class MaskView extends View {

    /**
     * Static and public, so one value scales the rectangle of every MaskView, and a change shows
     * at each view's next draw.
     */
    public static float ratio = 0.85f;
    private boolean useLargeImage;
    private Context context;

    private boolean normalMode = true;

    private Bitmap lightBitmap;
    private Bitmap darkBitmap;
    private Paint maskPaint;
    private Rect maskRect;
    private Paint bitmapPaint;


    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadBitmaps();
        initPaints();
    }



    private void loadBitmaps() {
        lightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hxsdk_convert_bg);
        darkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hxsdk_convert_bg);

        // When QsIdUtil.isQs331 reports true, the bitmaps decoded above are kept unchanged.
        if (QsIdUtil.isQs331(context)) {
            return;
        } else {
            if (useLargeImage) {
                lightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hxsdk_convert_bg_small);
                lightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hxsdk_convert_normal_bg_small);
            }
        }
    }

    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(getResources().getColor(R.color.hxsdk_translucence));
        maskPaint.setStyle(Paint.Style.FILL);
        // Alpha 76 of 255 gives a partly see-through fill; it is set after setColor because
        // setColor replaces the alpha with the colour's own.
        maskPaint.setAlpha(76);
    }

    protected Rect getMaskRect() {
        return computeRect(ratio);
    }


    protected Rect computeRect(float ratio) {
        int mWid = getWidth();
        int mHei = getHeight();

        Logger.log("MaskView", "mWid " + mWid + " mHei " + mHei);


        int rectWid;
        int rectHei;
        int left;
        int right;
        int top;
        int bottom;

        // Above 1.5 or below 1/1.5 one side is scaled by ratio and the other is that side divided
        // by imageRate; in between, the other side is multiplied by imageRate.
        float rate = (float) mWid / (float) mHei;
        Log.d("MaskView", "rate " + rate);

        float imageRate = 0.63084f;

        if (rate > 1) {
            //fat
            if (rate > 1.5) {
                rectHei = (int) (mHei * ratio);
                rectWid = (int) (rectHei / imageRate);
            } else {
                rectWid = (int) (mWid * ratio);
                rectHei = (int) (rectWid * imageRate);
            }
        } else {
            if (rate < 1f / 1.5f) {
                // For 1080×1920 the rate is 0.5625, so rectWid = 918 and rectHei = (int)(918 /
                // 0.63084) = 1455.
                rectWid = (int) (mWid * ratio);
                rectHei = (int) (rectWid / imageRate);
            } else {
                rectHei = (int) (mHei * ratio);
                rectWid = (int) (rectHei * imageRate);
            }
        }

        int bottomVirtualBarHei = context.getResources().getDimensionPixelSize(R.dimen.hxsdk_navigation_bar_height);


        left = (mWid - rectWid) / 2;
        right = left + rectWid;
        // The vertical space left over, less the navigation bar height, is split one third above
        // and two thirds below; for the 1455-high rect in a 1920-high view with a bar of b pixels,
        // top = (465 − b) / 3.
        top = (mHei - bottomVirtualBarHei - rectHei) / 3;
        bottom = top + rectHei;

        Logger.log("MaskView", "rect wid " + rectWid + " hei " + rectHei);
        Rect detectRect = new Rect(left, top, right, bottom);
        detectRect.offset(getLeft(), getTop());

        // Coordinates are relative to the view itself, which matches the canvas that onDraw draws
        // on.
        return new Rect(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int mWid = getWidth();
        int mHei = getHeight();

        Log.d("MaskView", "onDraw left 0 top 0 wid " + mWid + " hei " + mHei);

        maskRect = getMaskRect();
        // Colour and alpha are set again on every draw because the two modes write different
        // values into the same maskPaint.
        if (normalMode) {
            if (lightBitmap != null) {
                canvas.drawBitmap(lightBitmap, null, maskRect, bitmapPaint);
            }
            maskPaint.setColor(getResources().getColor(R.color.hxsdk_translucence));
            maskPaint.setAlpha(76);
        } else {
            if (darkBitmap != null) {
                canvas.drawBitmap(darkBitmap, null, maskRect, bitmapPaint);
            }
            maskPaint.setColor(getResources().getColor(R.color.hxsdk_translucence_mask));
            maskPaint.setAlpha(255);
        }

        canvas.save();

        //上下左右4部分遮罩
        canvas.drawRect(0, 0, mWid, maskRect.top, maskPaint);
        // The top and bottom strips span the full width while the side strips span only the
        // rectangle's height, so the four fills meet without overlapping and leave maskRect
        // uncovered.
        canvas.drawRect(0, maskRect.bottom , mWid, mHei, maskPaint);
        canvas.drawRect(0, maskRect.top, maskRect.left, maskRect.bottom, maskPaint);
        canvas.drawRect(maskRect.right, maskRect.top, mWid, maskRect.bottom, maskPaint);
        canvas.restore();
        super.onDraw(canvas);
    }

}
