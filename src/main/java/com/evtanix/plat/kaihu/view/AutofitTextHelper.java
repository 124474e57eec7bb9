/*
 * Shrinks a TextView's text size so the text fits the view's content width within its line limit,
 * and restores the view's own size when fitting is turned off. attachTo builds the helper, reads
 * the optional XML limits and enables it. Enabling hooks a text watcher and a layout listener, so
 * each text edit or layout change runs autofit. autofit passes the current limits to autofitText,
 * which binary-searches a size using a scratch TextPaint copied from the view and applies it. The
 * updating flag marks that window, so setOriginalTextSize ignores sizes the helper sets itself.
 */
package com.evtanix.plat.kaihu.view;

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

import com.evtanix.plat.kaihu.R;

import java.util.ArrayList;

/**
 * 使TextView支持根据控件宽度动态调整字号大小。
 */

public class AutofitTextHelper {

    /**
     * Scratch paint reused by every measurement; autofitText first copies the view's paint into it
     * so typeface and flags match what is drawn.
     */
    private TextPaint textPaint;
    private final TextWatcher textWatcher = new AutofitTextWatcher();
    private final View.OnLayoutChangeListener layoutListener = new AutofitLayoutListener();

    /**
     * Sizes and precision are held in pixels; the public setters convert their unit through
     * TypedValue.applyDimension before storing.
     */
    private float minTextSize;
    private float maxTextSize;
    private float precision;
    /**
     * Starts false, so setters called before setEnabled(true) store their values without running a
     * fit.
     */
    private boolean enabled;
    /**
     * The size that setEnabled(false) puts back; taken from the view at construction and updated
     * through setOriginalTextSize.
     */
    private float originalTextSize;

    /**
     * True only while autofit is applying a size, so setOriginalTextSize can tell the helper's own
     * changes from outside ones.
     */
    private boolean updating;

    /**
     * 1 for single-line views, otherwise the view's max lines; a value of 0 or less, or
     * Integer.MAX_VALUE, turns fitting off in autofitText.
     */
    private int maxLines;

    private TextView textView;
    private ArrayList<OnTextSizeChangeListener> listeners;

