package app.keyboard;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final KeyboardView2 owner;

    ConfirmClickListener(KeyboardView2 owner) {
        this.owner = owner;
    }

    /**
     * Forwards to onDone. Clicks with no listener set are ignored.
     */
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onDone();
        }

    }
}
