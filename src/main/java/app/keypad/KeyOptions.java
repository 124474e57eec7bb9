/*
 * A chainable settings object for the keypad. It holds the keyboard's position and size, the
 * auto-hide and confirm-on-dismiss flags, whether entered text is shown masked, and the maximum
 * input length, which defaults to six. Each setter returns this, so calls can be chained. While
 * useDefaultPosition is on, both setUseDefaultPosition and setKeyboardX pin the X coordinate to
 * Defaults.defaultX.
 */
package app.keypad;

public class KeyOptions {
    private int keyboardX;
    private int keyboardY;
    private int keyboardWidth;
    private int keyboardHeight;
    /**
     * Boxed, so null can be stored here, and getAutoHide returns it unchanged.
     */
    private Boolean autoHide;
    private Boolean confirmOnDismiss = false;
    private boolean masked = true;
    /**
     * Upper bound on buffered characters in KeyboardPanel.onKeyInput; KeyboardPanel.decryptValue
     * also requires the saved text to be exactly this long.
     */
    private int maxLength = 6;
    private boolean useDefaultPosition = false;

    public KeyOptions() {
        this.autoHide = false;
    }

    public KeyOptions setKeyboardX(int keyboardX) {
        this.keyboardX = keyboardX;
        // While the flag is on, the value passed in is overwritten: setKeyboardX(200) with the
        // flag true leaves keyboardX at Defaults.defaultX, which is 1.
        if (this.useDefaultPosition) {
            this.keyboardX = Defaults.defaultX;
        }
        return this;
    }

    public KeyOptions setAutoHide(Boolean autoHide) {
        this.autoHide = autoHide;
        return this;
    }

    public KeyOptions setMasked(boolean masked) {
        this.masked = masked;
        return this;
    }

    public Boolean getAutoHide() {
        return this.autoHide;
    }

    public KeyOptions setKeyboardY(int keyboardY) {
        this.keyboardY = keyboardY;
        return this;
    }

    public KeyOptions setConfirmOnDismiss(Boolean confirmOnDismiss) {
        this.confirmOnDismiss = confirmOnDismiss;
        return this;
    }

    public KeyOptions setUseDefaultPosition(boolean useDefaultPosition) {
        this.useDefaultPosition = useDefaultPosition;
        // keyboardX is reset to Defaults.defaultX only when the flag is true. Call
        // setKeyboardX afterwards to keep a custom X.
        if (useDefaultPosition) {
            this.keyboardX = Defaults.defaultX;
        }
        return this;
    }

    public Boolean getConfirmOnDismiss() {
        return this.confirmOnDismiss;
    }

    public int getKeyboardX() {
        return this.keyboardX;
    }

    public KeyOptions setKeyboardWidth(int keyboardWidth) {
        this.keyboardWidth = keyboardWidth;
        return this;
    }

    public int getKeyboardY() {
        return this.keyboardY;
    }

    public KeyOptions setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        return this;
    }

    public int getKeyboardWidth() {
        return this.keyboardWidth;
    }

    public KeyOptions setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public int getKeyboardHeight() {
        return this.keyboardHeight;
    }

    public boolean isMasked() {
        return this.masked;
    }

    public int getMaxLength() {
        return this.maxLength;
    }

    public boolean isUseDefaultPosition() {
        return this.useDefaultPosition;
    }

    /**
     * Mutable statics, so a change to defaultX affects every KeyOptions that pins its X
     * afterwards.
     */
    public static class Defaults {
        public static int defaultX = 1;
        public static int defaultY = 0;
    }
}
