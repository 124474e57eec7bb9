/*
 * Shows a preview of a photo whose file path arrives in the launching intent, then uploads that
 * file and passes the server's reply back to a web page. onCreate reads the extras and starts a
 * worker thread that decodes a screen-sized bitmap. That thread posts to picStateHandler, which
 * builds the preview layout on the main thread. The confirm button starts AdvancedUploadImage,
 * whose reply comes back through the same handler as message 3, while message 2 reports a missing
 * or unreadable image. The close button can relaunch the camera plugin, and its result re-enters
 * the same processing path through onActivityResult.
 */
package com.jalvirex.mobile.account_pa.image;

import com.solvator.app.sdk.R;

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
import com.jalvirex.mobile.account_pa.camera.CameraCommonUtil;
import com.jalvirex.mobile.account_pa.camera.CameraVirActivity;
import com.jalvirex.mobile.account_pa.tasks.AdvancedUploadImage;
import com.jalvirex.mobile.account_pa.tools.PictureUtils;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.utils.PLogger;
import com.jalvirex.mobile.account_pa.views.KHWebView;

import java.io.File;

import org.json.JSONObject;

/**
 * 照片处理逻辑类
 */
public class AdvancedImageUploadCameraVirActivity extends DLBasePluginActivity implements View.OnClickListener {
	
	private static final String TAG = "ADUploadCameraVirActivity";
    /**
     * Static, so every instance shares it; dealUploadResut uses it to call imgState in the page
     * and clears it after finishing on the normal path.
     */
    public static KHWebView mKhWebView;
    /**
     * Written by the worker thread in processCameraReturnedData and read and recycled on the main
     * thread, with no synchronization.
     */
    private Bitmap optionBitmap;					//当前工作中的bitmap, 用于图片的预览和上传
    private ImageView img_preview;
    private String filename;
    private String imgType;
    private String cameraUrl;
    private String userId;
    private String coockie = "";
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
    private TextView tvbut_ok;
    private TextView tv_close;
    
    /**
     * Sent to the upload unchanged, so the full-size file is uploaded rather than the scaled
     * preview bitmap.
     */
    private String imgOriginPath = "";			//当前工作中的bitmap对应的原始文件的物理路径, 用于最终上传
    /**
     * Read from CAMERA_TYPE with 8437760 as the default; doAction only relaunches the camera when
     * the value equals that constant.
     */
    private int action;
    
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        PLogger.d(TAG, "action - onCreate");

