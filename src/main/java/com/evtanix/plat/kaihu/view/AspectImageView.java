/*
 * An ImageView that, each time a bitmap is set, posts an ImageSizeRunnable so it can resize itself
 * against the owning MultImageView's height.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

class AspectImageView extends ImageView {

    final MultImageView owner;

    AspectImageView(MultImageView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        ImageSizeRunnable runnable = new ImageSizeRunnable(this, bm);
        // Queued on the UI thread, so the resize runs after setImageBitmap returns and once the
        // owner has a measured height.
        post(runnable);
        super.setImageBitmap(bm);
    }
}
