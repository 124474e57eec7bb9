/*
 * Resolves app storage directories and reads or copies files, reporting failures through return
 * values instead of exceptions. getDownloadFileByHash builds its path through
 * getInternalDownloadDir, getInternalBaseDir and getStorageDir with internal set to true, so
 * download files sit under the app's internal files directory. Directory lookups create missing
 * directories as a side effect. copyFile and readFileBytes release their streams through
 * closeQuietly.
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

/**
 * 使用内置存储
 */
public class FileUtilsInternal {

    public static File getDownloadFileByHash(Context context, String url) {
        File downloadDir = getInternalDownloadDir(context);
        // url.getBytes() uses the platform default charset, so the same URL could hash differently
        // under another charset.
        String hash = HashUtils.hash(url.getBytes());
        if (hash == null || hash.length() == 0) {
            // The fallback keeps the last backslash itself, e.g. "a\\b" gives "\\b"; a URL with no
            // backslash gets null and falls through to the timestamp.
            int index = url.lastIndexOf("\\");
            hash = index >= 0 ? url.substring(index) : null;
        }
        if (hash == null || hash.length() == 0) {
            hash = System.currentTimeMillis() + "";
        }
        Log.d("FileUtilsInternal", "fileName " + hash);
        return new File(downloadDir, hash);
    }

    public static File getInternalDownloadDir(Context context) {
        File file = new File(getInternalBaseDir(context), "download");
        // The mkdirs result is ignored, so the returned directory may still not exist.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getInternalBaseDir(Context context) {
        return getStorageDir(context, false, true);
    }

    /**
     * 获取存储路径
     */
    public static File getStorageDir(Context context, boolean isCache, boolean internal) {
        // 优先外置存储
        File dir = null;
        // With internal set to true this check has no effect, because the external branch is
        // skipped.
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (externalStorageAvailable && !internal) {
            if (isCache) {
                dir = context.getExternalCacheDir();
            } else {
                dir = context.getExternalFilesDir(null);
            }
        }
        // This also covers the external API returning null when external storage is mounted but
        // unusable, falling back to internal storage.
        if (dir == null) {
            if (isCache) {
                dir = context.getCacheDir();
            } else {
                dir = context.getFilesDir();
            }
        }
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 复制
     *
     * @param srcFile  源文件(必须已经存在)
     * @param destFile 目标文件（可不存在）
     */
    public static boolean copyFile(File srcFile, File destFile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        boolean result = false;
        try {
            File destParent = destFile.getParentFile();
            // Returns false only when the parent directory is missing and cannot be created.
            if (!destParent.exists() && !destParent.mkdirs()) {
                return false;
            }
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            inChannel = fis.getChannel();
            outChannel = fos.getChannel();
            long transfered = inChannel.transferTo(0, inChannel.size(), outChannel);
            // Success needs a single transferTo call to move the whole source; an empty source
            // gives 0 == 0 and counts as success.
            if (transfered == inChannel.size()) {
                result = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtilsInternal.closeQuietly(fis);
            FileUtilsInternal.closeQuietly(inChannel);
            FileUtilsInternal.closeQuietly(fos);
            FileUtilsInternal.closeQuietly(outChannel);
        }
        return result;

    }

    public static byte[] readFileBytes(File file) {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
            closeQuietly(bos);
        }
        // Reached only after an exception, so callers cannot tell a failed read from an empty
        // file.
        return new byte[0];
    }


    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Close failures are printed and swallowed, so cleanup in finally blocks never
                // throws.
                e.printStackTrace();
            }
        }
    }

}
