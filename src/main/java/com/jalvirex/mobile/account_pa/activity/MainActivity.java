/*
 * Drives an account-opening flow inside a WebView: onCreate copies launch extras into the "sp_sp"
 * preferences, picks an environment, and builds a query string that is appended to an H5 address
 * taken from a configuration JSON. That JSON comes from PAKHVideoSdk.queryConfig or from a
 * per-channel cache. Business type 1 and business type 2 each have their own URL rules. Once the
 * page is loaded, the page's script calls startCamera, startVideo, getDeviceInfo and
 * renderThemeColor. Each of these saves its arguments in fields, asks for runtime permissions if
 * needed, and resumes from onPermissionsGranted. Results come back through onActivityResult and
 * are handed to the page's JavaScript by execCallback.
 */
package com.jalvirex.mobile.account_pa.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.evtanix.plat.kaihu.pa.activity.AppVersion;
import com.evtanix.plat.kaihu.pa.activity.VideoActivity;
import com.solvator.app.sdk.R;
import com.solvator.video.sdk.PAKHVideoSdk;
import com.pingan.core.happy.PAHappy;
import com.pingan.core.happy.webview.BaseWebChromeClient;
import com.pingan.core.happy.webview.MyFileOnActivityResult;
import com.pingan.dialog.AlertView;
import com.pingan.dialog.ItemClickListener;
import com.pingan.paphone.GlobalConstants;
import com.pingan.paphone.utils.SharedPrefUtils;
import com.jalvirex.mobile.account_pa.camera.CameraFirstHorActivity;
import com.jalvirex.mobile.account_pa.camera.CameraFirstVirActivity;
import com.jalvirex.mobile.account_pa.image.AdvancedImageUploadAlbumActivity;
import com.jalvirex.mobile.account_pa.image.AdvancedImageUploadCameraActivity;
import com.jalvirex.mobile.account_pa.image.AdvancedImageUploadCameraVirActivity;
import com.jalvirex.mobile.account_pa.js.KHJsApi;
import com.jalvirex.mobile.account_pa.utils.AfterPermissionGranted;
import com.jalvirex.mobile.account_pa.utils.AndroidUtil;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.utils.EasyPermissions;
import com.jalvirex.mobile.account_pa.utils.NetUtils;
import com.jalvirex.mobile.account_pa.utils.EncrUtil;
import com.jalvirex.mobile.account_pa.utils.PLogger;
import com.jalvirex.mobile.account_pa.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**开户流程主界面
 */
public class MainActivity extends WebActivity implements EasyPermissions.PermissionCallbacks {
	/**
	 * Public static, so its value outlives this activity. It is filled from the page's
	 * "buttonColor" by renderThemeColor and passed to VideoActivity as "btnColor".
	 */
	public static String btnColor = "";

	/**
	 * The exit-confirmation dialog. It is non-null only while that dialog is open, which is how
	 * onBackPressed avoids stacking a second one.
	 */
	private AlertView iConfirmView = null;

	/**
	 * The one result dialog shared by both resultAlert overloads. Each new alert first dismisses
	 * the one stored here.
	 */
	private AlertView alertView;
    /**
     * Set only through setKhWebChromeClient. onActivityResult hands it to MyFileOnActivityResult,
     * so it must be set before a file-chooser result arrives.
     */
    private BaseWebChromeClient webChromeClient;

    private static final int RC_SETTINGS_SCREEN = 100;
    private SharedPreferences sp = null;
    public static final String TAG = "MainActivity";

    /**
     * Runtime permissions needed before startCamera and startVideo continue. Both lists stay empty
     * unless onCreate sees a target SDK and a device API level of at least 23.
     */
    private List<String> cameraPermissionsList = new ArrayList<String>();
    private List<String> videoPermissionsList = new ArrayList<String>();
	/**
	 * Request codes for the three permission requests. onPermissionsGranted and
	 * onPermissionsDenied match on them to decide which action to resume or which message to show.
	 */
	private static final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 1000;
	private static final int REQUEST_CODE_ASK_Video_PERMISSIONS = 2000;
	private static final int REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS = 3000;

	/**
	 * Request codes checked in onActivityResult. 5000 is the code used for the VideoActivity
	 * launch in doStartVideoAnychat.
	 */
	public static final int REQUEST_CODE_BACK_FROM_COMMONWEBACTIVITY = 4000;

	public static final int REQUEST_CODE_START_VIDEO_ANYCHAT = 5000;

	/**
	 * Parsed configuration for business type 1, set by the URL-building paths in onCreate and
	 * kaihuUrlConfig. The camera and video starters use this one unless
	 * GlobalConstants.BUSINESS_TYPE is 2, in which case they use carmeraJsonForBaodan.
	 */
	public JSONObject cameraJson = null;
	public JSONObject carmeraJsonForBaodan = null;//保单
	private KHJsApi mkhJsApi;
	/**
	 * The raw JSON arguments of the latest startCamera, startVideo and getDeviceInfo calls, and
	 * the callback name for getDeviceInfo. They are kept so the work can resume from
	 * onPermissionsGranted after the permission dialog returns.
	 */
	private String cameraArgs;
	private String videoArgs;
	private String deviceArgs;
	private String succesCallBack;
	private String tokenKey;
	private String userCode;
	private String sourceKey;
	private String userInfo;

	/**
	 * Set true in onCreate, so onPause replaces the window background only on the first pause of
	 * this instance.
	 */
	private boolean firstPause = false;

