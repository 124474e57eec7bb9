/*
 * A singleton keypad controller that buffers characters typed on the popup keyboard and reports
 * them to a KeyboardCallback, keyed by a text id for each input field. show must be called first:
 * it stores the options, callback and id, hides the soft keyboard, closes any open popup and
 * reloads the saved text for that id. Key events then edit the buffer up to the options' maximum
 * length and, when a callback is set, copy it into savedTexts and send either the text or an
 * equal-length run of asterisks. onDone confirms and closes the popup; decryptValue pairs a stored
 * value with the saved text of the same id.
 */
package app.keypad;

import app.crypto.exchange.KeyExchangeHelper;
import app.keyboard.KeyEventListener;
import app.keyboard.KeyPopupWindow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

public class KeyboardPanel implements KeyEventListener {
    private static KeyboardPanel instance;

    /**
     * Text for the field currently shown; each show call replaces it with a fresh buffer.
     */
    private StringBuffer mBuffer = new StringBuffer();
    private KeyPopupWindow popup;

    /**
     * Last text for each field id, kept across show calls so that reopening a field resumes its
     * earlier text.
     */
    private Map<String, String> savedTexts = new HashMap<String, String>();
    /**
     * Values stored by saveEncryptedValue, keyed by field id; decryptValue reads them back.
     */
    private Map<String, String> encryptedValues = new HashMap<String, String>();
    private KeyboardCallback callback;

    private String currentKey;
    private KeyOptions options;
    private String secretKey = "PLACEHOLDER_SECRET_KEY";
    private KeyboardPanel() {
    }

    public static KeyboardPanel getInstance() {
        if (null == instance) {
            instance = new KeyboardPanel();
        }
        return instance;
    }

    /**
     * Shows the keyboard popup at the bottom of the screen and returns the measured popup height.
     */
    public int show(View anchor, Activity activity, final KeyboardPanel key, KeyboardCallback callback, String textId, KeyOptions options) {
        // options must be set before any key event arrives, because onDelete, onDone and
        // onKeyInput read it without a null check.
        this.options = options;
        hideSoftInput(activity);
        // Closing the earlier popup here fires onDismiss on the previous callback, before the new
        // callback replaces it below.
        dismissPopup();
        currentKey = textId;
        this.callback = callback;
        mBuffer = new StringBuffer();
        // Only a non-empty saved value is restored; otherwise the buffer starts empty.
        if (null != savedTexts && !TextUtils.isEmpty(savedTexts.get(currentKey))) {
            mBuffer.append(savedTexts.get(currentKey));
        }

        popup = KeyPopupWindow.getInstance();
        // The key argument, not this instance, becomes the keyboard's event listener, so key
        // events reach whichever panel is passed in.
        popup.initPopup(activity, key, options).showAtLocation(anchor, Gravity.BOTTOM, -1, 0);

        final int widthSpec = View.MeasureSpec.UNSPECIFIED;
        final int heightSpec = View.MeasureSpec.UNSPECIFIED;
        // UNSPECIFIED on both axes lets the content report its natural size, and the resulting
        // height is returned.
        popup.getContentView().measure(widthSpec, heightSpec);
        int width = popup.getContentView().getMeasuredWidth();
        int height = popup.getContentView().getMeasuredHeight();
        return height;
    }

    @Override
    public void onDelete() {
        // Even with an empty buffer, the callback still receives an empty string for the current
        // id.
        if (mBuffer.length() > 0) {
            mBuffer.deleteCharAt(mBuffer.length() - 1);
            if (callback != null) {
                savedTexts.put(currentKey, mBuffer.toString());
                if (options.isMasked()) {
                    callback.onDelete(maskText(mBuffer), currentKey);
                } else {
                    callback.onDelete(mBuffer.toString(), currentKey);
                }
            }
        } else if (callback != null) {
            callback.onDelete("", currentKey);
        }
    }

    /**
     * Builds one asterisk per buffered character, so a buffer of "1234" yields "****" and the real
     * text is not sent while masking is on.
     */
    private String maskText(StringBuffer stringBuffer) {
        String ret = "";
        for (int i = 0; i < stringBuffer.length(); i++) {
            ret += "*";
        }
        return ret;
    }

