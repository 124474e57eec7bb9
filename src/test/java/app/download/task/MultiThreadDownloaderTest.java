/*
 * Downloads a file of a little over 2 MiB from the loopback server with three threads. It checks
 * that the saved file matches byte for byte, that onSuccess names the target path, and that
 * progress was reported at least once.
 */
package app.download.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import app.http.client.LoopbackServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MultiThreadDownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadsInPartsAndReportsProgress() throws Exception {
        // 2,097,152 + 12,345 = 2,109,497 bytes, which does not divide by three, so the parts
        // cannot all have the same length.
        byte[] content = new byte[(1 << 21) + 12345];
        new Random(5).nextBytes(content);
        LoopbackServer server = new LoopbackServer(content);
        File target = new File(tmp.getRoot(), "plugins/p.apk");
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        // result[0] gets the saved path and result[1] any error or cancel, so a null result[1]
        // means neither happened.
        final String[] result = new String[2];
        final CountDownLatch done = new CountDownLatch(1);

        MultiThreadDownloader downloader = new MultiThreadDownloader(RuntimeEnvironment.getApplication(),
                server.url("/file"), null, target.getPath());
        downloader.setThreadCount(3);
        downloader.setListener(new MultiThreadDownloader.DownloadListener() {
            public void onError(int code, String message) { result[1] = code + " " + message; done.countDown(); }
            public void onCancel() { result[1] = "cancel"; done.countDown(); }
            public void onProgress(int p) { progress.add(p); }
            public void onSuccess(String filePath) { result[0] = filePath; done.countDown(); }
        });
        downloader.start();
        long end = System.currentTimeMillis() + 30000;
        // With the main looper paused, callbacks posted to it run only when it is idled here. Each
        // pass idles it and then waits up to 50 ms on the latch, and the loop gives up after 30
        // seconds.
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            done.await(50, TimeUnit.MILLISECONDS);
        }
        // One more idle runs progress or result callbacks still queued after the latch opened.
        ShadowLooper.idleMainLooper();
        // Closing the server socket makes accept throw, which ends the server's loop.
        server.socket.close();

        assertNull(result[1]);
        assertEquals(target.getPath(), result[0]);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        assertTrue(progress.toString(), !progress.isEmpty());
    }
}
