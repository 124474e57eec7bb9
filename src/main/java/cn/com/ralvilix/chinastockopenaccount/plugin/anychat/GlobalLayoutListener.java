package cn.com.ralvilix.chinastockopenaccount.plugin.anychat;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Once the local preview frame is laid out, sizes the local preview to the frame's height at 3:4
 * and stops listening.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final RalvilixVideoActivity activity;

    public GlobalLayoutListener(RalvilixVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        View frame = activity.findViewById(cn.com.ralvilix.chinastockopenaccount.R.id.frame_local_area);
        if (frame == null || frame.getHeight() == 0) {
            return;
        }
        frame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ViewGroup.LayoutParams params = activity.localSurfaceView.getLayoutParams();
        params.height = frame.getHeight();
        params.width = frame.getHeight() * 3 / 4;
        activity.localSurfaceView.setLayoutParams(params);
    }
}
