/*
 * Builds a FeedBackView by hand in a plain activity. It adds buttons with the three ids the view
 * expects, then calls onFinishInflate as inflation would. It checks that a share click starts a
 * chooser whose wrapped send intent carries the text set beforehand.
 */
package com.evtanix.android.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.evtanix.plat.kaihu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The feedback panel's share button shares the text its holder gave it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackViewTest {

    /**
     * Gives the view a bare child with the expected id; the open and close buttons are added only
     * so onFinishInflate finds all three.
     */
    private static Button button(Activity acti, FeedBackView view, int id) {
        Button button = new Button(acti);
        button.setId(id);
        view.addView(button);
        return button;
    }

    @Test
    public void shareButtonSharesTheGivenText() {
        Activity acti = Robolectric.buildActivity(Activity.class).setup().get();
        FeedBackView view = new FeedBackView(acti, null);
        Button share = button(acti, view, R.id.feedback_share);
        button(acti, view, R.id.feedback_open);
        button(acti, view, R.id.feedback_close);
        view.onFinishInflate();
        view.setShareContent("开户很方便");

        share.performClick();
        Intent chooser = shadowOf(acti).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT, which is where
        // Intent.createChooser puts it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("开户很方便", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
