/*
 * Draws a viewfinder overlay: a mask image stretched into a crop rectangle, translucent bands
 * covering everything outside it, and a scan-line image that grows across the rectangle. ocrType
 * and vertical choose which drawable loadMask decodes and where computeCropRect places the
 * rectangle, and setMode changes both and reloads. onDraw recomputes the rectangle from the view
 * size and the static cropRatio on every draw. drawScanLine advances scanOffset and posts the next
 * invalidate, so the animation keeps itself running.
 */
package dalravex.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class OcrMaskView extends View 
{
	/**
	 * Types 5, 1 and 2 each select their own drawable in loadMask, and only type 5 with vertical
	 * gets the vertical layout in computeCropRect.
	 */
	private int ocrType = 5;
	private boolean vertical = true;
	private Rect displayRect;
	private Paint bitmapPaint;
	private Bitmap maskBitmap, altMaskBitmap, scanLineBitmap;
	private Context context;
	private boolean useNormalMask = true;
	private Paint maskPaint;
	private Paint scanPaint;
	private Rect scanSrcRect, scanDestRect;
	/**
	 * Pixels the scan line has grown, carried between frames; reset to 0 once it passes the
	 * rectangle's extent.
	 */
	private int scanOffset;
	
	/**
	 * Static, so a change applies to every instance on its next draw; it scales the width or
	 * height of the crop rectangle, depending on the aspect-ratio branch.
	 */
	public static float cropRatio = 0.85f; 
	
	/**
	 * 按识别类型创建蒙层视图
	 * @param context
	 * @param type 识别类型
	 */
	public OcrMaskView(Context context, int type) {
		super(context);
		ocrType = type;
		// context must be set before loadBitmaps, because loadBitmaps and loadMask read it.
		this.context = context;
		loadBitmaps();
		initPaints();
	}
	
	/**
	 * The XML constructor keeps ocrType 5 and vertical true until setMode is called.
	 */
	public OcrMaskView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		loadBitmaps();
		initPaints();
	}
		
	/**
	 * 装载蒙层提示位图
	 */
	private void loadMask()
	{
		// For any type other than 5, 1 or 2, maskBitmap keeps what it already held.
		if (this.ocrType == 5) {
			maskBitmap = BitmapFactory.decodeResource(context.getResources(),
					ResourceUtil.getResourceId("drawable", "ths_kaihu_card_normal_mask"));
		} else if (this.ocrType == 1) {
			maskBitmap = BitmapFactory.decodeResource(context.getResources(),
					ResourceUtil.getResourceId("drawable", "ths_kaihu_id_card_positive"));
		} else if (this.ocrType == 2) {
			maskBitmap = BitmapFactory.decodeResource(context.getResources(),
					ResourceUtil.getResourceId("drawable", "ths_kaihu_id_card_negative"));
		}
		debug.log.DebugLogger.log("dalravexDebug:ocrType" + this.ocrType);
		debug.log.DebugLogger.log("dalravexDebug:mIdCardPic" + (maskBitmap==null));
		debug.log.DebugLogger.log("dalravexDebug:isVertical" + this.vertical);
		if (this.vertical) {
		}

	}
	
	/**
	 * 读取蒙层位图及扫描线位图
	 */
	private void loadBitmaps()
	{
		// Both fields decode the same drawable; loadMask at the end may then replace maskBitmap
		// according to ocrType.
		maskBitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil.getResourceId("drawable", "ths_kaihu_card_normal_mask"));
		altMaskBitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil.getResourceId("drawable", "ths_kaihu_card_normal_mask"));
		scanLineBitmap = BitmapFactory.decodeResource(context.getResources(),
				ResourceUtil.getResourceId("drawable", "ths_kaihu_scan_line_portrait_verti"));
		loadMask();
	}
	private void initPaints()
	{
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);
		
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Black at alpha 76 of 255 (about 30%); setColor also sets alpha, so setAlpha has to come
		// after it.
		maskPaint.setColor(getResources().getColor(ResourceUtil.getResourceId("color", "black")));
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setAlpha(76); 
		
		scanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		scanPaint.setColor(getResources().getColor(ResourceUtil.getResourceId("color", "black")));
		scanPaint.setStyle(Paint.Style.FILL);
		// Alpha 204 of 255 draws the scan-line bitmap at about 80% opacity.
		scanPaint.setAlpha(204); 
		
		scanDestRect = new Rect();
		scanSrcRect = new Rect();
	}
	/**
	 * 设置识别类型及方向，并重新装载蒙层
	 * @param type 识别类型
	 * @param direction 是否竖向
	 */
	public void setMode(int type, boolean direction)
	{
		ocrType = type;
		vertical = direction;
		
		// The new vertical value reaches the crop rectangle on the next draw, which the scan-line
		// loop already schedules.
		loadMask();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		int w = getWidth();
		int h = getHeight();
		
		// 集中绘制
		displayRect = getCropRect();
		
		// 绘制取景框内的蒙层图片，并准备外围蒙层画笔
		if (useNormalMask)
		{
			if(maskBitmap != null)
			canvas.drawBitmap(maskBitmap, null, displayRect, bitmapPaint);

			// Color and alpha are reset on every draw because the other branch changes both on the
			// shared maskPaint.
			maskPaint.setColor(getResources().getColor(ResourceUtil.getResourceId("color", "black")));
			maskPaint.setAlpha(76);
		}
		else
		{
			if(altMaskBitmap != null)
			canvas.drawBitmap(altMaskBitmap, null, displayRect, bitmapPaint);

			maskPaint.setColor(getResources().getColor(ResourceUtil.getResourceId("color", "ff222222")));
			maskPaint.setAlpha(255);
		}
		
		// 绘制四个蒙层
		canvas.save();
		// The top and bottom bands span the full width, and the side pieces only span top to
		// bottom, so no area is painted twice with a darker alpha.
		canvas.drawRect(0, 0, w, displayRect.top, maskPaint);
		canvas.drawRect(0, displayRect.bottom, w, h, maskPaint);
		canvas.drawRect(0, displayRect.top, displayRect.left, displayRect.bottom, maskPaint);
		canvas.drawRect(displayRect.right, displayRect.top, w, displayRect.bottom, maskPaint);
		canvas.restore();
		//------------------------------------------------------------//

		drawScanLine(canvas, displayRect);
		super.onDraw(canvas);
	}
	
	/**
	 * 绘制扫描线动画
	 * @param canvas
	 * @param rect 目标展示区域
	 */
	private void drawScanLine(Canvas canvas, Rect rect)
	{
		if(scanLineBitmap == null)
			return;

		// Example with a rectangle 400 high: scanOffset runs 15, 30 … 390, each frame stretching
		// the bottom scanOffset rows of the bitmap into the top of the rectangle; at 405 nothing
		// is drawn and it resets to 0.
		if (vertical) {
			int max = rect.bottom - rect.top;
			scanOffset += 15;
			if (scanOffset < max) 
			{
				canvas.save();
				// 准备源
				scanSrcRect.set(0, scanLineBitmap.getHeight() - scanOffset,
						scanLineBitmap.getWidth(), scanLineBitmap.getHeight());
				// 准备目标
				scanDestRect.set(rect.left, rect.top, rect.right, rect.top
						+ scanOffset);

				canvas.drawBitmap(scanLineBitmap, scanSrcRect, scanDestRect,
						scanPaint);
				canvas.restore();
			} else {
				scanOffset = 0;
			}

		} else {
			// Same as the vertical branch, but the rightmost scanOffset columns are stretched into
			// the left part of the rectangle.
			int max = rect.right - rect.left;
			scanOffset += 15;
			if (scanOffset < max) {
				canvas.save();
				// 准备源
				scanSrcRect.set(scanLineBitmap.getWidth() - scanOffset, 0,
						scanLineBitmap.getWidth(), scanLineBitmap.getHeight());
				// 准备目标
				scanDestRect.set(rect.left, rect.top, rect.left + scanOffset,
						rect.bottom);

				canvas.drawBitmap(scanLineBitmap, scanSrcRect, scanDestRect,
						scanPaint);
				canvas.restore();
			} else {
				scanOffset = 0;
			}
		}
		
		// 延迟5ms推进扫描线
		postInvalidateDelayed(5);
	}
	
	/**
	 * 按 cropRatio 计算取景框
	 * @return
	 */
	protected Rect getCropRect() {
		return computeCropRect(cropRatio);
	}
	
	protected Rect computeCropRect(float ratio) {
		int w = getWidth();
		int h = getHeight();
		float ar = (float)w / h;
		Rect rect = null;
		int deltaW = 0;
		int deltaH = 0;
		// The branch picks the side that keeps the derived side inside the view. With ratio 0.85
		// and ar above 1.5, deltaW is about 1.35 times h, which is below w.
		if (ar > 1.0f)
		{
			if (ar > 1.5) 
			{
				deltaH = (int) (h * ratio);
				deltaW = (int) (deltaH / 0.63084f);
			}else{
				deltaW = (int) (w * ratio);
				deltaH = (int) (deltaW * 0.63084f);
			}
		}
		else
		{
			if (ar < 1 / 1.5f) 
			{
				// Example 1080x1920 (ar 0.5625): deltaW = 918 and deltaH = (int)(918 / 0.63084) =
				// 1455.
				deltaW = (int) (w * ratio);
				deltaH = (int) (deltaW / 0.63084f);
			}
			else
			{
				deltaH = (int) (h * ratio);
				deltaW = (int) (deltaH * 0.63084f);
			}
		}
		// The same dimension is reserved below the rectangle in the vertical layout, or to its
		// right otherwise.
		int del_h = context.getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "dimen_50_dip"));
		int del = context.getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "dimen_50_dip"));
		if (ocrType == 5 && vertical == true)
		{
			int left = (w - deltaW) / 2;
			int right = left + deltaW;
			// The free height is split one third above and two thirds below. In the 1080x1920
			// example, with 150 px reserved: left 81, top (1920 − 150 − 1455) / 3 = 105, bottom
			// 1560.
			int top = (h - del_h - deltaH) / 3; // 纵向预留 dimen_50_dip
			int bottom = top + deltaH;
			Rect retR = new Rect(left,top, right, bottom);
			retR.offset(getLeft(), this.getTop());
			rect = new Rect(left, top, right, bottom);
		} else {
			// The horizontal counterpart: one third of the free width goes to the left of the
			// rectangle, and the rectangle is centered vertically.
			int left = (w - del - deltaW) / 3; // 横向预留 dimen_50_dip
			int right = left + deltaW;
			int top = (h - deltaH) / 2;
			int bottom = top + deltaH;
			Rect retR = new Rect(left,top, right, bottom);
			retR.offset(getLeft(), this.getTop());
			rect = new Rect(left, top, right,bottom);
		}

		// A new Rect in the view's own coordinates on each call.
		return rect;
	}
}
