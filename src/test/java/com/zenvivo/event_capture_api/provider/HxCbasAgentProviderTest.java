/*
 * Initializes the event-capture provider against a local ReportServer and records two click events
 * for one user. It then sends the app to the background and checks that both rows reach the server
 * and are deleted from the local store. Before each run, the static failure fields of
 * CircuitBreaker are zeroed by reflection. Every wait polls a condition for up to 15 s. Row counts
 * are read on a worker thread.
 */
package com.zenvivo.event_capture_api.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zenvivo.hxcbas.database.entity.CbasDataEntity;
import com.zenvivo.hxcbas.manager.CbasManager;
import com.zenvivo.hxcbas.manager.ConfigResolver;
import com.zenvivo.hxcbas.processor.CbasProcessor;
import com.zenvivo.hxcbas.report.circuit.CircuitBreaker;
import com.zenvivo.hxcbas.server.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import cbas.agent.core.config.CbasConfigBuilder;
import cbas.agent.core.option.SwitchState;
import cbas.sdk.config.event.EventAction;
import event.capture.core.model.VideoRecordView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HxCbasAgentProviderTest {
    private ReportServer server;

    /**
     * The report circuit breaker is process-wide: an app that reported before to a collector it
     * could not reach (the home screen's analytics) leaves it open for a minute. Closed again.
     */
    @Before
    public void setUp() throws Exception {
        // Each field gets the zero of its own type, a Long for a long field and an Integer
        // otherwise, because Field.set will not narrow a Long into an int field.
        for (String field : new String[]{"openedAt", "failureCount"}) {
            Field f = CircuitBreaker.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, f.getType() == long.class ? (Object) 0L : (Object) 0);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void eventsAreStoredThenUploadedToTheReportServerAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an installed app always has a version name (the manifest here names none)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        // The server and the config use the same app key, "app-key-1".
        server = new ReportServer("app-key-1");
        int id = HxCbasAgentProvider.INSTANCE.init(new CbasConfigBuilder()
                .setApplication(app)
                .setServerUrl(server.getBaseUrl())
                .setAppKey("app-key-1")
                .setSwitchState(SwitchState.OFF)
                .build());
        // init returns the configuration id; the assertion message ties a positive id to the
        // provider being found.
        assertTrue("provider found through ServiceLoader", id > 0);
        CbasProcessor processor = ConfigResolver.INSTANCE.getProcessor(id);
        // The test waits for the processor to report paused and enabled before it records any
        // events.
        await(() -> processor.isPaused() && processor.isEnabled());

        // The user id is set before the events, and the uploaded event is later checked for "uid"
        // "u-7".
        HxCbasAgentProvider.INSTANCE.setUserId(id, "u-7");
        HxCbasAgentProvider.INSTANCE.doEvent(new VideoRecordView(id, "btn_open", EventAction.CLICK,
                Collections.<String, Object>singletonMap("page", "start"), false));
        await(() -> storedRows(id) == 1);
        // The short pause gives the two rows different times; with the newest-first order,
        // "btn_open" ends up at index 1 of the received events.
        Thread.sleep(5);
        HxCbasAgentProvider.INSTANCE.doEvent(new VideoRecordView(id, "btn_next", EventAction.CLICK,
                Collections.<String, Object>singletonMap("page", "start"), false));
        await(() -> storedRows(id) == 2);

        // one batch of both rows (newest first) is sent, then deleted
        CbasManager.onAppBackground();
        // Sending to the background triggers the upload; the server must receive exactly both
        // events.
        await(() -> server.getEvents().size() == 2);
        JSONObject event = server.getEvents().get(1);
        assertEquals("btn_open", event.getString("oid"));
        assertEquals(EventAction.CLICK.getValue(), event.getInt("action"));
        assertEquals("u-7", event.getString("uid"));
        assertEquals("start", event.getJSONObject("logmap").getString("page"));
        // After the upload the stored rows drop to zero.
        await(() -> storedRows(id) == 0);
    }

    /** Room refuses queries on the main thread, so the count is read on another one. */
    private static int storedRows(int id) throws Exception {
        // Queries up to 100 rows for this id, up to the current time, and waits on get() for the
        // worker's result.
        List<CbasDataEntity> rows = Executors.newSingleThreadExecutor().submit(
                () -> CbasManager.getEventRepository().queryEvents(System.currentTimeMillis(), id, 100)).get();
        return rows.size();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // The final assertTrue re-checks the condition, so a timeout fails the test instead of
        // passing silently.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
