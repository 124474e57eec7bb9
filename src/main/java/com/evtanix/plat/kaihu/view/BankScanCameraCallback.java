/*
 * Receives scan results for a BankScanView. A camera failure opens a dialog that lists ways to
 * recover. A recognised card number, taken from the info's field g, is handed to the view's result
 * listener, and a failed or empty result only shows a toast asking for manual entry.
 */
package com.evtanix.plat.kaihu.view;

import android.text.TextUtils;

import com.evtanix.plat.kaihu.manager.BankCardScanner;
import com.evtanix.plat.kaihu.util.ToastUtil;

import dalravex.bankcard.EXBankCardInfo;

class BankScanCameraCallback implements BankCardScanner.ScanListener {
    
    final BankScanView view;
    
    BankScanCameraCallback(BankScanView view) {
        this.view = view;
    }
    
    @Override
    public void onCameraDenied() {
        // 提示相机拒绝使用
        ConfirmDialog hintDialog = new ConfirmDialog(view.getContext(), true);
        
        hintDialog.setTitleText("使用相机出现问题，可通过以下几种途径解决：\n"
                + "1.相机权限未开启，请进入系统设置开启相机权限\n"
                + "2.相机正被其他程序占用，重启手机再试\n"
                + "3.使用“从相册中选择”银行卡照片");
        hintDialog.show();
    }

    @Override
    public void onCardDetected(boolean success, EXBankCardInfo cardInfo) {
        // Short-circuit order matters: when success is false, cardInfo is never dereferenced, so a
        // null info on failure is tolerated.
        if (!success || TextUtils.isEmpty(cardInfo.g)) {
            ToastUtil.showToastText(view.getContext(), "识别失败，请手动输入");
        } else {
            // With no listener set, a successful result is dropped silently.
            if (view.resultListener != null) {
                view.resultListener.onResult(cardInfo.g);
            }
        }
    }
    
}
