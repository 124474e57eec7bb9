/*
 * Copies a bundled asset into the app's cache folder once and returns the absolute path of the
 * copy, or null when the copy cannot be made. The asset's relative path is reused under the cache
 * folder, so an asset at a/b.mp3 ends up at <cache>/a/b.mp3. Later calls find the file there and
 * skip the copy.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCache {
    /**
     * A file already at the target path is taken as complete; neither its size nor its content is
     * compared with the asset.
     */
    public static String getCachedPath(@NonNull Context context, @NonNull String assetZipPath) {
        String cachedPath = new File(context.getCacheDir(), assetZipPath).getAbsolutePath();
        if (!isCached(context, assetZipPath)) {
            if (!copyAssetToCache(context, assetZipPath)) {
                return null;
            }
        }
        return cachedPath;
    }

    private static boolean isCached(Context context, String filePath) {
        File cacheFolder = context.getCacheDir();
        return new File(cacheFolder, filePath).exists();
    }

    /**
     * Parent folders are created first so nested asset paths can be written. A null path, a null
     * context or a file that cannot be opened all give null.
     */
    private static OutputStream openCacheStream(Context context, String filePath) {
        if (filePath == null) {
            return null;
        }
        OutputStream os = null;
        if (context != null) {
            File cacheFolder = context.getCacheDir();
            File cacheFile = new File(cacheFolder, filePath);
            if (cacheFile.getParentFile() != null) {
                cacheFile.getParentFile().mkdirs();
            }
            try {
                os = new FileOutputStream(cacheFile);
            } catch (FileNotFoundException e) {
                Log.d("kaihu", e.getMessage());
            }
        }
        return os;
    }

    /**
     * Returns true only after every byte was written and flushed. If the asset itself cannot be
     * opened, no cache file is created.
     */
    private static boolean copyAssetToCache(@NonNull Context context, @NonNull String filePath) {
        InputStream is = null;
        OutputStream os = null;

        try {
            is = context.getResources().getAssets().open(filePath);
            os = openCacheStream(context, filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean result = false;
        if (is != null && os != null) {
            try {
                byte[] bytes = new byte[1024];
                int len;
                while ((len = is.read(bytes)) > 0) {
                    os.write(bytes, 0, len);
                }
                os.flush();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                // The partial copy is removed so that isCached does not later report it as a
                // finished file.
                new File(context.getCacheDir(), filePath).delete();
            } finally {
                try {
                    is.close();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
