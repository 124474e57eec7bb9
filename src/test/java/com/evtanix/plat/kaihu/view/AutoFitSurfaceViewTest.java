/*
 * Measures AutoFitSurfaceView under exact 1080 by 1920 specs after setAspectRatio(3, 4). It
 * expects the width to be kept and the height to be derived from the ratio.
 */
package com.evtanix.plat.kaihu.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoFitSurfaceViewTest {

    @Test
    public void measuresToTheGivenRatio() {
        AutoFitSurfaceView view = new AutoFitSurfaceView(RuntimeEnvironment.getApplication());
        view.setAspectRatio(3, 4);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertEquals(1080, view.getMeasuredWidth());
        // 1080 × 4 / 3 = 1440, which fits within the 1920 offered, so the width stays and the
        // height shrinks.
        assertEquals(1440, view.getMeasuredHeight());
    }
}
