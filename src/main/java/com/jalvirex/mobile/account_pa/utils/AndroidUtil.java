/*
 * Resolves a per-install device identifier and reads assorted device facts. getDeviceId checks
 * saved copies in a fixed order: the static field, shared preferences, a system setting, then a
 * hidden file in external storage. When it finds the ID in a later store, it copies it back into
 * the earlier ones so the next lookup stops sooner. When no copy exists, it hashes hardware and
 * platform identifiers together with a random UUID and writes the result to all three persistent
 * stores. Readers and writers check permissions through hasPermission and mostly log failures,
 * returning empty or null instead of throwing.
 */
package com.jalvirex.mobile.account_pa.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pingan.paphone.utils.SharedPrefUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.UUID;

public class AndroidUtil {

	/**
	 * File name appended to the directory from getExternalSdDataPath; the leading dot marks it as
	 * a hidden file on Unix-style file systems.
	 */
	private static final String DEVICE_ID_FILE = ".pakh_id";
	/**
	 * Key under which the ID is kept in Settings.System, read by getDeviceIDFromSettings and
	 * written by writeDeviceIDToSettings.
	 */
	private static final String KEY_DEVICE_ID = "pakhdeviceid";
	private static final String TAG = "AndroidUtil";
	/**
	 * Ordinal of the DID_STATUS value naming where the latest getDeviceId call got its ID; -1
	 * until getDeviceId first runs.
	 */
	private static int deviceIdStatus = -1;
	/**
	 * Cached ID shared by getDeviceId and putDeviceId; once it is non-empty, getDeviceId returns
	 * it without touching any store.
	 */
	private static String deviceId;

	private enum DID_STATUS {
		DEVICEID_FROM_RUNNINGMEM, DEVICEID_FROM_SHAREPREFS, DEVICEID_FROM_SETTING, DEVICEID_FROM_EXTERNALSTORAGE, DEVICEID_FROM_NEW, DEVICEID_FROM_SYS
	}

	/**
	 * Returns the Settings.Secure ANDROID_ID, or an empty string if reading it throws; the value
	 * is one input to the hash built in getDeviceId.
	 */
	private static String getAndroidId(Context context) {
		String androidId;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (SecurityException e) {
			androidId = "";
			PLogger.w("AndroidUtil", "unexpected for getAndroidId - SecurityException:" + e.getMessage());

		} catch (Exception e) {
			androidId = "";
			PLogger.w("AndroidUtil", "unexpected for getAndroidId:" + e.getMessage());
		}
		return androidId;
	}

