/*
 * Opens an InputStream by name from the app's private files or, failing that, from its assets,
 * returning null when neither has it.
 */
package com.evtanix.plat.kaihu.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	public static InputStream openAsset(Context context, String file){
		try{
			// A missing asset gives null without output; other I/O errors are printed and also
			// give null.
			return context.getAssets().open(file);
		}catch (FileNotFoundException fnfEx){
		}catch (IOException ioEx){
			ioEx.printStackTrace();
		}
		return null;
	}

	public static InputStream openFileOrAsset(Context context, String location){
		// A leading slash is dropped so "/a.json" and "a.json" open the same file; a null location
		// throws here.
		location = stripLeadingSlash(location);
		InputStream input = null;
		if (context != null) {
			try {
				input = context.openFileInput(location);
			} catch (FileNotFoundException e) {
				// A missing private file falls back to assets; openFileInput throws
				// IllegalArgumentException for names with a path separator, so those go straight
				// to assets.
				input = openAsset(context, location);
			} catch (IllegalArgumentException exception) {
				try {
					input = context.getAssets().open(location);
				} catch (FileNotFoundException fnfEx){
				} catch (IOException ioEx){
					ioEx.printStackTrace();;
				}
			} catch (Exception e){
				e.printStackTrace();;
			}
		}
		return input;
	}

	private static String stripLeadingSlash(String location) {
		if (location.startsWith("/")) {
			return location.substring(1);
		}

		return  location;
	}
}
