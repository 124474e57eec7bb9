package dalravex.cardrec;

import android.graphics.Bitmap;
import android.os.Handler;

import dalravex.exocrengine.DALRAVEXEngine;

/**
 * Work the capture screen runs off the UI thread (PreviewStartThread runs runBackgroundTask with
 * taskData, then sends message 0 to taskHandler), and the engine's reading of one still picture.
 */
abstract class CaptureHost {
	/** The engine's card type id of a second-generation ID card. */
	static final int ENGINE_IDCARD = 1000;

	Object taskData;
	Handler taskHandler;

	abstract void runBackgroundTask(Object data);

	/**
	 * Reads one still picture: the parsed card (its image is the picture), or null when the engine
	 * returns nothing or its result does not parse.
	 */
	static CardInfo recognizeCard(Bitmap bitmap, CardRecognizer.CardType cardType) {
		if (bitmap == null) {
			return null;
		}
		int engineType = ENGINE_IDCARD;
		switch (cardType) {
			case DALRAVEXCardTypeIDCARD:
				engineType = ENGINE_IDCARD;
				break;
		}
		String xml = DALRAVEXEngine.nativeRecoStillImage(bitmap, engineType);
		if (xml == null) {
			return null;
		}
		CardInfo cardInfo = new CardInfo();
		return cardInfo.parse(xml, bitmap) ? cardInfo : null;
	}
}
