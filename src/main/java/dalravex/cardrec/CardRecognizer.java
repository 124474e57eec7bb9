/*
 * Holds one process-wide set of scan settings and the current scan session, and turns recognition
 * output into callbacks. start stores the ScanCallback and card type, probes the camera and
 * launches CaptureActivity. Package-private getters expose the settings. After setCardInfo and
 * setScanState record an outcome, dispatchScanResult or finishWithResult converts the shared
 * CardInfo into an EXIDCardResult for the ScanCallback or the ResultListener. recognize does the
 * same conversion right away for a still Bitmap. The static cardInfo slot carries the result
 * between these steps, and both delivery paths clear it after reporting.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.util.IntentUtil;

import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.DALRAVEXEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import sdk.callback.RecognizeCallback;
import sdk.callback.ResultListener;
import sdk.callback.ScanCallback;

/**
 * 卡证识别类
 * 
 *
 */
public class CardRecognizer {
	/**
	 * Repeats the field initializer values for the tip, border and result settings and puts a
	 * fresh CardInfo into the static slot. Only InstanceHolder calls it, so this runs once, on the
	 * first getInstance.
	 */
	private CardRecognizer() {
		this.corners = null;
		this.scanState = ScanState.SCAN_SUCCESS;
		this.imagePath = null;
		this.imageMode = 10;
		this.resultEnabled = true;
		this.tipColor = 0xFF1A6CC7;
		this.frontTip = "请将身份证放在屏幕中央，正面朝上";
		this.backTip = "请将身份证放在屏幕中央，背面朝上";
		this.borderColor = 0xFF1A6CC7;
		CardRecognizer.cardInfo = new CardInfo();
	}

	/**
	 * @return The one and only CardRecognizer object.
	 */
	public static CardRecognizer getInstance()
	{
		// Holder idiom: the JVM initializes InstanceHolder, and so builds the instance, on the
		// first call here, and class initialization runs once even if several threads call at the
		// same time.
		return InstanceHolder.instance;
	}

	public static void init()
	{
	}

	private static class InstanceHolder
	{
		private static CardRecognizer instance = new CardRecognizer();
	}

	/**
	 * Set by start to the plugin context derived from the caller's context, not the caller's
	 * context itself.
	 */
	private Context context;
	/**
	 * Non-null means the scan uses the app's own view; hasCustomView and getCachedView read it.
	 */
	private View view = null;

	/**
	 * Gates notifyProgress: progress reaches the listener only while this is true.
	 */
	private boolean scanning = false;
	private boolean paused = false;
	private int frameSize = 400;
	private String backgroundWarning = "不要再相似背景环境使用";
	private int minSize = 40;
	private int hintColor = 0xFFFFFF;
	private boolean cropping = false;
	private boolean saveImage = true;

	private final int flagFirst = 1;
	private final int flagSecond = 2;
	private final int flagThird = 4;
	private final int flagFourth = 8;

	/**
	 * Held weakly so this long-lived singleton does not keep a finished capture screen from being
	 * collected.
	 */
	private WeakReference<CaptureActivity> activityRef;
	private ScanCallback callback;
	/**
	 * Receiver for sendBitmap, notifyProgress and helpDeliverResult; releaseEngine releases it and
	 * sets it to null.
	 */
	private ResultListener listener;
	private Bitmap bitmap;
	private Handler handler;

	/**
	 * isTimedScan treats any positive value as a timed scan; zero or a negative value means no
	 * timeout.
	 */
	private long timeout = 10000;
	private boolean cornerDetected = false;
	private boolean borderVisible = true;
	private int tolerance = 40;
	private String cornerTip = "缺角，请放置到屏幕中间";
	private String distortionTip = "变形过大，请放正一点";
	private String distanceTip = "距离太远，请靠近屏幕一些";
	private boolean showCorner = true;
	private boolean showHint = true;
	private boolean flashEnabled = false;
	private boolean torchOn = false;
	/**
	 * Chosen by start; CardType has a single constant, so every switch on it has one case.
	 */
	private CardType cardType = CardType.DALRAVEXCardTypeIDCARD;

