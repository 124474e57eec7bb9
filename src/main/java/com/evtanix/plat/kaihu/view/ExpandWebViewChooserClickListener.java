/*
 * Handles the two buttons of the web view's file chooser. The capture button hands off to
 * showChooser with the capture action and accept type, while the choose button opens a picker for
 * existing content. Each picker is started for a result with its own request code, 3 for the image
 * gallery and 1 for generic content, so the returned results can be told apart.
 */
package com.evtanix.plat.kaihu.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.util.IntentUtil;
import com.evtanix.plat.kaihu.util.ToastUtil;

class ExpandWebViewChooserClickListener implements View.OnClickListener {
    final ExpandWebView webView;
    final String captureAction;
    final String acceptType;

    ExpandWebViewChooserClickListener(ExpandWebView expandWebView, String captureAction,
                                      String acceptType) {
        webView = expandWebView;
        this.captureAction = captureAction;
        this.acceptType = acceptType;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_capture == id) {
            webView.showChooser(captureAction, acceptType);
        } else if (R.id.btn_choose == id) {
            // For the image capture action the picker shows the media store's image collection;
            // any other action falls back to ACTION_GET_CONTENT filtered by acceptType.
            if (captureAction.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    IntentUtil.startIntentForResult(webView.context, intent, 3);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(webView.context, R.string.kaihu_no_file_to_capture);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(acceptType);
                try {
                    IntentUtil.startIntentForResult(webView.context, intent, 1);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(webView.context, R.string.kaihu_no_file_to_capture);
                }
            }
        }
    }
}
