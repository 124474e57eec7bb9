/*
 * A click listener that calls refreshGrids on the KeyboardView2 it was built with, once for each
 * click.
 */
package app.keyboard;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final KeyboardView2 owner;

    CloseClickListener(KeyboardView2 owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.refreshGrids();

    }
}
