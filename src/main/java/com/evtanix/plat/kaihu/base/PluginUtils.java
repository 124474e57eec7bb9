/*
 * Supplies the plugin's context and maps between a dynamic-load proxy activity and the plugin
 * activity it hosts. Plugin mode is fixed on, so for any non-null context getPluginContext builds
 * or reuses one PluginContextWrapper around the application context and the plugin package, cached
 * in a static field. getBaseContext unwraps that wrapper once and caches the result too. The two
 * activity lookups read private library fields by reflection, keeping each Field after its first
 * lookup.
 */
package com.evtanix.plat.kaihu.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evtanix.plat.kaihu.apkplugin.PluginContextWrapper;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.DLBasePluginFragmentActivity;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;
import com.ryg.dynamicload.proxy.DLActivityProxy;
import com.ryg.dynamicload.proxy.DLFragmentActivityProxy;

import java.lang.reflect.Field;

public class PluginUtils {
  /**
   * Set on the first call that receives a non-null context and reused afterwards, whatever context
   * later callers pass.
   */
  static PluginContextWrapper pluginContext;
  /**
   * Field handles are looked up lazily and kept, so the reflective lookup runs once per class.
   */
  static Field fragmentProxyRemoteField;
  static Field activityProxyRemoteField;
  static Field proxyFragmentActivityField;
  static Field proxyActivityField;
  /**
   * Cached by getBaseContext; like pluginContext, it is never reset in this class.
   */
  static Context baseContext;

  public static boolean isPluginMode() {
    // Always true, so isPluginEnabled and both reflection paths below always take the plugin
    // branch.
    return true;
  }

  public static Context getPluginContext(Context context) {
    if (context == null) {
      return null;
    }

    if (isPluginEnabled(context)) {
      if (pluginContext == null) {
        if (context instanceof PluginContextWrapper) {
          // A context that is already a wrapper becomes the cached instance as is.
          pluginContext = (PluginContextWrapper) context;
        } else {
          DLPluginPackage dlpp = DLPluginManager.getInstance(context).getPackage("com.evtanix.plat.kaihu");
          pluginContext = new PluginContextWrapper(context.getApplicationContext(), dlpp);
        }
      }
      return pluginContext;
    }
    return context.getApplicationContext();
  }

  public static Context getBaseContext(Context context) {
    if (baseContext == null) {
      // The loop unwraps nested wrappers and caches the first non-wrapper context it reaches; a
      // null input on the first call leaves the cache null, so a later call tries again.
      baseContext = getPluginContext(context);
      while (baseContext instanceof PluginContextWrapper) {
        baseContext = ((PluginContextWrapper) baseContext).getBaseContext();
      }
    }
    return baseContext;
  }

  /**
   * The host PackageManager: the plugin's own PackageManager wrapper (apkplugin/PluginPackageManager)
   * stays out of the build, since it cannot implement the abstract methods of the current platform.
   */
  public static PackageManager getPluginPackageManager(Context context) {
    return context.getPackageManager();
  }

  //强制使用插件模式
  public static boolean isPluginEnabled(Context context) {
    return isPluginMode();
  }

  // Reads the plugin activity hosted by a proxy activity via reflection
  public static Activity getRemoteActivity(Activity activity) {
    // If the activity is neither proxy type, or the reflective read fails, the argument is
    // returned unchanged; the result is null when the proxy's field holds null.
    if (isPluginMode()) {
      try {
        // The fragment proxy is checked first; the two branches use separate cached fields because
        // each class declares its own mRemoteActivity.
        if (activity instanceof DLFragmentActivityProxy) {
          if (fragmentProxyRemoteField == null) {
            fragmentProxyRemoteField = DLFragmentActivityProxy.class.getDeclaredField("mRemoteActivity");
            fragmentProxyRemoteField.setAccessible(true);
          }

          activity = (Activity) fragmentProxyRemoteField.get(activity);

        } else if (activity instanceof DLActivityProxy) {
          if (activityProxyRemoteField == null) {
            activityProxyRemoteField = DLActivityProxy.class.getDeclaredField("mRemoteActivity");
            activityProxyRemoteField.setAccessible(true);
          }

          activity = (Activity) activityProxyRemoteField.get(activity);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return activity;
  }

  // Reads the proxy activity hosting a plugin activity via reflection
  public static Activity getHostActivity(Activity activity) {
    if (isPluginMode()) {
      try {
        // Mirror of getRemoteActivity for the other direction; the result is null whenever the
        // plugin activity's mProxyActivity holds null.
        if (activity instanceof DLBasePluginFragmentActivity) {
          if (proxyFragmentActivityField == null) {
            proxyFragmentActivityField = DLBasePluginFragmentActivity.class.getDeclaredField("mProxyActivity");
            proxyFragmentActivityField.setAccessible(true);
          }

          activity = (Activity) proxyFragmentActivityField.get(activity);

        } else if (activity instanceof DLBasePluginActivity) {
          if (proxyActivityField == null) {
            proxyActivityField = DLBasePluginActivity.class.getDeclaredField("mProxyActivity");
            proxyActivityField.setAccessible(true);
          }

          activity = (Activity) proxyActivityField.get(activity);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return activity;
  }
}
