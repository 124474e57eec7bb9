/*
 * A TextView that centres its content without font padding and, when it has a bottom drawable,
 * draws everything shifted up so the icon sits higher.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * 专门用于展示键盘图标的 TextView
 */
public class KeyboardPreview extends TextView {

    public KeyboardPreview(Context context) {
        super(context);
        setupTextStyle();
    }

    public KeyboardPreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupTextStyle();
    }

    private void setupTextStyle() {
        // 去掉字体的 padding，设置居中对齐
        setIncludeFontPadding(false);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 只做位置上调整，不做缩放，取第四个图标（即 drawableBottom）
        Drawable iconBottom = getCompoundDrawables()[3];

        if (iconBottom != null) {
            // 将图标位置调整为中间偏上位置
            float offset = -(getHeight() - iconBottom.getIntrinsicHeight()) / 2.0f;
            // The translation applies to everything `super.onDraw` draws, text included, not just
            // the icon.
            canvas.translate(0, offset);
        }

        super.onDraw(canvas);
    }
}
