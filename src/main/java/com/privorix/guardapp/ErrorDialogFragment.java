/*
 * Shows a stored message in an alert dialog whose only button, ok, dismisses it; setMessage must
 * run before onCreateDialog reads the text.
 */
package com.privorix.guardapp;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("ok", new DismissClickListener(this));
        Dialog alertDialog = alertDialogBuilder.create();
        // Touching outside, pressing back and fragment-level cancelling are all disabled, so only
        // ok closes the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        setCancelable(false);
        return alertDialog;
    }


}
