/*
 * Lets the web page pick an image from the gallery or take one with the camera, then replies with
 * the image as Base64 plus a result code. reqApp reads sourceType and the camera side, then starts
 * either the album or, after a camera permission check, TakePhotoActivity, both with this task's
 * id as request code. onActivityResult matches that id, scales and compresses the picture for
 * upload, and sends it through rspImageWeb, which wraps it for GJBaseTask.rspWeb.
 */
package com.evtanix.plat.kaihu.jsbridge.GJKhTask;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.TakePhotoActivity;
import com.evtanix.plat.kaihu.manager.CameraManager2;
import com.evtanix.plat.kaihu.model.Permission;
import com.evtanix.plat.kaihu.permission.PermissionManager;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.ImageUtil2;
import com.evtanix.plat.kaihu.util.IntentUtil;
import com.evtanix.plat.kaihu.util.Logger2;
import com.evtanix.plat.kaihu.util.MainHandler;
import com.evtanix.plat.kaihu.util.PermissionRequester;
import com.evtanix.plat.kaihu.util.ToastUtil;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTask extends GJBaseTask {

	private static final String TAG = "PhotoTask";
	/**
	 * Passed both to the numbered output file and to TakePhotoActivity.
	 */
	private int imageType = 100;
	boolean isFront;

	private void startAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			IntentUtil.startIntentForResult(mActi, intent, this.getId());
		} catch (ActivityNotFoundException ex) {
			// When no album app is available only a toast is shown; the page receives no reply.
			ToastUtil.showToast(mActi, R.string.album_not_support);
		}
	}

	private void startCamera(final boolean isFront) {
		PermissionRequester.request(mActi, new PermissionManager.PermissionCallback() {
			@Override
			public void onResult(PermissionManager.PermissionSet result) {
				if (result.allGranted(mActi)) {
					final Uri imgUri = Uri.fromFile(FileUtils.getNumberedImageFile(mActi, imageType));
					IntentUtil.startIntentForResult(mActi, TakePhotoActivity.newIntent(mActi, isFront, imgUri, imageType, null, 1), getId());
				} else {
					// Code 3 when the camera permission is refused.
					rspImageWeb("", 3);
				}
			}
		}, new Permission[]{Permission.CAMERA});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes: 0 success, 2 cancelled, 3 any other outcome. RESULT_OK with null data passes
		// neither test, so it also reports 3; RESULT_OK for another request code sends nothing.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == getId()) {
				CameraManager2.FrameSize imgSize = ImageUtil2.getMaxUploadDimension(isFront);//拍照上传图片尺寸
				Bitmap upBmp = ImageUtil2.decodeForSize(mActi, AppUtils.getUriFromIntent(data), imgSize);
				ByteArrayOutputStream baos = ImageUtil2.compressBitmap(upBmp, ImageUtil2.getMaxUploadSize(isFront));
				Logger2.log(TAG, "baos.len " + baos.size());
                // NO_WRAP keeps the Base64 text on a single line.
                rspImageWeb(Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP), 0);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			rspImageWeb("", 2);
		} else {
			rspImageWeb("", 3);
		}
	}

	@Override
	public void reqApp() {
		super.reqApp();

		final int sourceType = jsonObj.optInt("sourceType");
		// isRear defaults to 1, so the rear camera is used unless the page sends 0.
		isFront = jsonObj.optInt("isRear", 1) == 0;
		MainHandler.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any other sourceType, including a missing one read as 0, starts nothing and
				// sends no reply.
				if (sourceType == 1) {
					startAlbum();
				} else if (sourceType == 2) {//拍照
					startCamera(isFront);
				}
			}
		});

	}

	protected void rspImageWeb(String base64, int resultFlag) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("imgData", base64);
			jsonObj.put("code", resultFlag);
			rspWeb(jsonObj);

		} catch (JSONException ex) {
			ex.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
