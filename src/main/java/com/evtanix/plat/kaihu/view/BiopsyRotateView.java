/*
 * Draws a white panel with a transparent circular hole, a grey 340° track around the hole, and a
 * gradient progress arc that advances itself frame by frame. onMeasure sets the size, centre and
 * radius, and drops the cached bitmaps and gradient when the size changes. onDraw rebuilds them
 * lazily, composites the hole and draws the arcs. It then advances sweepAngleValue and reschedules
 * itself, with a delay that grows near the end of the ring. The complete and completeAll flags,
 * set from outside, speed the arc up; with completeAll it runs to the end, calls the finish
 * listener once and stops drawing progress.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.util.DisplayUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

public class BiopsyRotateView extends View {

    private Paint circlePaint;
    private Paint rectPaint;
    private Bitmap circleBitmap;
    private Bitmap rectBitmap;
    private Canvas circleCanvas;
    private SweepGradient sweepGradient;
    private Paint maskPaint;
    private Canvas rectCanvas;
    private RectF rectF;
    private int strokeWidth;
    private Paint trackPaint;
    private Paint progressPaint;
    /**
     * Angles run clockwise from 3 o'clock, so -260° equals 100°, just past straight down. The 340°
     * track therefore ends at 80° and leaves a 20° gap centred on the bottom.
     */
    private float startAngleValue = -260f;
    /**
     * Current length of the progress arc in degrees; onDraw adds sweepStep each frame and resets
     * it to 0 on reaching 340.
     */
    private float sweepAngleValue = 5f;
    private int sweepStep;
    private float ringPadding;
    private int centerX;
    private int centerY;
    private int radius;
    private int viewWidth;
    private int viewHeight;
    /**
     * Milliseconds until the next frame; onDraw overwrites it according to position and flags, and
     * it keeps its last value when no rule applies.
     */
    private int delay = 10;
    private RectF trackRect;
    private RectF progressRect;
    private int rowCount = 7;
    private FinishListener finishListener;
    /**
     * radius = width*7/ringDivisor, so 40 on the two listed screen sizes halves the hole compared
     * with 20.
     */
    private int ringDivisor;
    private Context context;
    private boolean complete = false;
    private boolean completeAll = false;
    /**
     * When true only the track is drawn, but onDraw still reschedules itself.
     */
    private boolean stopped = false;

    public BiopsyRotateView(Context context) {
        super(context);
        this.context = context;
        initPaints(context);
    }

    public BiopsyRotateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(context);
    }

    public BiopsyRotateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints(context);
    }

    /**
     * Opaque black disc (circlePaint's default colour) at the hole position; only its alpha is
     * used, as the mask in onDraw.
     */
    private Bitmap createCircleBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight,Bitmap.Config.ARGB_8888);
        circleCanvas.setBitmap(bitmap);
        circleCanvas.drawCircle(centerX, centerY, radius, circlePaint);
        return bitmap;
    }

    private void initPaints(Context context) {
        maskPaint = new Paint();
        maskPaint.setFilterBitmap(false);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        strokeWidth=DisplayUtil.dipToPx(context, 5);
        ringPadding=DisplayUtil.dipToPx(context, 8);

        trackRect = new RectF();
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#CCCCCC"));

        progressRect = new RectF();
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);

        circleCanvas = new Canvas();
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        rectCanvas = new Canvas();
        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setColor(Color.parseColor("#ffffff"));
        rectF = new RectF();

        // Degrees added per frame: from the start value 5 the sweep goes 15, 25, … 335 and then
        // wraps.
        sweepStep = 10;

        ringDivisor = 20;
        if (isScreen2200x2480()) {
            ringDivisor = 40;
        } else if (isScreen1768x2005()) {
            ringDivisor = 40;
        }

        if (DisplayUtil.isNavBarPresent(context)) {
            rowCount = 8;
        }
    }

    /**
     * White rectangle covering the whole view; composited with SRC_OUT against the disc, it
     * becomes the panel with the hole.
     */
    private Bitmap createRectBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        rectCanvas.setBitmap(bitmap);
        rectF.set(0, 0, viewWidth, viewHeight);
        rectCanvas.drawRect(rectF, rectPaint);
        return bitmap;
    }

    /**
     * Five colours sit at 0.1 to 0.8 of a turn. Rotating the matrix 90° about the centre moves the
     * gradient's start from 3 o'clock to 6 o'clock, next to the arc's start at 100°. The arc
     * therefore begins in the first colour and changes along its length.
     */
    private SweepGradient createSweepGradient() {
        String startColor = "#F9A0A0";
        String color2 = "#FFCCCC";
        String color3 = "#FF4747";
        String color4 = "#FF4747";
        String endColor = "#E93030";
        int[] colors = {Color.parseColor(startColor), Color.parseColor(color2),
                Color.parseColor(color3), Color.parseColor(color4), Color.parseColor(endColor)};
        float[] pos = {0.1f, 0.2f, 0.5f, 0.6f, 0.8f};
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colors, pos);
        Matrix matrix = new Matrix();
        matrix.setRotate(90f, centerX, centerY);
        sweepGradient.setLocalMatrix(matrix);
        return sweepGradient;
    }

    /**
     * Sets stopped, calls onFinish once and clears the listener so that later finishes are silent,
     * then recycles both bitmaps. Nulling the fields makes the next onDraw rebuild them, since
     * frames keep being scheduled.
     */
    private void finishAnimation(){
        stopped = true;
        if (finishListener != null) {
            finishListener.onFinish();
            finishListener = null;
        }
        rectBitmap.recycle();
        circleBitmap.recycle();
        rectBitmap = null;
        circleBitmap = null;
    }

    /**
     * Compares DisplayUtil's size pair against one exact size, in the order DisplayUtil returns
     * it.
     */
    private boolean isScreen2200x2480() {
        int[] screenSize = DisplayUtil.getScreenSize(context);
        KaiHuLogger.debug("BiopsyRotateView", screenSize[0] +" "+screenSize[1]);
        return screenSize[0] == 2200 && screenSize[1] == 2480;
    }

    private boolean isScreen1768x2005() {
        int[] screenSize = DisplayUtil.getScreenSize(context);
        return screenSize[0] == 1768  && screenSize[1] == 2005;
    }

    public interface FinishListener {
        void onFinish();
    }

    public void setFinishListener(FinishListener listener) {
        finishListener = listener;
    }

    public void setCompleteAll(boolean completeAllAction){
        completeAll = completeAllAction;
    }

    public void setComplete(boolean isComplete){
        complete = isComplete;
    }

    public void setStopped(boolean stop){
        stopped = stop;
    }

    /**
     * Resets the frame delay to 10 ms and schedules a draw; the sweep angle is kept unless
     * resetSweep is called.
     */
    public void restartAnimation(){
        delay = 10;
        postInvalidateDelayed(10);
    }

    public void resetSweep() {
        sweepAngleValue = 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layer confines the SRC_OUT compositing to the pixels drawn by this view.
        canvas.saveLayer(0,0,viewWidth, viewHeight,null, Canvas.ALL_SAVE_FLAG);
        if (rectBitmap == null) {
            rectBitmap = createRectBitmap();
        }
        if (circleBitmap == null){
            circleBitmap = createCircleBitmap();
        }
        if (sweepGradient == null) {
            sweepGradient = createSweepGradient();
            progressPaint.setShader(sweepGradient);
        }
        // The disc is drawn into the empty layer first. The white rectangle then replaces it under
        // SRC_OUT and survives only where the disc has no alpha, which leaves the hole.
        canvas.drawBitmap(circleBitmap, 0, 0, maskPaint);
        canvas.drawBitmap(rectBitmap, 0, 0, maskPaint);

        // Both rects are the same square around the hole centre, with a half-side of radius +
        // ringPadding, so the ring sits ringPadding outside the hole edge. The centre matches
        // onMeasure's: for height 2000 and rowCount 7 both give 857.
        progressRect.set((int)(viewWidth/2.0f)- radius -ringPadding,
                (int)(viewHeight*3/(rowCount *1.0f))-radius-ringPadding,
                (int)(viewWidth/2.0f)-radius-ringPadding+2*(radius+ringPadding),
                (int)(viewHeight*3/(rowCount *1.0f))-radius-ringPadding+2*(radius+ringPadding));

        trackRect.set((int)(viewWidth/2.0f)- radius -ringPadding,
                (int)(viewHeight*3/(rowCount *1.0f))-radius-ringPadding,
                (int)(viewWidth/2.0f)-radius-ringPadding+2*(radius+ringPadding),
                (int)(viewHeight*3/(rowCount *1.0f))-radius-ringPadding+2*(radius+ringPadding));

        // The track is drawn on every frame, stopped or not.
        canvas.drawArc(trackRect, startAngleValue, 340f, false, trackPaint);
        if (!stopped) {
            canvas.drawArc(progressRect, startAngleValue, sweepAngleValue, false, progressPaint);
            sweepAngleValue = (sweepAngleValue+sweepStep)%360;
            // On reaching 340, the track length, the arc restarts from 0 and complete is cleared,
            // so a fast-forward lasts one lap.
            if ((sweepAngleValue >= 340f)){
                sweepAngleValue = 0f;
                complete = false;
            }
            // Later checks override earlier ones and slow the arc near the end unless a flag is
            // set: 220–249° gives 100 ms, 250–299° gives 1000 ms, 300–309° gives 3000 ms, and 310°
            // or more gives 5000 ms. For example, 255° ends with 1000 ms.
            if (sweepAngleValue >= 220f && !complete && !completeAll) {
                delay = 100;
            }
            if (sweepAngleValue >= 250f && !complete && !completeAll) {
                delay = 1000;
            }
            if (sweepAngleValue >= 300f && !complete && !completeAll) {
                delay = 3000;
            }
            if (sweepAngleValue >= 310f && !complete && !completeAll) {
                delay = 5000;
            }
            // Either flag forces 5 ms frames, so the arc sweeps quickly to the end.
            if (complete) {
                delay = 5;
            }
            if (completeAll) {
                delay = 5;
                // From the start value 5 the sweep reaches 335 before wrapping, so completeAll
                // finishes there; after resetSweep it would finish at 330.
                if (sweepAngleValue >= 330f) {
                    finishAnimation();
                }
            }
        }
        // Rescheduling happens on every frame, so the view keeps redrawing for as long as it is
        // drawn.
        postInvalidateDelayed(delay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        KaiHuLogger.debug("BiopsyRotateView", "onMeasure");
        // A size change recycles the cached bitmaps and drops the gradient, so onDraw rebuilds
        // them for the new size and centre. On the first measure viewWidth is 0, so this branch
        // also runs, with nothing to recycle.
        if (viewWidth != getMeasuredWidth() || viewHeight != getMeasuredHeight()) {
            if (rectBitmap != null) {
                rectBitmap.recycle();
            }
            if (circleBitmap != null) {
                circleBitmap.recycle();
            }
            rectBitmap = null;
            circleBitmap = null;
            sweepGradient = null;
        }
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        centerX = (int)(viewWidth/2.0f);
        // Integer division happens before the float multiply, but for positive sizes the result
        // truncates to the same value as onDraw's float version.
        centerY = (int)(viewHeight* 3 /rowCount *1.0f);
        radius = viewWidth*7/ringDivisor;
        KaiHuLogger.debug("BiopsyRotateView","measuredWidth:"+viewWidth+" measuredHeight:"+viewHeight+" radius:"+radius);
    }

}
