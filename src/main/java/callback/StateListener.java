/*
 * Callback for session status codes and error return codes.
 */
package callback;

public interface StateListener {
    void onStateChanged(int status);
    void onError(int retCode);
}
