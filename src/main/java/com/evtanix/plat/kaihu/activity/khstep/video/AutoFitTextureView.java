/*
 * A TextureView that measures itself to the aspect ratio given in setAspectRatio, shrinking the
 * width or the height so that it fits inside the space the parent offers. Until both ratio parts
 * are non-zero, it takes the full measured size.
 */
package com.evtanix.plat.kaihu.activity.khstep.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.evtanix.plat.kaihu.util.KaiHuLogger;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Zero is allowed and turns the ratio fitting off; negative values throw. requestLayout makes
     * onMeasure run again with the new ratio.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("size cannot be negative.");
        }
        this.ratioHeight = height;
        this.ratioWidth = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int innerWidth = MeasureSpec.getSize(widthMeasureSpec);
        int innerHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (0 == ratioHeight || 0 == ratioWidth) {
            setMeasuredDimension(innerWidth, innerHeight);
        } else {
            KaiHuLogger.debug("RecordTextureView","初始化的surface wid "+innerWidth+" hei "+innerHeight);
            // Both candidates use integer division. For ratio 3:4 in 1080x1920, the width
            // candidate is 3*1920/4 = 1440, which exceeds 1080. The height candidate is 4*1080/3 =
            // 1440, which fits, so the view becomes 1080x1440.
            int newInnerWidth = ratioWidth * innerHeight / ratioHeight;
            int newInnerHeightOther = ratioHeight * innerWidth / ratioWidth;
            KaiHuLogger.debug("RecordTextureView","需要重置的surface wid "+newInnerWidth+" hei "+newInnerHeightOther);
            if (newInnerWidth <= innerWidth) {//缩小宽度，还原比例
                setMeasuredDimension(newInnerWidth, innerHeight);
            } else if (newInnerHeightOther <= innerHeight) {//高度超，缩小高度
                setMeasuredDimension(innerWidth, newInnerHeightOther);
            } else {
                // When neither scaled size fits inside the offered space, the full size is used
                // and the ratio is not kept.
                setMeasuredDimension(innerWidth, innerHeight);
            }
        }
    }

}
