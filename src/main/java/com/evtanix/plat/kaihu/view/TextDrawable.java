/*
 * A Drawable that draws one line of text, optionally over an icon. It is configured through
 * TextDrawableBuilderImpl: color and size are given as resource ids, and build supplies the text
 * and icon. The constructor resolves the paint from those ids, defaulting to red and 15 px when an
 * id is 0. It fixes the intrinsic size to the builder's width and height if they are positive, and
 * otherwise to the measured text. The drawable keeps a reference to the builder and reads the text
 * and icon from it on every draw.
 */
package com.evtanix.plat.kaihu.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * 用于显示文字的Drawable，可带背景图标
 */
public class TextDrawable extends Drawable {
    private final Paint paint;
    private TextDrawableBuilderImpl builder;

    private int width;
    private int height;

    public TextDrawable(TextDrawableBuilderImpl builder) {
        this.builder = builder;
        Resources resources = builder.resources;

        paint = new Paint();
        // textColor is a color resource id, not a color value; 0 falls back to Color.RED.
        paint.setColor(builder.textColor != 0 ? resources.getColor(builder.textColor) : Color.RED);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFakeBoldText(builder.bold);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(builder.typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        // textSize is a dimension resource id; 0 falls back to a raw 15 px.
        paint.setTextSize(builder.textSize != 0 ? resources.getDimensionPixelSize(builder.textSize) : 15);

        int textWidth, textHeight;
        // Adding 0.5 before truncation rounds to the nearest pixel: a measured 42.6 becomes 43,
        // and 42.3 becomes 42.
        textWidth = (int) (paint.measureText(builder.text, 0, builder.text.length()) + 0.5);
        width = builder.width > 0 ? builder.width : textWidth;

        // With a null argument, getFontMetricsInt returns the font's recommended line spacing,
        // used as the natural text height.
        textHeight = paint.getFontMetricsInt(null);
        height = builder.height > 0 ? builder.height : textHeight;
    }

    public static TextDrawableBuilder builder(Resources resources) {
        return new TextDrawableBuilderImpl(resources);
    }

    public interface TextDrawableBuilder {

        TextDrawableBuilder setTextColor(int color);

        TextDrawableBuilder setTextSize(int size);

        TextDrawableBuilder setWidth(int width);

        TextDrawableBuilder setHeight(int height);

        TextDrawable build(CharSequence text, Drawable icon);
    }

    public static class TextDrawableBuilderImpl implements TextDrawableBuilder {
        private Resources resources;
        private CharSequence text;
        private int textColor;
        private int textSize;
        private int width;
        private int height;
        private boolean bold;
        private Typeface typeface;

        // icon sets later
        private Drawable icon;

        private TextDrawableBuilderImpl(Resources resources) {
            this.resources = resources;
            this.text = "";
            this.textColor = 0;
            // -1 means unset, so the constructor falls back to the measured text size.
            this.width = -1;
            this.height = -1;
            this.textSize = 0;
            this.bold = false;
            this.typeface = Typeface.DEFAULT;
        }

        @Override
        public TextDrawableBuilder setTextColor(int color) {
            textColor = color;
            return this;
        }

        @Override
        public TextDrawableBuilder setTextSize(int size) {
            this.textSize = size;
            return this;
        }

        @Override
        public TextDrawableBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        @Override
        public TextDrawableBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * The text and icon are stored on this builder, which the new drawable keeps and reads
         * when it draws.
         */
        @Override
        public TextDrawable build(CharSequence text, Drawable icon) {
            this.text = text;
            this.icon = icon;
            return new TextDrawable(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        if (builder.icon != null) {
            builder.icon.setBounds(r.left, r.top, width, height);
            builder.icon.draw(canvas);
        }

        // Center alignment on the paint makes x = width/2 the text's midpoint. The baseline is
        // (height - descent - ascent) / 2, with ascent negative. For example, height 40, ascent
        // -14 and descent 4 give (40 - 4 + 14) / 2 = 25, which centers the glyphs vertically. Both
        // coordinates come from the intrinsic size.
        if (!TextUtils.isEmpty(builder.text)) {
            int shiftX = width/2;
            float shiftY = (height - paint.descent() - paint.ascent()) / 2.0F;
            canvas.drawText(builder.text.toString(), shiftX, shiftY, paint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter apply to the text paint only; the icon draws with its own
        // settings.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, because the text does not cover the whole bounds.
        return PixelFormat.TRANSLUCENT;
    }
}
