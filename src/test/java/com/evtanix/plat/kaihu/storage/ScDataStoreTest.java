/*
 * Saves an Intent's extras through ScDataStore and reads them back. It checks that the
 * qs_extra_data string, in key=value&key=value form, is split into separate entries without losing
 * "=" characters inside a value. tearDown clears the stored data so it does not carry into other
 * tests.
 */
package com.evtanix.plat.kaihu.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The host's launch data as saved: the broker's extra data keeps each value whole. */
@RunWith(RobolectricTestRunner.class)
public class ScDataStoreTest {

    @After
    public void tearDown() {
        ScDataStore.clearScData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void extraValueKeepsItsEqualsSigns() {
        Application app = RuntimeEnvironment.getApplication();
        ScDataStore.saveScData(app, new Intent().putExtra("QsID", "q1")
                .putExtra("qs_extra_data", "channelId=7&channelKey=a2V5=="));
        Map<String, String> extras = new HashMap<>();
        ScDataStore.getScData(app).getQsData().putExtrasInto(extras);
        // This value contains "=" characters of its own, so it survives only if each pair is split
        // at its first "=" alone.
        assertEquals("a2V5==", extras.get("channelKey"));
        assertEquals("7", extras.get("channelId"));
    }
}
