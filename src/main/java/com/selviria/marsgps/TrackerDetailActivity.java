/*
 * Shows one tracker's latest status, taken from the list that TrackerListActivity holds in static
 * fields, and lets the user send an SMS to that tracker's SIM number. onCreate binds the views,
 * requests SMS permissions, reads the entry at the position passed in the intent, and wires the
 * alarm icon and both power buttons. Each power button sends its text through sendMessage only
 * after the user confirms a dialog. The permission helpers set perState, and sendMessage checks it
 * before sending, so SMS is sent only after READ_SMS and SEND_SMS are both granted.
 */
package com.selviria.marsgps;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selviria.marsgps.definitions.model.PNumber;
import com.selviria.marsgps.main.DataPositionAll;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.BaseActivity;
import com.selviria.marsgps.utility.ContextLang;
import com.selviria.marsgps.utility.DateConvert;
import com.selviria.marsgps.utility.DialogLoading;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.SmsReceiver;
import com.selviria.marsgps.utility.Utility;
import com.selviria.marsgps.utility.Vars;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TrackerDetailActivity extends BaseActivity {

    private TextView mTextViewDate;
    private TextView mTextViewDeviceTitle;
    private TextView mTextViewSpeed;
    private TextView mTextViewPowerOff;
    private TextView mTextViewPowerOn;
    private CircleImageView mImageViewDriverPro;
    private TextView mTextViewRelle;
    private TextView mTextViewEngine;
    private TextView mTextViewP1;
    private TextView mTextViewP2;
    private TextView mTextViewNameReqDetail;
    private TextView mTextViewCrachReqDetail;
    /**
     * Index into TrackerListActivity.LIST_ALL.getData(), read from the intent; every lookup in
     * this class uses it.
     */
    private int position;
    private TextView mTextViewNameDetail;
    private ConstraintLayout mConstraintLayout7;
    /**
     * Preference store, read here only for the UI language.
     */
    private PrefManage sp;
    /**
     * Starts false and becomes true only in onPermissionsGranted; sendMessage sends nothing while
     * it is false.
     */
    private boolean perState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_detail);
        // Must run after setContentView, because findViewById searches the layout that call
        // inflates.
        initView();
        sp = new PrefManage(this);
        final View imgAlarm = Utility.setToolbar(this, getString(R.string.menu_detail));
        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TrackerDetailActivity.this, AlarmActivity.class));
            }
        });

        // Asks for both permissions at startup, so perState is usually true by the time a power
        // button is tapped.
        requestAppPermissions(new String[]{
                Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS,}, 200);

        // The plain icon shows when no SMS body is stored or it has been marked read; a stored,
        // unread body shows the new-alert icon.
        if (TrackerListActivity.SMS_BODY.equals("") || TrackerListActivity.READ_STATE) {
            imgAlarm.setBackgroundResource(R.drawable.alert);
        } else {
            imgAlarm.setBackgroundResource(R.drawable.alert_new);
        }

        // The listener writes the shared static SMS state and updates this activity's icon, so a
        // message that arrives while the screen is open turns the icon into the alert state at
        // once.
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.e("Message", messageText);
                TrackerListActivity.READ_STATE = false;
                TrackerListActivity.SMS_BODY = messageText;
                imgAlarm.setBackgroundResource(R.drawable.alert_new);
            }
        });


        // A missing extra yields -1, and the activity closes before any list lookup can use it as
        // an index.
        position = getIntent().getIntExtra(Vars.POSITION, -1);
        if (position == -1) {
            finish();
            return;
        }
        // With the "fa" language, the date goes through DateConvert.GregorianToPersian and the
        // block is laid out right to left; any other language shows the raw string left to right.
        if (sp.getLanguage().equals("fa")) {
            DateConvert dateConvert = new DateConvert();
            mTextViewDate.setText(dateConvert.GregorianToPersian((TrackerListActivity.LIST_ALL.getData().get(position).getLastdateTime()), true));
            mConstraintLayout7.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            mTextViewDate.setText(TrackerListActivity.LIST_ALL.getData().get(position).getLastdateTime());
            mConstraintLayout7.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        mTextViewDeviceTitle.setText(TrackerListActivity.LIST_ALL.getData().get(position).getDeviceTitle());
        mTextViewNameDetail.setText(TrackerListActivity.LIST_ALL.getData().get(position).getDriverFullName());
        mTextViewSpeed.setText(TrackerListActivity.LIST_ALL.getData().get(position).getSpeed() + " " + "km/h ");
        Picasso.get().load("https://www.photo-host.example" + TrackerListActivity.LIST_ALL.getData().get(position).getPhoto()).placeholder(R.drawable.user).into(mImageViewDriverPro);
        // Only the exact string "1" counts as connected; any other value, including an empty one,
        // shows the red disconnected text.
        if (TrackerListActivity.LIST_ALL.getData().get(position).getOutput().equals("1")) {
            mTextViewRelle.setText(getText(R.string.connect));
            mTextViewRelle.setTextColor(getResources().getColor(R.color.green_dark));
        } else {
            mTextViewRelle.setText(getText(R.string.disconnect));
            mTextViewRelle.setTextColor(getResources().getColor(R.color.red));
        }
        // Same rule as the output field: "1" shows green on text, and anything else shows red off
        // text.
        if (TrackerListActivity.LIST_ALL.getData().get(position).getEngine().equals("1")) {
            mTextViewEngine.setText(getText(R.string.on));
            mTextViewEngine.setTextColor(getResources().getColor(R.color.green_dark));
        } else {
            mTextViewEngine.setText(getText(R.string.off));
            mTextViewEngine.setTextColor(getResources().getColor(R.color.red));
        }

        // An empty car number skips parsing, so the two plate views keep their layout defaults.
        if (!TrackerListActivity.LIST_ALL.getData().get(position).getCarNumber().equals("")) {
            Gson g = new Gson();
            // The car number is stored as a JSON string and parsed into PNumber fields.
            PNumber pNumber = g.fromJson(TrackerListActivity.LIST_ALL.getData().get(position).getCarNumber(), PNumber.class);
            // plaqueChar is 1-based, so "3" selects Vars.ALPHABET[2]; the letter goes between the
            // two code parts, separated by spaces.
            String p1 = String.format("%s %s %s", pNumber.plaqueCode2, Vars.ALPHABET[Integer.parseInt(pNumber.plaqueChar) - 1], pNumber.plaqueCode1);
            mTextViewP1.setText(p1);
            mTextViewP2.setText(pNumber.plaqueCityCode);
        }

        mTextViewPowerOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until the positive button is pressed; the negative button only
                // runs the base behaviour.
                new DialogLoading(TrackerDetailActivity.this) {
                    @Override
                    public void setPositiveButton() {
                        super.setPositiveButton();
                        sendMessage("#out*0#");
                    }

                    @Override
                    public void setNegativeButton() {
                        super.setNegativeButton();
                    }
                }.showDialog(getText(R.string.sure).toString(), getText(R.string.dialog_no).toString(), getText(R.string.dialog_yes).toString(), true);
            }
        });

        mTextViewPowerOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same confirmation flow as power off, but with the other message text.
                new DialogLoading(TrackerDetailActivity.this) {
                    @Override
                    public void setPositiveButton() {
                        super.setPositiveButton();
                        sendMessage("#out*1#");
                    }

                    @Override
                    public void setNegativeButton() {
                        super.setNegativeButton();
                    }
                }.showDialog(getText(R.string.sure).toString(), getText(R.string.dialog_no).toString(), getText(R.string.dialog_yes).toString(), true);

            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ContextLang wraps the raw context first and Calligraphy wraps the result, so the font
        // wrapper sits outermost.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextLang.wrap(newBase)));
    }

    private void initView() {
        mTextViewDate = findViewById(R.id.textView_date);
        mTextViewDeviceTitle = findViewById(R.id.textView_deviceTitle);
        mTextViewNameDetail = findViewById(R.id.textView_name_Detail);
        mTextViewSpeed = findViewById(R.id.imageView_speed);
        mTextViewPowerOff = findViewById(R.id.textView_powerOff);
        mTextViewPowerOn = findViewById(R.id.textView_powerOn);
        mImageViewDriverPro = findViewById(R.id.imageView_driverPro);
        mTextViewRelle = findViewById(R.id.textView_relle);
        mTextViewEngine = findViewById(R.id.textView_engine);
        mTextViewP2 = findViewById(R.id.textView_p2);
        mTextViewP1 = findViewById(R.id.textView_p1);
        mConstraintLayout7 = findViewById(R.id.constraintLayout7);
    }


    /**
     * Sends msg to the selected tracker's SIM number through the default SmsManager, passing no
     * sent or delivery intents, so the toast only means the message was handed off. Without
     * permission it asks again and drops msg, so the user must tap again after granting.
     */
    public void sendMessage(String msg) {
        if (perState) {
            String phone = TrackerListActivity.LIST_ALL.getData().get(position).getSimNumber();
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phone, null, msg, null, null);
            Toast.makeText(this, getString(R.string.sent), Toast.LENGTH_SHORT).show();
        } else {
            requestAppPermissions(new String[]{
                    Manifest.permission.READ_SMS,
                    Manifest.permission.SEND_SMS,}, 200);
        }
    }


    /**
     * Handles the permission request result; succeeds only when every permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only if every
        // entry is granted; with one of two denied, 0 + 0 + -1 = -1.
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        for (int permission : grantResults) {
            permissionCheck = permissionCheck + permission;
        }
        // An empty result array, as when the request is interrupted, goes to the deny path even
        // though its sum is 0.
        if ((grantResults.length > 0) && permissionCheck == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDeny(requestCode);
        }
    }

    /**
     * Requests the given permissions if any of them is not granted yet,
     * otherwise reports them as granted.
     */
    public void requestAppPermissions(final String[] requestedPermissions,
                                      final int requestCode) {
        // Uses the same sum rule as the result handler: self-checks for READ_SMS and SEND_SMS of 0
        // and -1 give -1, so a request is made.
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean shouldShowRequestPermissionRationale = false;
        for (String permission : requestedPermissions) {
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(this, permission);
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        // Any permission not yet granted triggers a request for the whole array, and the answer
        // arrives later in onRequestPermissionsResult; if all are already granted, perState is set
        // immediately.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale) {
                ActivityCompat.requestPermissions(this,
                        requestedPermissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
            }
        } else {
            onPermissionsGranted(requestCode);
        }
    }

    /**
     * Ignores requestCode and sets the flag that sendMessage checks.
     */
    private void onPermissionsGranted(int requestCode) {
        perState = true;
    }

    /**
     * Leaves perState unchanged, so sendMessage keeps asking for permission instead of sending.
     */
    private void onPermissionsDeny(int requestCode) {

    }
}
