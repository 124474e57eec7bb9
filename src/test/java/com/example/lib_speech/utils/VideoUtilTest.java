/*
 * Checks that mergeVideoAndAudio, given a video file that cannot be merged, leaves the file byte
 * for byte as recorded. The test writes a short fixed byte sequence as the video and a block of
 * silent PCM, then compares the video after the call.
 */
package com.example.lib_speech.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A video cut off before its movie box cannot be merged; it is kept as it was recorded. */
    @Test
    public void failedMergeKeepsTheRecordedVideo() throws Exception {
        byte[] recorded = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
        File video = dir.newFile("record.mp4");
        Files.write(video.toPath(), recorded);
        File pcm = dir.newFile("record.pcm");
        // 3200 zero bytes serve as silent audio, enough to give the merge something to read.
        Files.write(pcm.toPath(), new byte[3200]);

        VideoUtil.mergeVideoAndAudio(video.getAbsolutePath(), pcm.getAbsolutePath());

        assertArrayEquals(recorded, Files.readAllBytes(video.toPath()));
    }
}
