/*
 * Draws a bitmap centred in the view, rotated by rotation degrees about the view centre and shrunk
 * to fit, with a white outline around the rotated area. Each draw pass places the bitmap at its
 * natural size in the centre of the view. It then maps those bounds through a rotation matrix to
 * get the rotated box, which sets both the scale and the outline. Nothing is drawn while bitmap is
 * null.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;


public class RotateImageView extends View {
    private Bitmap bitmap;
    private int rotation;
    private Paint borderPaint;
    private float scale;
    private Matrix rotateMatrix = new Matrix();
    private RectF rotatedRect = new RectF();
    private Drawable drawable;
    private Rect sourceRect;
    private RectF rotatedBounds;
    private Rect viewBounds;
    private RectF clipRect;

    public RotateImageView(Context context) {
        super(context);
        initPaints(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private void initPaints(Context applicationContext) {
        sourceRect = new Rect();
        rotatedBounds = new RectF();
        viewBounds = new Rect();
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3.0f);
        clipRect = new RectF();
    }

    /**
     * Centres the bitmap at its natural size. For a 400x300 view and a 200x100 bitmap, the bounds
     * are left 100, top 100, right 300, bottom 200. A new drawable is built on every call.
     */
    private void updateBounds() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = (this.getWidth() - width) / 2;
        int top = (this.getHeight() -  height) / 2;
        int right = left + width;
        int bottom = top + height;
        LogUtil.verbose("ROTATEIMAGE getwidth:"+this.getWidth()+"getheight:"+this.getHeight()+"width:"+width+"height:"+height+"left:"+left+"top:"+top+"right:"+right+"bottom:"+bottom);

        new Rect(left, top, right, bottom);
        rotatedBounds.set(left, top, right, bottom);
        drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(left, top, right, bottom);
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (bitmap == null) return;
        updateBounds();
        viewBounds.set(0, 0, getWidth(), getHeight());

        computeRotatedRect();

        scale = 1.0f;
        // Fits the rotated box to 90% of the view. Rotating 200x100 by 90 degrees gives a 100x200
        // box in a 400x300 view, so the scale is min(4, 1.5) * 0.9 = 1.35.
        scale = Math.min(getWidth() / rotatedRect.width(), getHeight() / rotatedRect.height()) * 0.9f;

        canvas.save();
        canvas.scale(scale, scale, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
        // The outline is drawn before the canvas rotates, so it stays axis-aligned; the bitmap is
        // drawn after, so it appears rotated.
        canvas.drawRect(rotatedRect, borderPaint);
        canvas.rotate(rotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * mapRect returns the axis-aligned bounding box of the rotated bounds, so any angle that is
     * not a multiple of 90 degrees yields a larger box.
     */
    private void computeRotatedRect() {
        rotatedRect.set(rotatedBounds);
        rotateMatrix.reset();
        int centerX = getWidth() >> 1;
        int centerY = getHeight() >> 1;
        rotateMatrix.postRotate(rotation, centerX, centerY);
        rotateMatrix.mapRect(rotatedRect);
    }
}
