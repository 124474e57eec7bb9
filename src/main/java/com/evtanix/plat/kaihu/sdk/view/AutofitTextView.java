/*
 * A TextView that hands text-size fitting to an attached AutofitTextHelper and forwards line
 * limits and base text size set on the view to that helper. When the helper reports it has shrunk
 * the text to its minimum size, the view lifts its line limit so long text wraps.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutofitTextView extends TextView implements
        AutofitTextHelper.OnTextSizeChangeListener {

    private AutofitTextHelper autofitHelper;

    public AutofitTextView(Context context) {
        super(context);
        initHelper(context, null, 0);
    }

    /**
     * Every constructor ends here, attaching the helper and registering this view for its
     * size-change callbacks.
     */
    private void initHelper(Context context, AttributeSet attrs, int defStyle) {
        autofitHelper = AutofitTextHelper.attach(this, attrs, defStyle)
                .addOnTextSizeChangeListener(this);
    }



    @Override
    public void onTextSizeChange(float textSize, float oldTextSize) {
        // Exact float match against the helper's minimum; the setMaxLines call below also forwards
        // Integer.MAX_VALUE to the helper.
        if (getMinTextSize() == textSize) {
            setMaxLines(Integer.MAX_VALUE);
        }
    }

    public float getMinTextSize() {
        return autofitHelper.getMinTextSize();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        // The superclass constructor can call these setters before autofitHelper is assigned, so
        // the null checks let those early calls through.
        if (autofitHelper != null) {
            autofitHelper.setMaxLines(lines);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        if (autofitHelper != null) {
            autofitHelper.setMaxLines(maxLines);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (autofitHelper != null) {
            autofitHelper.setOriginalTextSize(unit, size);
        }
    }



    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(context, attrs, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper(context, attrs, defStyle);
    }

}
