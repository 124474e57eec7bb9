package com.pingan.dialog;

/** The AlertView name of PaItemClickListener. */
public interface ItemClickListener extends PaItemClickListener {
}
