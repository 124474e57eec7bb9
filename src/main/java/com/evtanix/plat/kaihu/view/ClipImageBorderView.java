/*
 * Draws the overlay of an image cropper: a bitmap filled with a shadow color, with a rectangle
 * inset by the horizontal and vertical paddings cleared to transparent and outlined by a border.
 * The mask is rebuilt on every onDraw at the view's current size. The previous bitmap is recycled
 * only after the new one exists. Set the paddings before drawing, because their setters do not
 * invalidate.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evtanix.plat.kaihu.R;

/**
 * 描述：自定义裁剪边框显示区域，
 */
public class ClipImageBorderView extends View {
    /**
     * 水平方向与View的边距
     */
    private int horizontalPadding;
    /**
     * 垂直方向与View的边距
     */
    private float verticalPadding;
    /**
     * 边框的宽度 单位dp
     */
    private int borderWidth = 2;

    /**
     * 绘制的蒙版
     */
    private Bitmap maskBitmap;
    private Paint bitmapPaint = new Paint();
    private Paint clearPaint;

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The 2 dp default becomes pixels once: at density 3 the border is 6 px.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                borderWidth, getResources().getDisplayMetrics());

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
    }

    /**
     * 创建蒙版
     */
    private void createMask() {
        Bitmap oldBitmap = maskBitmap;
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);

        maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        mPaint.setColor(getResources().getColor(R.color.kaihu_head_clipimage_shadow_color));
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);

        //擦除中间矩形
        clearPaint.setColor(getResources().getColor(android.R.color.transparent));
        // CLEAR mode zeroes the pixels under the rectangle, so the image beneath shows through
        // that window.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(horizontalPadding, verticalPadding, getWidth() - horizontalPadding, getHeight() - verticalPadding, clearPaint);
        //绘制边框
        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(getResources().getColor(R.color.kaihu_head_clipimage_border_color));
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the window's edge, so half of it lies inside the clear area.
        canvas.drawRect(horizontalPadding, verticalPadding, getWidth() - horizontalPadding, getHeight() - verticalPadding, borderPaint);

        // The old mask is recycled only after the new one is drawn and assigned, when nothing here
        // still refers to it.
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
    }

    public void setHorizontalPadding(int mHorizontalPadding) {
        this.horizontalPadding = mHorizontalPadding;
    }

    public void setVerticalPadding(int mVerticalPadding) {
        this.verticalPadding = mVerticalPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        createMask();
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
        }
    }
}
