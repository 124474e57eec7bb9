package com.evtanix.plat.kaihu.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * The sales channel an APK carries in its zip comment, as "key=channel". The upgrade downloaders
 * read the running APK's channel and write it into the downloaded one, so the channel survives an
 * upgrade.
 */
public class ChannelUtil {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The channel of the installed APK under key; defaultChannel when it carries none.
     */
    public static String getChannel(Context context, String key, String defaultChannel) {
        try {
            String comment = readComment(new File(context.getPackageCodePath()));
            String prefix = key + "=";
            if (comment != null && comment.startsWith(prefix)) {
                return comment.substring(prefix.length());
            }
        } catch (IOException e) {
            Logger.error("ChannelUtil", "read channel: " + e);
        }
        return defaultChannel;
    }

    /**
     * Replaces the zip comment of apk with "key=channel".
     */
    public static void writeChannel(File apk, String channel, String key) throws IOException {
        byte[] comment = (key + "=" + channel).getBytes(UTF_8);
        RandomAccessFile raf = new RandomAccessFile(apk, "rw");
        try {
            long eocd = findEocd(raf);
            raf.seek(eocd + EOCD_SIZE - 2);
            raf.write(comment.length & 0xff);
            raf.write((comment.length >> 8) & 0xff);
            raf.write(comment);
            raf.setLength(eocd + EOCD_SIZE + comment.length);
        } finally {
            raf.close();
        }
    }

    static String readComment(File apk) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            long eocd = findEocd(raf);
            raf.seek(eocd + EOCD_SIZE - 2);
            int length = raf.read() | (raf.read() << 8);
            byte[] comment = new byte[length];
            raf.readFully(comment);
            return new String(comment, UTF_8);
        } finally {
            raf.close();
        }
    }

    /**
     * The end-of-central-directory record is the last 22 bytes plus a comment of up to 64 KB.
     */
    private static long findEocd(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        long stop = Math.max(0, length - EOCD_SIZE - 0xffff);
        for (long pos = length - EOCD_SIZE; pos >= stop; pos--) {
            raf.seek(pos);
            int sig = raf.read() | (raf.read() << 8) | (raf.read() << 16) | (raf.read() << 24);
            if (sig == EOCD_SIGNATURE) {
                return pos;
            }
        }
        throw new IOException("not a zip file");
    }
}
