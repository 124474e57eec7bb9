/*
 * Stand-in for the "DW" video engine (vendor video witness engine, not served). No video server
 * is reachable here: joining a room answers that the connection failed, on the main looper, unless
 * the room is left first. No audio or video is sent or received.
 */
package dw.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class DWVideoEngine {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Events of a video witness in a room. */
    public interface Callback {
        void onQueue(int position);

        void onStarted();

        void onResult(boolean passed, String reason, String detail, String traderId);

        void onFailed(int code);
    }

    public DWVideoEngine(Context context) {
    }

    /** Joins the agent's room, showing this side's camera in local and the agent in remote. */
    public void join(String server, int port, String room, String user, ViewGroup local, ViewGroup remote,
                     final Callback callback) {
        handler.post(() -> callback.onFailed(-1));
    }

    public void leave() {
        handler.removeCallbacksAndMessages(null);
    }
}
