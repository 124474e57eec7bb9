/*
 * Puts one .log file and one .txt file in the app's log directory, turns on test-server mode in
 * KaihuPrefs and opens ConfigActivity, whose open-log button shows a ListDialog of file names. The
 * test reads the names through the list's adapter, then clicks the log entry and expects the
 * dialog to close and an ACTION_VIEW intent to be started. UserSettings is released before the
 * activity starts and again in tearDown, along with the default uncaught-exception handler the
 * test installs.
 */
package com.evtanix.plat.kaihu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.ConfigActivity;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.support.UserSettings;
import com.evtanix.plat.kaihu.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Debug page's log list: it lists the log files (no other files), and the one tapped is opened. */
@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {

    @After
    public void tearDown() {
        UserSettings.releaseInstance();
        // Clears the process-wide handler this test set, so it does not reach later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void logFileTappedIsOpened() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = FileUtils.getLogDir(ctx);
        dir.mkdirs();
        new File(dir, "kh.log").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        // Set before UserSettings is released and the activity is built, so the page reads the new
        // value when it starts.
        KaihuPrefs.setTestServer(ctx, true);
        UserSettings.releaseInstance();
        // Installs a default handler that only prints the stack trace of an uncaught exception on
        // another thread.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        ConfigActivity acti = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        acti.findViewById(R.id.btn_open_log).performClick();
        ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.view_list_view);
        List<Object> names = new ArrayList<>();
        // Names are read from the adapter rather than from child views, so items that were never
        // laid out still count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(list.getAdapter().getItem(i));
        }
        assertTrue(names.contains("kh.log"));
        assertFalse(names.contains("notes.txt"));

        // The click position is the log name's index in the adapter's order.
        shadowOf(list).performItemClick(names.indexOf("kh.log"));
        assertFalse(dialog.isShowing());
        Intent open = shadowOf(acti).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
    }
}
