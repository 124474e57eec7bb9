/*
 * Fetches host-provided service objects by action name and casts them to the bull plugin
 * interfaces, then uses one of them to report the current user account. Every lookup goes through
 * getServiceObject, which gets the BullBundleManager for the base context of the KaihuApp
 * instance, calls peekServiceInstance(5) and invokes its getObject(String) method by reflection.
 * Any failure there yields null, so each getter may return null. Several getters first check with
 * Class.forName that the interface class loads, and two share getters also require the share
 * object's class to declare a given method.
 */
package com.evtanix.plat.kaihu.apkplugin;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.plugininterface.BullBdLocInterface;
import com.evtanix.bull.plugininterface.BullKaihuBackToWeituo;
import com.evtanix.bull.plugininterface.BullRecognizedInterface;
import com.evtanix.bull.plugininterface.BullShareInterface;
import com.evtanix.bull.plugininterface.BullTHSUserInterface;
import com.evtanix.plat.kaihu.KaihuApp;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.common.AppPrefs;
import com.evtanix.plat.kaihu.share.ShareCallback;
import com.evtanix.plat.kaihu.model.ThsAccount;
import com.evtanix.plat.kaihu.util.Logger2;
import lib.common.base.event.EventCenter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PluginServiceBridge extends PluginUtils {


    private static final String TAG = "a";

    /**
     * Checks the concrete class of the action_weixin_share object by simple method name.
     * getDeclaredMethods misses inherited methods and ignores parameter types, so any overload
     * with that name counts. Returns false when the object is absent.
     */
    public static boolean hasMethod(String methodName) {
        Object shareService = getServiceObject("action_weixin_share");
        if (shareService != null) {
            Method[] methods = shareService.getClass().getDeclaredMethods();
            for (Method method : methods) {
                if (methodName.equals(method.getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取返回委托接口
     */
    public static BullKaihuBackToWeituo getKaihuBackWeituo() {
        try {
            // Class.forName throws ClassNotFoundException when the interface cannot be loaded, so
            // null is returned before any cast to the missing type.
            Class.forName("com.evtanix.bull.plugininterface.BullKaihuBackToWeituo");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return (BullKaihuBackToWeituo) getServiceObject("action_kaihu_back_weituo");

    }

    /**
     * 获取百度地图定位接口
     */
    public static BullBdLocInterface getBaiduLoc() {
        return (BullBdLocInterface) getServiceObject("action_baidu_loc");
    }

    /**
     * 获取同花顺登录，cookie接口
     */
    public static BullTHSUserInterface getThsUser() {
        try {
            Class.forName("com.evtanix.bull.plugininterface.BullTHSUserInterface");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return (BullTHSUserInterface) getServiceObject("action_hexin_thsuser");

    }

    /**
     * 获取QQ分享接口
     */
    public static BullShareInterface getQqShareInterface() {

        // Returns the shared action_weixin_share object only when its class declares qqShareText;
        // the weibo getter below does the same with weiboShareText.
        if (hasMethod("qqShareText")) {
            return (BullShareInterface) getServiceObject("action_weixin_share");
        }
        return null;
    }

    /**
     * 获取识别接口
     */
    public static BullRecognizedInterface getRecognizedInterface() {
        try {
            Class.forName("com.evtanix.bull.plugininterface.BullRecognizedInterface");
            return (BullRecognizedInterface) getServiceObject("action_recognized");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 获取微博分享接口
     */
    public static BullShareInterface getWeiboShareInterface() {

        if (hasMethod("weiboShareText")) {
            return (BullShareInterface) getServiceObject("action_weixin_share");
        }

        return null;
    }

    /**
     * 获取微信分享接口
     */
    public static BullShareInterface getWeixinShareInterface() {
        return (BullShareInterface) getServiceObject("action_weixin_share");
    }

    public static class ShareListenerAdapter implements BullShareInterface.ShareListener {

        ShareCallback callback;

        public ShareListenerAdapter(ShareCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(int resultCode, String channel) {
            // Only the result code is forwarded. The channel is dropped, and a null callback makes
            // this a no-op.
            if (callback != null) {
                callback.onResult(resultCode);
            }
        }

    }

    public static boolean checkYoTaPhone() {
        Object service = getServiceObject("action_hexin_yotaphone");

        if (service != null) {
            try {
                // getMethod finds public methods, including inherited ones. A missing method, a
                // failed invoke or a null result unboxed to boolean all throw and end in false.
                Method method = service.getClass().getMethod("isYoTaPhone");
                return (boolean) method.invoke(service);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    private static Object getServiceObject(String action) {
        Object serviceInstance = null;
        try {
            // Checking with forName first turns an absent bundle manager into a
            // ClassNotFoundException that is caught below.
            Class.forName("com.evtanix.bull.BullBundleManager");
            BullBundleManager bundleManager = BullBundleManager.getInstance(getBaseContext(KaihuApp.getInstance()));
            // A null peeked instance falls through to return null. Otherwise getObject is called
            // with the action name and its result is returned uncast.
            serviceInstance = bundleManager.peekServiceInstance(5);
            if (serviceInstance != null) {
                Method method = serviceInstance.getClass().getMethod("getObject", String.class);
                return method.invoke(serviceInstance, action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上报同花顺用户信息
     */
    public static void reportThsAccount(Context context) {
        // Nothing is read or sent unless isPluginEnabled is true.
        if (!isPluginEnabled(context)) {
            return;
        }
        BullTHSUserInterface bullTHSUserInterface = PluginServiceBridge.getThsUser();
        if (bullTHSUserInterface != null) {
            BullTHSUserInterface.THSUser thsUser = bullTHSUserInterface.getTHSUserInfo();
            if (thsUser != null) {
                String userId = thsUser.userId;
                String userName = thsUser.userName;

                // Stays null when the host interface lacks getTHSCookie, when the cookie is empty,
                // or on any exception in between. The account is still reported, with a null
                // cookie map.
                Map<String, String> cookieMap = null;
                try {
                    // 宿主接口不含 getTHSCookie 时抛出异常，跳过cookie
                    BullTHSUserInterface.class.getMethod("getTHSCookie");
                    String cookie = bullTHSUserInterface.getTHSCookie();
                    cookieMap = parseCookie(cookie);
                } catch (Exception e) {
                }

                ThsAccount thsAccount = new ThsAccount();
                thsAccount.setUid(userId);
                thsAccount.setAccountName(userName);
                thsAccount.setCookieMap(cookieMap);

                // The id and name are saved before the event is posted with code 20487 and the
                // account object as payload.
                AppPrefs.saveThsUserId(context, userId);
                AppPrefs.saveThsUserName(context, userName);
                EventCenter.getInstance().send(20487, 0, 0, thsAccount);
                Logger2.log(TAG, "userId " + userId + " userName " + userName);
            }
        }
    }

    /**
     * 解析cookie字符串
     */
    private static Map<String, String> parseCookie(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }

        Map<String, String> cookieMap = new HashMap<>();
        // Entries are split on semicolon-space exactly, and each entry only at its first equals
        // sign. Example: a=1; b=x=y; c gives a to 1 and b to x=y, and c is skipped; a=1;b=2 gives
        // a to 1;b=2. A repeated key keeps its last value.
        String[] strEntries = cookie.split("; ");
        for (String entry : strEntries) {
            String[] keyAndValue = entry.split("=", 2);
            if (keyAndValue.length < 2) {
                continue;
            }
            cookieMap.put(keyAndValue[0], keyAndValue[1]);
        }
        return cookieMap;
    }
}
