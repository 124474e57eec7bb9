/*
 * Encodes a Bitmap as JPEG into an in-memory buffer and returns the bytes; quality follows
 * Bitmap.compress, from 0 to 100.
 */
package com.evtanix.plat.kaihu.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapCompressor {
    public static byte[] compressToJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        // If flushing or copying the buffer throws, this stays null and null is returned.
        byte[] image = null;
        try {
            outputStream.flush();
            image = outputStream.toByteArray();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }
}
