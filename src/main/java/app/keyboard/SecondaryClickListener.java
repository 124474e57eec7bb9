/*
 * A click listener that forwards every click on its view to onLetters of the owning KeyboardView2.
 */
package app.keyboard;

import android.view.View;

class SecondaryClickListener implements View.OnClickListener {
    final KeyboardView2 owner;

    SecondaryClickListener(KeyboardView2 owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.onLetters();
    }
}
