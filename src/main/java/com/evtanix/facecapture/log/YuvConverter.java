/*
 * Converts NV21 camera frames to ARGB_8888 bitmaps with the RenderScript YUV-to-RGB intrinsic. The
 * constructor builds the RenderScript context and script once. convert reuses its input and output
 * allocations across calls and rebuilds them only when the frame size changes.
 */
package com.evtanix.facecapture.log;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

/**
 * 将YUV图片转化为RGB图片
 */
public class YuvConverter {

    private ScriptIntrinsicYuvToRGB yuvToRgb;
    private RenderScript renderScript;
    private Allocation rgbaAllocation;
    private Allocation yuvAllocation;
    private Type.Builder rgbaOutputType;
    private Type.Builder yuvInputType;

    public YuvConverter(Context context) {
        renderScript = RenderScript.create(context);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript,
                Element.U8_4(renderScript));
    }

    public Bitmap convert(byte[] nv21, int width, int height) {
        // The null check comes first, so the allocation getters are never reached on the first
        // call. After that, a different byte count or output size forces new allocations. For
        // example, a 640x480 NV21 frame needs a 460800-byte input (640*480*3/2).
        if (yuvInputType == null || yuvAllocation.getType().getX() != nv21.length
                || rgbaAllocation.getType().getX() != width || rgbaAllocation.getType().getY() != height) {
            // Frees the previous input and output pair before replacing them.
            if (yuvAllocation != null) {
                yuvAllocation.destroy();
                rgbaAllocation.destroy();
            }
            yuvInputType = new Type.Builder(renderScript, Element.U8(renderScript)).setX(nv21.length);
            yuvAllocation = Allocation.createTyped(renderScript, yuvInputType.create(), Allocation.USAGE_SCRIPT);
            rgbaOutputType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height);
            rgbaAllocation = Allocation.createTyped(renderScript, rgbaOutputType.create(), Allocation.USAGE_SCRIPT);
        }

        yuvAllocation.copyFrom(nv21);

        yuvToRgb.setInput(yuvAllocation);

        yuvToRgb.forEach(rgbaAllocation);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        rgbaAllocation.copyTo(bitmap);

        return bitmap;
    }
}
