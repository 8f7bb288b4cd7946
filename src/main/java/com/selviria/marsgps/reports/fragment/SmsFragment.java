/*
 * Lets the user pick a tracker and send it one of three command texts by SMS, and flags incoming
 * replies. State shared with other screens lives in TrackerListActivity statics: SMS_phone holds
 * the chosen tracker's SIM number, SMS_ReportType the command kind, and SMS_BODY and READ_STATE
 * the last reply. The switch keeps messageText and SMS_ReportType paired. Sending is gated by
 * perState, which is set only once all three SMS permissions are granted, either at check time or
 * through onRequestPermissionsResult. initView must run before the search dialog and switch are
 * wired, because both use the views it finds.
 */
package com.selviria.marsgps.reports.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ajithvgiri.searchdialog.OnSearchItemSelected;
import com.ajithvgiri.searchdialog.SearchListItem;
import com.selviria.marsgps.R;
import com.selviria.marsgps.reports.ReportsActivity;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.SmsReceiver;
import com.selviria.marsgps.utility.Utility;

import lib.kingja.switchbutton.SwitchMultiButton;

public class SmsFragment extends Fragment implements View.OnClickListener {
    private View view;
    private SwitchMultiButton switchMultiButton;
    private TextView textViewTrackerSms;
    private CardView cardViewTrackerSms;
    private Button buttonSend;
    /**
     * The default command pairs with SMS_REPORT_SETTING, which is switch position 0.
     */
    private String messageText = "#get#";
    private boolean perState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms, container, false);
        // If all three permissions are already held, perState turns true at once; otherwise it
        // waits for the system's answer.
        requestAppPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission
                .SEND_SMS, Manifest.permission.RECEIVE_SMS}, 100);
        initView(view);
        TrackerListActivity.SMS_ReportType = TrackerListActivity.SMS_REPORT_SETTING;
        // Every new view starts again from the "#get#" / SMS_REPORT_SETTING pair, whatever the
        // previous view had selected.
        messageText = "#get#";
        // On each incoming SMS the body is stored, READ_STATE is set to false to mark it unread,
        // and the activity's alarm icon switches to the new-alert image.
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.e("Message", messageText);
                TrackerListActivity.READ_STATE = false;
                TrackerListActivity.SMS_BODY = messageText;
                ReportsActivity.imgAlarm.setBackgroundResource(R.drawable.alert_new);

            }
        });
        Utility.searchDialog(getActivity(), cardViewTrackerSms, false).setOnItemSelected(new OnSearchItemSelected() {
            @Override
            public void onClick(int position, SearchListItem searchListItem) {
                // The list position indexes straight into LIST_ALL.getData(), so the dialog's
                // items must be in the same order as that list.
                TrackerListActivity.SMS_phone = TrackerListActivity.LIST_ALL.getData().get(position).getSimNumber();
                textViewTrackerSms.setText(TrackerListActivity.LIST_ALL.getData().get(position).getDeviceTitle());
            }
        });

        //end tracker dialog
        switchMultiButton.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                // Position 0 gives "#get#" (setting), position 1 gives "#addr#" (address), and any
                // other position, such as 2, gives "#gettmp#" (temperature).
                if (position == 0) {
                    TrackerListActivity.SMS_ReportType = TrackerListActivity.SMS_REPORT_SETTING;

                    messageText = "#get#";
                } else if (position == 1) {
                    TrackerListActivity.SMS_ReportType = TrackerListActivity.SMS_REPORT_ADDRESS;
                    messageText = "#addr#";

                } else {
                    TrackerListActivity.SMS_ReportType = TrackerListActivity.SMS_REPORT_TEMP;
                    messageText = "#gettmp#";
                }
            }
        });
        return view;
    }

    private void initView(View rootView) {
        switchMultiButton = rootView.findViewById(R.id.switchMultiButton);
        textViewTrackerSms = rootView.findViewById(R.id.textView_tracker_sms);
        cardViewTrackerSms = rootView.findViewById(R.id.cardView_tracker_sms);

        buttonSend = rootView.findViewById(R.id.button2);
        buttonSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button2) {
            // The first else belongs to the inner phone check and the second to perState. With
            // permissions granted but no phone chosen, a toast is shown. Without permissions, they
            // are requested again.
            if (perState)
                if (!TrackerListActivity.SMS_phone.equals("")) {
                    SmsManager smsManager = SmsManager.getDefault();
                    // No sent or delivery intents are passed, so the "sent" toast only means the
                    // text was handed to SmsManager.
                    smsManager.sendTextMessage(TrackerListActivity.SMS_phone, null, messageText, null, null);
                    Toast.makeText(getActivity(), getString(R.string.sent), Toast.LENGTH_SHORT).show();
                    // Clears the previously stored reply body once a new command has gone out.
                    TrackerListActivity.SMS_BODY = "";
                } else
                    Toast.makeText(getActivity(), getString(R.string.message_trackerChoose), Toast.LENGTH_SHORT).show();
            else
                requestAppPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission
                        .SEND_SMS, Manifest.permission.RECEIVE_SMS}, 100);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when every
        // result is granted. For example, results {0, -1, 0} sum to -1, which goes to the deny
        // path.
        int allSuccess = PackageManager.PERMISSION_GRANTED;
        for (int grantResult : grantResults)
            allSuccess += grantResult;
        // An empty result array, as when the request is interrupted, counts as denied, and
        // perState stays false.
        if (grantResults.length > 0 && allSuccess == PackageManager.PERMISSION_GRANTED)
            onPermissionsGranted(requestCode);
        else
            onPermissionsDeny(requestCode);
    }

    public void requestAppPermissions(String[] requestedPermissions, int requestCode) {
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean shouldShowRequestPermissionRationale = false;
        for (String permission : requestedPermissions) {
            // This uses the same summing rule: any permission not held pulls the total below 0,
            // and all three permissions are requested together.
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(getActivity(), permission);
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale ||
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
        }
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale) {
                requestPermissions(requestedPermissions, requestCode);
            } else {
                requestPermissions(requestedPermissions, requestCode);
            }
        } else {
            // Everything is already held, so perState is set without a request round trip.
            onPermissionsGranted(requestCode);
        }
    }

    private void onPermissionsGranted(int requestCode) {
        perState = true;
    }

    private void onPermissionsDeny(int requestCode) {
    }
}
