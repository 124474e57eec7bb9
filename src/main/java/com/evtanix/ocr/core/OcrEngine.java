/*
 * Java side of a native card recognition library loaded as "ocrcard". start copies every asset
 * listed under the model folder into the app cache directory, then calls native init with that
 * directory and keeps the returned handle. doOcr hands a bitmap and a fresh CardInfoModel to
 * native process and records the result code. Depending on the expandEdge that start stored, it
 * also copies the bitmap's raw pixels into the model. The handle and mExpandEdge are the state
 * carried from start to doOcr.
 */
package com.evtanix.ocr.core;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * 描述: ocr引擎java层
 */
public class OcrEngine {

    public static final int CP_PAF_NV21 = 2050;

    public static final float DEFAULT_REFLECTION = 0.4f;

    static {
        // Loads the native library when the class is first initialised, before any native method
        // can be called.
        System.loadLibrary("ocrcard");
    }

    private final static String MODEL_FOLDER = "hx_ocr_model";

    /**
     * NDK句柄
     */
    private int handle;

    /**
     * log tag
     */
    private final String TAG;

    /**
     * Stays -1 until start gets past copying the model files; while it is negative, doOcr also
     * returns the bitmap's pixels.
     */
    private int mExpandEdge = -1;

    public OcrEngine() {
        TAG = getClass().toString();
        handle = 0;
    }

    /**
     * 拷贝模型文件
     *
     * @param context        context
     * @param modelDirectory modelDirectory
     */
    private void copyFile(Context context, String modelDirectory) throws IOException {
        // Each listed name is opened as an asset file and written under modelDirectory, replacing
        // a file of the same name left by an earlier start.
        String[] list = context.getAssets().list(MODEL_FOLDER);
        File file = new File(modelDirectory);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw new IOException("create folder fail!!");
            }
        }

        for (String modelFileName : list) {
            InputStream myInput = context.getAssets().open(MODEL_FOLDER + File.separator + modelFileName);
            try {
                String outFileName;
                // modelDirectory ends with a separator, as start builds it, so plain concatenation
                // yields a path inside that folder.
                outFileName = modelDirectory + modelFileName;
                OutputStream myOutput = new FileOutputStream(new File(outFileName));
                try {
                    // transfer bytes from the inputfile to the outputfile
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = myInput.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, len);
                    }
                    myOutput.flush();
                } finally {
                    // The nested finally blocks close the output before the input, and each stream
                    // is closed even when a read or write throws.
                    myOutput.close();
                }
            } finally {
                myInput.close();
            }
        }
    }

    /**
     * 初始化引擎
     *
     * @param modelPath  模型目录
     * @param expandEdge expandEdge
     * @param threshold  threshold
     * @param needAvatar needAvatar
     * @return 引擎句柄
     */
    private native int init(String modelPath, int expandEdge, float threshold, boolean needAvatar);

    /**
     * 版本信息
     */
    public native String getVersion();

    /**
     * 释放引擎
     */
    public native void release();

    /**
     * doOCR
     *
     * @param bitmap bitmap
     * @param type   type
     * @param format format
     * @param model  返回识别结果
     * @return 0为识别成功，其他失败
     */
    public native int process(Bitmap bitmap, int type, int format, CardInfoModel model);

    /**
     * doOCR
     *
     * @param bitmap bitmap
     * @param type   type
     * @param format format
     */
    public CardInfoModel doOcr(Bitmap bitmap, int type, int format) {
        // A null bitmap skips all native work and returns ERROR_INPUT_IMAGE_IS_NULL; otherwise the
        // code comes from the handle check or from process.
        CardInfoModel cardInfoModel = new CardInfoModel();
        if (bitmap != null) {
            if (handle != 0) {
                cardInfoModel.setResultCode(CardInfoModel.ERROR_INIT_FAILED);
            } else {
                int result = process(bitmap, type, format, cardInfoModel);
                cardInfoModel.setResultCode(result);
                // Pixels are copied only while mExpandEdge is negative: before start has stored a
                // value, or after start(context, -1, ...). The buffer holds getByteCount() bytes,
                // for example 4 per pixel for an ARGB_8888 bitmap, so a 1000x600 bitmap gives
                // 2,400,000 bytes.
                if (mExpandEdge < 0) {
                    ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
                    bitmap.copyPixelsToBuffer(buffer);
                    byte[] array = buffer.array();
                    cardInfoModel.imageData = array;
                    cardInfoModel.width = bitmap.getWidth();
                    cardInfoModel.height = bitmap.getHeight();
                }

            }
        } else {
            cardInfoModel.setResultCode(CardInfoModel.ERROR_INPUT_IMAGE_IS_NULL);
        }
        return cardInfoModel;
    }

    /**
     * 启动引擎
     *
     * @param context context
     * @return handle
     */
    public int start(Context context) {
        // Uses expandEdge 0, so doOcr does not copy pixels, with the DEFAULT_REFLECTION threshold
        // and needAvatar true.
        return start(context, 0, DEFAULT_REFLECTION, true);
    }

    /**
     * 拷贝模型文件并启动引擎
     *
     * @param context context
     * @return handle
     */
    public int start(Context context, int expandEdge, float threshold, boolean needAvatar) {
        String sdPath = context.getCacheDir().getPath();
        StringBuilder modelDirBuilder = new StringBuilder();
        // The model directory is the cache folder plus hx_ocr_model with a trailing separator,
        // which copyFile relies on.
        modelDirBuilder.append(sdPath).append(File.separator).append(MODEL_FOLDER).append(File.separator);
        String modelDir = modelDirBuilder.toString();

        try {
            copyFile(context, modelDir);
            // -1 reaches native init as 0, but mExpandEdge keeps -1 so doOcr still returns pixels.
            int realExpandEdge = expandEdge == -1 ? 0 : expandEdge;
            handle = init(modelDir, realExpandEdge, threshold, needAvatar);
            mExpandEdge = expandEdge;
        } catch (IOException e) {
            // On a copy failure the handle becomes ERROR_INIT_FAILED (999), init is not called,
            // and mExpandEdge is left unchanged.
            handle = CardInfoModel.ERROR_INIT_FAILED;
        }

        return handle;
    }

}
