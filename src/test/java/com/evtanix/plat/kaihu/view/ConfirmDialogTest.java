/*
 * Shows a ConfirmDialog on a bare Activity and wires a counting listener to its left button. It
 * checks that setAutoDismiss decides whether a click also closes the dialog, while the listener
 * runs either way. The button set through setLeftButton is the view with id btn_positive.
 */
package com.evtanix.plat.kaihu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.evtanix.plat.kaihu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void buttonKeepsDialogOpenWithoutAutoDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but must change the count.
        final int[] clicks = new int[1];
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        };

        ConfirmDialog dialog = new ConfirmDialog(activity, true);
        dialog.setLeftButton(R.string.kaihu_ok, listener);
        dialog.setAutoDismiss(false);
        dialog.show();
        // With auto dismiss off, the listener runs and the dialog stays open.
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(1, clicks[0]);
        assertTrue(dialog.isShowing());

        // Changing the flag after show() still takes effect on the next click.
        dialog.setAutoDismiss(true);
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(2, clicks[0]);
        assertFalse(dialog.isShowing());
    }
}
