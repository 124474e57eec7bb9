/*
 * The picked Uri becomes taskData, a background thread decodes it and runs the engine, and a
 * main-thread handler closes the dialog and passes the result on, which may be null.
 */
package dalravex.cardrec;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;

/**
 * Reads a picture picked from the gallery (CaptureActivity request 4133) off the UI thread, with a
 * progress dialog, and hands the card read from it to the capture screen.
 */
final class PickImageTask extends CaptureHost {
	private final CaptureActivity activity;
	private ProgressDialog dialog;
	private CardInfo result;

	PickImageTask(CaptureActivity activity) {
		this.activity = activity;
		// Built on the main looper, so the dialog and onCardRecognized run on the UI thread
		// whatever thread sends the message; any message type triggers it.
		this.taskHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				PickImageTask.this.activity.onCardRecognized(result);
			}
		};
	}

	void start(Intent data) {
		taskData = data != null ? data.getData() : null;
		dialog = ProgressDialog.show(activity, null, "正在识别，请稍候", true, false);
		new PreviewStartThread(this).start();
	}

	ProgressDialog getDialog() {
		return dialog;
	}

	@Override
	void runBackgroundTask(Object data) {
		// Cleared first, so a missing Uri yields null rather than an earlier card.
		result = null;
		if (!(data instanceof Uri)) {
			return;
		}
		Bitmap bitmap = null;
		try (InputStream in = activity.getContentResolver().openInputStream((Uri) data)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			LogUtil.warn("picked image not readable: " + e.getMessage());
		}
		// Runs even when decoding failed; recognizeCard returns null for a null bitmap.
		result = recognizeCard(bitmap, CardRecognizer.getInstance().getCardType());
	}
}
