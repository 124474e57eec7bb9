/*
 * Starts StatManager against a local StatsServer whose address is set in a system property. It
 * checks that a page report and an event with params each arrive as exactly one report. The
 * tear-down destroys the manager, restores the default time zone and clears the property, so each
 * test starts from the same state.
 */
package app.stat;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.stat.server.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatManagerTest {
    private StatsServer server;
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        StatManager.destroy();
        TimeZone.setDefault(zone);
        System.clearProperty("kaihu.stats.url");
        if (server != null) server.close();
    }

    @Test
    public void pageReportReachesStatsServerAsActivityLog() throws Exception {
        server = new StatsServer();
        System.setProperty("kaihu.stats.url", server.baseUrl());

        // A zone in which it is now 13:38, so that the log's start and end fall at 13:38.
        long offset = Math.floorMod(13 * 3600_000L + 38 * 60_000L - System.currentTimeMillis(), 86_400_000L);
        // Offsets over 12 h are moved back a day to keep the zone within 12 h either way; for
        // example, 20 h becomes -4 h, and local time is still 13:38.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43_200_000L ? offset - 86_400_000L : offset), "at1338"));

        // As BaseFragment3 reports a page.
        StatManager.start(RuntimeEnvironment.getApplication());
        StatManager.report(RuntimeEnvironment.getApplication(), "QsListFragment");

        List<String> reports = server.getReports();
        // Polls up to 100 times, 50 ms apart, about 5 seconds in all, in case the report arrives
        // later.
        for (int i = 0; i < 100 && reports.isEmpty(); i++) Thread.sleep(50);
        assertTrue(reports.toString(), reports.size() == 1
                && reports.get(0).startsWith("postActivityLog ")
                && reports.get(0).contains("\"activities\":\"QsListFragment\"")
                && reports.get(0).matches(".*\"start_millis\":\"[-0-9]+ 13:38:\\d\\d\".*")
                && reports.get(0).matches(".*\"end_millis\":\"[-0-9]+ 13:38:\\d\\d\".*"));
    }

    @Test
    public void eventWithUnmodifiableParamsIsSent() throws Exception {
        server = new StatsServer();
        System.setProperty("kaihu.stats.url", server.baseUrl());
        StatManager.start(RuntimeEnvironment.getApplication());
        // singletonMap is unmodifiable, so the send must work with params it cannot change.
        StatManager.sendWithParams(RuntimeEnvironment.getApplication(), "g_open_push",
                Collections.singletonMap("msg_id", "7"));

        List<String> reports = server.getReports();
        for (int i = 0; i < 100 && reports.isEmpty(); i++) Thread.sleep(50);
        assertTrue(reports.toString(), reports.size() == 1 && reports.get(0).contains("msg_id:7"));
    }
}
