/*
 * A button that counts down by the second after its handler receives message 0, showing the
 * remaining seconds through the hx_kh_resend_code string while locked. At zero it restores the
 * hx_kh_get_code text, releases the lock and calls the OnFinishListener.
 */
package com.evtanix.plat.kaihu.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.evtanix.plat.kaihu.sdk.R;
import com.evtanix.plat.kaihu.sdk.component.LockableButton;

public class TimerButton extends LockableButton{
    public interface OnFinishListener{
        void onFinish();
    }
    private int duration;
    private OnFinishListener listener;
    public TimerButton(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    private CountdownHandler handler = new CountdownHandler();
    private class CountdownHandler extends Handler{
        private int remaining;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:{
                    lock();
                    // A duration of 0 means 60. The first 1 message runs at once, so the label
                    // goes from 59 down to 0 over about 59 seconds before message 2 ends the
                    // countdown.
                    remaining = duration==0?60:duration;
                    sendEmptyMessage(1);
                    break;
                }
                case 1:{
                    remaining --;
                    setText(String.format(getContext().
                            getString(R.string.hx_kh_resend_code),remaining+""));
                    if(remaining>0){
                        sendEmptyMessageDelayed(1,1000);
                    }else{
                        sendEmptyMessage(2);
                    }
                    break;
                }
                case 2:{
                    remaining = 0;
                    setText(getContext().getString(R.string.hx_kh_get_code));
                    release();
                    if(listener!=null){
                        listener.onFinish();
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending steps so no text change or finish callback arrives after detach.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        super.onDetachedFromWindow();
    }
}
