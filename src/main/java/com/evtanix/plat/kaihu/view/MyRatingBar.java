package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.plat.kaihu.R;

/**
 * Shows a rating as five star images, each full, half or empty. initStars (or setStarSize) must
 * run before setRating, because setRating uses the star views and bitmaps that it creates.
 */
public class MyRatingBar extends LinearLayout {
    private ImageView[] stars = new ImageView[5];
    private Bitmap offBitmap;
    private Bitmap onBitmap;
    private Bitmap halfBitmap;

    public MyRatingBar(Context context) {
        super(context);
    }


    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Keeps tenths and truncates the rest. A remainder of 4–7 tenths adds one half star, and 8–9
     * rounds up to a full star. For example, 2.5 gives 25, so full=2 and res=5: two full stars,
     * one half, two empty. 4.75 gives 47, so four full stars and a half. Ratings above 5 show five
     * full stars, and negative ratings show none.
     */
    public void setRating(float rating) {
        int num = (int) (rating * 10);
        int full = num / 10;
        int res = num % 10;
        boolean useHalf = false;
        if (res > 3) {
            if (res <= 7) {
                useHalf = true;
            } else {
                full++;
            }
        }
        for (int i = 0; i < 5; i++) {
            if (i < full) {
                stars[i].setImageBitmap(onBitmap);
            } else if (useHalf) {
                stars[i].setImageBitmap(halfBitmap);
                // The flag is cleared so at most one half star follows the full stars.
                useHalf = false;
            } else {
                stars[i].setImageBitmap(offBitmap);
            }
        }
    }

    public void setStarSize(int width) {
        initStars(width);
    }

    public void setScore(float score) {
        setRating(score);
    }

    /**
     * Each call adds five new views to the layout, and the array then points to the newest five.
     * width is both the width and height of each star, and the side padding comes from
     * dimen_3_dip.
     */
    public void initStars(int width) {
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_3_dip);
        for (int i = 0; i < 5; i++) {
            stars[i] = new ImageView(getContext());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, width);
            stars[i].setLayoutParams(param);
            stars[i].setPadding(padding, 0, padding, 0);
            addView(stars[i]);
        }
        offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_star_off_large);
        onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_star_on_large);
        halfBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kaihu_star_half_large);
    }



}