	private boolean vibrate = true;
	private boolean faceCheck = true;
	/**
	 * Screens registered by addActivity; finishActivities finishes them all together and then
	 * empties the list.
	 */
	List<Activity> activities = new ArrayList<Activity>();

	private Bitmap frontImage = null;
	private Bitmap backImage = null;
	private double[] corners = null;
	private ScanState scanState = ScanState.SCAN_SUCCESS;
	private String imagePath = null;
	/**
	 * Frame count set by setImageMode, always kept within 1..20; 10 until it is changed.
	 */
	private int imageMode = 10;

	private boolean resultEnabled = true;
	private int tipColor = 0xFF1A6CC7;
	private String frontTip = "请将身份证放在屏幕中央，正面朝上";
	private String backTip = "请将身份证放在屏幕中央，背面朝上";
	private int borderColor = 0xFF1A6CC7;

	/**
	 * Shared result slot, static so that the constructor, setCardInfo and recognize all write the
	 * same value. The delivery methods read it and then set it to null, so each result is reported
	 * once.
	 */
	private static CardInfo cardInfo = null;

	/**
	 * Probes the default camera by opening it and writing back its own parameters; on success it
	 * releases the camera and returns true. If open() throws or returns null, or the parameter
	 * round trip throws, the catch releases any opened camera and leaves camera null, so the
	 * method returns false.
	 */
	private static boolean isCameraAvailable()
	{
		Camera camera = null;
		boolean isCameraAvailable = false;
		try {
			camera = Camera.open();
			camera.setParameters(camera.getParameters());
			isCameraAvailable = true;
		} catch (Exception e) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}

		if (camera == null) {
			return false;
		}

