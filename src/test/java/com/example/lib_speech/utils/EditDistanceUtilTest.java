/*
 * Checks that calculateEditDistance scores spoken text against expected text, with 1 for a match
 * that ignores homophones and punctuation. A word with a different-sounding character scores
 * strictly between 0 and 1.
 */
package com.example.lib_speech.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditDistanceUtilTest {

    @Test
    public void readAloudTextIsComparedBySound() {
        Context context = RuntimeEnvironment.getApplication();
        // Homophones and punctuation do not count against what was read.
        assertEquals(1f, EditDistanceUtil.calculateEditDistance(context, "我已知晓风险。", "我已知晓风险"), 0f);
        assertEquals(1f, EditDistanceUtil.calculateEditDistance(context, "开户", "开护"), 0f);
        float other = EditDistanceUtil.calculateEditDistance(context, "开户", "开门");
        assertTrue(other > 0f && other < 1f);
    }
}
