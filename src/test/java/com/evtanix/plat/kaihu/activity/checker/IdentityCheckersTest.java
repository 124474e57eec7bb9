/*
 * Calls each identity checker once with a valid value and again with invalid ones: ID number,
 * validity range, start date, blank text and post code.
 */
package com.evtanix.plat.kaihu.activity.checker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentityCheckersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void idNumberNeedsItsCheckDigit() {
        // The same 17 digits pass with X and fail with 1, so the last character is checked; 13
        // characters fail outright.
        assertTrue(new IdNumChecker(context).check("11010519491231002X"));
        assertFalse(new IdNumChecker(context).check("110105194912310021"));
        assertFalse(new IdNumChecker(context).check("1101051949123"));
    }

    @Test
    public void validityRangeAcceptsLongTermAndRejectsReversedDates() {
        assertTrue(new DateRangeChecker(context).check("20200101", "长期"));
        assertFalse(new DateRangeChecker(context).check("20200101", "20190101"));
        // Rejected even though the start comes before the end, so order alone does not make a
        // range pass.
        assertFalse(new DateRangeChecker(context).check("20000101", "20100101"));
    }

    @Test
    public void startDateWithATrailingLetterIsRejected() {
        assertFalse(new StartDateChecker(context).check("2020011a"));
    }

    @Test
    public void emptyAndPostCodeChecks() {
        // Text of only spaces counts as empty; android.R.string.ok is just the message resource
        // passed in.
        assertFalse(new EmptyChecker(context, android.R.string.ok).check("  "));
        assertTrue(new PostCodeChecker(context).check("100086"));
        assertFalse(new PostCodeChecker(context).check("10008a"));
    }
}
