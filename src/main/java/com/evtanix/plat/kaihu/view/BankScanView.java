/*
 * Image view that initialises the ScanManager singleton with the app's scan configuration when
 * attached and releases it when detached. Clicks go to a BankScanClickListener built around this
 * view, and pickImage opens the system gallery for a result. The package-private fields can be
 * read and set by the listener classes in this package; managerListener is created with this view
 * as its argument.
 */
package com.evtanix.plat.kaihu.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.manager.AppConfigManager;
import com.evtanix.plat.kaihu.manager.ScanManager;
import com.evtanix.plat.kaihu.util.ActivityLauncher;
import com.evtanix.plat.kaihu.util.ClickHelper;
import com.evtanix.plat.kaihu.util.ToastUtils;

public class BankScanView extends ImageView {
    boolean pickEnabled = false;
    ResultListener resultListener;
    ScanManager.Listener managerListener = new BankScanCallback(this);

    public interface ResultListener {
        void onResult(String str);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped in layout-editor preview, where no scan configuration is loaded; the release on
        // detach runs in both cases.
        if (!isInEditMode()) {
            ScanManager.getInstance().init(getContext(), AppConfigManager.getInstance(getContext()).getScanConfig());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ScanManager.getInstance().release();
    }

    public BankScanView(Context context) {
        this(context, null);
    }

    public BankScanView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BankScanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registered in the three-argument constructor, which the other two constructors reach
        // through this(...), so every instance gets the listener.
        ClickHelper.setClickListener(this, new BankScanClickListener(this));
    }

    final void pickImage(Context target) {
        Intent pickIntent = new Intent("android.intent.action.PICK");
        pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            // The picked image comes back to the target's result handling under request code 4132.
            ActivityLauncher.startForResult(target, pickIntent, 4132);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Reached when no installed app can handle the gallery pick intent; the exception is
            // logged and a toast is shown.
            ToastUtils.showRes(target, 2131493577);
        }
    }
}
