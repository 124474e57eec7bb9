/*
 * Formats account-number fields as groups of four characters. configure attaches a watcher that
 * rebuilds the text with group after every edit, then puts the cursor back after the same count of
 * non-space characters. configureNumeric limits the keys first. The formatting flag stops the
 * watcher from reacting to its own replace call.
 */
package com.evtanix.plat.kaihu.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

/**
 * Input format of the account fields: the text is shown in groups of four split by a space (the
 * pages strip the spaces before use).
 */
public class EditTextUtil {

    public static void configure(EditText editText) {
        editText.addTextChangedListener(new GroupingWatcher(editText));
    }

    /**
     * Digits (and the ID card's X) only, grouped the same way.
     */
    public static void configureNumeric(EditText editText) {
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx "));
        configure(editText);
    }

    /**
     * Spaces are stripped first, so spaces typed or pasted anywhere are moved to the right places.
     * For example, "12 3456789" becomes "1234 5678 9", and empty text stays "".
     */
    static String group(CharSequence text) {
        String plain = text.toString().replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(plain.charAt(i));
        }
        return sb.toString();
    }

    private static final class GroupingWatcher implements TextWatcher {
        private final EditText editText;
        /**
         * Set to true only around the replace call, because replace fires afterTextChanged again
         * on this same watcher.
         */
        private boolean formatting;

        GroupingWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (formatting) {
                return;
            }
            String grouped = group(s);
            if (!grouped.equals(s.toString())) {
                // The cursor keeps its place among the non-space characters.
                int end = editText.getSelectionEnd();
                // The count is of non-space characters before the cursor. For example, typing into
                // "1234" gives "12345" with the cursor at 5, so plainBefore is 5; in "1234 5" the
                // loop stops at position 6, past the fifth digit. A negative selection end counts
                // everything and puts the cursor at the end.
                int plainBefore = end < 0 ? grouped.length() : s.subSequence(0, Math.min(end, s.length())).toString().replace(" ", "").length();
                formatting = true;
                s.replace(0, s.length(), grouped);
                formatting = false;
                int pos = 0;
                for (int seen = 0; pos < grouped.length() && seen < plainBefore; pos++) {
                    if (grouped.charAt(pos) != ' ') {
                        seen++;
                    }
                }
                editText.setSelection(pos);
            }
        }
    }
}
