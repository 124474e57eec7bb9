package com.evtanix.plat.kaihu.util;

import android.content.Context;

import java.io.File;

/**
 * The image/video file places of the upload and living-photo pages, laid out by FileUtils (the
 * current broker's image folder, the video folder).
 */
public class FileUtil {
    private static final String TEMP_DIR = "temp";

    public static File getImageDir(Context con) {
        return FileUtils.getImageDir(con);
    }

    public static File getImageDir(Context con, String subDir) {
        return mkdirs(new File(FileUtils.getImageDir(con), subDir));
    }

    /**
     * A folder under the app's storage dir, made if absent.
     */
    public static File createDir(Context con, String path) {
        return mkdirs(new File(FileUtils.getBaseDir(con), path));
    }

    public static File getTempImageDir(Context con) {
        return getImageDir(con, TEMP_DIR);
    }

    public static File getTempImageFile(Context con, int index) {
        return new File(getTempImageDir(con), index + ".jpg");
    }

    public static File getVideoFile(Context con) {
        return FileUtils.getVideoFile(con);
    }

    /**
     * The image of one kind, "<type>.jpg" in the image folder (e.g. 102, the living photo).
     */
    public static File getFileByType(Context con, int type) {
        return FileUtils.getNumberedImageFile(con, type);
    }

    public static File getImageFile(Context con, int type) {
        return FileUtils.getNumberedImageFile(con, type);
    }

    public static File getFile(Context con, String name) {
        return new File(FileUtils.getImageDir(con), name);
    }

    /**
     * Deletes what the folder holds, sub-folders included; the folder itself stays.
     */
    public static void clearDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDir(file);
            }
            file.delete();
        }
    }

    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
