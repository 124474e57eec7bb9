package app.stat;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.stat.server.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatManagerTest {
    private StatsServer server;

    @After
    public void tearDown() {
        StatManager.destroy();
        System.clearProperty("kaihu.stats.url");
        if (server != null) server.close();
    }

    @Test
    public void pageReportReachesStatsServerAsActivityLog() throws Exception {
        server = new StatsServer();
        System.setProperty("kaihu.stats.url", server.baseUrl());

        // As BaseFragment3 reports a page.
        StatManager.start(RuntimeEnvironment.getApplication());
        StatManager.report(RuntimeEnvironment.getApplication(), "QsListFragment");

        List<String> reports = server.getReports();
        for (int i = 0; i < 100 && reports.isEmpty(); i++) Thread.sleep(50);
        assertTrue(reports.toString(), reports.size() == 1
                && reports.get(0).startsWith("postActivityLog ")
                && reports.get(0).contains("\"activities\":\"QsListFragment\""));
    }
}
