/*
 * Downloads from /file?nolength, whose response has no Content-Length and ends when the connection
 * closes. It checks that all 10,000 bytes are saved and that onSuccess gets the target path.
 */
package app.net.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import app.http.client.LoopbackServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bodyWithoutContentLengthIsSavedWhole() throws Exception {
        byte[] content = new byte[10000];
        new Random(3).nextBytes(content);
        LoopbackServer server = new LoopbackServer(content);
        File target = new File(tmp.getRoot(), "audio/a.mp3");
        final String[] result = new String[1];
        // As SingleVideoHelper downloads its audio.
        FileDownloader downloader = new FileDownloader(RuntimeEnvironment.getApplication(),
                server.url("/file?nolength"), null, target.getPath());
        downloader.setListener(new FileDownloader.DownloadListener() {
            public void onSuccess(String savePath) { result[0] = savePath; }
            public void onCancelled() { result[0] = "cancelled"; }
            public void onFailure(int errorCode, String msg) { result[0] = errorCode + " " + msg; }
            public void onProgress(int percent) { }
        });
        // result is read right after start with no waiting, so the test passes only if start runs
        // the download and the listener before it returns.
        downloader.start();
        // Closing the server socket ends its accept loop.
        server.socket.close();

        assertEquals(target.getPath(), result[0]);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }
}
