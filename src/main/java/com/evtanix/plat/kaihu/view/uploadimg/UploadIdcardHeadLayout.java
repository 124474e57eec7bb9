/*
 * Variant of the ID card upload slot that enlarges its preview container, swaps its background
 * drawable and button label, and supplies its own picture action listener. The tip layout is
 * hidden at each stage (inflation, retry and the end of inflation). Only the last of these can
 * take effect on first creation, because the base class assigns tipLayout after it calls
 * inflateLayout.
 */
package com.evtanix.plat.kaihu.view.uploadimg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class UploadIdcardHeadLayout extends UploadIdcardPoisLayout {
    /**
     * tipLayout is still null while the base onFinishInflate runs inflateLayout, so the check
     * makes that early call do nothing.
     */
    private void hideTipLayout() {
        RelativeLayout relativeLayout = this.tipLayout;
        if (relativeLayout != null) {
            relativeLayout.setVisibility(8);
        }
    }

    @Override
    protected void resetButton() {
        // The base sets the default label and releases the button; this view's label then replaces
        // that text.
        super.resetButton();
        ((TextView) findViewById(2131165324)).setText(2131493482);
    }

    @Override
    protected UploadPicLayout.ImageActionListener createPicListener() {
        return new HeadPicActionListener(this);
    }

    @Override
    protected void inflateLayout() {
        super.inflateLayout();
        // Runs after the base layout has been inflated, so the container exists; its size comes
        // from dimension resources rather than the XML.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(2131165403);
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        params.height = getResources().getDimensionPixelOffset(2131034455);
        params.width = getResources().getDimensionPixelOffset(2131034389);
        relativeLayout.setLayoutParams(params);
        findViewById(2131165473).setBackgroundDrawable(getResources().getDrawable(2131099901));
        ((TextView) findViewById(2131165324)).setText(2131493708);
        hideTipLayout();
    }

    @Override
    public void retry() {
        // The base retry clears stored card data and the image and calls the overridden
        // resetButton before showing the left view. Another label is then set and the tip is
        // hidden again.
        super.retry();
        ((TextView) findViewById(2131166017)).setText(2131493051);
        hideTipLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.picLayout.setPlaceholder(false);
        // The call that actually hides the tip on first creation, because tipLayout has now been
        // assigned by the base onFinishInflate.
        hideTipLayout();
    }

    public UploadIdcardHeadLayout(Context context) {
        super(context);
    }

    public UploadIdcardHeadLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadIdcardHeadLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
