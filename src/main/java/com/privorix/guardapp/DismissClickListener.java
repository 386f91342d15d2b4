/*
 * Dismisses the given error dialog fragment when its ok button, which ErrorDialogFragment wires to
 * this listener, is clicked.
 */
package com.privorix.guardapp;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    private final ErrorDialogFragment fragment;

    DismissClickListener(ErrorDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
    }
}
