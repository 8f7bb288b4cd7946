/*
 * Shows the about screen and keeps its toolbar alarm icon in sync with the SMS state held in
 * static fields of TrackerListActivity. Tapping the icon opens AlarmActivity. The icon shows the
 * new-alert image only while a stored SMS body exists and has not been marked read, and a
 * registered SmsReceiver listener sets that state as each message arrives.
 */
package com.selviria.marsgps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.BaseActivity;
import com.selviria.marsgps.utility.ContextLang;
import com.selviria.marsgps.utility.SmsReceiver;
import com.selviria.marsgps.utility.Utility;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        final View imgAlarm = Utility.setToolbar(AboutUsActivity.this, getString(R.string.menu_about));
        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutUsActivity.this, AlarmActivity.class));
            }
        });
        // An empty stored body or a read flag of true means there is nothing unseen, so the plain
        // alert image is shown.
        if (TrackerListActivity.SMS_BODY.equals("") || TrackerListActivity.READ_STATE) {
            imgAlarm.setBackgroundResource(R.drawable.alert);

        } else {
            imgAlarm.setBackgroundResource(R.drawable.alert_new);
        }
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.e("Message", messageText);
                TrackerListActivity.READ_STATE = false;
                TrackerListActivity.SMS_BODY = messageText;
                imgAlarm.setBackgroundResource(R.drawable.alert_new);
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ContextLang wraps the base context first and Calligraphy wraps the result.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextLang.wrap(newBase)));
    }

}
