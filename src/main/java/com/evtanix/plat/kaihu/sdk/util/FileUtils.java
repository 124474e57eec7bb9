/*
 * Manages the app's files under a storage root. The root is the external files directory when
 * storage is mounted, and the internal files directory otherwise. Named subdirectories are created
 * on demand. dirNames lists the entries that clearAppDirs deletes and getAppCacheSizeText
 * measures, so both always act on the same set. Deletion renames each file with a timestamp suffix
 * before deleting it. There are also helpers for reading streams and assets, copying a stream to a
 * file, and naming download and log files.
 */
package com.evtanix.plat.kaihu.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.HashUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    private static final String imagesDirName = "khFiles" + File.separator + "images";
    private static final String postureDirName = "khFiles" + File.separator + "posture";
    private static final String downloadDirName = "khFiles" + File.separator + "download";
    private static final String logsDirName = "khFiles" + File.separator + "logs";
    /**
     * Paths relative to getAppRootDir; adding an entry here includes it in both clearing and
     * cache-size totals.
     */
    private static List<String> dirNames = new ArrayList<>();

    static {
        dirNames.add("econtracts");
        dirNames.add(imagesDirName);
        dirNames.add("videos");
        dirNames.add(postureDirName);
        dirNames.add("audio");
        dirNames.add(downloadDirName);
        dirNames.add("html");
        dirNames.add(logsDirName);
        dirNames.add("errorReq");
        // Treated like the directory entries: a plain path named ".mp4" under the root, deleted or
        // measured if it exists.
        dirNames.add(".mp4");
    }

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
     * Recurses depth-first, so every child is removed before its directory. A null or missing file
     * is a no-op.
     */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                deleteFile(f);
            }
            renameAndDelete(file);
        } else {
            renameAndDelete(file);
        }
    }

    /**
     * Appends the current millis to the path, for example "/root/logs" plus "123" gives
     * "/root/logs123". Once the rename succeeds, the original path is free even if deletion falls
     * back to deleteOnExit.
     */
    private static void renameAndDelete(File file) {
        String absolutePath = file.getAbsolutePath();
        long curTime = System.currentTimeMillis();
        absolutePath += curTime;
        File newFile = new File(absolutePath);
        file.renameTo(newFile);
        deleteFileSafely(newFile);
    }


    /**
     * Deletes each dirNames entry under the current root; entries that do not exist are skipped by
     * deleteFile.
     */
    public static void clearAppDirs(Context context) {
        for (String dirName : dirNames) {
            File dir = new File(getAppRootDir(context), dirName);
            FileUtils.deleteFile(dir);
        }
    }

    /**
     * 读取assets文件内容到字符串
     *
     * @param context
     * @param assetPath asset文件路径，例如 www/index2.html
     */
    public static String readAssetAsString(Context context, String assetPath) {
        // Returns "" if the asset cannot be opened; the stream is closed by readStreamToString.
        InputStream stream = null;
        try {
            stream = context.getAssets().open(assetPath);
            String string = readStreamToString(stream);
            return string;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 将输入流里的内容读到字符串
     *
     * @return 返回字符串
     */
    public static String readStreamToString(InputStream inputStream) {
        BufferedReader br = null;
        StringBuilder builder = new StringBuilder();
        String str;
        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            while ((str = br.readLine()) != null) {
                builder.append(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    public static File getFilesDirectory(Context context) {
        File fileDir = context.getFilesDir();
        if (fileDir != null && !fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    public static File getCrashLogFile(Context context) {
        return new File(getLogDir(context), "kh_crash_log.txt");
    }

    /**
     * Lives under the internal files directory, not under getAppRootDir, so it stays on internal
     * storage.
     */
    public static File getDatabasesDir(Context context) {
        File fileDir = new File(getFilesDirectory(context), "databases");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return fileDir;
    }

    /**
     * 返回应用的根目录
     *
     * @param context 上下文
     * @return 例如 Sdcard/Android/data/包名/files
     */
    public static File getAppRootDir(Context context) {
        return getStorageDir(context, false, false);
    }

    /**
     * 获取存储目录，正常优先从sdcard获取，如果没有sdcard,就从data目录获取
     *
     * @param context
     * @param cacheDir   缓存还是files目录
     * @param internalOnly 是否只获取内部存储，强制从data目录获取
     * @return 存储目录
     */
    public static File getStorageDir(Context context, boolean cacheDir, boolean internalOnly) {
        // External storage is tried only when it is mounted and internalOnly is false. If it
        // yields null, the internal cache or files directory is used instead. The chosen directory
        // is created when it is missing.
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

    public static File getDownloadDir(Context context) {
        File downLoadDir = new File(getAppRootDir(context), downloadDirName);
        if (!downLoadDir.exists()) {
            downLoadDir.mkdirs();
        }
        return downLoadDir;
    }

    /**
     * Names the file after HashUtils.hash(url). If that is empty, the name is the part of url from
     * its last backslash on; failing that, it is the current millis. The file itself is not
     * created.
     */
    public static File getDownloadFile(Context context, final String url) {
        File dir = getDownloadDir(context);
        String fileName = HashUtils.hash(url);
        if (fileName == null || fileName.length() == 0) {
            fileName = url.substring(url.lastIndexOf('\\'));
        }
        if (fileName == null || fileName.length() == 0) {
            fileName = "" + System.currentTimeMillis();
        }
        Log.d("FileUtils", "fileName " + fileName);
        File imageFile = new File(dir, fileName);
        return imageFile;
    }

    // 通用api获取失败的请求所存放的目录
    public static File getErrorReqDir(Context context){
        // A single mkdir is enough because getAppRootDir has already created the root.
        File errorDir = new File(getAppRootDir(context), "errorReq");
        if(!errorDir.exists()){
            errorDir.mkdir();
        }
        return errorDir;
    }

    public static File getAppFile(Context context, final String path) {
        return new File(getAppRootDir(context), path);
    }

    /**
     * Sums byte lengths recursively. A null or missing file counts 0, and an empty or unlistable
     * directory counts 0.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File subFile : files) {
                size += getFileSize(subFile);
            }
        }
        return size;
    }

    /**
     * Total size of all dirNames entries, formatted by CommonUtil.formatFileSize.
     */
    public static String getAppCacheSizeText(Context context) {
        long size = 0;
        for (String dirName : dirNames) {
            File dir = new File(getAppRootDir(context), dirName);
            size += FileUtils.getFileSize(dir);
        }
        return CommonUtil.formatFileSize(size);
    }

    public static File getLogDir(Context context) {
        File logDir = new File(getAppRootDir(context), logsDirName);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir;
    }

    /**
     * Named after the current day in yyyyMMdd form plus ".log", so all calls on the same day share
     * one file.
     */
    public static File getTodayLogFile(Context context) {
        String fileName = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        fileName = fileName + ".log";
        return new File(getLogDir(context), fileName);
    }

    /**
     * Does nothing if either argument is null. Any existing file is deleted first, and the data is
     * copied in 1 KiB chunks. Both streams are closed in all cases, including the caller's
     * inputStream, and any write or read exception still propagates.
     */
    public static void writeStreamToFile(File file, InputStream inputStream) throws Exception {
    	if(inputStream == null || file == null){
    		return;
    	}
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            int len;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * If an immediate delete fails, removal is deferred to JVM exit.
     */
    public static void deleteFileSafely(File file) {
        if (file != null && file.exists()) {
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
    }
}
