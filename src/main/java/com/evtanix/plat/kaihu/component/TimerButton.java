/*
 * Adds a countdown to LockableButton. startTimer disables the button, and a Handler ticks once a
 * second, writing the remaining seconds into the text. When the count reaches zero it restores the
 * retry text, re-enables the button and notifies the listener. counting tracks whether a countdown
 * is running and repossess records that one has finished; isOver and isRepossess read them.
 */
package com.evtanix.plat.kaihu.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.evtanix.plat.kaihu.R;

public class TimerButton extends LockableButton {
    private int countdownSeconds;
    private CountdownHandler countdownHandler = new CountdownHandler();
    private TimerListener countdownListener;
    private boolean counting;
    private boolean repossess;

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, pending ticks would keep calling setText and the listener after the view
        // has left the window.
        countdownHandler.removeMessages(CountdownHandler.START);
        countdownHandler.removeMessages(CountdownHandler.UPDATE);
        countdownHandler.removeMessages(CountdownHandler.FINISHED);
        super.onDetachedFromWindow();
    }

    private class CountdownHandler extends Handler {
        static final int START = 0;
        static final int UPDATE = 1;
        static final int FINISHED = 2;

        private int remainingSeconds;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    disable();

                    // UPDATE decrements before drawing, so the first text shows one less than the
                    // length. With 3 seconds it shows 2, 1, 0 a second apart and finishes about 2
                    // seconds after START. A negative length finishes after the first tick.
                    remainingSeconds = countdownSeconds == 0 ? 60 : countdownSeconds;
                    sendEmptyMessage(UPDATE);
                    break;
                case UPDATE:
                    remainingSeconds--;
                    setText(String.format(getContext().getString(R.string.kaihu_btn_wait_to_repossess), String.valueOf(remainingSeconds)));

                    if (remainingSeconds > 0) {
                        sendEmptyMessageDelayed(UPDATE, 1000);
                    } else {
                        sendEmptyMessage(FINISHED);
                    }
                    break;
                case FINISHED:
                    remainingSeconds = 0;
                    counting = false;
                    repossess = true;
                    setText(getContext().getString(R.string.kaihu_btn_repossess));
                    enable();

                    if (countdownListener != null) {
                        countdownListener.onComplete();
                    }
                    break;
            }
        }
    }

    public interface TimerListener {
        void onComplete();
    }

    /** Countdown length in seconds; 0 means 60. */
    public void setTimer(int seconds) {
        countdownSeconds = seconds;
    }

    public void setTimerListener(TimerListener listener) {
        countdownListener = listener;
    }

    /** Locks the button and starts the countdown. */
    public void startTimer() {
        counting = true;
        // Dropping pending ticks keeps a restarted countdown from running two UPDATE chains at
        // once.
        countdownHandler.removeMessages(CountdownHandler.UPDATE);
        countdownHandler.sendEmptyMessage(CountdownHandler.START);
    }

    /** Ends a running countdown at once: the button shows the retry text and unlocks. */
    public void stopTimer() {
        countdownHandler.removeMessages(CountdownHandler.START);
        countdownHandler.removeMessages(CountdownHandler.UPDATE);
        // Only a running countdown is finished, so stopping an idle button neither sets repossess
        // nor calls the listener.
        if (counting) {
            countdownHandler.sendEmptyMessage(CountdownHandler.FINISHED);
        }
    }

    /** True when no countdown is running. */
    public boolean isOver() {
        return !counting;
    }

    /** True once a countdown has finished, so the next request is a repeated one. */
    public boolean isRepossess() {
        return repossess;
    }
}
