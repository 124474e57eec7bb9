/*
 * Stacks a ClipZoomImageView and a ClipImageBorderView at full size, with the border on top
 * because it is added second. Both get the same paddings, so the window one draws matches the area
 * the other clips. The window side is the first screen dimension, centred along the second.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evtanix.plat.kaihu.util.CommonUtil;

public class ClipImageLayout extends RelativeLayout {

    private ClipZoomImageView zoomImageView;
    private ClipImageBorderView borderView;

    /**
     * 水平方向与View的边距
     */
    private int horizontalPadding = 0;
    /**
     * 垂直方向与View的边距
     */
    private int verticalPadding = 0;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] screenSize = CommonUtil.getScreenSize(context);
        int side = screenSize[0];
        // Example: a 1080x2340 screen gives side 1080 and vertical padding 630, so the window is
        // 1080x1080; horizontal padding stays 0.
        verticalPadding = (screenSize[1] - side) / 2;

        zoomImageView = new ClipZoomImageView(context);
        borderView = new ClipImageBorderView(context);

        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(zoomImageView, lp);
        this.addView(borderView, lp);

        zoomImageView.setHorizontalPadding(horizontalPadding);
        zoomImageView.setVerticalPadding(verticalPadding);
        borderView.setHorizontalPadding(horizontalPadding);
        borderView.setVerticalPadding(verticalPadding);
    }


    public void setBitmap(android.graphics.Bitmap bitmap) {
        zoomImageView.setImageBitmap(bitmap);
    }

    /** The image inside the clip window. */
    public android.graphics.Bitmap clip() {
        // Delegates to the zoom view, which holds the image and the same paddings.
        return zoomImageView.clip();
    }
}
