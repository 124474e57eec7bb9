package com.evtanix.plat.kaihu.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CardNumberValidatorTest {

    @Test
    public void bankCardNeedsLuhnCheckDigitAndDigitsOnly() {
        assertTrue(CardNumberValidator.isValidBankCard("6222021234567890128"));
        assertFalse(CardNumberValidator.isValidBankCard("6222021234567890127"));
        assertFalse(CardNumberValidator.isValid("62220212345678901a8"));
        assertFalse(CardNumberValidator.isValid("42"));
        assertTrue(AccountValidator.isPhoneValid("13800138000"));
        assertFalse(AccountValidator.isValidPhone("23800138000"));
    }
}
