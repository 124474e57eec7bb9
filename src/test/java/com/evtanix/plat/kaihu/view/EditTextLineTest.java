package com.evtanix.plat.kaihu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The underline of an input: selected, its bar grows from the centre to the full width; deselected,
 * it shrinks back to nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTextLineTest {

    /** The bar the line draws now. */
    private static RectF drawnBar(EditTextLine line) {
        final RectF bar = new RectF();
        line.draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                bar.set(rect);
            }
        });
        return bar;
    }

    @Test
    public void selectionGrowsAndShrinksTheBar() {
        Activity acti = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(acti);
        acti.setContentView(root);
        EditTextLine line = new EditTextLine(acti);
        root.addView(line, new FrameLayout.LayoutParams(200, 4));
        ShadowLooper.idleMainLooper();

        line.setSelected(true);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        RectF growing = drawnBar(line);
        assertTrue(growing.toString(), growing.left > 0 && growing.left < 100 && growing.right > 100 && growing.right < 200);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(new RectF(0, 0, 200, 4), drawnBar(line));

        line.setSelected(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(drawnBar(line).isEmpty());
    }
}
