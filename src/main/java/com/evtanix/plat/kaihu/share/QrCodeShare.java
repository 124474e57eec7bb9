/*
 * Encodes a URL as a 480-pixel QR code bitmap and shows it alone in a dialog with an OK button;
 * share calls createQrBitmap and shows a toast instead when it returns null.
 */
package com.evtanix.plat.kaihu.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evtanix.plat.kaihu.util.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码分享：把链接生成二维码，弹框展示给对方扫描.
 */
public class QrCodeShare {
    /**
     * Edge length in pixels of both the encoded matrix and the bitmap, so their coordinates match
     * one to one.
     */
    private static final int SIZE = 480;
    private final Activity activity;

    public QrCodeShare(Activity activity) {
        this.activity = activity;
    }

    public void share(String url) {
        Bitmap bitmap = createQrBitmap(url);
        if (bitmap == null) {
            ToastUtil.showText(activity, "二维码生成失败");
            return;
        }
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        new AlertDialog.Builder(activity).setView(imageView).setPositiveButton(android.R.string.ok, null).show();
    }

    static Bitmap createQrBitmap(String url) {
        // A null or empty URL yields null, which share turns into the failure toast.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, SIZE, SIZE);
            // Row-major buffer: pixel (x, y) sits at y * SIZE + x, the layout createBitmap reads
            // with width SIZE as its stride.
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
