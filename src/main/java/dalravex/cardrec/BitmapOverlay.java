/*
 * Draws a raw mask bitmap resource onto a canvas, scaled to an x-by-y box that is shifted up and
 * left by half its size so the mask is centred on the canvas's current origin.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

class BitmapOverlay {
	private float x;
	private float y;
	@SuppressWarnings("unused")
	private boolean enabled = false;

	public BitmapOverlay(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The bitmap is decoded again on each call, and save/restore keeps the translation from
	 * affecting later drawing on the same canvas.
	 */
	public void draw(Canvas canvas, Context context) {
		canvas.save();
		Bitmap bitmap = BitmapFactory.decodeResource (context.getResources(), ResourceHelper.getResourceId("raw", "mask_bitmap"));
		canvas.translate(-x/2, -y/2);//将画纸坐标原点移动到(-x/2, -y/2)
		this.drawBitmap(canvas, bitmap, 0, 0, (int)x, (int)y, 0, 0);//绘制遮罩图片
		canvas.restore();//恢复之前保存的画纸状态
	}

	public void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int xoffset, int yoffset) {
		Rect src = new Rect();
		Rect dst = new Rect();

		src.left = xoffset;
		src.top = yoffset;
		src.right = xoffset + w;
		src.bottom = yoffset + h;

		dst.left = x;
		dst.top = y;
		dst.right = x + w;
		dst.bottom = y + h;

		// The null source rectangle scales the whole bitmap into dst; for example, x=y=0, w=200,
		// h=100 gives a dst of (0,0)-(200,100).
		canvas.drawBitmap(bitmap, null, dst, null);
	}
}
