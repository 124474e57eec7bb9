/*
 * Draws a camera overlay for card OCR: a card outline bitmap inside a frame, a fill over the four
 * bands outside it, and a scan line that sweeps across the frame. drawMask recomputes the frame on
 * every draw through computeFrame, and getClipRect reuses that computation with the scale raised
 * by 0.1. The constructor loads bitmaps and paints before any draw, and setCardType reloads them.
 * After stopDrawing, both drawing and getClipRect bail out, which also ends the self-scheduling
 * scan animation.
 */
package com.evtanix.plat.kaihu.view;

import com.evtanix.plat.kaihu.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evtanix.plat.kaihu.support.QsUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

public class OcrMaskView extends View {

	private Rect frameRect;
	public static float maskScale = 0.85f;
	/**卡类型*/
	private int cardType = 5;
	private boolean vertical = true;
	private boolean showCardMask = true;
	private boolean stopped = false;
	private Paint maskPaint;

	private Bitmap cardMaskBitmap;
	private Bitmap scanLineBitmap;
	private Bitmap darkMaskBitmap;

	/**
	 * Length of the sweep drawn so far, kept across frames; it grows by 15 per draw and drops back
	 * to 0 once it reaches the frame's length.
	 */
	private int scanOffset;

	private Paint bitmapPaint;
	private Paint scanPaint;

	private Context context;

