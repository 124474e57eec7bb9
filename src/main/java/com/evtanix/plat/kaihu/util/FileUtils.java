/*
 * Builds and creates the app's storage folders and files, and reads or writes file content. Most
 * paths hang off getBaseDir under fixed relative names such as khFiles/images or videos.
 * getBaseDir is the external app files folder when storage is mounted and the internal one
 * otherwise. Folder getters create the folder on demand, while file getters only build a File. The
 * read helpers turn a content or file Uri, a path, an asset or a stream into Base64 or text,
 * closing streams and swallowing I/O errors. writeInputStreamToFile copies a stream into a file.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Video.Media;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evtanix.plat.kaihu.support.QsMgr;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 主要功能： 1，得到特定的文件
 * 
 */
public class FileUtils {

	private final static String IMAGE_DIR = "khFiles" + File.separator + "images";
	private final static String POSTURE_DIR = "khFiles" + File.separator + "posture";
	private final static String DOWNLOAD_DIR = "khFiles" + File.separator + "download";
	private final static String LOG_DIR = "khFiles" + File.separator + "logs";
	/**
	 * Relative names of the storage subfolders, filled once when the class loads; several are the
	 * same constants the getters below build on.
	 */
	private static List<String> SUB_DIRS = new ArrayList<String>();
	static {
		SUB_DIRS.add("econtracts");
		SUB_DIRS.add(IMAGE_DIR);
		SUB_DIRS.add("videos");
		SUB_DIRS.add(POSTURE_DIR);
		SUB_DIRS.add("audio");
		SUB_DIRS.add(DOWNLOAD_DIR);
		SUB_DIRS.add("html");
		SUB_DIRS.add(LOG_DIR);
		SUB_DIRS.add("errorReq");
		SUB_DIRS.add(".mp4");
		SUB_DIRS.add("zip");
        SUB_DIRS.add("unzip");
	}

	public static File getBaseDir(Context con) {
		return getStorageDir(con, false, false);
	}

	public static File getAppFile(Context con, final String path) {
		return new File(getBaseDir(con), path);
	}

	/**
	 * forCache picks the cache folder over the files folder, and internal skips external storage;
	 * if external storage is unmounted or its folder is unavailable, the internal counterpart is
	 * used, and a missing folder is created before returning.
	 */
	public static File getStorageDir(Context con, boolean forCache, boolean internal) {
		boolean hasExternal = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		File baseDir = null;
		if (hasExternal && !internal) {
			if (forCache) {
				baseDir = con.getExternalCacheDir();
			} else {
				baseDir = con.getExternalFilesDir(null);
			}
		}
		if (null == baseDir) {
			if (forCache) {
				baseDir = con.getCacheDir();
			} else {
				baseDir = con.getFilesDir();
			}
		}
		if (baseDir != null && !baseDir.exists()) {
			baseDir.mkdirs();
		}
		return baseDir;
	}

	public static File getInternalFilesDir(Context con) {
		File dir = con.getFilesDir();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
	}

	public static File getStorageFile(Context con, String name) {
		File baseDir = getBaseDir(con);
		File file = new File(baseDir, name);
		return file;
	}

	public static File getDatabasesDir(Context con) {
		File databaseDir = new File(getInternalFilesDir(con), "databases");
        if (!databaseDir.exists()) {
            databaseDir.mkdirs();
        }
        return databaseDir;
	}

	public static File getImageDir(Context con) {
		String qsId = QsMgr.getQsId(con);
		// The folder is khFiles/images/_ followed by the QsMgr id, so an id of 12 gives
		// khFiles/images/_12, and a null id gives the suffix null.
		String imageDir = IMAGE_DIR + File.separator + "_" + qsId;
		File baseDir = getBaseDir(con);
		File file = new File(baseDir, imageDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File getVideoDir(Context con, String customerId) {
		File baseDir = getBaseDir(con);
		File videoDir = new File(baseDir, "videos" + File.separator + customerId);
		if (!videoDir.exists()) {
			videoDir.mkdirs();
		}
		return videoDir;
	}

	public static File getErrorReqDir(Context con) {
		return mkdirsOf(new File(getBaseDir(con), "errorReq"));
	}

	/**
	 * The posture photos of one user (phone or user id), e.g. khFiles/posture/138xxxx.
	 */
	public static File getPoseDir(Context con, String userId) {
		return mkdirsOf(new File(getBaseDir(con), POSTURE_DIR + File.separator + userId));
	}

	public static File getUserDir(Context con, String userId) {
		return getPoseDir(con, userId);
	}

	public static String getCachePath(Context con) {
		return getStorageDir(con, true, false).getPath();
	}

	/**
	 * Deletes the file, or the folder with everything in it. Missing files are ignored.
	 */
	public static void deleteFileTree(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted first because File.delete fails on a non-empty folder; listFiles
		// returns null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileTree(child);
			}
		}
		file.delete();
	}

