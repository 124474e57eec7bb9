/*
 * Draws the overlay for card capture: a card outline bitmap stretched into a crop rectangle, a
 * darkened area around it, and a scan-line band that sweeps across the rectangle. onDraw
 * recomputes the rectangle from the view size on each frame, paints four mask rectangles around it
 * and calls drawScanLine. drawScanLine schedules the next frame, so the view redraws itself about
 * every 5 ms while a scan bitmap is loaded. getCropRect returns the same rectangle to callers.
 * cardType and vertical choose the outline bitmap and whether the images are turned for landscape.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.support.QsUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

public class ThsOcrMaskView extends View {

    /**
     * Static, so one value holds for every instance; it is the share of the view's side that the
     * card rectangle takes.
     */
    public static float cardScale = 0.85f;
    private Paint bitmapPaint;
    private Paint maskPaint;
    private Paint dimPaint;
    private Bitmap scanLineBitmap;
    private Rect cropRect;
    private Bitmap cardBitmap;
    private Bitmap cardBitmapAlt;
    private Context context;
    /**
     * Length in pixels of the scan band drawn so far, kept between frames so the band grows by one
     * step per draw.
     */
    private int scanOffset;
    private Rect dstRect;
    private Rect srcRect;
    /**
     * 5 selects the normal card mask, and 1 and 2 select the two ID card faces in loadMaskBitmap.
     */
    private int cardType = 5;
    private boolean vertical = true;
    private boolean showFront = true;

    public ThsOcrMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadBitmaps();
        initPaints();
    }

    /**
     * Rotates a copy about the bitmap's centre with filtering. On OutOfMemoryError it returns
     * null, and the draw code then skips that image.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, final int orientationDegree) {
        Matrix m = new Matrix();
        m.setRotate(orientationDegree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError ex) {
            return null;
        }
    }

    private void loadMaskBitmap() {
        // Any other cardType keeps the bitmap already loaded.
        if (cardType == 5) {
            cardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_card_normal_mask);
        } else if (cardType == 1) {
            cardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_id_card_positive);
        } else if (cardType == 2) {
            cardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_id_card_negative);
        }
        // In landscape, both the outline and the scan line are turned a quarter turn
        // counter-clockwise.
        if (!vertical) {
            cardBitmap = rotateBitmap(cardBitmap, -90);
            scanLineBitmap = rotateBitmap(scanLineBitmap, -90);
        }
    }

    private void drawScanLine(final Canvas canvas, final Rect rect) {
        if (scanLineBitmap == null) return;

        // Step in pixels per frame. Example: in a rectangle 600 px tall the band grows for 39
        // frames up to 585 px; on the 40th the offset reaches 600, is reset to 0, and nothing is
        // drawn.
        int yOffset = 15;

        if (vertical) {
            int scanRectHeight = rect.bottom - rect.top;
            scanOffset += yOffset;
            if (scanOffset < scanRectHeight) {
                canvas.save();
                // Takes the bottom scanOffset rows of the scan image and stretches them into the
                // top scanOffset rows of the rectangle, so the image's lower edge leads the band
                // downward. The alpha of dimPaint makes the band translucent.
                srcRect.set(0, scanLineBitmap.getHeight() - scanOffset, scanLineBitmap.getWidth(), scanLineBitmap.getHeight());
                dstRect.set(rect.left, rect.top, rect.right, rect.top + scanOffset);
                canvas.drawBitmap(scanLineBitmap, srcRect, dstRect, dimPaint);
                canvas.restore();
            } else {
                scanOffset = 0;
            }
        } else {
            int scanRectWid = rect.right - rect.left;
            scanOffset += yOffset;
            if (scanOffset < scanRectWid) {
                canvas.save();
                // Same sweep along x: the right part of the image fills the rectangle from its
                // left edge.
                srcRect.set(scanLineBitmap.getWidth() - scanOffset, 0, scanLineBitmap.getWidth(), scanLineBitmap.getHeight());
                dstRect.set(rect.left, rect.top, rect.left + scanOffset, rect.bottom);
                canvas.drawBitmap(scanLineBitmap, srcRect, dstRect, dimPaint);
                canvas.restore();
            } else {
                scanOffset = 0;
            }
        }

        // Keeps the animation running; reached only while a scan bitmap exists.
        postInvalidateDelayed(5);
    }

    private void loadBitmaps() {
        cardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_card_normal_mask);
        // Both faces start with the normal mask; loadMaskBitmap changes only cardBitmap.
        cardBitmapAlt = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_card_normal_mask);
        scanLineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.kaihu_scan_line_portrait_verti);

        // When QsUtil.isQs331 is true, the type-specific mask and the landscape rotation are
        // skipped and the defaults stay.
        if (QsUtil.isQs331(context))
            return;
        loadMaskBitmap();
    }

    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(getResources().getColor(R.color.black));
        maskPaint.setStyle(Paint.Style.FILL);
        // Alpha is out of 255, so this black is mostly transparent. dimPaint below, at 204, is
        // much denser.
        maskPaint.setAlpha(76);

        dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimPaint.setColor(getResources().getColor(R.color.black));
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setAlpha(204);

        // Reused on every frame, so drawing allocates no rectangles.
        dstRect = new Rect();
        srcRect = new Rect();
    }

    /**
     * True for one fixed Build.MODEL string only. On that model the view's sides are swapped in
     * portrait, and the card rectangle is trimmed at the top.
     */
    private boolean isSpecialModel() {
        return "PGU110".equals(Build.MODEL);
    }

    protected Rect computeCropRect(float scale) {
        int wid = getWidth();
        int hei = getHeight();
        final float ratio_id_card = 0.63084f;//身份证宽高比例

        if (isSpecialModel()) {
            if (wid < hei) {
                wid = getHeight();
                hei = getWidth();
            }
        }

        // ratio is width over height. Above 1.5 or below 2/3 the rectangle is sized from the
        // shorter side, and in between from the longer side. Example: 1080 x 1920 gives 0.5625,
        // which is under 2/3, so the width is 1080 x 0.85 = 918 and the height is 918 / 0.63084 =
        // 1455.
        float ratio = ((float) wid) / ((float) hei);
        int rectWidth;
        int rectHei;
        if (ratio > 1.0f) {
            if (ratio > 1.5) {
                //横屏
                rectHei = (int) (hei * scale);
                rectWidth = (int) (rectHei / ratio_id_card);
            } else {
                rectWidth = (int) (wid * scale);
                rectHei = (int) (rectWidth * ratio_id_card);
            }
        } else {
            if (ratio < 0.6666667f) {
                rectWidth = (int) (wid * scale);
                rectHei = (int) (rectWidth / ratio_id_card);
            } else {
                //竖屏
                rectHei = (int) (hei * scale);
                rectWidth = (int) (rectHei * ratio_id_card);
            }
        }

        int topNaVigationBarHei = context.getResources().getDimensionPixelSize(R.dimen.dimen_50_dip);
        int bottomNaVigationBarHei = context.getResources().getDimensionPixelSize(R.dimen.dimen_50_dip);

        int extraHei = 0;
        if (isSpecialModel()) {
            extraHei = context.getResources().getDimensionPixelSize(R.dimen.dimen_50_dip);
        }

        // A portrait normal card is centred across and placed a third of the way down the height
        // left after the bar dimension. Continuing the example: left is (1080 − 918) / 2 = 81, and
        // if that dimension is 150 px, top is (1920 − 150 − 1455) / 3 = 105.
        if (cardType == 5 && vertical) {
            int l = (wid - rectWidth) / 2;
            int r = l + rectWidth;
            int t = (hei - topNaVigationBarHei - rectHei) / 3;
            int b = t + rectHei;
            KaiHuLogger.debug("ThsOcrMaskView", "rect wid " + rectWidth + " hei " + rectHei);
            new Rect(l, t, r, b).offset(this.getLeft(), this.getTop());

            return new Rect(l, t, r, b);
        } else {
            // Otherwise the rectangle sits a third of the way across the width left after the bar
            // dimension and is centred down. On the special model the top moves down by extraHei
            // while the bottom stays, so the height shrinks by that much.
            int l = (wid - bottomNaVigationBarHei - rectWidth) / 3;
            int r = l + rectWidth;
            int t = (hei - rectHei) / 2 + extraHei;
            int b = t + rectHei - extraHei;
            new Rect(l, t, r, b).offset(this.getLeft(), this.getTop());
            return new Rect(l, t, r, b);
        }
    }

    public Rect getCropRect() {
        return computeCropRect(cardScale);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int wid = getWidth();
        int hei = getHeight();

        if (isSpecialModel()) {
            if (wid < hei) {
                wid = getHeight();
                hei = getWidth();
            }
        }

        cropRect = getCropRect();

        // The back face uses the alternate bitmap and an opaque dark mask. Both branches share
        // maskPaint, so its colour and alpha are set again on every frame.
        if (showFront) {
            if (cardBitmap != null) {
                canvas.drawBitmap(cardBitmap, null, cropRect, bitmapPaint);
            }
            maskPaint.setColor(getResources().getColor(R.color.black));
            maskPaint.setAlpha(76);
        } else {
            if (cardBitmapAlt != null) {
                canvas.drawBitmap(cardBitmapAlt, null, cropRect, bitmapPaint);
            }
            maskPaint.setColor(getResources().getColor(R.color.ff222222));
            maskPaint.setAlpha(255);
        }

        canvas.save();
        // These four rectangles lie above, below, left and right of the card rectangle and
        // together cover everything outside it, up to wid by hei.
        canvas.drawRect(0, 0, wid, cropRect.top, maskPaint);
        canvas.drawRect(0, cropRect.bottom, wid, hei, maskPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, wid, cropRect.bottom, maskPaint);
        canvas.restore();

        drawScanLine(canvas, cropRect);
        super.onDraw(canvas);
    }
}
