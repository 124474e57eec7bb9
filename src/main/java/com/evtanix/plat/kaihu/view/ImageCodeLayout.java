/*
 * A layout that swaps between three children: the code image, a refresh hint and a progress bar,
 * so exactly one is showing at a time. The children are inflated and looked up in onFinishInflate.
 * For this reason setBitmap, showLoading and showRetry need the layout to have been inflated from
 * XML first. The click listener is set on the whole layout.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ralvilix.chinastockopenaccount.R;

public class ImageCodeLayout extends RelativeLayout{

    /**
     * These three fields stay null until onFinishInflate runs.
     */
    private ImageView imageView;
    private TextView textView;
    private ProgressBar progressBar;

    public ImageCodeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // attachToRoot is true, so the inflated children become children of this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_image_code, this, true);
        imageView = (ImageView) findViewById(R.id.image_code);
        textView = (TextView) findViewById(R.id.text_refresh_hint);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    public ImageCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A tap on the code image (to fetch a new one) goes to the listener. */
    public void setListener(View.OnClickListener listener) {
        // The listener is attached to the layout itself, so a tap anywhere on it is reported,
        // whether it shows the image, the hint or the spinner.
        setOnClickListener(listener);
    }

    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        show(imageView);
    }

    public void showLoading() {
        show(progressBar);
    }

    /** Shows the "tap to refresh" hint in place of the image. */
    public void showRetry() {
        show(textView);
    }

    /**
     * The view passed in becomes VISIBLE and the other two become GONE. Example: show(progressBar)
     * hides both the image and the hint.
     */
    private void show(View shown) {
        imageView.setVisibility(shown == imageView ? View.VISIBLE : View.GONE);
        textView.setVisibility(shown == textView ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(shown == progressBar ? View.VISIBLE : View.GONE);
    }
}
