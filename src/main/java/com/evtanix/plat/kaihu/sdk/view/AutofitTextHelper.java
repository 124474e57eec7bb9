/*
 * Shrinks a TextView's text size until its text fits the view's content width within its maximum
 * line count, never going below a minimum size. attach creates the helper, applies any XML
 * attributes and enables it. Enabling registers a text watcher and a layout listener that both
 * re-run autofitText; disabling removes them and restores the stored original size. autofitText
 * raises the autofitting flag around applyAutofitSize, which measures at maxTextSize and
 * binary-searches a smaller size through getAutofitTextSize on overflow, then notifies listeners
 * if the size really changed.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.evtanix.plat.kaihu.sdk.R;

import java.util.ArrayList;

public class AutofitTextHelper {
    /**
     * The view being resized; set once in the constructor and read by every fit.
     */
    private TextView        textView;

    public interface OnTextSizeChangeListener {
        public void onTextSizeChange(float textSize, float oldTextSize);
    }

    /**
     * Created on the first addOnTextSizeChangeListener call; while null, notifyTextSizeChanged
     * returns at once.
     */
    private ArrayList<OnTextSizeChangeListener> listeners;

    /**
     * True only while applyAutofitSize runs, so setOriginalTextSize ignores any size change made
     * during a fit.
     */
    private boolean         autofitting;
    /**
     * Starts false; only setEnabled changes it, and autofitText does nothing while it is false.
     */
    private boolean         enabled;
    /**
     * Values of zero or below, or Integer.MAX_VALUE, make applyAutofitSize skip fitting entirely.
     */
    private int             maxLines;
    /**
     * Scratch paint for measuring, so trial sizes never touch the view's own paint.
     */
    private TextPaint       paint;

    private float           minTextSize;
    private float           maxTextSize;
    /**
     * The binary search stops once its size range is narrower than this many pixels.
     */
    private float           precision;
    /**
     * The size in pixels that setEnabled(false) puts back.
     */
    private float           originalTextSize;

    private TextWatcher     textWatcher     = new TextChangeWatcher();

    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            autofitText();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();

    private class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {
            autofitText();
        }
    }

    /**
     * Defaults: the minimum is 8sp in pixels (scaledDensity 3 gives 24px), the maximum is the
     * view's current size, and the precision is half a pixel.
     */
    private AutofitTextHelper(final TextView textView) {
        DisplayMetrics metrics = textView.getContext().getResources().getDisplayMetrics();
        final float scaledDensity = metrics.scaledDensity;
        this.textView = textView;
        paint = new TextPaint();
        // 初始值
        setOriginalTextSizePx(textView.getTextSize());
        maxLines = getMaxLinesOf(textView);
        minTextSize = scaledDensity * 8f;
        maxTextSize = originalTextSize;
        precision = 0.5f;
    }


    /**
     * Compares the view's size before and after the fit, so listeners hear only of real changes,
     * as (new, old).
     */
    private void autofitText() {
        if (!enabled) {
            return;
        }
        final float oldSize = textView.getTextSize();
        autofitting = true;
        applyAutofitSize(
                textView,
                paint,
                minTextSize,
                maxTextSize,
                maxLines,
                precision);
        autofitting = false;
        final float newSize = textView.getTextSize();
        if (newSize != oldSize) {
            notifyTextSizeChanged(newSize, oldSize);
        }
    }

    private static void applyAutofitSize(final TextView self, TextPaint paint,
                                        float minTextSize, float maxTextSize, int maxLines, float precision) {
        // With no usable line limit there is nothing to fit against, so the size is left as it is.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            return;
        }
        // Before layout the width is 0, so fitting waits for the layout listener to call again.
        final int targetWidth = self.getWidth() - self.getPaddingLeft()
                - self.getPaddingRight();

        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = self.getText();
        TransformationMethod method = self.getTransformationMethod();

        // Measures the text as it will be drawn, after any transformation the view applies.
        if (method != null) {
            text = method.getTransformation(text, self);
        }

        final Context context = self.getContext();

        Resources resources;

        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }

        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // Copies the view's typeface and style first, so measurements match what the view will
        // draw.
        paint.set(self.getPaint());
        paint.setTextSize(maxTextSize);

        // A single line is measured unwrapped because StaticLayout would wrap it; otherwise the
        // wrapped line count is checked. For example, with maxLines 2 and text wrapping to 3 lines
        // at 48px, the search runs between 0 and 48.
        if ((maxLines == 1 && paint.measureText(text, 0, text.length())
                > targetWidth)
                || getLineCountForSize(text, paint, maxTextSize, targetWidth,
                displayMetrics) > maxLines) {
            // The search starts at 0, so its result can fall below minTextSize; the clamp below
            // raises it.
            maxTextSize = getAutofitTextSize(text, paint, targetWidth,
                    maxLines, 0.0f, maxTextSize, precision, displayMetrics);
        }

        final float finalSize;

        // When the text fits at the maximum, maxTextSize is unchanged and the view is set to it.
        if (maxTextSize < minTextSize) {
            finalSize = minTextSize;
        } else {
            finalSize = maxTextSize;
        }

        // Applied at once, so the caller reads the new size and a later setEnabled(false) keeps
        // the original size it restores.
        self.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);

    }

    /**
     * XML values override the helper's own defaults, which are cut to int first. The setters run
     * while the helper is still disabled, so they fit nothing; the first fit comes from
     * setEnabled. sizeToFit defaults to true, so the helper is enabled unless the attribute says
     * false.
     */
    public static AutofitTextHelper attach(TextView textView, AttributeSet attrs, int defStyle) {
        AutofitTextHelper helper = new AutofitTextHelper(textView);
        boolean sizeToFit = true;
        if (attrs != null) {
            Context context = textView.getContext();
            int minTextSize = (int) helper.getMinTextSize();
            int maxTextSize = (int) helper.getMaxTextSize();
            float precision = helper.getPrecision();

            // Read with the view's default style; recycle must follow the reads, which it does
            // below.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
            // 7: enabled, 5: min text size, 4: max text size, 6: precision
            sizeToFit = ta.getBoolean(7, true);
            int minTextSizePx = ta.getDimensionPixelSize(5, minTextSize);
            int maxTextSizePx = ta.getDimensionPixelSize(4, maxTextSize);
            float precisionValue = ta.getFloat(6, precision);
            ta.recycle();

            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSizePx)
                    .setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSizePx)
                    .setPrecision(precisionValue);
        }
        helper.setEnabled(sizeToFit);
        return helper;
    }

    /**
     * Recursive binary search over [low, high] in pixels. Each call lays out the text at mid: too
     * many lines searches the lower half, too few the upper half, and an exact line count checks
     * the widest line against the target width. Once the range is under precision, low is
     * returned. From 0 to 48 with precision 0.5, the range halves about seven times.
     */
    private static float getAutofitTextSize(CharSequence text, TextPaint paint,
                                           float targetWidth, int maxLines, float low, float high, float precision,
                                           DisplayMetrics displayMetrics) {

        Log.d("AutoFitTextHelper", "getAutofitTextSize " + high);
        float mid = (low + high) / 2.0f;
        // Stays 1 for single-line fitting, where no layout is built and width alone decides.
        int lineCount = 1;
        StaticLayout layout = null;

        // COMPLEX_UNIT_PX leaves the value unchanged, so mid is used as a pixel size.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                mid, displayMetrics));

        if (maxLines != 1) {
            layout = new StaticLayout(text, paint, (int)targetWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        if (lineCount > maxLines) {
            // 字号大了导致行数多了

            if ((high - low) < precision) {
                return low;
            } else {
                // 字号调小
                return getAutofitTextSize(text, paint, targetWidth, maxLines,
                        low, mid, precision, displayMetrics);
            }
        } else if (lineCount < maxLines) {
            // 字号小了导致行数少了

            return getAutofitTextSize(text, paint, targetWidth, maxLines, mid,
                    high, precision, displayMetrics);
        } else {
            // 字号大小适合行数

            float maxLineWidth = 0;

            // Single-line text has no layout, so its unwrapped width is measured directly.
            if (maxLines == 1) {
                maxLineWidth = paint.measureText(text, 0, text.length());
            } else {
                // 找到宽度最宽的那一行

                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            if ((high - low) < precision) {
                return low;
            } else if (maxLineWidth > targetWidth) {
                // 宽度不合适

                return getAutofitTextSize(text, paint, targetWidth, maxLines,
                        low, mid, precision, displayMetrics);
            } else if (maxLineWidth < targetWidth) {
                // 宽度不合适

                return getAutofitTextSize(text, paint, targetWidth, maxLines,
                        mid, high, precision, displayMetrics);
            } else {
                // Reached only when the widest line exactly equals the target width.
                return mid;
            }
        }
    }

    /**
     * Sets the scratch paint to the given pixel size and counts the lines the text wraps to at
     * targetWidth.
     */
    private static int getLineCountForSize(CharSequence text, TextPaint paint,
                                           float size, float targetWidth, DisplayMetrics displayMetrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                size, displayMetrics));
        StaticLayout layout = new StaticLayout(text, paint, (int)targetWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        return layout.getLineCount();
    }

    /**
     * A single-line transformation means one line. On API 16 and above the view's own limit is
     * read. Older levels give -1, which disables fitting until setMaxLines sets a value.
     */
    private static int getMaxLinesOf(final TextView self) {
        final TransformationMethod method = self.getTransformationMethod();

        if (method != null && method instanceof SingleLineTransformationMethod) {
            // 单行

            return 1;
        } else if (Build.VERSION.SDK_INT >= 16) {
            // SDK>=16 可以直接获取到行数

            return self.getMaxLines();
        } else {
            return -1;
        }
    }

    private void notifyTextSizeChanged(float newSize, float oldSize) {
        if (listeners == null) {
            return;
        }

        for (OnTextSizeChangeListener listener : listeners) {
            listener.onTextSizeChange(newSize, oldSize);
        }
    }

    /**
     * Stores the new value and refits only when it differs; autofitText returns at once if the
     * helper is disabled.
     */
    private void setMaxTextSizePx(float maxTextSize) {
        if (maxTextSize == this.maxTextSize) {
            return;
        }

        this.maxTextSize = maxTextSize;

        autofitText();
    }

    private void setMinTextSizePx(float minTextSize) {
        if (minTextSize == this.minTextSize) {
            return;
        }

        this.minTextSize = minTextSize;

        autofitText();
    }

    /**
     * Only stored and never refit, since it matters only when the helper is disabled.
     */
    private void setOriginalTextSizePx(float originalTextSize) {
        if (this.originalTextSize == originalTextSize) {
            return;
        }

        this.originalTextSize = originalTextSize;
    }

    /**
     * Returns this so calls can be chained; adding the same listener twice notifies it twice.
     */
    public AutofitTextHelper addOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<OnTextSizeChangeListener>();
        }

        listeners.add(listener);
        return this;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public float getPrecision() {
        return precision;
    }

    /**
     * Repeating the current state does nothing, so listeners are never registered twice. Enabling
     * fits at once; disabling puts back originalTextSize, which was captured at construction or
     * set through setOriginalTextSize.
     */
    public AutofitTextHelper setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return this;
        }

        this.enabled = enabled;

        if (enabled) {
            textView.addTextChangedListener(textWatcher);
            textView.addOnLayoutChangeListener(layoutChangeListener);

            autofitText();
        } else {
            textView.removeTextChangedListener(textWatcher);
            textView.removeOnLayoutChangeListener(layoutChangeListener);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }

        return this;
    }

    /**
     * Any new value, including 0 or below, which turns fitting off, triggers a refit when enabled.
     */
    public AutofitTextHelper setMaxLines(int maxLines) {
        if (this.maxLines == maxLines) {
            return this;
        }

        this.maxLines = maxLines;

        autofitText();

        return this;
    }

    /**
     * Converts the size to pixels with the context's display metrics, or with the system's when
     * there is no context.
     */
    public AutofitTextHelper setMaxTextSize(int unit, float size) {
        final Context context = textView.getContext();
        final Resources resources;

        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }

        setMaxTextSizePx(TypedValue.applyDimension(unit, size,
                resources.getDisplayMetrics()));

        return this;
    }

    public AutofitTextHelper setMinTextSize(int unit, float size) {
        final Context context =textView.getContext();
        final Resources resources;

        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }

        setMinTextSizePx(TypedValue.applyDimension(unit, size,
                resources.getDisplayMetrics()));

        return this;

    }

    public AutofitTextHelper setPrecision(float precision) {
        if (this.precision == precision) {
            return this;
        }

        this.precision = precision;

        autofitText();

        return this;
    }
    /**
     * Records the base size that is restored on disable; calls made during a fit are dropped so
     * the fitted size never replaces it.
     */
    public void setOriginalTextSize(int unit, float size) {
        if (autofitting) {
            // 正在自适应调整字号的话，不处理

            return;
        }

        final Context context = textView.getContext();
        final Resources resources;

        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }

        setOriginalTextSizePx(TypedValue.applyDimension(unit, size,
                resources.getDisplayMetrics()));
    }
}
