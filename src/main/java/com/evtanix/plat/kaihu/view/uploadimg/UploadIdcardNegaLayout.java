/*
 * Variant of the ID card upload slot with its own background drawable, button label and picture
 * action listener. A tap on its tip view calls IdcardTipHelper.showTip with false, while the base
 * class passes true.
 */
package com.evtanix.plat.kaihu.view.uploadimg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.util.IdcardTipHelper;

public class UploadIdcardNegaLayout extends UploadIdcardPoisLayout {
    @Override
    protected void resetButton() {
        super.resetButton();
        ((TextView) findViewById(2131165324)).setText(2131493483);
    }

    @Override
    protected UploadPicLayout.ImageActionListener createPicListener() {
        return new NegaPicActionListener(this);
    }

    @Override
    protected void inflateLayout() {
        super.inflateLayout();
        // Applied after the base inflation because the background view and the label only exist
        // once the layout has been added.
        findViewById(2131165473).setBackgroundDrawable(getResources().getDrawable(2131099900));
        ((TextView) findViewById(2131165324)).setText(2131493710);
    }

    @Override
    public void onClick(View v) {
        // The same view id that the base class registers as tipLayout; it is caught here and every
        // other id falls through to the base handler.
        if (v.getId() == 2131165739) {
            IdcardTipHelper.showTip(getContext(), false);
        } else {
            super.onClick(v);
        }
    }

    public UploadIdcardNegaLayout(Context context) {
        super(context);
    }

    public UploadIdcardNegaLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadIdcardNegaLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
