/*
 * Turns a tap on a row of an ExpandListView into a chosen reason. It reads the string at the
 * tapped position, logs it as a stats event, dismisses the owning dialog and then passes the
 * string to the optional listener.
 */
package com.evtanix.plat.kaihu.view;

import android.view.View;

import com.evtanix.plat.kaihu.stat.StatsReporter;

class ChoiceItemClickListener implements ExpandListView.OnItemClickListener {
    final ExitReasonDialog dialog;
    final String[] items;
    final ExitReasonDialog.OnReasonSelectedListener listener;

    ChoiceItemClickListener(ExitReasonDialog exitReasonDialog, String[] strings, ExitReasonDialog.OnReasonSelectedListener onReasonSelectedListener) {
        dialog = exitReasonDialog;
        items = strings;
        listener = onReasonSelectedListener;
    }

    @Override
    public void onItemClick(ExpandListView parent, View view, int position, long id) {
        // The position must index into items, so the list needs no more rows than there are
        // strings.
        String item = items[position];

        StatsReporter.logEvent(view.getContext(), item);

        // The dialog is dismissed before the callback, so the listener runs with it already
        // closed.
        dialog.dismiss();

        if (listener != null) {
            listener.onSelected(item);
        }
    }
}
