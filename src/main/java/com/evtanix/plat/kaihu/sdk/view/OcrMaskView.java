/*
 * Draws a camera-scan overlay: a guide frame sized from the view's shape, a mask bitmap stretched
 * into it, translucent panels dimming the area outside it, and a scan band sweeping through it.
 * onDraw recomputes the frame on each pass through getFrameRect and hands it to drawScanLine.
 * drawScanLine advances scanOffset, which persists between calls, and posts the next redraw, so
 * the animation runs as long as drawing continues. normalMode picks which mask bitmap and dim
 * color are used.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.manager.QsIdUtil;
import com.evtanix.plat.kaihu.sdk.util.Logger;

public class OcrMaskView extends View {

    
    private int maskType = 5;
    /**
     * Public and static, so a change here affects every instance; it is the fraction of the
     * limiting view side that the frame takes.
     */
    public static float ratio = 0.85f;
    private boolean portrait = true;
    private boolean normalMode = true;
    private Bitmap bgBitmap;
    private Bitmap bgBitmapAlt;
    private Paint bitmapPaint;
    private Paint dimPaint;
    private Paint dimPaintStrong;
    private Bitmap scanBitmap; // 扫描线
    private Rect frameRect;
    private Context context;

    public OcrMaskView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        loadBitmaps();
        initPaints();

    }

    /**
     * Rotates about the bitmap's center into a new bitmap and returns null when allocation fails;
     * onDraw and drawScanLine both skip a null bitmap.
     */
    private Bitmap rotateBitmap(Bitmap origin, final int alpha) {
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha, origin.getWidth() / 2f, origin.getHeight() / 2f);
        try {
            Bitmap bitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
                    origin.getHeight(), matrix, true
            );
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private int scanOffset = 0;

    /**
     * In portrait the band grows down from the frame's top, showing the bottom scanOffset rows of
     * scanBitmap in the top scanOffset rows of dst; landscape does the same rightward. Each call
     * adds 15 px, and on reaching the frame's size scanOffset resets and nothing is drawn that
     * pass. Example: a 900 px tall frame shows 15, 30, ... 885, then resets on the 60th call.
     */
    private void drawScanLine(Canvas canvas, Rect dst) {
        if (scanBitmap == null) {
            return;
        }
        if (portrait) {
            int mh = (dst.bottom - dst.top);
            scanOffset += 15;
            if (scanOffset < mh) {
                canvas.save();
                tmpSrc.set(0, scanBitmap.getHeight() - scanOffset, scanBitmap.getWidth(), scanBitmap.getHeight());
                tmpDst.set(dst.left, dst.top, dst.right, dst.top + scanOffset);
                canvas.drawBitmap(scanBitmap, tmpSrc, tmpDst, dimPaintStrong);
                canvas.restore();
            } else {
                scanOffset = 0;
            }
        } else {
            int mw = (dst.right - dst.left);
            scanOffset += 15;
            if (scanOffset < mw) {
                canvas.save();
                tmpSrc.set(scanBitmap.getWidth() - scanOffset, 0, scanBitmap.getWidth(), scanBitmap.getHeight());
                tmpDst.set(dst.left, dst.top, dst.left + scanOffset, dst.bottom);
                canvas.drawBitmap(scanBitmap, tmpSrc, tmpDst, dimPaintStrong);
                canvas.restore();
            } else {
                scanOffset = 0;
            }
        }
        // The 5 ms repost keeps the band moving; the early return for a null scanBitmap skips it,
        // so the animation stops.
        postInvalidateDelayed(5);
    }

    /**
     * A maskType other than 5, 1 or 2 keeps the current bgBitmap. Off portrait, the mask and the
     * band are both turned by -90 degrees.
     */
    private void loadMaskBitmap() {
        if (maskType == 5) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_card_normal_mask);
        } else if (maskType == 1) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hx_kh_hz_bg);
        } else if (maskType == 2) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hx_kh_sfz_bg);
        }
        if (!portrait) {
            bgBitmap = rotateBitmap(bgBitmap, -90);
            scanBitmap = rotateBitmap(scanBitmap, -90);
        }
    }

    /**
     * Both mask fields start from the default image, so each mode has a bitmap even when
     * loadMaskBitmap is skipped.
     */
    private void loadBitmaps() {
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_card_normal_mask);
        bgBitmapAlt = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_card_normal_mask);
        scanBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.hx_kh_s_ss);
        if (QsIdUtil.isQs331(context)) {
            return;
        }
        loadMaskBitmap();
    }

    /**
     * The two dim paints share a color and differ only in alpha; the stronger one draws the scan
     * band. tmpSrc and tmpDst are allocated once here and reused on every frame.
     */
    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setColor(getResources().getColor(R.color.hx_kh_bg_mask));
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setAlpha(0x4C);

        dimPaintStrong = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaintStrong.setColor(getResources().getColor(R.color.hx_kh_bg_mask));
        dimPaintStrong.setStyle(Paint.Style.FILL);
        dimPaintStrong.setAlpha(0xCC);

        tmpDst = new Rect();
        tmpSrc = new Rect();
    }

    protected Rect getFrameRect() {
        return computeFrameRect(ratio);
    }

    /**
     * Keeps the frame's short-to-long side ratio at 0.63084 and makes its limiting side ratio
     * times the matching view side. That is the short side for views wider than 1.5:1 or narrower
     * than 2:3, and the long side for near-square ones. Example: 1080x1920 gives rate 0.5625, so
     * wid = 918 and hei = 918 / 0.63084 = 1455.
     */
    protected Rect computeFrameRect(float ratio) {
        int mWid = getWidth();
        int mHei = getHeight();
        Logger.d("OcrMaskView","mWid "+mWid+" mHei "+mHei);
        float rate = (float) mWid / (float) mHei;
        Log.d("OcrMaskView", "rate " + rate);
        int wid;
        int hei;
        if (rate > 1) {
            if (rate > 1.5) {
                hei = (int) (mHei * ratio);
                wid = (int) (hei / 0.63084f);
            } else {
                wid = (int) (mWid * ratio);
                hei = (int) (wid * 0.63084f);
            }
        } else if (rate < 0.6666667f) {
            wid = (int) (mWid * ratio);
            hei = (int) (wid / 0.63084f);
        } else {
            hei = (int) (mHei * ratio);
            wid = (int) (hei * 0.63084f);
        }
        int refTitleBarHeight = context
                .getResources()
                .getDimensionPixelSize(R.dimen.kh_top_bar_height);
        int refMessageBannerHeight = context
                .getResources()
                .getDimensionPixelSize(R.dimen.kh_top_bar_height);
        // Portrait frames are centered horizontally, with the top at a third of the height left
        // after kh_top_bar_height and the frame are taken away; other frames are centered
        // vertically, with the left edge placed the same way. The returned rect is in view
        // coordinates.
        if (maskType == 5 && portrait) {// 纵向的
            int left = (mWid - wid) / 2;
            int right = left + wid;
            int top = (mHei - refTitleBarHeight - hei) / 3;
            int bottom = top + hei;
            Logger.d("OcrMaskView","rect wid "+wid+" hei "+hei);
            Rect rect = new Rect(left, top, right, bottom);
            rect.offset(getLeft(), getTop());
            return new Rect(left, top, right, bottom);
        } else {// 横向
            int left = (mWid - refMessageBannerHeight - wid) / 3;
            int right = left + wid;
            int top = (mHei - hei) / 2;
            int bottom = top + hei;
            Logger.d("OcrMaskView","rect wid "+wid+" hei "+hei);
            Rect rect = new Rect(left, top, right, bottom);
            rect.offset(getLeft(), getTop());
            return new Rect(left, top, right, bottom);
        }
    }

    private Rect tmpDst;
    private Rect tmpSrc;

    @Override
    protected void onDraw(Canvas canvas) {
        int mWid = getWidth();
        int mHei = getHeight();
        Log.d("OcrMaskView", "onDraw left " + 0 + " top " + 0 + " wid " + mWid + " hei " + mHei);
        frameRect = getFrameRect();
        if (normalMode) {
            if (bgBitmap != null)
                canvas.drawBitmap(bgBitmap, null, frameRect, bitmapPaint);
            // The alpha is set after the color because setColor also replaces alpha; normal mode
            // dims at 0x4C, and the other mode dims with hx_kh_bg_mask2 fully opaque.
            dimPaint.setColor(getResources().getColor(R.color.hx_kh_bg_mask));
            dimPaint.setAlpha(0x4C);
        } else {
            if (bgBitmapAlt != null)
                canvas.drawBitmap(bgBitmapAlt, null, frameRect, bitmapPaint);
            dimPaint.setColor(getResources().getColor(R.color.hx_kh_bg_mask2));
            dimPaint.setAlpha(0xFF);
        }
        // The four panels tile the area outside frameRect without overlap: top and bottom span the
        // full width, left and right only the frame's height.
        canvas.save();
        // 上层
        canvas.drawRect(0, 0, mWid, frameRect.top, dimPaint);
        // 下层
        canvas.drawRect(0, frameRect.bottom, mWid, mHei, dimPaint);
        // 左侧
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, dimPaint);
        // 右侧
        canvas.drawRect(frameRect.right, frameRect.top, mWid, frameRect.bottom, dimPaint);
        canvas.restore();
        // 扫描线
        drawScanLine(canvas, frameRect);

        super.onDraw(canvas);
    }

}
