/*
 * Drives ViewFlipper's auto-advance with its own self-reposting runnable instead of starting the
 * framework's flipping. It tells a FlipListener, when one is held, about each next or previous
 * flip.
 */
package com.evtanix.plat.kaihu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper {

    public interface FlipListener {

        void onShowNext();

        void onShowPrevious();
    }

    private boolean flipping;

    /**
     * Delay in milliseconds between automatic flips; it is 3000 until setFlipInterval changes it.
     */
    private long interval = 3000;
    private FlipListener listener;

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startFlipping() {
        flipping = true;
        postDelayed(flipRunnable, interval);
    }

    /**
     * Each run flips once and reposts itself, so flipping continues until stopFlipping removes the
     * pending callback. isFlipping reports the local flag rather than the framework's state.
     */
    Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("MyViewFlipper", "run displayIndex " + getDisplayedChild());
            showNext();
            postDelayed(this, interval);
        }
    };

    @Override
    public boolean isFlipping() {
        return flipping;
    }

    @Override
    public void setFlipInterval(int milliseconds) {
        super.setFlipInterval(milliseconds);
        interval = milliseconds;
    }

    @Override
    public void stopFlipping() {
        flipping = false;
        removeCallbacks(flipRunnable);
    }

    @Override
    public void showNext() {
        super.showNext();
        if (listener != null) {
            listener.onShowNext();
        }
    }

    @Override
    public void showPrevious() {
        super.showPrevious();
        if(listener!=null){
            listener.onShowPrevious();
        }
    }

}
