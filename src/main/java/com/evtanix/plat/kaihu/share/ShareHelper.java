/*
 * Stores and reads the QQ, Weibo and WeChat tokens as string entries of one private
 * SharedPreferences file, each platform under its own keys. Each save writes all of that
 * platform's keys in one edit, and each read rebuilds an AuthInfo from them.
 */
package com.evtanix.plat.kaihu.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The third-party sign-in tokens (QQ, Weibo, WeChat) the platforms gave the app, kept until
 * logout. The login screen signs the user in with them; the Weibo share page posts with the Weibo
 * token.
 */
public class ShareHelper {
    /**
     * All three platforms share this one file, which is why logout's clear removes every token at
     * once.
     */
    private static final String FILE_AUTH = "kaihu_share_auth";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_AUTH, Context.MODE_PRIVATE);
    }

    public static void saveQqAuthInfo(Context context, QqShare.AuthInfo info) {
        // apply writes to disk in the background, but a following get already sees the new values
        // in memory.
        prefs(context).edit().putString("qq_token", info.getToken()).putString("qq_expires_in", info.getExpiresIn())
                .putString("qq_openid", info.getOpenId()).apply();
    }

    public static QqShare.AuthInfo getQqAuthInfo(Context context) {
        SharedPreferences prefs = prefs(context);
        // Never null: keys that were never saved read back as empty strings inside the returned
        // AuthInfo.
        return new QqShare.AuthInfo(prefs.getString("qq_token", ""), prefs.getString("qq_expires_in", ""),
                prefs.getString("qq_openid", ""));
    }

    public static void saveSinaAuthInfo(Context context, WeiboShare.AuthInfo info) {
        prefs(context).edit().putString("sina_token", info.getToken()).putString("sina_uid", info.getUid()).apply();
    }

    public static WeiboShare.AuthInfo getSinaAuthInfo(Context context) {
        SharedPreferences prefs = prefs(context);
        return new WeiboShare.AuthInfo(prefs.getString("sina_token", ""), prefs.getString("sina_uid", ""));
    }

    public static void saveWeChatAuthInfo(Context context, WechatShare.AuthInfo info) {
        // WeChat's token comes from getAccessToken, not getToken as for the other two platforms.
        prefs(context).edit().putString("wechat_token", info.getAccessToken()).putString("wechat_openid", info.getOpenId()).apply();
    }

    public static WechatShare.AuthInfo getWeChatAuthInfo(Context context) {
        SharedPreferences prefs = prefs(context);
        return new WechatShare.AuthInfo(prefs.getString("wechat_token", ""), prefs.getString("wechat_openid", ""));
    }

    /** Forgets every platform's token. */
    public static void logout(Context context) {
        // clear drops every key in the file, including any that this class did not write.
        prefs(context).edit().clear().apply();
    }
}
