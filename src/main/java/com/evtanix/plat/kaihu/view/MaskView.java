/*
 * Draws the capture overlay for a camera screen: a guide bitmap stretched into a centred
 * rectangle, with mask paint over the four areas outside it. The rectangle is recomputed from the
 * view's current size on each onDraw through computeRect, using the static scale shared by all
 * instances. cameraPreview chooses the look: in preview it draws the front bitmap under 30% black;
 * otherwise it draws the back bitmap under opaque ff222222. A reqCode of 7 loads no bitmaps and
 * skips the mask areas.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.support.QsUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

public class MaskView extends View {

    private Paint maskPaint;
    private Paint bitmapPaint;
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    private Rect maskRect;

    private boolean cameraPreview = true;

    /**
     * Static, so a change here moves the rectangle of every MaskView; getLargeMaskRect uses this
     * value plus 0.10.
     */
    public static float scale = 0.85f;

    private boolean isFront;
    private int reqCode;
    private Context context;

    public MaskView(Context context, boolean isFront, int reqCode) {
        super(context);
        this.isFront = isFront;
        this.reqCode = reqCode;
        this.context = context;
        loadBitmaps();
        initPaints();
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadBitmaps();
        initPaints();
    }

    private void loadBitmaps() {
        // The XML constructor leaves reqCode at 0 and isFront false, so it loads only the normal
        // mask into both bitmaps.
        if (reqCode == 7) {
            return;
        }
        frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_card_normal_mask);
        backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_card_normal_mask);
        // When QsUtil.isQs331 is true, both bitmaps stay the normal mask.
        if (QsUtil.isQs331(context)) {
            return;
        }
        // Only frontBitmap changes here: the head icon when isFront is set, the positive or
        // negative card side for reqCode 1 or 2, and otherwise the normal mask. backBitmap is
        // always the normal mask.
        if (isFront) {
            frontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_icon_pic_head);
        } else {
            if (reqCode == 1) {
                frontBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.kaihu_id_card_positive);
            } else if (reqCode == 2) {
                frontBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.kaihu_id_card_negative);
            }
        }

    }


    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        /** 遮罩的颜色与透明度*/
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(getResources().getColor(R.color.black));
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setAlpha(76); // 0.3 * 255
    }


    protected Rect getMaskRect() {
        return computeRect(scale);
    }

    /**
     * Fits a card-shaped rectangle into the view. 0.63084 is the short-to-long side ratio; wide
     * views get a landscape rectangle and other views a portrait one. For example, in a 1080x1920
     * view with scale 0.85: rate 0.5625 is below 0.667, so width = 918 and height = 918/0.63084 ≈
     * 1455, with left 81 and right 999.
     */
    protected Rect computeRect(float scale) {
        int containerWidth = this.getWidth();
        int containerheight = this.getHeight();
        KaiHuLogger.debug("MaskView", "mWid " + containerWidth + " mHei " + containerheight);
        // Before layout, width and height are 0, so rate is NaN. Every comparison then fails, and
        // the last branch gives a zero-size rectangle.
        float rate = (float) containerWidth / containerheight;
        Log.d("MaskView", "rate " + rate);
        int cropWidth;
        int cropHeight;
        // Views wider than 1.5:1 are sized from their height so the rectangle fits vertically.
        // Views between 1:1 and 1.5:1 are sized from their width.
        if (rate > 1) { // 左右 两侧会有空
            if (rate > 1.5) { // 超出一定阈值后，以高为基准
                cropHeight = (int) (containerheight * scale);
                cropWidth = (int) (cropHeight / 0.63084f);
            } else {
                cropWidth = (int) (containerWidth * scale);
                cropHeight = (int) (cropWidth * 0.63084f);
            }
        } else if (rate < 0.6666667f) { // 上下 有空,以宽为基准
            cropWidth = (int) (containerWidth * scale);
            cropHeight = (int) (cropWidth / 0.63084f);
        } else {
            cropHeight = (int) (containerheight * scale);
            cropWidth = (int) (cropHeight * 0.63084f);
        }
        // Space of this dimension is held back. The rectangle's top is one third of the vertical
        // space left after that space and the rectangle, which places it above the centre; the
        // value is negative when the rectangle is too tall.
        int mTop = context.getResources().getDimensionPixelSize(R.dimen.dimen_170_dip);
        int mLeft = (containerWidth - cropWidth) /2;
        int mRight = mLeft + cropWidth;
        int mBottom = (containerheight - mTop - cropHeight) / 3 + cropHeight;
        int top = (containerheight - mTop - cropHeight) / 3;
        KaiHuLogger.debug("MaskView", "rect wid " + cropWidth + " hei " + cropHeight);
        Rect rect = new Rect(mLeft, top, mRight, mBottom);
        rect.offset(getLeft(), getTop());
        return new Rect(mLeft, top, mRight, mBottom);
    }

    public void setCameraPreview(boolean cameraPreview) {
        // Skips the redraw when the mode does not change.
        if (this.cameraPreview == cameraPreview) {
            return;
        }
        this.cameraPreview = cameraPreview;
        invalidate();
    }

    /**
     * With the default scale this is 0.95 of the view, on the same card shape and layout rules.
     */
    public Rect getLargeMaskRect() {
        return computeRect(scale + 0.10f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();
        Log.d("MaskView", "onDraw left " + 0 + " top " + 0
                + " wid " + width + " hei " + height);
        // Computed on each draw, so a size change shows up on the next frame.
        maskRect = getMaskRect();

        if (cameraPreview) {
            if (frontBitmap != null) {
                canvas.drawBitmap(frontBitmap, null, maskRect, bitmapPaint);
            }

            // Colour and alpha are set again on each draw because the non-preview branch changes
            // this paint.
            maskPaint.setColor(getResources().getColor(R.color.black));
            maskPaint.setAlpha(76); // 0.3 * 255  透明度

        } else {

            if (backBitmap != null) {
                canvas.drawBitmap(backBitmap, null, maskRect, bitmapPaint);
            }

            maskPaint.setColor(getResources().getColor(R.color.ff222222));
            maskPaint.setAlpha(255); // 1 * 255  透明度
        }

        /** 画出四个遮罩区域　 */
        canvas.save();
        // The four rectangles cover everything outside maskRect: full-width strips above and below
        // it, and side strips between its top and bottom. The guide area is left unmasked.
        if (reqCode != 7) {
            canvas.drawRect(0, 0, width, maskRect.top, maskPaint);
            canvas.drawRect(0, maskRect.bottom, width, height, maskPaint);
            canvas.drawRect(0, maskRect.top, maskRect.left, maskRect.bottom,
                    maskPaint);
            canvas.drawRect(maskRect.right, maskRect.top, width, maskRect.bottom,
                    maskPaint);
        }
        canvas.restore();

        super.onDraw(canvas);
    }

}
