package app.keyboard;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final KeyboardView2 owner;

    DismissClickListener(KeyboardView2 owner) {
        this.owner = owner;
    }

    /**
     * Forwards to onDelete. Clicks with no listener set are ignored.
     */
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onDelete();
        }
    }
}
