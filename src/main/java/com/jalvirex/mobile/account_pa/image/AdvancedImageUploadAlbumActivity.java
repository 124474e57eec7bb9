/*
 * Lets the user pick a picture from the gallery, shows a screen-sized preview, and on confirmation
 * uploads it, then passes the server's JSON reply to a page through the static mKhWebView.
 * onCreate reads the intent extras, builds the local file name and opens the gallery.
 * onActivityResult hands the chosen picture to a background thread, which decodes it and posts the
 * preview build back through picStateHandler. The OK button starts AdvancedUploadImage with that
 * same handler, and the handler's reply goes to dealUploadResut. A connectivity receiver lives
 * from onCreate to onDestroy and closes the screen when the network drops.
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirex.mobile.account_pa.activity.BaseActivitry;
import com.jalvirex.mobile.account_pa.tasks.AdvancedUploadImage;
import com.jalvirex.mobile.account_pa.tools.ImageUtil;
import com.jalvirex.mobile.account_pa.tools.PictureUtils;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.utils.PLogger;
import com.jalvirex.mobile.account_pa.views.KHWebView;

import java.io.File;

import org.json.JSONObject;

public class AdvancedImageUploadAlbumActivity extends BaseActivitry implements View.OnClickListener {

	private static final String TAG = "ADUploadAlbumActivity";

	/**
	 * These ids replace the layout ids on the two preview buttons, so onClick can switch on fixed
	 * values.
	 */
	public static final int BACK_BUTTON_ID = 0x080C0002;

	public static final int OK_BUTTON_ID = 0x080C0003;

	ImageView img_preview;

	TextView tvbut_ok, tv_close;

	Bitmap optionBitmap;

	int action;

	String imgType;

	String url;

	String userId;

	private String coockie = "";

	public static KHWebView mKhWebView;

	/**
	 * getImageFileName and detletPicture both join this folder with filename, so the upload target
	 * and the deleted file are the same path.
	 */
	private static final String PATH = Environment
			.getExternalStorageDirectory() + "/pingan";

	/**
	 * Set in onCreate as userId + "_" + imgType + ".jpg"; for example, user "u1" and type "3" give
	 * "u1_3.jpg".
	 */
	private String filename;

	public ProgressDialog progressDialog;

	public AlertDialog alertDialog;

	/**
	 * Runs on each connectivity change and dismisses any progress dialog every time, but finishes
	 * the screen only when no active network is connected.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			closeImageProcessDialog();
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (null == networkInfo || !networkInfo.isConnected()) {
				Toast.makeText(that, "网络已经断开", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};

	/**
	 * Written by the decode thread in processAlbumReturnedData and read by onClick when the upload
	 * starts.
	 */
	String imgOriginPath = "";

	/**
	 * Built on the main thread with the activity, so messages from the decode and upload threads
	 * are handled on the UI thread: what 3 carries the upload's JSONObject reply, and what 1 means
	 * the picture could not be read.
	 */
	private Handler picStateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 3:
				dealUploadResut((JSONObject) msg.obj);
				break;
			case 1:
				try {
					Toast.makeText(getApplicationContext(),
							"获取图片失败,请在设置或手机管家或安全中心中允许读写SD卡权限",
							Toast.LENGTH_LONG).show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	private void TDOnEvent(String eventId, String label) {
		CommonUtil.TDOnEvent(that, eventId, label);
	}

	// 配置报文结果处理
	private void dealUploadResut(JSONObject json) {
		try {
			// optString returns "" for a missing code, so none of the checks match and the JSON is
			// still reported to the page.
			String responseCode = json.optString("responseCode");
			// Codes "-119", "-1" and "5" only show an error dialog and keep the screen open, so
			// the user can confirm again.
			if (responseCode != null && "-119".equals(responseCode)) {
				showAlertDialog("网络异常，请检查网络连接");
				return;
			}
			if("-1".equals(responseCode)){
				showAlertDialog("身份证信息解析异常，需重新上传");
				return;
			}else if("5".equals(responseCode)){
				showAlertDialog("身份证资料上传未成功，需重新上传");
				return;
			}
			
			if (!responseCode.equals("0")) {
				// Codes 1 to 4 delete the local file under PATH before reporting; "0" only logs,
				// and every other code is reported unchanged.
				if("1".equals(responseCode) || "2".equals(responseCode)
						|| "3".equals(responseCode) || "4".equals(responseCode)){
					detletPicture();
				}
			}else if (responseCode.equals("0")) {
				PLogger.d(TAG, "上传成功");
			}
			String msg = json.toString();
			//返回到用户页面上
			mKhWebView.callJSDirectly("imgState(" + toJsString(imgType) + ","
					+ toJsString(msg) + ")");
			PLogger.d(TAG, "imgState('" + imgType + "','" + msg + "')");
			finish();
			// The static view is cleared only after the call and finish, so later results need it
			// set again.
			if(mKhWebView!=null){
				mKhWebView=null;
			}
		} catch (Exception e) {
			// Any exception above still reports the raw JSON when it is not empty, and closes the
			// screen.
			String msg = json.toString();
			
			if (!TextUtils.isEmpty(msg)){
				mKhWebView.callJSDirectly("imgState(" + toJsString(imgType) + ","
						+ toJsString(msg) + ")");
			}
			finish();
		} finally {
			// This runs on every path, including the dialog returns, so the upload spinner never
			// stays up.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	// 生成JavaScript字符串字面量
	private static String toJsString(String value) {
		// JSONObject.quote adds quotes and escapes quotes, backslashes and control characters;
		// U+2028 and U+2029 are also escaped because older JavaScript treats them as line ends
		// inside a string, e.g. a"b becomes "a\"b".
		return JSONObject.quote(value)
				.replace(String.valueOf((char) 0x2028), "\\u2028")
				.replace(String.valueOf((char) 0x2029), "\\u2029");
	}

	// 初始化图片操作
	private void doAction() {
		// Only this case value opens the gallery; the default action from onCreate matches
		// nothing, so the screen then stays empty.
		switch (action) {
		case 0x0080C001:
			startAlbum();
			break;
		}
	}

	// 生成图片名称
	private String getFileName(String name) {
		return name + ".jpg";
	}

	private void showAlertDialog(String msg) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// A screen already closed, for example by a lost connection, has no window to show it in.
		if (that.isFinishing()) {
			return;
		}
		if (alertDialog != null) {
			alertDialog = null;
		}
		alertDialog = new AlertDialog.Builder(that)
				.setCancelable(true)
				.setTitle("错误")
				.setMessage(msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing the field lets the next showAlertDialog build a fresh
								// dialog.
								alertDialog.dismiss();
								alertDialog = null;
							}
						}).create();
		alertDialog.show();
	}

	// 生成界面
	protected void buildView(final Bitmap toSave, final int imageType,
			final int lastOrientation) {
		// buildView is called from the decode thread, so the view work is posted to the handler's
		// main thread.
		picStateHandler.post(new Runnable() {
			public void run() {
				builderRootPanel(toSave, imageType, lastOrientation);
			}
		});
	}

	// 构建预览面板
	@SuppressWarnings("deprecation")
	private void builderRootPanel(Bitmap toSave, int width, int height) {
		LayoutInflater inflater = LayoutInflater.from(that);
		View rootPanel = inflater.inflate(
				R.layout.image_upload_preview, null);
		// Replaces the whole content view each time a picture is chosen.
		setContentView(rootPanel);
		tvbut_ok = (TextView) rootPanel
				.findViewById(R.id.tvbut_ok);
		img_preview = (ImageView) rootPanel.findViewById(R.id.img_preview);
		tv_close = (TextView) rootPanel
				.findViewById(R.id.tv_close);
		tvbut_ok.setId(OK_BUTTON_ID);
		tv_close.setId(BACK_BUTTON_ID);
		// In album mode the close button reads as "choose again", and its click reopens the
		// gallery through doAction.
		if (action == 0x0080C001) {
			tv_close.setText("重新选择");
		}
		if (toSave != null) {
			img_preview.setImageBitmap(toSave);
		}
		img_preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		tvbut_ok.setOnClickListener(this);
		tv_close.setOnClickListener(this);
	}

	// 关闭
	protected void closeImageProcessDialog() {
		// Posted to the UI thread so callers on any thread can dismiss the dialog.
		that.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	public void detletPicture() {
		// 删除图片
		File file = new File(PATH, filename);
		// A directory or missing path is left alone; only a regular file is deleted.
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
		return PATH + "/" + filename;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PLogger.d(TAG, "ImageUploadAlbumActivity onActivityResult");
		try {
			if (resultCode == Activity.RESULT_OK) {
				if (img_preview != null) {
					// The view is cleared before the old bitmap is recycled, so it never draws a
					// recycled bitmap.
					img_preview.setImageBitmap(null);
				}
				if (optionBitmap != null && !optionBitmap.isRecycled()) {
					optionBitmap.recycle();// 回收图片所占的内存

				}
				// startAlbum uses request code 2; code 1 is also accepted here.
				if (requestCode == 1 || requestCode == 2) {
					processAlbumReturnedData(data);
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			} else {
				finish();
			}
		} catch (Exception e) {
			PLogger.w(TAG, "unexpected for onActivityResult", e);
			// Message 1 shows the storage-permission toast and closes the screen.
			picStateHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 保存按钮
		case OK_BUTTON_ID:
			// The dialog is reused and cannot be cancelled; dealUploadResut, showAlertDialog or
			// the receiver dismisses it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(that);
			}
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setTitle("请稍等...");
			progressDialog.setMessage("正在上传您的身份证信息，请您稍等！");
			progressDialog.show();
			// imgType only selects which analytics label is recorded.
			if (imgType.equals("3")) {
				TDOnEvent(
						EVENT_ID07,
						LABEL_0718);
			} else if (imgType.equals("4")) {
				TDOnEvent(
						EVENT_ID07,
						LABEL_0708);

			} else {
				TDOnEvent(
						EVENT_ID07,
						LABEL_0713);
			}

			// 取得操作系统分辨率
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			PLogger.d(TAG, "imgOriginPath:"+imgOriginPath+", imageFileName:"+getImageFileName());
			// The uploader gets the picked picture's original path, the target path under PATH and
			// picStateHandler, and it sends its reply as message 3.
			AdvancedUploadImage uploadImage = new AdvancedUploadImage(that, url,
					userId, imgOriginPath, getImageFileName(), 512, 512, imgType,
					picStateHandler, coockie);
			
			uploadImage.start();
			break;
		case BACK_BUTTON_ID:// 取消-重新选择
			doAction();
			break;
		}

	}

	
	private String EVENT_ID07 = "07-上传影像页面";
	private String LABEL_0708 = "0708-点击使用照片按钮";
	private String LABEL_0713 = "0713-点击使用照片按钮";
	private String LABEL_0718 = "0718-点击使用照片按钮";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		that.requestWindowFeature(Window.FEATURE_NO_TITLE);
		that.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A missing extra gives a value that doAction ignores.
		action = this.getIntent().getIntExtra("CAMERA_TYPE", 0x0080C000);
		imgType = this.getIntent().getStringExtra("img_type");
		userId = this.getIntent().getStringExtra("user_id");
		url = this.getIntent().getStringExtra("url");
		coockie = this.getIntent().getStringExtra("CK_Key");
		// filename must be set before doAction, because the later upload and delete both use it.
		filename = getFileName(userId + "_" + imgType);
		doAction();
		// 注册网络监听
		regNetStateReceiver();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in regNetStateReceiver from onCreate.
		this.unregisterReceiver(myReceiver);
		if (optionBitmap != null && !optionBitmap.isRecycled()) {
			optionBitmap.recycle();// 回收图片所占的内存
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	
	protected void processAlbumReturnedData(final Intent data) {
		// A null result intent is treated like an unreadable picture.
		if (data == null) {
			picStateHandler.sendEmptyMessage(1);
			return;
		}
		// Path lookup and decoding run off the main thread; every failure sends message 1 instead
		// of building the preview.
		new Thread() {
			public void run() {
				try {
					Uri imgUri = data.getData();
					imgOriginPath = "";
					try {
						imgOriginPath = ImageUtil.uri2FilePath(that, imgUri);
					} catch (Exception e) {
						e.printStackTrace();
						picStateHandler
						.sendEmptyMessage(1);
						return;
					}

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// The bitmap is decoded scaled to the screen's pixel size, and it is the copy
					// that is previewed and later recycled.
					optionBitmap = PictureUtils.getSmallBitmap(imgOriginPath,
							dm.widthPixels, dm.heightPixels, false);

					if (optionBitmap == null) {
						picStateHandler
								.sendEmptyMessage(1);
						return;
					}
					buildView(optionBitmap, 4, 1);
				} catch (Exception e) {
					e.printStackTrace();
					picStateHandler
							.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	// 注册网络监听
	protected void regNetStateReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// CONNECTIVITY_ACTION is a sticky broadcast, so the receiver can run right after
		// registering, and the screen closes at once if there is no network.
		this.registerReceiver(myReceiver, mFilter);
	}

	protected void startAlbum() {
		if (img_preview != null) {
			img_preview.setImageBitmap(null);
		}
		if (optionBitmap != null && !optionBitmap.isRecycled()) {
			optionBitmap.recycle();
		}
		try {
			// 准备拼装外部应用的startActivity Intent
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			// 设置浏览的数据类型为图片类型
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			// 调用外部图库应用程序来选择图片，要求返回选择结果
			that.startActivityForResult(intent, 2);
		} catch (Exception e) {
			e.printStackTrace();
			picStateHandler.sendEmptyMessage(1);
		}
	}
}
