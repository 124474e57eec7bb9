/*
 * Runs a local bank-card scan for the web page. reqApp checks three things: local card OCR must be
 * enabled, the channel must qualify, and the device model must not be excluded. It then requests
 * the camera, and startCapture inflates a scan overlay and hands it to the b_2 singleton with this
 * task as the l callback. When a card is detected, onBankCardDetected stops the mask drawing and
 * replies with the card fields as a map. If a check fails, the page gets rspUnSupportWeb instead.
 * ocrMaskView is set only in startCapture, and getRectByOrientation and the detection callback
 * dereference it.
 */
package com.evtanix.plat.kaihu.jsbridge.H5KhTask;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.evtanix.permission.requester.PermissionResult;
import com.evtanix.permission.requester.PermissionResultListener;
import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.support.KaihuManager;
import com.evtanix.plat.kaihu.util.KaiHuLogger;
import com.evtanix.plat.kaihu.util.PermissionUtils;
import com.evtanix.plat.kaihu.util.ThreadUtil;
import com.evtanix.plat.kaihu.util.ToastUtil;
import com.evtanix.plat.kaihu.view.ConfirmDialog;
import com.evtanix.plat.kaihu.view.OcrMaskView;

import dalravex.bankcard.EXBankCardInfo;
import dalravex.bankcard.b_2;
import dalravex.bankcard.l;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class BankPhotoTask extends WebKhTask implements l {
    private OcrMaskView ocrMaskView;

    /**
     * Shows the settings dialog with the camera hint only while the camera permission is still not
     * granted. This path sends no reply to the web page.
     */
    private void doBankPermissionRefuse() {
        if (PermissionUtils.isCameraNotGranted(mActi)) {
            PermissionUtils.showPermissionSettingDialog(mActi, null, mActi.getString(R.string.kaihu_permission_set_camera), null);
        }
    }

    /**
     * True for the exact channel "kaihu_plugin" or any channel starting with "gpkh_app_android".
     * For example, "gpkh_app_android_x" passes but "kaihu_plugin2" does not.
     */
    private boolean isAuthorizeChannel() {
        return "kaihu_plugin".equals(StatUtil.getChannel(mActi))
                || StatUtil.getChannel(mActi).startsWith("gpkh_app_android");
    }

    private void startCapture() {
        View contentView = mActi.getLayoutInflater().inflate(R.layout.kaihu_layout_ocr_scan, null);

        ocrMaskView = (OcrMaskView) contentView.findViewById(R.id.ocr_mask_view);
        // 5: bank card mode
        ocrMaskView.setCardType(5, true);
        // The hint text becomes visible only if the mask reports the type just set; otherwise it
        // keeps the layout's own visibility.
        if(ocrMaskView.getCardType() == 5){
            contentView.findViewById(R.id.ocr_bank_tv).setVisibility(View.VISIBLE);
        }

        // The back button makes the same b_2.h().X() call that startCapture, the detection
        // callback and onDestory also make.
        contentView.findViewById(R.id.ocr_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b_2.h().X();
            }
        });

        // The overlay and settings go to the b_2 singleton first, and O, which receives this task
        // as the l callback together with the activity, comes last.
        b_2.h().V(contentView);
        b_2.h().W(false);
        b_2.h().S("com.evtanix.plat.kaihu");
        b_2.h().T(b_2.b_3.onlyLandscapeLeft);
        b_2.h().Q(true);
        b_2.h().X();
        b_2.h().O(this, mActi);
    }

    @Override
    public void invalideView(int i) {

    }

    /**
     * Returns the mask's clip rectangle whatever the orientation; the argument is ignored.
     */
    @Override
    public Rect getRectByOrientation(int orientation) {
        return ocrMaskView.getClipRect();
    }

    @Override
    public void onLightChanged(float light) {

    }

    @Override
    public void onBankCardDetected(Parcelable cardInfo) {

        // stopDrawing touches a view, so it is posted to the main thread whichever thread delivers
        // this callback.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ocrMaskView.stopDrawing();
            }
        });

        // A null cardInfo sends nothing to the page, but the N(false) and X() calls after this
        // block run for both outcomes.
        if (cardInfo != null) {
            b_2.h().N(false);
            // The cast expects the detector to pass an EXBankCardInfo; any other Parcelable would
            // throw ClassCastException here.
            EXBankCardInfo bankInfo = (EXBankCardInfo) cardInfo;
            KaiHuLogger.debug("BankPhotoTask", bankInfo.toString());

            // The five card fields go out as one map through rspParamWeb; HashMap keeps a null
            // field as a null value.
            final Map<String, String> param = new HashMap<String, String>();
            param.put("number", bankInfo.k);
            param.put("cardType", bankInfo.m);
            param.put("bankName", bankInfo.j);
            param.put("cardName", bankInfo.l);
            param.put("valid", bankInfo.n);
            rspParamWeb(param);

        }
        b_2.h().N(false);
        b_2.h().X();

    }

    @Override
    public void onDestory() {
        super.onDestory();
        b_2.h().X();
    }

    @Override
    public void onBack() {

    }

    @Override
    public void reqApp() throws JSONException {
        super.reqApp();

        // Only when all three checks pass does the camera result choose between startCapture and
        // the settings prompt. A model equal to "PGU110" always gets the unsupported reply.
        if (KaihuManager.getInstance().isCardLocalOcrEnabled(mActi)
                && isAuthorizeChannel() && !Build.MODEL.equals("PGU110")) {
            PermissionUtils.requestCamera((FragmentActivity) mActi, new PermissionResultListener() {
                @Override
                public void onResult(@NonNull PermissionResult permissionResult) {
                    if (permissionResult.isAllGranted()) {
                        startCapture();
                    } else {
                        doBankPermissionRefuse();
                    }
                }

                public void onException(@NonNull Exception e) {

                }
            });
        } else {
            rspUnSupportWeb();
        }
    }

    @Override
    public void onCameraDenied() {
        // Shows a confirm dialog with the kaihu_camera_not_free text; the web page is not answered
        // here.
        ConfirmDialog dialog = new ConfirmDialog(mActi, true);
        dialog.setContentRes(R.string.kaihu_camera_not_free);
        dialog.show();
    }


    @Override
    public void onTimeOut(Bitmap bitmap) {
        // The bitmap is ignored; only a toast is shown, and no new scan is started here.
        ToastUtil.showText(mActi, "识别超时，请重新识别");
    }

}
