/*
 * Base for plugin screens that can run either as an ordinary activity or inside a proxy activity
 * supplied by the dynamic-load library. Most context and window calls are routed by the inherited
 * mFrom flag. With 0 they go to the activity's own superclass; otherwise they go to the inherited
 * mProxyActivity, so resources, files, receivers, themes and permissions come from the hosting
 * activity. Creation fixes the window to portrait with no title, and permission results are passed
 * on to the shared PermissionManager.
 */
package com.evtanix.plat.kaihu.base;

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
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.evtanix.plat.kaihu.permission.PermissionManager;
import com.evtanix.plat.kaihu.util.IntentUtil;
import com.ryg.dynamicload.DLBasePluginFragmentActivity;

import java.io.File;

public abstract class BasePluginActivity extends DLBasePluginFragmentActivity implements View.OnClickListener {

  /**
   * Empty default so subclasses can pass this activity as a View.OnClickListener and override it
   * only when they handle clicks.
   */
  @Override
  public void onClick(View v) {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Logs the orientation before setWindowAttr forces portrait, so the log shows the value in
    // effect before this class changes it.
    Log.d("BasePluginActivity","getRequestedOrientation " + getRequestedOrientation());
    // Runs right after super.onCreate and before any subclass code that follows its own super
    // call, so requestWindowFeature is applied before content is set, as Android requires.
    setWindowAttr();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwards every result to the PermissionManager singleton after the framework handling, so
    // requests made through that manager receive their outcome.
    PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  private void startPluginActivityForResult(Intent intent, int requestCode) {
    // Starts through IntentUtil with the inherited that field instead of this activity's own start
    // methods; the start overrides below use it when running under a proxy.
    IntentUtil.startIntentForResult(that, intent, requestCode);
  }

  protected void setWindowAttr() {
    // In proxy mode this goes through the override below and sets the proxy's orientation;
    // subclasses may override setWindowAttr to keep a different window setup.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  // mFrom == 0: started directly, otherwise hosted by a proxy activity
  @Override
  public ApplicationInfo getApplicationInfo() {
    return mFrom == 0 ? super.getApplicationInfo() : mProxyActivity.getApplicationInfo();
  }

  @Override
  public File getCacheDir() {
    // Each override below follows the same rule: whenever mFrom is not 0 the proxy's answer is
    // used, so paths, assets and services belong to the hosting proxy activity rather than to this
    // object.
    return mFrom == 0 ? super.getCacheDir() : mProxyActivity.getCacheDir();
  }

  @Override
  public void setRequestedOrientation(int requestedOrientation) {
    if (mFrom == 0) {
      super.setRequestedOrientation(requestedOrientation);
    } else {
      mProxyActivity.setRequestedOrientation(requestedOrientation);
    }
  }

  @Override
  public int getRequestedOrientation() {
    return mFrom == 0 ? super.getRequestedOrientation() : mProxyActivity.getRequestedOrientation();
  }

  @Override
  public boolean isFinishing() {
    return mFrom == 0 ? super.isFinishing() : mProxyActivity.isFinishing();
  }

  @Override
  public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    // A receiver registered in proxy mode is held by the proxy, so unregisterReceiver below must
    // be called while mFrom has the same value, or the receiver will not be found.
    return mFrom == 0 ? super.registerReceiver(receiver, filter) : mProxyActivity.registerReceiver(receiver, filter);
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
    return mFrom == 0 ? super.getTheme() : mProxyActivity.getTheme();
  }

  @Override
  public View getCurrentFocus() {
    return mFrom == 0 ? super.getCurrentFocus() : mProxyActivity.getCurrentFocus();
  }

  @Override
  public AssetManager getAssets() {
    return mFrom == 0 ? super.getAssets() : mProxyActivity.getAssets();
  }

  @Override
  public File getExternalFilesDir(String type) {
    return mFrom == 0 ? super.getExternalFilesDir(type) : mProxyActivity.getExternalFilesDir(type);
  }

  @Override
  public File getFilesDir() {
    return mFrom == 0 ? super.getFilesDir() : mProxyActivity.getFilesDir();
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
  public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
    if (mFrom == 0) {
      return super.shouldShowRequestPermissionRationale(permission);
    } else {
      // Under a proxy the call is made only from Android M, where the method exists; on older
      // versions it falls through to false.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return mProxyActivity.shouldShowRequestPermissionRationale(permission);
      }
    }
    return false;
  }

  @Override
  public PackageManager getPackageManager() {
    return mFrom == 0 ? super.getPackageManager() : mProxyActivity.getPackageManager();
  }

  @Override
  public ContentResolver getContentResolver() {
    return mFrom == 0 ? super.getContentResolver() : mProxyActivity.getContentResolver();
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
  public File getExternalCacheDir() {
    return mFrom == 0 ? super.getExternalCacheDir() : mProxyActivity.getExternalCacheDir();
  }

  @Override
  public int checkPermission(String permission, int pid, int uid) {
    return mFrom == 0 ? super.checkPermission(permission, pid, uid) : mProxyActivity.checkPermission(permission, pid, uid);
  }

  private boolean isStartSuperActi(Intent intent) {
    // The choice depends only on mFrom; the intent does not affect it.
    return mFrom == 0;
  }

  @Override
  public void startActivity(Intent intent) {
    if (isStartSuperActi(intent)) {
      super.startActivity(intent);
    } else {
      // A request code of -1 asks for no result, matching a plain startActivity.
      startPluginActivityForResult(intent, -1);
    }
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    if (isStartSuperActi(intent)) {
      super.startActivityForResult(intent, requestCode);
    } else {
      startPluginActivityForResult(intent, requestCode);
    }
  }

  public Context getContext() {
    // Returns the inherited that field rather than this.
    return that;
  }

  public FragmentActivity getProxyActi() {
    return mProxyActivity;
  }
}
