/*
 * Shows a blocking progress dialog and two-button message dialogs for screens. Any call made off
 * the main thread is posted again to the main looper, so all dialog work runs there. The last
 * message dialog is kept in dialog so that the default button handlers can dismiss it. Subclasses
 * can override setPositiveButton() and setNegativeButton() to act on the answer.
 */
package com.selviria.marsgps.utility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.selviria.marsgps.R;

/**
 * A progress dialog while a request runs, and a message dialog whose buttons call
 * setPositiveButton() and setNegativeButton(). Callable from any thread: the dialogs are built
 * and shown on the main thread.
 */
public class DialogLoading {

    private Context context;
    private ProgressDialog progressDialog;
    private AlertDialog dialog;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DialogLoading(Context context) {
        this.context = context;
    }

    public void loading(final boolean show) {
        // The call returns at once after posting, and the dialog appears only after the current
        // main-thread work.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loading(show);
                }
            });
            return;
        }
        if (show) {
            // Each show builds a new dialog that the user cannot cancel, so a matching
            // loading(false) is needed to close it.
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

    public void showDialog(final String message, final String negativeText, final String positiveText, final boolean cancelable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showDialog(message, negativeText, positiveText, cancelable);
                }
            });
            return;
        }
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

    /**
     * Runs on the main thread when the button is tapped; the default only closes the dialog shown
     * last.
     */
    public void setPositiveButton() {
        dialog.dismiss();
    }

    public void setNegativeButton() {
        dialog.dismiss();
    }
}