		if (isCameraAvailable) {
			camera.release();
		}
		return isCameraAvailable;
	}

	/**
	 * Dropped when no listener is set or the bitmap is null.
	 */
	public void sendBitmap(Bitmap bitmap)
	{
		if (listener != null && null != bitmap)
			listener.onBitmap(bitmap);
	}

	/**
	 * 设置拍照识别模式
	 * 
	 * @param enabled
	 */
	public void setCaptureEnabled(boolean enabled)
	{
		// Also the value canRetry returns.
		saveImage = enabled;
	}

	/**
	 * 设置是否做识别
	 * 
	 * @param enabled
	 */
	public void setRecognizeEnabled(boolean enabled)
	{
		resultEnabled = enabled;
	}



	/**
	 * start always sets this back to true, so a value set earlier lasts only until the next start.
	 */
	void setFaceCheck(boolean faceCheck)
	{
		this.faceCheck = faceCheck;
	}

	String getImagePath()
	{
		return imagePath;
	}

	/**
	 * @param showHint
	 *            the showHint to set
	 */
	public void setShowHint(boolean showHint)
	{
		this.showHint = showHint;
	}

	/**
	 * @return the timeout
	 */
	long getTimeout()
	{
		return timeout;
	}

	String getBackTip()
	{
		return backTip;
	}

	String getFrontTip()
	{
		return frontTip;
	}

	int getTipColor()
	{
		return tipColor;
	}

	int getMinSize()
	{
		return minSize;
	}

	CardType getCardType()
	{
		return cardType;
	}

	boolean isScanning()
	{
		return scanning;
	}

	boolean isResultEnabled()
	{
		return resultEnabled;
	}

	boolean isFaceCheck()
	{
		return faceCheck;
	}

	boolean isPaused()
	{
		return paused;
	}

	boolean isCropping()
	{
		return cropping;
	}

	boolean isShowCorner()
	{
		return showCorner;
	}

	boolean isShowHintEnabled()
	{
		return showHint;
	}

	boolean isBorderVisible()
	{
		return borderVisible;
	}

	boolean isCornerDetected()
	{
		return cornerDetected;
	}

	/**
	 * Reports the recorded scanState to the ScanCallback. On SCAN_SUCCESS it builds an
	 * EXIDCardResult from cardInfo's items and calls onCardResult and then onCardInfo. If cardInfo
	 * is null it sends onBitmapResult with a null bitmap and returns at once. SCAN_CANCEL maps to
	 * onScanCanceled and SCAN_FAILED to onBitmapResult. Except for that early return, the method
	 * ends by clearing cardInfo and setting the state to SCAN_FAILED, so a second dispatch with no
	 * new setScanState reports failure.
	 */
	private void helpDispatchResult()
	{
		switch (scanState) {
		case SCAN_SUCCESS:
			if (null == cardInfo) {
				if (null != callback) {
					callback.onBitmapResult(scanState, (Bitmap) null);
				}
				return;
			}
			EXIDCardResult result = null;
			switch (cardType) {
			case DALRAVEXCardTypeIDCARD:
				result = new EXIDCardResult();
				result.setBitmaps(cardInfo.cardImage, cardInfo.originalImage);
				result.occlusion = cardInfo.occlusion;

				// Items are matched by keyword, and a later item with the same keyword overwrites
				// the earlier fields. A rect string is split into left, top, right, bottom in that
				// order: "10,20,110,60" gives a 100 by 40 Rect. A string with fewer than four
				// parts, or one that is not a number, throws out of this method.
				for (RecoItem item : cardInfo.items) {
					if (item.keyWord.equals("姓名")) {
						// type becomes 1 when a name field is present and 2 when an issuing-office
						// field is present. If the list holds both, whichever comes later sets the
						// final value.
						result.type = 1;
						result.name = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.nameRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
											Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("性别")) {
						result.sex = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.sexRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
											Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("民族")) {
						result.nation = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.nationRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
								Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("住址")) {
						result.address = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.addressRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
								Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("公民身份号码")) {
						result.cardNum = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.cardNumRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
								Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					// The birth date carries only text; no rectangle is parsed for it.
					if (item.keyWord.equals("出生日期")) {
						result.birth = item.ocrText;
					}
					// The face area carries only a rectangle and no text.
					if (item.keyWord.equals("人脸区域")) {
						String[] coordArray = item.rect.split(",");
						result.faceRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
								Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("签发机关")) {
						result.type = 2;
						result.office = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.officeRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
								Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("有效日期")) {
						result.validDate = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.validDateRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
								Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
				}
				break;
			}
			// Both calls receive the same scanState.
			if (null != callback) {
				callback.onCardResult(scanState, result);
				callback.onCardInfo(scanState, cardInfo);
			}
			break;
		case SCAN_CANCEL:
			if (null != callback) {
				callback.onScanCanceled(scanState);
			}
			break;
		case SCAN_FAILED:
			if (null != callback) {
				callback.onBitmapResult(scanState, (Bitmap) null);
			}
			break;
		default:
			break;
		}

		cardInfo = null;

		setScanState(ScanState.SCAN_FAILED);

	}

	void dispatchScanResult()
	{
		helpDispatchResult();
	}

	/**
	 * Hands the result set last to the ResultListener of a scan shown in the app's own view; a
	 * scan that read no card delivers the failure.
	 */
	void finishWithResult()
	{
		helpDeliverResult(cardInfo != null);
	}

	/**
	 * True while the scan has what a recreated capture screen needs to report to: a callback or a
	 * listener.
	 */
	Object getSessionData()
	{
		// Prefers the ScanCallback, returns the ResultListener only when no callback is set, and
		// returns null when neither is set.
		return callback != null ? callback : listener;
	}

	boolean hasCustomView()
	{
		return view != null;
	}

	View getCachedView()
	{
		return view;
	}

	/**
	 * In photo capture mode a timed-out scan stays open, so the card can still be taken as a
	 * picture; otherwise it ends as failed.
	 */
	boolean canRetry()
	{
		return saveImage;
	}

	boolean isTimedScan()
	{
		return timeout > 0;
	}

	/** No caller switches the capture screen to FLAG_SECURE. */
	boolean isSecureMode()
	{
		return false;
	}

	/** A result waiting in the app's own view pauses the scan until it is resumed. */
	void setPendingResult(boolean pending)
	{
		paused = pending;
	}

	/** The context the scan was started with: the capture screen looks its resources up there. */
	Context getContext()
	{
		return context;
	}

	/**
	 * Lets the listener free its resources and then drops it. After this, sendBitmap,
	 * notifyProgress and helpDeliverResult skip the listener.
	 */
	void releaseEngine()
	{
		if (listener != null){
			listener.release();
			listener = null;
		}
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public int getImageMode()
	{
		return imageMode;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void setFrontTip(String tip)
	{
		this.frontTip = tip;
	}

	public void setBackTip(String tip)
	{
		this.backTip = tip;
	}

	/**
	 * Also caches the activity's handler. Passing null clears the handler, and the reference then
	 * holds null.
	 */
	void bindActivity(CaptureActivity activity)
	{
		this.activityRef = new WeakReference<CaptureActivity>(activity);
		this.handler = activity != null ? activity.getHandler() : null;
	}

	/**
	 * Listener-side counterpart of helpDispatchResult: it applies the same keyword-to-field
	 * mapping and calls onCardResult before onCardInfo. On failure the listener receives null for
	 * both. It leaves scanState unchanged. Callers must pass true only when cardInfo is set, as
	 * finishWithResult does, because the success branch reads cardInfo at once.
	 */
	void helpDeliverResult(boolean success)
	{
		if (success) {
			EXIDCardResult result = null;
			switch (cardType) {
			case DALRAVEXCardTypeIDCARD:
				result = new EXIDCardResult();
				result.setBitmaps(cardInfo.cardImage, cardInfo.originalImage);
				result.occlusion = cardInfo.occlusion;

				for (RecoItem item : cardInfo.items) {
					if (item.keyWord.equals("姓名")) {
						result.type = 1;
						result.name = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.nameRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
											Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("性别")) {
						result.sex = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.sexRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
											Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("民族")) {
						result.nation = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.nationRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
								Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("住址")) {
						result.address = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.addressRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
								Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("公民身份号码")) {
						result.cardNum = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.cardNumRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
								Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("出生日期")) {
						result.birth = item.ocrText;
					}
					if (item.keyWord.equals("人脸区域")) {
						String[] coordArray = item.rect.split(",");
						result.faceRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
								Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("签发机关")) {
						result.type = 2;
						result.office = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.officeRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
								Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("有效日期")) {
						result.validDate = item.ocrText;
						String[] coordArray = item.rect.split(",");
						result.validDateRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
								Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
				}
				break;
			}


			if (listener != null){
                listener.onCardResult(result);
                listener.onCardInfo(cardInfo);
            }
		} else {
	    	if (listener != null){
                listener.onCardResult((Parcelable)null);
                listener.onCardInfo((CardInfo)null);
            }

		}

		// Cleared on both branches, so a repeat call reports nothing new.
		cardInfo = null;
	}

	void addActivity(Activity activity)
	{
		activities.add(activity);
	}

	/**
	 * Finishes every registered screen, then empties the list so a later call does not finish them
	 * again.
	 */
	void finishActivities()
	{
		if (!activities.isEmpty()) {
			for (Activity activity : activities) {
				activity.finish();
			}
		}
		activities.clear();
	}

	void setCorners(double[] corners)
	{
		this.corners = corners;
	}

	void setScanState(ScanState scanState)
	{
		this.scanState = scanState;
	}

	/**
	 * cardInfo is static, so this.cardInfo writes the shared slot that the delivery methods read.
	 */
	void setCardInfo(CardInfo cardInfo)
	{
		this.cardInfo = cardInfo;
	}
	
	/**
	 * The callback is stored before the camera probe, so it must be non-null: a failed probe
	 * reports through callback.onCameraDenied and launches nothing. On success the capture screen
	 * is started with the caller's context, and the plugin context is stored afterwards.
	 */
	public void start(ScanCallback callback, Context context, CardType cardType)
	{
		this.cardType = cardType;
		setFaceCheck(true);
		this.callback = callback;
		if (isCameraAvailable()) {
			Intent intent = new Intent(context, CaptureActivity.class);
			IntentUtil.startIntent(context,intent);
			this.context = PluginUtils.getPluginContext(context);
		} else {
			callback.onCameraDenied();
		}
	}

	/**
	 * frameCount is clamped to 1..20, so 0 becomes 1 and 35 becomes 20. The clamped value is
	 * stored as imageMode and passed to the engine together with the fixed first argument 12.
	 */
	public void setImageMode(ImageMode imageMode, int frameCount)
	{
		if (frameCount < 1)
			frameCount  = 1;
		if (frameCount > 20)
			frameCount = 20;
		this.imageMode = frameCount;
		DALRAVEXEngine.nativeSetExtractImageMode2(12, frameCount);
	}


	public void setImagePath(String path)
	{
		imagePath = path;
	}

	/**
	 * Runs synchronously for a still bitmap. CaptureHost.recognizeCard does the recognition, and
	 * the result goes into the shared cardInfo, which is not cleared here. The items are then
	 * converted with the same keyword mapping. Unlike the other paths, onCardInfo is called before
	 * onCardResult. A null result calls onRecognizeFailed with the source bitmap. A null listener
	 * skips all reporting, but cardInfo is still set.
	 */
	public void recognize(RecognizeCallback listener, Bitmap src, CardType cardType)
	{
		CardInfo result = CaptureHost.recognizeCard(src, cardType);
		cardInfo = result;
		if (result != null) {
			EXIDCardResult r = null;
			switch (cardType) {
			case DALRAVEXCardTypeIDCARD:
				r = new EXIDCardResult();
				// Both bitmaps come from cardInfo.cardImage, because a still bitmap has no separate
				// page image.
				r.setBitmaps(cardInfo.cardImage, cardInfo.cardImage);
				r.occlusion = cardInfo.occlusion;
				for (RecoItem item : cardInfo.items) {
					if (item.keyWord.equals("姓名")) {
						r.type = 1;
						r.name = item.ocrText;
						String[] coordArray = item.rect.split(",");
						r.nameRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
							Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("性别")) {
						r.sex = item.ocrText;
						String[] coordArray = item.rect.split(",");
						r.sexRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
							Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("民族")) {
						r.nation = item.ocrText;
						String[] coordArray = item.rect.split(",");
						r.nationRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
							Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("住址")) {
						r.address = item.ocrText;
						String[] coordArray = item.rect.split(",");
						r.addressRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
							Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("公民身份号码")) {
						r.cardNum = item.ocrText;
						String[] coordArray = item.rect.split(",");
						r.cardNumRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
							Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("出生日期")) {
						r.birth = item.ocrText;
					}
					if (item.keyWord.equals("人脸区域")) {
						String[] coordArray = item.rect.split(",");
						r.faceRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
							Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("签发机关")) {
						r.type = 2;
						r.office = item.ocrText;
						String[] coordArray = item.rect.split(",");
						r.officeRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
							Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
					if (item.keyWord.equals("有效日期")) {
						r.validDate = item.ocrText;
						String[] coordArray = item.rect.split(",");
						r.validDateRect = new Rect(Integer.parseInt(coordArray[0]),Integer.parseInt(coordArray[1]),
							Integer.parseInt(coordArray[2]),Integer.parseInt(coordArray[3]));
					}
				}
				Log.i("TAG", r.name+"");
				break;
			}
			
			if (listener != null) {
				listener.onCardInfo(cardInfo);
				listener.onCardResult(r);
			}
		} else {
			if (listener != null)
				listener.onRecognizeFailed(src);
		}

	}

	int getBorderColor()
	{
		// For example, a stored 0x001A6CC7 reads back as 0xFF1A6CC7.
		return borderColor | 0xFF000000; // 确保 alpha 通道不透明
	}

	public void setTipColor(int tipColor)
	{
		this.tipColor = tipColor;
	}

	public void setShowCorner(boolean enabled)
	{
		showCorner = enabled;
	}

	public void setBorderVisible(boolean borderVisible)
	{
		this.borderVisible = borderVisible;
	}

	/**
	 * Dropped unless scanning is true and a listener is set.
	 */
	public void notifyProgress(float progress)
	{
		if (this.scanning&& listener != null)
			listener.onProgress(progress);
	}

	/**
	 * Converts a fixed 35 dp to pixels for the context's screen density, rounding to the nearest
	 * pixel. At density 2.0, 35*2+0.5 = 70.5 truncates to 70; at 1.5, 52.5+0.5 gives 53.
	 */
	int dpToPixels(Context context)
	{
		float scale = context.getResources().getDisplayMetrics().density;

		return  (int) (35 * scale + 0.5f);

	}

	public enum ImageMode {
		IMAGEMODE_LOW, IMAGEMODE_MEDIUM, IMAGEMODE_HIGH
	};

	public enum CardType {
		DALRAVEXCardTypeIDCARD
	};

}
