/*
 * Frame layout hosting one ID card picture slot around an embedded UploadPicLayout.
 * onFinishInflate inflates the layout through the overridable inflateLayout, looks up its child
 * views, registers itself as their click listener and configures picLayout with the subclass's
 * action listener. Almost every click is turned into a click on picLayout. The fluent setters
 * forward configuration to picLayout. retry, lockAction/unlockAction and handleActivityResult
 * switch between the left view (no picture), the right view (picture present) and hidden views
 * with a locked button after a result has been accepted.
 */
package com.evtanix.plat.kaihu.view.uploadimg;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.component.CenterLockableButton;
import com.evtanix.plat.kaihu.manager.AccountManager2;
import com.evtanix.plat.kaihu.manager.OcrManager;
import com.evtanix.plat.kaihu.util.IdcardTipHelper;

import dalravex.exocrengine.EXIDCardResult;

import java.util.HashMap;
import java.util.Map;

public class UploadIdcardPoisLayout extends FrameLayout implements View.OnClickListener {
    private CenterLockableButton actionButton;
    /**
     * Defaults to -1; retry passes it to AccountManager2.clear to drop the stored data for this
     * card.
     */
    int cardType = -1;
    protected View leftView;
    OcrCallback ocrCallback;
    Map<String, String> ocrParams;
    protected UploadPicLayout picLayout;
    protected RelativeLayout tipLayout;
    protected View rightView;

    public static abstract class OcrCallback {
        public abstract int onOcrResult(int i, String str, String str2, Map<String, String> map, Map<String, String> map2);
    }

    /**
     * Subclasses override this, call super first, then restyle the views; it must add the children
     * before onFinishInflate looks them up.
     */
    protected void inflateLayout() {
        View.inflate(getContext(), 2131296434, this);
    }

    /**
     * Used once picLayout has accepted an activity result: both side views and the extra view are
     * hidden and the action button is locked.
     */
    private void hideViews() {
        findViewById(2131165473).setVisibility(8);
        this.rightView.setVisibility(8);
        this.leftView.setVisibility(8);
        this.actionButton.lock();
    }

    /**
     * Order: stored card data is cleared, the temp image is deleted and the cert state is set to
     * 3, the button gets its default text again, and finally the left view is shown.
     */
    public void retry() {
        AccountManager2.getInstance(getContext()).clear(this.cardType);
        this.picLayout.clearImage();
        resetButton();
        updateViews(false);
    }

    /**
     * Only acts when picLayout finds its temp file. The button is locked, then resetButton inside
     * unlockAction releases it, so after a restore the button is released with its default text
     * and the right view is shown.
     */
    public void lockAction() {
        if (this.picLayout.restoreImage()) {
            this.actionButton.lock();
            unlockAction();
        }
    }

    public void unlockAction() {
        this.picLayout.showImage();
        resetButton();
        updateViews(true);
    }

