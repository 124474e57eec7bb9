/*
 * Stores and reads app settings in Android SharedPreferences. Most accessors first call init,
 * which lazily caches one SharedPreferences for the file "sp_sp" opened from the application
 * context. Each accessor then maps a fixed key constant to a string read or a committed write.
 * Keys and values pass through encode on write and decode on read; both return their input
 * unchanged, so the file holds the plain strings. getValue and setValue skip the cache and work on
 * any named preferences file, choosing a typed getter or putter from the value's runtime class,
 * while getScreenInfo only fills the public static metric from an Activity's display.
 */
package com.pingan.paphone.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

public class SharedPrefUtils {
	/**
	 * Null until getScreenInfo runs; each call replaces it with a fresh instance, so it must be
	 * read only after that call.
	 */
	public static DisplayMetrics metric;
	/**
	 * Shared by every accessor that calls init; it is set once and then reused for the life of the
	 * process, whatever Context later callers pass.
	 */
	private static SharedPreferences sharedPreferences;

	/**
	 * Name of the file behind the cached instance; changing it leaves values saved under the old
	 * name unreachable.
	 */
	private static final String SP_NAME = "sp_sp";

	/**
	 * Preference key names, each paired with one get and one put method below; renaming one
	 * orphans data already saved under the old name.
	 */
	private static final String PHONE_NUM = "phoneNum";
	private static final String SOURCE_KEY = "sourceKey";
	private static final String RECOMMENDER_NO = "recommenderNo";
	private static final String RECOMMENDER_NO_ORIGIN = "recommenderNoOrigin";
	private static final String RECOMMENDER_NAME = "recommenderName";
	private static final String ADDON_PARAMS = "addonParams";
	private static final String INNER_CHANNEL = "innerChannel";
	private static final String DEVICE_ID = "deviceId";
	private static final String AID = "aid";
	private static final String OWNERID = "ownerId";
	private static final String ISSDK = "isSDK";
	private static final String ENV = "env";
	private static final String SID = "sid";
	private static final String OPENID = "openId";
	private static final String OUID = "ouid";

	/**
	 * Like the other getters without a default parameter, this falls back to the empty string when
	 * the key is absent.
	 */
	public static String getAddOnParams(Context context){
		init(context);
		return decode(sharedPreferences.getString(encode(ADDON_PARAMS), ""), "");
	}

	/**
	 * The caller's default, which may be null, is returned when the key is absent.
	 */
	public static String getAid(Context context, String defaultValue){
		init(context);
		return decode(sharedPreferences.getString(encode(AID), defaultValue), defaultValue);
	}

	public static String getDeviceId(Context context){
		init(context);
		return decode(sharedPreferences.getString(encode(DEVICE_ID), ""), "");
	}

	public static String getEnv(Context context, String defaultValue){
		init(context);
		return decode(sharedPreferences.getString(encode(ENV), defaultValue), defaultValue);
	}

	public static String getInnerChannel(Context context){
		init(context);
		return decode(sharedPreferences.getString(encode(INNER_CHANNEL), ""), "");
	}

	/**
	 * The int is not passed through decode, matching putInt, which stores the value as given and
	 * encodes only the key.
	 */
	public static int getInt(Context context, String key, int defValue){
		init(context);
		return sharedPreferences.getInt(encode(key), defValue);
	}

	public static String getOpenId(Context context){
		init(context);
		return decode(sharedPreferences.getString(encode(OPENID), ""), "");
	}

	public static String getOwnerId(Context context, String defaultValue){
		init(context);
		return decode(sharedPreferences.getString(encode(OWNERID), defaultValue), defaultValue);
	}

	public static String getPhoneNum(Context context){
		init(context);
		return decode(sharedPreferences.getString(encode(PHONE_NUM), ""), "");
	}

	public static String getRecommenderName(Context context){
		init(context);
		return decode(sharedPreferences.getString(encode(RECOMMENDER_NAME), ""), "");
	}

