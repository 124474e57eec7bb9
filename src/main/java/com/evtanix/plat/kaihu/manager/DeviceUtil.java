package com.evtanix.plat.kaihu.manager;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.database.HistoryDbManager;
import com.evtanix.plat.kaihu.model.Qs;
import com.evtanix.plat.kaihu.storage.AppPaths;
import com.evtanix.plat.kaihu.storage.ClientCache;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.util.DeviceInfoUtil;
import com.evtanix.plat.kaihu.util.SettingsUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Per-broker switches of the step screens, all answered from the current broker (the Qs kept by
 * QsManager):
 * - a broker named by the switch is known by its acronym ("acronym" of the broker record), e.g.
 *   isPingAn is "pa...";
 * - switches the broker record carries (sign agreement, install cert, single video, ...) read it;
 * - switches the video code ties to broker ids use those ids (rate mode 343, hang-up 55, local
 *   reopen 15/191/195/110, progress query 59);
 * - the other customisations are on for the brokers of the customised-opening table
 *   (QsCodeTable.cainQsIds), the device restrictions for the special brokers (specialQsIds).
 */
public class DeviceUtil {

    private static DeviceUtil instance;

    public static synchronized DeviceUtil getInstance() {
        if (instance == null) {
            instance = new DeviceUtil();
        }
        return instance;
    }

    public void saveQs(Context context, Qs qs) {
        QsManager.saveQs(context, qs);
    }

    public void setQs(Context context, Qs qs) {
        SettingsUtil.saveQs(context, qs);
    }

    // ---- the current broker ----

    public static Qs getQs(Context context) {
        return QsManager.getQs(context);
    }

    public static Qs getCurrentQs(Context context) {
        return QsManager.getQs(context);
    }

    public static String getQsId(Context context) {
        return QsManager.getQsId(context);
    }

    public static String getQsName(Context context) {
        return QsManager.getQs(context).getName();
    }

    /** Agreements are kept per broker, without variant letters or version suffix. */
    public static String getAgreementQsId(Context context) {
        return QsManager.getCleanQsId(context);
    }

    public static String getUserId(Context context) {
        return KaihuPrefs.getUserId(context);
    }

    /** The return visit is asked for by the opening's client id. */
    public static String getVisitId(Context context) {
        return ClientCache.getClientId(context);
    }

    public static String getOpenAccountParam(Context context) {
        return getQsId(context);
    }

    public static String getSignAgreementParam(Context context) {
        return getQsId(context);
    }

    public static String getThirdPartyInfo(Context context) {
        return getQsId(context);
    }

    /**
     * The step last recorded for this broker: the row of the current phone, else the newest row
     * of the broker; "" when the broker has none.
     */
    public static String getProgress(Context context) {
        String progress = "";
        String phone = AppPaths.getPhone(context);
        Cursor cursor = HistoryDbManager.getInstance(context).queryHistory(getQsId(context));
        try {
            int phoneIndex = cursor.getColumnIndex("phone_no");
            int stepIndex = cursor.getColumnIndex("curr_step");
            boolean first = true;
            while (cursor.moveToNext()) {
                String step = cursor.getString(stepIndex);
                if (first) {
                    progress = step;
                    first = false;
                }
                if (phone != null && phone.equals(cursor.getString(phoneIndex))) {
                    progress = step;
                    break;
                }
            }
        } finally {
            cursor.close();
        }
        return progress == null ? "" : progress;
    }

    public static Config getConfig(Context context) {
        return new Config(context);
    }

    public static Config getQsConfig(Context context) {
        return new Config(context);
    }

    public static Config getAccount(Context context) {
        return new Config(context);
    }

    public static Config getProvinceSetting(Context context) {
        return new Config(context);
    }

    /** The current broker's settings as the screens ask for them. */
    public static class Config {
        private final Context context;
        private final Qs qs;

        Config(Context context) {
            this.context = context;
            this.qs = QsManager.getQs(context);
        }

        /** The terminal the opening runs on: this device. */
        public String getTermId() {
            return DeviceInfoUtil.getUniqueDeviceId(context);
        }

        public boolean isEContractEnabled() {
            return qs.needSignAgreement();
        }