	public OcrMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadBitmaps();
		initPaints();
	}

	/**
	 * Rotates about the centre into a new filtered bitmap; on OutOfMemoryError it returns null,
	 * and drawMask and drawScanLine skip a null bitmap.
	 */
	private Bitmap rotateBitmap(Bitmap src, final int degree) {
		Matrix matrix = new Matrix();
		matrix.setRotate(degree, src.getWidth() / 2f, src.getHeight() / 2f);
		try {
			return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Types 1, 2 and 5 each pick an outline; any other type keeps whatever card bitmap was already
	 * loaded.
	 */
	private void loadCardBitmap() {
		if (cardType == 1) {
			cardMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_id_card_positive);
		} else if (cardType == 2) {
			cardMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_id_card_negative);
		} else if (cardType == 5) {
			cardMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_card_normal_mask);
		}

		// The scan line is reloaded upright on every call, so the rotation below never compounds
		// across calls.
		scanLineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.kaihu_scan_line_portrait_verti);
		if (!vertical) {
			cardMaskBitmap = rotateBitmap(cardMaskBitmap, -90);
			scanLineBitmap = rotateBitmap(scanLineBitmap, -90);
		}
	}

	private void drawMask(Canvas canvas, int left, int top, int right, int bottom) {
		if (stopped) {
			return;
		}

		frameRect = getMaskRect();
		if (null == frameRect) {
			return;
		}

		if (showCardMask) {
			if (null != cardMaskBitmap) {
				canvas.drawBitmap(cardMaskBitmap, null, frameRect, bitmapPaint);
			}
			// setColor also replaces the alpha, so setAlpha must follow it; both are reapplied
			// every draw because the other branch leaves a different colour and alpha on the
			// shared paint.
			maskPaint.setColor(getResources().getColor(R.color.black));
			maskPaint.setAlpha(0x4C);
		} else {
			if (null != darkMaskBitmap) {
				canvas.drawBitmap(darkMaskBitmap, null, frameRect, bitmapPaint);
			}
			maskPaint.setColor(getResources().getColor(R.color.ff222222));
			maskPaint.setAlpha(0xff);
		}

		// Full-width bands above and below the frame, then side bands limited to the frame's
		// height, so the whole outside is covered with no overlap.
		canvas.save();
		canvas.drawRect(left, top, right, frameRect.top, maskPaint);
		canvas.drawRect(left, frameRect.bottom, right, bottom, maskPaint);
		canvas.drawRect(left, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
		canvas.drawRect(frameRect.right, frameRect.top, right, frameRect.bottom, maskPaint);
		canvas.restore();

		drawScanLine(canvas, frameRect);
	}

	private void drawScanLine(Canvas canvas, Rect rect) {
		if (scanLineBitmap == null) {
			return;
		}

		if (rect == null) {
			return;
		}

		if (scanSrcRect == null || scanDstRect == null) {
			return;
		}

		if (vertical) {
			int length = rect.bottom - rect.top;
			scanOffset += 15;
			if (scanOffset < length) {
				canvas.save();
				// The bottom scanOffset rows of the bitmap fill the top scanOffset rows of the
				// frame, so the bitmap's lower edge leads the sweep downward; for a frame 1455
				// high, offsets 15 to 1440 are drawn, and the draw at 1455 resets to 0 and draws
				// nothing.
				scanSrcRect.set(0, scanLineBitmap.getHeight() - scanOffset, scanLineBitmap.getWidth(), scanLineBitmap.getHeight());
				scanDstRect.set(rect.left, rect.top, rect.right, rect.top + scanOffset);
				canvas.drawBitmap(scanLineBitmap, scanSrcRect, scanDstRect, scanPaint);
				canvas.restore();
			} else {
				scanOffset = 0;
			}

		} else {
			int length = rect.right - rect.left;
			scanOffset += 15;
			if (scanOffset < length) {
				canvas.save();
				scanSrcRect.set(scanLineBitmap.getWidth() - scanOffset, 0, scanLineBitmap.getWidth(), scanLineBitmap.getHeight());
				scanDstRect.set(rect.left, rect.top, rect.left + scanOffset, rect.bottom);
				canvas.drawBitmap(scanLineBitmap, scanSrcRect, scanDstRect, scanPaint);
				canvas.restore();
			} else {
				scanOffset = 0;
			}
		}

		// This delayed repaint is what drives the animation; the early returns here and in
		// drawMask skip it, so a missing bitmap or stopDrawing ends the loop.
		postInvalidateDelayed(5);
	}

	private void loadBitmaps() {
		cardMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_card_normal_mask);
		darkMaskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_card_normal_mask);
		scanLineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.kaihu_scan_line_portrait_verti);
		// When this check passes, the defaults loaded above stay, and the load that depends on
		// type and orientation is skipped.
		if (QsUtil.isQs331(context)) {
			return;
		}
		loadCardBitmap();
	}

	private void initPaints() {

		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);

		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setColor(getResources().getColor(R.color.black));
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setAlpha(0x4C);

		scanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scanPaint.setColor(getResources().getColor(R.color.black));
		scanPaint.setStyle(Paint.Style.FILL);
		scanPaint.setAlpha(0xCC);
		scanSrcRect = new Rect();
		scanDstRect = new Rect();

	}

	private Rect scanSrcRect;
	private Rect scanDstRect;

	/**
	 * Sizes the frame from the view's aspect rate. For a 1080x1920 view, rate 0.5625 is below 2/3,
	 * so rectWid is 918 and rectHei is (int)(918 / 0.63084) = 1455; with type 5 and vertical, it
	 * is centred across at left 81. For a 1920x1080 view, rate 1.78 exceeds 1.5, so rectHei is 918
	 * and rectWid is 1455, centred down at top 81.
	 */
	protected Rect computeFrame(float scale) {
		int wid = getWidth();
		int hei = getHeight();
		KaiHuLogger.debug("OcrMaskView", "mWid " + wid + " mHei " + hei);

		Rect rect;
		int rectWid;
		int rectHei;
		float rate = wid / (float) hei;
		Log.d("OcrMaskView", "rate " + rate);
		if (rate > 1) {
			if (rate > 1.5) {
				rectHei = (int) (hei * scale);
				rectWid = (int) (rectHei / 0.63084f);
			} else {
				rectWid = (int) (wid * scale);
				rectHei = (int) (rectWid * 0.63084f);
			}
		} else if (rate < 2f / 3) {
			rectWid = (int) (wid * scale);
			rectHei = (int) (rectWid / 0.63084f);
		} else {
			rectHei = (int) (hei * scale);
			rectWid = (int) (rectHei * 0.63084f);
		}

		int smallMask = context.getResources().getDimensionPixelSize(R.dimen.dimen_50_dip);
		int largeMask = context.getResources().getDimensionPixelSize(R.dimen.dimen_50_dip);

		if (cardType == 5 && vertical) {

			int left = (wid - rectWid) / 2;
			int right = left + rectWid;
			int top = (hei - smallMask - rectHei) / 3;
			int bottom = top + rectHei;
			KaiHuLogger.debug("OcrMaskView", "isVertical rect wid " + rectWid + " isVertical rect hei " + rectHei);
			rect = new Rect(left, top, right, bottom);
			rect.offset(getLeft(), getTop());
			return new Rect(left, top, right, bottom);
		} else {
			int left = (wid - largeMask - rectWid) / 3;
			int right = left + rectWid;

			int top = (hei - rectHei) / 2;
			int bottom = top + rectHei;
			KaiHuLogger.debug("OcrMaskView", "rect wid " + rectWid + " hei " + rectHei);
			rect = new Rect(left, top, right, bottom);
			rect.offset(getLeft(), getTop());
			return new Rect(left, top, right, bottom);
		}

	}

	/**
	 * 设置卡类型
	 *
	 * @param type       卡类型
	 * @param isVertical 是否竖屏
	 */
	public void setCardType(int type, boolean isVertical) {
		cardType = type;
		vertical = isVertical;
		loadCardBitmap();
	}

	protected Rect getMaskRect() {
		return computeFrame(maskScale);
	}

	/**
	 * 计算裁剪区域
	 */
	public Rect getClipRect() {
		// Returns null once stopped; otherwise it runs the same frame computation with scale 0.95
		// by default, giving a larger crop than the drawn frame.
		if (stopped) {
			return null;
		}
		return computeFrame(maskScale + 0.1f);
	}

	public int getCardType() {
		return cardType;
	}

	/**
	 * Sets the flag that drawMask and getClipRect check, then repaints so the next draw skips the
	 * overlay.
	 */
	public void stopDrawing() {
		Log.d("OcrMaskView", "setStopFlag");
		stopped = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawMask(canvas, 0, 0, getWidth(), getHeight());
		super.onDraw(canvas);
	}
}
