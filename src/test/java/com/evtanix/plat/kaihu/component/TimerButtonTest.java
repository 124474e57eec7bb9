/*
 * Runs a TimerButton with a three-second timer on Robolectric's main looper. While it counts, the
 * button must be locked and neither over nor repossess. After three seconds it must be over,
 * clickable and repossess, with exactly one onComplete call.
 */
package com.evtanix.plat.kaihu.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimerButtonTest {

    @Test
    public void countdownLocksThenReleasesAsRepeatRequest() {
        TimerButton button = new TimerButton(RuntimeEnvironment.getApplication(), null);
        // A one-element array lets the anonymous listener count calls from inside its method.
        final int[] completed = new int[1];
        button.setTimerListener(new TimerButton.TimerListener() {
            @Override
            public void onComplete() {
                completed[0]++;
            }
        });
        button.setTimer(3);

        button.startTimer();
        // idle runs only the tasks that are due now: the countdown has started, but no second has
        // passed yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isOver());
        assertFalse(button.isClickable());
        assertFalse(button.isRepossess());

        // Three seconds of looper time matches setTimer(3), so exactly one completion is expected.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(button.isOver());
        assertTrue(button.isClickable());
        assertTrue(button.isRepossess());
        assertEquals(1, completed[0]);
    }
}
