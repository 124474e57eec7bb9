/*
 * Splits each reply into a status and text, then routes it by the command byte to the state or
 * text listener; a reply whose listener is not set is dropped.
 */
package app.recognize.session.data;

import java.nio.charset.Charset;

import app.recognize.util.AudioUtils;
import app.recognize.util.Logger2;
import callback.StateListener;
import callback.TextListener;

/**
 * Reads the server's replies. A reply carries the request's command in header byte 0 and a body
 * of a 4-byte status (0 = ok) followed by UTF-8 text: 30 token (status 2 queued, -2101 refused),
 * 33 current result, 32 final result.
 */
public class DataSink implements DataListener {
    private StateListener stateListener;
    private TextListener textListener;

    public void setStateListener(StateListener l) {
        stateListener = l;
    }

    public void setTextListener(TextListener l) {
        textListener = l;
    }

    @Override
    public void onData(byte[] header, byte[] data, int off, int len, int sessionType) {
        // A reply shorter than the 4-byte status cannot be read and is only logged.
        if (len < 4) {
            Logger2.debug("short reply " + len);
            return;
        }
        int status = AudioUtils.bytesToInt(data, off);
        // The text is decoded for every reply but used only for 32 and 33.
        String text = new String(data, off + 4, len - 4, Charset.forName("UTF-8"));
        switch (header[0]) {
            case 30:
                if (stateListener == null) break;
                if (status == 0) {
                    stateListener.onStateChanged(status);
                } else {
                    // Any nonzero status lands here, including 2 for a queued token.
                    stateListener.onError(status);
                }
                break;
            case 32:
            case 33:
                if (textListener == null) break;
                // A nonzero status on either result goes to onError together with its text.
                if (status != 0) {
                    textListener.onError(status, text);
                } else if (header[0] == 32) {
                    textListener.onText(text);
                } else {
                    textListener.onCurrentText(text);
                }
                break;
            default:
                Logger2.debug("unknown reply " + header[0]);
                break;
        }
    }
}