    @Override
    public void onShift() {
    }

    @Override
    public void onReturn() {
    }

    @Override
    public void onSymbols() {
    }

    @Override
    public void onNumbers() {
    }

    @Override
    public void onLetters() {
    }

    @Override
    public void onDone() {
        // Confirms with the masked or plain text, then stores the buffer and dismisses the popup,
        // which also fires onDismiss.
        if (callback != null) {
            if (mBuffer != null) {
                if (options.isMasked()) {
                    callback.onConfirm(maskText(mBuffer), currentKey);
                } else {
                    callback.onConfirm(mBuffer.toString(), currentKey);
                }
            }
        }
        savedTexts.put(currentKey, mBuffer.toString());
        dismissPopup();
    }

    @Override
    public void onKeyInput(String value) {
        // Input past getMaxLength is dropped: with the default of 6, a seventh digit leaves the
        // buffer unchanged and sends no callback.
        if (mBuffer.length() < options.getMaxLength()) {
            mBuffer.append(value);
            if (callback != null) {
                savedTexts.put(currentKey, mBuffer.toString());
                if (options.isMasked()) {
                    callback.onInput(maskText(mBuffer), currentKey);
                } else {
                    callback.onInput(mBuffer.toString(), currentKey);
                }
            }
        }
    }

    public void hideSoftInput(Activity activity) {
        // Without a window token the decor view is not attached, so hiding the soft keyboard is
        // skipped.
        if (activity.getWindow().getDecorView().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    public interface KeyboardCallback {
        void onInput(String input, String textId);

        void onDelete(String input, String textId);

        void onConfirm(String input, String textId);

        void onDismiss();
    }

    /**
     * Removes the saved text for the given id and empties the current buffer, whichever field that
     * buffer belongs to.
     */
    public void clearKey(String textId) {
        if (null != savedTexts && !TextUtils.isEmpty(savedTexts.get(textId))) {
            savedTexts.remove(textId);
        }
        mBuffer.setLength(0);
    }

    public boolean hasSameValue(String textId1, String textId2) {
        // Concatenating with "" turns null into "null", so these checks reject only ids that are
        // empty strings; missing values are caught by the lookups below.
        if (TextUtils.isEmpty("" + textId1) || TextUtils.isEmpty("" + textId2)) {
            return false;
        }
        if (null == savedTexts) {
            return false;
        }
        // Two ids match only when both have non-empty saved text and the two texts are equal.
        if (TextUtils.isEmpty(savedTexts.get(textId1)) || TextUtils.isEmpty(savedTexts.get(textId2))) {
            return false;
        } else {
            return savedTexts.get(textId1).equals(savedTexts.get(textId2));
        }
    }

    public void dismissPopup() {
        // Unless a popup is currently showing, nothing happens and onDismiss is not called.
        if (popup != null && popup.isShowing()) {
            // release clears the shared window's static instance before dismiss, so the next show
            // builds a new popup window.
            popup.release();
            popup.dismiss();
            if (callback != null) {
                callback.onDismiss();
            }
        }
    }

    public boolean isPopupShowing() {
        if (popup != null) {
            return popup.isShowing();
        }
        return false;
    }

    /**
     * Stores the given text as it is under the id, replacing any earlier value.
     */
    public void saveEncryptedValue(String originText, String textId) {
        encryptedValues.put(textId, originText);
    }

    public String decryptValue(String textId) {
        // A missing stored value and missing or incomplete saved text all return "", so callers
        // cannot tell these cases apart.
        if (encryptedValues == null) {
            return "";
        }
        String encValue = encryptedValues.get(textId);
        if (TextUtils.isEmpty(encValue)) {
            return "";
        }
        String key = null;
        if (null != savedTexts) {
            key = savedTexts.get(textId);
        }
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // Only a complete entry is used as the key
        if (key.length() != options.getMaxLength()) {
            return "";
        }
        // Any exception from KeyExchangeHelper.exchange is also reported as an empty string.
        try {
            return KeyExchangeHelper.exchange(encValue, key, true);
        } catch (Exception e) {
            return "";
        }
    }

}
