/*
 * Callback receiving error codes with messages, text, and current text.
 */
package callback;

public interface TextListener {
    void onError(int code, String msg);
    void onText(String text);
    void onCurrentText(String text);
}
