package com.jalvirex.mobile.account_pa.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvator.app.sdk.R;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.utils.PLogger;
import com.jalvirex.mobile.account_pa.views.KHWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class WebActivity extends BaseWebActivity {
	
	
	/**
	 * Container the web view is added to at the end of onCreate, after its client is set.
	 */
	protected LinearLayout mainLayout = null;
	// 启动隐藏标识
		public ImageView ivLoading;

	
	private static final String TAG = "WebActivity";
	public static final int REQUEST_IMGAE_CODE = 0x001;
	public static final int OPEN_CAMERA_FAILED = 0x004;
	
	public String getQueryString(String url, String name){
		String tempString = "";
		try{
			// With no '?', or nothing after it, split yields one element, so indexing [1] throws
			// and the catch returns null instead of "".
			tempString = url.split("[?]")[1];
			Matcher m = Pattern.compile("(^|&)" + name + "=([^&]*)(&|$)").matcher(tempString);
			if(m!=null && m.find()){
				return m.group(2);
			}
		}catch(Exception e){
			PLogger.e(TAG,e.getMessage());
            e.printStackTrace();
            return null;
		}
		return "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pakh_webview_layout);

		ivLoading = (ImageView)findViewById(R.id.pakh_iv_loading);
		ivLoading.setVisibility(View.VISIBLE);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

		mWebView = new KHWebView(this);

		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setSavePassword(false);
		if(Build.VERSION.SDK_INT > 8){
	     	mWebView.setOverScrollMode(2); /*去掉滑动到尽头的阴影*/
		}

		WebSettings settings = mWebView.getSettings();
		//设置缓存
		settings.setAppCachePath(this.getFilesDir().getAbsolutePath() + "/cache/");
		settings.setAppCacheMaxSize(1024*1024*20);
		settings.setAppCacheEnabled(true);

		// 替换WebViewClient
		mWebView.setWebViewClient(new WebViewClient(){

			// Returning true stops the WebView from loading the URL itself, and false lets it
			// load.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				if(url.contains("anelicaiapp")){
					int endIndex = url.indexOf("&closeLoop=anelicaiapp") ;
					String paramTitle ="";
					if(endIndex >=0) {
						url = url.substring(0, endIndex);
						int indexTitle = url.indexOf("&title=");
						if(indexTitle>0){
							// The 7 skips the length of "&title=", so the title runs from there to
							// the end of the already-cut URL.
							paramTitle = url.substring(indexTitle + 7, url.length()) ;
							try {
								paramTitle = URLDecoder.decode(paramTitle, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// The title is cut off before the URL is encoded, so it is passed only
							// as the separate title parameter.
							url = url.substring(0, indexTitle);
						}
						StringBuffer sbUrl = new StringBuffer();
						sbUrl.append("anelicaiapp://stock.app.example/webv?url=");
						try {
							sbUrl.append(URLEncoder.encode(url,"utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if(indexTitle > 0) {
							try {
								sbUrl.append("&title="+URLEncoder.encode(paramTitle,"utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sbUrl.toString()));
						// The link is started, and the app exited, only if some activity can
						// handle it. Otherwise the URL is still consumed with nothing shown.
						if (intent.resolveActivity(getPackageManager()) != null) {
						    startActivity(intent);
						    
						    BaseActivitry.exitApp();
						}
					}else{
						// Without the closeLoop marker, only method=gotoOpenAccount triggers
						// anything. Other methods are swallowed because the branch still returns
						// true.
						String strMethod = getQueryString(url,"method");
						if("gotoOpenAccount".equals(strMethod) ){
							try {
								 // A stored ownerId of "jybdkh" makes every extra come from saved
								 // preferences, with ownerId forced to "jykh". Any other value
								 // takes aid, sid, ouid, recommenderNo, channel and addonH5Params
								 // from the URL.
								 String exchangeOwnerId = CommonUtil.getSpString(WebActivity.this, "ownerId", "");
								 if("jybdkh".equals(exchangeOwnerId)){
									 Intent intent = new Intent(WebActivity.this, MainActivity.class);
									 intent.putExtra("aid", CommonUtil.getSpString(WebActivity.this, "aid", "0"));
									 intent.putExtra("sid", CommonUtil.getSpString(WebActivity.this, "sid", "0"));
									 intent.putExtra("ouid", CommonUtil.getSpString(WebActivity.this, "ouid", "android_jy"));
									 intent.putExtra("recommenderNo", CommonUtil.getSpString(WebActivity.this, "recommenderNoOrigin", ""));
									 intent.putExtra("ownerId", "jykh");
									 intent.putExtra("innerChannel", CommonUtil.getSpString(WebActivity.this, "innerChannel", ""));
									 intent.putExtra("addonParams", CommonUtil.getSpString(WebActivity.this, "addonParams", ""));
									 intent.putExtra("env", CommonUtil.getSpString(WebActivity.this, "env", "uat_out"));
									 intent.putExtra("isSDK", "1");
									 intent.putExtra("businessType", 1);
									 startActivity(intent);
									 BaseActivitry.exitApp();
								 }else{
									 Intent intent = new Intent(WebActivity.this, MainActivity.class);
										intent.putExtra("aid", getQueryString(url,"aid"));
										intent.putExtra("sid", getQueryString(url,"sid"));
										intent.putExtra("ouid", getQueryString(url,"ouid"));
										intent.putExtra("recommenderNo", getQueryString(url,"recommenderNo"));
										// These extras can be "" or null when the URL lacks the
										// parameter or has no '?'.
										intent.putExtra("ownerId", getQueryString(url,"channel"));
										intent.putExtra("innerChannel", CommonUtil.getSpString(WebActivity.this, "innerChannel", ""));
										intent.putExtra("addonParams", CommonUtil.getSpString(WebActivity.this, "addonParams", ""));
										intent.putExtra("addonH5Params", getQueryString(url,"addonH5Params"));
										intent.putExtra("env", CommonUtil.getSpString(WebActivity.this, "env", "uat_out"));
										intent.putExtra("isSDK", "1");
										intent.putExtra("businessType", 1);
										startActivity(intent);
										BaseActivitry.exitApp();
								 }
							} catch (Exception e) {
								 e.printStackTrace();
							} 
						} 
					} 
					
					// Every "anelicaiapp" URL is consumed here, whether or not anything was
					// launched.
					return true;
				 }else if(url.startsWith("pazqopapp")){
				   String strMethod = getQueryString(url,"methodName");
				   if("schemaPlugin".equals(strMethod) ){
					   String urlOpen = getQueryString(url,"schemaUrl");
					   try {
						   // getQueryString returns the raw value, so it is decoded once here
						   // before being parsed as a Uri.
						   urlOpen = URLDecoder.decode(urlOpen,"utf-8");
					   } catch (UnsupportedEncodingException e) {
						   e.printStackTrace();
					   }
				      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlOpen));
					  if (intent.resolveActivity(getPackageManager()) != null) {
						  startActivity(intent);
						  BaseActivitry.exitApp();
					  }
					  // Logged even when no activity could handle the URL.
					  PLogger.e(TAG,"跳转至人身保障" +urlOpen);
				   } 
				  
				  return true ;
					
				}else{
					return false;
				}
				
				
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Later page loads find the image already gone and do nothing.
				if( ivLoading.getVisibility() == View.VISIBLE){
					ivLoading.setVisibility(View.GONE);
				}
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Cancelling makes any certificate error abort the load rather than continue.
				handler.cancel();
			}

		});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.MATCH_PARENT); 
		mWebView.setLayoutParams(lp);
		
		mainLayout.addView(mWebView);


	}

}
