/*
 * Static helpers shared by screens: a lazily created Volley queue, a searchable tracker picker
 * built from TrackerListActivity.LIST_ALL that opens when a given view is clicked, toolbar setup,
 * an empty-field check and a check-digit test for national codes. The only shared state is the
 * cached queue.
 */
package com.selviria.marsgps.utility;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ajithvgiri.searchdialog.SearchListItem;
import com.ajithvgiri.searchdialog.SearchableDialog;
import com.selviria.marsgps.R;
import com.selviria.marsgps.tracker.TrackerListActivity;

import java.util.ArrayList;
import java.util.List;

public class Utility {

    private static RequestQueue requestQueue;

    /**
     * The app's one Volley queue: its cache and dispatcher threads start once and serve every
     * request.
     */
    public static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    public static SearchableDialog searchDialog(final Activity activity, View view, boolean forReport) {
        final SearchableDialog searchableDialog;
        List<SearchListItem> items = new ArrayList<>();
        try {
            // In report mode id 0 is the all-trackers entry, so tracker n of LIST_ALL gets id n+1;
            // otherwise ids equal list indexes.
            if (forReport) {
                items.add(new SearchListItem(0, activity.getString(R.string.all_trackers)));
                for (int i = 1; i <= TrackerListActivity.LIST_ALL.getData().size(); i++) {
                    items.add(new SearchListItem(i, TrackerListActivity.LIST_ALL.getData().get(i - 1).getDeviceTitle()));
                }
            } else {
                for (int i = 0; i < TrackerListActivity.LIST_ALL.getData().size(); i++) {
                    items.add(new SearchListItem(i, TrackerListActivity.LIST_ALL.getData().get(i).getDeviceTitle()));
                }
            }

        } catch (Exception e) {
        }
        // If reading LIST_ALL throws, filling stops and the dialog shows the items added so far,
        // possibly none.
        searchableDialog = new SearchableDialog(activity, items, activity.getString(R.string.tracker));
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchableDialog.show();
            }
        });
        return searchableDialog;
    }

    public static View setToolbar(Activity activity, String title) {
        // The activity must be an AppCompatActivity whose layout holds toolbar1, toolbar_title and
        // imageView_alarm; the alarm view is returned for the caller to wire.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar1);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(title);
        return activity.findViewById(R.id.imageView_alarm);
    }

    /**
     * Stops at the first empty field; with no arguments it returns true.
     */
    public static boolean validate(EditText... editTexts) {
        for (int i = 0; i < editTexts.length; i++) {
            if (editTexts[i].getText().toString().length() <= 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidIranianNationalCode(String input) {
        // Non-digit input makes parseLong throw NumberFormatException instead of returning false.
        if (input.length() < 8 || Long.parseLong(input, 10) == 0)
            return false;

        // left-pad to ten digits
        input = "0000" + input;
        // Example: "12345678" becomes "000012345678", whose last ten characters are "0012345678".
        String paddedCode = input.substring(input.length() - 10);
        String controlNumber = paddedCode.substring(3, 6);
        if (Integer.parseInt(controlNumber) == 0)
            return false;
        int checkDigit = Integer.parseInt(paddedCode.substring(9, 10));
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += Integer.parseInt(paddedCode.substring(i, i + 1)) * (10 - i);
        }
        // Continuing: control digits "234", weighted sum 8+14+18+20+20+18+14 = 112, 112 % 11 = 2,
        // so the check digit must be 9; the final 8 fails.
        int mod = sum % 11;
        return (mod < 2 && checkDigit == mod) || (mod >= 2 && checkDigit == (11 - mod));
    }

}
