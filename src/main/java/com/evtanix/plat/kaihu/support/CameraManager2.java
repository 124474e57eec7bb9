/*
 * Wraps one android.hardware.Camera for a photo-capture screen: openCamera picks a lens,
 * getPreviewSize and getPictureSize choose supported sizes by aspect ratio, configParameters
 * applies them together with the display rotation, and startPreview and takePicture drive the
 * capture. takePicture stores the surface size, the on-screen frame rectangle, the save path and
 * the callback in fields that pictureCallback reads when the JPEG arrives. The callback then
 * decodes the JPEG, stops the preview, crops the part matching the frame, rotates it according to
 * facing and capture type, writes a JPEG file and reports its path. isFrontFacing, isHeadCamera,
 * cameraId and displayOrientation are set while opening and configuring, and the callback reads
 * them, so openCamera and configParameters are expected to run before takePicture. release stops
 * the preview, frees the camera and resets the facing flags.
 */
package com.evtanix.plat.kaihu.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraManager2 {
    /**
     * Index passed to Camera.open; setDisplayRotation and the JPEG quality lookup in
     * configParameters read it again.
     */
    private int cameraId;
    private Camera camera;
    /**
     * True after startPreview; takePicture and stopPreviewSafely clear it, and autoFocus does
     * nothing while it is false.
     */
    private boolean isPreviewing;

    /**
     * 摄像头获取照片Callback-处理后
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback(){

        // 保存图像的回调函数
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // JPEG callback passed to camera.takePicture; every input it uses besides the data
            // comes from fields set by takePicture, openCamera and setDisplayRotation.
            int desWidth;
            int desHeight;
            int des_top;
            int des_left;

            KaiHuLogger.debug("CameraMgr", "myJpegCallback:onPictureTaken...");
            Bitmap beSave = null;
            Bitmap cropped = null;
            // If decoding throws OutOfMemoryError, beSave stays null, so nothing is cropped, saved
            // or reported, but savePath is still cleared at the end.
            if (null != data){
                try {
                    beSave = BitmapFactory.decodeByteArray(data,0, data.length);
                }catch (OutOfMemoryError oome){
                    oome.printStackTrace();
                }

                try {
                    stopPreviewSafely();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (beSave != null){
                // Front-camera pictures are turned 180 degrees before the crop is computed, so the
                // crop applies to the turned image.
                if (isFrontFacing){
                    beSave = rotateBitmap(beSave,180);
                }
                int srcWid = beSave.getWidth();
                int srcHei = beSave.getHeight();
                Dimension srcDim = new Dimension(srcWid, srcHei);
                // mapPreviewRect scales the frame rectangle from surface pixels into picture
                // pixels using one factor for both axes.
                Rect des = mapPreviewRect(surfaceSize,previewRect,srcDim);
                desHeight = des.height();
                desWidth = des.width();
                des_top = des.top;
                // The vertical offset ignores the mapped left edge and centres the crop height in
                // the picture height; e.g. srcHei 1080 and desWidth 800 give (1080-800)/2 = 140.
                des_left = (srcHei - desWidth) / 2;
                if (des_top < 0){
                    des_top = 0;
                }
                if (des_left < 0){
                    des_left = 0;
                }
                // The crop is taken transposed: the mapped top and height become the x offset and
                // width, and the centred left and width become the y offset and height, so these
                // clamps test against srcWid and srcHei crosswise. E.g. srcWid 1920, des_top 300,
                // desHeight 1700 trims desHeight to 1620.
                if (des_top + desHeight > srcWid){
                    desHeight = srcWid - des_top;
                }
                if (des_left + desWidth > srcHei){
                    desWidth = srcHei - des_left;
                }
                cropped = Bitmap.createBitmap(beSave, des_top, des_left, desHeight, desWidth);
                // createBitmap can hand back its source bitmap when the region is the whole image,
                // so the source is recycled only when a different object came back.
                if (beSave != cropped){
                    if (!beSave.isRecycled()){
                        beSave.recycle();
                    }
                }
                Bitmap toSave;
                // Head-camera shots and capture type 7 are turned upright: front images get
                // another 180 degrees and then minus displayOrientation, back images 90 degrees.
                // Every other shot is saved exactly as cropped.
                if (isHeadCamera
                        || captureType == 7){
                    if (isFrontFacing){
                        cropped = rotateBitmap(cropped,180);
                        toSave = rotateBitmap(cropped,-displayOrientation);
                    }else{
                        toSave = rotateBitmap(cropped,90);
                    }
                }else{
                    toSave = cropped;
                }
                // Same identity test as above, so the bitmap about to be saved is never recycled.
                if (cropped != toSave){
                    if (!cropped.isRecycled()){
                        cropped.recycle();
                    }
                }
                // saveBitmap returns the target path after logging any IOException, so the
                // callback below gets that path whenever a bitmap was decoded.
                String path = saveBitmap(context,toSave);
                if (toSave != null && !toSave.isRecycled()){
                    toSave.recycle();
                }
                if (callback != null){
                    callback.onPhotoSaved(path);
                }
            }
            // Cleared after every picture, so a path given for one capture never carries over to
            // the next.
            savePath = null;
        }
    };
    /**
     * Set to true only by openCamera when it chooses a front lens; release resets it.
     */
    private boolean isFrontFacing;
    /**
     * Application context from takePicture; saveBitmap uses it to find the storage directory.
     */
    private Context context;
    private String savePath;
    private PhotoSavedCallback callback;
    /**
     * Capture type 7 makes the callback rotate the picture like a head-camera shot.
     */
    private int captureType;

    /**
     * Degrees last passed to setDisplayOrientation; the callback subtracts it when rotating
     * front-camera shots.
     */
    private int displayOrientation;

    /**
     * Frame rectangle in surface pixels from takePicture; mapPreviewRect scales it.
     */
    private Rect previewRect;
    private Dimension surfaceSize;
    private boolean isHeadCamera;

    /**
     *找到最适合的分辨率
     * @param w
     * @param h
     * @param isPortrait
     */
    public static Camera.Size getOptimalSize(List<Camera.Size> sizeList,int w, int h , boolean isPortrait){
        // Size ratios are taken as width over height, so in portrait the screen ratio is flipped
        // to h/w and each size's height is compared with w, the short screen side. In landscape, w
        // is replaced by h for the same reason. E.g. portrait 1080x1920 gives target 1.78:
        // 1920x1080 (ratio 1.78, distance 0) beats 1280x720 (distance 360), and 1600x1200 (ratio
        // 1.33) falls outside the 0.1 tolerance. If no size fits the ratio, the closest height is
        // taken regardless of ratio. A null or empty list yields null.
        final double ratioTorlance = 0.1;
        if (null == sizeList)return null;
        Camera.Size optimalSize = null;
        double minDis = Double.MAX_VALUE;
        double targetRatio;
        if (isPortrait){
            targetRatio = (double)h / w;
        }else{
            targetRatio = (double)w / h;
            w = h;
        }
        for (Camera.Size size:sizeList){
            double ratio = (double)size.width / size.height;
            KaiHuLogger.debug("CameraMgr","size wid " + size.width + " hei "
            + size.height + " ratio " + ratio);
            if (Math.abs(ratio - targetRatio) > ratioTorlance){
                continue;
            }
            if (Math.abs(size.height - w) < minDis){
                optimalSize = size;
                minDis = Math.abs(size.height - w);
            }
        }
        if (optimalSize == null){
            minDis = Double.MAX_VALUE;
            for (Camera.Size size:sizeList){
                if (Math.abs(size.height - w) < minDis){
                    optimalSize = size;
                    minDis = Math.abs(size.height - w);
                }
            }
        }
        return optimalSize;
    }


    /**
     * 按照比例，计算原图中的区域位置
     * @param surface
     * @param rect
     * @param srcPicDim
     * @return
     */
    private Rect mapPreviewRect(Dimension surface,Rect rect,Dimension srcPicDim){
        // The width ratio divides by the surface height and the height ratio by the surface width,
        // because the picture's axes are crossed with the portrait surface. The larger factor
        // scales all four edges. E.g. picture 4000x3000 and surface 1080x1920 give 2.08 and 2.78;
        // with 2.78, the rectangle (100,200,980,800) becomes (277,555,2722,2222). The result keeps
        // the rectangle's own orientation, and the callback swaps the axes itself.
        int surfaceWidth = surface.width;
        int surfaceHeight = surface.height;

        int rectWid = rect.width();
        int rectHei = rect.height();

        int srcPicWid = srcPicDim.width;
        int srcPicHei = srcPicDim.height;

        KaiHuLogger.debug("CameraMgr", "surface.W " + surfaceWidth + " .H "
                + surfaceHeight);
        KaiHuLogger.debug("CameraMgr", "rect.W " + rectWid + " .H "
                + rectHei);
        KaiHuLogger.debug("CameraMgr","srcPic.W " + srcPicWid + " .H " +
        srcPicHei);

        float wrate,hrate;
        wrate  = (float)srcPicWid / surfaceHeight;
        hrate = (float)srcPicHei / surfaceWidth;

        KaiHuLogger.debug("CameraMgr", "wrate " + wrate + " hRate " + hrate);

        float desR = Math.max(wrate,hrate);

        int desLeft = (int) (rect.left * desR);
        int desTop = (int) (rect.top * desR);

        int desRight = (int) (rect.right * desR);
        int desBottom = (int) (rect.bottom * desR);

        Rect des = new Rect(desLeft,desTop,desRight,desBottom);
        KaiHuLogger.debug("CameraMgr", "des.Wid " + des.width() + " des.Hei "
                + des.height());
        return des;
    }


    /**
     * Plain width and height pair, used for both the surface size and the decoded picture size.
     */
    public static class Dimension{
        public int width;
        public int height;

        public Dimension(int width,int height){
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Uses the app's external files directory when external storage is mounted and internal files
     * otherwise, creating the directory if it is missing.
     */
    private File getSaveDir(Context con){
        boolean existSDCard = Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
        File saveDir;
        if (existSDCard){
            saveDir = con.getExternalFilesDir(null);
        }else{
            saveDir = con.getFilesDir();
        }
        if (!saveDir.exists()){
            saveDir.mkdirs();
        }
        return saveDir;
    }

    /**
     * 旋转图片
     * @param oriBit
     * @param rotate
     * @return
     */
    private Bitmap rotateBitmap(Bitmap oriBit,float rotate){
        // Rotates about the origin with filtering into a bitmap sized to the rotated bounds; the
        // source is left alone, and callers recycle it.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(oriBit, 0, 0, oriBit.getWidth(), oriBit.getHeight(), matrix,true);
    }

    /**
     * 保存图片到sd卡上
     * @param con
     * @param bitmap
     * @return
     */
    private String saveBitmap(Context con,Bitmap bitmap){
        // A non-empty savePath is written as given; otherwise the file is images/<current
        // millis>.jpg under getSaveDir. A null bitmap still creates an empty file at that path.
        File file;
        long now;
        if (!TextUtils.isEmpty(savePath)){
            file = new File(savePath);
        }else {

            File imgDir = getSaveDir(con);
            imgDir = new File(imgDir,"images");
            if (!imgDir.exists()) {
                imgDir.mkdirs();
            }
            now = System.currentTimeMillis();
            file = new File(imgDir, now + ".jpg");
        }
        // try-with-resources closes the file stream; the buffered stream is flushed and closed
        // explicitly so that its buffer reaches the file first.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            if (bitmap != null){
                KaiHuLogger.debug("CameraMgr","takePicBitmap rowBytes "+bitmap.getRowBytes());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }
            bos.flush();
            bos.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        return file.getPath();
    }

    /**
     * Switches the flash to torch mode; any exception is only printed, including the one from a
     * null camera.
     */
    public void turnOnFlash(){
        try{
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 回调接口
     */
    public interface PhotoSavedCallback{
        /**
         * Receives the file path written by saveBitmap once the picture has been processed.
         */
        void onPhotoSaved(String photoPath);
    }


    /**
     * 停止预览
     * @throws Exception
     */
    public void stopPreviewSafely() throws Exception{
        if (camera != null){
            Exception error = null;
            try{
                camera.setPreviewCallback(null);
            }catch (Exception e){
                error = e;
                e.printStackTrace();
            }
            try{
                camera.cancelAutoFocus();
            }catch (Exception e){
                error = e;
                e.printStackTrace();
            }
            try{
                camera.stopPreview();
            }catch (Exception e){
                error = e;
                e.printStackTrace();
            }
            isPreviewing = false;
            if (null != error){
                throw error;
            }
        }
    }


    /**
     * 获取相机
     * @param isHeadCamera
     * @throws RuntimeException
     */
    public Camera openCamera(boolean isHeadCamera) throws RuntimeException{
        // The loop keeps the last back-facing index, unless isHeadCamera is true and a front lens
        // appears, which ends the loop and sets isFrontFacing. E.g. cameras [back, front] give 1
        // for a head request and 0 otherwise. With no cameras, id 0 is still tried.
        int maxId = Camera.getNumberOfCameras();
        int openId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0;i < maxId;i++){
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
                openId = i;
            }else{
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && isHeadCamera){
                    openId = i;
                    isFrontFacing = true;
                    break;
                }
            }
        }
        this.isHeadCamera = isHeadCamera;
        try {
            camera = Camera.open(openId);
        }catch(RuntimeException exception){
            String error = exception.getMessage();
            error += "; isHead " + isHeadCamera;
            // Rethrown with the head flag added to the message, keeping the original exception as
            // the cause.
            throw new RuntimeException(error,exception);
        }
        cameraId = openId;
        KaiHuLogger.debug("CameraMgr", "CameraId " + cameraId);
        return camera;
    }

    /**
     * Only runs during an active preview; after a successful focus the focus lock is cancelled at
     * once, and exceptions are printed.
     */
    public void autoFocus(){
        if (camera != null && isPreviewing){
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            camera.cancelAutoFocus();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置获取图像的类型
     * @param type
     */
    public void setCaptureType(int type){
        // Read by the picture callback; only the value 7 changes its behaviour.
        captureType = type;
    }


    /**
     * 获取拍照尺寸
     * @param w
     * @param h
     * @param isPortrait
     * @return
     */
    public Camera.Size getPictureSize(int w, int h, boolean isPortrait){
        // Returns null when no camera is open or reading the parameters throws; otherwise the best
        // match from getOptimalSize.
        if (camera!=null){
            try {
                Camera.Parameters p = camera.getParameters();
                List<Camera.Size> sizeList = p.getSupportedPictureSizes();

                return getOptimalSize(sizeList, w, h, isPortrait);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取预览尺寸
     * @param w
     * @param h
     * @param isPortrait
     * @return
     */
    public Camera.Size getPreviewSize(int w,int h,boolean isPortrait){
        // Same lookup as getPictureSize, but over the supported preview sizes.
        if (camera!=null){
            try {
                Camera.Parameters p = camera.getParameters();
                List<Camera.Size> sizeList = p.getSupportedPreviewSizes();

                return getOptimalSize(sizeList, w, h, isPortrait);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    public void release()throws Exception{
        // finally resets the flags and releases the camera even if stopping the preview throws;
        // that exception still propagates afterwards.
        try {
            stopPreviewSafely();
        }finally {
            isFrontFacing = false;
            isHeadCamera = false;
            if (camera != null) {
                camera.release();
                camera = null;
            }
       }
    }

    /**
     * 配置参数到camera
     */
    public void configParameters(Context con, Camera.Size previewSize, Camera.Size picSize) {
        // Each optional mode is applied only if isSupported finds it in the camera's list.
        // previewSize and picSize are dereferenced, so both must be non-null. A failing
        // setParameters is only printed.
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            if (isSupported(Camera.Parameters.SCENE_MODE_AUTO,
                    p.getSupportedSceneModes())) {
                p.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            }
            if (isSupported(Camera.Parameters.ANTIBANDING_AUTO,
                    p.getSupportedAntibanding())) {
                p.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
            }
            List<Integer> pictureFormats = p.getSupportedPictureFormats();
            if (isSupported(ImageFormat.JPEG, pictureFormats)) {
                p.setPictureFormat(ImageFormat.JPEG);
            }
            List<String> fodusModes = p.getSupportedFocusModes();
            if (isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                    fodusModes)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            List<String> flashModes = p.getSupportedFlashModes();
            //关闭闪光灯
            if (isSupported(Camera.Parameters.FLASH_MODE_OFF,
                    flashModes)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            try {
                // The JPEG quality comes from the high-quality profile for cameraId; any failure
                // is logged and the default is kept.
                p.setJpegQuality(CameraProfile.getJpegEncodingQualityParameter(cameraId,
                        CameraProfile.QUALITY_HIGH));
            }catch (Exception e) {
                KaiHuLogger.info("CameraMgr",e.getMessage());
            }
            // Exposure is reset to neutral only when the supported range spans zero.
            if (p.getMinExposureCompensation() < 0
                    && p.getMaxExposureCompensation() > 0) {
                p.setExposureCompensation(0);
            }
            if (isSupported(Camera.Parameters.WHITE_BALANCE_AUTO,
                    p.getSupportedWhiteBalance())) {
                p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }

            p.setPreviewSize(previewSize.width,previewSize.height);
            p.setPictureSize(picSize.width,picSize.height);
            // Applies the display orientation directly on the camera and records it for the
            // callback, before the parameters are committed.
            setDisplayRotation(con);

            try{
                camera.setParameters(p);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取图片
     * @param con
     * @param savePath
     * @param callback
     * @param surfaceSize
     * @param rectSize
     * @throws Exception
     */
    public void takePicture(Context con,String savePath, PhotoSavedCallback callback,Dimension surfaceSize, Rect rectSize)throws Exception{
        // Per-shot state is stored before camera.takePicture, because pictureCallback reads these
        // fields. isPreviewing is cleared because the preview ends with the capture. With no
        // camera open, the callback never fires.
        if (camera != null){
            this.context = AppContextUtil.getAppContext(con);
            this.savePath = savePath;
            this.callback = callback;
            this.surfaceSize = surfaceSize;
            this.previewRect = rectSize;
            isPreviewing = false;
            camera.takePicture(null, null, pictureCallback);
        }
    }

    /**
     * 开启预览
     * @throws Exception
     */
    public void startPreview(Camera.PreviewCallback mCallback)throws Exception{
        // camera is not null-checked here, so openCamera must have succeeded. The preview callback
        // is replaced only when a non-null one is given.
        if (null != mCallback)
            camera.setPreviewCallback(mCallback);
        camera.startPreview();
        isPreviewing = true;
        try {
            // Cancels any pending focus right after the preview starts; failures are only printed.
            camera.cancelAutoFocus();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置预览
     * @param holder
     */
    public void setPreviewHolder(SurfaceHolder holder){
        // Ignored without an open camera; an IOException from binding the surface is printed, not
        // rethrown.
        if (camera != null){
            try{
                camera.setPreviewDisplay(holder);
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }



    /**
     * 支持的特性参数
     * 尺寸，图片格式 。。。。
     * @param target
     * @param supportList
     * @param <T>
     * @return
     */
    public <T> boolean isSupported(T target,List<T> supportList){
        // A null list counts as unsupported.
        if (supportList != null && supportList.contains(target)){
            return true;
        }
        return false;
    }

    public void setDisplayRotation(Context context) {
        // 出错时默认旋转90度
        int result = 90;
        try {
            // 获取摄像头信息
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // 获取窗口管理器
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            int displayRotation=0;
            // 获得屏幕方向
            int rotation = wm.getDefaultDisplay().getRotation();
            // Maps the Surface rotation constant to degrees; an unknown value leaves 0.
            switch (rotation) {
                // 竖屏
                case Surface.ROTATION_0: {
                    displayRotation = 0;
                }
                break;
                // 横屏
                case Surface.ROTATION_90: {

                    displayRotation = 90;
                }
                break;
                // 反向竖屏
                case Surface.ROTATION_180: {
                    displayRotation = 180;
                }
                break;
                // 反向横屏
                case Surface.ROTATION_270: {
                    displayRotation = 270;
                }
                break;
                default:
            }
            // Front lenses are mirrored, so the sum is subtracted from 360. E.g. front sensor 270
            // at display 0 gives (270+0)%360 = 270, then 90. A back sensor at 90 and display 90
            // gives (90-90+360)%360 = 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + displayRotation) % 360;
                result = (360 - result) % 360;

            } else {
                result = (info.orientation - displayRotation + 360) % 360;
            }
            KaiHuLogger.debug("CameraMgr","wm rotation:" + rotation+" facing:" +
                            info.facing+
                            " cameraInfo.orientation:" +
                            info.orientation+
                            " result:" + result);

        } catch (Exception e) {
        }

        displayOrientation = result;
        // displayOrientation is set even when the lookup failed, so the callback always sees the
        // value that was applied.
        camera.setDisplayOrientation(result);
    }


    /**
     * Forces the flash off with the same print-only error handling as turnOnFlash.
     */
    public void turnOffFlash(){
        try {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
