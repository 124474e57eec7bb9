package app.keyboard;

import android.view.View;

/**
 * Forwards clicks on the delete key to the adapter's listener.
 */
class DeleteClickListener implements View.OnClickListener {
    final KeyAdapter adapter;

    DeleteClickListener(KeyAdapter deleter) {
        adapter = deleter;
    }

    @Override
    public void onClick(View view) {
        // Reads the adapter's listener at click time, so a later change still applies.
        if (adapter.listener != null) {
            adapter.listener.onDelete();
        }
    }
}
