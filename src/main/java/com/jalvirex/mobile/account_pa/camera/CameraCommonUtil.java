/*
 * Constants shared by the camera screens: sensor sides, image types, message codes and event
 * labels. There are also two helpers. buildCamera opens a camera for the requested side, and
 * getOptimalPreviewSize picks a supported size by aspect ratio, then by closeness in height.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.hardware.Camera;
import android.os.Environment;

import com.jalvirex.mobile.account_pa.utils.PLogger;

import java.util.List;

public class CameraCommonUtil {

	private static final String TAG = "CameraCommonUtil";
	
	/**
	 * Values for the "camerasensortype" extra read by CameraActivity.
	 */
	public static final int REAR_CAMERA = 1;
	public static final int FRONT_CAMERA = 2;
	public static final int CAMEARA_TYPE_DATOUZHAO = 3;
	public static final int CAMEARA_TYPE_SFZ_TOUXIANG = 4;
	public static final int CAMEARA_TYPE_SFZ_GUOWEI = 5;
	
	public static final int MSG_SELECT_FAILED = 0x001;
	public static final int MSG_TAKE_FAILED = 0x002;
	public static final int MSG_IMG_UPLOAD_DONE = 0x003;
	
	public static final String EVENT_ID07 = "07-上传影像页面";
	public static final String LABEL_0708 = "0708-点击使用照片按钮";
	public static final String LABEL_0713 = "0713-点击使用照片按钮";
	public static final String LABEL_0718 = "0718-点击使用照片按钮";
	
	public static final String PATH = Environment.getExternalStorageDirectory() + "/pingan";
	public static String base64Str = "";
	
	/**
	 * 按摄像头类型打开相机，打开失败时返回 null.
	 * 
	 * @return Camera
	 */
	public static Camera buildCamera(int cameraType){
		// With one camera, the default one is opened whatever was asked. FRONT_CAMERA opens camera
		// id 1, and anything else uses Camera.open(). Open failures such as a busy camera are
		// logged and give null, and Camera.open() itself returns null when there is no back-facing
		// camera.
		int num = 0;
		Camera currentCamera = null;
		try {
			num = Camera.getNumberOfCameras();
			if(num == 1){
				currentCamera = Camera.open();
			}else if (cameraType==CameraCommonUtil.FRONT_CAMERA){
				currentCamera = Camera.open(1); // 得到的是前置摄像头
			}else {
				currentCamera = Camera.open(); // 得到的是后置摄像头
			}
		} catch (Exception e) {
			PLogger.w(TAG, "unexpected for buildCamera", e);
		}
		return currentCamera;
	}
	
	/**
	 * 按照指定比例选择最合适的 size  pictureSizes  中的某个size
	 * 
	 * @return Size
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> pictureSizes, int width, int height,double limit) {
        // Example: for 1920x1080 with limit 0.1, sizes 1920x1080 and 1280x720 both match the 1.778
        // ratio, and 1920x1080 wins with height gap 0. 640x480 (ratio 1.333) is skipped.
        double ratio = (double)width/height;

        final double ASPECT_TOLERANCE = limit; // 预览尺寸和目标尺寸的偏差 , 如果没有满足条件的size,说明目标比例和所有分辨率的比例偏差都超过了这个范围,需要重新查找
        double minDiff = Double.MAX_VALUE;// 预览界面的size和目标图片的size的高度差
        int targetHeight = height; // 目标高度

        Camera.Size optimalSize = null;
        // A null list gives null, and an empty list also ends as null because neither loop finds a
        // size.
        if (pictureSizes==null){
            return null;
        }
        /*先在所有的设备支持的分辨率中遍历，找长宽尺寸比例和目标的十分接近，并且高度最接近目标高度的*/
        for (Camera.Size size : pictureSizes) {
            double diffRatio = Math.abs(((double)size.width/size.height) - ratio);

            if (diffRatio>ASPECT_TOLERANCE) continue;  // 跳过尺寸比例相差比较大的size
            // The strict comparison keeps the first of several equally close sizes.
            if ( Math.abs(size.height - targetHeight) < minDiff) { // 取高度与targetHeight最接近的size
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // When the best in-ratio size is more than 500 pixels off in height, the search is retried
        // with a looser tolerance. From 0.1 it widens to about 0.2, 0.3 and 0.4, then stops, and
        // whatever the last retry finds is returned.
        if (optimalSize!=null&&Math.abs(targetHeight - optimalSize.height)>500){ //预览界面的大小分辨率 如果和当前设备最接近的大小 差的一定距离，并且限制变化范围小于0.5 则加大界面的变化范围重新查找
            if (limit+0.1<0.5){ //  < 0.5 防止一直放宽尺寸比例
                return  getOptimalPreviewSize(pictureSizes, width, height, limit+=0.1);
            }
        }


        /*如果由于比例偏差大不满足条件*/

        if (optimalSize==null){//如果没有找到合适的，则只按高度最接近选取
            // Fallback when no size met the ratio tolerance: ratio is ignored and only height
            // closeness counts.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : pictureSizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }


}
