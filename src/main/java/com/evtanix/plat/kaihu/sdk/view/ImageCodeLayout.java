/*
 * A container that, once inflated from XML, inflates `ths_sdk_image_code_item` into itself and
 * looks up its image, text and progress-bar children.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.plat.kaihu.R;

public class ImageCodeLayout extends RelativeLayout {

    private ProgressBar progressBar;
    private ImageView codeImage;
    private TextView codeText;

    public ImageCodeLayout(Context context) {
        super(context);
    }

    public ImageCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // `onFinishInflate` runs only when this view is inflated from XML. A layout built with the
        // code-only constructor never gets these children, and its three fields stay null.
        LayoutInflater.from(getContext()).inflate(R.layout.ths_sdk_image_code_item, this, true);
        codeImage = (ImageView) findViewById(R.id.ths_sdk_iamge_code);
        codeText = (TextView) findViewById(R.id.ths_sdk_image_code_text);
        progressBar = (ProgressBar) findViewById(R.id.ths_sdk_progress);
    }
}
