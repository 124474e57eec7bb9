/*
 * Shows a rating as five star images. initStars must run first: it adds the five ImageViews to
 * this layout and decodes the empty, filled and half bitmaps. setRating then writes those bitmaps
 * into starViews.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.plat.kaihu.sdk.R;

public class MyRatingBar extends LinearLayout {

    private ImageView[] starViews = new ImageView[5];
    private Bitmap filledStar;
    private Bitmap emptyStar;
    private Bitmap halfStar;

    public MyRatingBar(Context context) {
        super(context);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initStars(int sizeResId) {
        int index=0;
        int starPadding =  getResources().getDimensionPixelSize(R.dimen.hxsdk_ratingbar_space);
        for (; index < 5; index++) {
            starViews[index] = new ImageView(getContext());
            // sizeResId is used directly as each star's width and height, not looked up as a
            // resource.
            LayoutParams params = new LayoutParams(sizeResId, sizeResId);
            starViews[index].setLayoutParams(params);
            starViews[index].setPadding(starPadding, 0, starPadding, 0);
            addView(starViews[index]);
        }

        emptyStar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star);
        filledStar =BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_filled);
        halfStar =BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_half);

    }

    public void setRating(float rating) {
        //小数部分大于0.3且不超过0.7时显示半颗星，大于0.7时进一颗整星
        boolean showHalfStar = false;
        // Only the first decimal digit counts, because the value is truncated after scaling by
        // ten. 2.5 gives 25, so two filled, one half and two empty stars; 3.9 gives 39, which
        // rounds up to four filled stars.
        int fullStarNum = (int)(rating*10);
        int dichimal =  fullStarNum/10;
        int lastDichimal = fullStarNum%10;

        if (lastDichimal > 3) {
            if (lastDichimal <= 7) {
                showHalfStar = true;
            }else {
                dichimal++;
            }
        }

        for (int i = 0; i < 5; i++) {
            if (i < dichimal) {
                starViews[i].setImageBitmap(filledStar);
            } else {
                // The half star goes in the first slot after the filled ones, and clearing the
                // flag means at most one appears.
                if (showHalfStar) {
                    starViews[i].setImageBitmap(halfStar);
                    showHalfStar = false;
                } else {
                    starViews[i].setImageBitmap(emptyStar);
                }
            }
        }

    }


}
