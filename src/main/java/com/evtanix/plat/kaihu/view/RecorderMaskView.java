/*
 * Dims the whole view with black at alpha 0xB2, except for a frame anchored to the bottom edge in
 * which the face outline bitmap is drawn.
 */
package com.evtanix.plat.kaihu.view;

import com.evtanix.plat.kaihu.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;


public class RecorderMaskView extends View {

	private Bitmap faceBitmap;
	private Paint bitmapPaint;
	private Paint maskPaint;

	public RecorderMaskView(Context context) {
		super(context);
		initResources();
	}

	public RecorderMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
	}

	/**
	 * Scales the bitmap to the view height and centres it; if that is wider than the view, it fits
	 * the width and moves top down to keep the ratio. For a 600x800 bitmap in a 1080x1920 view,
	 * 1440 exceeds 1080, so top is 1920 - 800 * 1080 / 600 = 480. Top is then held at 120 or more,
	 * squeezing the bitmap if needed.
	 */
	private Rect getFrameRect() {
		int left;
		int top;
		int right;

		int w = faceBitmap.getWidth();
		int h = faceBitmap.getHeight();
		int hei = getHeight();
		int wid = getWidth();

		float width = w / (float) h * hei;
		if (width > wid) {
			left = 0;
			right = wid;
			top = hei - h * wid / w;
		} else {
			top = 0;
			left = (int) ((wid - width) / 2f);
			right = (int) (left + width);
		}

		if (top <= 120) {
			top = 120;
		}
		return new Rect(left, top, right, hei);
	}

	private void initResources() {
		faceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_single_video_face);
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);

		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setColor(getResources().getColor(R.color.black));
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setAlpha(0xB2);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (null == faceBitmap) {
			return;
		}

		Rect frameRect = getFrameRect();
		int left = 0;
		int top = 0;
		int right = getWidth();
		Log.d("RecorderMaskView", "onDraw left " + 0 + " top " + 0 + " wid " + right + " hei " + getHeight());

		// No band is drawn below the frame, because the frame always ends at the view's bottom.
		canvas.save();
		canvas.drawRect(left, top, right, frameRect.top, maskPaint);
		canvas.drawRect(left, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
		canvas.drawRect(frameRect.right, frameRect.top, right, frameRect.bottom, maskPaint);
		canvas.drawBitmap(faceBitmap, null, frameRect, bitmapPaint);
		canvas.restore();
		super.onDraw(canvas);
	}
}
