/*
 * Routes the scan-choice dialog's buttons: the second button starts a camera scan with the view's
 * connection listener, the first opens image picking, and any other id does nothing.
 */
package com.evtanix.plat.kaihu.view;

import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.BankCardScanner;

/**
 * 银行卡扫描dialog点击事件监听器
 */
class BankScanDialogClickListener implements View.OnClickListener {
    
    final BankScanClickListener owner;
    
    BankScanDialogClickListener(BankScanClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ( R.id.tv_btn2 == id ) {
            BankCardScanner.getInstance().startScan(owner.view.getContext(), owner.view.connectionListener);
        } else if ( R.id.tv_btn1 == id){
            owner.view.pickImage(owner.view.getContext());
        }
    }
    
}
