/*
 * Runs on its own thread to shrink the image at imgOriginPath, save the shrunk bytes to
 * imgSavePath and upload them to cameraUrl as a multipart form. The work goes startUpload, then
 * saveBitmapFromBytes, then uploadTo. The base64 text passes between them through the static
 * CameraCommonUtil.base64Str, so every instance shares that value. Each result is posted to the
 * given Handler as a message with what = 3 and a JSONObject holding responseCode, wrapped and
 * base64.
 */
package com.jalvirex.mobile.account_pa.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.pingan.paphone.utils.Params;
import com.jalvirex.mobile.account_pa.camera.CameraCommonUtil;
import com.jalvirex.mobile.account_pa.tools.PictureUtils;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.utils.HttpUtil;
import com.jalvirex.mobile.account_pa.utils.PLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 功能描述:上传图片到影像服务器
 */
public class AdvancedUploadImage extends Thread {

    private static final String TAG = "AdvancedUploadImage";
    private String cameraUrl;
    private Context context;
    private String userId;
    private String imgOriginPath;
    private String imgSavePath;
    private String fileType;
    private int width;
    private int height;
    /**
     * Replaced by the constructor argument and sent as the value of the sis_oas_user_ticket_$
     * cookie on the upload request.
     */
    private String coockie = "";
    private Handler mHandler;

    public AdvancedUploadImage(Context pContext, String pCameraUrl, String pUserId, String pImgOriginPath,
                               String pImgSavePath, int pWidth, int pHeight, String pFileType, Handler pHandler, String coockie) {

        context = pContext;
        cameraUrl = pCameraUrl;
        userId = pUserId;
        imgOriginPath = pImgOriginPath;
        imgSavePath = pImgSavePath;
        width = pWidth;
        height = pHeight;
        fileType = pFileType;
        mHandler = pHandler;
        this.coockie = coockie;
    }