    @Override
    public void onClick(View v) {
        // Subclasses can override this branch; UploadIdcardNegaLayout passes false here instead.
        if (v.getId() == 2131165739) {
            IdcardTipHelper.showTip(getContext(), true);
        } else if (v.getId() == 2131165324) {
            this.picLayout.performClick();
        } else if (v.getId() == 2131165549 || v.getId() == 2131165559 || v.getId() == 2131165473) {
            this.picLayout.performClick();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must come before the findViewById calls below, because those views only exist once the
        // layout has been inflated into this frame.
        inflateLayout();
        this.leftView = findViewById(2131165549);
        this.leftView.setOnClickListener(this);
        this.rightView = findViewById(2131165559);
        this.rightView.setOnClickListener(this);
        this.actionButton = (CenterLockableButton) findViewById(2131165324);
        this.actionButton.setOnClickListener(this);
        this.tipLayout = (RelativeLayout) findViewById(2131165739);
        this.tipLayout.setOnClickListener(this);
        this.picLayout = (UploadPicLayout) findViewById(2131166041);
        // createPicListener is virtual, so a subclass's listener is installed here during
        // inflation.
        this.picLayout.setPlaceholder(false).setActionListener(createPicListener()).setImageSelectListener(new PoisImageSelectListener(this));
    }

    /**
     * ready=true shows the right view and hides the left one, false does the opposite; the view
     * with id 2131165473 is hidden in both cases.
     */
    private void updateViews(boolean ready) {
        if (ready) {
            this.leftView.setVisibility(8);
            this.rightView.setVisibility(0);
        } else {
            this.leftView.setVisibility(0);
            this.rightView.setVisibility(8);
        }
        findViewById(2131165473).setVisibility(8);
    }

    protected UploadPicLayout.ImageActionListener createPicListener() {
        return new PoisPicActionListener(this);
    }

    public UploadIdcardPoisLayout(Context context) {
        super(context);
    }

    public UploadIdcardPoisLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadIdcardPoisLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UploadIdcardPoisLayout setMaxSize(int size) {
        this.picLayout.setMaxWidth(size);
        return this;
    }

    protected void resetButton() {
        this.actionButton.setText(2131493484);
        this.actionButton.release();
    }

    public UploadIdcardPoisLayout setFileName(String name) {
        this.picLayout.setFileName(name);
        return this;
    }

    /**
     * A non-null permissionCallback makes picLayout route confirm through startOcr (unless OCR
     * mode is set) and send gallery results to OCR instead of uploading them.
     */
    public UploadIdcardPoisLayout setAutoLock(boolean autoLock) {
        if (autoLock) {
            this.picLayout.setPermissionCallback(new IdcardScanCallback(this));
        } else {
            this.picLayout.setPermissionCallback((OcrManager.Callback) null);
        }
        return this;
    }

    /**
     * The value becomes picLayout's maxHeight, which picLayout uses as its compression size limit.
     */
    public UploadIdcardPoisLayout setPermissionType(int type) {
        this.picLayout.setMaxHeight(type);
        return this;
    }

    public UploadIdcardPoisLayout setTitle(String title) {
        this.picLayout.setImageType(title);
        return this;
    }

    /**
     * Depends on certView reporting an upload, not on whether the temp file exists.
     */
    public boolean isPicReady() {
        return this.picLayout.hasImage();
    }

    public UploadIdcardPoisLayout setOcr(boolean ocr) {
        this.picLayout.setOcr(ocr);
        return this;
    }

    /**
     * The value becomes picLayout's requestCode, which names the temp file and is the request code
     * for the gallery pick.
     */
    public UploadIdcardPoisLayout setCropType(int type) {
        this.picLayout.setRequestCode(type);
        return this;
    }

    public UploadIdcardPoisLayout setStateListener(UploadPicLayout.StateListener listener) {
        this.picLayout.setStateListener(listener);
        return this;
    }

    public UploadIdcardPoisLayout setOcrCallback(OcrCallback callback) {
        this.ocrCallback = callback;
        return this;
    }

    /**
     * Builds upload fields from an OCR result; "local_ocr" is always "1". The validity period is
     * split on '-': "A-B" gives id_begindate "A" and id_enddate "B". A value with no hyphen, with
     * several hyphens, or like "A-" (split drops the trailing empty part) leaves both dates out.
     */
    public Map<String, String> buildOcrParams(EXIDCardResult result) {
        Map<String, String> map = new HashMap<>();
        map.put("local_ocr", "1");
        // A null result still returns a map holding only local_ocr.
        if (result == null) {
            return map;
        }
        // HashMap accepts null values, so a field the result leaves null is stored as a null
        // entry.
        map.put("client_name", result.d);
        map.put("id_no", result.c);
        map.put("id_address", result.f);
        map.put("issued_depart", result.i);
        String period = result.j;
        if (period != null) {
            String[] array = period.split("-");
            if (array.length == 2) {
                map.put("id_begindate", array[0]);
                map.put("id_enddate", array[1]);
            }
        }
        return map;
    }

    public void handleActivityResult(int requestCode, Intent data) {
        // A non-null bitmap means picLayout accepted and displayed an image.
        if (this.picLayout.onActivityResult(requestCode, data) != null) {
            hideViews();
        }
    }
}
