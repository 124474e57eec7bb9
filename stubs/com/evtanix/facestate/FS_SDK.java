package com.evtanix.facestate;

/**
 * Stand-in for the vendor face-state engine (not available). It finds no real faces: it reads the
 * luma plane of an NV21 frame and takes the bright region (luma above 128) as the face. Faces: the
 * separate runs of bright columns. Size: the region's share of the frame. Head turn and nod: where
 * the region's centre lies (beyond 12% of the frame from the middle). Eyes open: dark pixels
 * (luma below 60) in the band 25-45% down the region; mouth open: dark pixels in the band 65-85%
 * down. Dark: frame mean luma below 50. Blurry: mean horizontal luma step in the region below 2.
 */
public class FS_SDK {
    private boolean ready;

    public int init() {
        ready = true;
        return 0;
    }

    public void release() {
        ready = false;
    }

    public FS_SDKFace detect(byte[] nv21, int width, int height) {
        FS_SDKFace face = new FS_SDKFace();
        if (!ready || nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height) {
            return face;
        }
        long sum = 0;
        long count = 0;
        long sx = 0;
        long sy = 0;
        int left = width;
        int right = -1;
        int top = height;
        int bottom = -1;
        int[] columns = new int[width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int v = nv21[y * width + x] & 0xff;
                sum += v;
                if (v > 128) {
                    count++;
                    sx += x;
                    sy += y;
                    columns[x]++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        face.faceQuality = sum / ((long) width * height) < 50 ? 1 : 0;
        if (count < (long) width * height / 100) {
            return face;
        }
        face.faceNum = countRuns(columns, Math.max(1, width / 20));
        double area = (double) (right - left + 1) * (bottom - top + 1) / ((double) width * height);
        face.faceSize = area < 0.04 ? 1 : area > 0.6 ? 2 : 0;
        double dx = (sx / (double) count - width / 2.0) / width;
        double dy = (sy / (double) count - height / 2.0) / height;
        face.shakeState = dx < -0.12 ? 1 : dx > 0.12 ? 2 : 0;
        face.nodeState = dy < -0.12 ? 1 : dy > 0.12 ? 2 : 0;
        int h = bottom - top + 1;
        face.eyeState = darkShare(nv21, width, left, right, top + h * 25 / 100, top + h * 45 / 100) > 0.01 ? 1 : 0;
        face.mouthState = darkShare(nv21, width, left, right, top + h * 65 / 100, top + h * 85 / 100) > 0.03 ? 1 : 0;
        long steps = 0;
        long n = 0;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x < right; x++) {
                steps += Math.abs((nv21[y * width + x + 1] & 0xff) - (nv21[y * width + x] & 0xff));
                n++;
            }
        }
        face.faceLive = n > 0 && steps / (double) n < 2 ? 1 : 0;
        return face;
    }

    private static int countRuns(int[] columns, int minWidth) {
        int runs = 0;
        int run = 0;
        for (int i = 0; i <= columns.length; i++) {
            if (i < columns.length && columns[i] > 0) {
                run++;
            } else {
                if (run >= minWidth) {
                    runs++;
                }
                run = 0;
            }
        }
        return runs;
    }

    private static double darkShare(byte[] nv21, int width, int left, int right, int from, int to) {
        long dark = 0;
        long all = 0;
        for (int y = from; y <= to; y++) {
            for (int x = left; x <= right; x++) {
                if ((nv21[y * width + x] & 0xff) < 60) {
                    dark++;
                }
                all++;
            }
        }
        return all == 0 ? 0 : dark / (double) all;
    }
}