    /**
     * Calculates the correct autofit size such as
     * {@code textPaint.measureText(text, lineStart, lineEnd} is less than or equal to {@code maxSize}
     */
    private static float findAutofitSize(CharSequence text, TextPaint paint,
                                         float targetWidth, int maxLines,
                                         float low, float high, float precision,
                                         DisplayMetrics displayMetrics) {

        // Each call tries the midpoint of [low, high] and recurses into one half. Example with low
        // 0, high 40, precision 0.5 and two lines allowed: mid 20 gives three lines, so [0, 20] is
        // searched; mid 10 gives one line, so [10, 20] is next. Halving goes on until a range
        // narrower than 0.5 returns its low end, which leans toward the smaller size that fits.
        Log.d("AutoFitTextHelper", "getAutofitTextSize " + high);

        float mid = (low + high) / 2.0f;
        int lineCount = 1;
        StaticLayout layout = null;

        // With COMPLEX_UNIT_PX, applyDimension returns mid unchanged, so the paint is sized in
        // pixels.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid,
                displayMetrics));

        // Determine the lines that our text occupies within our view container and how wide the
        // longest line is.
        if (maxLines != 1) {
            layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f,
                    0.0f, true);
            lineCount = layout.getLineCount();
        }

        // Too many lines means mid is too big. Fewer lines than allowed leaves room to grow, so
        // the upper half is searched. With one line allowed, lineCount stays 1 and only the width
        // test below decides.
        if (lineCount > maxLines) {
            if ((high - low) < precision) {
                return low;
            }
            return findAutofitSize(text, paint, targetWidth, maxLines, low, mid,
                    precision, displayMetrics);
        } else if (lineCount < maxLines) {
            return findAutofitSize(text, paint, targetWidth, maxLines, mid, high,
                    precision, displayMetrics);
        } else {
            float maxLineWidth = 0;

            // A single line is measured as the whole text; otherwise the widest laid-out line
            // counts.
            if (maxLines == 1) {
                maxLineWidth = paint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    if (layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            if ((high - low) < precision) {
                return low;
            } else if (maxLineWidth > targetWidth) {
                return findAutofitSize(text, paint, targetWidth, maxLines, low, mid,
                        precision, displayMetrics);
            } else if (maxLineWidth < targetWidth) {
                return findAutofitSize(text, paint, targetWidth, maxLines, mid, high,
                        precision,
                        displayMetrics);
            } else {
                // An exact width match takes mid as it is.
                return mid;
            }
        }
    }

    /**
     * Returns 1 when a single-line transformation is set, whatever the max-lines value says. Below
     * API 16, where getMaxLines is absent, it returns -1, which disables fitting.
     */
    private static int getMaxLinesCompat(TextView textView) {
        final TransformationMethod method = textView.getTransformationMethod();
        if (method != null && method instanceof SingleLineTransformationMethod) return 1;

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? textView.getMaxLines() : -1;
    }

    /**
     * Lays the text out at the given pixel size, wrapping at targetWidth, and returns the line
     * count; the paint is left at that size.
     */
    private static int countLines(CharSequence text, TextPaint paint,
                                  float size,
                                  float targetWidth,
                                  DisplayMetrics displayMetrics) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size,
                displayMetrics));
        StaticLayout layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f,
                0.0f, true);
        return layout.getLineCount();
    }

    private static void autofitText(final TextView textView, TextPaint paint, float defaultMinTextSize,
                                    float maxTextSize, int maxLines, float precision) {
        // Without a line limit there is nothing to fit against.
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) return;

        // Content width inside the horizontal padding. It is 0 before the first layout, so the fit
        // waits for the layout listener.
        final int targetWidth = textView.getWidth() - textView.getPaddingLeft()
                - textView.getPaddingRight();

        if (targetWidth <= 0) return;

        CharSequence text = textView.getText();
        // Measures the text as it is displayed, after the view's transformation, so replaced
        // characters count.
        final TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, textView);
        }

        final Context context = textView.getContext();
        final Resources r = context == null ? Resources.getSystem() : context.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        final float minTextSize = defaultMinTextSize;

        paint.set(textView.getPaint());
        // Both tests start at the maximum size. If the text fits there, no search runs and
        // maxTextSize itself is applied, so the text grows back to the maximum when it gets
        // shorter.
        paint.setTextSize(maxTextSize);

        // Needs autofit.
        // Horizontal autofit if only 1 line allowed.
        if ((maxLines == 1 &&
                paint.measureText(text, 0, text.length()) > targetWidth) ||
                (countLines(text, paint, maxTextSize, targetWidth, displayMetrics) > maxLines)) {
            // The search range runs from 0 to the maximum; a result below minTextSize is clamped
            // just below.
            maxTextSize = findAutofitSize(text, paint, targetWidth, maxLines, 0, maxTextSize,
                    precision, displayMetrics);
        }

        // Textview font need to be at least default size.
        final float finalSize = maxTextSize < minTextSize ? minTextSize : maxTextSize;

        // Apply the size on the UI thread.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalSize);

    }

    /**
     * Private; attachTo is the way in. The defaults are a minimum of 8 sp in pixels (24 px at
     * scaledDensity 3), a maximum equal to the view's current size, and a precision of half a
     * pixel.
     */
    private AutofitTextHelper(TextView textView) {
        final Context ctx = textView.getContext();
        final Resources r = ctx.getResources();
        final DisplayMetrics dm = r.getDisplayMetrics();
        this.textView = textView;
        textPaint = new TextPaint();
        applyOriginalTextSize(textView.getTextSize());
        this.maxLines = getMaxLinesCompat(textView);
        float defaultMinTextSize = 8 * dm.scaledDensity;
        this.minTextSize = defaultMinTextSize;
        this.maxTextSize = originalTextSize;
        precision = 0.5f;
    }

    /**
     * XML values default to the helper's current ones, cast to whole pixels because
     * getDimensionPixelSize returns an int. The size setters run while the helper is still
     * disabled, so the single fit happens in setEnabled. With sizeToFit false, the helper stays
     * disabled and attaches no listeners.
     */
    public static AutofitTextHelper attachTo(TextView textView, AttributeSet attrs, int defStyle) {
        AutofitTextHelper helper = new AutofitTextHelper(textView);
        boolean enabled = true;
        if (attrs != null) {
            final Context context = textView.getContext();
            int minTextSize = (int) helper.getMinTextSize();
            int maxTextSize = (int) helper.getMaxTextSize();
            float precision = helper.getPrecision();

            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView,
                    defStyle, 0);
            enabled = a.getBoolean(R.styleable.AutofitTextView_kaihuSizeToFit, true);
            minTextSize = a.getDimensionPixelSize(R.styleable.AutofitTextView_kaihuMinTextSize,
                    minTextSize);
            maxTextSize = a.getDimensionPixelSize(R.styleable.AutofitTextView_kaihuMaxTextSize,
                    maxTextSize);
            precision = a.getFloat(R.styleable.AutofitTextView_kaihuPrecision, precision);
            a.recycle();
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize)
                    .setPrecision(precision);
        }
        helper.setEnabled(enabled);
        return helper;
    }

    /**
     * The size is compared before and after, so listeners fire only on a real change, with the new
     * size first and the old one second.
     */
    private void autofit() {
        if (!enabled) return;
        final float initialSize = textView.getTextSize();
        updating = true;
        autofitText(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        updating = false;
        final float finalSize = textView.getTextSize();

        if (finalSize != initialSize) {
            notifyListeners(finalSize, initialSize);
        }
    }

    private void notifyListeners(float textSize, float oldTextSize) {
        // The list is created by the first addOnTextSizeChangeListener call; until then nothing is
        // notified.
        if (listeners == null) return;

        for (OnTextSizeChangeListener listener : listeners) {
            listener.onTextSizeChanged(textSize, oldTextSize);
        }
    }

    /**
     * Refits only when the value differs, so setting the same size twice does nothing.
     */
    private void applyMaxTextSize(float maxTextSize) {
        if (maxTextSize != this.maxTextSize) {
            this.maxTextSize = maxTextSize;
            autofit();
        }
    }

    private void applyMinTextSize(float minTextSize) {
        if (minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize;
            autofit();
        }
    }

    /**
     * Only records the size; unlike the other setters it does not refit.
     */
    private void applyOriginalTextSize(float textSize) {
        if (originalTextSize != textSize) {
            originalTextSize = textSize;
        }
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public AutofitTextHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            autofit();
        }
        return this;
    }

    /**
     * A new line limit refits at once. A value of 0, a negative value or Integer.MAX_VALUE makes
     * autofitText return early, so the current size stays.
     */
    public AutofitTextHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            autofit();
        }
        return this;
    }

    /**
     * The size is read in the given TypedValue unit and converted with the view's display metrics,
     * or the system metrics when the view has no context.
     */
    public AutofitTextHelper setMaxTextSize(int unit, float size) {
        final Context context = textView.getContext();
        final Resources r = context == null ? Resources.getSystem() : context.getResources();
        applyMaxTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice.
     */
    public AutofitTextHelper addOnTextSizeChangeListener(
            OnTextSizeChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        return this;
    }

    public AutofitTextHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;

            // Listeners are attached only on the change from false to true, so repeated calls
            // never register them twice.
            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);
                autofit();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);
                // Turning fitting off restores the recorded original size, undoing any fit.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    public AutofitTextHelper setMinTextSize(int unit, float size) {
        final Context context = textView.getContext();
        final Resources r = context == null ? Resources.getSystem() : context.getResources();
        applyMinTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
        return this;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Calls that arrive while autofit is applying its own size are ignored, so the restore target
     * is never replaced by a fitted size.
     */
    public void setOriginalTextSize(int unit, float size) {
        if (updating) return;
        final Context context = textView.getContext();
        final Resources r = context == null ? Resources.getSystem() : context.getResources();
        applyOriginalTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    public float getPrecision() {
        return precision;
    }

    /**
     * Receives sizes changed by autofit, in pixels.
     */
    public interface OnTextSizeChangeListener {

        void onTextSizeChanged(float textSize, float oldTextSize);
    }

    private class AutofitTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Refits during the change callback, when the view already holds the new text.
            autofit();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class AutofitLayoutListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Every layout pass triggers a refit, including the first one that gives the view a
            // width.
            autofit();
        }
    }


}
