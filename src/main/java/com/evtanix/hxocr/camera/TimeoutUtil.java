package com.evtanix.hxocr.camera;

/**
 * <p>
 * 全局开关
 * </p>
 */
public final class TimeoutUtil {
    /**
     * The flag is static, so every caller shares it; it stays false until setEnabled(true).
     */
    private static boolean enabled;

    public static final TimeoutUtil instance = new TimeoutUtil();

    private TimeoutUtil() {
    }

    /**
     * 获取开启标志
     *
     * @return 开启标志
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置开启标志
     *
     * @param enabled 开启标志
     */
    public final void setEnabled(boolean enabled) {
        TimeoutUtil.enabled = enabled;
    }

    /**
     * Set while the camera runs a single-shot preview (CameraUtil.previewWithConfig): preview
     * frames are dropped then, and Recognizer reports no timeout.
     */
    public static final class StateGuard {
        public static volatile boolean running;

        public static boolean isRunning() {
            return running;
        }

        private StateGuard() {
        }
    }
}
