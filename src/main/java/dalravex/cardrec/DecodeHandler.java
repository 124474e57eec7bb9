package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;

import dalravex.exocrengine.DALRAVEXEngine;

/**
 * On the decode thread: hands preview frames and taken pictures to the engine and reports each
 * outcome to the capture screen's ScanController.
 */
final class DecodeHandler extends Handler {
	private final CaptureActivity activity;

	DecodeHandler(CaptureActivity activity) {
		super(Looper.myLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case ScanController.DECODE:
				decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case ScanController.PICTURE:
				decodePicture((byte[]) message.obj);
				break;
			case ScanController.QUIT:
				Looper.myLooper().quit();
				break;
			default:
				break;
		}
	}

	/** One NV21 frame: a card read is parsed with the frame as its picture. */
	private void decodeFrame(byte[] data, int width, int height) {
		CardInfo cardInfo = null;
		String xml = data == null ? null
				: DALRAVEXEngine.nativeRecoStreamNV21(data, width, height, CaptureHost.ENGINE_IDCARD);
		if (xml != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new YuvImage(data, ImageFormat.NV21, width, height, null)
					.compressToJpeg(new Rect(0, 0, width, height), 90, out);
			byte[] jpeg = out.toByteArray();
			Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			cardInfo = new CardInfo();
			if (!cardInfo.parse(xml, frame)) {
				cardInfo = null;
			}
		}
		reply(cardInfo != null ? ScanController.DECODE_SUCCEEDED : ScanController.DECODE_FAILED, cardInfo);
	}

	/** A taken picture (JPEG): its card corners go to the recognizer, then it is read as a still. */
	private void decodePicture(byte[] jpeg) {
		CardInfo cardInfo = null;
		Bitmap bitmap = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (bitmap != null) {
			activity.applyDetectedQuad(bitmap);
			cardInfo = CaptureHost.recognizeCard(bitmap, CardRecognizer.getInstance().getCardType());
		}
		reply(ScanController.PICTURE_DONE, cardInfo);
	}

	private void reply(int what, CardInfo cardInfo) {
		Handler controller = activity.getUiHandler();
		if (controller != null) {
			Message.obtain(controller, what, cardInfo).sendToTarget();
		}
	}
}
