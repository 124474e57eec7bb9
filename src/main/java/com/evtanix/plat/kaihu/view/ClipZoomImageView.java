/*
 * Lets the user position an image under a square window, then crops that window out. All geometry
 * lives in one Matrix. onGlobalLayout sets the starting scale and centring once per bitmap, and
 * pinch, drag and the step zoom post scale and translate onto it. Each change then goes through
 * checkBorder before setImageMatrix. The window is derived from the view size and
 * horizontalPadding, and the scale limits are recomputed from the window side for each new image.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Image that can be moved and zoomed (pinch, double tap) under the square clip window of
 * ClipImageLayout. The image never leaves a gap inside the window; clip() returns the part of
 * the image inside the window.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Set to two and four times initScale at each fit; these starting values hold only until the
     * first onGlobalLayout.
     */
    static float midScale = 2.0f;
    private static float maxScale = 4.0f;

    /** scale that makes the image cover the clip window; the smallest scale allowed */
    float initScale = 1.0f;
    /** true while a double-tap zoom animation runs */
    boolean isAutoScale;

    /**
     * The image's whole transform; gestures edit it in place and then hand it to setImageMatrix.
     */
    private final Matrix scaleMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Re-armed by setImageBitmap so the next layout pass fits the new bitmap.
     */
    private boolean once = true;
    private int horizontalPadding;
    private int verticalPadding;
    /**
     * Previous gesture centre and pointer count; a change in count resets the centre, so adding or
     * lifting a finger does not make the image jump.
     */
    private float lastX;
    private float lastY;
    private int lastPointerCount;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, new ZoomGestureListener(this));
    }

    public void setHorizontalPadding(int padding) {
        horizontalPadding = padding;
    }

    public void setVerticalPadding(int padding) {
        verticalPadding = padding;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Re-arming before setting the bitmap lets onGlobalLayout redo the fit; if the view
        // already has a width, the fit is run directly.
        once = true;
        super.setImageBitmap(bm);
        if (getWidth() > 0) {
            onGlobalLayout();
        }
    }

    /**
     * X scale alone stands for the zoom because every postScale here uses equal factors on both
     * axes and the matrix is never rotated.
     */
    public final float getScale() {
        scaleMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private float windowLeft() {
        return horizontalPadding;
    }

    private float windowTop() {
        // The window is square; its side is the width less the horizontal paddings.
        int side = getWidth() - 2 * horizontalPadding;
        // E.g. a 1080×1920 view with padding 40 gives side 1000 and top (1920 − 1000) / 2 = 460.
        return (getHeight() - side) / 2f;
    }

    private float windowSide() {
        return getWidth() - 2 * horizontalPadding;
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix to find where the image lies in the
     * view; with no drawable the rect stays empty at the origin.
     */
    private RectF getMatrixRectF() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            scaleMatrix.mapRect(rect);
        }
        return rect;
    }

    /** Moves the image back so it covers the whole clip window. */
    private void checkBorder() {
        RectF rect = getMatrixRectF();
        float left = windowLeft();
        float top = windowTop();
        float right = left + windowSide();
        float bottom = top + windowSide();
        float dx = 0;
        float dy = 0;
        // Each axis is corrected on one edge only, with the left/top gap tested first. For
        // example, window left 40 and image left 60 give dx = −20.
        if (rect.left > left) {
            dx = left - rect.left;
        } else if (rect.right < right) {
            dx = right - rect.right;
        }
        if (rect.top > top) {
            dy = top - rect.top;
        } else if (rect.bottom < bottom) {
            dy = bottom - rect.bottom;
        }
        scaleMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (getDrawable() == null) {
            return true;
        }
        float scale = getScale();
        float factor = detector.getScaleFactor();
        // A pinch acts only while it can still move the scale: growing below maxScale or shrinking
        // above initScale. The factor is then trimmed to land on the bound; at scale 3.8 with max
        // 4, a factor of 1.1 becomes 4 / 3.8 ≈ 1.053.
        if ((scale < maxScale && factor > 1.0f) || (scale > initScale && factor < 1.0f)) {
            if (factor * scale < initScale) {
                factor = initScale / scale;
            }
            if (factor * scale > maxScale) {
                factor = maxScale / scale;
            }
            // Scaling about the fingers' focus can open a gap at the window edge, so checkBorder
            // runs before the matrix is applied.
            scaleMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            checkBorder();
            setImageMatrix(scaleMatrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the gesture detector consumes the event, handling ends here, so the same event
        // neither pinches nor drags.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        scaleDetector.onTouchEvent(event);

        // The drag follows the centre of all pointers.
        float x = 0;
        float y = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;
        if (pointerCount != lastPointerCount) {
            lastX = x;
            lastY = y;
        }
        lastPointerCount = pointerCount;

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (getDrawable() != null) {
                    // The shift is how far the pointer centre moved since the last event;
                    // checkBorder then pulls the image back if it would uncover the window.
                    scaleMatrix.postTranslate(x - lastX, y - lastY);
                    checkBorder();
                    setImageMatrix(scaleMatrix);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zero makes the next touch start from its own centre rather than the last
                // gesture's.
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached and removed on detach, so layout callbacks reach only an
        // attached view.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * First layout with an image: scales it so its shorter side fills the window and centres it.
     */
    @Override
    public void onGlobalLayout() {
        Drawable d = getDrawable();
        // Waits for both an image and a measured width; once is cleared at the end, so the fit
        // runs once per bitmap.
        if (!once || d == null || getWidth() == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        float side = windowSide();
        // The larger ratio makes the shorter image side equal the window side. E.g. a 2000×1000
        // image and a 1000-pixel window give max(0.5, 1.0) = 1.0: the height fills the window and
        // the width overflows.
        initScale = Math.max(side / dw, side / dh);
        midScale = initScale * 2;
        maxScale = initScale * 4;
        scaleMatrix.reset();
        // Centres the unscaled image in the view first, then scales about the view centre so it
        // stays centred.
        scaleMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
        scaleMatrix.postScale(initScale, initScale, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(scaleMatrix);
        once = false;
    }

    /** The part of the image inside the clip window, as a square bitmap. */
    public Bitmap clip() {
        // Renders the whole view into a view-sized bitmap, then cuts the window square out at its
        // left and top offsets.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        int side = (int) windowSide();
        return Bitmap.createBitmap(bitmap, (int) windowLeft(), (int) windowTop(), side, side);
    }

    /**
     * Zooms step by step (about one frame apart) towards targetScale around (x, y), then stops.
     */
    class AutoScaleRunnable implements Runnable {
        /**
         * Per-frame factors: 7% larger or 7% smaller each step.
         */
        static final float BIGGER = 1.07f;
        static final float SMALLER = 0.93f;
        private final float targetScale;
        private final float step;
        private final float x;
        private final float y;

        AutoScaleRunnable(float targetScale, float x, float y) {
            this.targetScale = targetScale;
            this.x = x;
            this.y = y;
            // Direction is fixed at construction from the scale at that moment.
            step = getScale() < targetScale ? BIGGER : SMALLER;
        }

        @Override
        public void run() {
            scaleMatrix.postScale(step, step, x, y);
            checkBorder();
            setImageMatrix(scaleMatrix);
            float current = getScale();
            // Posts itself again every 16 ms until the target is reached or passed.
            if ((step > 1f && current < targetScale) || (step < 1f && current > targetScale)) {
                postDelayed(this, 16);
            } else {
                // The last step usually overshoots; scaling by target/current lands exactly on it.
                // E.g. 2.1 against a target of 2.0 gives a factor of about 0.952.
                float last = targetScale / current;
                scaleMatrix.postScale(last, last, x, y);
                checkBorder();
                setImageMatrix(scaleMatrix);
                // The step zoom's run is the only shown place that clears the flag, at the end of
                // the animation.
                isAutoScale = false;
            }
        }
    }
}
