/*
 * Runs after a bitmap is set and sizes the image view to the owner's inner height, with the width
 * chosen to keep the bitmap's aspect ratio. A null bitmap makes the view invisible instead.
 */
package com.evtanix.plat.kaihu.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

class ImageSizeRunnable implements Runnable {
    final AspectImageView view;
    final Bitmap bitmap;

    ImageSizeRunnable(AspectImageView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            int ownerHeight = view.owner.getHeight()
                    - view.owner.getPaddingTop()
                    - view.owner.getPaddingBottom();
            int viewHeight = ownerHeight;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // Integer division truncates. Example: owner height 120 with padding 10 top and bottom
            // gives 100, and a 300x150 bitmap then gives 300*100/150 = 200.
            int viewWidth =  bitmapWidth * viewHeight / bitmapHeight;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Layout params are only reapplied when the width changes, which avoids a needless
            // relayout.
            if (viewWidth != lp.width) {
                lp.width = viewWidth;
                lp.height = viewHeight;
                view.setLayoutParams(lp);
            }
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
