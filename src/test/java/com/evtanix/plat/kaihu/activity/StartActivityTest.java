/*
 * Drives the splash screen through the system permission request for both answers. startAndAnswer
 * builds the activity and lets its main-looper tasks run so it asks for permissions. It then
 * answers every requested permission alike and moves the clock on four seconds. openedScreen
 * drains the started-activity queue afterwards. A grant must lead to MainActi and a finishing
 * splash; a denial must lead to a finishing splash with no explicit screen opened.
 */
package com.evtanix.plat.kaihu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Starts the splash and answers the system's permission request as the user would. */
    private StartActivity startAndAnswer(boolean grant) {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs the tasks the activity posted during setup; the permission request is read only
        // after this.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the splash did not ask for its permissions", asked);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // The results array only reaches the callback; granting on the shadow application as
            // well makes the activity's later permission checks see the grant.
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // Moves the main looper's clock on four seconds so any navigation the splash posts with a
        // delay up to that length runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    /** The screen the splash opened after the system's permission request, or null. */
    private static String openedScreen(StartActivity activity) {
        // getNextStartedActivity removes each intent it returns, so this loop consumes the queue;
        // intents with no component are skipped and the first explicit one gives the answer.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void grantedPermissionsLeadToMainActi() {
        StartActivity activity = startAndAnswer(true);
        assertEquals(MainActi.class.getName(), openedScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionClosesTheSplash() {
        StartActivity activity = startAndAnswer(false);
        assertTrue(activity.isFinishing());
        assertNull(openedScreen(activity));
    }
}