	public static String startColor = "";
	public static String endColor = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//安卓组件高度不被键盘遮挡
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 运行时权限列表
        if (getTargetSdkVersion() >= 23 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// CAMERA is requested for photos. The video list adds RECORD_AUDIO and
			// READ_PHONE_STATE.
			cameraPermissionsList.add(Manifest.permission.CAMERA);

			videoPermissionsList.add(Manifest.permission.CAMERA);
			videoPermissionsList.add(Manifest.permission.RECORD_AUDIO);
			videoPermissionsList.add(Manifest.permission.READ_PHONE_STATE);

			// Storage permissions are added unless Build.MODEL contains one of the two listed
			// substrings and Build.ID sorts before "MMB29M" as a plain string comparison. For
			// example, on such a model an ID of "MMB29K" gives compareTo > 0, so storage is
			// skipped; "MMB29M" itself gives 0, so it is added.
			if (  (!Build.MODEL.contains("MI 5") && !Build.MODEL.contains("MI MAX"))
					 || ( (Build.MODEL.contains("MI 5") || Build.MODEL.contains("MI MAX")) && ( "MMB29M".compareTo(Build.ID) <= 0 ) ) ) {
				cameraPermissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				cameraPermissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

				videoPermissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				videoPermissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
		}

		// The bridge object is exposed to page script under the name "jsObj". It receives both
		// this activity and mWebView, and the page calls back into the public methods below
		// through it.
		mkhJsApi = new KHJsApi(this, this, mWebView);
		mWebView.addJavascriptInterface(mkhJsApi, "jsObj");
		mWebView.getSettings().setSavePassword(false);
		PLogger.i(TAG, mWebView.getSettings().getUserAgentString());

		// PAHappy is initialised with the application context rather than this activity.
		PAHappy.getInstance().init(getApplicationContext());
		firstPause = true;
		SharedPrefUtils.getScreenInfo(this);//获取屏幕

		Intent intent = getIntent();

		// A static field, so the plugin package stays visible to other code after this activity
		// ends.
		GlobalConstants.pluginPackage = intent.getStringExtra("pluginPackage");

		sp = getSharedPreferences("sp_sp", MODE_PRIVATE);

		//优先使用传入的deviceId，其次使用缓存的，都没有时生成UUID
		String deviceId = intent.getStringExtra("deviceId");
		// Priority is the intent extra first, then the cached value, then a new random UUID with
		// its dashes removed (32 hex characters). An intent value is always written back, so it
		// replaces any cached one.
		if(TextUtils.isEmpty(deviceId)){
			deviceId = sp.getString("deviceId", "");
			if(TextUtils.isEmpty(deviceId)){
				deviceId = UUID.randomUUID().toString().replace("-","");
				sp.edit().putString("deviceId", deviceId).commit();
			}
		}else{
			sp.edit().putString("deviceId", deviceId).commit();
		}
		PLogger.i(TAG, "deviceId:" + deviceId);
		
		String ownerId = intent.getStringExtra("ownerId");
		if (!TextUtils.isEmpty(ownerId)) {
			sp.edit().putString("ownerId", ownerId).commit();
		} else {
			// finish() does not return from onCreate; the code below still runs. For business type
			// 1 the empty ownerId is later replaced by "jykh", and for type 2 by "jybdkh".
			Toast.makeText(MainActivity.this, "\u8bf7\u4f20\u6e20\u9053\u53f7\uff01", Toast.LENGTH_LONG)
					.show();
			finish();
		}

		String innerChannel = intent.getStringExtra("innerChannel");
		if (!TextUtils.isEmpty(innerChannel)) {
			sp.edit().putString("innerChannel", innerChannel).commit();
		} else {
			sp.edit().putString("innerChannel", "").commit();
		}
		
		// aid, sid and ouid are saved only when present, so an earlier launch's values stay in
		// preferences when they are absent. recommenderNo is written even when null.
		String aid = intent.getStringExtra("aid");
		if (!TextUtils.isEmpty(aid)) {
			sp.edit().putString("aid", aid).commit();
		} 
		String sid = intent.getStringExtra("sid");
		if (!TextUtils.isEmpty(sid)) {
			sp.edit().putString("sid", sid).commit();
		} 
		String ouid = intent.getStringExtra("ouid");
		if (!TextUtils.isEmpty(ouid)) {
			sp.edit().putString("ouid", ouid).commit();
		} 
		String recommenderNo = intent.getStringExtra("recommenderNo");
		sp.edit().putString("recommenderNoOrigin", recommenderNo).commit();
		
		String addonParams = intent.getStringExtra("addonParams");
		if (!TextUtils.isEmpty(addonParams)) {
			sp.edit().putString("addonParams", addonParams).commit();
		}else{
			sp.edit().putString("addonParams", "").commit();
		}

		String addonH5Params = intent.getStringExtra("addonH5Params");

		// A missing env becomes "uat_out" both in preferences and in the local variable, so the
		// setEnv chain below and the URL helpers see it. An env matching none of the four names
		// leaves the video SDK environment untouched.
		String env = intent.getStringExtra("env");
		if (!TextUtils.isEmpty(env)) {
			sp.edit().putString("env", env).commit();
		}else{
			sp.edit().putString("env", "uat_out").commit();
			env = "uat_out";
		}

		// isSDK defaults to "1". getKaihuUrlAndOpen and the type-2 query strings read it back from
		// preferences.
		String isSDK = intent.getStringExtra("isSDK");
		if (!TextUtils.isEmpty(isSDK)) {
			sp.edit().putString("isSDK", isSDK).commit();
		}else{
			sp.edit().putString("isSDK", "1").commit();
		}

		// The token fields are read here and used later. kaihuUrlConfig appends them to the URL,
		// and the business-type-1 branch takes that token path only when all three are non-empty.
		tokenKey = intent.getStringExtra("tokenKey");
		userCode = intent.getStringExtra("userCode");
		sourceKey = intent.getStringExtra("sourceKey");
		if(sourceKey != null) {
			sp.edit().putString("sourceKey", sourceKey).commit();
		} else {
			sp.edit().putString("sourceKey", "").commit();
		}

		userInfo = intent.getStringExtra("ouInfo");

		//生成占位手机号
		String phoneNum = new Date().toString() + Math.round(Math.random() * 10000);
		// A fresh value is stored on every launch, so nothing from an earlier session survives
		// under "phoneNum" in this file.
		sp.edit().putString("phoneNum", phoneNum).commit();

		CommonUtil.initDefaultSkinColor();

        // These globals are reset on each onCreate. Real_Carmera_Type is then overwritten by
        // whichever configuration JSON is loaded, and doStartCamera forces it back to "1".
        GlobalConstants.SERVICE_URL_TYPE = "0";
        GlobalConstants.Real_Carmera_Type = "1";

		if(env.equalsIgnoreCase("uat_in")) {
			PAKHVideoSdk.setEnv(PAKHVideoSdk.UAT_IN);
		}else if(env.equalsIgnoreCase("uat_out")) {
			PAKHVideoSdk.setEnv(PAKHVideoSdk.UAT_OUT);
		}else if(env.equalsIgnoreCase("fat")) {
			PAKHVideoSdk.setEnv(PAKHVideoSdk.FAT);
		}else if (env.equalsIgnoreCase("pro")) {
			PAKHVideoSdk.setEnv(PAKHVideoSdk.PRO);
		}

		// Defaults to 1 when the extra is missing. The value is copied into a static so
		// startCamera, startVideo and onPermissionsGranted can pick the matching configuration
		// object.
		int businessType = intent.getIntExtra("businessType", 1);
		GlobalConstants.BUSINESS_TYPE = businessType;
		// tokenKey is printed as is only when it is null or empty; any other value is logged as
		// "***".
		PLogger.i(TAG, "ownerId="+ownerId+"\ninnerChannel="+innerChannel+"\naid="+aid+"\nsid="+sid+"\nouid="+
		ouid+"\nrecommenderNo="+recommenderNo+"\naddonParams="+addonParams+"\naddonH5Params="+addonH5Params+"\nenv="+env+"\nisSDK="+isSDK+
				"\ntokenKey="+(TextUtils.isEmpty(tokenKey) ? tokenKey : "***")+"\nuserCode="+userCode+"\nsourceKey="+sourceKey+"\nuserInfo="+userInfo+"\nbusinessType="+businessType);

		if (businessType == 1) {// 1-开户

			ownerId = TextUtils.isEmpty(ownerId) ? "jykh" : ownerId;

			sp.edit().putString("ownerId", ownerId).commit();

			// The skin colour is looked up by channel. It is appended as SkinCorlor only when the
			// configuration's carmeraType is not "1".
			String skinColor = CommonUtil.defaultSkinColor.get(ownerId);
			final StringBuffer urlConfig = new StringBuffer();
			urlConfig.append("channel=" + ownerId);
			// Values are concatenated without a null check, so a missing aid extra puts the
			// literal text "aid=null" into the query.
			urlConfig.append("&aid=" + aid);
			urlConfig.append("&sid=" + sid);
			urlConfig.append("&ouid=" + ouid);
			if (!TextUtils.isEmpty(innerChannel)) {
				urlConfig.append("&innerChannel=" + innerChannel);
			}
			if (!TextUtils.isEmpty(addonParams)) {
				urlConfig.append("&addonParams=" + addonParams);
			}
			if (!TextUtils.isEmpty(addonH5Params)) {
				urlConfig.append("&addonH5Params=" + addonH5Params);
			}
			// Token launches skip the cache entirely and always wait for a fresh query in
			// kaihuUrlConfig. Other launches use the cached configuration for this channel if one
			// exists.
			if (!TextUtils.isEmpty(tokenKey) && !TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(sourceKey)) {
				kaihuUrlConfig(env, ownerId, urlConfig.toString(), skinColor);
			} else {
				GlobalConstants.Real_Carmera_Type = "1";
				//读取缓存的配置
				final String finalSkinColor = skinColor;
				// The cache key is "configJsonForKaihu" plus the channel, so each ownerId keeps
				// its own configuration.
				final String carmeraString = CommonUtil.getSpString(MainActivity.this, "configJsonForKaihu" + ownerId, "");
				if (TextUtils.isEmpty(carmeraString)) {

					// With nothing cached, the page loads only after the query finishes. onFailed
					// is empty, so a failed query leaves the WebView without an account-opening
					// page.
					PAKHVideoSdk.queryConfig(this, ownerId, new PAKHVideoSdk.QueryConfigCallback() {
						@Override
						public void onFinished() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										if (!TextUtils.isEmpty(GlobalConstants.configJson)) {
											// ownerId is reassigned above, so it cannot be
											// captured by this anonymous class. The channel is
											// read back from preferences instead; it holds the
											// same value that was stored before the query.
											final String channelNo = sp.getString("ownerId", "jykh");

											CommonUtil.putSpString(MainActivity.this, "configJsonForKaihu" + channelNo , GlobalConstants.configJson);
											cameraJson = new JSONObject(GlobalConstants.configJson);

											String weburl = cameraJson.optString("getH5webURL");
											GlobalConstants.Real_Carmera_Type = cameraJson.optString("carmeraType");

											// The "rzrqkh" channel builds its own query (platform,
											// SDK and a millisecond timestamp, plus innerChannel
											// and addonParams when set) and loads it directly. The
											// aid/sid/ouid string and getKaihuUrlAndOpen are not
											// used.
											if ("rzrqkh".equalsIgnoreCase(sp.getString("ownerId", "jykh"))) {
												if (weburl.contains("?")){
													weburl = weburl + "&platform=1&SDK=0&timestamp=" + System.currentTimeMillis();
												} else {
													weburl = weburl + "?platform=1&SDK=0&timestamp=" + System.currentTimeMillis() ;
												}
												if (!TextUtils.isEmpty(innerChannel)) {
													weburl += "&innerChannel=" + innerChannel;
												}
												if (!TextUtils.isEmpty(addonParams)) {
													weburl += "&addonParams=" + addonParams;
												}

												mWebView.loadUrl(weburl);
												PLogger.e(TAG, "h5\u5730\u5740:" + weburl);
											} else {
												// Other channels append "?" and the shared query.
												// getKaihuUrlAndOpen then adds platform and isSDK
												// with "&". For example, base +
												// "?channel=jykh&aid=1&sid=2&ouid=3" with isSDK "1"
												// becomes base +
												// "?channel=jykh&aid=1&sid=2&ouid=3&platform=1&isSDK=1".
												if ("1".equals(GlobalConstants.Real_Carmera_Type)) {
													weburl = weburl + "?" + urlConfig.toString();
													getKaihuUrlAndOpen(weburl);
												} else {
													weburl = weburl + "?" + urlConfig.toString() + "&SkinCorlor=" + finalSkinColor;
													getKaihuUrlAndOpen(weburl);
												}
											}
										} else {
											PLogger.i(TAG, "\u5f00\u6237url\u83b7\u53d6\u5f02\u5e38");
										}
									} catch (Exception e) {
										e.printStackTrace();
										PLogger.e(TAG, "\u5f00\u6237url\u83b7\u53d6\u5f02\u5e38:" + PLogger.getStackTraceString(e));
									}
								}
							});
						}

						@Override
						public void onFailed() {

						}
					});
				} else {
					// The cached path builds and loads the page at once, with the same channel
					// rules as the query callback above, before the network refresh below.
					try {
						cameraJson = new JSONObject(carmeraString);

						String weburl = cameraJson.optString("getH5webURL");
						GlobalConstants.Real_Carmera_Type = cameraJson.optString("carmeraType");

						// Here the local ownerId can be used directly, because this code is not
						// inside an anonymous class.
						if ("rzrqkh".equalsIgnoreCase(ownerId)) {
							if (weburl.contains("?")){
								weburl = weburl + "&platform=1&SDK=0&timestamp=" + System.currentTimeMillis();
							} else {
								weburl = weburl + "?platform=1&SDK=0&timestamp=" + System.currentTimeMillis() ;
							}
							if (!TextUtils.isEmpty(innerChannel)) {
								weburl += "&innerChannel=" + innerChannel;
							}
							if (!TextUtils.isEmpty(addonParams)) {
								weburl += "&addonParams=" + addonParams;
							}

							mWebView.loadUrl(weburl);
							PLogger.e(TAG, "h5\u5730\u5740:" + weburl);
						} else {
							if ("1".equals(GlobalConstants.Real_Carmera_Type)) {
								weburl = weburl + "?" + urlConfig.toString();
								getKaihuUrlAndOpen(weburl);
							} else {
								weburl = weburl + "?" + urlConfig.toString() + "&SkinCorlor=" + finalSkinColor;
								getKaihuUrlAndOpen(weburl);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						PLogger.e(TAG, "\u5f00\u6237url\u83b7\u53d6\u5f02\u5e38:" + PLogger.getStackTraceString(e));
					}

					// 使用缓存后再异步刷新一次配置
					PAKHVideoSdk.queryConfig(this, ownerId, new PAKHVideoSdk.QueryConfigCallback() {
						@Override
						public void onFinished() {
							try {
								// This refresh only rewrites the cache for the next launch; the
								// page already loaded from the cached copy is not reloaded. An
								// empty configJson is not stored, so the previous cache survives.
								if (!TextUtils.isEmpty(GlobalConstants.configJson)) {
									final String channelNo = sp.getString("ownerId", "jykh");
									CommonUtil.putSpString(MainActivity.this, "configJsonForKaihu" + channelNo,
											GlobalConstants.configJson);
								}
							} catch (Exception e) {
								e.printStackTrace();
								PLogger.e(TAG, "\u5f00\u6237url\u83b7\u53d6\u5f02\u5e38:" + PLogger.getStackTraceString(e));
							}
						}

						@Override
						public void onFailed() {
						}
					});
				}
			}
		} else if (businessType == 2) {
			// Type 2 stores its own default channel. The two sub-branches use different cache-key
			// prefixes, so their configurations never overwrite each other.
			ownerId = TextUtils.isEmpty(ownerId) ? "jybdkh" : ownerId;
			
			sp.edit().putString("ownerId", ownerId).commit();

			final StringBuffer urlConfig = new StringBuffer();

           // The default channel always sends fixed aid, sid and ouid values and ignores any
           // passed in through the intent.
           if ("jybdkh".equals(ownerId)) {
			   urlConfig.append("channel=jybdkh");
			   urlConfig.append("&aid=19033");
			   urlConfig.append("&sid=190000127");
			   urlConfig.append("&ouid=h5kaihua955118");

			   urlConfig.append("&platform=1&isSDK=" + sp.getString("isSDK", "1"));
			   if (!TextUtils.isEmpty(innerChannel)) {
					urlConfig.append("&innerChannel=" + innerChannel);
			   }
			   if (!TextUtils.isEmpty(addonParams)) {
					urlConfig.append("&addonParams=" + addonParams);
			   }

			   baodanUrlConfig(env, ownerId, urlConfig.toString(), "carmeraStringForBaodan"+ownerId);
		   //其他保单渠道
           } else {
			   urlConfig.append("channel=" + ownerId);
			   // The passed aid, sid and ouid are used only when all three are present. Otherwise
			   // the fixed defaults are both appended and written to preferences, replacing any
			   // partial values saved earlier in onCreate.
			   if (!TextUtils.isEmpty(aid) && !TextUtils.isEmpty(sid) && !TextUtils.isEmpty(ouid)) {
				   urlConfig.append("&aid=" + aid);
				   urlConfig.append("&sid=" + sid);
				   urlConfig.append("&ouid=" + ouid);
			   } else {//使用默认值
				   sp.edit().putString("aid", "162").commit();
				   sp.edit().putString("sid", "2067").commit();
				   sp.edit().putString("ouid", "h5kaihua955118").commit();
				   urlConfig.append("&aid=162");
				   urlConfig.append("&sid=2067");
				   urlConfig.append("&ouid=h5kaihua955118");
			   }
			   String openId = intent.getStringExtra("openId");
			   if (!TextUtils.isEmpty(openId)) {
				   sp.edit().putString("openId", openId).commit();
			   }
			   // openId is appended even when absent, which yields "openId=null" in the query.
			   urlConfig.append("&openId=" + openId);
			   urlConfig.append("&platform=1&isSDK=" + sp.getString("isSDK", "1"));
			   if (!TextUtils.isEmpty(innerChannel)) {
				   urlConfig.append("&innerChannel=" + innerChannel);
			   }
			   if (!TextUtils.isEmpty(addonParams)) {
				   urlConfig.append("&addonParams=" + addonParams);
			   }

			   // Unlike type 1, the type-2 query already carries platform and isSDK, because some
			   // of the type-2 loads in baodanUrlConfig bypass getKaihuUrlAndOpen.
			   baodanUrlConfig(env, ownerId, urlConfig.toString(), "carmeraStringForJgjBaodan"+ownerId);
		   }
		}
	}

	@Override
	public void onBackPressed() {
       // super.onBackPressed is not called, so back never closes the activity directly; only the
       // dialog's first button does.
       if(iConfirmView == null) {
    	   iConfirmView = new AlertView("\u63d0\u793a\u4fe1\u606f", "\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u5f00\u6237\u6d41\u7a0b\u5417\uff1f", null,
    				new String[] { "\u786e\u5b9a", "\u53d6\u6d88" }, null,
    				this, AlertView.DialogType.Alert,
    				new ItemClickListener() {

    					@Override
    					public void onItemClick(Object o, int position) {

    						// Position 0 is the first button and finishes the activity. Either
    						// button clears the field so a later back press can open the dialog
    						// again.
    						if (position == 0) {
								MainActivity.this.finish();
    						}
    						iConfirmView.dismiss();
    						iConfirmView = null;

    					}
    				});
    		iConfirmView.show();
       }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only logs the new orientation; onCreate already locks the activity to portrait.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			PLogger.d(TAG, "\u7ad6\u5c4f");
		} else {
			PLogger.d(TAG, "\u6a2a\u5c4f");
		}
	}

	/**
	 * 获取开户地址并打开
	 */
	private void getKaihuUrlAndOpen(String weburl) {
		// Picks "&" or "?" depending on whether the address already has a query. ouInfo is
		// appended raw, without URL encoding.
		String kaihuAddr = weburl;
		if(weburl.contains("?")) {
			kaihuAddr = weburl + "&platform=1&isSDK=" + sp.getString("isSDK", "1");
		} else {
			kaihuAddr = weburl + "?platform=1&isSDK=" + sp.getString("isSDK", "1");
		}

		if(!TextUtils.isEmpty(userInfo)){
			kaihuAddr += "&ouInfo=" + userInfo;
		}

		// The regex masks the token value in the log only, up to the next "&" or "#". For example,
		// "...&tokenKey=abc&userCode=u" is logged as "...&tokenKey=***&userCode=u", while the real
		// URL is loaded unchanged.
		PLogger.e(TAG, "h5\u5730\u5740:" + kaihuAddr.replaceAll("tokenKey=[^&#]*", "tokenKey=***"));
		mWebView.loadUrl(kaihuAddr);
	}

	/**
	 * Maps both UAT names to one address and returns an empty string for any other env.
	 */
	private String getLocalH5Url(String env) {
		if (env.equalsIgnoreCase("uat_in") || env.equalsIgnoreCase("uat_out")) {
			return "https://m.uat.example/oas/static/index";
		} else if (env.equalsIgnoreCase("fat")) {
			return "http://fat.example:30074/oas/static/index";
		} else if (env.equalsIgnoreCase("pro")) {
			return "https://m.prod.example/oas/static/index";
		}
		return "";
	}

	/**
	 * Sets the static serverPathLocal as a side effect and returns it. An unknown env leaves the
	 * previous value in place and returns that.
	 */
	private String getServerUrl(String env) {
		if (env.equalsIgnoreCase("uat_in")) {
			GlobalConstants.serverPathLocal = GlobalConstants.serverPathLocal_UAT;
		} else if (env.equalsIgnoreCase("uat_out")) {
			GlobalConstants.serverPathLocal = GlobalConstants.serverPathLocal_UAT;
		} else if (env.equalsIgnoreCase("fat")) {
			GlobalConstants.serverPathLocal = GlobalConstants.serverPathLocal_FAT;
		} else if (env.equalsIgnoreCase("pro")) {
			GlobalConstants.serverPathLocal = GlobalConstants.serverPathLocal_PRO;
		}
		return GlobalConstants.serverPathLocal;
	}

	public static boolean isUTF(String str) {
		return Pattern.compile("^[a-zA-Z0-9\u4e00-\u9fa5\uff0c\uff01\u3002\uff1b\uff1a]+$").matcher(str).matches();
	}

	/**
	 * Same cache-first pattern as business type 1: with no cached entry, it waits for queryConfig;
	 * with one, it loads at once and refreshes the cache afterwards. The cache key is chosen by
	 * the caller.
	 */
	private void baodanUrlConfig(String env, final String ownerId, final String urlConfig, final String carmeraStringKey){
		//读取缓存的配置
		final String carmeraString = CommonUtil.getSpString(MainActivity.this, carmeraStringKey, "");
		if (TextUtils.isEmpty(carmeraString)) {

			PAKHVideoSdk.queryConfig(this, ownerId, new PAKHVideoSdk.QueryConfigCallback() {

				@Override
				public void onFinished() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Unlike the type-1 path, configJson is cached without an
								// emptiness check. A null or malformed value makes the JSONObject
								// constructor throw, which is caught below, so nothing loads.
								CommonUtil.putSpString(MainActivity.this, carmeraStringKey, GlobalConstants.configJson);
								carmeraJsonForBaodan = new JSONObject(GlobalConstants.configJson);

								GlobalConstants.Real_Carmera_Type = carmeraJsonForBaodan.optString("carmeraType");

								if (GlobalConstants.Real_Carmera_Type.equals("1")) {
									String weburl = carmeraJsonForBaodan.optString("getH5webURL") + "?" + urlConfig.toString();
									getKaihuUrlAndOpen(weburl);

								} else {
									// For "jgjbdkh", a fixed SkinCorlor and a
									// "#!/account/load.html" fragment are appended after the query
									// and loaded directly. Because the fragment comes after the
									// query, the query parameters remain part of the URL.
									if("jgjbdkh".equals(ownerId)) {
										String weburl = carmeraJsonForBaodan.optString("getH5webURL") + "?" + urlConfig.toString() + "&SkinCorlor=af292e";
										weburl += "#!/account/load.html";
										mWebView.loadUrl(weburl);
										PLogger.e(TAG, "\u4fdd\u5355h5\u5730\u5740:" + weburl);

									} else {
										// Other channels with a carmeraType other than "1" load
										// the bare configured address, with none of the query
										// built by onCreate.
										String weburl = carmeraJsonForBaodan.optString("getH5webURL");
										mWebView.loadUrl(weburl);
										PLogger.e(TAG, "\u4fdd\u5355h5\u5730\u5740:" + weburl);
									}
								}

							} catch (Exception  e) {
								e.printStackTrace();
								PLogger.e(TAG, "\u4fdd\u5355Url\u83b7\u53d6\u5f02\u5e38:" + PLogger.getStackTraceString(e));

							}
						}
					});
				}

				@Override
				public void onFailed() {
				}
			});

		} else {

			// Same branching as the callback above, run synchronously from the cached JSON before
			// the refresh below.
			try {
				carmeraJsonForBaodan = new JSONObject(carmeraString);

				GlobalConstants.Real_Carmera_Type = carmeraJsonForBaodan.optString("carmeraType");

				if (GlobalConstants.Real_Carmera_Type.equals("1")) {
					String weburl = carmeraJsonForBaodan.optString("getH5webURL") + "?" + urlConfig.toString();
					getKaihuUrlAndOpen(weburl);

				} else {
					if("jgjbdkh".equals(ownerId)) {
						String weburl = carmeraJsonForBaodan.optString("getH5webURL") + "?" + urlConfig.toString() + "&SkinCorlor=af292e";
						weburl += "#!/account/load.html";
						mWebView.loadUrl(weburl);
						PLogger.e(TAG, "\u4fdd\u5355h5\u5730\u5740:" + weburl);

					} else {
						String weburl = carmeraJsonForBaodan.optString("getH5webURL");
						mWebView.loadUrl(weburl);
						PLogger.e(TAG, "\u4fdd\u5355h5\u5730\u5740:" + weburl);
					}
				}

			} catch (Exception  e) {
				e.printStackTrace();
				PLogger.e(TAG, "\u4fdd\u5355Url\u83b7\u53d6\u5f02\u5e38:" + PLogger.getStackTraceString(e));
			}

			// This refresh overwrites the cache whatever configJson holds, and does not reload the
			// page.
			PAKHVideoSdk.queryConfig(this, ownerId, new PAKHVideoSdk.QueryConfigCallback() {

				@Override
				public void onFinished() {
					CommonUtil.putSpString(MainActivity.this, carmeraStringKey, GlobalConstants.configJson);
				}

				@Override
				public void onFailed() {
				}
			});

		}
	}


	/**
	 * 查询配置后拼接开户地址（含token参数）并打开
	 */
	private void kaihuUrlConfig(String env, String ownerId, final String urlConfig, final String skinColor){
		// This forced value holds only until the query returns, when the configuration's
		// carmeraType replaces it.
		GlobalConstants.Real_Carmera_Type = "1";//强制设为1

		// No cache is read or written on this path. A failed query (empty onFailed) or an empty
		// configJson leaves the page unloaded, with only a log line for the empty case.
		PAKHVideoSdk.queryConfig(this, ownerId, new PAKHVideoSdk.QueryConfigCallback() {

			@Override
			public void onFinished() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (!TextUtils.isEmpty(GlobalConstants.configJson)) {
								cameraJson = new JSONObject(GlobalConstants.configJson);

								String weburl = cameraJson.optString("getH5webURL");
								GlobalConstants.Real_Carmera_Type = cameraJson.optString("carmeraType");
								weburl = weburl + "?" + urlConfig.toString();

								//token登录逻辑
								if(!TextUtils.isEmpty(tokenKey)) {
									// Each token field is appended only when non-empty.
									// getKaihuUrlAndOpen masks tokenKey in its log output.
									weburl = weburl + "&tokenKey=" + tokenKey;
								}
								if(!TextUtils.isEmpty(userCode)) {
									weburl = weburl + "&userCode=" + userCode;
								}
								if(!TextUtils.isEmpty(sourceKey)) {
									weburl = weburl + "&sourceKey=" + sourceKey;
								}

								getKaihuUrlAndOpen(weburl);
							} else {
								PLogger.e(TAG, "\u5f00\u6237url\u83b7\u53d6\u5f02\u5e38");
							}
						} catch (Exception  e) {
							e.printStackTrace();
							PLogger.e(TAG, "\u5f00\u6237url\u83b7\u53d6\u5f02\u5e38:" + PLogger.getStackTraceString(e));
						}
					}
				});

			}

			@Override
			public void onFailed() {

			}
		});

	}

	/**
	 * If no activity can handle the market: intent, startActivity throws and a short toast is
	 * shown instead.
	 */
	private void openApplicationMarket(String packageName) {
		try {
			String marketUrl = "market://details?id=" + packageName;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(marketUrl));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "\u6253\u5f00\u5e94\u7528\u5546\u5e97\u5931\u8d25", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Launches another app's launcher activity in a new task when KHJsApi.isPAZQAvilible reports
	 * it installed; otherwise it opens that package's store page.
	 */
	public void downlo1adPAZQ(String args) {
		if (KHJsApi.isPAZQAvilible(this)) {
			Intent intent = new Intent();
			ComponentName componentName = new ComponentName("com.hundsun.winner.pazq",
					"com.hundsun.winner.pazq.ui.home.activity.NewSplashActivity");
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(componentName);
			startActivity(intent);
		} else {
			openApplicationMarket("com.hundsun.winner.pazq");
		}
	}


	   /**
	    * Turns the video result JSON into a listenVideoState callback for the page. Type "1"
	    * reports agent_disconnect with the given step and also shows msg with code. Type "0"
	    * reports witness_complete when result is "0", otherwise agent_disconnect with
	    * "auditFailed". Any other type sends nothing.
	    */
	   private void parsedSameWithKJ(String sip) {
	    	
	    	try {
				PLogger.i(TAG, "parsedSameWithKJ, sip:"+sip);
				String jsJsonResult;
				JSONObject json = new JSONObject(sip);
				// getString throws JSONException for a missing key. The catch below then swallows
				// it, so neither the callback nor the alert happens.
				String type = json.getString("type");
				String msg = "";
				String code = "";
				
				if ("1".equals(type)) {
					msg = json.getString("msg");
					code = json.getString("code");
					jsJsonResult = generateJsJsonResult("agent_disconnect", json.getString("step"), false);
				} else if ("0".equals(type)) {
					String result = json.getString("result");
					if(result.equalsIgnoreCase("0")){
						//成功
						jsJsonResult = generateJsJsonResult("witness_complete", result, false);
						
					}else{
						//失败
						String step = "auditFailed";
						jsJsonResult = generateJsJsonResult("agent_disconnect", step, false);
					}
				} else {
					jsJsonResult = "";
				}
								
				if(!TextUtils.isEmpty(jsJsonResult)){
					execCallback("listenVideoState", jsJsonResult);
				}
								
				// Only type "1" sets msg, so the alert never appears for type "0". The code string
				// must parse as an int before resultAlert picks a fallback message with it.
				if(!TextUtils.isEmpty(msg)){
					resultAlert(msg, Integer.parseInt(code));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * Entry point for the VideoActivity result read in onActivityResult; it only logs and
	     * delegates.
	     */
	    private void doAnychatResult(String result) {
	    	PLogger.i(TAG, "action - doAnychatResult, onVideoFinish:::::" + result);
	    	parsedSameWithKJ(result);
	    }
	    
	    /**
		 * 获取设备信息，并且执行成功回调
		 */
		private void doGetDeviceInfo(String carmeraJson,String succesCallBack){
			// The object is created outside the try, so the catch can still return whatever fields
			// were filled before the failure.
			JSONObject jsonObject = new JSONObject();
			try {
				CommonUtil.getScreenInfo(this);
				// Diagonal in inches from pixels and dots per inch. For example, 1080/400 = 2.7
				// and 1920/400 = 4.8 give sqrt(7.29 + 23.04) ≈ 5.51. The int pixels divide by the
				// float dpi, so no integer truncation occurs.
				double screenSize = Math.sqrt(Math.pow(CommonUtil.metric.widthPixels/CommonUtil.metric.xdpi,2)+Math.pow(CommonUtil.metric.heightPixels/CommonUtil.metric.ydpi,2));
				int dp1 =  CommonUtil.metric.densityDpi;

				JSONObject dataJson = new JSONObject(carmeraJson);
				// phoneNum is taken from the page's argument JSON and also stored through
				// CommonUtil, so later readers see the page's value.
				jsonObject.put("phoneNum",dataJson.optString("phoneNum"));
				CommonUtil.putSpString(MainActivity.this, "phoneNum",dataJson.optString("phoneNum"));
				jsonObject.put("systemName","Android");
				jsonObject.put("browser","webKit");
				jsonObject.put("screenSize",screenSize+"");
				jsonObject.put("h5Version", AppVersion.getVersion());
				jsonObject.put("px", CommonUtil.metric.heightPixels+"*"+CommonUtil.metric.widthPixels);
				jsonObject.put("brand", Build.BRAND);
				jsonObject.put("model",Build.MODEL);
				jsonObject.put("systemVersion",Build.VERSION.RELEASE);
				jsonObject.put("appVersion",CommonUtil.getAppVersionName(this));
				jsonObject.put("ownerId",CommonUtil.getSpString(this, "ownerId", "kh"));
				jsonObject.put("sdkVersion", AppVersion.getVersion());
				jsonObject.put("deviceId", AndroidUtil.getDeviceId(this));//读取手机特征码
				jsonObject.put("networkType",NetUtils.getNetworkClass(this));//获取网络类型

				PLogger.e("KHJSAPI",jsonObject.toString());
				execCallback(succesCallBack, jsonObject.toString());
			} catch (Exception e) {
				// The success callback runs even on failure, carrying only the fields added before
				// the exception.
				execCallback(succesCallBack, jsonObject.toString());
				e.printStackTrace();
			}


		}


	    /**
	     * Calls a global JavaScript function by name. An empty name does nothing, and an empty
	     * argument calls it with no parameters. Otherwise the argument is passed as a quoted
	     * string, for example {"a":1} becomes callback("{\"a\":1}").
	     */
	    private void execCallback(String callback, String args) {
			PLogger.i(TAG, "action - execCallback, callback:"+callback+", args:"+args);
			if (TextUtils.isEmpty(callback)) {
				return;
			}

			if (TextUtils.isEmpty(args)) {
				mWebView.callJSDirectly(callback + "()");
			} else {
				mWebView.callJSDirectly(callback + "(" + toJsStringLiteral(args) + ")");
			}

		}

		/**
		 * JSONObject.quote escapes quotes, backslashes and control characters. U+2028 and U+2029
		 * are valid in JSON but end a line in older JavaScript source, so they are escaped too
		 * before the text is evaluated as script.
		 */
		private static String toJsStringLiteral(String value) {
			return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
		}
		
		/**
		 * The result becomes the string "null" when it is null or empty. For example,
		 * ("witness_complete", "", false) gives
		 * {"state":"witness_complete","result":"null","dequeue":false}.
		 */
		private String generateJsJsonResult(String state, String result ,boolean dequeue) {
			JSONObject json = new JSONObject();
			try {
				json.put("state", state);
				json.put("result", (null == result || "".equals(result)) ? "null" : result);
				json.put("dequeue", dequeue);
				PLogger.i(TAG, "generateJsJsonResult------json="+json.toString());
			} catch (JSONException e) {
				PLogger.e(TAG, "unexpected for generateJsJsonResult", e);
			}
			return json.toString();
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			PLogger.i(TAG, "onActivityResult requestCode="+requestCode
					+" resultCode="+resultCode);

			// Runs before the null-data check, so file-chooser results that come back without an
			// Intent still reach the WebChromeClient.
			MyFileOnActivityResult.getInstance(webChromeClient).onActivityResult(
					requestCode, resultCode, data);

			// Any result without data stops here, including cancelled camera or video screens.
			if (null == data) {
				return;
			}
			PLogger.e("MainActivity", "onActivityResult--code:" + data.getIntExtra("code", 0) + "--resultCode=" + resultCode);
			// Result of a secondary web screen. The loaded URL is wrapped as {"url": ...} and
			// passed to the page's backWebView function.
			if ( REQUEST_CODE_BACK_FROM_COMMONWEBACTIVITY == requestCode) {
				if (resultCode == RESULT_OK) {
					try {
						if (data != null) {
							String loadedUrl = data.getStringExtra("loadedUrl");
							JSONObject result = new JSONObject();
							result.put("url", loadedUrl);
							mWebView.callJSDirectly("backWebView(" + toJsStringLiteral(result.toString()) + ")");
							PLogger.e(TAG, "javascript:backWebView('"+result.toString()+"')");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (REQUEST_CODE_START_VIDEO_ANYCHAT == requestCode) {
				// The VideoActivity result, parsed by parsedSameWithKJ.
				String anychatRet = data.getStringExtra("result");
				doAnychatResult(anychatRet);
			} else {
				// 4表示没有相机权限
				switch (resultCode) {
					// The remaining cases match on resultCode, not requestCode. That covers the
					// camera started with request code 1 and results returned by the video SDK.
					case 4:
						Toast.makeText(MainActivity.this, "\u8bf7\u5728\u8bbe\u7f6e\u6216\u624b\u673a\u7ba1\u5bb6\u6216\u5b89\u5168\u4e2d\u5fc3\u4e2d\u5141\u8bb8\u5e94\u7528\u7684\u6444\u50cf\u5934\u548cSD\u5361\u6743\u9650\u624d\u80fd\u62cd\u7167", Toast.LENGTH_LONG)
								.show();
						break;

					// The SDK result is forwarded in three independent steps: the JS state
					// callback, an optional alert chosen by jsCode, and a permission hint when the
					// error code is 1030 and resultMsg matches one of the two listed texts.
					case PAKHVideoSdk.RESULT_CODE:

						String jsJsonResult = data.getStringExtra("jsJsonResult");
						if(!TextUtils.isEmpty(jsJsonResult)){
							execCallback("listenVideoState", jsJsonResult);
						}
						int jsCode = data.getIntExtra("jsCode", 0);
						String jsResultMsg = data.getStringExtra("jsResultMsg");

						if(!TextUtils.isEmpty(jsResultMsg)){
							resultAlert(jsResultMsg, jsCode);
						}

						if(data.getIntExtra("pakh_video_sdk_error_code", -1) == 1030 ) {
							String resultMsg = data.getStringExtra("resultMsg");
							PLogger.e(TAG, "resultMsg="+resultMsg);
							if(resultMsg != null) {
								if("\u89c6\u9891\u529f\u80fd\u5f02\u5e38".equalsIgnoreCase(resultMsg) || "\u5f55\u97f3\u529f\u80fd\u5f02\u5e38".equalsIgnoreCase(resultMsg)) {
									permissionAlert("\u63d0\u793a", "\u65e0\u6cd5\u83b7\u53d6\u6444\u50cf\u5934\u3001\u5f55\u97f3\u6743\u9650\u3002", "\u8bf7\u5728\u624b\u673a\u5e94\u7528\u6743\u9650\u7ba1\u7406\u4e2d\uff0c\u6253\u5f00\u672c\u7a0b\u5e8f\u7684\u6444\u50cf\u5934\u3001\u5f55\u97f3\u6743\u9650\u3002");
								}
							}
						}

						break;

					// RC_SETTINGS_SCREEN is compared here against the result code; only a short
					// toast is shown.
					case RC_SETTINGS_SCREEN:
						Toast.makeText(MainActivity.this, "\u8bbe\u7f6e\u5b8c\u6210", Toast.LENGTH_SHORT)
								.show();
						break;

					default:
						break;
				}

			}

		}


	/**
	 * Shows resultMsg as given. The other overload checks the text with isUTF first.
	 */
	private void resultAlert(String resultMsg) {
		try {
			if(null != alertView && alertView.isShowing()) {
				alertView.dismiss();
			}

			alertView = new AlertView("\u63d0\u793a\u4fe1\u606f", resultMsg, null,
					new String[]{"\u786e\u5b9a"}, null,
					this, AlertView.DialogType.Alert,
					new ItemClickListener() {
						@Override
						public void onItemClick(Object o, int position) {
							alertView.dismiss();
						}
					});
			alertView.show();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Readable text is shown as is. Otherwise the message comes from the "compatible" string array
	 * at index resultCode − 1, so code 1 selects the first entry. Code 0, a negative code or one
	 * past the array's end throws, the catch swallows it, and no alert is shown.
	 */
	private void resultAlert(String resultMsg, int resultCode) {
		try {
			if(null != alertView && alertView.isShowing()) {
				alertView.dismiss();
			}
			String msg = "";
			if (isUTF(resultMsg) ) {

				msg = resultMsg;

			} else { // 非正常文本时按code取兼容提示
				String[] array = getResources().getStringArray(R.array.compatible);
				msg = array[resultCode-1];
			}

			PLogger.i(TAG, "msg:"+msg+", isUTF(resultMsg):"+isUTF(resultMsg)+", resultMsg:"+resultMsg);

			alertView = new AlertView("\u63d0\u793a\u4fe1\u606f", msg, null,
					new String[]{"\u786e\u5b9a"}, null,
					this, AlertView.DialogType.Alert,
					new ItemClickListener() {
						@Override
						public void onItemClick(Object o, int position) {
							alertView.dismiss();
						}
					});
			alertView.show();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first argument becomes the dialog title, the second the permission line and the third
	 * the explanation. The only button just dismisses the dialog.
	 */
	private void permissionAlert(String permissionText, String permission_title, String permission_content) {
			final Dialog dialog = CommonUtil.createPermissionDialog(R.layout.pakh_alert_dialog, this, "center");
			TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_pakh_dialog_title);
			TextView tvPermission = (TextView) dialog.findViewById(R.id.tv_pakh_permisison);
			TextView tvPremissionContent = (TextView) dialog.findViewById(R.id.tv_pakh_permisison_content);

			Button btnOk = (Button) dialog.findViewById(R.id.btn_pakh_dialog_ok);

			tvTitle.setText(permissionText);
			tvPermission.setText(permission_title);
			tvPremissionContent.setText(permission_content);

			btnOk.setText("\u6211\u77e5\u9053\u4e86");
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		/**
		 * Saves the arguments for onPermissionsGranted, then calls prepareDeviceId, which may
		 * start a permission request. doGetDeviceInfo runs right away either way; if that request
		 * is granted later, onPermissionsGranted runs it again with the saved values.
		 */
		@AfterPermissionGranted(REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS)
		public void getDeviceInfo(String carmeraJson, String succesCallBack) {
			this.deviceArgs = carmeraJson;
			this.succesCallBack = succesCallBack;
			prepareDeviceId();
			doGetDeviceInfo(carmeraJson, succesCallBack);
			}


	/**
	 * "mainColor" may be a single colour or "start:end". For example, "a:b" gives start a and end
	 * b; ":b" gives start b; "a:" gives start a, since split drops trailing empty parts; and ":"
	 * splits into an empty array, which clears both. A missing mainColor or buttonColor key throws
	 * and resets all three static colours.
	 */
	public void renderThemeColor(String jsonString) {
		PLogger.i(TAG, "renderThemeColor, args:"+jsonString);

		try {
			JSONObject json = new JSONObject(jsonString);
			String mainColor = json.getString("mainColor").trim();
			btnColor = json.getString("buttonColor").trim();

			if (TextUtils.isEmpty(mainColor)) {
				mainColor = "";
			}


			if (mainColor.indexOf(":") >= 0) {
				String[] array = mainColor.split(":");

				if (null != array && array.length >= 2) {
					if (TextUtils.isEmpty(array[0])) {
						startColor = array[1];
						endColor = "";
					} else {
						startColor = array[0];
						endColor = array[1];
					}
				} else if ( null !=  array && array.length >= 1) {
					startColor = array[0];
					endColor = "";
				} else {
					startColor = "";
					endColor = "";
				}

			} else {
				startColor = mainColor;
				endColor = "";
			}

		} catch (Exception e) {
			startColor = "";
			endColor = "";
			btnColor = "";
			e.printStackTrace();
		}
		try {

			// Runs even when parsing failed, so the status bar is still restyled, using empty
			// colours in that case.
			final View mokeView = (View) findViewById(R.id.pakh_main_moke);
			final Window finalWin = getWindow();

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Makes the window immersive, then lets the placeholder view absorb the
					// system-window insets before it is coloured.
					StatusBarUtil.immersive(finalWin);
					ViewCompat.setFitsSystemWindows(mokeView, true);
					ViewCompat.requestApplyInsets(mokeView);
					setStatusColor(MainActivity.startColor,
							MainActivity.endColor, mokeView);
				}
			});

		} catch (RuntimeException e) {
			e.printStackTrace();
		}

	}


	@AfterPermissionGranted(REQUEST_CODE_ASK_Video_PERMISSIONS)
    public void startVideo(String carmeraJson){
		// Saved before the permission check so doStartVideo can read it, whether called now or
		// from onPermissionsGranted.
		this.videoArgs = carmeraJson;

		// When the target SDK is below 23, no runtime check is made and the video starts directly.
		if (getTargetSdkVersion() >= 23 && !EasyPermissions.hasPermissions(this, videoPermissionsList)) {
			PLogger.i(TAG, "-----\u6ca1\u6743\u9650----------");
			String[] str=new String[videoPermissionsList.size()];
			for(int i = 0;i < videoPermissionsList.size(); i++){
				str[i]=videoPermissionsList.get(i);
			}

			EasyPermissions.requestPermissions(this, "\u5e94\u7528\u9700\u8981\u60a8\u5141\u8bb8\u6444\u50cf\u5934\u548c\u5f55\u97f3\u6743\u9650\u624d\u80fd\u7ee7\u7eed", REQUEST_CODE_ASK_Video_PERMISSIONS, str);

		} else {
			PLogger.i(TAG, "-----\u6709\u6743\u9650----------");
			if (GlobalConstants.BUSINESS_TYPE == 2) {
				doStartVideo(carmeraJsonForBaodan);
			} else {
				doStartVideo(cameraJson);
			}
		}
	}
	
	/**
	 * Builds the video request from videoArgs saved by startVideo. Any parse failure is only
	 * printed, and no video screen opens.
	 */
	public void doStartVideo(JSONObject carmeraJson){
		try {
			JSONObject finalJsonObject = new JSONObject(videoArgs);

			doStartVideoAnychat(finalJsonObject);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * The static startColor is filled only while empty: first from the page's "background-color",
	 * then from the channel's default skin. Once set, it stays set for later calls until
	 * renderThemeColor changes it.
	 */
	public void doStartVideoAnychat(JSONObject carmeraJson) {
    	String startColor_V = carmeraJson.optString("background-color");
    	String defaultStartColor_V = CommonUtil.defaultSkinColor.get(sp.getString("ownerId", "jykh"));

    	if (TextUtils.isEmpty(startColor)) {
			if(!TextUtils.isEmpty(startColor_V)) {
				startColor = startColor_V;
			} else {
				startColor = defaultStartColor_V;
			}
		}

		// channelId comes from the ownerId saved in onCreate. userId is the value doStartCamera
		// last stored in GlobalConstants.
		Intent mIntent = new Intent(this, VideoActivity.class);
		mIntent.putExtra("channelId", sp.getString("ownerId", ""));
		mIntent.putExtra("branchNo", "3099");
		mIntent.putExtra("userId", GlobalConstants.user_id);
		mIntent.putExtra("nickName", GlobalConstants.user_name);
		mIntent.putExtra("startColor", startColor);//主色
		mIntent.putExtra("endColor", endColor);
		mIntent.putExtra("btnColor", btnColor);
		PLogger.e(TAG,"##############GlobalConstants.user_name="+GlobalConstants.user_name+"##############");
		startActivityForResult(mIntent, REQUEST_CODE_START_VIDEO_ANYCHAT);
	}

	/**
	 * Falls back to 19 if the package lookup fails. That makes every ">= 23" check in this class
	 * false, so no runtime permission request is made.
	 */
	public int getTargetSdkVersion() {
		int targetSdkVersion = 19;
		try {
			targetSdkVersion = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion;
		} catch (Exception e) {
			e.printStackTrace();
			PLogger.e(TAG, e.getMessage());
		}
        return targetSdkVersion;
	}

	@AfterPermissionGranted(REQUEST_CODE_ASK_CAMERA_PERMISSIONS)
    public void startCamera(String carmeraJson){

		PLogger.e(TAG, "-------startCamera----------");

		// Kept in a field because doStartCamera reads the page arguments from cameraArgs, not from
		// its parameter.
		this.cameraArgs = carmeraJson;

		// The camera list is converted to an array for the request. A request failure is only
		// logged, and the camera does not open.
		if (getTargetSdkVersion() >= 23 && !EasyPermissions.hasPermissions(this, cameraPermissionsList)) {
			String[] str=new String[cameraPermissionsList.size()];
			for(int i = 0;i < cameraPermissionsList.size(); i++){
				str[i]=cameraPermissionsList.get(i);
			}

			try {
				EasyPermissions.requestPermissions(this, "\u5e94\u7528\u9700\u8981\u60a8\u5141\u8bb8\u6444\u50cf\u5934\u548c\u8bfb\u5199SD\u5361\u6743\u9650\u624d\u80fd\u7ee7\u7eed", REQUEST_CODE_ASK_CAMERA_PERMISSIONS, str);
			} catch(Exception e) {
				PLogger.e(TAG, "\u6355\u83b7\u5f02\u5e38-------------------");
			}

		} else {
			if (GlobalConstants.BUSINESS_TYPE == 2) {
				doStartCamera(carmeraJsonForBaodan);
			} else {
				doStartCamera(cameraJson);
			}
		}
	}


    /**
     * 启动相机
     */
    public void doStartCamera(JSONObject carmeraJson){
		PLogger.e(TAG, "-------MainActivity doStartCamera----------");

		try {
			// Checked before anything else, so a missing SD card ends the call with a toast and no
			// camera screen.
			if(!CommonUtil.hasSDCard()) {
				Toast.makeText(this, "\u65e0\u6cd5\u8bfb\u53d6\u60a8\u7684SD\u5361,\u8bf7\u5728\u8bbe\u7f6e\u6216\u624b\u673a\u7ba1\u5bb6\u6216\u5b89\u5168\u4e2d\u5fc3\u4e2d\u5141\u8bb8\u5e94\u7528\u7684SD\u5361\u8bfb\u5199\u6743\u9650", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// A null configuration object throws here. The outer catch then shows the exception
			// message in an info dialog.
			GlobalConstants.picompressionMin = carmeraJson.optInt("picompressionMin");
			GlobalConstants.screenshotsType = carmeraJson.optString("screenshotsType");

			JSONObject argsJsonObj = new JSONObject(cameraArgs);

		    String phototype = argsJsonObj.optString("phototype");
		    String action = argsJsonObj.optString("action");
		    String uuid = argsJsonObj.optString("uuid");
		    String user_id = argsJsonObj.optString("user_id");
		    String rodam = argsJsonObj.optString("r");
		    String key = argsJsonObj.optString("key");
		    // Derived from the page's "r" and "key" values and passed to the capture screen as the
		    // "md5" extra.
		    String md5 = EncrUtil.encode(rodam, key);
		    String img_type = argsJsonObj.optString("img_type");
		    int CAMERA_TYPE = 0;

		    GlobalConstants.user_id = user_id;

			String finalurl = "";
			String CK_Key = "";
			// Because of this forced value the upload URL always comes from the configuration's
			// "getCarmeraURL", and CK_Key from the page arguments.
			GlobalConstants.Real_Carmera_Type = "1";//强制设为1
			if (GlobalConstants.Real_Carmera_Type.equals("1")) {
				CK_Key = argsJsonObj.optString("CK_Key");	
				finalurl = carmeraJson.optString("getCarmeraURL");
					
			} else if (GlobalConstants.Real_Carmera_Type.equals("0")) {
				finalurl = argsJsonObj.optString("url");
			}


			// Checks run in this order — photo type, source action, upload URL — and the first
			// empty one shows its own dialog and stops.
			if(TextUtils.isEmpty(phototype)){
				CommonUtil.showInfoDialog(this, "\u7167\u7247\u7c7b\u522b\u4e0d\u80fd\u4e3a\u7a7a", "\u63d0\u793a", "");
				return;
			}

			if(TextUtils.isEmpty(action)){
				CommonUtil.showInfoDialog(this, "\u56fe\u7247\u6765\u6e90\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a", "\u63d0\u793a", "");
				return;
			}

			if(TextUtils.isEmpty(finalurl)){
											
				CommonUtil.showInfoDialog(this, "\u4e0a\u4f20\u5730\u5740[url]\u4e0d\u80fd\u4e3a\u7a7a", "\u63d0\u793a", "");
				return;
			}


			// Only "pai" (capture) and "phone" (album) are accepted, mapped to the two type codes
			// used below; any other action shows an error dialog.
			if(action.equals("pai") || action.equals("phone")){
				if(action.equals("pai")){
					CAMERA_TYPE = 8437760;
				} else if(action.equals("phone")) {
					CAMERA_TYPE = 8437761;
				}
			}else{
				CommonUtil.showInfoDialog(this, "\u56fe\u7247\u6765\u6e90\u53c2\u6570\u4e0d\u6b63\u786e pai:\u62cd\u7167\u7247 phone:\u4ece\u76f8\u518c\u9009\u53d6", "\u63d0\u793a", "");
				return;
			}

			Intent cameraIntent = null;
			if (CAMERA_TYPE == 8437760) {
				// optString returns "" rather than null for a missing key, so equals is safe here.
				// Only "3" picks the vertical camera screen, with sensor type 2; any other value
				// picks the horizontal one.
				if (img_type.equals("3")) {
					// The WebView is handed over through a static field on the upload screen
					// class, so that screen can reach this page.
					AdvancedImageUploadCameraVirActivity.mKhWebView = mWebView;
					cameraIntent = new Intent(MainActivity.this, CameraFirstVirActivity.class);
					cameraIntent.putExtra("camerasensortype", 2);
				} else {
					AdvancedImageUploadCameraActivity.mKhWebView = mWebView;
					cameraIntent = new Intent(MainActivity.this, CameraFirstHorActivity.class);
				}
				cameraIntent.putExtra("imageType",img_type);
			} else {
				// The album path also reads CK_Key, which is then included in the shared extras
				// below.
				cameraIntent = new Intent(MainActivity.this, AdvancedImageUploadAlbumActivity.class);
				AdvancedImageUploadAlbumActivity.mKhWebView = mWebView;

				CK_Key = argsJsonObj.optString("CK_Key");

			}
			cameraIntent.putExtra("CAMERA_TYPE", CAMERA_TYPE);
			cameraIntent.putExtra("PHOTO_TYPE", phototype);
			cameraIntent.putExtra("uuid", uuid);
			cameraIntent.putExtra("user_id", user_id);
			cameraIntent.putExtra("rodam", rodam);
			cameraIntent.putExtra("md5", md5);
			cameraIntent.putExtra("img_type", img_type);
			cameraIntent.putExtra("url", finalurl);
			cameraIntent.putExtra("jsessionid", argsJsonObj.optString("jsessionid"));
			cameraIntent.putExtra("clientinfo", argsJsonObj.optString("clientinfo"));
			cameraIntent.putExtra("CK_Key", CK_Key);

			// The album screen starts without a result. The camera screen uses request code 1,
			// whose result is handled by the resultCode switch in onActivityResult.
			if (CAMERA_TYPE == 8437761) {//打开手机本地相册
				startActivity(cameraIntent);
			} else {
				startActivityForResult(cameraIntent, 1);//拍照
			}
			PLogger.e(TAG, "-------MainActivity doStartCamera finish----------");
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showInfoDialog(this, e.getLocalizedMessage(), "\u63d0\u793a", null);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    	PLogger.e(TAG, "-----------onRequestPermissionsResult--------");
		// Hands the raw result to EasyPermissions with this activity as its PermissionCallbacks.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		PLogger.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
		// Each grant resumes the interrupted action using the arguments saved before the request.
		// Camera and video pick the type-2 configuration when BUSINESS_TYPE is 2.
		if (requestCode == REQUEST_CODE_ASK_CAMERA_PERMISSIONS) {
			if (GlobalConstants.BUSINESS_TYPE == 2) {
				doStartCamera(carmeraJsonForBaodan);
			} else {
				doStartCamera(cameraJson);
			}
			PLogger.e(TAG, "\u6709\u6444\u50cf\u5934\u6743\u9650");
		} else if (requestCode == REQUEST_CODE_ASK_Video_PERMISSIONS ) {
			if (GlobalConstants.BUSINESS_TYPE == 2) {
				doStartVideo(carmeraJsonForBaodan);
			} else {
				doStartVideo(cameraJson);
			}
		} else if (requestCode ==REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS) {
			// Uses the arguments saved by getDeviceInfo.
			doGetDeviceInfo(deviceArgs, succesCallBack);
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		PLogger.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

		String permission_text = "";
		String permission_content = "";


		// Chooses the explanation text by request code. The dialog appears only when
		// somePermissionPermanentlyDenied reports a permanent denial; an ordinary denial shows
		// nothing.
		if (requestCode == REQUEST_CODE_ASK_CAMERA_PERMISSIONS) {
			permission_text = "\t\t\u65e0\u6cd5\u83b7\u53d6\u6444\u50cf\u5934\u548c\u8bfb\u5199SD\u5361\u6743\u9650\u3002";
			permission_content = "\t\t\u8bf7\u5728\u624b\u673a\u5e94\u7528\u6743\u9650\u7ba1\u7406\u4e2d\uff0c\u6253\u5f00\u672c\u7a0b\u5e8f\u7684\u6444\u50cf\u5934\u548c\u8bfb\u5199SD\u5361\u6743\u9650\u3002";
		} else if (requestCode == REQUEST_CODE_ASK_Video_PERMISSIONS) {
			permission_text = "\t\t\u65e0\u6cd5\u83b7\u53d6\u6444\u50cf\u5934\u3001\u5f55\u97f3\u548c\u8bfb\u5199SD\u5361\u6743\u9650\u3002";
			permission_content = "\t\t\u8bf7\u5728\u624b\u673a\u5e94\u7528\u6743\u9650\u7ba1\u7406\u4e2d\uff0c\u6253\u5f00\u672c\u7a0b\u5e8f\u7684\u6444\u50cf\u5934\u3001\u5f55\u97f3\u548c\u8bfb\u5199SD\u5361\u6743\u9650\u3002";
		} else if (requestCode == REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS) {
			permission_text = "\t\t\u65e0\u6cd5\u83b7\u53d6\u8bfb\u53d6\u624b\u673a\u72b6\u6001\u6743\u9650\u3002";
			permission_content = "\t\t\u8bf7\u5728\u624b\u673a\u5e94\u7528\u6743\u9650\u7ba1\u7406\u4e2d\uff0c\u6253\u5f00\u672c\u7a0b\u5e8f\u7684\u8bfb\u53d6\u624b\u673a\u72b6\u6001\u6743\u9650\u3002";
		}

		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			permissionAlert("\u63d0\u793a", permission_text, permission_content);
		}
	}

	@AfterPermissionGranted(REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS)
	public void prepareDeviceId(){
		List<String>  permissionsList  = new ArrayList<>();
		permissionsList.add(Manifest.permission.READ_PHONE_STATE);
		permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// 运行时申请权限
		if (getTargetSdkVersion() >= 23 && !EasyPermissions.hasPermissions(this, permissionsList)) {
			String[] str=new String[permissionsList.size()];
			for(int i = 0;i < permissionsList.size(); i++){
				str[i]=permissionsList.get(i);
			}
			EasyPermissions.executePermissionsRequest(this,str,REQUEST_CODE_ASK_PHONE_STATE_PERMISSIONS);
		}
	}

	/**
	 * Must be set before a file-chooser result arrives, since onActivityResult passes this field
	 * on.
	 */
	public void setKhWebChromeClient(BaseWebChromeClient khWebChromeClient){
		this.webChromeClient = khWebChromeClient;
	}


	@Override
	public void onPause() {
		PLogger.d(TAG, "onPause");
		super.onPause();
		// The flag clears on the first pause, so the white background drawable is set only once
		// per instance.
		if (firstPause){
			firstPause = false;
			getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bg_drawable));
		}
	}


}
