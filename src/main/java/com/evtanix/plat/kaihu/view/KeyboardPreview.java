/*
 * Text view with centered gravity and no font padding that shifts all of its drawing upward
 * whenever it has a bottom compound drawable.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class KeyboardPreview extends TextView {
    public KeyboardPreview(Context context) {
        super(context);
        setupDefaults();
    }

    public KeyboardPreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupDefaults();
    }

    private void setupDefaults() {
        setIncludeFontPadding(false);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Index 3 of getCompoundDrawables is the bottom drawable.
        Drawable d = getCompoundDrawables()[3];
        if (d != null) {
            float h = d.getIntrinsicHeight();
            // For a 100 px tall view and a 40 px drawable, the canvas moves up by (100 - 40) / 2 =
            // 30 px before the text and drawables are drawn.
            canvas.translate(0, -(getHeight() - h) / 2);
        }
        super.onDraw(canvas);
    }
}
