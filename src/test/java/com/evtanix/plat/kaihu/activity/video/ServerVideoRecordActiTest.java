/*
 * Presses ServerVideoRecordActi's record button to start a take, stops it after about ten seconds,
 * starts again at once, and checks that the time label shows only the second take's five seconds.
 */
package com.evtanix.plat.kaihu.activity.video;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Server recording: the clock of a take counts its own seconds. */
@RunWith(RobolectricTestRunner.class)
public class ServerVideoRecordActiTest {

    @Test
    public void takeStartedRightAfterAStopCountsRealSeconds() {
        ServerVideoRecordActi acti = Robolectric.setupActivity(ServerVideoRecordActi.class);
        View record = acti.findViewById(R.id.iv_record);
        TextView time = acti.findViewById(R.id.tv_time);

        record.performClick();
        // 10.5 seconds of looper time lets the first take's clock run past its tenth second before
        // the stop.
        ShadowLooper.idleMainLooper(10500, TimeUnit.MILLISECONDS);
        record.performClick(); // stop after ten seconds
        record.performClick(); // and record again at once
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        // The expected value is 00:00:05, not 00:00:15 and not a faster count. The second take's
        // clock starts from zero, ticks once per second, and carries no tick over from the first
        // take.
        assertEquals("00:00:05", time.getText().toString());
    }
}
