/*
 * Draws a circular progress indicator: a full ring in the ring color, covered by a
 * progress-colored arc or filled sector that starts at 0 degrees and sweeps progress/max of the
 * circle. The other constructors delegate to the three-argument constructor, which reads colors,
 * stroke width, max and style from XML attributes once. setProgress stores the value and
 * invalidates the view, so onDraw repaints with the new sweep.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evtanix.plat.kaihu.R;

public class RoundProgressBar extends View {

    private Paint paint = new Paint();
    private int ringColor; //圆的颜色
    private int progressColor; //进度条颜色

    private int textColor; //显示文字的颜色
    private float textSize; //设置文字大小
    private float strokeWidth; //圆环宽
    private int max; //最大进度
    private int progress;
    private boolean showText; //是否显示文字
    private int style;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) { //画自定义view，重写onDraw方法
        super.onDraw(canvas); //确定中心点和半径
        // The width sets both x and y of the center, so a height smaller than the width clips the
        // circle. For example, width 200 and stroke 10 give center 100 and radius 95, which keeps
        // the stroke inside the bounds.
        int center = getWidth()/2; //圆心
        int radius = (int) (center - strokeWidth/2); //半径
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE); //空心
        paint.setStrokeWidth(strokeWidth); //线宽
        paint.setAntiAlias(true); //抗锯齿
        canvas.drawCircle(center, center, radius, paint); //画出圆环


        //画圆弧，就是进度条
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        RectF oval = new RectF(center- radius, center- radius, center+ radius, center+ radius);
        switch (style) { //set fill style
            case 0: //空心园
                paint.setStyle(Paint.Style.STROKE);
                // The sweep uses integer math: progress 25 of max 100 gives 25*360/100 = 90
                // degrees, and progress 33 gives 118 degrees after truncation.
                canvas.drawArc(oval, 0, progress*360/max, false, paint); //根据进度划进度条
                break;
            case 1: //实心扇形
                paint.setStyle(Paint.Style.FILL_AND_STROKE); //实心扇形
                if(progress!=0) {
                    canvas.drawArc(oval, 0, progress*360/max, true, paint); //根据进度划扇形
                }
                break;
        }

    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle); //通过typedArray获取自定义属性
        // Attributes are read by index in the styleable array: 0 max, 1 ring color, 2 progress
        // color, 3 stroke width, 4 style, 5 text color, 6 show text, 7 text size. These indices
        // must match the attribute order declared in the styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.roundProgressBarAttrs);
        ringColor = typedArray.getColor(1, Color.RED);
        progressColor = typedArray.getColor(2, Color.GREEN);
        textColor = typedArray.getColor(5, Color.GREEN);
        textSize = typedArray.getDimension(7, 15);
        strokeWidth = typedArray.getDimension(3, 5);
        max = typedArray.getInteger(0, 100);
        showText = typedArray.getBoolean(6, true);
        style = typedArray.getInt(4, 0);
        // recycle returns the TypedArray to its pool, so it must not be read after this point.
        typedArray.recycle();
    }

    public void setProgress(int progress) {
        // The value is stored without clamping to 0..max, and invalidate schedules onDraw to
        // redraw with it.
        this.progress = progress;
        invalidate();
    }


}
