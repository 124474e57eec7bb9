/*
 * Shows a horizontal row of images loaded from a list of URLs, reusing existing child ImageViews
 * and removing surplus ones. Each child starts at 0×0 and invisible. When its bitmap arrives
 * through the ImageLoader callback, a posted task sizes it to the row's inner height, with a width
 * that keeps the bitmap's proportions. A layout listener then hides any child whose right edge
 * passes the row's inner right edge.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evtanix.plat.kaihu.sdk.manager.ImageLoader;

import java.util.List;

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
        LayoutParams params = new LayoutParams(0, 0);
        ImageView imageView = new ImageView(getContext()){
            @Override
            public void setImageBitmap(final Bitmap bm) {
                // Posting defers the sizing until after the current pass; for an inner height of
                // 80 and a 300×200 bitmap, width = 300 × 80 / 200 = 120.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (bm != null) {
                            int preferHeight = MultImageView.this.getHeight() - MultImageView.this.getPaddingTop() - MultImageView.this.getPaddingBottom();
                            int preferWidth = bm.getWidth()*preferHeight/bm.getHeight();
                            ViewGroup.LayoutParams newParams = getLayoutParams();
                            // Skips setLayoutParams when the width already matches, so the same
                            // size causes no new layout request.
                            if(preferWidth != newParams.width) {
                                newParams.width = preferWidth;
                                newParams.height = preferHeight;
                                setLayoutParams(newParams);
                            }

                        } else {
                            // A null bitmap hides the child but keeps its space in the row.
                            setVisibility(INVISIBLE);
                        }
                    }
                });
                super.setImageBitmap(bm);
            }
        };
        imageView.setLayoutParams(params);
        imageView.setPadding(0,0,0,0);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, final int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a child with a positive width is checked, and the check is posted to the
                // row; with row width 500 and right padding 10 the limit is 490, so a child ending
                // at 520 is hidden.
                if (right - left > 0) {
                    final View view = v;
                    MultImageView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            int multiViewRight = MultImageView.this.getWidth()-MultImageView.this.getPaddingRight();
                            if (right > multiViewRight) {
                                view.setVisibility(INVISIBLE);
                            }else {
                                view.setVisibility(VISIBLE);
                            }
                        }
                    });

                }
            }
        });
        imageView.setVisibility(INVISIBLE);
        return imageView;
    }

    public void setImageUrls(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            // A null or empty list hides the whole row and returns before any children are
            // removed.
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        int size = urls.size();

        int children = getChildCount();
        if(children > size) {
            // Children left over from an earlier, longer list are removed from the end.
            removeViews(size, children - size);
        }

        for (int i = 0; i < size; i++) {
            // Every child is assumed to be an ImageView; getChildAt returns null past the last
            // child, and that is when a new one is created.
            ImageView imageView = (ImageView) getChildAt(i);
            if(imageView == null) {
                imageView = createImageView();
                addView(imageView);
            }

            final ImageView view = imageView;
            String path = urls.get(i);
            // The context must be an Activity for this cast to succeed.
            ImageLoader.options((Activity)getContext()).load(path).into(new ImageLoader.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    view.setImageBitmap(bitmap);
                }
            });
        }
    }
}
