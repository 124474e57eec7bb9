/*
 * Draws a circular progress indicator: a full ring in ringColor, then an arc or pie slice in
 * progressColor whose sweep is progress out of max. Colors, stroke width, max and style come from
 * styled attributes in the three-argument constructor, which the others chain to. setProgress
 * stores the value and redraws.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.plat.kaihu.sdk.R;

public class RoundProgressBar extends View {
    private Paint paint = new Paint();
    private int ringColor;
    private int progressColor;
    private int textColor;
    private float textSize;
    private float strokeWidth;
    private int max;
    private int progress;
    private boolean showText;// 是否显示中间进度
    private int style;// 实心还是空心


    public RoundProgressBar(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both circle coordinates use half the width, so the circle sits in the view's top-left
        // square. The radius pulls in by half the stroke so the ring stays inside it. Example:
        // width 200 and stroke 10 give centre 100 and radius 95.
        int centre = getWidth() / 2; // 获取圆心的x坐标
        float floatCentre = (float) centre; // 获取圆心的x坐标
        int radius = (int) (floatCentre - strokeWidth / 2); // 圆环的半径
        /**
         * 画最外层的大圆环
         */
        paint.setColor(ringColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(strokeWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(floatCentre, floatCentre, radius, paint); // 画出圆环
        /**
         * 画圆弧 ，画圆环的进度
         */
        paint.setStrokeWidth(strokeWidth); // 设置圆环的宽度
        paint.setColor(progressColor); // 设置进度的颜色
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限
        // The sweep starts at 0 degrees and is computed in integers, multiplying before dividing:
        // progress 25 of 100 gives 90. Style 0 draws a ring arc and style 1 a filled wedge through
        // the center, skipped at progress 0; any other style draws no progress.
        switch (style) {
            case 0: // 设置空心
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(oval, 0, 360 * progress / max, false, paint);  //根据进度画圆弧
                break;
            case 1: // 设置实心
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if(progress!=0){
                    canvas.drawArc(oval, 0, 360 * progress / max, true, paint);  //根据进度画圆弧
                }
                break;
        }


    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        // 获取自定义属性和默认值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // Attributes are read by fixed index into the RoundProgressBar styleable array; the second
        // argument of each getter is the default used when the attribute is absent.
        ringColor = mTypedArray.getColor(9, 0xFFFF0000);
        progressColor = mTypedArray.getColor(10, 0xFF00FF00);
        textColor = mTypedArray.getColor(13, 0xFF00FF00);
        textSize = mTypedArray.getDimension(15, 15);
        strokeWidth = mTypedArray.getDimension(11, 5);
        max = mTypedArray.getInteger(8, 100);
        showText = mTypedArray.getBoolean(14, true);
        style = mTypedArray.getInt(12, 0);
        mTypedArray.recycle();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }


}
