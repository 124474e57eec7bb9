/*
 * A GridView subclass that leaves GridView's drawing unchanged; KeyboardView2 uses it to hold each
 * keyboard row.
 */
package app.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.GridView;

public class KeyGridView extends GridView {

    public KeyGridView(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

}
