/*
 * Locates app storage directories, builds download file paths, and copies or reads whole files.
 * getDownloadFile calls getDownloadDir, which calls getInternalFilesDir and so getStorageDir with
 * internal storage forced. It then names the file from HashUtils.digest of the URL bytes, with two
 * fallbacks. copyFile and readFileBytes print I/O failures instead of throwing them, report them
 * as false or an empty array, and release their streams through closeQuietly.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils2 {
    public static File getInternalFilesDir(Context context) {
        return getStorageDir(context, false, true);
    }

    public static File getDownloadFile(Context context, String downloadUrl) {
        File downloadDir = FileUtils2.getDownloadDir(context);
        String fileName = HashUtils.digest(downloadUrl.getBytes());
        if (fileName == null || fileName.length() == 0) {
            // Used when the digest is null or empty: the name is taken from the last backslash
            // onward, and substring(index) keeps that backslash as the name's first character.
            int index = downloadUrl.lastIndexOf("\\");
            fileName = index >= 0 ? downloadUrl.substring(index) : null;
        }
        // As a last resort the name is the current time in milliseconds, so two calls within the
        // same millisecond get the same name.
        if (fileName == null || fileName.length() == 0)
            fileName = System.currentTimeMillis() + "";

        Log.d("FileUtilsInternal", "fileName " + fileName);
        File downloadFile = new File(downloadDir, fileName);
        return downloadFile;
    }

    /**
     * External storage is used only when it is mounted and isSaveToInternal is false. Otherwise,
     * or when the external directory call yields null, the internal cache or files directory is
     * used.
     */
    public static File getStorageDir(Context context, boolean isCacheDir, boolean isSaveToInternal) {
        File baseDir = null;
        boolean isExternalStorageMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (isExternalStorageMounted && !isSaveToInternal) {
            if (isCacheDir) {
                baseDir = context.getExternalCacheDir();
            } else {
                baseDir = context.getExternalFilesDir(null);
            }
        }
        if (baseDir == null) {
            if (isCacheDir) {
                baseDir = context.getCacheDir();
            } else {
                baseDir = context.getFilesDir();
            }
        }

        // The directory is created when missing, and it is returned without checking the mkdirs
        // result.
        if (baseDir != null && !baseDir.exists()) {
            baseDir.mkdirs();
        }
        return baseDir;
    }

    /**
     * A null argument is skipped, and an IOException is printed rather than thrown, so the finally
     * blocks that call this go on to close every remaining resource.
     */
    public static void closeQuietly(Closeable input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean copyFile(File inputFile, File destFile) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            File parentFile = destFile.getParentFile();
            // Missing parent directories of the destination are created first; if they cannot be
            // created, the method returns false before either file is opened.
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                return false;
            }
            inputStream = new FileInputStream(inputFile);
            outputStream = new FileOutputStream(destFile);
            inputChannel = inputStream.getChannel();
            outputChannel = outputStream.getChannel();
            // One transferTo call copies from position 0 up to the source size. A short transfer
            // is reported as false and is not retried.
            long transferSize = inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            return transferSize == inputChannel.size();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream and its channel are closed separately; closing either one closes the
            // other, and the second close has no effect.
            FileUtils2.closeQuietly(inputStream);
            FileUtils2.closeQuietly(inputChannel);
            FileUtils2.closeQuietly(outputStream);
            FileUtils2.closeQuietly(outputChannel);
        }
        return false;
    }

    public static byte[] readFileBytes(File file) {
        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        // The array stays empty when opening or reading fails, so a missing file and an empty file
        // both give a zero-length result.
        byte[] bytes = new byte[0];
        try {
            inputStream = new FileInputStream(file);
            outputStream = new ByteArrayOutputStream();
            int length = 0;
            byte[] buffer = new byte[1024];
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            bytes = outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(inputStream);
            FileUtils2.closeQuietly(outputStream);
        }
        return bytes;
    }

    public static File getDownloadDir(Context context) {
        File privateFilesDir = FileUtils2.getInternalFilesDir(context);
        File downloadDir = new File(privateFilesDir, "download");
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return downloadDir;
    }
}
