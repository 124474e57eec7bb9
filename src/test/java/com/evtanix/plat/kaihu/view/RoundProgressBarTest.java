/*
 * Sets the bar's progress to 25, draws it on a canvas that records only the sweep angle of each
 * arc drawn, and expects 90 degrees, which is a quarter turn.
 */
package com.evtanix.plat.kaihu.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundProgressBarTest {

    @Test
    public void drawsTheArcOfTheProgressSet() {
        RoundProgressBar bar = new RoundProgressBar(RuntimeEnvironment.getApplication());
        // Gives the view a 100 by 100 size before it is drawn.
        bar.layout(0, 0, 100, 100);
        bar.setProgress(25);
        final float[] sweep = new float[1];
        bar.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                // Each drawArc call overwrites the slot, so the assertion sees the sweep of the
                // last arc drawn.
                sweep[0] = sweepAngle;
            }
        });
        assertEquals(90f, sweep[0], 0f);
    }
}
