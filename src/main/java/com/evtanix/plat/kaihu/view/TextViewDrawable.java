/*
 * Moves the left and right compound drawables of multi-line text up from the vertical centre to
 * the first line, recomputing their bounds after each measure.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class TextViewDrawable extends TextView {

	private boolean autoBounds = true;

	public TextViewDrawable(Context context) {super(context);}

	public TextViewDrawable(Context context, @Nullable AttributeSet attrs) {super(context, attrs);}

	public TextViewDrawable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Acts only on a non-null drawable when the text has more than one line; single-line text
	 * keeps the default bounds.
	 */
	private void setDrawableBounds(Drawable drawable, int index) {
		int lineCount = getLayout().getLineCount();
		if (drawable != null && lineCount > 1) {

			int left = drawable.getIntrinsicWidth();
			int bottom = drawable.getIntrinsicHeight();

			int lineHeight = getLineHeight();
			int top;

			if (index != 0 && index != 2) {
				top = 0;
				left = 0;
				bottom = 0;
			} else {
				// 多行时将图片从垂直居中上移到第一行
				top = -lineCount * lineHeight / 2 + lineHeight / 2;
				// With 3 lines of 40 px, top is -120 / 2 + 20 = -40, so the drawable spans from
				// -40 to its intrinsic height minus 40.
				bottom = bottom + top;
			}

			drawable.setBounds(0, top, left, bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs after super.onMeasure, so the layout and line count are current.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (autoBounds) {
			Drawable[] drawables = getCompoundDrawables();

			Drawable leftDrawable = drawables[0];
			setDrawableBounds(leftDrawable, 0);

			Drawable rightDrawable = drawables[2];
			setDrawableBounds(rightDrawable, 2);
		}

	}
}
