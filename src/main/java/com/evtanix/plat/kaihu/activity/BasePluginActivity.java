/*
 * Base for activities run through the dynamic-load plugin framework, fixed to portrait with no
 * title bar. Each framework call it overrides is routed by mFrom: when mFrom is 0 the activity's
 * own implementation runs, otherwise the call is forwarded to mProxyActivity. Starting activities
 * follows its own rule. Any start when mFrom is 0, or any intent with an action, uses the normal
 * path, while an explicit intent without an action goes to ActivityLauncher.
 */
package com.evtanix.plat.kaihu.activity;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.evtanix.plat.kaihu.util.ActivityLauncher;
import com.ryg.dynamicload.DLBasePluginFragmentActivity;

import java.io.File;

public abstract class BasePluginActivity extends DLBasePluginFragmentActivity
		implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getRequestedOrientation is itself routed by mFrom, so this logs the orientation of the
		// activity that is actually shown.
		Log.d("BasePluginActivity", "getRequestedOrientation " + getRequestedOrientation());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Android accepts window features only before content is set, so subclasses must call
		// setContentView after this.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public Context getContext() {
		return that;
	}

	/**
	 * Empty default, so subclasses only override it if they handle clicks.
	 */
	@Override
	public void onClick(View v) {
	}

	protected void setButtonClickListener(View view) {

	}

	@Override
	public int checkPermission(String permission, int pid, int uid) {
		// Every override below follows the same rule: mFrom 0 uses this activity's own
		// implementation, any other value forwards the call to mProxyActivity.
		return mFrom == 0 ? super.checkPermission(permission, pid,
				uid) : mProxyActivity.checkPermission(permission, pid, uid);
	}

	@Override
	public boolean isFinishing() {
		return mFrom == 0 ? super.isFinishing() : mProxyActivity
				.isFinishing();
	}

	@Override
	public void sendBroadcast(Intent intent) {
		if (mFrom == 0) {
			super.sendBroadcast(intent);
		} else {
			mProxyActivity.sendBroadcast(intent);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		if (isStartSuperActi(intent)) {
			super.startActivity(intent);
		} else {
			// A request code of -1 means no result is expected, the same as a plain startActivity.
			startPluginActivityForResult(intent, -1);
		}
	}

	private boolean isStartSuperActi(Intent intent) {
		// The non-short-circuit | evaluates both sides but gives the same result as ||. For
		// example, mFrom 1 with an action gives true (normal start), and mFrom 1 with no action
		// gives false (plugin launcher).
		return (mFrom == 0)
				| !TextUtils.isEmpty(intent.getAction());
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (isStartSuperActi(intent)) {
			super.startActivityForResult(intent, requestCode);
		} else {
			startPluginActivityForResult(intent, requestCode);
		}
	}

	private void startPluginActivityForResult(Intent intent, int requestCode) {
		// The launcher gets that as the starting context, along with the caller's request code.
		ActivityLauncher.launch(that, intent, requestCode);
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		return mFrom == 0 ? super.registerReceiver(receiver,
				filter) : mProxyActivity.registerReceiver(receiver, filter);
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		if (mFrom == 0) {
			super.unregisterReceiver(receiver);
		} else {
			mProxyActivity.unregisterReceiver(receiver);
		}
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		return mFrom == 0 ? super.getApplicationInfo()
				: mProxyActivity.getApplicationInfo();
	}

	@Override
	public PackageManager getPackageManager() {
		return mFrom == 0 ? super.getPackageManager()
				: mProxyActivity.getPackageManager();
	}

	@Override
	public void setTheme(int resid) {
		if (mFrom == 0) {
			super.setTheme(resid);
		} else {
			mProxyActivity.setTheme(resid);
		}
	}

	@Override
	public Resources.Theme getTheme() {
		return mFrom == 0 ? super.getTheme() : mProxyActivity
				.getTheme();
	}

	@Override
	public ContentResolver getContentResolver() {
		return mFrom == 0 ? super.getContentResolver()
				: mProxyActivity.getContentResolver();
	}

	@Override
	public AssetManager getAssets() {
		return mFrom == 0 ? super.getAssets() : mProxyActivity
				.getAssets();
	}

	@Override
	public View getCurrentFocus() {
		return mFrom == 0 ? super.getCurrentFocus()
				: mProxyActivity.getCurrentFocus();
	}

	@Override
	public int getRequestedOrientation() {
		return mFrom == 0 ? super.getRequestedOrientation()
				: mProxyActivity.getRequestedOrientation();
	}

	@Override
	public File getExternalCacheDir() {
		return mFrom == 0 ? super.getExternalCacheDir()
				: mProxyActivity.getExternalCacheDir();
	}

	@Override
	public File getExternalFilesDir(String type) {
		return mFrom == 0 ? super.getExternalFilesDir(type)
				: mProxyActivity.getExternalFilesDir(type);
	}

	@Override
	public File getCacheDir() {
		return mFrom == 0 ? super.getCacheDir() : mProxyActivity
				.getCacheDir();
	}

	@Override
	public File getFilesDir() {
		return mFrom == 0 ? super.getFilesDir() : mProxyActivity
				.getFilesDir();
	}
	
	public FragmentActivity getProxyActi(){
		return mProxyActivity;
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// Routed like the getters, so the orientation is set on the same activity that
		// getRequestedOrientation reads.
		if (mFrom == 0) {
			super.setRequestedOrientation(requestedOrientation);
		}else{
			mProxyActivity.setRequestedOrientation(requestedOrientation);
		}
	}
}
