/*
 * Checks and reads an 18-character identity number: isValidId runs a weighted checksum,
 * getBirthDate cuts out the eight characters at indexes 6 to 13, and isMale reads the parity of
 * the character at index 16. Each method answers false or an empty string for input shorter than
 * 18 characters.
 */
package com.evtanix.hxocr.camera;

import kotlin.jvm.JvmStatic;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * 身份证号工具
 * </p>
 */
public final class TextUtil {
    public static final TextUtil instance = new TextUtil();

    private static final Integer[] weights;

    static {
        weights = new Integer[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1};
    }

    /**
     * @param cardId 待校验数字
     * @return 是否为正确身份证号
     */
    @JvmStatic
    public static final boolean isValidId(@NotNull String cardId) {
        Intrinsics.checkParameterIsNotNull(cardId, "cardId");
        int matches = cardId.length();
        // This length test uses the raw string before trimming, while the next test bounds the
        // trimmed length by the 18 weights, which keeps weights[index] in range.
        if (matches < 18) {
            return false;
        }
        CharSequence trimmed = kotlin.text.StringsKt.trim(cardId).toString();
        if (trimmed.length() > weights.length) {
            return false;
        }
        int pj = 0;
        for (int index = 0; index < trimmed.length(); index++) {
            char c = trimmed.charAt(index);
            // 'x' 记为 10，其余按数字计
            int retValue = Character.toLowerCase(c) == 'x' ? 10 : Character.digit(c, 10);
            if (retValue < 0) {
                return false;
            }
            pj += retValue * weights[index];
        }
        // The weighted sum must leave remainder 1 mod 11; a sum of 100 gives 100 % 11 = 1 and
        // passes. Any character other than a digit or x makes the check return false.
        return pj % 11 == 1;
    }


    @JvmStatic
    @NotNull
    public static final String getBirthDate(@NotNull String cardId) {
        Intrinsics.checkParameterIsNotNull(cardId, "cardId");
        return cardId.length() < 18 ? "" : cardId.substring(6, 14);
    }

    @JvmStatic
    public static final boolean isMale(@NotNull String cardId) {
        Intrinsics.checkParameterIsNotNull(cardId, "cardId");
        int length = cardId.length();
        if (length < 18) {
            return false;
        }

        // Integer.parseInt throws NumberFormatException if this character is not a digit; for
        // example '7' gives 7, which is odd, so the answer is true.
        int int17 = Integer.parseInt(String.valueOf(cardId.charAt(16)));
        return int17 % 2 == 1;
    }

    private TextUtil() {
    }
}
