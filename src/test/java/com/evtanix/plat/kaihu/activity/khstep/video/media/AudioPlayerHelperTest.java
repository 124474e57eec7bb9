/*
 * Checks that AudioPlayerHelper reports a clip's end with the question index, play index and last
 * flag given to playBytes. A second playBytes while the first clip still plays must add nothing
 * within the idle window. Every clip lasts 200 ms, so idling 300 ms passes one clip's end. The
 * listener appends each callback to one StringBuilder, so any message, error or failure call would
 * spoil the compared string.
 */
package com.evtanix.plat.kaihu.activity.khstep.video.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** Question audio: bytes are played and their end is reported with the question's indices. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerHelperTest {

    @Test
    public void reportsCompletionWithIndices() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(200, 0));
        final StringBuilder done = new StringBuilder();
        AudioPlayerHelper helper = new AudioPlayerHelper();
        helper.setListener(new AudioPlayerHelper.PlayerListener() {
            public void showMessage(int strId) { done.append("message "); }
            public void onPlayerError(int what) { done.append("error "); }
            public void onFailure() { done.append("failure "); }
            public void onPlayCompleted(int questionIndex, int playIndex, boolean isLastIndex) {
                done.append(questionIndex).append('/').append(playIndex).append('/').append(isLastIndex);
            }
        });

        // Question 2, play 1, last true; completion must echo these as "2/1/true".
        helper.playBytes(RuntimeEnvironment.getApplication(), new byte[]{1, 2, 3, 4}, 2, 1, true);
        // the next question's clip comes while this one still plays, and is not played
        helper.playBytes(RuntimeEnvironment.getApplication(), new byte[]{5, 6, 7, 8}, 3, 0, false);
        // 300 ms of looper time covers the first clip's 200 ms but not a second clip's end at 400
        // ms.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertEquals("2/1/true", done.toString());
        // The player is released so that it does not outlive the test.
        helper.release();
    }
}