	/**
	 * Returns this package's manifest versionName, or an empty string if the lookup throws.
	 */
	public static String getAppVersionName(Context context) {
		String version;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			version = "";
		}
		return version;
	}

	/**
	 * Reads the value under KEY_DEVICE_ID only when WRITE_SETTINGS is granted; gives an empty
	 * string when the permission is missing or the read throws, and null if the key was never
	 * written.
	 */
	private static String getDeviceIDFromSettings(Context context) {
		String deviceID = "";
		try {
			if (hasPermission(context, Manifest.permission.WRITE_SETTINGS)) {
				deviceID = Settings.System.getString(context.getContentResolver(), KEY_DEVICE_ID);
			}
		} catch (Exception e) {
			PLogger.w("AndroidUtil", "Can not read from settings:" + e.getMessage());
		}
		return deviceID;
	}

	/**
	 * 获取deviceID,这个ID不能修
	 */
	public static String getDeviceId(Context context) {
		// Each store below is tried only when every earlier one gave null or an empty string;
		// TextUtils.isEmpty treats both the same.
		if (!TextUtils.isEmpty(deviceId)) {
			deviceIdStatus = DID_STATUS.DEVICEID_FROM_RUNNINGMEM.ordinal();
			return deviceId;
		}

		deviceId = SharedPrefUtils.getDeviceId(context);
		if (!TextUtils.isEmpty(deviceId)) {
			deviceIdStatus = DID_STATUS.DEVICEID_FROM_SHAREPREFS.ordinal();
			return deviceId;
		}

		// An ID found in settings is copied into shared preferences, so later lookups stop at the
		// second step.
		deviceId = getDeviceIDFromSettings(context);
		if (!TextUtils.isEmpty(deviceId)) {
			deviceIdStatus = DID_STATUS.DEVICEID_FROM_SETTING.ordinal();
			SharedPrefUtils.putDeviceId(context, deviceId);
			return deviceId;

		}

		// An ID found in the external file is copied into both preferences and settings, which
		// restores the earlier stores when only the file still holds it.
		deviceId = getDeviceIdFromExternalStorage(context);
		if (!TextUtils.isEmpty(deviceId)) {
			deviceIdStatus = DID_STATUS.DEVICEID_FROM_EXTERNALSTORAGE.ordinal();
			SharedPrefUtils.putDeviceId(context, deviceId);
			writeDeviceIDToSettings(context, deviceId);
			return deviceId;
		}

		String imei = "";
		// The IMEI is read only below API 23 (M); from M on it stays empty and the hash relies on
		// the other inputs.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			imei = getIMEI(context);
		}
		String androidId = getAndroidId(context);
		String macAddress = getMacAddress(context);
		String serial = getSerial();
		// The random UUID makes two newly built IDs differ even when every hardware input is null
		// or empty; null inputs join the string as the text "null".
		String uuid = UUID.randomUUID().toString();
		// The result is 32 lowercase hex characters; if hashing fails, getMD5String returns an
		// empty string and the raw UUID is used instead.
		deviceId = getMD5String(imei + androidId + macAddress + serial + uuid);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = uuid;
		}

		PLogger.i("AndroidUtil",
				"deviceId:" + deviceId + "\n" + " imei:" + imei + ", androidId:" + androidId + ", macAddress:" + macAddress + ", serialNumber:" + serial);
		// The new ID goes to every persistent store, but each writer checks its own permission, so
		// some writes may be skipped without notice.
		deviceIdStatus = DID_STATUS.DEVICEID_FROM_NEW.ordinal();
		SharedPrefUtils.putDeviceId(context, deviceId);
		writeDeviceIDToSettings(context, deviceId);
		writeDeviceIdToExternalStorage(context, deviceId);
		return deviceId;
	}

	/**
	 * Returns the ID from the external file, or null when storage is not mounted, permission is
	 * missing or the file is absent; from M on, READ_EXTERNAL_STORAGE must also be granted.
	 */
	private static String getDeviceIdFromExternalStorage(Context context) {
		if (!isSdcardExist()) {
			PLogger.w("AndroidUtil", "Can not use external storage");
			return null;
		}

		String did = null;
		if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				did = getDeviceIdFromSD();
			} else {
				if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					did = getDeviceIdFromSD();
				}
			}
		}
		return did;
	}

	/**
	 * Keeps only the first non-empty line of the file; returns null on a missing path, a missing
	 * file or a read error, and closes the reader in every case.
	 */
	private static String getDeviceIdFromSD() {
		String deviceIdFilePath = getDeviceidFilePath();
		if (TextUtils.isEmpty(deviceIdFilePath)) {
			PLogger.e("AndroidUtil", "get device id  sd card file path fail");
			return null;
		}

		File deviceIdFile = new File(deviceIdFilePath);
		if (!deviceIdFile.exists()) {
			return null;
		}
		BufferedReader br = null;
		String id = null;
		try {
			br = new BufferedReader(new FileReader(deviceIdFile));
			String str;
			while ((str = br.readLine()) != null) {
				if (!TextUtils.isEmpty(str)) {
					id = str;
					PLogger.i("AndroidUtil", "Got sdcard file saved deviceId - " + str);
					break;
				}
			}
		} catch (Exception e) {
			PLogger.w("AndroidUtil", "unexpected for getDeviceIdFromSD:" + e.getMessage());
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
			}
		}
		return id;

	}


	/**
	 * Joins the data directory and DEVICE_ID_FILE: a storage root of /sdcard gives
	 * /sdcard/data/.pakh_id; null when no storage path is available.
	 */
	private static String getDeviceidFilePath() {
		String pakhDataDir = getExternalSdDataPath();
		if (TextUtils.isEmpty(pakhDataDir))
			return null;
		return pakhDataDir + DEVICE_ID_FILE;
	}

	/**
	 * Appends "/data/" to the external storage root, keeping the trailing slash that
	 * getDeviceidFilePath relies on; when the root can't be read, the null path is returned
	 * unchanged.
	 */
	private static String getExternalSdDataPath() {
		String sdcardPath = null;
		try {
			File sdDir = Environment.getExternalStorageDirectory();
			sdcardPath = sdDir.getPath();
		} catch (ArrayIndexOutOfBoundsException e) {
			PLogger.w("AndroidUtil", "unexpected for getExternalSdDataPath - ArrayIndexOutOfBoundsException:" + e.getMessage());

		} catch (Exception e) {
			PLogger.w("AndroidUtil", "unexpected for getExternalSdDataPath:" + e.getMessage());
		}

		if (!TextUtils.isEmpty(sdcardPath)) {
			return sdcardPath + "/data/";
		}
		return sdcardPath;
	}

	/**
	 * Returns the IMEI from TelephonyManager only when READ_PHONE_STATE is granted; null otherwise
	 * or on any error.
	 */
	@SuppressLint("HardwareIds")
	private static String getIMEI(Context context) {

		String imei = null;
		try {
			int status = context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName());
			if (status == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			PLogger.w("AndroidUtil", "unexpected for getIMEI:" + e.getMessage());
		}
		return imei;
	}

	/**
	 * Returns the lowercase hex MD5 digest of message, or an empty string if anything throws.
	 */
	private static String getMD5String(String message) {

		String digest = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Each char is cast to its low 8 bits instead of being encoded with a charset; for
			// ASCII text the bytes equal the ASCII encoding.
			char[] chars = message.toCharArray();
			byte[] bytes = new byte[chars.length];
			for (int i = 0; i < chars.length; i++) {
				bytes[i] = (byte) chars[i];
			}
			byte[] retMD5Arr = md.digest(bytes);
			StringBuffer MD5Str = new StringBuffer();
			int temp;
			for (int j = 0; j < retMD5Arr.length; j++) {
				// Masking with 0xff maps the signed byte to 0-255, and values below 16 get a
				// leading zero so every byte gives two digits: 0x0A becomes "0a" and -1 becomes
				// "ff".
				temp = retMD5Arr[j] & 0xff;
				if (temp < 16) {
					MD5Str.append("0");
				}
				MD5Str.append(Integer.toHexString(temp));
			}
			digest = MD5Str.toString();
		} catch (Exception e) {
			PLogger.w("AndroidUtil", "unexpected for getMD5String:" + e.getMessage());
		}
		return digest;
	}

	/**
	 * Returns the wlan0 MAC as colon-separated uppercase hex, or null at once if wlan0 has no
	 * hardware address; WifiManager is asked only when no wlan0 interface was found or listing
	 * threw SocketException.
	 */
	@SuppressLint("HardwareIds")
	private static String getMacAddress(Context context) {
		String mac = null;
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface nif = networkInterfaces.nextElement();
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macAddress = nif.getHardwareAddress();
					if ((macAddress == null) || (macAddress.length == 0)) {
						return null;
					}

					StringBuilder buf = new StringBuilder();
					for (byte addr : macAddress) {
						// For a byte argument, %02X prints the unsigned value, so 0xAB prints as
						// "AB"; the colon after the last byte is removed below.
						buf.append(String.format("%02X:", addr));
					}

					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}

					mac = buf.toString();
					break;
				}
			}
		} catch (SocketException e) {
			PLogger.w("AndroidUtil", "unexpected for getMacAddress:" + e.getMessage());
		}
		if (TextUtils.isEmpty(mac)) {
			WifiManager wifimanage = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifimanage != null) {
				WifiInfo wifiinfo = wifimanage.getConnectionInfo();
				mac = wifiinfo.getMacAddress();
			}
		}
		return mac;
	}

	/**
	 * Returns the screen size in pixels as "width*height", for example "1080*1920", or "0*0" if
	 * reading the metrics throws.
	 */
	public static String getScreenInfo(Activity context) {
		String screen;

		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screen = dm.widthPixels + "*" + dm.heightPixels;
		} catch (Exception e) {
			PLogger.w("AndroidUtil", "unexpected for getScreenInfo:" + e.getMessage());
			screen = "0*0";
		}
		return screen;
	}

	/**
	 * Returns Build.SERIAL when it is non-empty; otherwise reads the ro.serialno system property
	 * through reflection on SystemProperties.get, keeping the empty value if that throws.
	 */
	@SuppressLint("PrivateApi")
	private static String getSerial() {
		String serial = Build.SERIAL;

		if (!TextUtils.isEmpty(serial)) {
			return serial;
		}
		try {
			// 通过系统属性读取序列号
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception e) {
			PLogger.w("AndroidUtil", "unexpected for getSerial:" + e.getMessage());
		}
		return serial;
	}

	/**
	 * True only when the permission is granted to this package; a null context, an empty
	 * permission name or any exception is logged and gives false.
	 */
	public static boolean hasPermission(Context context, String permission) {
		boolean ret = false;
		try {
			if (context == null || TextUtils.isEmpty(permission)) {
				throw new IllegalArgumentException("empty params");
			}

			int status = context.getPackageManager().checkPermission(permission, context.getPackageName());
			if (status == PackageManager.PERMISSION_GRANTED) {
				ret = true;
			}
		} catch (Exception e) {
			PLogger.w("AndroidUtil", "unexpected for hasPermission:" + permission, e);
		}
		return ret;
	}

	/**
	 * True as soon as any entry from getAllNetworkInfo is CONNECTED; false when the service or the
	 * list is missing.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;
		NetworkInfo[] info = manager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED.
	 */
	public static boolean isSdcardExist() {
		boolean exist = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (!exist) {
			PLogger.d("AndroidUtil", "SDCard is not mounted");
		}
		return exist;
	}


	/***
	 * 更改DEVICEID，更新运行内存和SharePreference中的DeviceID
	 */
	public static void putDeviceId(Context context, String did) {

		// Null or empty IDs are ignored, so the cached value and the preference are never cleared
		// here; settings and the external file keep their old ID, so if preferences are later
		// wiped, getDeviceId can return that older ID.
		if (TextUtils.isEmpty(did))
			return;

		deviceId = did;
		SharedPrefUtils.putDeviceId(context, deviceId);
	}

	/**
	 * Saves the ID in Settings.System when WRITE_SETTINGS is granted; returns the ID on success
	 * and null otherwise.
	 */
	private static String writeDeviceIDToSettings(Context context, String deviceID) {
		if (hasPermission(context, Manifest.permission.WRITE_SETTINGS)) {
			try {
				if (Settings.System.putString(context.getContentResolver(), KEY_DEVICE_ID, deviceID)) {
					PLogger.i("AndroidUtil", "Saved deviceid into setting");
					return deviceID;
				}

			} catch (Exception e) {
				PLogger.w("AndroidUtil", "Can not write settings:" + e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Writes the ID file when storage is mounted and write permission is granted, plus read
	 * permission from M on; returns the ID on success and null otherwise.
	 */
	private static String writeDeviceIdToExternalStorage(Context context, String did) {
		if (isSdcardExist()) {

			if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					return writeDeviceIdToSd(did);
				} else {
					if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
						return writeDeviceIdToSd(did);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Replaces the ID file with one holding only the ID: it creates the data directory if needed,
	 * deletes any old file, creates a new one and writes the bytes; returns the ID, or null on any
	 * failure.
	 */
	private static String writeDeviceIdToSd(String did) {
		String dir = getExternalSdDataPath();
		if (TextUtils.isEmpty(dir)) {
			PLogger.e("AndroidUtil", "get sdcard data path fail");
			return null;
		}
		File pakhDirFile = new File(dir);
		if (!pakhDirFile.exists()) {
			try {
				// mkdir creates only the last directory level; if it fails, createNewFile below
				// throws and the method returns null.
				pakhDirFile.mkdir();
			} catch (Exception e) {
				PLogger.e("AndroidUtil", "make dir in sdcard error", e);
			}
		}
		String path = getDeviceidFilePath();
		if (TextUtils.isEmpty(path)) {
			PLogger.w("AndroidUtil", "get device id  sd card file path fail");
			return null;
		}
		final File file = new File(dir + DEVICE_ID_FILE);
		if (file.exists()) {
			try {
				file.delete();
			} catch (SecurityException e) {
				PLogger.e("AndroidUtil", "delete file in sdcard error", e);
				return null;
			}
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			PLogger.e("AndroidUtil", "Create file in sdcard error", e);
			return null;
		}

		FileOutputStream fileout = null;
		try {
			fileout = new FileOutputStream(file);
			// getBytes uses the default charset; a hex ID becomes its ASCII bytes, which
			// getDeviceIdFromSD later reads back as a single line.
			byte[] buf = did.getBytes();
			fileout.write(buf);
			fileout.flush();

			PLogger.i("AndroidUtil", "Saved deviceid into file");
			return did;
		} catch (IOException e) {
			PLogger.e("AndroidUtil", "write deviceid error", e);
		} finally {
			try {
				if (fileout != null) {
					fileout.close();
				}
			} catch (IOException e) {
			}

		}
		return null;
	}
}
