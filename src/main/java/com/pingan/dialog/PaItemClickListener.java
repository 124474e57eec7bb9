package com.pingan.dialog;

/** Told which button of a PaAlertDialog was pressed (0 = the first of the others' buttons). */
public interface PaItemClickListener {
    void onItemClick(Object dialog, int position);
}