	public static void deleteDir(File dir) {
		deleteFileTree(dir);
	}

	private static File mkdirsOf(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File getAudioDir(Context con) {
		File baseDir = getBaseDir(con);
		File file = new File(baseDir, "audio");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	public static File getCrashLogFile(Context con) {
		File logDir = getLogDir(con);
		return new File(logDir, "kh_crash_log.txt");
	}

	public static File getLogDir(Context con) {
		File baseDir = getBaseDir(con);
		File logDir = new File(baseDir, LOG_DIR);
		if (!logDir.exists()) {
			// mkdirs also creates any missing parent folders such as khFiles.
			logDir.mkdirs();
		}
		return logDir;
	}

	public static File getDownloadDir(Context con) {
		File baseDir = getBaseDir(con);
		File downloadDir = new File(baseDir, DOWNLOAD_DIR);
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
		return downloadDir;
	}

	public static File getDailyLogFile(Context con) {
		// The fixed locale keeps the digits independent of device settings; the name is the
		// four-digit year, two-digit month and two-digit day plus .log in the device time zone, so
		// calls on one day share one file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		String dateStr = sdf.format(new Date());
		String fileName = dateStr + ".log";
		File logDir = getLogDir(con);
		File file = new File(logDir, fileName);
		return file;
	}

	public static File getVideoFile(Context con) {
		String qsId = QsMgr.getQsId(con);
		File videoDir = getVideoDir(con, qsId);
		// The name comes from the current millisecond, so two calls in the same millisecond return
		// the same file, inside the video folder of the QsMgr id; getRecordingFile below names its
		// wav file the same way.
		String fileName = System.currentTimeMillis() + ".mp4";
		File videoFile = new File(videoDir, fileName);
		return videoFile;
	}

	public static File getRecordingFile(Context con) {
		String qsId = QsMgr.getQsId(con);
		File videoDir = getVideoDir(con, qsId);
		String fileName = System.currentTimeMillis() + "hecheng" + ".wav";
		File recordingFile = new File(videoDir, fileName);
		return recordingFile;
	}

	public static File getImageFileByName(Context con, String name) {
		File imageDir = getImageDir(con);
		String fileName = name + ".jpg";
		File imageFile = new File(imageDir, fileName);
		return imageFile;
	}

	public static File getDcimDir(Context con) {
		boolean hasExternal = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		File baseDir = null;
		if (hasExternal) {
			// Mounted external storage gives the shared public DCIM folder; otherwise the app's
			// internal files folder stands in.
			baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		} else {
			baseDir = con.getFilesDir();
		}
		if (!baseDir.exists()) {
			baseDir.mkdirs();
		}
		return baseDir;
	}

	public static File getNumberedImageFile(Context con, int index) {
		File imageDir = getImageDir(con);
		String fileName = index + ".jpg";
		File imageFile = new File(imageDir, fileName);
		return imageFile;
	}

	public static File getDownloadFile(Context con, String url) {
		File downloadDir = getDownloadDir(con);
		// The name is the hash of the URL; if that is null or empty, the tail of the URL from its
		// last backslash, backslash included, is used, and as a last resort the current time in
		// milliseconds.
		String name = HashUtils.hash(url);
		if (null == name || name.length() == 0) {
			name = url.substring(url.lastIndexOf('\\'));
		}
		if (null == name || name.length() == 0) {
			name = System.currentTimeMillis() + "";
		}
		Log.d("FileUtils", "fileName " + name);
		File downloadFile = new File(downloadDir, name);
		return downloadFile;
	}

	/**
	 * 读取文件内容，转化为Base64数据
	 * 
	 * @param imageUri 文件的Uri
	 */
	public static String readUriAsBase64(Context context, Uri imageUri) {
		if (imageUri != null) {
			String imagePath;
			try {
				// Any failure in resolving or reading, including a Uri that yields no path, ends
				// in null.
				imagePath = getPathFromUri(context, imageUri);
				String imageBase64 = readFileAsBase64(imagePath, null);
				return imageBase64;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String getVideoThumbnailBase64(Context context, Uri videoUri) {
		if (videoUri == null) return null;
		

		String path = getPathFromUri(context, videoUri);
		Bitmap frameAtTime = null;
		MediaMetadataRetriever retriever = null;
		try {
			//获取多媒体信息
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(path);
			// getFrameAtTime without arguments returns a representative frame; the retriever is
			// released in finally either way, and a failed lookup or decode leaves the frame null
			// so the method returns null.
			frameAtTime = retriever.getFrameAtTime();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (retriever != null) {
				try {
					retriever.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (frameAtTime != null) {
			// The frame is compressed as JPEG at quality 90 and encoded without line breaks.
			byte[] bytes = BitmapCompressor.compressToJpeg(frameAtTime, 90);

			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		}
		return null;
	}

	/**
	 * Content URIs are resolved through the MediaStore DATA column.
	 * File URIs use their path directly. Any other scheme gives null.
	 */
	private static String getPathFromUri(Context context, Uri videoUri) {
		String path = null;
		String scheme = videoUri.getScheme();
		if ("content".equals(scheme)) {
			String[] proj = { Media.DATA };
			// The cursor is closed in finally; getColumnIndexOrThrow throws if the result has no
			// DATA column, and an empty cursor leaves the path null.
			Cursor cursor = context.getContentResolver().query(videoUri, proj, null, null, null);

			if (cursor != null) {
				try {
					int columnIdx = cursor.getColumnIndexOrThrow(Media.DATA);

					if (cursor.moveToFirst()) {
						path = cursor.getString(columnIdx);
					}
				} finally {
					cursor.close();
				}
			}

		} else if ("file".equals(scheme)) {
			path = videoUri.getPath();
		}
		return path;
	}

    /**
     * 从assets中读取文件内容
     */
	public static String readAssetAsString(Context context, String fileName) {
		InputStream openInput = null;
		try {
			openInput = context.getAssets().open(fileName);
			return readStreamAsString(openInput);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing or unreadable asset yields an empty string rather than null.
		return "";

	}

	public static String readStreamAsString(InputStream inStream) {
		StringBuilder str = new StringBuilder();

		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(inStream));

			String readLine = null;
			// readLine drops line terminators, so lines join with nothing between them: a stream
			// holding a, newline, b returns ab. Closing the reader also closes the caller's
			// stream.
			while ((readLine = br.readLine()) != null) {
				str.append(readLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return str.toString();
	}

	/**
	 * Callback run by readFileAsBase64 after its streams are closed, on success and failure alike.
	 */
	interface FinishListener {
		public void onFinish();
	}

	public static String readFileAsBase64(String path, FinishListener fl) {
		// A null or empty path returns before the try block, so the listener is not called in that
		// case.
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		try {
			File file = new File(path);
			fis = new FileInputStream(file);
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			// The whole file is buffered in memory in 1024-byte reads, then encoded as one Base64
			// string with no line breaks.
			while ((count = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}
			baos.flush();
			byte[] image = baos.toByteArray();
			String encodeToString = Base64.encodeToString(image, Base64.NO_WRAP);
			return encodeToString;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fis);
			closeQuietly(baos);
			if (fl != null) {
				fl.onFinish();
			}
		}
		return null;
	}

	public static void closeQuietly(Closeable os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeInputStreamToFile(File file, InputStream is) throws Exception {
		if (is == null || file == null) {
			return;
		}
		// An existing file is deleted before the new one is opened; the caller's stream and the
		// file stream are both closed in finally, and read or write errors reach the caller after
		// that.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = is.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
		} finally {
			closeQuietly(is);
			closeQuietly(fos);
		}
	}

}
