/*
 * Static helpers for the broker account-opening flow and for general device tasks. The broker
 * entry points (openQsPhoneInternal, openQsDetail, and the methods that call them) follow one
 * order: resetSession clears KaihuManager lists and cancels pending NetworkManager requests,
 * QsMgr.saveQs stores the chosen broker, and only then is a page started through IntentUtils. The
 * other helpers cover dialing, SMS, app-market links, Intent and Bundle reads that swallow
 * exceptions, audio volume and headset checks, string and size formatting, and version info. The
 * only shared state is configCache, which getConfigValue fills lazily from the kaihu_config asset.
 */
package com.evtanix.plat.kaihu.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.BaseActivity;
import com.evtanix.plat.kaihu.activity.H5KaihuBrowserActi;
import com.evtanix.plat.kaihu.activity.QsDetailActi;
import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.database.HistoryDbManager;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.jump.Jump;
import com.evtanix.plat.kaihu.jump.JumpListener;
import com.evtanix.plat.kaihu.model.BrokerInfo;
import com.evtanix.plat.kaihu.support.ActivityStackManager;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.support.NetworkManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.support.SwitchConfig;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CommonUtil {

	//配置缓存
	private static Map<String, String> configCache;

	/**
	 * 保存券商记录，并清理超出10条的旧记录
	 */
	public static void saveQsHistory(Context con, String mobileNo, String qsid) {
		HistoryDbManager dbManager = HistoryDbManager.getInstance(con);
		// Records the broker id with an empty step string before the history is read back.
		dbManager.saveHistoryStep(qsid, "");
		Cursor cursor = dbManager.queryHistory();
		if (cursor.getCount() > 10) {
			// Position 10 is the eleventh row in the order queryHistory returns, so with 12 rows
			// the eleventh row's update_time becomes the cut-off handed to deleteHistoryBefore.
			// Which rows survive depends on that order and on how deleteHistoryBefore compares
			// times. The cursor is closed whether or not anything was deleted.
			cursor.moveToPosition(10);
			KaiHuLogger.debug("IdentTask", "delCount " + dbManager.deleteHistoryBefore(cursor.getString(cursor.getColumnIndex("update_time"))));
		}
		cursor.close();
	}

	public static PackageManager getPackageManager(Context c) {
		return c.getPackageManager();
	}

	public static int getVersionCode(Context con) {
		// Returns 0 when the lookup throws NameNotFoundException; the lookup goes through a proxy
		// wrapper rather than calling PackageManager directly.
		int versionCode = 0;
		try {
			PackageInfo pi = PrivacyProxy.getPackageInfo(
					con.getPackageManager(),
					con.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getVersionName(Context con) {
		// Falls back to an empty string when the package lookup fails.
		String versionName = "";
		try {
			PackageInfo pi = PrivacyProxy.getPackageInfo(
					con.getPackageManager(),
					con.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		// Returns false for a null or empty name or a null context. Otherwise it scans every
		// installed package and compares names ignoring case, so "com.a.b" matches "COM.A.B".
		if (packageName == null || "".equals(packageName)) {
			return false;
		}

		if (context == null) {
			return false;
		}
		List<PackageInfo> packageInfos = PrivacyProxy.getInstalledPackages(context.getPackageManager(), 0);
		int size = packageInfos.size();
		for (int i = 0; i < size; i++) {
			if (packageInfos.get(i).packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}

	public static void loadWebData(Context con, Jump webData) {

		// A null Jump is ignored; otherwise it runs with this context and null as its second
		// argument.
		if (webData == null) {
			return;
		}
		webData.perform(con, null);
	}

    /**
     * 返回设备系统版本 + 型号的组合
     */
	public static String getDeviceInfo() {
		// Joins OS release and model with an underscore and strips every space, e.g. release "12"
		// and model "AB 12" give "12_AB12".
		return (Build.VERSION.RELEASE + "_" + Build.MODEL).replace(" ", "");
	}

	public static void copyToClipboard(Context con, String content) {
		android.text.ClipboardManager clipman = (android.text.ClipboardManager) con
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipman.setText(content);
	}

	public static boolean isNetworkAvailable(Context context) {
		// A null context reports false, and so does the absence of an active network.
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = null;
			try {
				networkinfo = connectivityManager.getActiveNetworkInfo();
				if (networkinfo != null) {
					return networkinfo.isAvailable();
				}

                return false;
			} catch (SecurityException e) {
				e.printStackTrace();
				return true;
			}
		}
		return false;

	}

	/**
	 * Dashes are stripped before the tel: URI is built, e.g. "010-1234" becomes "0101234". Unlike
	 * callPhone, any exception from starting the dialer propagates to the caller.
	 */
	public static void dialNumberRaw(Context con, String qsPhone) throws Exception {
		String qsPhoneNum = qsPhone;
		if (!TextUtils.isEmpty(qsPhoneNum)) {
			qsPhoneNum = qsPhoneNum.replace("-", "");
		}
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + qsPhoneNum));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		IntentUtils.startIntent(con, intent);
	}

	/**
	 * 客户打给券商的电话，并带上上送的手机号
	 */
	public static void openQsPhone(Context con, BrokerInfo qs, String from) {
		openQsPhoneWithOptions(con, qs, from, true, false);
	}

	public static void openQsPhoneWithOptions(final Context con, final BrokerInfo qs,
			final String from, final boolean autoFillPhoneNum, final boolean isReOpen) {
		openQsPhoneInternal(con, qs, from, autoFillPhoneNum, isReOpen, null);
	}

	public static void openQsPhoneInternal(final Context con, final BrokerInfo qs,
			final String from, final boolean autoFillPhoneNum, final boolean isReOpen, final JumpListener listener) {

		// A null broker only reports onFailure to the listener, when one is given, and does
		// nothing else.
		if (qs == null) {
			if (listener != null) {
				listener.onFailure();
			}
			return;
		}

		// The session is reset (lists cleared, pending requests cancelled) before the broker is
		// saved. The click stat and the come-from report are then sent before any page opens.
		resetSession(con);

		QsMgr.saveQs(con, qs);

		// The stat carries from and qsid, and also userid when stored session data exists.
		Map<String, String> params = new HashMap<>();
		params.put("from", from);
		params.put("qsid", qs.getBrokerId());

        ScDataStore.ScData data = ScDataStore.getScData(con);
        if (data != null) {
			params.put("userid", data.getUserId());
        }

		StatUtil.recordWithMap(con, "kh_click_qs_phone", "0", params);

		reportComeFrom(con, qs);

		// Only brokers with H5 data open a page. The top activity serves as launcher only if it is
		// a BaseActivity that is neither finishing nor destroyed; otherwise null is passed and
		// showQsH5Page starts the page from the context.
		if (qs.hasKhH5()) {
			BaseActivity ba = null;
			BasePluginActivity topActivity = ActivityStackManager.getInstance().getTopActivity();
			if (topActivity instanceof BaseActivity) {
				ba = (BaseActivity) topActivity;
				if (ba != null && (ba.isFinishing() || ba.isDestroyed())) {
					ba = null;
				}
			}
			showQsH5Page(ba, con, qs, listener);
		}
	}

	private static void reportComeFrom(Context con, BrokerInfo qs) {
		// Null context or broker sends nothing. Otherwise the gpkh_cot_KhSDK event goes out with
		// comeFrom set to the stored tjid, or with an empty map when no stored data exists.
		if (con == null || qs == null) {
			return;
		}

		HashMap<String, String> map = new HashMap<>();
		if (ScDataStore.getScData(con) != null) {
			map.put("comeFrom", ScDataStore.getScData(con).getTjid());
		}
		StatUtil.recordWithMap(con, "gpkh_cot_KhSDK", "5", map);
	}

	/**
	 * 系统拨号
	 *
	 * @param con
	 * @param qsPhone
	 */
	public static void callPhone(Context con, String qsPhone) {
		// Uses the same dash stripping as dialNumberRaw, but a failure to start the dialer is
		// caught and shown as a toast instead of being thrown.
		String qsPhoneNum = qsPhone;
		if (!TextUtils.isEmpty(qsPhoneNum)) {
			qsPhoneNum = qsPhoneNum.replace("-", "");
		}
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + qsPhoneNum));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			IntentUtils.startIntent(con, intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showText(con, "请确认您的设备可以拨打电话");
		}

	}

	/**
	 * 系统拨号，带弹窗提示
	 *
	 * @param con
	 * @param qsPhone
	 */
	public static void showCallDialog(final Context con, final String qsPhone) {
		// Empty or null numbers show nothing. The number is displayed as given, dashes included;
		// only the call button dials it through callPhone, and cancel is given no listener.
		if (TextUtils.isEmpty(qsPhone)) {
			return;
		}
		ConfirmDialog dialog = new ConfirmDialog(con, false);
		dialog.setContentText(qsPhone);
		dialog.setContentCentered(true);

		dialog.setPositiveButton(R.string.kaihu_call, new View.OnClickListener() {
			public void onClick(View v) {
				callPhone(con, qsPhone);
			}
		});

		dialog.setNegativeButton(R.string.kaihu_cancel, null);
		dialog.show();
	}

	/**
	 * 拨打开户服务电话
	 * 
	 * @param con
	 */
	public static void callHelpPhone(Context con) {
		// The kaihu_help_tell number is dialed.
		String qsPhoneNum = con.getString(R.string.kaihu_help_tell);
		if (!TextUtils.isEmpty(qsPhoneNum)) {
			qsPhoneNum = qsPhoneNum.replace("-", "");
		}
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + qsPhoneNum));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// As in callPhone, a failure to start the dialer becomes a toast.
		try {
			IntentUtils.startIntent(con, intent);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showText(con, "请确认您的设备可以拨打电话");
		}
	}

	/**
	 * 根据券商id，打开详情页
	 * 
	 * @param qsId
	 * @param from
	 */
	public static boolean openQsById(Context con, String qsId, String from) {

		KaihuManager km = KaihuManager.getInstance();
		// The lookup goes through findQsByDesId; if it yields null, openQsDetail turns that into a
		// not-exist toast and a false result.
		BrokerInfo qs = km.findQsByDesId(qsId);
		return openQsDetail(con, qs, from);
	}

	/**
	 * 根据券商信息，打开详情页
	 * 
	 * @param qs
	 * @param tab
	 */
	public static boolean openQsDetail(Context con, BrokerInfo qs,
			String tab) {
		// For a non-null broker it resets the session, saves the broker, starts the detail page
		// with the broker id and the tab, and returns true.
		if (qs != null) {
			resetSession(con);
			QsMgr.saveQs(con, qs);
			Intent intent = QsDetailActi.newIntent(con, qs.getBrokerId(), tab);
			IntentUtils.startIntent(con, intent);
			return true;
		} else {
			ToastUtil.showToast(con, R.string.kaihu_qs_not_exist);
			return false;
		}
	}

	private static void showQsH5Page(final BaseActivity ba, final Context con,
            final BrokerInfo qs, final JumpListener listener) {
        // Both branches open the same H5 URL and differ only in how it is launched. With no stored
        // session data or an empty phone access token, the page starts from the live activity if
        // one was passed, else from the context, without animation. With a token it always starts
        // from the context with the find-in and find-out animations. The listener gets onSuccess
        // right after the start call in either branch.
        BrokerInfo.H5Info info = qs.getKhH5();
        ScDataStore.ScData data = ScDataStore.getScData(con);
        if (data == null || TextUtils.isEmpty(data.getPhoneAccessToken())) {
            Intent intent = H5KaihuBrowserActi.createIntent(con, info.getH5Url());
			if (ba == null) {
                IntentUtils.startIntent(con, intent);
            } else {
                IntentUtils.startIntent(ba, intent);
            }
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
			Intent intent = H5KaihuBrowserActi.createIntent(con, info.getH5Url());
			IntentUtils.startActivityWithAnim(con, intent,
			        R.anim.kaihu_find_in, R.anim.kaihu_find_out);
			if (listener != null) {
				listener.onSuccess();
			}
        }
    }

	/**
	 * 打开券商手机或者h5
	 * 
	 * @param qs
	 */
	public static void openQsPhoneUnlessSpecial(Context con, BrokerInfo qs) {
		// Broker id "59" returns without any action; every other broker goes through openQsPhone
		// with an empty from value.
		if ("59".equals(qs.getBrokerId())) {
			return;
		}

		openQsPhone(con, qs, "");
	}

	/**
	 * 发送短信功能，context;smsTo 收件人号码;msg 短信内容
	 * */
	public static void sendSms(Context context, String smsTo, String msg) {

		// A null context, a null recipient, or a recipient that is blank after trimming sends
		// nothing; a null body becomes an empty sms_body extra.
		if (context == null || smsTo == null || "".equals(smsTo.trim())) {
			return;
		}

		if (msg == null) {
			msg = "";
		}

		Uri smsToUri = Uri.parse("sms:" + smsTo);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The intent is started only if some activity can handle the sms: URI; otherwise a toast
		// reports that the phone has no SMS service.
		if(intent.resolveActivity(context.getPackageManager()) != null){
			IntentUtils.startIntent(context, intent);
		}else{
			ToastUtil.showText(context, "此手机不提供短信服务");
		}
	}

	public static void openAppMarket(final Context con,
			final String btn_pk_name) {
		Uri uri = Uri.parse("market://details?id=" + btn_pk_name);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.setData(uri);
		if (canResolveIntent(con, it)) {
			IntentUtils.startIntent(con, it);
		}
	}

	public static boolean canResolveIntent(Context con, Intent intent) {
		// Only activities that match with the default category count (MATCH_DEFAULT_ONLY), so true
		// means the intent has at least one launch target.
		List<ResolveInfo> list = getPackageManager(con)
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public static void resetSession(Context con) {
		// The broker entry points call this before saving a new broker, so earlier lists and
		// in-flight requests do not carry over.
		KaihuManager.getInstance().clearLists();
		NetworkManager.getInstance(con).cancelAll();
	}

	public static String getCurrentDateTime() {
		Date dt = new Date();
		// A new formatter is built for each call; it uses the default time zone and a 24-hour
		// clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(dt);
	}

	public static String getCurrentDate() {
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(dt);
	}

	public static Uri getIntentData(Intent intent) {
		// Each Intent and Bundle getter below catches any exception, including a
		// NullPointerException from a null intent or bundle, and returns null or the given default
		// instead.
		Uri result = null;
		try {
			result = intent.getData();
		} catch (Exception e) {
		}

		return result;
	}

	public static String getIntentAction(Intent intent) {
		String result = null;
		try {
			result = intent.getAction();
		} catch (Exception e) {
		}

		return result;
	}

	public static String getIntentStringExtra(Intent intent, String key) {
		String result = null;
		try {
			result = intent.getStringExtra(key);
		} catch (Exception e) {
		}

		return result;
	}

	public static int getIntExtraSafe(Intent intent, String key, int defValue) {
		int result = defValue;
		try {
			result = intent.getIntExtra(key, defValue);
		} catch (Exception e) {
		}

		return result;
	}

	public static boolean getBooleanExtraSafe(Intent intent, String key,
			boolean defValue) {
		boolean result = defValue;
		try {
			result = intent.getBooleanExtra(key, defValue);
		} catch (Exception e) {
		}

		return result;
	}

	public static ComponentName getComponentSafe(Intent intent) {
		ComponentName result = null;
		try {
			result = intent.getComponent();
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 从intent读取Extras
	 * 
	 * @param intent
	 * @return
	 */
	public static Bundle getIntentExtras(Intent intent) {
		Bundle result = null;
		try {
			result = intent.getExtras();
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 安全读取Bundle中的int字段
	 * 
	 * @param bundle
	 * @param key
	 * @return
	 */
	public static int getIntBundle(Bundle bundle, String key) {
		// -1 comes back only when the read throws, as with a null bundle; a missing key in a
		// non-null bundle gives Bundle's own default of 0.
		int result = -1;
		try {
			result = bundle.getInt(key);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 安全读取Bundle中的String字段
	 * 
	 * @param bundle
	 * @param key
	 * @return
	 */
	public static String getBundleString(Bundle bundle, String key) {
		String result = null;
		try {
			result = bundle.getString(key);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 安全读取Bundle中的Object字段
	 * 
	 * @param bundle
	 * @param key
	 * @return
	 */
	public static Object getBundleObject(Bundle bundle, String key) {
		Object result = null;
		try {
			result = bundle.get(key);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 生成num值得字符串
	 * @return
	 */
	public static String randomString(int numSize) {
		int i; // 生成的随机数
		StringBuffer randomStr = new StringBuffer();

		if(numSize <= 0)
		    return "";

		for (int j = 0; j < numSize; j++) {
			// 产生0或1，对应0-9、a-f两种可能
			i = (int) (Math.random() * 2);
			switch (i) {
			case 0:
				// 产生0-9的ASCII码
				randomStr.append((char) (Math.random() * 10 + (int) '0'));
				break;
			case 1:
				// 产生a-f的ASCII码
				randomStr.append((char) (Math.random() * 6 + (int) 'a'));
				break;

			default:
				break;
			}
		}

		return randomStr.toString();
	}

	/**
	 * 返回app当前版本号
	 */
	public static String getAppVersion(Context context) {
		// With login enabled the value comes from version_name in the kaihu_config asset, falling
		// back to the built-in string when that key is missing or empty. Otherwise the built-in
		// string is returned without reading the asset.
		if (SwitchConfig.isLoginEnabledStatic(context)) {
			return getConfigValue(context, "version_name", "V10.20.01");
		} else {
			return "V10.20.01";
		}
	}

	/**
	 * 返回构建编号
	 */
	public static String getSdkBuildId() {
		return "a8772128";
	}

	/**
	 * 返回代码版本tag
	 */
	public static String getFeatureTag() {
		return "feature-zc-20231227-GBKH-2362";
	}

	/**
	 * 返回app打包时间
	 */
	public static String getPackageTime(Context context) {
	    // Follows the same rule as getAppVersion, using the package_time key.
	    if (SwitchConfig.isLoginEnabledStatic(context)) {
			return getConfigValue(context, "package_time", "2023/12/28 14:49:43");
		} else {
			return "2023/12/28 14:49:43";
		}
	}

	private static String getConfigValue(Context con, String key, String defValue) {

		// Loads the asset on first use; a null result from loadConfig leaves the cache null, so
		// the next call tries again.
		if (configCache == null) {
			configCache = loadConfig(con);
		}

		String result = null;

		if (configCache != null) {
			result = configCache.get(key);
		}

		// Missing keys and empty values both fall back to defValue.
		if (!TextUtils.isEmpty(result)) {
			return result;
		} else {
			return defValue;
		}
	}

	private static Map<String, String> loadConfig(Context context) {
		if (context == null) {
			return null;
		}

		Map<String, String> result = null;
		InputStream ins = null;
		BufferedReader br = null;
		try {
			AssetManager assetManager = context.getAssets();
			// Reads the asset line by line as key=value pairs, using the platform default charset.
			ins = assetManager.open("kaihu_config");
			InputStreamReader isr = new InputStreamReader(ins);
			br = new BufferedReader(isr);
			String oneLine = null;
			String[] split = null;
			result = new HashMap<String, String>();
			while ((oneLine = br.readLine()) != null) {
				split = oneLine.split("=");
				// Only lines that split into exactly two parts are kept. "a=b" maps a to b, while
				// "a=b=c" (three parts), "a=" (one part, since split drops trailing empties) and
				// lines without '=' are skipped. A repeated key keeps its last value.
				if (split != null && split.length == 2) {
					result.put(split[0], split[1]);
				}
			}

		} catch (IOException e) {
			// An unreadable or absent asset yields null rather than a partial map.
			e.printStackTrace();
			return null;
		} finally {
			// Closing the reader also closes the wrapped stream; the raw stream is closed directly
			// only when the reader was never created.
			FileUtils.closeQuietly(br != null ? br : ins);
		}

		return result;
	}

	/**
	 * 字符串是否为空
	 *
	 * @param s
	 * @return
	 */
	public static boolean isEmptyOrNull(String s) {
		// The literal text "null" counts as empty, as do null and "".
		return TextUtils.isEmpty(s) || "null".equals(s);
	}

	public static void maximizeMediaVolume(Context con) {
		AudioManager am = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Raises the music stream only when it is below its maximum; flag 0 shows no volume UI.
		if (am.getStreamVolume(AudioManager.STREAM_MUSIC) < max) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		}
	}

	public static String formatFileSize(long fileSize) {
		String fileSizeString = "";
		// Picks the largest unit the size reaches, e.g. 1536 gives "1.50KB" and 3221225472 gives
		// "3.00GB". Sizes under 1024, negatives included, print as whole bytes. Sizes of 1024^5 or
		// more return an empty string. The decimal separator follows the default locale.
		if (fileSize < 1024) {
			fileSizeString = String.format("%dB", fileSize);
		} else if (fileSize < 1024 * 1024) {
			fileSizeString = String.format("%.2fKB", fileSize / 1024f);
		} else if (fileSize < 1024 * 1024 * 1024) {
			fileSizeString = String.format("%.2fMB", fileSize / (1024f * 1024));
		} else if (fileSize < 1024L * 1024 * 1024 * 1024) {
			fileSizeString = String.format("%.2fGB", fileSize / (1024f * 1024 * 1024));
		} else if (fileSize < 1024L * 1024 * 1024 * 1024 * 1024) {
			fileSizeString = String.format("%.2fTB", fileSize / (1024f * 1024 * 1024 * 1024));
		}
		return fileSizeString;
	}

	/**
	 * @param str
	 * @param sDelim
	 * @return
	 * @description:把字符串按照项目定的分隔符分割
	 */
	public static String[] splitString(String str, String sDelim) {
		String[] sSlice = null;
		// Null text or a null delimiter returns null; text without the delimiter comes back as a
		// one-element array holding that text.
		if (null == str || null == sDelim) {
			return sSlice;
		}
		if (str.indexOf(sDelim) < 0) {
			return new String[] { str };
		}
		int sLen = sDelim.length();
		Vector<String> v = new Vector<String>();
		int head = 0;
		int offset = 0;
		// Collects the piece before each delimiter. When no delimiter is left, offset is set to
		// the string's length so the tail can be cut below.
		while (offset >= 0) {
			offset = str.indexOf(sDelim, head);
			if (offset >= 0) {
				v.addElement(str.substring(head, offset));
			} else if (offset < 0) {
				offset = str.length();
				break;
			}
			head = offset + sLen;
		}
		// The tail is added only if it is non-empty. For example, "a,b,," yields the pieces "a",
		// "b" and "", and the trailing empty piece is dropped next.
		if (head < str.length()) {
			v.addElement(str.substring(head, offset));
		}
		int count = v.size();
		// Trailing empty pieces are trimmed, but leading and inner ones stay, so ",a" gives {"",
		// "a"}. If every piece is empty, as with ",,", the result is null.
		while (count > 0 && "".equals(v.elementAt(count - 1))) {
			count--;
		}
		if (count > 0) {
			sSlice = new String[count];
			for (int i = 0; i < count; i++) {
				sSlice[i] = v.elementAt(i);
			}
		}
		return sSlice;
	}

	public static void setVolumePercent(Context context, String rate) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// rate is a fraction of the maximum, e.g. "0.5" with a maximum of 15 gives Math.round(7.5)
		// = 8. A non-numeric rate throws NumberFormatException.
		float playVolumePercent = Float.parseFloat(rate);
		int percentVolume = Math.round(maxVolume * playVolumePercent);

		KaiHuLogger.debug("CommonUtil", "  maxVolume:  " + maxVolume + " percentVolume: " + percentVolume  + " percent: " + rate);
		// Results outside 0 to max, such as from "1.5" or "-0.2", leave the volume unchanged.
		if (percentVolume >= 0 && percentVolume <= maxVolume) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, percentVolume, 0);
		}
	}

	public static boolean isWiredHeadsetOn(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// A null AudioManager counts as no wired headset.
		return audioManager != null && audioManager.isWiredHeadsetOn();
	}

	public static boolean isBluetoothHeadsetConnected() {
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// True only when the default adapter exists and is enabled, and the HEADSET, A2DP or
		// HEALTH profile reports STATE_CONNECTED.
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled()
				&& ((bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) ||
				(bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED)
				|| (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH) == BluetoothProfile.STATE_CONNECTED));
	}


	public static boolean isHeadsetConnected(Context context) {
		// Wired is checked first; Bluetooth is queried only when no wired headset is on.
		return isWiredHeadsetOn(context) || isBluetoothHeadsetConnected();
	}

	/**
	 * 屏幕宽高
	 *
	 * @param activity
	 * @return
	 */
	public static int[] getScreenSize(Context activity) {
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Returns the default display's width and height in pixels, in that order.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

}
