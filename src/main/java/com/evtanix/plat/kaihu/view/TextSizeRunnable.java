/*
 * Applies a stored pixel text size to a TextView when run, so a size change can be posted and
 * applied later rather than immediately.
 */
package com.evtanix.plat.kaihu.view;

import android.util.TypedValue;
import android.widget.TextView;

final class TextSizeRunnable implements Runnable {
    
    final TextView textView;
    
    final float textSize;
    
    TextSizeRunnable(TextView textView, float textSize) {
        this.textView = textView;
        this.textSize = textSize;
    }

    @Override
    public void run() {
        // COMPLEX_UNIT_PX means the value is used as raw pixels, not scaled as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    
}
