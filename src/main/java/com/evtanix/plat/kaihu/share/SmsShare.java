/*
 * Opens an SMS composer with prefilled text for the activity given at construction, or shows a
 * toast when no app can handle the send-to intent.
 */
package com.evtanix.plat.kaihu.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.evtanix.plat.kaihu.util.IntentUtil;
import com.evtanix.plat.kaihu.util.ToastUtil;

import java.util.List;

public class SmsShare {
	Activity activity;

	public SmsShare(Activity activity) {
		this.activity = activity;
	}

	public void sendSms(String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.putExtra("sms_body", content);
		// The bare smsto: URI leaves the recipient empty; the text travels in sms_body.
		intent.setData(Uri.parse("smsto:"));

		// 检查能否处理这个intent
		PackageManager manager = activity.getPackageManager();
		List<ResolveInfo> infoList = manager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
		// An empty match list means starting the intent would fail.
		if (infoList.size() > 0) {
			IntentUtil.startIntent(activity, intent);
		} else {
			ToastUtil.showText(activity, "未找到短信应用");
		}
	}
}
