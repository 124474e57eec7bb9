/*
 * A click listener that forwards every click on its view to onNumbers of the owning KeyboardView2.
 */
package app.keyboard;

import android.view.View;

class PrimaryClickListener implements View.OnClickListener {
    final KeyboardView2 owner;

    PrimaryClickListener(KeyboardView2 owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.onNumbers();
    }
}
