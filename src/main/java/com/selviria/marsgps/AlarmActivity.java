/*
 * Shows the most recent SMS received from a tracker, either as a table of parsed setting fields or
 * as plain text. The message and its read flag live in static fields of TrackerListActivity, which
 * the other screens also read. Opening this screen marks the message read. The stored body is
 * parsed at once, and each later SMS replaces it and is parsed again through the same path. Which
 * layout is used depends on the report type stored on TrackerListActivity when parsing runs.
 */
package com.selviria.marsgps;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.BaseActivity;
import com.selviria.marsgps.utility.ContextLang;
import com.selviria.marsgps.utility.SmsReceiver;
import com.selviria.marsgps.utility.Utility;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AlarmActivity extends BaseActivity {
    private Context context = this;
    private TextView textViewAlarm, textViewSn, textViewSp, textViewLan, textViewLd, textViewSd, textViewMs, textViewPh1;
    private TextView textViewPh2, textViewMotor, textViewOutput, textViewGprs, textViewGps, textViewTe, textView_map;
    private ConstraintLayout parent;
    /**
     * Lines of the last setting report, split on newlines.
     */
    private String[] messagePart1;
    /**
     * Value part of each line in messagePart1, padded with "-" to at least 11 entries.
     */
    private String[] messagePart2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        initView();
        View imgAlarm = Utility.setToolbar(AlarmActivity.this, getString(R.string.notifications));
        imgAlarm.setVisibility(View.INVISIBLE);
        // Viewing this screen counts as reading the message, so other screens show the plain alert
        // icon until a new SMS clears this flag.
        TrackerListActivity.READ_STATE = true;
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.e("Message", messageText);
                TrackerListActivity.SMS_BODY = messageText;
                parseMessage(TrackerListActivity.SMS_BODY);
            }
        });
        // Parses the stored body only after initView has bound the views, since parseMessage
        // writes to them.
        if (!TrackerListActivity.SMS_BODY.equals("")) {
            parseMessage(TrackerListActivity.SMS_BODY);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextLang.wrap(newBase)));
    }

    private void initView() {
        textViewAlarm = findViewById(R.id.textViewAlarm);
        textViewSp = findViewById(R.id.textView_sp);
        textViewSn = findViewById(R.id.textView_sn);
        textViewLan = findViewById(R.id.textView_lan);
        textViewLd = findViewById(R.id.textView_ld);
        textViewSd = findViewById(R.id.textView_sd);
        textViewMs = findViewById(R.id.textView_ms);
        textViewPh1 = findViewById(R.id.textView_ph1);
        textViewPh2 = findViewById(R.id.textView_ph2);
        textViewOutput = findViewById(R.id.textView_output);
        textViewMotor = findViewById(R.id.textView_motor);
        textViewGprs = findViewById(R.id.textView_gprs);
        textViewGps = findViewById(R.id.textView_gps);
        textViewTe = findViewById(R.id.textView_te);
        textView_map = findViewById(R.id.textView_map);
        parent = findViewById(R.id.parentAlarm);
        // The settings table stays hidden until a setting report is parsed.
        parent.setVisibility(View.GONE);
    }

    private void parseMessage(String body) {
        // Setting reports fill the field table, and any other report type is shown verbatim in
        // textViewAlarm.
        if (TrackerListActivity.SMS_ReportType.equals(TrackerListActivity.SMS_REPORT_SETTING)) {
            String bodyResult = body.trim();
            parent.setVisibility(View.VISIBLE);
            textViewAlarm.setVisibility(View.INVISIBLE);
            // One "key:value" pair per line; lines without a value become "-"
            messagePart1 = bodyResult.split("\n");
            // Padding lets the fixed indexes 0 to 10 below be read without bounds errors. For
            // example, a 3-line body gives an array of 11 in which entries 3 to 10 are "-".
            messagePart2 = new String[Math.max(messagePart1.length, 11)];
            for (int i = messagePart1.length; i < messagePart2.length; i++) {
                messagePart2[i] = "-";
            }
            for (int i = 0; i < messagePart1.length; i++) {
                String part1 = messagePart1[i];
                // Only the text between the first and second colon is kept, so "a:12:30" yields
                // "12". A line with no colon, or ending in one as "a:", splits to a single
                // element, so index 1 throws and the catch stores "-".
                String[] part3 = part1.split(":");
                try {
                    messagePart2[i] = part3[1];
                } catch (Exception e) {
                    messagePart2[i] = "-";
                }
            }
            textViewSn.setText(messagePart2[0]);
            textViewLan.setText(messagePart2[1]);
            textViewLd.setText(messagePart2[2]);
            textViewSd.setText(messagePart2[3]);
            textViewMs.setText(messagePart2[4]);
            textViewPh1.setText(messagePart2[5]);
            textViewPh2.setText(messagePart2[6]);
            textViewSp.setText(messagePart2[10]);
            textView_map.setText("");
            // A padded "-" fails these comparisons, so missing fields show the disconnect and
            // invalid texts.
            if (messagePart2[8].equals("C")) {
                textViewGprs.setText(getString(R.string.connect));
            } else {
                textViewGprs.setText(getString(R.string.disconnect));
            }

            if (messagePart2[9].equals("V")) {
                textViewGps.setText(getString(R.string.valid));
            } else {
                textViewGps.setText(getString(R.string.invalid));
            }
            // Entry 7 is read as a string of '0'/'1' characters. Positions 0, 1 and 4 drive the
            // output, motor and power-source labels, and a short or "-" value reads as unset.
            if (isFlagSet(messagePart2[7], 0)) {
                textViewOutput.setText(getString(R.string.active));
            } else {
                textViewOutput.setText(getString(R.string.passive));
            }
            if (isFlagSet(messagePart2[7], 1)) {
                textViewMotor.setText(getString(R.string.On));
            } else {
                textViewMotor.setText(getString(R.string.Off));
            }
            if (isFlagSet(messagePart2[7], 4)) {
                textViewTe.setText(getString(R.string.carBattery));
            } else {
                textViewTe.setText(getString(R.string.internalBattery));
            }

        } else {
            textViewAlarm.setText(body);
            parent.setVisibility(View.GONE);
            textViewAlarm.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns true only when flags is non-null, long enough, and has '1' at that index. For
     * example, ("1-", 1) gives false.
     */
    private static boolean isFlagSet(String flags, int index) {
        return flags != null && index < flags.length() && flags.charAt(index) == '1';
    }
}
