// Stand-in for the Persian date/time picker library's RadialPickerLayout: a row of number
// pickers, the content of the DatePickerDialog and TimePickerDialog stand-ins.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class RadialPickerLayout extends LinearLayout {

    public RadialPickerLayout(Context context, int[] min, int[] max, int[] value) {
        super(context);
        for (int i = 0; i < value.length; i++) {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(min[i]);
            picker.setMaxValue(max[i]);
            picker.setValue(value[i]);
            addView(picker);
        }
    }

    public int getValue(int index) {
        return ((NumberPicker) getChildAt(index)).getValue();
    }

    /**
     * A dialog of these pickers whose OK button runs onSet.
     */
    public Dialog inDialog(final Runnable onSet) {
        return new AlertDialog.Builder(getContext())
                .setView(this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        onSet.run();
                    }
                })
                .create();
    }
}
