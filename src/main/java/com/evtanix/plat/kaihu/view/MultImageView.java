/*
 * A LinearLayout that shows one ImageView per URL, each loaded through ImageLoader. Each image is
 * sized to the container's height inside the padding, with its width keeping the bitmap's aspect
 * ratio. A layout-change listener hides any image whose right edge passes the container's inner
 * right edge. setImageUrls reuses existing children, adds missing ones and removes extras. The
 * view's context must be an Activity, because it is cast for ImageLoader.
 */
package com.evtanix.plat.kaihu.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.support.ImageLoader;

import java.util.List;

/**
 * 用于排列多个图片
 * 当空间不够时，超出的图片会被隐藏
 */

public class MultImageView extends LinearLayout {

    public MultImageView(Context context) {
        super(context);
    }

    public MultImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MultImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ImageView createImageView() {
        // Each child starts at 0x0 and invisible. It becomes visible only after a bitmap sizes it
        // and the layout listener finds that it fits.
        LayoutParams params = new LayoutParams(0, 0);
        ImageView imageView = new ImageView(getContext()) {
            @Override
            public void setImageBitmap(final Bitmap bitmap) {
                // Posted so the container's height is already measured. For example, height 120
                // with 10 px top and bottom padding gives 100; a 300x200 bitmap then gets width
                // 300*100/200 = 150.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            int imgHeight = MultImageView.this.getHeight()
                                    - MultImageView.this.getPaddingTop() - MultImageView.this.getPaddingBottom();
                            int imgWidth = bitmap.getWidth() * imgHeight / bitmap.getHeight();
                            ViewGroup.LayoutParams param = getLayoutParams();
                            // The layout params are reset only when the width changes, to avoid an
                            // extra layout pass.
                            if (imgWidth != param.width) {
                                param.width = imgWidth;
                                param.height = imgHeight;
                                setLayoutParams(param);
                            }
                        } else {
                            // A null bitmap hides this child while keeping its place in the row.
                            setVisibility(View.INVISIBLE);
                        }
                    }
                });
                super.setImageBitmap(bitmap);
            }
        };
        imageView.setLayoutParams(params);
        imageView.setPadding(0,0,0,0);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int left, int top, final int right,
                                       int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Only children with a width are checked. The check is posted so the container's
                // width and padding are current; right is the child's right edge in the
                // container's coordinates.
                if (right - left > 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            int maxRight = MultImageView.this.getWidth() - MultImageView.this.getPaddingRight();
                            if (right > maxRight) {
                                v.setVisibility(View.INVISIBLE);
                            } else {
                                v.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
        imageView.setVisibility(View.INVISIBLE);
        return imageView;
    }

    public void setImages(List<String> urlList) {
        setImageUrls(urlList);
    }

    public void setImageUrls(List<String> urlList) {
        // A null or empty list hides the whole view and leaves its children as they are.
        if (urlList == null || urlList.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int imgCount = urlList.size();
        int childCount = getChildCount();
        if (childCount > imgCount) {
            // Children left over from a longer previous list are removed from the end.
            removeViews(imgCount, childCount - imgCount);
        }

        for (int i = 0; i < imgCount; i++) {
            ImageView child = (ImageView) getChildAt(i);
            if (child == null) {
                child = createImageView();
                addView(child);
            }
            final ImageView target = child;
            // Throws ClassCastException if the view's context is not an Activity. Each callback
            // writes into the child at the same index.
            ImageLoader.with((Activity) getContext()).setUrl(urlList.get(i))
                    .load(new ImageLoader.LoadCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            target.setImageBitmap(bitmap);
                        }
                    });
        }
    }
}
