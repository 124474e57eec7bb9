package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Pinyin (toneless, lower case) of Chinese text, by the platform's ICU Han-Latin transliterator
 * (Android 10+); on older systems the text is returned as it is.
 */
public class PinyinConverter {
    private static PinyinConverter instance;
    private final Object transliterator;

    private PinyinConverter() {
        transliterator = Build.VERSION.SDK_INT >= 29
                ? Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower") : null;
    }

    public static synchronized PinyinConverter getInstance(Context context) {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    public String toPinyin(String text) {
        if (text == null || transliterator == null) {
            return text;
        }
        return ((Transliterator) transliterator).transliterate(text).replace(" ", "");
    }
}
