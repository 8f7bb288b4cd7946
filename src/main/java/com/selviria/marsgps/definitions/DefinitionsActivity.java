/*
 * Shows either a tracker list or a driver list in one container, switched with a bottom navigation
 * bar. fragmentState names the chosen tab. It is written on each tab selection, saved in
 * onSaveInstanceState, and restored in onCreate, and onStart then loads a fresh fragment for that
 * tab. The toolbar alarm icon follows the same static SMS state as the other screens.
 */
package com.selviria.marsgps.definitions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selviria.marsgps.AlarmActivity;
import com.selviria.marsgps.R;
import com.selviria.marsgps.definitions.fragments.DriverListFragment;
import com.selviria.marsgps.definitions.fragments.TrackerListFragment;
import com.selviria.marsgps.reports.model.BalanceModel;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.BaseActivity;
import com.selviria.marsgps.utility.ContextLang;
import com.selviria.marsgps.utility.SmsReceiver;
import com.selviria.marsgps.utility.Utility;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DefinitionsActivity extends BaseActivity {

    private TextView mTextMessage;
    /**
     * Being static, this value is shared by all instances and can be reached by other classes
     * through the class name.
     */
    public static BalanceModel balanceModel;
    /**
     * Only "TrackerListFragment" and "DriverListFragment" are ever assigned, and onStart treats
     * any value other than the first as the driver list.
     */
    private String fragmentState = "TrackerListFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_definitions);
        // The default tab stays if the Bundle has no "fragmentState" key.
        if (savedInstanceState != null)
            fragmentState = savedInstanceState.getString("fragmentState", fragmentState);

        final View imgAlarm = Utility.setToolbar(this, getString(R.string.menu_definitions));
        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DefinitionsActivity.this, AlarmActivity.class));
            }
        });
        // The plain alert icon shows when no SMS is stored or it was read; otherwise the new-alert
        // icon shows.
        if (TrackerListActivity.SMS_BODY.equals("") || TrackerListActivity.READ_STATE) {
            imgAlarm.setBackgroundResource(R.drawable.alert);
        } else
            imgAlarm.setBackgroundResource(R.drawable.alert_new);

        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String message) {
                Log.e("Message", message);

                TrackerListActivity.READ_STATE = false;
                TrackerListActivity.SMS_BODY = message;
                imgAlarm.setBackgroundResource(R.drawable.alert_new);
            }
        });
        BottomNavigationView navView = (BottomNavigationView) findViewById(R.id.nav_view);

        // The listener field is set by its initializer when the object is built, so it already
        // exists when onCreate runs.
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible. The tab recorded in fragmentState is
        // recreated and replaces whatever is shown, and the first start shows the tracker list.
        if (fragmentState.equals("TrackerListFragment"))
            loadFragment(new TrackerListFragment());
        else
            loadFragment(new DriverListFragment());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This lets the same tab come back after the activity is recreated, for example after a
        // rotation.
        outState.putString("fragmentState", fragmentState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper
                .wrap(ContextLang.wrap(newBase)));
    }

    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // replace removes the container's current fragment, and addToBackStack records each swap
        // so the back button can undo it. commit runs the transaction later, not at once.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container_definitions, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each selection builds a new fragment, even when the current tab is picked again.
            // Returning true marks the item as selected, and any other id returns false.
            switch (item.getItemId()) {
                case R.id.navigation_tracker_list:
                    TrackerListFragment trackerListFragment = new TrackerListFragment();
                    loadFragment(trackerListFragment);
                    fragmentState = "TrackerListFragment";

                    return true;
                case R.id.navigation_driver_list:
                    DriverListFragment driverListFragment = new DriverListFragment();
                    loadFragment(driverListFragment);
                    fragmentState = "DriverListFragment";
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed may only pop a recorded fragment swap, so finish then closes the
        // activity anyway. Back therefore always leaves this screen.
        super.onBackPressed();
        finish();
    }
}
