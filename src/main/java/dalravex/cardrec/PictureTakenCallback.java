/*
 * Handles a captured still picture: it decodes the bytes into an ARGB_8888 bitmap, asks the native
 * engine for the card's corners, then posts the bitmap and a finished message to the activity's
 * handler. The activity reference serves one capture only, so setActivity must be called before
 * each one, and each path that posts to the activity clears it afterwards.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Message;

import dalravex.exocrengine.DALRAVEXEngine;

final class PictureTakenCallback implements Camera.PictureCallback {
	private static final String TAG = PreviewFrameCallback.class.getSimpleName();

	private CaptureActivity activity = null;

	void setActivity(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (activity == null) { return; }

		double[] quad = new double[8];

		activity.onPictureCaptured();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// A missing or undecodable picture still ends the capture with picture_finished, but
		// without sending a bitmap.
		if (bitmap == null) {
			Message.obtain(activity.getHandler(), R.id.picture_finished).sendToTarget();
			activity = null;
			return;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		LogUtil.debug("pic-width:" + width + "pic-height:" + height);

		// The native call writes the detected corners into quad in place.
		DALRAVEXEngine.nativeDetectCardQuadStill(bitmap, quad, 1000);

		LogUtil.debug("a[0]:" + quad[0] + "\na[1]:" + quad[1] + "\na[2]:" + quad[2]
				+ "\na[3]:" + quad[3] + "\na[4]:" + quad[4] + "\na[5]:" + quad[5]
				+ "\na[6]:" + quad[6] + "\na[7]:" + quad[7]);

		// All zeros means no corners were found, so the full image is used instead: for a
		// 1600x1200 picture that gives (0,0), (1600,0), (0,1200), (1600,1200). These fallback
		// corners are not passed to CardRecognizer.
		if (quad[0] == 0 && quad[1] == 0 && quad[2] == 0 && quad[3] == 0 && quad[4] == 0
				&& quad[5] == 0 && quad[6] == 0 && quad[7] == 0) {
			quad[0] = 0;
			quad[1] = 0;
			quad[2] = width;
			quad[3] = 0;
			quad[4] = 0;
			quad[5] = height;
			quad[6] = width;
			quad[7] = height;
		} else {
			CardRecognizer.getInstance().setCorners(quad);
		}

		if (data != null) {
			Message message = Message.obtain(activity.getHandler(), R.id.picture_bitmap, bitmap);
			message.sendToTarget();
		}

		// Both messages go to the same handler, so picture_finished is queued after
		// picture_bitmap.
		Message message = Message.obtain(activity.getHandler(), R.id.picture_finished);
		message.sendToTarget();

		activity = null;
	}
}
