/*
 * Lets page script open a photo-taking activity with the front or back camera and receive the
 * picture back as a base64 JPEG data URL. Each script entry point sets isFront and then calls
 * startCamera, which picks request code 1 or 2 from it. onActivityResult2 maps that code to a
 * callback name. On success, loadImage writes the encoded image into the static
 * RalvilixCameraPlusActivity.imageDataUrl, the callback sends it, and the field is cleared
 * afterwards. A cancel or an unreadable file sends the string "false" instead.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.chinastockcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;
import cn.com.ralvilix.chinastockopenaccount.plugin.WebPlugin;

import com.ryg.dynamicload.internal.DLIntent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CameraPlugin extends WebPlugin {
	/**
	 * 		isFront=true
	 * 		前置摄像头
	 */
	public boolean isFront=false;
	public CameraPlugin(RalvilixOpenAccountActivity activity, Context context, WebView webView) {
		super(activity, context, webView);
	}

	@JavascriptInterface
	public void startFrontCamera() {
		isFront=true;
		launchCamera();
	}

	@JavascriptInterface
	public void startBehindCamera() {
		isFront=false;
		launchCamera();
	}

	/**
	 * Both arguments are ignored, so this overload behaves the same as the no-argument version.
	 */
	@JavascriptInterface
	public void startBehindCamera(String param1, String param2) {
		isFront=false;
		launchCamera();
	}
	/**
	 * Uses the back camera, so its result arrives under request code 2 and is reported through the
	 * StartBehindCamera callback.
	 */
	@JavascriptInterface
	public void startCameraForBankCard(){
		isFront=false;
		launchCamera();
	}

	private void launchCamera() {
		startCamera();
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		super.onActivityResult2(requestCode, resultCode, data);
		// Request code 1 is the front camera and 2 the back, matching startCamera. Any result code
		// other than RESULT_CANCELED and RESULT_OK sends no callback.
		if (requestCode==1){
			String cb="uexRalvilixCameracbStartFrontCamera";
			if(resultCode==Activity.RESULT_CANCELED){
				invokeCallback(cb,"false");
			}else if(resultCode==Activity.RESULT_OK){
				if(!loadImage(data.getData())){
					invokeCallback(cb,"false");
				}else{
					invokeCallback(cb, RalvilixCameraPlusActivity.imageDataUrl);
				}
			}
		}else if(requestCode==2){
			String cb="uexRalvilixCameracbStartBehindCamera";
			if(resultCode==Activity.RESULT_CANCELED){
				invokeCallback(cb,"false");
			}else if(resultCode==Activity.RESULT_OK){
				if(!loadImage(data.getData())){
					invokeCallback(cb,"false");
				}else{
					invokeCallback(cb, RalvilixCameraPlusActivity.imageDataUrl);
				}
			}
		}
		// Cleared after every result, including unmatched request codes, so one result's image is
		// not carried into the next.
		RalvilixCameraPlusActivity.imageDataUrl=null;
	}

	/**
	 * Copies the whole file at the URI's path into memory in 1024-byte chunks; a 2,500-byte file
	 * takes reads of 1024, 1024 and 452 bytes. Returns false if the file is missing or any read
	 * fails, and the finally block closes whichever streams were opened.
	 */
	private boolean loadImage(Uri uri){
		BufferedInputStream in = null;
		ByteArrayOutputStream out=null;
		try{
			File file=new File(uri.getPath());
			if (!file.exists()) {
				return false;
			}
			int size = 0;
			byte[] buf = new byte[1024];
			in=new BufferedInputStream(new FileInputStream(file));
			out=new ByteArrayOutputStream();
			while ((size = in.read(buf)) != -1) {
				out.write(buf, 0, size);
			}
			RalvilixCameraPlusActivity.imageDataUrl="data:image/jpg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
			return true;
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if (in!=null){
				try{
					in.close();
				}catch (IOException e){
					e.printStackTrace();
				}
			}
			if (out!=null){
				try{
					out.close();
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Both branches target the same activity in this app's package and set isThirdApp to true.
	 * Only the isFront extra and the request code differ.
	 */
	public void startCamera() {
		if(isFront){
			//前置摄像头
			DLIntent dtt= new DLIntent(context.getPackageName(),"com.evtanix.plat.kaihu.activity.TakePhotoActivity");
			dtt.putExtra("isFront",true);
			dtt.putExtra("isThirdApp",true);
			startDynamicPlugin(dtt,1);
		}else{
			DLIntent dtt= new DLIntent(context.getPackageName(),"com.evtanix.plat.kaihu.activity.TakePhotoActivity");
			dtt.putExtra("isFront",false);
			dtt.putExtra("isThirdApp",true);
			startDynamicPlugin(dtt,2);
		}
	}
}
