/*
 * Sends the bank signing request through requestManager with the bank code, name, hasAvailBank
 * flag, the current Qs id and the bank id turned into a string.
 */
package com.evtanix.plat.kaihu.activity;

import com.evtanix.plat.kaihu.manager.DeviceUtil;
import com.evtanix.plat.kaihu.model.BankInfo;

/**
 * 新的三方存管页面
 *
 */
public class NewThreePartyActi extends ThreePartyActi {

    @Override
    protected void sendBankSignRequest(BankInfo currentBank, String realName, String hasAvailBank) {
        requestManager.requestBankSign(getHandler(), currentBank.getBankCode(), realName,
                hasAvailBank, DeviceUtil.getCurrentQs(that).getQsId(), "" + currentBank.getBankId());
    }
}
