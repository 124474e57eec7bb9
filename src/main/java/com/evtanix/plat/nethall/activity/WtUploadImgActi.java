/*
 * Upload step for the ID-card photos in the entrust flow. Next opens the video notice page only
 * when every picture is ready and otherwise shows a toast. The click event is logged in both
 * cases, and the certificate section is hidden.
 */
package com.evtanix.plat.nethall.activity;

import android.os.Bundle;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.activity.UploadImgActivity;

/**
 * 上传身份证照片
 */
public class WtUploadImgActi extends UploadImgActivity {

    @Override
    protected void onNextClicked() {
        if (checkAllPicsReady()) {
            goTo(WtVideoBeforeacti.class);
        } else {
            toast(R.string.pic_not_all_set);
        }
        onEventWithQsName("kh_ywbl_btn_scsfzzp_next");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // 委托流程中不显示数字证书
        findViewById(R.id.shuzizhengshu).setVisibility(View.GONE);
    }
}
