/*
 * Mutable holder for a single nullable Bitmap that can be passed around and replaced.
 */
package com.evtanix.hxocr.chain;

import android.graphics.Bitmap;

import org.jetbrains.annotations.Nullable;

public class BitmapHolder {
    private Bitmap bitmap;

    @Nullable
    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
