/*
 * File helpers restricted to internal storage: a channel-based file copy, an internal download
 * directory, and a per-URL file name. getStorageDir follows the same external-then-internal choice
 * as FileUtils, but every internal path here passes internalOnly=true, so data stays in the app's
 * private files directory.
 */
package com.evtanix.plat.kaihu.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtilsInternal {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the destination's parent directories first and returns false if that fails. The copy
     * is a single transferTo call, so the result is true only when it moved exactly the source's
     * size. An IOException is printed and yields false. All four streams and channels are closed
     * either way.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        boolean result = false;
        FileInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            File parentFile = destFile.getParentFile();
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                return result;
            }
            inputStream = new FileInputStream(srcFile);
            fileOutputStream = new FileOutputStream(destFile);
            inputChannel = inputStream.getChannel();
            outputChannel = fileOutputStream.getChannel();

            result = inputChannel.transferTo(0, inputChannel.size(), outputChannel) == inputChannel.size();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtilsInternal.closeQuietly(inputStream);
            FileUtilsInternal.closeQuietly(inputChannel);
            FileUtilsInternal.closeQuietly(fileOutputStream);
            FileUtilsInternal.closeQuietly(outputChannel);
        }
        return result;
    }

    /**
     * internalOnly=true skips the external check, so this is always context.getFilesDir() (created
     * if missing).
     */
    public static File getInternalFilesDir(Context context) {
        return getStorageDir(context, false, true);
    }

    /**
     * 获取存储目录，正常优先从sdcard获取，如果没有sdcard,就从data目录获取
     *
     * @param context
     * @param cacheDir   缓存还是files目录
     * @param internalOnly 是否只获取内部存储，强制从data目录获取
     * @return
     */
    public static File getStorageDir(Context context, boolean cacheDir, boolean internalOnly) {
        // Same selection as FileUtils.getStorageDir: external only when mounted and not
        // internalOnly, internal when that is null, created if absent.
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        File fileDir = null;
        if (externalStorageAvailable && !internalOnly) {
            if (cacheDir) {
                fileDir = context.getExternalCacheDir();
            } else {
                fileDir = context.getExternalFilesDir(null);
            }
        }
        if (fileDir == null) { // 从内部存储获取
            if (cacheDir) {
                fileDir = context.getCacheDir();
            } else {
                fileDir = context.getFilesDir();
            }
        }
        if (fileDir != null && !fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    public static File getInternalDownloadDir(Context context) {
        File dir = new File(getInternalFilesDir(context), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The file name is DigestUtil.digestBytes of the URL's default-charset bytes, falling back to
     * the part from the last backslash and then to the current millis. The file is only named
     * here, not created.
     */
    public static File getInternalDownloadFile(Context context, final String url) {
        File dir = getInternalDownloadDir(context);
        String fileName = DigestUtil.digestBytes(url.getBytes());
        if (fileName == null || fileName.length() == 0) {
            fileName = url.substring(url.lastIndexOf("\\"));
        }
        if (fileName == null || fileName.length() == 0) {
            fileName = "" + System.currentTimeMillis();
        }
        Log.d("FileUtilsInternal", "fileName " + fileName);
        File imageFile = new File(dir, fileName);
        return imageFile;
    }
}