	public static String getRecommenderNo(Context context){
		init(context);
		return decode(sharedPreferences.getString(encode(RECOMMENDER_NO), ""), "");
	}

	public static String getRecommenderNoOrigin(Context context){
		init(context);
		return decode(sharedPreferences.getString(encode(RECOMMENDER_NO_ORIGIN), ""), "");
	}

	/**
	 * Needs a live Activity; it queries the default display of that Activity's window manager and
	 * writes the result into metric.
	 */
	public static void getScreenInfo(Activity activity){
		metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
	}

	/**
	 * Key and value skip encode and decode here and in putSdk; since encode returns its input, the
	 * stored key is the plain "isSDK".
	 */
	public static String getSdk(Context context, String defaultValue){
		init(context);
		return sharedPreferences.getString(ISSDK, defaultValue);
	}

	public static String getSid(Context context, String defaultValue){
		init(context);
		return decode(sharedPreferences.getString(encode(SID), defaultValue), defaultValue);
	}

	public static String getSourceKey(Context context){
		init(context);
		return decode(sharedPreferences.getString(encode(SOURCE_KEY), ""), "");
	}

	/**
	 * Generic string read for any key; it pairs with putString, which encodes both key and value
	 * the same way.
	 */
	public static String getString(Context context, String key, String defValue){
		init(context);
		return decode(sharedPreferences.getString(encode(key), defValue), defValue);
	}

	/**
	 * Reads from the named file, not the cached one, with no encoding. The simple class name of
	 * defValue picks the typed getter, so defValue must be non-null. For example,
	 * Integer.valueOf(0) leads to getInt with a boxed result, while a type other than String,
	 * Integer, Boolean, Long or Float returns defValue unchanged.
	 */
	public static Object getValue(Context context, String name, String key, Object defValue){
		SharedPreferences preferences = context
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		String typeName = defValue.getClass().getSimpleName();
		if (preferences == null) {
			return defValue;
		}
		if (typeName.equals("String")) {
			return preferences.getString(key, (String) defValue);
		}
		if (typeName.equals("Integer")) {
			return Integer.valueOf(preferences.getInt(key, ((Integer) defValue).intValue()));
		}
		if (typeName.equals("Boolean")) {
			return Boolean.valueOf(preferences
					.getBoolean(key, ((Boolean) defValue).booleanValue()));
		}
		if (typeName.equals("Long")) {
			return Long.valueOf(preferences.getLong(key, ((Long) defValue).longValue()));
		}
		if (typeName.equals("Float")) {
			return Float.valueOf(preferences.getFloat(key, ((Float) defValue).floatValue()));
		}
		return defValue;
	}

	/**
	 * Double-checked lazy setup: the first test avoids locking once the field is set, and the
	 * second test inside the lock stops two threads from both opening the file. The application
	 * context is used so the cached instance does not keep an Activity alive.
	 */
	private static void init(Context context){
		if(sharedPreferences == null){
			synchronized (SharedPrefUtils.class) {
				if(sharedPreferences == null){
					sharedPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
				}
			}
		}
	}

	/**
	 * commit writes to disk synchronously on the calling thread; these put methods discard its
	 * result, while putString and setValue return it.
	 */
	public static void putAddOnParams(Context context, String addOnParams){
		init(context);
		sharedPreferences.edit().putString(encode(ADDON_PARAMS), encode(addOnParams)).commit();
	}

	public static void putAid(Context context, String aid){
		init(context);
		sharedPreferences.edit().putString(encode(AID), encode(aid)).commit();
	}

	public static void putDeviceId(Context context, String deviceId){
		init(context);
		sharedPreferences.edit().putString(encode(DEVICE_ID), encode(deviceId)).commit();
	}

	public static void putEnv(Context context, String env){
		init(context);
		sharedPreferences.edit().putString(encode(ENV), encode(env)).commit();
	}

