package com.jalvirex.mobile.account_pa.js.impl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.jalvirex.mobile.account_pa.utils.PLogger;

import org.json.JSONObject;

/**
 * The page's call to open another app: {"url": scheme link} opens the link, else
 * {"packageName": ...} starts that app's launcher screen; a toast says when neither can be opened.
 */
public class StartThirdAppPluginImpl {

    public StartThirdAppPluginImpl(Activity activity, String args) {
        Intent intent = null;
        try {
            JSONObject json = new JSONObject(args);
            String url = json.optString("url");
            String packageName = json.optString("packageName");
            if (url.length() > 0) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else if (packageName.length() > 0) {
                intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            }
        } catch (Exception e) {
            PLogger.e("StartThirdAppPluginImpl", "bad args: " + args, e);
        }
        if (intent != null && intent.resolveActivity(activity.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "\u672a\u5b89\u88c5\u8be5\u5e94\u7528", Toast.LENGTH_SHORT).show();
        }
    }
}
