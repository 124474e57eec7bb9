/*
 * Drives a secure keypad panel from the web page. The JavaScript calls open and close only post
 * messages to a Handler, because JavascriptInterface methods run on a WebView background thread.
 * showKeyboard and hideKeyboard therefore run on the thread that built the Handler. Panel events
 * come back through a KeyboardCallback: input and deletions send "key:text" to
 * uexSecurityKeyboardonKeyPress, and dismissal sends uexSecurityKeyboardonHideKeyboard. The
 * remaining calls read, compare, store or clear values on the KeyboardPanel by id, directly on the
 * calling thread.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.keyboard;

import app.keypad.KeyOptions;
import app.keypad.KeyboardPanel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.ralvilix.chinastockopenaccount.RalvilixOpenAccountActivity;
import cn.com.ralvilix.chinastockopenaccount.R;
import cn.com.ralvilix.chinastockopenaccount.plugin.WebPlugin;

import java.net.URLEncoder;

public class KeyboardPlugin extends WebPlugin {

    /**
     * Taken once from KeyboardPanel.getInstance; every method here works through this one
     * reference.
     */
    private KeyboardPanel keyboardManager = KeyboardPanel.getInstance();

    /**
     * Message 1 carries the field id in obj and shows the panel, and message 101 hides it. Other
     * codes are ignored. The super.dispatchMessage call still lets posted Runnables run.
     */
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                showKeyboard((String) msg.obj);
            } else if (msg.what == 101) {
                hideKeyboard();
            }
        }
    };

    public KeyboardPlugin(RalvilixOpenAccountActivity activity, Context context, WebView webView) {
        super(activity, context, webView);
    }

    private void showKeyboard(String keyboardId) {

        // Each show builds fresh options, capping input at 6 characters and masking it.
        KeyOptions keyboardOptions = new KeyOptions();

        keyboardOptions.setKeyboardX(KeyOptions.Defaults.defaultX);

        keyboardOptions.setMaxLength(6);
        keyboardOptions.setMasked(true);
        keyboardOptions.setUseDefaultPosition(true);
        keyboardOptions.setAutoHide(false);
        keyboardOptions.setConfirmOnDismiss(false);

        keyboardOptions.setKeyboardWidth(R.drawable.uex_jzyt_keyboard_back);
        keyboardOptions.setKeyboardHeight(R.drawable.uex_jzyt_keyboard_logo);
        keyboardOptions.setKeyboardY(R.drawable.uex_jzyt_keyboard_shift);

        // The id from open is handed to the panel. This is the same kind of id that getContent,
        // isEqual, clearText and setEccKey take.
        keyboardManager.show(webView, (Activity) context, keyboardManager, new KeyboardPanel.KeyboardCallback() {
            @Override
            public void onDismiss() {
                invokeCallback("uexSecurityKeyboardonHideKeyboard", "");
            }

            @Override
            public void onConfirm(String text, String key) {
                hideKeyboard();
            }

            @Override
            public void onDelete(String text, String key) {
                notifyKeyPress(key, text);
            }

            @Override
            public void onInput(String text, String key) {
                notifyKeyPress(key, text);
            }
        }, keyboardId, keyboardOptions);
    }

    /**
     * For example, key "7" with text "abc" is sent as "7:abc".
     */
    private void notifyKeyPress(String key, String text) {
        invokeCallback("uexSecurityKeyboardonKeyPress", key + ":" + text);
    }

    private void hideKeyboard() {
        keyboardManager.dismissPopup();
    }

    /**
     * Returns true when a back press was used to close an open panel, and false when no panel was
     * showing.
     */
    public boolean handleBackPressed() {

        if (keyboardManager.isPopupShowing()) {
            keyboardManager.dismissPopup();
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void clearText(String id) {
        keyboardManager.clearKey(id);
    }

    @JavascriptInterface
    public void close() {
        // Posts message 101 instead of calling hideKeyboard, so the dismissal happens on the
        // Handler's thread.
        handler.sendEmptyMessage(101);
    }

    @JavascriptInterface
    public void getContent(String id) {
        // A null value is sent as an empty string. Otherwise it is URL-encoded as UTF-8 so
        // characters such as ":" or "&" survive in the callback. An encoding failure is only
        // logged, and no callback is sent.
        String encyptContent = keyboardManager.decryptValue(id);
        try {
            invokeCallback("uexSecurityKeyboardcbGetContent", encyptContent == null ? "" : URLEncoder.encode(encyptContent, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void isEqual(String id1, String id2) {

        Boolean equal = keyboardManager.hasSameValue(id1, id2);
        // The result is sent as "true" or "false"; a null Boolean would be sent as "null".
        invokeCallback("uexSecurityKeyboardcbEqual", String.valueOf(equal));
    }

    @JavascriptInterface
    public void open(String id) {
        // The id travels as the message's obj and reaches showKeyboard on the Handler's thread.
        handler.obtainMessage(1, id).sendToTarget();
    }

    @JavascriptInterface
    public void setEccKey(String id,String content) {
        // Exceptions while storing are only logged, and the page gets no callback either way.
        try {
            keyboardManager.saveEncryptedValue(content, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