	public static void putInnerChannel(Context context, String innerChannel){
		init(context);
		sharedPreferences.edit().putString(encode(INNER_CHANNEL), encode(innerChannel)).commit();
	}

	/**
	 * Only the key is encoded; the int is stored as given, which is what getInt expects.
	 */
	public static void putInt(Context context, String key, int value){
		init(context);
		sharedPreferences.edit().putInt(encode(key), value).commit();
	}

	public static void putOpenId(Context context, String openId){
		init(context);
		sharedPreferences.edit().putString(encode(OPENID), encode(openId)).commit();
	}

	public static void putOuid(Context context, String ouid){
		init(context);
		sharedPreferences.edit().putString(encode(OUID), encode(ouid)).commit();
	}

	public static void putOwnerId(Context context, String ownerId){
		init(context);
		sharedPreferences.edit().putString(encode(OWNERID), encode(ownerId)).commit();
	}

	public static void putPhoneNum(Context context, String phoneNum){
		init(context);
		sharedPreferences.edit().putString(encode(PHONE_NUM), encode(phoneNum)).commit();
	}

	public static void putRecommenderName(Context context, String recommenderName){
		init(context);
		sharedPreferences.edit().putString(encode(RECOMMENDER_NAME), encode(recommenderName)).commit();
	}

	public static void putRecommenderNo(Context context, String recommenderNo){
		init(context);
		sharedPreferences.edit().putString(encode(RECOMMENDER_NO), encode(recommenderNo)).commit();
	}

	public static void putRecommenderNoOrigin(Context context, String recommenderNoOrigin){
		init(context);
		sharedPreferences.edit().putString(encode(RECOMMENDER_NO_ORIGIN), encode(recommenderNoOrigin)).commit();
	}

	/**
	 * The value is written without encode, so getSdk must read it the same way.
	 */
	public static void putSdk(Context context, String value){
		init(context);
		sharedPreferences.edit().putString(ISSDK, value).commit();
	}

	public static void putSid(Context context, String sid){
		init(context);
		sharedPreferences.edit().putString(encode(SID), encode(sid)).commit();
	}

	public static void putSourceKey(Context context, String sourceKey){
		init(context);
		sharedPreferences.edit().putString(encode(SOURCE_KEY), encode(sourceKey)).commit();
	}

	/**
	 * Returns whether commit succeeded, so callers can detect a failed write.
	 */
	public static boolean putString(Context context, String key, String value){
		init(context);
		return sharedPreferences.edit().putString(encode(key), encode(value)).commit();
	}

	/**
	 * Writes one value to the named file, picking the typed putter from the simple class name of
	 * value, which must therefore be non-null. For any type outside the five handled, no put is
	 * made and the result is the commit of an empty edit.
	 */
	public static boolean setValue(Context context, String name, String key,
                                   Object value){
		String typeName = value.getClass().getSimpleName();
		SharedPreferences preferences = context
				.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (preferences == null) {
			return false;
		}
		if (typeName.equals("String")) {
			editor.putString(key, (String) value);
		} else if (typeName.equals("Integer")) {
			editor.putInt(key, ((Integer) value).intValue());
		} else if (typeName.equals("Boolean")) {
			editor.putBoolean(key, ((Boolean) value).booleanValue());
		} else if (typeName.equals("Long")) {
			editor.putLong(key, ((Long) value).longValue());
		} else if (typeName.equals("Float")) {
			editor.putFloat(key, ((Float) value).floatValue());
		}
		return editor.commit();
	}

	/**
	 * Applied to keys and values on write and returns the argument as is; a change here must be
	 * matched in decode and in data already stored.
	 */
	private static String encode(String string){
		return string;
	}

	/**
	 * Counterpart of encode for values that are read back; encDefValue is accepted but not used,
	 * and the stored-or-default string from getString is returned directly.
	 */
	private static String decode(String encString, String encDefValue){
		return encString;
	}
}
