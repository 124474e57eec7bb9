/*
 * Shows a screen-sized preview of a photo from the camera plugin and, on confirmation, hands the
 * photo to AdvancedUploadImage, then passes the result JSON to the page by calling the JS function
 * imgState on the static web view. onCreate reads the image type, user id, upload URL and cookie
 * from the start intent, derives the local file name, decodes the photo on a worker thread and
 * inflates the preview on the UI handler. picStateHandler is where results arrive: message 2 ends
 * the screen after a load failure, and message 3 carries a JSONObject result. The close button
 * relaunches the camera, whose result returns through onActivityResult with request code 1 and
 * runs the same decode path. A connectivity receiver, registered in onCreate and unregistered in
 * onDestroy, ends the screen when the network drops.
 */
package com.jalvirex.mobile.account_pa.image;

import com.solvator.app.sdk.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pingan.paphone.GlobalConstants;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.jalvirex.mobile.account_pa.camera.CameraActivity;
import com.jalvirex.mobile.account_pa.camera.CameraCommonUtil;
import com.jalvirex.mobile.account_pa.tasks.AdvancedUploadImage;
import com.jalvirex.mobile.account_pa.tools.PictureUtils;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.utils.PLogger;
import com.jalvirex.mobile.account_pa.views.KHWebView;

import java.io.File;

import org.json.JSONObject;

public class AdvancedImageUploadCameraActivity extends DLBasePluginActivity implements View.OnClickListener {

	private static final String				TAG				= "ADUploadCameraActivity";
	TextView								tvbut_ok;
	ImageView								img_preview;
	TextView								tv_close;
	int										action;
	/**
	 * Static page bridge shared across instances; dealUploadResut sets it to null after delivering
	 * one result, so it has to be assigned again before the next result is sent.
	 */
	public static KHWebView					mKhWebView		= null;
	String									userId, cameraUrl, imgType;
	private String							coockie			= "";
	/**
	 * Built in onCreate as userId_imgType.jpg under CameraCommonUtil.PATH; for example, user "u1"
	 * with type "3" gives "u1_3.jpg".
	 */
	private String							filename;
	/**
	 * Full-size photo path from the camera; the upload task receives both this path and
	 * getImageFileName().
	 */
	private String							imgOriginPath	= "";
	/**
	 * Decoded preview; it is recycled before a retake, on each new camera result and in onDestroy.
	 */
	Bitmap									optionBitmap;

	private ProgressDialog					progressDialog;
	private AlertDialog						alertDialog;

	/**
	 * Runs on every connectivity change: it always dismisses the progress dialog, but only
	 * finishes the screen when there is no active, connected network.
	 */
	private BroadcastReceiver				myReceiver		= new BroadcastReceiver() {
																@Override
																public void onReceive(Context context, Intent intent) {
																	closeImageProcessDialog();
																	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
																	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
																	if (activeNetInfo == null || !activeNetInfo.isConnected()) {
																		Toast.makeText(that, "网络已经断开", Toast.LENGTH_LONG).show();
																		finish();
																	}
																}
															};

	/**
	 * Created with the activity on the main thread, so both handleMessage and the runnables posted
	 * by buildView run on the UI thread.
	 */
	private Handler							picStateHandler	= new Handler() {
																@Override
																public void handleMessage(Message msg) {
																	switch (msg.what) {
																	// Sent by processCameraReturnedData when the photo
																	// file is missing or fails to decode.
																	case 2:
																		try {
																			Toast.makeText(that, "获取图片失败，请重新调用系统相机进行拍摄", Toast.LENGTH_LONG).show();
																			finish();
																		} catch (Exception e) {
																			PLogger.w(TAG, "unexpected for handler:" + e.getMessage());
																		}
																		break;
																	case 3:
																		// The result object is cast directly, so message 3
																		// must carry a JSONObject.
																		JSONObject uploadRet = (JSONObject) msg.obj;
																		dealUploadResut(uploadRet);
																		break;
																	default:
																		break;
																	}
																}
															};

	private void TDOnEvent(String pageName, String eventName) {
		CommonUtil.TDOnEvent(that, pageName, eventName);
	}

	/**
	 * 构建画面
	 */
	private void builderRootPanel(Bitmap bmp, int imageType, int lastOrientation) {
		// Must run on the UI thread; buildView posts it there from the decode thread.
		LayoutInflater inflater = LayoutInflater.from(that);
		View rootView = inflater.inflate(R.layout.image_upload_preview, null);
		setContentView(rootView);

		tvbut_ok = (TextView) rootView.findViewById(R.id.tvbut_ok);
		img_preview = (ImageView) rootView.findViewById(R.id.img_preview);
		tv_close = (TextView) rootView.findViewById(R.id.tv_close);

		// A null bitmap leaves the preview empty, but both buttons are still wired.
		if (bmp != null) {
			img_preview.setImageBitmap(bmp);
		}

		tvbut_ok.setOnClickListener(this);
		tv_close.setOnClickListener(this);
	}

