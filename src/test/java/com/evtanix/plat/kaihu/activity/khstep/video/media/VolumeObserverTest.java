/*
 * Checks that a registered VolumeObserver hands its listener the music stream's volume for a
 * volume-changed broadcast naming the music stream, and ignores one naming the ring stream.
 */
package com.evtanix.plat.kaihu.activity.khstep.video.media;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Volume watch: a music-stream volume broadcast reports the new volume; other streams are ignored. */
@RunWith(RobolectricTestRunner.class)
public class VolumeObserverTest {

    @Test
    public void reportsMusicVolumeChangesOnly() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        final List<Integer> seen = new ArrayList<>();
        VolumeObserver observer = new VolumeObserver(app);
        observer.setVolumeChangeListener(seen::add);
        observer.register();

        // The music volume is set to 4 before either broadcast is sent. The broadcasts carry only
        // a stream type and no volume, so any value the listener gets must be read from
        // AudioManager.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_RING));
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        // Robolectric delivers the broadcasts on the main looper. Idling it runs the receiver for
        // both; without this, seen stays empty.
        ShadowLooper.idleMainLooper();

        // Exactly one entry: the ring broadcast added nothing, and the music one added 4.
        assertEquals(1, seen.size());
        assertEquals(4, (int) seen.get(0));
        observer.unregister();
    }
}