        public boolean isNeedSign() {
            return qs.needSignAgreement();
        }

        public boolean supportsSingleVideo() {
            return qs.isSupportSingleVideo();
        }

        public String getOpenTime() {
            return qs.getKaihuTime();
        }

        public boolean isAijijinEnabled() {
            return qs.isShowAijijin();
        }

        public boolean isHeadPhotoRequired() {
            return qs.isShowKhHeadpic();
        }

        /** The broker takes the passwords encrypted ("1") or plain ("0"). */
        public String getPasswordParam() {
            return qs.isNeedEncryptPW() ? "1" : "0";
        }

        /** Customised brokers ask for a fund password other than the trade password. */
        public boolean isPwdSameHint() {
            return isCustomised(context);
        }
    }

    // ---- table lookups ----

    /** The current broker id, digits only and without version suffix (e.g. "59h" gives "59"). */
    private static String cleanQsId(Context context) {
        return QsChecker.stripVersionSuffix(QsChecker.stripNonDigits(getQsId(context)));
    }

    static boolean isQs(Context context, String... qsIds) {
        return Arrays.asList(qsIds).contains(cleanQsId(context));
    }

    static boolean isCustomised(Context context) {
        return QsChecker.cainQsIdList.contains(cleanQsId(context));
    }

    static boolean isSpecial(Context context) {
        return QsChecker.specialQsIdList.contains(cleanQsId(context));
    }

    /** The broker's acronym (e.g. "pazq") begins with the initials of the name. */
    static boolean isNamed(Context context, String initials) {
        String acronym = getQs(context).getQsPinyin();
        return !TextUtils.isEmpty(acronym) && acronym.toLowerCase(Locale.ROOT).startsWith(initials);
    }

    private static final List<String> LOCAL_RESTART_IDS = Arrays.asList("15");
    private static final List<String> LOCAL_REOPEN_IDS = Arrays.asList("191", "195");
    private static final List<String> LOCAL_REFRESH_IDS = Arrays.asList("110");

    // ---- named brokers ----

    public static boolean isPingAn(Context context) {
        return isNamed(context, "pa");
    }

    public static boolean isDongbei(Context context) {
        return isNamed(context, "db");
    }

    public static boolean isHx(Context context) {
        return isNamed(context, "hx");
    }

    public static boolean isHj(Context context) {
        return isNamed(context, "hj");
    }

    public static boolean isCaiFu(Context context) {
        return isNamed(context, "cf");
    }

    public static boolean isCf(Context context) {
        return isCaiFu(context);
    }

    public static boolean isYingTai(Context context) {
        return isNamed(context, "yt");
    }

    public static boolean isYt(Context context) {
        return isYingTai(context);
    }

    public static boolean isDcChannel(Context context) {
        return isNamed(context, "dc");
    }

    // ---- video ----

    public static boolean useHxLayout(Context context) {
        return isHx(context);
    }

    /** The second local preview layout (surface_local_ll_wanlian). */
    public static boolean useAltLocalView(Context context) {
        return isNamed(context, "wl");
    }

    /** The exit command goes to every user of the room, and the rates are polled. */
    public static boolean isRateMode(Context context) {
        return isQs(context, "343");
    }

    /** The home key ends the call. */
    public static boolean isHangUpMode(Context context) {
        return isQs(context, "55");
    }

    public static boolean needsLocalRestart(Context context) {
        return LOCAL_RESTART_IDS.contains(cleanQsId(context));
    }

    public static boolean needsLocalReopen(Context context) {
        return LOCAL_REOPEN_IDS.contains(cleanQsId(context));
    }

    public static boolean needsLocalRefresh(Context context) {
        return LOCAL_REFRESH_IDS.contains(cleanQsId(context));
    }

    /** Brokers of server "1" (qs_belong_server) keep the call page open for a retry. */
    public static boolean isRetryEnabled(Context context) {
        return getQs(context).isCaiRenHui();
    }

    public static boolean useNewVideoLayout(Context context) {
        return getQs(context).isNewInterface();
    }

    public static boolean useNewVideoQueue(Context context) {
        return getQs(context).isNewInterface();
    }

