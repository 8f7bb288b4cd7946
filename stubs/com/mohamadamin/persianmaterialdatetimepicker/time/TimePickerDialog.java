// Stand-in for the Persian date picker library's TimePickerDialog: a dialog of hour and minute
// pickers that hands the chosen time to the listener.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {
    private OnTimeSetListener listener;
    private int hour, minute;

    /**
     * is24HourMode is ignored, so hours always run 0 to 23, where the library shows a 12-hour
     * clock when it is false.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout pickers = new RadialPickerLayout(getActivity(),
                new int[]{0, 0}, new int[]{23, 59}, new int[]{hour, minute});
        return pickers.inDialog(new Runnable() {
            @Override
            public void run() {
                listener.onTimeSet(pickers, pickers.getValue(0), pickers.getValue(1));
            }
        });
    }

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }
}
