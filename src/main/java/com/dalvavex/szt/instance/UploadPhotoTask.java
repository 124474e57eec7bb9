/*
 * Collects the best face photos from the native library, turns each into a rotated, downscaled
 * JPEG and stores it back there, then uploads the native data buffer as an image file. onTask
 * drives the whole run. It first asks InvokeSoLib for the photo count and converts each photo. It
 * then reads the data buffer, writes it to a file and posts it as a multipart request. The task
 * reports progress through notifyMessage, and through notifyError when the file is missing.
 */
package com.dalvavex.szt.instance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.common.base.task.TaskHandler;
import com.evtanix.plat.kaihu.stat.ApiClient2;
import com.evtanix.plat.kaihu.task.BaseTask;
import com.evtanix.plat.kaihu.util.BitmapUtil;
import com.evtanix.plat.kaihu.util.FileUtil;
import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;
import com.dalvavex.szt.util.InvokeSoLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import app.net.request.MultipartRequest;

public class UploadPhotoTask extends BaseTask
{
    /**
     * Target height in pixels: a decoded frame taller than this is scaled uniformly so that its
     * height before rotation becomes 240.
     */
    private static final float IMG_SCALE = 240F;

    protected UploadPhotoTask(Context context, int what, TaskHandler callback)
    {
        super(context, what, callback);
    }

    /**
     * Lets the native library fill paramData.DataBuf and writes those bytes unchanged to the file
     * from getImageFile(102), then returns that file. Any exception is printed and gives null,
     * which uploadFile reports as a missing file.
     */
    private File _getBestPhotoFromBottom(OFDataParam paramData)
    {
        File file = null;
        try
        {
            InvokeSoLib.getInstance().getDataBuffer(paramData);
            Log.i("CA2", "总size:" + paramData.DataBuf.length);
            if(paramData.DataBuf == null)
                return file;
            file = getImageFile(102);

            FileOutputStream out = new FileOutputStream(file);
            out.write(paramData.DataBuf);
            out.flush();
            out.close();
            return file;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts one native NV21 frame into a JPEG that is rotated by -90 degrees and scaled down,
     * and hands it back to the native library under indexPhoto. It returns false only when an
     * exception was caught.
     */
    private boolean _getBestPhotoFromBottom(NV21PhotoBufParam nv21photo, int indexPhoto)
    {
        ByteArrayOutputStream baos = null;
        try
        {
            InvokeSoLib.getInstance().getPhotoNV21Buffer(0, nv21photo);

            Log.i("CA2", "照片size:" + nv21photo.FeatureBuf.length);
            if (nv21photo.FeatureBuf == null)
                return true;

            baos = new ByteArrayOutputStream();

            // BitmapFactory cannot decode raw NV21, so the frame is first compressed into a
            // full-frame JPEG at quality 100 and then decoded.
            YuvImage image = new YuvImage(nv21photo.FeatureBuf, ImageFormat.NV21, nv21photo.iWidth, nv21photo.iHeight, null);
            baos.reset();
            image.compressToJpeg(new Rect(0, 0, nv21photo.iWidth, nv21photo.iHeight), 100, baos);
            Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
            // 创建操作图片用的matrix对象
            Matrix matrix = new Matrix();
            //旋转图片
            matrix.postRotate(-90);

            // The scale comes from the height before rotation. For example, a 640x480 frame has
            // height 480 > 240, so sx = 0.5. Rotating gives 480x640 and scaling gives 240x320. A
            // frame 240 pixels tall or less is only rotated.
            if (bitmap.getHeight() > IMG_SCALE)
            {
                // 计算缩放比例
                float sx = IMG_SCALE / bitmap.getHeight();
                matrix.postScale(sx, sx);
            }
            // 创建新的图片
            Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            byte[] bytes =  BitmapUtil.toBytes(resizedBitmap);
            InvokeSoLib.getInstance().setPhotoJpgBuffer(indexPhoto, bytes);
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static UploadPhotoTask createTask(Context context, TaskHandler callback){
       return new UploadPhotoTask(context, 5, callback);
    }

    private File getImageFile(int fileType){
       return FileUtil.getImageFile(mCon, fileType);
    }

    /**
     * Posts the file as a multipart request, with the action, the image number and the ".jpg"
     * suffix as form fields and the file under upload_image. A null or missing file ends the task
     * with an error and sends no request.
     */
    private void uploadFile(File file, String fileNo)
    {
        if(file == null || !file.exists()) {
            notifyError("图片文件不存在");
            return;
        }
        ApiClient2 api = ApiClient2.getInstance();
        String photoPath = file.getPath();
        MultipartRequest uploadRequest = new MultipartRequest(api.buildFullUrl("khapi/index.php?", false));
        uploadRequest.addParam("action", "Sendpic");
        uploadRequest.addParam("image_no", fileNo); // 图片编号
        uploadRequest.addParam("image_type", ".jpg"); // 图片的后缀名
        uploadRequest.attachFile("upload_image", photoPath);
        sendRequest(uploadRequest); // 发起上传请求
        // Sent as soon as sendRequest returns, whatever the server replies.
        notifyMessage(1284);
    }

    /**
     * Any response that reaches here counts as success: message 1282 is sent without reading rsp.
     */
    @Override
    protected boolean handleSuccessResponse(JSONObject rsp)
    {
        notifyMessage(1282);
        return true;
    }

    @Override
    protected void onTask() throws Exception
    {
        // The photos are converted and stored back first. Only after that is the data buffer
        // fetched, written to a file and uploaded with image number "80".
        final int num = InvokeSoLib.getInstance().getOFPhotoNum();
        Log.i("CA2", "最优人脸照片数量:" + num);
        for(int i = 0; i < num; i++)
        {
            NV21PhotoBufParam temp = new NV21PhotoBufParam();
            _getBestPhotoFromBottom(temp, i);
        }
        OFDataParam param = new OFDataParam();
        File file = _getBestPhotoFromBottom(param);

        uploadFile(file, "80");
    }
}
