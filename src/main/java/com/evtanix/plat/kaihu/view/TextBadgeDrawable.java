/*
 * A Drawable that paints an optional icon with text centred over it, set up through a fluent
 * builder. createBuilder hands out the builder as BuilderInterface. Its setters store colour and
 * size resource ids and fixed dimensions, and build stores the text and icon before constructing
 * the drawable. The constructor resolves these into a Paint once and fixes the intrinsic width and
 * height, which draw and the getters then use.
 */
package com.evtanix.plat.kaihu.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * 带有文字的图片drawable
 */
public class TextBadgeDrawable extends Drawable {

    /**
     * Used only for the text, so setAlpha and setColorFilter leave the icon unchanged.
     */
    private final Paint paint;
    
    /**
     * Holds the builder itself; a second build on the same builder changes this drawable's text
     * and icon but not its size.
     */
    private Builder params;
    
    private int width;
    
    private int height;
    
    public TextBadgeDrawable(Builder builder) {
        this.params = builder;
        Resources r = params.resources;
        paint = new Paint();
        // A colour id of 0 falls back to opaque red.
        paint.setColor(params.textColor != 0 ? r.getColor(params.textColor) : 0xffff0000);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFakeBoldText(params.bold);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(params.typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        
        // The dimension resource is read in pixels; an id of 0 falls back to a raw 15 pixels.
        paint.setTextSize(params.textSize != 0 ? r.getDimensionPixelSize(params.textSize) : 15);
        // Rounds the measured text width, so 42.6 becomes 43; text must not be null here.
        this.width = (int)(paint.measureText(params.text, 0, params.text.length()) + 0.5);
        // A fixed width applies only when positive; the default -1 keeps the measured width.
        width = params.fixedWidth <= 0 ? width : params.fixedWidth;
        // Without a fixed height, it uses the font's recommended line spacing.
        height = params.fixedHeight <= 0 ? paint.getFontMetricsInt(null) : params.fixedHeight;
    }

    /**
     * 返回一个构建器
     */
    public static BuilderInterface createBuilder(Resources resources) {
        return new Builder(resources);
    }
    
    public static class Builder implements BuilderInterface {

        private Resources resources;
        
        private CharSequence text;
        
        private int textColor;
        
        private int textSize;
        
        private boolean bold;
        
        private Typeface typeface;
        
        private Drawable icon;
        
        private int fixedWidth;
        
        private int fixedHeight;
        
        private Builder(Resources resources) {
            this.resources = resources;
            this.text = "";
            // 0 is never a valid resource id; it marks color and size as unset, so the constructor
            // falls back to red text of 15 pixels.
            this.textColor = 0;
            // -1 marks a dimension as unset.
            fixedHeight = fixedWidth = -1;
            this.textSize = 0;
            this.bold = false;
            this.typeface = Typeface.DEFAULT;
        }
        
        @Override
        public BuilderInterface setTextColor(int resId) {
            this.textColor = resId;
            return this;
        }

        @Override
        public BuilderInterface setTextSize(int resid) {
            this.textSize = resid;
            return this;
        }

        @Override
        public TextBadgeDrawable build(CharSequence text, Drawable icon) {
            this.text = text;
            this.icon = icon;
            return new TextBadgeDrawable(this);
        }

        @Override
        public BuilderInterface setWidth(int width) {
            this.fixedWidth = width;
            return this;
        }

        @Override
        public BuilderInterface setHeight(int height) {
            this.fixedHeight = height;
            return this;
        }
        
    }

    public interface BuilderInterface {
        
        public TextBadgeDrawable build(CharSequence text, Drawable icon);
        
        public BuilderInterface setTextColor(int resId);
        
        public BuilderInterface setTextSize(int resid);
        
        public BuilderInterface setWidth(int width);
        
        public BuilderInterface setHeight(int height);
    
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bound = getBounds();
        if (params.icon != null) {
            // The icon is stretched to the drawable's computed width and height.
            params.icon.setBounds(bound.left, bound.top, (int)width, (int)height);
            params.icon.draw(canvas);
        }
        if (!TextUtils.isEmpty(params.text)) {
            // With CENTER alignment, x is the horizontal midpoint of the text.
            int x = (int)width / 2;
            // Centres the baseline vertically, since ascent is negative: height 20, ascent -14 and
            // descent 4 give (20 - 4 + 14) / 2 = 15.
            float y = (height - paint.descent() - paint.ascent()) / 2.0F;
            canvas.drawText(params.text.toString(), x, y, paint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) height;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) width;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Anti-aliased text with no opaque background needs blending.
        return PixelFormat.TRANSLUCENT;
    }
}
