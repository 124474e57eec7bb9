/*
 * Serves a 40000-byte APK from a local HTTP server on a free port and starts AppUpgradeService
 * with that URL in its "download" extra. Each test works out the expected file from the last
 * segment of the URL path: it goes under an external storage folder when storage is mounted,
 * otherwise under the app's files dir. The download runs while the test sleeps, so waitFor polls
 * between main-looper idles. The install test builds the service directly and clears
 * FileProvider's static root cache both before and after its run.
 */
package com.wbtech.ums.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * The upgrade service downloads the APK named by its "download" extra into its download folder;
 * a failed download tells the user.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeServiceTest {
    /**
     * Only the length of this array matters: the test compares file sizes and never the contents.
     */
    private final byte[] apk = new byte[40000];
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; start() reads it back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path has a context, so a request for another path such as "/app/missing.apk"
        // gets the server's 404.
        server.createContext("/app/update.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Stopping with no delay frees the port before the next test creates its own server.
        server.stop(0);
    }

    private File start(String path) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        Robolectric.buildService(AppUpgradeService.class, new Intent().putExtra("download", url)).create().startCommand(0, 1);
        String dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().getPath() + "/hexin/bankfinancing/download"
                : context.getFilesDir().getPath() + "/download";
        // For example, "/app/update.apk" gives "update.apk" inside the chosen folder.
        return new File(dir, path.substring(path.lastIndexOf('/') + 1));
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 100 rounds of 50 ms, about five seconds, and returns silently on
        // timeout, so the callers assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsTheApkWithProgressNotification() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        File file = start("/app/update.apk");
        // Notification 100 already carries the ticker text right after the start command, before
        // any bytes arrive.
        assertEquals("开始下载", shadowOf(nm).getNotification(100).tickerText);
        // Waits for the full 40000 bytes and for notification 100 to be cancelled.
        waitFor(() -> file.length() == apk.length && shadowOf(nm).getNotification(100) == null);
        assertEquals(apk.length, file.length());
        assertEquals(null, shadowOf(nm).getNotification(100));
    }

    @Test
    public void failedDownloadTellsTheUser() throws Exception {
        File file = start("/app/missing.apk");
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // A failed download leaves no file in the download folder.
        assertFalse(file.exists());
    }

    @Test
    public void installHandsTheInstallerAContentUri() throws Exception {
        // Clearing here makes FileProvider read its roots under this test's own data dir.
        forgetFileProviderRoots();
        try {
            AppUpgradeService service = Robolectric.buildService(AppUpgradeService.class).create().get();
            service.downloadFile = new File(service.getFilesDir(), "download/update.apk");
            service.downloadFile.getParentFile().mkdirs();
            service.downloadFile.createNewFile();
            service.installApk(service.downloadFile);
            // installApk starts its install intent on the application, so the shadow application
            // records it.
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("content", install.getData().getScheme());
        } finally {
            forgetFileProviderRoots();
        }
    }

    /** FileProvider keeps the roots it first reads, under that test's own data dir, for the whole run. */
    private static void forgetFileProviderRoots() throws Exception {
        // Reaches FileProvider's private static cache by reflection; get(null) works because the
        // field is static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
