/*
 * Draws a countdown ring: a full background circle plus an arc for the time still left, which
 * shrinks as a ValueAnimator drives progress from 0 to maxProgress. XML attributes set the colors,
 * the stroke width and an optional gradient at construction. start() runs the animation and calls
 * the listener once progress reaches maxProgress. reset() returns to the idle state, where only
 * the background circle is drawn. onMeasure forces a square no larger than the screen, and onDraw
 * derives center and radius from that width.
 */
package com.evtanix.plat.kaihu.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.DisplayUtil;

/**
 * 倒计时进度条
 */
public class CircleTimeDownView extends View {
    //control start
    /**
     * 背景色
     */
    private int backgroundColor;
    /**
     * 画笔 背景圆环
     */
    private Paint backgroundPaint;
    /**
     * 画笔 动态圆弧
     */
    private Paint arcPaint;
    /**
     * 圆环颜色
     */
    private int circleColor;
    /**
     * 圆环宽度
     */
    private int circleWidth;
    /**
     * 最大进度
     */
    private int maxProgress = 200;
    /**
     * 当前进度
     */
    private int progress;
    /**
     * 是否支持渐变色
     */
    private boolean showGradient = false;
    /**
     * 渐变色
     */
    private int[] gradientColors = {Color.parseColor("#2773FF"), Color.parseColor("#27C0D2"), Color.parseColor("#40C66E")};
    //control end

    private ValueAnimator animator;
    private OnFinishListener finishListener;
    /**
     * 是否空闲状态
     */
    private boolean idle = true;

    public CircleTimeDownView(Context context) {
        this(context, null);
    }

    public CircleTimeDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTimeDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The index loop visits only attributes present in XML, so a missing one keeps the field's
        // initial value (0 for the colors and the width, false for the gradient), not the default
        // passed to getColor or getDimensionPixelSize.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.kaihu_circleView, defStyleAttr, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.kaihu_circleView_kaihu_background_color) {
                backgroundColor = a.getColor(attr, Color.LTGRAY);
            } else if (attr == R.styleable.kaihu_circleView_kaihu_circle_color) {
                circleColor = a.getColor(attr, Color.BLUE);
            } else if (attr == R.styleable.kaihu_circleView_kaihu_circle_width) {
                circleWidth = a.getDimensionPixelSize(attr, DisplayUtil.dpToPx(getContext(), 6.0f));
            } else if (attr == R.styleable.kaihu_circleView_kaihu_show_gradient) {
                showGradient = a.getBoolean(attr, false);
            }
        }
        a.recycle();

        backgroundPaint = new Paint();
        //设置抗锯齿
        backgroundPaint.setAntiAlias(true);
        //防抖动
        backgroundPaint.setDither(true);
        // Stroke width is copied from circleWidth once, here, for both paints.
        backgroundPaint.setStrokeWidth(circleWidth);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setStrokeWidth(circleWidth);
    }

    private void drawRing(Canvas canvas, int center, int radius) {
        backgroundPaint.setShader(null);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        // Shader and color are cleared on each draw and then chosen again below.
        arcPaint.setShader(null);
        arcPaint.setColor(backgroundColor);
        arcPaint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(center, center, radius, backgroundPaint);
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);

        //设置渐变色
        if (showGradient) {
            // The gradient runs diagonally from top-left to bottom-right, inset by the stroke
            // width, and is mirrored beyond those points.
            LinearGradient linearGradient = new LinearGradient(circleWidth, circleWidth, getMeasuredWidth() - circleWidth,
                    getMeasuredHeight() - circleWidth, gradientColors, null, Shader.TileMode.MIRROR);
            arcPaint.setShader(linearGradient);
        }

        arcPaint.setColor(circleColor);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        // Example: maxProgress 200 and progress 50 give sweepAngle 90, so the arc starts at 0
        // degrees (three o'clock) and sweeps 270 degrees clockwise back to twelve o'clock, leaving
        // the elapsed quarter from the top uncovered.
        float sweepAngle = 1.0f * progress * 360 / maxProgress;
        // 空闲状态下不绘制剩余圆弧
        if (!idle) {
            canvas.drawArc(oval, -90 + sweepAngle, -sweepAngle + 360, false, arcPaint);
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Progress keeps its last value but is not drawn while idle. Cancelling stops the animator
        // before it reaches maxProgress, so onFinish does not fire.
        idle = true;
        circleColor = getResources().getColor(R.color.kaihu_gray);
        arcPaint.setColor(getResources().getColor(R.color.kaihu_gray));
        if (animator != null) {
            animator.cancel();
        }
        invalidate();
    }

    public void setCircleColor(int color) {
        // The argument is a color resource id, resolved here, not an ARGB value.
        circleColor = getResources().getColor(color);
        arcPaint.setColor(getResources().getColor(color));
        invalidate();
    }

    /**
     * 开始圆环进度动画
     *
     * @param duration 时长ms
     * @param listener 结束回调
     */
    public void start(int duration, OnFinishListener listener) {
        idle = false;
        finishListener = listener;

        // The animator is built once and reused: a running countdown is cancelled and restarted
        // from 0 with the new duration. The listener field is replaced, so only the latest caller
        // is notified.
        if (animator != null) {
            animator.cancel();
        } else {
            animator = ValueAnimator.ofInt(0, maxProgress);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    progress = (Integer) valueAnimator.getAnimatedValue();
                    invalidate();
                    //倒计时结束
                    if (maxProgress == progress && finishListener != null) {
                        finishListener.onFinish();
                    }
                }
            });
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int center = getWidth() / 2;
        // The radius is inset by half the stroke so the stroke stays inside the view: width 200
        // and circleWidth 12 give center 100 and radius 94, with the outer edge at 100.
        int radius = center - circleWidth / 2;
        drawRing(canvas, center, radius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // These hold the spec sizes, not the modes; the mode is ignored.
        int specModeW = MeasureSpec.getSize(widthMeasureSpec);
        int specModeH = MeasureSpec.getSize(heightMeasureSpec);

        int width = Math.min(screenWidth, specModeW);
        int height = Math.min(screenHeight, specModeH);

        // The side is the smallest of both spec sizes and both screen dimensions: specs of
        // 1080x600 on a 1080x2340 screen give a 600x600 view.
        width = Math.min(width, height);
        //防止控件超出屏幕之外
        setMeasuredDimension(width, width);
    }

    /**
     * 回调
     */
    public interface OnFinishListener {
        void onFinish();
    }
}
