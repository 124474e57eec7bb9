package com.evtanix.plat.kaihu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A one-line text view with the helper attached: a text that fits keeps its size, one wider than
 * the view is set smaller.
 */
@RunWith(RobolectricTestRunner.class)
public class AutofitTextHelperTest {

    @Test
    public void textWiderThanTheViewIsShrunk() {
        Activity acti = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(acti);
        acti.setContentView(root);
        TextView text = new TextView(acti);
        text.setSingleLine(true);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        root.addView(text, new FrameLayout.LayoutParams(200, 60));
        AutofitTextHelper.attachTo(text, null, 0);
        ShadowLooper.idleMainLooper();

        text.setText("ab");
        ShadowLooper.idleMainLooper();
        assertEquals(40f, text.getTextSize(), 0f);
        StringBuilder wide = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            wide.append('x');
        }
        text.setText(wide);
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(text.getTextSize()), text.getTextSize() < 40f);
    }
}