    /**
     * 功能描述: 以multipart表单上传base64图片，结果通过Handler回传
     */
    private void uploadTo() {
        // A random UUID is very unlikely to appear inside any field value, so it can safely mark
        // where each part ends.
        String boundary = UUID.randomUUID().toString(); //边界标识   随机生成
        // 发送数据到服务器
        JSONObject jb = new JSONObject();
        HttpURLConnection con = null;
        OutputStream out = null;
        InputStream in = null;
        BufferedReader br = null;
        try {
            con = HttpUtil.getInstance(cameraUrl);
            PLogger.i(TAG, "上传图片：-------------url=" + cameraUrl);
            // The connect timeout is 10 s and the read timeout is 100 s, which gives the server
            // time to take in a large base64 body before it replies.
            con.setConnectTimeout(10000);
            con.setReadTimeout(100000);
            con.setRequestProperty("Cookie", "sis_oas_user_ticket_$=" + coockie);
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("connection", "keep-alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            Params params = new Params();

            params.put("flist[0].fileType", fileType);
            // Reads the static string that startUpload sets just before it calls this method;
            // called on its own, this would send whatever value was left there.
            params.put("flist[0].base64Data", CameraCommonUtil.base64Str.toString());//base64数据上传
            params.put("channel", CommonUtil.getSpString(context, "ownerId", "jykh"));
            params.put("userId", userId);
            out = con.getOutputStream();
            Iterator<String> it = params.keys();
            String key;
            String fileHead;
            // Only String values are written. Each part is the boundary line, a
            // Content-Disposition header, a blank line and then the value, and getBytes uses the
            // platform's default charset.
            while (it.hasNext()) {
                key = it.next();
                Object value = params.getObject(key);
                if (value instanceof String) {
                    fileHead = "Content-Disposition: form-data; name=\"" + key + "\"\r\n";
                    out.write(("--" + boundary + "\r\n" + fileHead + "\r\n" + value + "\r\n").getBytes());
                }
            }

            // The boundary followed by "--" marks the end of the multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes());

            // The body must be complete before getInputStream, which waits for the server's reply.
            out.flush();
            out.close();
            in = con.getInputStream();
            br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder buf = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                buf.append(line);
            }
            in.close();
            String result = buf.toString();
            // The reply must be a JSON object with a responseCode. If it is not, a JSONException
            // goes to the catch block, which reports -119.
            JSONObject jbResult = new JSONObject(result);
            PLogger.i(TAG, result);
            jb.put("wrapped", jbResult);
            // Only responseCode "0" returns the image. For example, encoded text "AAA" becomes
            // "data:image/jpg;base64,AAA"; any other code sends an empty base64.
            if ("0".equals(jbResult.getString("responseCode"))) {
                jb.put("base64", "data:image/jpg;base64," + CameraCommonUtil.base64Str);
            } else {
                jb.put("base64", "");
            }
            jb.put("responseCode", jbResult.getString("responseCode"));
        } catch (Exception e) {
            e.printStackTrace();
            PLogger.i(TAG, "保存图片：-------------异常信息: " + e.getMessage());
            // On failure, wrapped is this JSON-shaped String, whereas on success it holds the
            // parsed JSONObject; the receiver must handle both types.
            String resultData =
                    "{" + "\"responseMsg\":" + "\"" + PLogger.getStackTraceString(e) + "\"," + "\"responseCode\":"
                            + "\"" + "-119" + "\"" + "}";

            try {
                jb.put("responseCode", "-119");
                jb.put("wrapped", resultData);
                jb.put("base64", "");
            } catch (Exception e1) {
                e1.printStackTrace();
                PLogger.i(TAG, "保存图片：-------------异常信息: " + e1.getMessage());
            }

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (br != null) {
                    br.close();
                }

            } catch (Exception e) {
                PLogger.i(TAG, PLogger.getStackTraceString(e));
            }
            // Runs on both the success path and the failure path, so each call to uploadTo posts
            // exactly one message.
            Message message = mHandler.obtainMessage();
            message.what = 3;
            message.obj = jb;
            mHandler.sendMessage(message);

        }
    }

    @Override
    public void run() {
        // Calling start() does the work off the caller's thread, while calling startUpload
        // directly runs it on the calling thread.
        startUpload();
    }

    public void saveBitmapFromBytes(byte[] pb) {
        PLogger.i(TAG, "保存图片：-------------图片字节数1: " + pb.length);
        InputStream is = new ByteArrayInputStream(pb);
        //创建file并写入
        File picfile = new File(imgSavePath);
        File parentFile = picfile.getParentFile();
        if (!parentFile.exists()) {
            // mkdir creates only the last directory level, so the level above it must already
            // exist.
            parentFile.mkdir();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(picfile);
            // Copies the in-memory bytes to the file in 10 KB chunks.
            byte[] buffer = new byte[1024 * 10];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (FileNotFoundException e) {
            PLogger.i(TAG, PLogger.getStackTraceString(e));
        } catch (IOException e) {
            PLogger.i(TAG, PLogger.getStackTraceString(e));
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                PLogger.i(TAG, PLogger.getStackTraceString(e));
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                PLogger.i(TAG, PLogger.getStackTraceString(e));
            }
        }

        // Comparing this length with the byte count logged at the start shows whether the whole
        // array reached the file.
        PLogger.i(TAG, "保存图片：-------------图片字节数2: " + picfile.length());
    }

    public void startUpload() {
        try {

            // Scales the source image to the given width and height in the given file type. A null
            // result skips the save and the upload, and no message is posted.
            byte[] buf = PictureUtils.getSmallBitmapBytes(imgOriginPath, width, height, fileType);

            if (buf != null) {
                saveBitmapFromBytes(buf);
                PLogger.i(TAG, "保存图片：-------------最终要上传的图片: " + imgSavePath);

                CameraCommonUtil.base64Str = "";
                // NO_WRAP keeps the encoded text on one line, so no line breaks end up inside the
                // form field value.
                CameraCommonUtil.base64Str = Base64.encodeToString(buf, Base64.NO_WRAP);
                PLogger.i(TAG, "保存图片：-------------上传图片的base64字节数:  " + CameraCommonUtil.base64Str.toString().length());
                uploadTo();
            }

        } catch (Exception e) {
            // Errors before the upload are logged and reported through the Handler with
            // responseCode -119.
            PLogger.i(TAG, e.getMessage());
            JSONObject jb = new JSONObject();
            try {
                jb.put("responseCode", "-119");
                jb.put("wrapped", "{" + "\"responseMsg\":" + "\"" + PLogger.getStackTraceString(e) + "\","
                        + "\"responseCode\":" + "\"" + "-119" + "\"" + "}");
                jb.put("base64", "");
            } catch (Exception e1) {
                PLogger.i(TAG, PLogger.getStackTraceString(e1));
            }
            // Uses the same what = 3 as uploadTo, so the receiver handles early failures and
            // upload results in the same way.
            Message message = mHandler.obtainMessage();
            message.what = 3;
            message.obj = jb;
            mHandler.sendMessage(message);
        }
    }
}
