package com.selviria.marsgps.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selviria.marsgps.R;

/**
 * A progress dialog while a request runs, and a message dialog whose buttons call
 * setPositiveButton() and setNegativeButton().
 */
public class DialogLoading {

    private Context context;
    private ProgressDialog progressDialog;
    private AlertDialog dialog;

    public DialogLoading(Context context) {
        this.context = context;
    }

    public void loading(boolean show) {
        if (show) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showDialog(String message, String positiveText, boolean cancelable) {
        showDialog(message, context.getString(R.string.dialog_no), positiveText, cancelable);
    }

    public void showDialog(String message, String negativeText, String positiveText, boolean cancelable) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        setPositiveButton();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        setNegativeButton();
                    }
                })
                .show();
    }

    public void setPositiveButton() {
        dialog.dismiss();
    }

    public void setNegativeButton() {
        dialog.dismiss();
    }
}
