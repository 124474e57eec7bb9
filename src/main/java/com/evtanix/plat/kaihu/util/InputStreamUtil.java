/*
 * Opens a stream for a relative path, first from the app's private files and then from the APK
 * assets, giving null when neither has it.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtil {
    
    public static InputStream openAsset(Context context, String path) {
        try {
            AssetManager assets = context.getAssets();
            return assets.open(path);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private static String stripLeadingSlash(String uri) {
        String relativeUri = uri;
        if (uri.startsWith("/")) {
            relativeUri = uri.substring(1);
        }
        return relativeUri;
    }

	public static InputStream openInputStream(Context context,String path){
		String assetPath = stripLeadingSlash(path);
		
		InputStream in = null;
        if (context != null) {
        	// openFileInput throws IllegalArgumentException for names containing a separator, so
        	// /www/index.html, stripped to www/index.html, goes straight to assets; a plain name
        	// missing from private files falls back through openAsset; a null context gives null.
        	try {
	        	in = context.openFileInput(assetPath);
			} catch (FileNotFoundException e) {
				in = openAsset(context, assetPath);
			} catch (IllegalArgumentException  e) {
	            try {
	                AssetManager assets = context.getAssets();
	                in = assets.open(assetPath);
	            } catch (FileNotFoundException e1) {
	                in = null;
	            } catch (IOException e1) {
	                e1.printStackTrace();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        }
        return in;
	}
}
