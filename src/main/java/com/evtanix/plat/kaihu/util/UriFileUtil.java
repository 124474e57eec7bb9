package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.net.Uri;

/**
 * ImageUtils.getFilePathFromUri under the name the AI video task uses.
 */
public class UriFileUtil {

    public static String getFilePath(Context context, Uri uri) {
        return ImageUtils.getFilePathFromUri(context, uri);
    }
}
