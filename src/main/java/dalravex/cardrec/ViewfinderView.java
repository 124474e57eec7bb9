/*
 * Each draw recomputes the frame from the view size and then paints in layers: the mask on four
 * sides, the prompt stretched into the frame, the border, the corner marks, and the tip centred in
 * the band above the frame. All styling is read from the CardRecognizer singleton at draw time, so
 * a postInvalidate picks up its current settings.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the scan frame over the preview: the dimmed surround, the card frame (ID card proportions)
 * with its border and corner marks as the recognizer is set, the border-prompt picture inside it,
 * and the side tip above it.
 */
final class ViewfinderView extends View {
	/**
	 * Black at alpha 0x99, about 60% opaque, so the preview stays visible around the frame.
	 */
	private static final int MASK_COLOR = 0x99000000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private CaptureActivity activity;

	ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void attach(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CardRecognizer recognizer = CardRecognizer.getInstance();
		int width = getWidth();
		int height = getHeight();
		// 85.6 x 54 mm card, at most 80% of the height.
		int frameHeight = height * 8 / 10;
		// Width is the smaller of 90% of the view width and the card ratio applied to the height
		// cap, and the height is then derived again to keep 856:540. For example, at 1080x1920 the
		// cap is 1536, the width is min(972, 2434) = 972 and the height is 613.
		int frameWidth = Math.min(width * 9 / 10, frameHeight * 856 / 540);
		frameHeight = frameWidth * 540 / 856;
		frame.set((width - frameWidth) / 2, (height - frameHeight) / 2,
				(width + frameWidth) / 2, (height + frameHeight) / 2);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// Full-width bands above and below, plus side strips only between top and bottom, cover
		// everything outside the frame without overlap.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		Bitmap prompt = recognizer.getBitmap();
		if (prompt != null && !prompt.isRecycled()) {
			canvas.drawBitmap(prompt, null, frame, null);
		}

		int color = recognizer.getBorderColor();
		if (recognizer.isBorderVisible()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3f);
			paint.setColor(color);
			canvas.drawRect(frame, paint);
		}
		if (recognizer.isShowCorner()) {
			int corner = recognizer.dpToPixels(getContext());
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			// Each corner gets one horizontal and one vertical bar, t pixels thick and corner
			// pixels long.
			int t = 8;
			canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + t, paint);
			canvas.drawRect(frame.left, frame.top, frame.left + t, frame.top + corner, paint);
			canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + t, paint);
			canvas.drawRect(frame.right - t, frame.top, frame.right, frame.top + corner, paint);
			canvas.drawRect(frame.left, frame.bottom - t, frame.left + corner, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - corner, frame.left + t, frame.bottom, paint);
			canvas.drawRect(frame.right - corner, frame.bottom - t, frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right - t, frame.bottom - corner, frame.right, frame.bottom, paint);
		}

		String tip = recognizer.getFrontTip();
		if (tip != null) {
			paint.setStyle(Paint.Style.FILL);
			// Alpha is forced opaque, so a colour given without alpha still shows.
			paint.setColor(recognizer.getTipColor() | 0xFF000000);
			// Half the band above the frame, capped at 48; with no band the size is 32.
			paint.setTextSize(frame.top > 0 ? Math.min(frame.top * 0.5f, 48f) : 32f);
			paint.setTextAlign(Paint.Align.CENTER);
			// Baseline sits a third of the text size below the band's middle, which roughly
			// centres the glyphs vertically.
			canvas.drawText(tip, width / 2f, frame.top / 2f + paint.getTextSize() / 3f, paint);
		}
	}
}