    public static boolean isAutoKaihu(Context context) {
        return getQs(context).isCanStartVideo();
    }

    // ---- flow and signing ----

    public static boolean isNewFlow(Context context) {
        return getQs(context).isNewInterface();
    }

    public static boolean isOldFlow(Context context) {
        return getQs(context).isCommonInterface();
    }

    public static boolean needSignAgreement(Context context) {
        return getQs(context).needSignAgreement();
    }

    public static boolean needInstallCert(Context context) {
        return getQs(context).isNeedInstallCert();
    }

    /** The only broker whose detail offers the progress query. */
    public static boolean canQueryProgress(Context context) {
        return isQs(context, "59");
    }

    public static boolean isSignRequired(Context context) {
        return isCustomised(context);
    }

    public static boolean isBatchSign(Context context) {
        return isCustomised(context);
    }

    public static boolean isVip(Context context) {
        return isCustomised(context);
    }

    public static boolean isRegistered(Context context) {
        return isCustomised(context);
    }

    public static boolean isAllowed(Context context) {
        return isCustomised(context);
    }

    public static boolean isManualAgreement(Context context) {
        return isCustomised(context);
    }

    public static boolean isTokenSign(Context context) {
        return isCustomised(context);
    }

    public static boolean isContractSign(Context context) {
        return !isTokenSign(context);
    }

    public static boolean isSkipEContractQs(Context context) {
        return isSpecial(context);
    }

    public static boolean isPlainResultQs(Context context) {
        return isSpecial(context);
    }

    public static boolean isServerSignQs(Context context) {
        return isCustomised(context);
    }

    public static boolean isRemoteSignQs(Context context) {
        return getQs(context).isSidiServer();
    }

    public static boolean isLimitedBankQs(Context context) {
        return isSpecial(context);
    }

    public static boolean hideCertAgreement(Context context) {
        return !getQs(context).isNeedInstallCert();
    }

    /** The screen was opened for a result: it hands its result back instead of going on. */
    public static boolean isResultMode(Context context) {
        return context instanceof Activity && ((Activity) context).getCallingActivity() != null;
    }

    public static boolean needCheckVisit(Context context) {
        return isCustomised(context);
    }

    public static boolean needCardCheck(Context context) {
        return isCustomised(context);
    }

    public static boolean isReOpenFinish(Context context) {
        return isCustomised(context);
    }

    public static boolean isShowOpenFinish(Context context) {
        return isCustomised(context);
    }

    // ---- forms and pages ----

    public static boolean isFreeTipHidden(Context context) {
        return isSpecial(context);
    }

    public static boolean needMinority(Context context) {
        return isCustomised(context);
    }

    public static boolean needPostCode(Context context) {
        return isCustomised(context);
    }

    public static boolean needContactAddr(Context context) {
        return isCustomised(context);
    }

    public static boolean needAssets(Context context) {
        return isCustomised(context);
    }

    public static boolean isAsyncCheck(Context context) {
        return isCustomised(context);
    }

    public static boolean isStrictDigitRule(Context context) {
        return isCustomised(context);
    }

    public static boolean isRiskRetestEnabled(Context context) {
        return isCustomised(context);
    }

    public static boolean isRiskDetailEnabled(Context context) {
        return isSpecial(context);
    }

    public static boolean isChuangyebanEnabled(Context context) {
        return isCustomised(context);
    }

    public static boolean isFundAccountEnabled(Context context) {
        return getQs(context).isShowAijijin();
    }

    public static boolean isChangchengGongshangEnabled(Context context) {
        return isCustomised(context);
    }

    public static boolean isLongSmsInterval(Context context) {
        return isSpecial(context);
    }

    public static boolean isLowPicQuality(Context context) {
        return isSpecial(context);
    }

    public static boolean isSmallPicSize(Context context) {
        return isSpecial(context);
    }

    public static boolean isCompressPicEnabled(Context context) {
        return isCustomised(context);
    }

    public static boolean resetBothOnFileError(Context context) {
        return isCustomised(context);
    }

    public static boolean isSpecialDevice(Context context) {
        return isSpecial(context);
    }

    public static boolean isRestrictedDevice(Context context) {
        return isSpecial(context);
    }
}
