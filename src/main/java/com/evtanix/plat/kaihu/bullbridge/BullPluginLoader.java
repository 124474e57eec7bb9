/*
 * Looks up objects from the bull plugin through BullBundleManager and reflection. getPluginObject
 * asks the plugin's service entry for an object by action string, and the typed getters cast that
 * object to a plugin interface. Lookups return null or false instead of throwing when a class is
 * missing or a reflective call fails. syncThsUser uses the user lookup to copy the current user id
 * and name into KaihuPrefs.
 */
package com.evtanix.plat.kaihu.bullbridge;

import android.content.Context;

import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.plugininterface.BullKaihuBackToWeituo;
import com.evtanix.bull.plugininterface.BullRecognizedInterface;
import com.evtanix.bull.plugininterface.BullTHSUserInterface;
import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.util.KaiHuLogger;

import java.lang.reflect.Method;

/**
 * Description: 金牛bull方案接口
 */
public class BullPluginLoader extends AppContextUtil {
    private static final String TAG = "a";

    // 金牛方案请求插件实例对象, 内部调用method方法
    private static Object getPluginObject(Context context, String action) {
        Object object = null;
        try {
            // Loading the class first makes a missing plugin library fail here. The catch below
            // turns that exception into a null result.
            Class.forName("com.evtanix.bull.BullBundleManager");
            BullBundleManager bundleManager = BullBundleManager.getInstance(context);

            Object entry = bundleManager.peekServiceInstance(5);
            if (entry != null) {
                Class<?> cls = entry.getClass();
                // getObject is called through reflection, so the entry's type needs no
                // compile-time link. An entry without a getObject(String) method also yields null.
                Method method = cls.getMethod("getObject", String.class);
                object = method.invoke(entry, action);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static BullKaihuBackToWeituo getKaihuBackWeituo(Context context) {
        BullKaihuBackToWeituo weituo = null;
        try {
            // Checks that the interface class can be loaded before casting, and returns null when
            // it cannot.
            Class.forName("com.evtanix.bull.plugininterface.BullKaihuBackToWeituo");
            Object kaihsJump = getPluginObject(context, "action_kaihu_back_weituo");
            weituo = (BullKaihuBackToWeituo) kaihsJump;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return weituo;
    }

    public static BullTHSUserInterface getThsUser(Context context) {
        BullTHSUserInterface thsuser = null;
        try {
            Class.forName("com.evtanix.bull.plugininterface.BullTHSUserInterface");
            Object thsUser = getPluginObject(context, "action_hexin_thsuser");
            thsuser = (BullTHSUserInterface) thsUser;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


        return thsuser;
    }

    public static BullRecognizedInterface getRecognized(Context context) {
        BullRecognizedInterface recognized = null;
        try {
            Class.forName("com.evtanix.bull.plugininterface.BullRecognizedInterface");
            recognized = (BullRecognizedInterface) getPluginObject(context, "action_recognized");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return recognized;
    }

    public static boolean isYoTaPhone(Context context) {
        final String ACTION_HEXIN_YOTAPHONE = "action_hexin_yotaphone";
        // The plugin object is expected to expose a no-argument isYoTaPhone method that returns
        // Boolean. No object, a missing method or a failed call all leave the result false.
        Object obj = getPluginObject(context, ACTION_HEXIN_YOTAPHONE);
        boolean isYoTA = false;
        if(obj != null) {
            try {
                Class<?> clazz = obj.getClass();
                Method method ;
                method = clazz.getMethod("isYoTaPhone");
                Boolean isTrue = (Boolean) method.invoke(obj);
                isYoTA = isTrue.booleanValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isYoTA;
    }

    public static void syncThsUser(Context context) {
        // Does nothing when AppContextUtil reports the context as unavailable.
        if (!AppContextUtil.isAvailable(context)) {
            return;
        }

        BullTHSUserInterface thsUser = getThsUser(context);
        if (null != thsUser) {
            BullTHSUserInterface.THSUser user = thsUser.getTHSUserInfo();
            if(null != user) {
                String userId = user.userId;
                String userName = user.userName;
                // Written only when both the plugin interface and a current user exist; otherwise
                // the stored preferences stay unchanged.
                KaihuPrefs.setUserId(context, userId);
                KaihuPrefs.setUsername(context, userName);
                KaiHuLogger.debug(TAG, "userId " + userId + " userName " + userName);
            }
        }
    }
}
