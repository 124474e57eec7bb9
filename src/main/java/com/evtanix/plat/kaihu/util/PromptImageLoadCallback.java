/*
 * Receives the prompt image loaded by DialogUtils.showPromptDialog and shows it in a full-window
 * dialog, scaled down to fit the screen. The image opens the resource's jump URL through
 * PromptJumpClickListener and the close view dismisses through PromptCloseClickListener; both read
 * activity and resource from this callback.
 */
package com.evtanix.plat.kaihu.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evtanix.plat.kaihu.R;
import com.evtanix.plat.kaihu.manager.ImageLoader;
import com.evtanix.plat.kaihu.model.PromptDialogResource;

final class PromptImageLoadCallback extends ImageLoader.ImageCallback {

    final Activity activity;
    final PromptDialogResource resource;

    PromptImageLoadCallback(Activity activity, PromptDialogResource resource) {
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Returns early so no dialog is shown on a finishing activity or, on API 17+, a destroyed
        // one.
        if (activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int[] ds = AppUtils.getDisplaySize(activity);
        // ds[0] and ds[1] are used as the display width and height in pixels.
        float rw = (float) imageWidth / ds[0];
        float rh = (float) imageHeight / ds[1];

        int w = imageWidth, h = imageHeight;

        // 图片超过屏幕宽 90% 或高 80% 时按比例缩小
        if (rw > 0.9 || rh > 0.8) {
            // The side that exceeds its limit by more is fitted and the other keeps the aspect
            // ratio; e.g. on 1080x1920 a 1200x900 image gives rw≈1.11 and rh≈0.47, so w=972 and
            // h=900*972/1200=729.
            if (rw - 0.9 > rh - 0.8) {
                w = (int) (ds[0] * 0.9);
                h = imageHeight * w / imageWidth;
            } else {
                h = (int) (ds[1] * 0.8);
                w = imageWidth * h / imageHeight;
            }
        }
        // The original bitmap is reused when no scaling was needed.
        Bitmap picture = (w == imageWidth && h == imageHeight) ? bitmap : Bitmap.createScaledBitmap(bitmap, w, h, false);

        Dialog dialog = new Dialog(activity, R.style.pop_dialog);
        dialog.setContentView(R.layout.layout_prompt_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.bottomUpIn);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        window.setLayout(-1, -1);
        window.setGravity(Gravity.CENTER);

        ImageView pic = (ImageView) dialog.findViewById(R.id.dialog_picture);
        pic.setImageBitmap(picture);
        pic.setOnClickListener(new PromptJumpClickListener(this, dialog));

        View view = dialog.findViewById(R.id.dialog_close);
        view.setOnClickListener(new PromptCloseClickListener(this, dialog));

        dialog.show();
    }

}