	/**
	 * 处理上传返回结果
	 */
	private void dealUploadResut(JSONObject arg0) {
		try {

			// 判断返回参数
			String responseCode = arg0.optString("responseCode");
			// Codes -119, -1 and 5 show an alert and return early: the screen stays open and
			// nothing is sent to the page, so the user can confirm again.
			if (responseCode != null && "-119".equals(responseCode)) {
				showAlertDialog("网络异常，请检查网络连接");
				return;
			}
			if ("-1".equals(responseCode)) {
				showAlertDialog("身份证信息解析异常，需重新上传");
				return;
			}
			if ("5".equals(responseCode)) {
				showAlertDialog("身份证资料上传未成功，需重新上传");
				return;
			}

			// optString returns "" rather than null, so equals cannot throw here. A missing code
			// takes the non-zero branch and is forwarded without deleting anything, while codes 1
			// to 4 also delete the local photo.
			if (!responseCode.equals("0")) {
				if ("1".equals(responseCode) || "2".equals(responseCode) || "3".equals(responseCode) || "4".equals(responseCode)) {
					detletPicture();
				}
			} else {
				if (responseCode.equals("0")) {
					PLogger.d(TAG, "上传成功");
				}
			}
			// 返回JS
			String result = arg0.toString();
			// quote turns both values into JS string literals; for example, type "3" with result
			// {"a":1} gives imgState("3","{\"a\":1}").
			String script = buildImgStateScript(imgType, result);
			mKhWebView.callJSDirectly(script);
			PLogger.d(TAG, script);
			// finish() does not stop the method, so the static bridge is still cleared afterwards.
			finish();

			if (mKhWebView != null) {
				mKhWebView = null;
			}
		} catch (Exception e) {
			PLogger.w(TAG, "unexpected for dealUploadResut", e);
			// If any step above throws, the raw result is still sent when the bridge is set, and
			// the screen closes.
			String result = arg0.toString();
			if (!TextUtils.isEmpty(result) && mKhWebView != null) {
				mKhWebView.callJSDirectly(buildImgStateScript(imgType, result));
			}
			finish();
		} finally {
			// Runs on every path, including the early alert returns, which have already dismissed
			// the dialog themselves.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	private static String buildImgStateScript(String type, String result) {
		return "imgState(" + JSONObject.quote(type) + "," + JSONObject.quote(result) + ")";
	}

	private void doAction() {
		// 8437760 is also the default used when CAMERA_TYPE is absent; with any other value the
		// close button does nothing.
		if (action == 8437760) {
			startCamra(imgType);
		}
	}

	private String getFileName(String userName) {
		return userName + ".jpg";
	}

	private void showAlertDialog(final String alert) {
		// Drops the upload spinner so the error alert is not shown behind it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// The button only dismisses the alert; the activity remains open for a retake or another
		// upload.
		alertDialog = new AlertDialog.Builder(that).setCancelable(true).setTitle("错误").setMessage(alert).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
					alertDialog = null;
				}
			}
		}).create();
		alertDialog.show();
	}

	protected void buildView(final Bitmap toSave, final int imageType, final int lastOrientation) {
		// Called from the decode thread, so the view work is posted to the main-thread handler.
		picStateHandler.post(new Runnable() {
			@Override
			public void run() {
				builderRootPanel(toSave, imageType, lastOrientation);
			}
		});
	}

	protected void closeImageProcessDialog() {
		// Goes through runOnUiThread because callers include the decode thread and the receiver.
		that.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * 删除已经上传过的照片
	 */
	public void detletPicture() {
		// Deletes only a regular file; a missing path or a directory is left alone.
		File file = new File(CameraCommonUtil.PATH, filename);
		// 判断文件是否存在
		if (file.isFile()) {
			if (file.exists()) {
				file.delete();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	public String getImageFileName() {
		return CameraCommonUtil.PATH + "/" + filename;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PLogger.i(TAG, "onActivityResult - url:" + cameraUrl);
		// Clears the old preview and recycles its bitmap before the new photo is decoded into
		// optionBitmap.
		if (resultCode == Activity.RESULT_OK) {
			if (img_preview != null) {
				img_preview.setImageBitmap(null);
			}
			if (null != optionBitmap) {
				if (!optionBitmap.isRecycled()) {
					optionBitmap.recycle();
				}
			}
			if (requestCode == 1) {
				// Falls back to type 4 and rotation 0 when the camera leaves these extras out.
				int imageType = data.getIntExtra("imageType", 4);
				int lastOrientation = data.getIntExtra("lastOrientation", 0);
				String originPath = data.getStringExtra("filePath");
				PLogger.d(TAG, "imageType:" + imageType + ", lastOrientation:" + lastOrientation + ", originPath:" + originPath);
				processCameraReturnedData(imageType, lastOrientation, originPath);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			finish();
		} else {
			finish();
		}

	}

	@Override
	public void onClick(View view) {
		if (R.id.tvbut_ok == view.getId()) {
			// Reuses an existing dialog so repeated taps do not create several spinners.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(that);
			}
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setTitle("请稍等...");
			progressDialog.setMessage("正在上传您的身份证信息，请您稍等！");
			progressDialog.show();
			// imgType is the raw intent string; only "3" and "4" have their own event labels, and
			// all other types share one.
			if (imgType.equals("3")) {
				TDOnEvent("07-上传影像页面", "0718-点击使用照片按钮");
			} else if (imgType.equals("4")) {
				TDOnEvent("07-上传影像页面", "0708-点击使用照片按钮");
			} else {
				TDOnEvent("07-上传影像页面", "0713-点击使用照片按钮");
			}
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			PLogger.i(TAG, "imgOriginPath:" + imgOriginPath + ", imageFileName:" + getImageFileName());
			// The task receives the handler, which is how message 3 can reach dealUploadResut; 512
			// by 512 are the bounds passed to the task.
			AdvancedUploadImage imguploadTask = new AdvancedUploadImage(that, cameraUrl, userId, imgOriginPath, getImageFileName(),  512, 512, imgType, picStateHandler, coockie);
			imguploadTask.start();
		} else if (R.id.tv_close == view.getId()) {
			doAction();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			PLogger.d(TAG, "竖屏");
		} else {
			PLogger.d(TAG, "横屏");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PLogger.d(TAG, "action - onCreate");
		that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 全屏
		that.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window feature must be requested before any content view is set, which happens later
		// in builderRootPanel.
		that.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent startIntent = getIntent();
		action = startIntent.getIntExtra("CAMERA_TYPE", 8437760);

		imgType = startIntent.getStringExtra("img_type");
		userId = startIntent.getStringExtra("user_id");
		cameraUrl = startIntent.getStringExtra("url");
		// String concatenation turns a missing user id into the text "null" in the file name.
		filename = getFileName(userId + "_" + imgType);
		coockie = startIntent.getStringExtra("CK_Key");
		//身份证裁切方向角度
		int lastOrientation = getIntent().getIntExtra("lastOrientation", 0);//拍照后偏转角度
		String originPath = getIntent().getStringExtra("filePath");

		// img_type must be a decimal integer string, or parseInt throws NumberFormatException
		// here.
		processCameraReturnedData(Integer.parseInt(imgType), lastOrientation, originPath);
		regNetStateReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PLogger.d(TAG, "action - onDestroy");
		// Pairs with regNetStateReceiver in onCreate; both run exactly once per instance.
		unregisterReceiver(myReceiver);
		if (null != optionBitmap) {
			if (!optionBitmap.isRecycled()) {
				optionBitmap.recycle();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		PLogger.d(TAG, "action - onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		PLogger.d(TAG, "action - onResume");
	}

	protected void processCameraReturnedData(final int imageType, final int lastOrientation, final String originPath) {
		// Decoding runs off the UI thread; it writes imgOriginPath and optionBitmap, which the UI
		// thread reads later.
		new Thread() {
			@Override
			public void run() {
				imgOriginPath = originPath;
				optionBitmap = null;
				try {
					// A null path makes the File constructor throw; the catch below then sends the
					// same failure message.
					if (!new File(imgOriginPath).exists()) {
						picStateHandler.sendEmptyMessage(2);
						return;
					}
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// Scales the decode to the current display size to limit memory use.
					optionBitmap = PictureUtils.getSmallBitmap(imgOriginPath, metrics.widthPixels, metrics.heightPixels, false);
					buildView(optionBitmap, imageType, lastOrientation);
					closeImageProcessDialog();
				} catch (Exception e) {
					e.printStackTrace();
					picStateHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	protected void regNetStateReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// The system connectivity-change broadcast that drives myReceiver.
		myIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		that.registerReceiver(myReceiver, myIntentFilter);
	}

	protected void startCamra(String imgType) {
		if (img_preview != null) {
			img_preview.setImageBitmap(null);
		}
		if (null != optionBitmap) {
			if (!optionBitmap.isRecycled()) {
				optionBitmap.recycle();
			}
		}
		// Launches the plugin's CameraActivity; request code 1 matches the check in
		// onActivityResult.
		DLIntent intent = new DLIntent(GlobalConstants.pluginPackage, CameraActivity.class.getName());
		if (imgType.equals("3")) {
			// Only type "3" asks the camera for sensor type 2.
			intent.putExtra("camerasensortype", 2); // 个人影象请求相机类型
		}
		intent.putExtra("imageType", imgType);
		DLPluginManager.getInstance(that).startPluginActivityForResult(that, intent, 1);
	}
}
