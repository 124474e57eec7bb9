/*
 * Writes a five-byte temp file and starts an AnyChatUploadTask on it. It blocks on a latch until
 * the task's status callback fires, then checks that the reported status is 3. The callback may
 * run on another thread, so its result crosses back through a one-element array and the latch.
 */
package com.soltetra.anychat.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltetra.anychat.util.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A file upload on the AnyChat stand-in, which sends the whole file at once. */
@RunWith(RobolectricTestRunner.class)
public class AnyChatUploadTaskTest {

    @Test
    public void finishedUploadIsReported() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("hello".getBytes());
        out.close();
        // A one-element array lets the anonymous callback store its data even though the local
        // variable itself is final.
        final JSONObject[] reported = new JSONObject[1];
        final CountDownLatch done = new CountDownLatch(1);

        new AnyChatUploadTask(file.getPath(), 1, new AnyChatFileUploadEvent() {
            @Override
            public void OnTaskStatusChanged(JSONObject data) {
                reported[0] = data;
                done.countDown();
            }
        }).start();

        // The five-second limit makes a task that never reports fail the test instead of hanging
        // it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(3, reported[0].optInt("status")); // finished
    }
}