        // Window features must be requested before any content is set, and content is only set
        // later in builderRootPanel.
        that.requestWindowFeature(Window.FEATURE_NO_TITLE);
        that.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams. FLAG_FULLSCREEN);  
        Intent intent = getIntent();
        action = intent.getIntExtra("CAMERA_TYPE", 8437760);
        
        imgType = getIntent().getStringExtra("img_type");
        userId = getIntent().getStringExtra("user_id");
        cameraUrl = getIntent().getStringExtra("url");
        // For example, user_id "u1" and img_type "4" give "u1_4.jpg", the name getImageFileName
        // and detletPicture resolve under CameraCommonUtil.PATH.
        filename = getFileName(userId+"_"+imgType);// 保存的照片的文件名
        coockie = getIntent().getStringExtra("CK_Key");
        
        //照片采集完成后, 处理照片
        int lastOrientation = getIntent().getIntExtra("lastOrientation", 0);
        String originPath = getIntent().getStringExtra("filePath");
        // img_type must be a numeric string, because Integer.parseInt throws on null or
        // non-numeric text and onCreate would fail here.
        processCameraReturnedData(Integer.parseInt(imgType), lastOrientation, originPath);
        
        // Paired with unregisterReceiver in onDestroy.
        regNetStateReceiver();
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
        PLogger.i(TAG, "onActivityResult - url:" + cameraUrl);
        
        // The preview is detached before the old bitmap is recycled, so the ImageView never draws
        // a recycled bitmap while the new one is being decoded.
        if (resultCode == RESULT_OK) {
            if (img_preview != null) {
            	img_preview.setImageBitmap(null);
            }
            
            if (optionBitmap != null && !optionBitmap.isRecycled()) {
            	optionBitmap.recycle();
            }
            
            // Request code 1 is the code startCamra uses, so only returns from the camera plugin
            // are reprocessed.
            if (requestCode == 1) {
                int imageType = data.getIntExtra("imageType", 4);
                int lastTakeOrientation = data.getIntExtra("lastOrientation", 0);
                //获取原始文件磁盘路径
                String originPath = data.getStringExtra("filePath");
                PLogger.d(TAG, "imageType:" + imageType +
                			", lastOrientation:" + lastTakeOrientation + 
                			", originPath:" + originPath);

                processCameraReturnedData(imageType, lastTakeOrientation, originPath);
            }
        }
        else if(resultCode == RESULT_CANCELED) {
        	finish();
        }
        else {
        	finish();
        }
    }
	
	@Override
	public void finish() {
		super.finish();
	}
	
    protected void regNetStateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        that.registerReceiver(this.myReceiver, intentFilter);
    }
    
	
	@Override
	public void onResume() {
        super.onResume();
        PLogger.d(TAG, "action - onResume");
        
    }
    
    @Override
    public void onPause() {
    	super.onPause();
        PLogger.d(TAG, "action - onPause");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        PLogger.d(TAG, "action - onDestroy");
        // Must stay matched with regNetStateReceiver in onCreate, since unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        unregisterReceiver(this.myReceiver);
        
        if (optionBitmap != null && !optionBitmap.isRecycled()) {
        	optionBitmap.recycle();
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
	public void onClick(View v) {
		
		if (R.id.tvbut_ok == v.getId()) {
						
			// The dialog is reused if present; dealUploadResut, showAlertDialog and
			// closeImageProcessDialog dismiss it and set it to null.
			if ( null == progressDialog ) {
	            progressDialog = new ProgressDialog(that);
	        }
	        
	        progressDialog.setCancelable(true);
	        progressDialog.setCanceledOnTouchOutside(false);
	        progressDialog.setTitle("请稍等...");
	        progressDialog.setMessage("正在上传您的身份证信息，请您稍等！");
	        progressDialog.show();
			
			//收集数据
			if (imgType.equals("3")) {
				TDOnEvent("07-上传影像页面", "0718-点击使用照片按钮");
	        }
			else if (imgType.equals("4")) {
				TDOnEvent("07-上传影像页面", "0708-点击使用照片按钮");
	        }
			else{
				TDOnEvent("07-上传影像页面", "0713-点击使用照片按钮");
			}
			
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			
			PLogger.i(TAG, "imgOriginPath:" + imgOriginPath + ", imageFileName:" + getImageFileName());
			// The upload runs on its own and reports back through picStateHandler, where case 3
			// expects a JSONObject in msg.obj.
			new AdvancedUploadImage(that,
									cameraUrl,
									userId,
									imgOriginPath,		//直接传原图片的路径
									getImageFileName(),
									512,
									512,
									imgType,
									picStateHandler,
									coockie).start();
		}
		else if (R.id.tv_close == v.getId()) {
			doAction();
		}
	}
	
    private void TDOnEvent(String pageName, String Id) {
        CommonUtil.TDOnEvent(that, pageName, Id);
    }
    
    /**
     * 在主线程中构建预览界面
     */
    @SuppressWarnings("deprecation")
	protected void buildView(final Bitmap bitmap, final int imageType, final int lastOrientation) {
    	// picStateHandler is created when the activity object is constructed, so posting to it
    	// moves the layout work from the worker thread onto the main thread.
    	picStateHandler.post(new Runnable() {
			@Override
			public void run() {
				builderRootPanel(bitmap, imageType, lastOrientation); 
			}
		});
		
	}

    /**
     * 构造绘制布局
     */
	private void builderRootPanel(Bitmap bitmap, int imageType, int lastOrientation) {
		LayoutInflater inflater = LayoutInflater.from(that);
		View root = inflater.inflate(R.layout.image_upload_preview, null);
    	// The whole content view is replaced on every call, so after a retake the views and click
    	// listeners are rebuilt and the fields re-bound.
    	setContentView(root);
    	tvbut_ok = (TextView)root.findViewById(R.id.tvbut_ok);
    	img_preview = (ImageView)root.findViewById(R.id.img_preview);
    	tv_close = (TextView)root.findViewById(R.id.tv_close);
    	if (bitmap != null) {
			img_preview.setImageBitmap(bitmap);
		}
    	tvbut_ok.setOnClickListener(this);
    	tv_close.setOnClickListener(this);
	}

	/**
     * 在异步线程中处理拍照后数据
     */
	protected void processCameraReturnedData(final int imageType, final int lastOrientation, final String originPath) {
        //独立线程中处理照片
        new Thread() {
			
        	@Override
        	public void run() {
        		imgOriginPath = originPath;
        		optionBitmap = null;
        		
		    	try {
		    		File file = new File(imgOriginPath);
		    		// A missing file sends message 2, which shows a toast and finishes the
		    		// activity.
		    		if (!file.exists()) {
		    			picStateHandler.sendEmptyMessage(2);
		    			return;
		    		}
		    		
    				DisplayMetrics displayMetrics = new DisplayMetrics();
    				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    				int screenWidth = displayMetrics.widthPixels;
    				int screenHeight = displayMetrics.heightPixels;
    				// Decoding against the screen size keeps the preview's memory use bounded, and
    				// the original file stays on disk for the upload.
    				optionBitmap = PictureUtils.getSmallBitmap(imgOriginPath, screenWidth, screenHeight, false);
		        	
		        	buildView(optionBitmap, imageType, lastOrientation);
		        	
		        	//关闭等待对话框-完成
		        	closeImageProcessDialog();        	
		    	}catch (Exception e) {
		        	PLogger.w(TAG, "unexpected for processCameraReturnedData", e);
		        	picStateHandler.sendEmptyMessage(2);
		    	}
        	}
		}.start();
	}
	
	/**
	 * 处理结果回调
	 */
    private Handler picStateHandler = new Handler() { 
    	//重写相应的处理消息的方法   
        @Override
        public void handleMessage(Message msg) {
        	
			// Message 3 carries an upload result, and message 2 means the image could not be
			// loaded; other codes are ignored.
			switch (msg.what) 
			{
			
			case 3:
	        	
	            JSONObject jsonObject = (JSONObject) msg.obj;
	            dealUploadResut(jsonObject);
	            
				break;
			case 2:
				try {
					Toast.makeText(that, "获取图片失败，请重新调用系统相机进行拍摄", Toast.LENGTH_LONG).show();
					finish();
				}
				catch (final Exception e) {
					PLogger.w(TAG, "unexpected for handler:" + e.getMessage());
				}
				break;
			default:
				break;
			}
        }
    };

	/**
	 * 处理照片上传结果
	 */
	private void dealUploadResut(JSONObject jsonObject) {
		try {
			// optString returns "" for a missing key, so responseCode is never null; "" matches no
			// special code and is forwarded to the page like any other failure.
			String responseCode = jsonObject.optString("responseCode");
			// The codes -119, -1 and 5 only show an alert and return without finishing, so the
			// user stays on the preview to retry, and the finally block still dismisses the
			// progress dialog.
			if(responseCode != null && "-119".equals(responseCode))
			{
				showAlertDialog("网络异常，请检查网络连接");
				return;
			}
			if("-1".equals(responseCode)) {
				showAlertDialog("身份证信息解析异常，需重新上传");
				return;
			}
			if("5".equals(responseCode))
			{
				showAlertDialog("身份证资料上传未成功，需重新上传");
				return;
			}
			if (!responseCode.equals("0")) {//返回失败
				// Codes 1 to 4 delete the copy at CameraCommonUtil.PATH/filename, a path separate
				// from imgOriginPath, before the reply is forwarded.
				if ("1".equals(responseCode)||"2".equals(responseCode)||"3".equals(responseCode)||"4".equals(responseCode)) {
					detletPicture();
				}
			}else{
				if (responseCode.equals("0")) {
					PLogger.d(TAG,"上传成功");
				}
			}
			
			String json_str = jsonObject.toString();

			if (mKhWebView != null) {
				// JSONObject.quote turns the reply into a double-quoted JavaScript string literal,
				// so quotes inside the JSON do not break the call.
				mKhWebView.callJSDirectly("imgState('"+imgType+"'," + JSONObject.quote(json_str) + ")");
			}
			PLogger.d(TAG, "imgState('"+imgType+"','" +json_str+"')");
			// On every path that reaches here the activity finishes, and the static page reference
			// is dropped afterwards.
			finish();
			if (mKhWebView != null) {
				mKhWebView = null;
			}

		} catch (Exception e) {
			PLogger.w(TAG, "unexpected for dealUploadResult", e);
			String json_str = jsonObject.toString();
			if(!TextUtils.isEmpty(json_str) && mKhWebView!=null)
			{
				mKhWebView.callJSDirectly("imgState('"+imgType+"'," + JSONObject.quote(json_str) + ")");
			}
			finish();
		} finally {
			//关闭进度框
			if ( null != progressDialog ) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
   
	

	protected void closeImageProcessDialog() {
		that.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ( null != progressDialog ) {
					progressDialog.dismiss();
		        	progressDialog = null;
		        }
			}
        });
	}
	
	
    // 获取文件名称
	private String getFileName(String string) {
		return string + ".jpg";
	}

	// 获取图片地址
	public String getImageFileName() {
		// For example, "u1_4.jpg" becomes CameraCommonUtil.PATH + "/u1_4.jpg", the name passed to
		// the upload.
		return CameraCommonUtil.PATH + "/" + filename;
	}

    /** 照片处理相关 */
	// 删除已保存的照片
	public void detletPicture() {
		// Deletes only when the path is a regular file; a missing file or a directory is left
		// alone.
		File PictureFile = new File(CameraCommonUtil.PATH, filename);
		if (PictureFile.isFile() && PictureFile.exists()) {
			PictureFile.delete();
		}
	}
	
	private void doAction()
    {
        int clickType = action;
        // Only the 8437760 action has a case; any other value makes the close button do nothing.
        switch(clickType)
        {
        case 8437760:
            startCamra(imgType);
            break;
        }
    }
	
	/** 启动相机 */
	protected void startCamra(String type) {
		//关闭当前页面的bitmap
		if (img_preview != null) {
			img_preview.setImageBitmap(null);
		}
		// The preview bitmap is released before launching, because this activity stays alive in
		// the background until the camera returns.
		if (optionBitmap != null && !optionBitmap.isRecycled()) {
        	optionBitmap.recycle();
        }
		
		DLIntent intent = new DLIntent(GlobalConstants.pluginPackage, CameraVirActivity.class.getName());
        // The camera plugin gets sensor type 2 and the image type as a string, and returns to
        // onActivityResult with request code 1.
        intent.putExtra("camerasensortype", 2);
        intent.putExtra("imageType", type);
        DLPluginManager.getInstance(that).startPluginActivityForResult(that, intent, 1);
    }
	
	//提示框
	private void showAlertDialog(String str) {
		if(progressDialog != null)
        {
			progressDialog.dismiss();
			progressDialog = null;
        }
		// The dialog is kept in a field so the positive button can find and dismiss the same
		// instance.
		alertDialog = new AlertDialog.Builder(that)
	    .setCancelable(true)
	    .setTitle("错误")
	    .setMessage(str)
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialogInterface, int i) {
	        	if ( null != alertDialog && alertDialog.isShowing() ) {
	            	alertDialog.dismiss();
	            	alertDialog = null;
	        	}
	        }
	    }).create();
		alertDialog.show();
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            // Every connectivity broadcast dismisses the progress dialog, even when the network is
            // still connected; only a missing or disconnected network finishes the activity.
            closeImageProcessDialog();
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = connMgr.getActiveNetworkInfo();
            if (networkinfo == null || !networkinfo.isConnected()) {
                Toast.makeText(that, "网络已经断开", Toast.LENGTH_LONG).show();
                finish();
            }
        }

    };
}
