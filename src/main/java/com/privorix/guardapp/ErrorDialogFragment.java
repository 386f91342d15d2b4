package com.privorix.guardapp;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.t;
import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        t alertDialogBuilder = new t(d());
        alertDialogBuilder.a(message);
        alertDialogBuilder.a("ok", new DismissClickListener(this));
        Dialog alertDialog = alertDialogBuilder.a();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        return alertDialog;
    }


}
