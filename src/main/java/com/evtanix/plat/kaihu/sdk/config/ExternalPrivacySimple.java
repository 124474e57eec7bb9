/*
 * Answers the privacy provider interface for this app. Every package name is allowed after it is
 * logged. The Android ID is read from system settings through the content resolver of the context
 * passed to the constructor.
 */
package com.evtanix.plat.kaihu.sdk.config;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.Keep;

import com.evtanix.plat.kaihu.util.Logger;
import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyIgnore;
import com.zenvivo.android.b2c.privacy.provider.ExternalPrivacy;

@PrivacyIgnore
@Keep
public class ExternalPrivacySimple implements ExternalPrivacy {

    private final Context context;

    public ExternalPrivacySimple(Context context) {
        this.context = context;
    }

    @Override
    public boolean allowPackageName(String packageName) {
        // A null package name is logged with a placeholder text instead of the literal null.
        Logger.log("KHPrivacy", "allowPackageName packageName:" + (packageName == null ? "packageName is null" : packageName));
        return true;
    }

    @Override
    public String getAndroidId() {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
