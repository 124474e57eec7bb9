/*
 * Round-trips a short JSON string with repeated keys through SnappyFacade.compress, after calling
 * init with the application, and checks that the iq80 Snappy decoder gives back the exact text
 * when the bytes are read as UTF-8.
 */
package com.evlarel.library.android.snappy;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.iq80.snappy.Snappy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class SnappyFacadeTest {

    @Test
    public void compressesTextThatSnappyRestores() {
        SnappyFacade.init(RuntimeEnvironment.getApplication());
        String json = "[{\"event\":\"page\",\"event\":\"page\",\"event\":\"page\"}]";
        byte[] packed = SnappyFacade.compress(json);
        assertEquals(json, new String(Snappy.uncompress(packed, 0, packed.length), Charset.forName("UTF-8")));
    }
}
