/*
 * A caller gets an instance from create, sets the flags and callback, then calls signAll or sign.
 * These lead either to show, whose agree button calls requestSign, or straight to requestSign.
 * requestSign asks Analytics to sign and sends the handler's answer into finish, the one place
 * that closes the dialog, shows an error text and tells the callback. autoDismiss, skipSign and
 * agreeAll are read only when agree is pressed or the request is made, so changing them after show
 * still takes effect.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.Analytics;
import com.evtanix.plat.kaihu.model.EContract;
import com.evtanix.plat.kaihu.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.download.task.MessageHandler;

/**
 * Signing of the step pages' e-contracts. With the preview on, the contracts are listed in a
 * dialog (with the "read and agree" box when shown, which must be ticked); on agreement they are
 * signed on the server (AgreementSign, all at once when agreeAll) and the callback hears
 * onSigned; a cancel, or a failed signature (its message is shown), gives onCancel. skipSign: the
 * agreement alone completes the step.
 */
public class AgreementSignDialog {
    /**
     * The handler counts either of these message codes as a finished signature; any other code
     * reaching handleMessage is ignored and fires no callback.
     */
    private static final int SIGNED_ONE = 2051;
    private static final int SIGNED_ALL = 2049;

    private final Activity activity;
    private SignCallback callback;
    private boolean cancelable = true;
    private boolean agreeAll;
    private boolean skipSign;
    private boolean showCheckBox = true;
    private boolean showPreview = true;
    private boolean autoDismiss = true;
    /**
     * Holds only the latest dialog; show dismisses the previous one before replacing it, so two
     * never stack.
     */
    private ConfirmDialog dialog;

    private AgreementSignDialog(Activity activity) {
        this.activity = activity;
    }

    public static AgreementSignDialog create(Activity activity) {
        return new AgreementSignDialog(activity);
    }

    public interface SignCallback {
        void onSigned();

        void onCancel();
    }

    public void setCallback(SignCallback callback) {
        this.callback = callback;
    }

    public void setListener(SignCallback callback) {
        setCallback(callback);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setAgreeAll(boolean agreeAll) {
        this.agreeAll = agreeAll;
    }

    public void setSkipSign(boolean skipSign) {
        this.skipSign = skipSign;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    /**
     * false: the dialog stays up until the signature is answered.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void show(List<EContract> contracts) {
        // Null becomes an empty list, so the dialog then lists no contract names and only the
        // check box appears.
        final List<EContract> toSign = contracts == null ? new ArrayList<EContract>() : contracts;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding turned into pixels, e.g. a density of 3.0 gives 48 px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        for (EContract contract : toSign) {
            TextView name = new TextView(activity);
            name.setText("《" + contract.getEcontractName() + "》");
            content.addView(name);
        }
        final CheckBox agreeBox = new CheckBox(activity);
        agreeBox.setText(R.string.kaihu_agreement_direct_sign_check);
        agreeBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        content.addView(agreeBox);

        dismiss();
        dialog = new ConfirmDialog(activity, false);
        dialog.setTitleText(activity.getString(R.string.kaihu_agreement_list_title));
        dialog.setScrollContent(content);
        dialog.setCancelable(cancelable);
        // The dialog's own dismissal is off so that a click with the box unticked can refuse and
        // leave it open; closing is done here according to autoDismiss.
        dialog.setAutoDismiss(false);
        dialog.setPositiveButton(R.string.kaihu_agree_and_sign, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden box is never ticked, so the tick is demanded only while the box is
                // shown.
                if (showCheckBox && !agreeBox.isChecked()) {
                    ToastUtil.showText(activity, activity.getString(R.string.kaihu_agreement_direct_sign_check));
                    return;
                }
                if (autoDismiss) {
                    dismiss();
                }
                // skipSign reports onSigned with no server call and leaves the contracts' isSigned
                // flags unchanged.
                if (skipSign) {
                    finish(true, null);
                } else {
                    requestSign(toSign);
                }
            }
        });
        dialog.setNegativeButton(R.string.kh_str_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                finish(false, null);
            }
        });
        dialog.show();
    }

    /**
     * Signs the contracts; the dialog comes first only when the preview is on.
     */
    public void signAll(List<EContract> contracts) {
        // Without the preview nothing is shown, so cancelable, showCheckBox and the agreement tick
        // play no part.
        if (showPreview) {
            show(contracts);
        } else {
            requestSign(contracts);
        }
    }

    public void sign(EContract contract) {
        signAll(Collections.singletonList(contract));
    }

    private void requestSign(final List<EContract> contracts) {
        MessageHandler handler = new MessageHandler() {
            @Override
            public void handleMessage(int what, int taskId, Object obj) {
                if (what == SIGNED_ONE || what == SIGNED_ALL) {
                    // Contracts are marked before finish runs, so onSigned already sees them
                    // signed.
                    for (EContract contract : contracts) {
                        contract.isSigned = true;
                    }
                    finish(true, null);
                }
            }

            @Override
            public void handleError(int what, int taskId, Object obj) {
                // Every error reaches onCancel; its obj is shown as a toast only when it is a
                // String.
                finish(false, obj);
            }
        };
        Analytics analytics = Analytics.getInstance(activity);
        // agreeAll sends no list in the request, yet on success the given contracts are still
        // marked signed.
        if (agreeAll) {
            analytics.signAllContracts(handler);
        } else {
            analytics.signContracts(contracts, null, handler);
        }
    }

    private void finish(boolean signed, Object error) {
        // finish dismisses first, so with autoDismiss false the dialog closes once the signature
        // is answered.
        dismiss();
        if (error instanceof String) {
            ToastUtil.showText(activity, (String) error);
        }
        if (callback != null) {
            if (signed) {
                callback.onSigned();
            } else {
                callback.onCancel();
            }
        }
    }

    private void dismiss() {
        // Does nothing when no dialog exists yet or it is already closed, which lets finish and
        // show call it freely.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
