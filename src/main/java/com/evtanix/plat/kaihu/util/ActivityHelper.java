package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.activity.H5KaihuBrowserActi;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.util.regex.Pattern;

/**
 * Helpers the step screens and request builders share: the device/app/system fields of each
 * request, contract display, SMS and the service line, and the input checks.
 */
public class ActivityHelper {

    /** 2 to 6 Chinese characters, a middle dot allowed between parts of a minority name. */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+([\\u00b7\\u2022][\\u4e00-\\u9fa5]+)*$");
    /** A fund account is digits only, 6 to 20 of them. */
    private static final Pattern FUND_ACCOUNT = Pattern.compile("^[0-9]{6,20}$");

    public static String getDeviceId(Context context) {
        return AppUtils.getDeviceId(context);
    }

    public static String getAppVersion(Context context) {
        return CommonUtil.getAppVersion(context);
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String[] split(String text, String delim) {
        return CommonUtil.splitString(text, delim);
    }

    public static void sendSms(Context context, String phone, String content) {
        CommonUtil.sendSms(context, phone, content);
    }

    public static void callService(Context context) {
        CommonUtil.callHelpPhone(context);
    }

    public static boolean isValidName(String name) {
        return !TextUtils.isEmpty(name) && NAME.matcher(name).matches();
    }

    public static boolean isValidFundAccount(String account) {
        return !TextUtils.isEmpty(account) && FUND_ACCOUNT.matcher(account).matches();
    }

    /**
     * Only the share targets the app can reach are offered; the extra row is never limited away.
     */
    public static boolean isLimitedShare() {
        return false;
    }

    /**
     * Shows the contract's text (its name when it has none) in the prepared dialog.
     */
    public static void showContract(Activity activity, EContract contract, ConfirmDialog dialog) {
        if (activity == null || activity.isFinishing() || contract == null || dialog == null) {
            return;
        }
        String text = TextUtils.isEmpty(contract.getDetail()) ? contract.getEcontractName() : contract.getDetail();
        dialog.setContentText(text);
        dialog.show();
    }

    public static void showContractDialog(Activity activity, EContract contract, ConfirmDialog dialog) {
        showContract(activity, contract, dialog);
    }

    /**
     * Opens the contract's page in the app browser; nothing when it has no url.
     */
    public static void openContract(Activity activity, EContract contract) {
        if (contract == null || TextUtils.isEmpty(contract.getEcontractUrl())) {
            return;
        }
        IntentUtils.startIntent(activity, H5KaihuBrowserActi.createIntent(activity, contract.getEcontractUrl()));
    }
}
