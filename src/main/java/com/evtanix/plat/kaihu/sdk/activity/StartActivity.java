/*
 * Runs the launch screen. On creation it either shows a one-time privacy consent dialog or, if
 * KaihuPrefs already reports it shown, goes straight to the launch flow. Accepting the dialog
 * raises the Android ID level in the privacy config, runs the launch flow and stores consent.
 * Declining stores false and exits the app. The launch flow refreshes ScConfigHelper's stored
 * config from the launching intent. It then either opens MainActi at once when FeatureFlags is
 * enabled, or initialises tracking and forwards to MainActi once the splash time measured from
 * startTime has passed.
 */
package com.evtanix.plat.kaihu.sdk.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.sdk.config.ClientPrefs;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.sdk.config.ScConfigHelper;
import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags;
import com.evtanix.plat.kaihu.sdk.api.EventTracker;
import com.evtanix.plat.kaihu.sdk.util.IntentUtil;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.util.MainThreadHelper;
import com.evtanix.plat.kaihu.sdk.view.ConfirmDialog;
import com.zenvivo.android.b2c.privacy.provider.PrivacyConfig;
import com.zenvivo.android.b2c.privacy.provider.PrivacyResolver;

import java.util.Map;

public class StartActivity extends BaseAbsActivity {
    /**
     * Minimum time in milliseconds from onActivityCreate to the switch to MainActi on the delayed
     * path. Time spent on the privacy dialog counts toward it, because startTime is taken before
     * the dialog opens.
     */
    private static long splashDelayMs = 3000L;
    private long startTime;

    private Map<String, Integer> pendingParams = new ArrayMap<>();

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {

        // When bit 0x400000 is set in the launch flags, the activity logs and finishes before any
        // layout or dialog, so nothing else on this screen runs.
        if ((getLaunchFlags() & 0x400000) != 0) {
            Logger.warn(TAG, "Limit restartActivity");
            finish();
            return;
        }
        startTime = System.currentTimeMillis();
        setContentView(R.layout.start_page);
        showPrivacyDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Left empty without calling super, so the back key does nothing while the splash or consent
     * dialog is up.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 隐私政策弹窗
     */
    private void showPrivacyDialog() {
        boolean privacyDialogShown = KaihuPrefs.isPrivacyDialogShown(this, false);
        // When the stored flag reads true, the dialog is skipped and the flow starts immediately.
        if (privacyDialogShown) {
            launchFlow();
            return;
        }
        final ConfirmDialog dialog = new ConfirmDialog(this, false);
        dialog.setTitleResId(R.string.kh_privacy_title);
        // Both are turned off so the two buttons are the only way out of the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView messageView = dialog.getMessageView();
        dialog.setMessageText(buildPrivacySpan());
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.setNegativeButton(R.string.disagree_app_protocol, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining writes false, so the dialog appears again on the next launch, and then
                // the app exits.
                KaihuPrefs.setPrivacyDialogShown(StartActivity.this, false);
                BaseActivity.exitApp(StartActivity.this);
            }
        });

        dialog.setPositiveButton(R.string.agree_app_protocol, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Android ID level is raised before launchFlow runs, and consent is stored
                // only after the flow has started.
                allowAndroidId();
                launchFlow();
                KaihuPrefs.setPrivacyDialogShown(StartActivity.this, true);
            }
        });

        dialog.show();
    }

    /**
     * Sets allowLevelAndroidID to 1 on the resolver's privacy config; does nothing when no config
     * is returned.
     */
    private void allowAndroidId() {
        PrivacyConfig privacyConfig = PrivacyResolver.getService().getPrivacyConfig();
        if (privacyConfig != null) {
            privacyConfig.allowLevelAndroidID = 1;
        }
    }

    private SpannableString buildPrivacySpan() {
        // 点击隐私部分的span
        Resources resources = getResources();
        String privacyProtocol = resources.getString(R.string.kh_privacy_tip);
        // The clickable range is the 6 characters of the 《隐私政策》 marker located in the tip string,
        // so the tip resource must contain that exact text.
        int start = privacyProtocol.indexOf("《隐私政策》");
        SpannableString spannableString = new SpannableString(privacyProtocol);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Both arguments are false, so the stored flag is set to false and the URL gets no
                // query suffix.
                openPrivacyPage(false, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the colour is changed; not calling super leaves out the default link
                // styling such as the underline.
                ds.setColor(getResources().getColor(R.color.blue_text_color));
            }
        }, start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void initSdk() {
        EventTracker.init(StartActivity.this);
        ClientPrefs.clearClientPrefs(StartActivity.this);
        // 打印安卓级别
        Log.e(TAG, "api level " + Build.VERSION.SDK_INT);

        // Scheduling happens before the start event is tracked; the event is still sent in the
        // immediate case because finish() does not stop the current method.
        goMainAfterDelay();
        EventTracker.trackEvent(StartActivity.this, "g_page_start");
    }

    private void launchFlow() {
        // The stored config is cleared first, then refilled from the current launch intent.
        ScConfigHelper.clearConfig(this);
        ScConfigHelper.saveFromIntent(this, getIntent());
        if (FeatureFlags.isEnabled()) {
            // Direct path: no splash delay and no initSdk.
            launchActivity(MainActi.class);
            finish();
        } else {
            initSdk();
        }
    }

    private void goToMainActivity() {
        Intent intent = new Intent();
        // Extras and data of the launching intent are copied onto the new explicit intent, so
        // whatever started this screen is passed on to MainActi.
        if (getIntentExtras() != null) {
            intent.putExtras(getIntentExtras());
        }
        if (getIntentData() != null) {
            intent.setData(getIntentData());
        }
        Logger.debug(TAG, "go MainActi");
        intent.setClass(this, MainActi.class);
        launchIntent(intent);
        finish();
    }

    private void goMainAfterDelay() {
        // Example: agreeing 1200 ms after creation posts the remaining 1800 ms on the main thread,
        // while agreeing after 5000 ms launches immediately. A delta of exactly 3000 ms takes the
        // posted path with a 0 ms delay.
        long deltaTime = System.currentTimeMillis() - startTime;
        if (deltaTime > splashDelayMs) {
            goToMainActivity();
        } else {
            MainThreadHelper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMainActivity();
                }
            }, splashDelayMs - deltaTime);
        }
    }

    private void openPrivacyPage(boolean showAppProtocol, boolean showPrivacy) {
        // Overwrites the stored consent flag with showAppProtocol. From the span this is false, so
        // opening the policy before agreeing keeps the dialog due on the next launch.
        KaihuPrefs.setPrivacyDialogShown(this, showAppProtocol);
        String path;
        // The URL resource depends on whether login is enabled in SdkConfigFlags; showPrivacy
        // appends ?from=about to it.
        if (SdkConfigFlags.checkLoginEnabled(getBaseContext())) {
            path = getResources().getString(R.string.uac_privacy_app_url);
        } else {
            path = getResources().getString(R.string.privacy_app_url);
        }
        String privacyUrl = path;
        if (showPrivacy) {
            privacyUrl += "?from=about";
        }

        IntentUtil.startIntent(this, BrowserActivity.createIntent(this,
                getResources().getString(R.string.kh_privacy_title), privacyUrl));
    }
}
