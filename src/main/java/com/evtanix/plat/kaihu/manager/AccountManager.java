/*
 * Static lookups of per-broker switches for the step screens, each answered by one call: most go
 * to DeviceUtil, two read the broker object from QsManager, one asks ThsAccountManager, one strips
 * a version string and one is a constant. Many differently named switches share one DeviceUtil
 * answer, so brokers flagged customised or special get whole groups on or off at once.
 */
package com.evtanix.plat.kaihu.manager;

import android.content.Context;

import com.evtanix.plat.kaihu.account.ThsAccountManager;

/**
 * The broker switches of the khstep screens. They are answered from the current broker like
 * DeviceUtil's (same tables); where a khstep screen asks under another name what its activity/
 * twin asks DeviceUtil, the answer is DeviceUtil's.
 */
public class AccountManager {

    /**
     * getName, getQsName and getAccountName all return the same broker name.
     */
    public static String getName(Context context) {
        return DeviceUtil.getQsName(context);
    }

    public static String getQsName(Context context) {
        return DeviceUtil.getQsName(context);
    }

    public static String getAccountName(Context context) {
        return DeviceUtil.getQsName(context);
    }

    /** The host's user is logged in. */
    public static boolean isLoggedIn(Context context) {
        // The context is not read; the answer comes from ThsAccountManager alone.
        return ThsAccountManager.isLoggedIn();
    }

    /** A version name as a comparable number: its digits only ("5.20.04" gives "52004"). */
    public static String toVersionNumber(String versionName) {
        // Delegates to QsChecker, so its handling of null or digit-free names applies here.
        return QsChecker.stripNonDigits(versionName);
    }

    /** The broker takes the passwords encrypted. */
    public static boolean isEncryptEnabled(Context context) {
        // Unlike the DeviceUtil switches, this one and isFundAccount read flags from the current
        // broker object that QsManager returns.
        return QsManager.getQs(context).isNeedEncryptPW();
    }

    /** The broker opens fund accounts too. */
    public static boolean isFundAccount(Context context) {
        return QsManager.getQs(context).isShowAijijin();
    }

    /**
     * From here to isRetryable each switch reads a DeviceUtil method of another name, so changing
     * that DeviceUtil answer changes the khstep screen too, as isLongWait follows
     * isLongSmsInterval.
     */
    public static boolean isLongWait(Context context) {
        return DeviceUtil.isLongSmsInterval(context);
    }

    public static boolean isStrictPwdRule(Context context) {
        return DeviceUtil.isStrictDigitRule(context);
    }

    public static boolean isReopenAllowed(Context context) {
        return DeviceUtil.isReOpenFinish(context);
    }

    public static boolean useSmallPicHeight(Context context) {
        return DeviceUtil.isSmallPicSize(context);
    }

    public static boolean useLowPicWidth(Context context) {
        return DeviceUtil.isLowPicQuality(context);
    }

    /**
     * isStrictMode returns the resetBothOnFileError answer and nothing else.
     */
    public static boolean isStrictMode(Context context) {
        return DeviceUtil.resetBothOnFileError(context);
    }

    public static boolean isAccountInputLimited(Context context) {
        return DeviceUtil.isRestrictedDevice(context);
    }

    public static boolean isGongshangNoAccount(Context context) {
        return DeviceUtil.isChangchengGongshangEnabled(context);
    }

    public static boolean isOpenedForResult(Context context) {
        return DeviceUtil.isResultMode(context);
    }

    public static boolean isSimpleMode(Context context) {
        return DeviceUtil.isSkipEContractQs(context);
    }

    public static boolean isDirectApplyResult(Context context) {
        return DeviceUtil.isPlainResultQs(context);
    }

    public static boolean isRiskResultDetailMode(Context context) {
        return DeviceUtil.isRiskDetailEnabled(context);
    }

    public static boolean isApplyCheckRequired(Context context) {
        return DeviceUtil.needCheckVisit(context);
    }

    public static boolean skipAgreementSign(Context context) {
        return DeviceUtil.isManualAgreement(context);
    }

    public static boolean isRetryable(Context context) {
        return DeviceUtil.isRetryEnabled(context);
    }

