package com.evtanix.plat.kaihu.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardValidatorTest {

    @Test
    public void checkCharacterAndRegionDecide() {
        assertTrue(IdCardValidator.isValid("11010519491231002X"));
        assertTrue(IdCardValidator.isValid("11010519491231002x"));
        assertFalse(IdCardValidator.isValid("110105194912310021"));
        // same digits with an unknown region code 99
        assertFalse(IdCardValidator.isValid("99010519491231002X"));
        assertFalse(IdCardValidator.isValid("1101051949123100X"));
    }
}
