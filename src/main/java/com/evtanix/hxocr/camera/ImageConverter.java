/*
 * Turns camera bytes into ARGB_8888 bitmaps in one of two ways: decoding compressed image bytes,
 * or running the RenderScript YUV-to-RGB intrinsic over raw YUV frames. The constructor builds the
 * RenderScript context and the script once. convertYuv keeps its input and output allocations in
 * fields and reuses them while the buffer length and frame size stay the same, so successive calls
 * share that state.
 */
package com.evtanix.hxocr.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

public class ImageConverter {
    private RenderScript renderScript;
    private Type.Builder inputTypeBuilder;
    private Allocation inputAllocation;
    private Type.Builder outputTypeBuilder;
    private Allocation outputAllocation;
    private ScriptIntrinsicYuvToRGB yuvToRgbScript;

    /**
     * Both the context and the intrinsic live as long as this object, and every convertYuv call
     * runs on them.
     */
    public ImageConverter(Context context) {
        renderScript = RenderScript.create(context);
        yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    public Bitmap decodeBitmap(byte[] imageBuffer) {
        // Returns a mutable copy. If the bytes cannot be decoded, decodeByteArray returns null and
        // so does this method.
        Bitmap decoded = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);
        return decoded == null ? null : decoded.copy(Bitmap.Config.ARGB_8888, true);
    }

    public Bitmap convertYuv(byte[] yuvBuffer, int width, int height) {
        // 首次调用或尺寸变化时按本次尺寸创建并缓存分配
        if (inputTypeBuilder == null || inputAllocation.getType().getX() != yuvBuffer.length
                || outputAllocation.getType().getX() != width || outputAllocation.getType().getY() != height) {
            // On the first call the null test on inputTypeBuilder short-circuits, so these
            // allocations are never touched while still null; on a size change both old
            // allocations are destroyed before new ones replace them.
            if (inputAllocation != null) {
                inputAllocation.destroy();
                outputAllocation.destroy();
            }
            // The input is a flat byte array as long as the whole buffer, so a buffer of a
            // different byte count forces a rebuild even at the same width and height.
            inputTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(yuvBuffer.length);
            inputAllocation = Allocation.createTyped(renderScript, inputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
            outputTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height);
            outputAllocation = Allocation.createTyped(renderScript, outputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
        }
        inputAllocation.copyFrom(yuvBuffer);
        yuvToRgbScript.setInput(inputAllocation);
        // The conversion writes into the cached output allocation, but the Bitmap made next is new
        // on every call, so returned bitmaps never share pixels.
        yuvToRgbScript.forEach(outputAllocation);
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outputAllocation.copyTo(outputBitmap);
        return outputBitmap;
    }
}
