/*
 * A TextView that, after each measure, moves its left and right compound drawables when the text
 * wraps. They then line up with the first text line instead of the vertical middle.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class TextViewDrawable extends TextView{
    private boolean adjustDrawables = true;
    public TextViewDrawable(Context context) {
        super(context);
    }

    public TextViewDrawable(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewDrawable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Compound drawables are drawn vertically centered, so top shifts the drawable up by half the
     * text height less half a line. Example: 3 lines of 40 px and a 32x32 drawable give top = -60
     * + 20 = -40 and bounds (0, -40, 32, -8). Single-line text keeps its existing bounds.
     */
    private void adjustDrawableBounds(Drawable drawable,int direction) {
        Layout layout = getLayout();
        int lineCount = layout.getLineCount();
        if(drawable!=null&&lineCount>1){
            int vspace =  drawable.getIntrinsicWidth();
            int uspace =  drawable.getIntrinsicHeight();
            int vline = getLineHeight();
            int top=0,right=0,bottom =0;
            if (direction == 0||direction == 2){
                top = lineCount * vline / (-2)+vline/2;
                bottom = (int) (top + uspace);
                right = vspace;
            }
            drawable.setBounds(0,(int)top,right,bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds are adjusted only when adjustDrawables is true, and only for the left (0) and
        // right (2) drawables.
        if (adjustDrawables) {
            Drawable[] compounds = getCompoundDrawables();
            adjustDrawableBounds(compounds[0],0);
            adjustDrawableBounds(compounds[2],2);
        }
    }
}
