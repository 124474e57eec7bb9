/*
 * Background task that turns the native library's captured face frames into one upload file and
 * sends it to the server. onTask builds the file only when it does not exist: each NV21 frame is
 * converted to JPEG, rotated and shrunk, then written back into the native library, which returns
 * one data buffer that is written to the file. The file is then uploaded, or an error is reported
 * when it is missing or empty. A successful response posts message 769 to the callback.
 */
package com.dalvavex.szt.instance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.base.task.callback.TaskCallback;
import com.evtanix.plat.kaihu.stat.ApiClient2;
import com.evtanix.plat.kaihu.task.BaseTask;
import com.evtanix.plat.kaihu.util.BitmapUtil;
import com.evtanix.plat.kaihu.util.FileUtil;
import com.evtanix.plat.kaihu.util.Logger;
import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.util.InvokeSoLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 上传活体图片
 */
public class LivePhotoTask extends BaseTask {

    /**
     * Maximum height in pixels of a frame before rotation, so after the -90 degree turn it caps
     * the width.
     */
    private static final float IMG_SCALE = 240;

    protected LivePhotoTask(Context context, int type, TaskCallback handler) {
        super(context, type, handler);
    }

    public static LivePhotoTask createTask(Context context, TaskCallback handler) {
        return new LivePhotoTask(context, 3, handler);
    }


    @Override
    protected void onTask() throws Exception {
        uploadFile(acquireBestPhoto());
    }

    /**
     * 获取最佳抓拍照片
     */
    private File acquireBestPhoto() {

        // An existing file is reused as is, so the native data is read only when the file is
        // absent.
        File file = FileUtil.getFileByType(mCon, 102);

        if (!file.exists()) {

            // 获取到的照片数量
            int photoNum = InvokeSoLib.getInstance().getOFPhotoNum();
            Logger.debug("CA2", "最优人脸照片数量:" + photoNum);
            // All frames are converted and written back before writeToFile reads getDataBuffer.
            for (int index = 0; index < photoNum; index++) {
                NV21PhotoBufParam photoGet = new NV21PhotoBufParam();
                _getBestPhotoFromBottom(photoGet, index);
            }

            // 取得写数据信息
            OFDataParam photoInfo = new OFDataParam();
            // 使用IO写照片
            writeToFile(photoInfo, file);
        }

        return file;
    }

    /**
     * 上传到后台
     */
    private void uploadFile(File file) {

        // A zero-length file is treated like a missing one and reported as an error instead of
        // being uploaded.
        if (file != null && file.exists() && file.length() != 0) {
            sendRequest(ApiClient2.getInstance().buildUploadRequest("80", file.getPath()));
        } else {
            notifyError("图片文件不存在");
        }
    }

    /**
     * 使用IO写照片
     */
    private void writeToFile(OFDataParam photoInfo, File file) {
        // Failures are printed and swallowed; uploadFile's existence and length check then decides
        // whether anything is sent.
        try {
            // 获取最佳照片
            InvokeSoLib.getInstance().getDataBuffer(photoInfo);
            Logger.debug("CA2", "总size:" + photoInfo.DataBuf.length);
            if (photoInfo.DataBuf != null) {
                FileOutputStream outimgStream = new FileOutputStream(file);
                outimgStream.write(photoInfo.DataBuf);
                outimgStream.flush();
                outimgStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从底层取得抓拍的 NV21数据，并压缩成JPEG数据写给底层
     */
    private boolean _getBestPhotoFromBottom(NV21PhotoBufParam photoDate, int photoIdx) {
        boolean nRet = false;

        ByteArrayOutputStream outimg = null;
        try {
            // 取最佳抓拍照片，用于上传
            InvokeSoLib.getInstance().getPhotoNV21Buffer(0, photoDate);
            Logger.debug("CA2", "照片size:" + photoDate.FeatureBuf.length);
            if (photoDate.FeatureBuf != null) { // 照片数据
                // 将原始数据转换成JPEG数据
                outimg = new ByteArrayOutputStream();
                // Wraps the raw NV21 bytes and compresses the full frame to JPEG at quality 100,
                // then decodes that JPEG into a Bitmap so it can be transformed.
                YuvImage newImage = new YuvImage(photoDate.FeatureBuf, ImageFormat.NV21, photoDate.iWidth, photoDate.iHeight, null);
                outimg.reset();
                newImage.compressToJpeg(new Rect(0, 0, photoDate.iWidth, photoDate.iHeight), 100, outimg);

                Bitmap map = BitmapFactory.decodeByteArray(outimg.toByteArray(), 0, outimg.size());
                Matrix matrix = new Matrix();
                // 旋转
                matrix.postRotate(-90);
                // Example: a 640 by 480 frame has height 480, which is over 240, so cr = 0.5;
                // after the rotation the result is 240 by 320.
                if (map.getHeight() > IMG_SCALE) {
                    float cr = IMG_SCALE / map.getHeight();
                    matrix.postScale(cr, cr);
                }

                map = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), matrix, true);
                int size = 100;
                byte[] imgJpgDate = BitmapUtil.toBytes(map, size);
                InvokeSoLib.getInstance().setPhotoJpgBuffer(photoIdx, imgJpgDate);
            }

            // The result is true even when no frame data was returned; only an exception makes it
            // false.
            nRet = true;
        } catch (Exception e) {
            e.printStackTrace();
            nRet = false;
        } finally {
            if (outimg != null) {
                try {
                    outimg.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return nRet;
    }

    @Override
    protected boolean handleSuccessResponse(JSONObject responseJson) {
        notifyMessage(769);
        return true;
    }

}
