// Stand-in for the Persian date picker library's DatePickerDialog: a dialog of year, month and
// day pickers that hands the chosen date (month zero-based) to the listener.
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.mohamadamin.persianmaterialdatetimepicker.time.RadialPickerLayout;

public class DatePickerDialog extends DialogFragment {
    private OnDateSetListener listener;
    private int year, month, day;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Days run to 31 for every month here, while the library's calendar shows only each
        // month's own days.
        final RadialPickerLayout pickers = new RadialPickerLayout(getActivity(),
                new int[]{1300, 1, 1}, new int[]{1500, 12, 31}, new int[]{year, month + 1, day});
        return pickers.inDialog(new Runnable() {
            @Override
            public void run() {
                listener.onDateSet(DatePickerDialog.this, pickers.getValue(0), pickers.getValue(1) - 1, pickers.getValue(2));
            }
        });
    }

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }
}
