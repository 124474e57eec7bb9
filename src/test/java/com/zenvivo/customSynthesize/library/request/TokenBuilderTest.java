/*
 * Checks that TokenBuilder.buildHeader(31) returns exactly the eight bytes listed, the first being
 * 31.
 */
package com.zenvivo.customSynthesize.library.request;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class TokenBuilderTest {

    @Test
    public void headerCarriesKindVersionAndPayloadSize() {
        assertArrayEquals(new byte[]{31, 48, 4, 0, 0, 0, 0, 0}, TokenBuilder.buildHeader(31));
    }
}
