/*
 * Lays out camera preview child views and forwards surface lifecycle and touch events to a
 * ReservedHolder. When the holder is set, layout only reports orientation to it; otherwise each
 * child is sized to the preview's aspect ratio and centered. surfaceChanged starts the preview,
 * and surfaceDestroyed stops it and clears its callbacks. An ACTION_DOWN requests autofocus at
 * most once per two seconds.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.plat.kaihu.sdk.manager.ReservedHolder;
import com.evtanix.plat.kaihu.sdk.util.Logger;

public class Preview extends ViewGroup implements SurfaceHolder.Callback, View.OnTouchListener {
    private Camera.Size previewSize;
    private ReservedHolder cameraManager;
    private boolean ready = true;
    long lastTouchTime;

    public Preview(Context con) {
        super(con);
    }

    public Preview(Context con, AttributeSet set) {
        super(con, set);
    }

    public Preview(Context con, AttributeSet set, int def) {
        super(con, set, def);
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Does nothing unless the bounds changed. Without a holder, children keep the aspect of
     * previewSize, with width and height swapped in portrait, or of the view itself when
     * previewSize is null.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        Logger.d("Preview","onLayout changed "+changed+" l= "+l+" t= "+t+" r= "+r+" b= "+b);
        int wid = r - l;
        int hei = b - t;
        if(!changed){
            return;
        }
        if (getChildCount() > 0) {
            Logger.d("Preview","onLayout wid "+wid+" hei "+hei);
            if (cameraManager != null) {
                cameraManager.setPortrait(isPortrait());
            } else {
                int w = wid, h = hei;
                if (previewSize != null) {
                    Logger.d("Preview","getOptimalPreSize wid "+previewSize.width+" hei "+previewSize.height);
                    w = previewSize.width;
                    h = previewSize.height;
                    if (isPortrait()) {
                        w = previewSize.height;
                        h = previewSize.width;
                    }
                }
                View tv = null;
                for (int i = 0; i < getChildCount(); i++) {
                    tv = getChildAt(i);
                    // Compares aspect ratios by cross-multiplying instead of dividing: a
                    // relatively wider view fills the height and centers horizontally. Example: a
                    // 1080x1800 view with a 1280x720 preview in portrait gives w=720 and h=1280.
                    // Since 1080*1280 > 1800*720, width = 1800*720/1280 = 1012, laid out from 34
                    // to 1046.
                    if ((wid * h) > (hei * w)) { // 以预览宽带为基准
                        final int width = hei * w / h;
                        tv.layout((wid - width) / 2, 0, (wid + width) / 2, hei);
                    } else {
                        final int height = (wid * h) / w;
                        tv.layout(0, (hei - height) / 2, wid, (hei + height) / 2);
                    }
                }
            }
        }
    }

    /**
     * Takes the spec size for exact specs and the suggested minimum otherwise, capped by an
     * at-most spec; children are not measured here.
     */
    @Override
    protected void onMeasure(int widthMs, int heightMs) {
        int wid = resolveSize(getSuggestedMinimumWidth(), widthMs);
        int hei = resolveSize(getSuggestedMinimumHeight(), heightMs);
        setMeasuredDimension(wid, hei);
        Logger.d("Preview","onMeasure wid "+wid+" hei "+hei);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        Logger.d("Preview","onTouch "+action);
        if (action == MotionEvent.ACTION_DOWN) {
            long curTimeStamp = System.currentTimeMillis();
            // Taps within 2000 ms of the last accepted one are ignored, and lastTouchTime only
            // moves on accepted taps.
            if (curTimeStamp - lastTouchTime > 2000) {
                lastTouchTime = curTimeStamp;
                cameraManager.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, final Camera camera) {
                    }
                });
            }
        }
        // The result of ViewGroup's own onTouchEvent decides whether the event is consumed.
        return super.onTouchEvent(event);

    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
                               int height) {
        Logger.d("Preview","surfaceChanged w "+width+" h "+height);

        // Runs on every surface size or format change and passes the current orientation; the
        // callback sets ready once focusing completes.
        cameraManager.startPreview(holder, isPortrait(), new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, final Camera camera) {
                ready = true;
            }
        });
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        Logger.d("Preview","surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        Logger.d("Preview","surfaceDestroyed");
        // The steps run in order, and the first exception skips the rest; it is printed, not
        // rethrown.
        try {
            cameraManager.stopPreview();
            cameraManager.setPreviewCallback(null);
            cameraManager.setPreviewHolder(null);
            cameraManager.setUIChangeAutoLaunch(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
