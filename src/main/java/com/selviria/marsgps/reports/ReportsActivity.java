/*
 * Shows the reports screen, with a toolbar alarm icon and a bottom bar that swaps three report
 * fragments into one container. The alarm icon's drawable comes from the SMS text and read flag
 * kept as statics on TrackerListActivity. An SmsReceiver listener writes incoming messages into
 * those same statics. The chart fragment loads first, and each tab choice goes through
 * loadFragment.
 */
package com.selviria.marsgps.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selviria.marsgps.AlarmActivity;
import com.selviria.marsgps.R;
import com.selviria.marsgps.reports.fragment.ChartFragment;
import com.selviria.marsgps.reports.fragment.CreditBalanceFragment;
import com.selviria.marsgps.reports.fragment.SmsFragment;
import com.selviria.marsgps.reports.model.BalanceModel;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.BaseActivity;
import com.selviria.marsgps.utility.ContextLang;
import com.selviria.marsgps.utility.SmsReceiver;
import com.selviria.marsgps.utility.Utility;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReportsActivity extends BaseActivity {

    /**
     * Static so the SMS listener can reach it; it holds the view from the most recent onCreate.
     */
    public static View imgAlarm;
    private TextView mTextMessage;
    public static BalanceModel balanceModel;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        // setToolbar gets the report menu string and returns the view used as the alarm button.
        imgAlarm = Utility.setToolbar(this, getString(R.string.menu_report));
        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReportsActivity.this, AlarmActivity.class));
            }
        });
        // The new-alert drawable shows only when a stored SMS body is non-empty and not yet marked
        // read.
        if (!TrackerListActivity.SMS_BODY.equals("") &&
                !TrackerListActivity.READ_STATE)
            imgAlarm.setBackgroundResource(R.drawable.alert_new);
        else
            imgAlarm.setBackgroundResource(R.drawable.alert);

        /**
         *  SmsReceiver for receive Alarm Message
         */
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            // Each message is logged, stored as the unread SMS body, and shown on the icon at
            // once, matching the startup check.
            @Override
            public void messageReceived(String messageText) {

                Log.e("Message", messageText);
                TrackerListActivity.READ_STATE = false;
                TrackerListActivity.SMS_BODY = messageText;
                imgAlarm.setBackgroundResource(R.drawable.alert_new);
            }
        });
        BottomNavigationView navigation = findViewById(R.id.nav_view);

        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // This first load also goes through addToBackStack, so the stack holds an entry from the
        // start.
        loadFragment(new ChartFragment());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ContextLang.wrap is applied first and the Calligraphy wrapper around it, so Calligraphy
        // is outermost.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextLang.wrap(newBase)));
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            Fragment fragment;
            // Each known tab id builds a fresh fragment and returns true so the bar marks it
            // selected; any other id returns false.
            switch (item.getItemId()) {

                case R.id.navigation_home:
                    fragment = new ChartFragment();
                    loadFragment(fragment);
                    return true;
                case R.id.navigation_dashboard:
                    fragment = new SmsFragment();
                    loadFragment(fragment);
                    return true;
                case R.id.navigation_notifications:
                    fragment = new CreditBalanceFragment();
                    loadFragment(fragment);
                    return true;
            }
            return false;
        }
    };

    private void loadFragment(Fragment fragment) {
        // load fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace swaps out whatever fragment sits in frame_container, and addToBackStack records
        // each swap.
        transaction.replace(R.id.frame_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // finish() runs after the default back handling, so one back press closes the screen even
        // with swaps still on the stack.
        finish();
    }
}
