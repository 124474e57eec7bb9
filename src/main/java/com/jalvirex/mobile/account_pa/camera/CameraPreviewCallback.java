/*
 * onPreviewFrame handles one frame in a single pass. It encodes the frame to JPEG, decodes it back
 * into a bitmap, rotates it, crops it through the owning activity's clipBitmap when enabled,
 * writes the file, recycles every bitmap and then reports the result. The crop decision reads
 * GlobalConstants.screenshotsType as it is when the frame arrives, not when the callback was
 * built. Any Exception, during the write or earlier, finishes the activity with result code 4
 * rather than reaching the camera.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;

import com.pingan.paphone.GlobalConstants;
import com.jalvirex.mobile.account_pa.tools.ImageUtil;
import com.jalvirex.mobile.account_pa.utils.PLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns one NV21 preview frame into a JPEG under the app's private pakh/camera/ folder, then either calls cameraCallback
 * or sets a result and finishes the activity.
 */
public class CameraPreviewCallback implements Camera.PreviewCallback{

    private final String TAG;
    private Activity activity;
    private int imageType;
    private int lastOrientation;
    private CameraCallback cameraCallback;

    /**
     * With no callback, a successful save ends in setResult(RESULT_OK) plus finish.
     */
    public CameraPreviewCallback(Activity activity, int imageType, int lastOrientation){
        this(activity, imageType, lastOrientation, null);
    }

    public CameraPreviewCallback(Activity activity, int imageType, int lastOrientation, CameraCallback cameraCallback){
        // The tag combines the owning activity's simple name with "[Preview]", so log lines show
        // which screen took the frame.
        TAG = activity.getClass().getSimpleName() + "[Preview]";
        PLogger.d(TAG, "imageType:" + imageType + ", orientation:" + lastOrientation);
        this.activity = activity;
        this.imageType = imageType;
        this.lastOrientation = lastOrientation;
        this.cameraCallback = cameraCallback;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        PLogger.d(TAG, "action - onPreviewFrame");
        // 拿到摄像头返回的Size
        Camera.Size size = camera.getParameters().getPreviewSize();
        try
        {
            YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);

            // 将NV21格式图片，以质量80压缩成Jpeg，并得到JPEG数据流
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Compressing to JPEG at quality 80 and decoding the bytes again is how the raw NV21
            // frame becomes a Bitmap.
            image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, stream);
            // 从stream中生成bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();

            Bitmap bitPhoto = null;
            // 前置头像拍摄效果底片旋转 ,做旋转操作
            int rotate = 0;
            boolean isFlip = false;
            if(imageType != 4 && imageType != 5){
                if (Camera.getNumberOfCameras() == 1)
                {
                    // 前置
                    rotate = 90;
                }
                else
                {
                    // 后置
                    rotate = 270;
                    isFlip = true;
                }
            }
            bitPhoto = ImageUtil.rotateBitmap(bitmap, rotate, isFlip);

            Bitmap bit = null;
            File photoFile = null;
            // Cropping needs both a card type and screenshotsType "1", and an activity that
            // provides clipBitmap. In any other case bit stays null and the whole rotated frame is
            // saved.
            if ((imageType == 4
                    || imageType == 5)
                    && "1".equals(GlobalConstants.screenshotsType)) {//判断是否需要前端截图
                if(activity instanceof CameraActivity){
                    bit = ((CameraActivity)activity).clipBitmap(size, bitPhoto);
                }else if(activity instanceof CameraFirstHorActivity){
                    bit = ((CameraFirstHorActivity)activity).clipBitmap(size, bitPhoto);
                }
            }
            // Saved under the app's internal files directory, so no storage permission is needed.
            String filePath = activity.getFilesDir().getAbsolutePath() + "/pakh/camera/";

            try {
                File fileFolder = new File(filePath);
                if (!fileFolder.exists())
                { // 如果目录不存在，则创建一个目录
                    fileFolder.mkdirs();
                }
                // Names use second resolution, so two captures within the same second overwrite
                // each other, because FileOutputStream truncates an existing file.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                // 用于保存图片的文件名
                String fileName = dateFormat.format(new Date()) + ".jpg";
                photoFile = new File(fileFolder, fileName);
                FileOutputStream out = new FileOutputStream(photoFile);
                try {
                    // The cropped bitmap is preferred; otherwise the rotated full frame is
                    // written, again as JPEG quality 80.
                    if(bit != null){
                        bit.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    }else{
                        bitPhoto.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    }
                    out.flush();
                } finally {
                    out.close();
                }
            }catch (Exception e) {
                PLogger.w(TAG, "unexpected for getPreViewImage-001", e);
                activity.setResult(4, new Intent());
                activity.finish();
                return;
            }finally
            {
                // Runs after success or failure alike. The isRecycled checks keep a bitmap shared
                // between variables from being recycled twice, for example when rotation returns
                // the same object.
                if (null != bit && !bit.isRecycled())
                {
                    bit.recycle();
                }
                if (null != bitPhoto && !bitPhoto.isRecycled())
                {
                    bitPhoto.recycle();
                }
                if (bitmap != null && !bitmap.isRecycled())
                {
                    bitmap.recycle();
                }
                System.gc();
            }
            PLogger.d(TAG, "----------保存拍照图片 filePath：" + photoFile.getAbsolutePath());

            // With a callback the activity is left for the receiver to finish; without one the
            // result goes back to the caller as RESULT_OK with imageType, lastOrientation and
            // filePath.
            if(cameraCallback != null){
                cameraCallback.success(photoFile);
            }else {
                Intent intent = new Intent();
                intent.putExtra("imageType", imageType);
                intent.putExtra("lastOrientation", lastOrientation);
                intent.putExtra("filePath", photoFile.getAbsolutePath());
                activity.setResult(Activity.RESULT_OK, intent);
                // 关闭当前Activity
                activity.finish();
            }
        }
        catch (Exception e)
        {
            // Failures outside the file write are logged, return result code 4 and finish the
            // activity.
            PLogger.e(TAG, "unexpected for getPreViewImage-002", e);
            activity.setResult(4, new Intent());
            activity.finish();
        }
    }

    /**
     * Receives the saved JPEG file on the thread that delivers preview frames. Both capture
     * screens start the upload screen from it and then finish themselves.
     */
    public interface CameraCallback{

        void success(File file);
    }
}
