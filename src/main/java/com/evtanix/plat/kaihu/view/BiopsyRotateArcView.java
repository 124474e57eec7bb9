/*
 * Draws a translucent circle cut off below a horizontal line, with one line of tip text centred in
 * the part that remains. onMeasure derives the centre and radius from the measured size. onDraw
 * opens an offscreen layer and lazily builds two view-sized bitmaps: an opaque rectangle from the
 * cut line down, and the circle. It composites them with SRC_OUT so the circle survives only above
 * the rectangle, then draws the text. setTipText stores the text that drawTipText reads and
 * schedules a redraw.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

/**
 * 圆形遮罩视图，在圆形上部区域显示提示文字
 */
public class BiopsyRotateArcView extends View {

    private Paint circlePaint;
    private Paint clearPaint;
    private int centerX;
    private int centerY;
    private int radius;
    private Canvas bitmapCanvas;
    private Bitmap circleMaskBitmap;
    /**
     * Holds the measured height, not a bitmap; both cached bitmaps and the layer use it as their
     * height.
     */
    private int circleBitmap;
    private int viewWidth;
    /**
     * Denominator for the circle's vertical centre (centre = height*3/rowCount); it becomes 8 when
     * a navigation bar is present, which moves the centre up.
     */
    private int rowCount = 7;
    private Paint rectPaint;
    private Canvas shadowCanvas;
    private Bitmap shadowBitmap;
    /**
     * Distance above the circle centre where the cut line lies; the opaque rectangle starts there
     * and the tip area ends there.
     */
    private int shadowOffset;
    private Paint clipPaint;
    private RectF shadowRect;
    private Paint tipPaint;
    private String tipText;
    private Context context;
    private RectF tipRect;

    /**
     * With radius = width*7/ringDivisor, the value 20 gives a circle 0.7 of the view width across.
     */
    private int ringDivisor;

    public BiopsyRotateArcView(Context context) {
        super(context);
        this.context = context;
        initPaints(context);
    }

    public BiopsyRotateArcView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(context);
    }

    public BiopsyRotateArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints(context);
    }

    /**
     * Draws the circle onto a fresh view-sized bitmap through the shared bitmapCanvas. onMeasure
     * must have set the size and centre first, because a zero width or height makes
     * Bitmap.createBitmap throw.
     */
    private Bitmap createCircleBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, circleBitmap, Bitmap.Config.ARGB_8888);
        bitmapCanvas.setBitmap(bitmap);
        bitmapCanvas.drawCircle(centerX, centerY, radius, circlePaint);
        return bitmap;
    }

    private void initPaints(Context context) {
        int ringWidth= DisplayUtil.dipToPx(context, 8);
        int textSize= DisplayUtil.dipToPx(context, 18);
        ringDivisor = 20;
        shadowOffset = DisplayUtil.dipToPx(context, 28);
        bitmapCanvas = new Canvas();
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#48000000"));

        shadowCanvas = new Canvas();
        rectPaint = new Paint();
        shadowRect = new RectF();

        clipPaint = new Paint();
        clipPaint.setFilterBitmap(false);
        clipPaint.setColor(Color.parseColor("#008000"));
        // SRC_OUT keeps the source only where the destination has no alpha and drops the
        // destination under the whole bitmap; drawCachedLayers relies on this to cut the circle.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setStyle(Paint.Style.FILL);

        tipRect = new RectF();
        tipPaint = new Paint();
        tipPaint.setAntiAlias(true);
        tipPaint.setStyle(Paint.Style.FILL);
        tipPaint.setStrokeWidth(ringWidth);

        tipPaint.setTextSize(textSize);
        tipPaint.setColor(Color.parseColor("#f5f5f5"));
        tipPaint.setTextAlign(Paint.Align.CENTER);
        if (DisplayUtil.isNavBarPresent(context)) {
            rowCount = 8;
        }
    }

    /**
     * Both bitmaps are built on the first draw and then reused; onMeasure does not clear them, so
     * they keep the first measured size. The shadow goes first into the empty layer, where SRC_OUT
     * over nothing copies it. The circle then replaces it and is kept only outside the rectangle.
     */
    private void drawCachedLayers(Canvas canvas) {
        if (shadowBitmap == null){
            shadowBitmap = createShadowBitmap();
        }
        if (circleMaskBitmap == null) {
            circleMaskBitmap = createCircleBitmap();
        }
        canvas.drawBitmap(shadowBitmap, 0, 0, clipPaint);
        canvas.drawBitmap(circleMaskBitmap, 0, 0, clipPaint);
    }

    /**
     * Fills from the cut line (centerY - shadowOffset) to the bottom across the full width with
     * rectPaint's default opaque black; only its alpha matters, as the SRC_OUT mask.
     */
    private Bitmap createShadowBitmap(){
        int startX = 0;
        int startY = centerY - shadowOffset;
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, circleBitmap, Bitmap.Config.ARGB_8888);
        shadowCanvas.setBitmap(bitmap);
        shadowRect.set(startX, startY, viewWidth, circleBitmap);
        shadowCanvas.drawRect(shadowRect, rectPaint);
        return bitmap;
    }

    private void drawTipText(Canvas canvas) {
        // The tip area spans the circle's width from its top edge down to the cut line, which is
        // exactly the visible cap.
        tipRect.set(centerX-radius, centerY-radius, centerX+radius, centerY-shadowOffset);
        canvas.drawRect(tipRect, clearPaint);
        Paint.FontMetrics fontMetrics = tipPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom-fontMetrics.top;
        // Shifts the baseline so the box from the top metric to the bottom metric is centred: with
        // top -20 and bottom 5, the height is 25 and the baseline sits 7.5 below the rect centre.
        float textBaselineY = tipRect.centerY()+(fontHeight/2-fontMetrics.bottom);
        canvas.drawText(tipText, tipRect.centerX(), textBaselineY, tipPaint);
    }

    /**
     * postInvalidateDelayed can be called from any thread; the 20 ms delay only defers the redraw.
     */
    public void setTipText(String tipStr) {
        tipText = tipStr;
        postInvalidateDelayed(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen layer limits SRC_OUT to the pixels drawn by this view, not whatever
        // already lies behind it.
        canvas.saveLayer(0,0, viewWidth, circleBitmap,null, Canvas.ALL_SAVE_FLAG);
        drawCachedLayers(canvas);
        drawTipText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        KaiHuLogger.debug("BiopsyRotateArcView", "onMeasure");
        circleBitmap = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        centerX = (int)(viewWidth/2.0f);
        // For height 2100 and rowCount 7: 2100*3 = 6300, divided by 7.0 gives 900; with a
        // navigation bar (rowCount 8) it gives 787.
        centerY = (int)(circleBitmap*3/(rowCount * 1.0f));
        // Integer math: a width of 1080 gives 1080*7 = 7560, divided by 20 gives 378.
        radius = viewWidth*7/ringDivisor;
    }
}