    /**
     * From here to isThirdParty each switch returns DeviceUtil.isCustomised, the same answer
     * AccountConfig.isOtherInputEnabled gives, except hasContractEntry; a customised broker gets
     * all of them on, any other broker all off, and giving a broker only one of them means
     * changing what that switch reads.
     */
    public static boolean isSpecialSign(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isAutoSignable(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isSignFlowEnabled(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isSingleContractSign(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isShowMobileTips(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isCustomNotice(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isShowCashNotice(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isNeedExchangeKind(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isShowCheckLayout(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isShowEncryptTips(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    /**
     * isConfirmFormCustomized, isBankConfirmForm and the three isAlt names below are five names
     * for one answer.
     */
    public static boolean isConfirmFormCustomized(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isBankConfirmForm(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isAltConfirmForm(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isAltConfirmLayout(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isAltConfirmStyle(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isFragmentMode(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean needBindBankConfirm(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean needIdcardContract(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean needIdentityCheck(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean needPicStateListener(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean resetAgreementCheck(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isAgreeUncheckedDefault(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean useAltBoundTip(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isBranchSelectable(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isPersonApply(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    /**
     * These risk switches follow isCustomised while isRiskResultDetailMode above follows
     * isRiskDetailEnabled, so the two are asked separately.
     */
    public static boolean isPersonalRiskTest(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isInvestorAssessment(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean hasCustomRiskResult(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isRiskTestCountLimited(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isNewTaxLayout(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean needsTaxNotice(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean showsEduTips(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    /**
     * Off, so the tax step shows its resident options, which the customised brokers' tax step asks
     * for, and no corner contract entry (on, it hides the options and shows that entry).
     */
    public static boolean hasContractEntry(Context context) {
        return false;
    }

    public static boolean needsSubmitConfirm(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean hasRightSubmit(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    /**
     * The nine tax and resident checks from here to isCertNoTaxId all turn on together for a
     * customised broker.
     */
    public static boolean checksTaxIdentity(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean checksResidentIdentity(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean checksTaxResident(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean checksResidentType(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean checksResidentStatus(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean checksNonResident(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean choosesCountryReason(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean hasStatusNotice(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isCertNoTaxId(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    /**
     * isBasicAccount, isLimitedAccount, isProAccount and isMarginAccount are all true together for
     * a customised broker, so a screen testing them in turn takes the first branch it checks.
     */
    public static boolean isBasicAccount(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isLimitedAccount(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isProAccount(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isMarginAccount(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    public static boolean isThirdParty(Context context) {
        return DeviceUtil.isCustomised(context);
    }

    /**
     * From here to the end each switch returns DeviceUtil.isSpecial, the answer
     * AccountConfig.isOtherInputRequired gives; a special broker gets all twelve, both
     * isOfStockHidden and isOfStockDisabled among them.
     */
    public static boolean isNoSign(Context context) {
        return DeviceUtil.isSpecial(context);
    }

    public static boolean isHideNotice(Context context) {
        return DeviceUtil.isSpecial(context);
    }

    public static boolean isNoticeDisabled(Context context) {
        return DeviceUtil.isSpecial(context);
    }

    public static boolean isSignSilently(Context context) {
        return DeviceUtil.isSpecial(context);
    }

    public static boolean hideAgreementCheckBox(Context context) {
        return DeviceUtil.isSpecial(context);
    }

    public static boolean isDirectOpen(Context context) {
        return DeviceUtil.isSpecial(context);
    }

    public static boolean hidesTaxOptions(Context context) {
        return DeviceUtil.isSpecial(context);
    }

    public static boolean isOfStockHidden(Context context) {
        return DeviceUtil.isSpecial(context);
    }

    public static boolean isOfStockDisabled(Context context) {
        return DeviceUtil.isSpecial(context);
    }

    public static boolean isCorpOpenAccount(Context context) {
        return DeviceUtil.isSpecial(context);
    }

    public static boolean isHkAccount(Context context) {
        return DeviceUtil.isSpecial(context);
    }

    public static boolean isDirectSign(Context context) {
        return DeviceUtil.isSpecial(context);
    }
}
