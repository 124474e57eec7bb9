package dalravex.exocrengine;

import android.graphics.Bitmap;

/**
 * Stand-in for the card SDK's native recognition engine (the native library is not available).
 * It reads no card: camera preview frames come back as "no card found" (null), quad detection
 * finds no corners, and a still picture comes back as a card result of the asked card type with
 * the picture itself and no fields read, in the engine's result XML (parsed by CardInfo).
 */
public final class DALRAVEXEngine {
    private static int extractImageMode;

    private DALRAVEXEngine() {
    }

    /** Corner detection in a still picture: leaves the eight quad values 0 (no card found). */
    public static int nativeDetectCardQuadStill(Bitmap bitmap, double[] quad, int cardType) {
        return 0;
    }

    /** How the card image is extracted (the mode the result XML carries). */
    public static int nativeSetExtractImageMode2(int mode, int frameCount) {
        extractImageMode = mode;
        return 0;
    }

    /** One NV21 preview frame: no card found. */
    public static String nativeRecoStreamNV21(byte[] data, int width, int height, int cardType) {
        return null;
    }

    /**
     * One still picture: the result XML of the asked card type (page type 0, nothing occluded)
     * with an empty CONTENT, the fields being the native engine's work; null without a picture.
     */
    public static String nativeRecoStillImage(Bitmap bitmap, int cardType) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        return "<CARD cardtypeid=\"" + cardType + "\" pagetype=\"0\" occlusion=\"0\""
                + " extractimagemode=\"" + extractImageMode + "\"><CONTENT></CONTENT></CARD>";
    }
}
