/* Stand-in for the AnyChat SDK's JSON package (vendor code, not served): an unchecked JSON error. */
package com.soltetra.anychat.util.json;

public class JSONException extends RuntimeException {
    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
