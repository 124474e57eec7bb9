package com.pingan.core.happy.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** File reading for the module files (paths may be given as file:// URLs). */
public class FileUtil {

    private static String toPath(String path) {
        return path.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    public static InputStream readFile(String path) throws IOException {
        return new FileInputStream(toPath(path));
    }

    public static byte[] readStream(InputStream in) throws IOException {
        // The stream is closed in finally, even when a read fails, so the caller hands its
        // ownership to this method.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static String readFileToString(String path) throws IOException {
        // The bytes are decoded as UTF-8, whatever encoding the file actually uses.
        return new String(readStream(readFile(path)), "UTF-8");
    }
}
