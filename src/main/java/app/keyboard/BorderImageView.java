/*
 * An image view that paints a thin semi-transparent white outline along its four edges, beneath
 * its image. When KeyButton.highlightEnabled is set, it also switches its background to
 * KeyboardView2.pressedColor on touch and back to KeyboardView2.keyColor on release or cancel.
 * Touch events still pass on to ImageView, so click listeners attached to it keep firing.
 */
package app.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;

public class BorderImageView extends ImageView {

    /**
     * Static, so every instance shares it; each line is inset by this many pixels, so with 1 the
     * right and bottom edges fall on the last visible column and row.
     */
    private static int borderWidth = 1 ;

    public BorderImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#88FFFFFF"));
        // 上面
        canvas.drawLine(0, 0, getWidth() - borderWidth, 0, paint);
        // 左边
        canvas.drawLine(0, 0, 0, getHeight() - borderWidth, paint);
        // 右边
        canvas.drawLine(getWidth() - borderWidth, 0,
                getWidth() - borderWidth, getHeight() - borderWidth, paint);
        // 下面
        canvas.drawLine(0, getHeight() - borderWidth,
                getWidth() - borderWidth, getHeight()  - borderWidth, paint);
        // The outline is drawn first, so the image painted by super covers it wherever the two
        // overlap.
        super.onDraw(canvas);
    }

    /**
     *移动端按键按下高亮
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (KeyButton.highlightEnabled) {
            // The pressed color is applied on every event, moves included; only UP and CANCEL
            // restore the key color, so the last event received decides the final background.
            this.setBackgroundColor(Color.parseColor(KeyboardView2.pressedColor));
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.setBackgroundColor(Color.parseColor(KeyboardView2.keyColor));
                    break;
                default:
                    break;

            }
        }

        return super.onTouchEvent(event);
    }
}
