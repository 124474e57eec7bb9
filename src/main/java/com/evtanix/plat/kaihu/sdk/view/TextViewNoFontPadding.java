/*
 * A TextView whose every constructor turns off extra font padding, so line height follows the
 * font's ascent and descent rather than its larger top and bottom bounds.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class TextViewNoFontPadding extends TextView {
    public TextViewNoFontPadding(Context context) {
        super(context);
        disableFontPadding();
    }

    public TextViewNoFontPadding(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        disableFontPadding();
    }

    public TextViewNoFontPadding(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableFontPadding();
    }

    private void disableFontPadding() {
        setIncludeFontPadding(false);
    }
}
