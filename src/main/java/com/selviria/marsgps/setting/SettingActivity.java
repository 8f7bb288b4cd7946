/*
 * A settings screen that builds text commands for a chosen GPS tracker and sends them to the
 * tracker's SIM number by SMS. The user first picks a tracker from a search dialog, which stores
 * its SIM number in phone and reveals the hidden settings scroll view. Then each Send button turns
 * a spinner position or typed value into a string such as #mxspeed*5#. sendMessage sends only when
 * the SMS permissions have been granted (perState) and a tracker is chosen. Section headers toggle
 * their expandable panels, and an SMS listener updates the toolbar alarm icon through static
 * fields shared with TrackerListActivity.
 */
package com.selviria.marsgps.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ajithvgiri.searchdialog.OnSearchItemSelected;
import com.ajithvgiri.searchdialog.SearchListItem;
import com.selviria.marsgps.AlarmActivity;
import com.selviria.marsgps.R;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.BaseActivity;
import com.selviria.marsgps.utility.ContextLang;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.SmsReceiver;
import com.selviria.marsgps.utility.Utility;

import net.cachapa.expandablelayout.ExpandableLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One onClick handles every Send button and section header on the screen, choosing the action by
 * the clicked view's id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to true only by onPermissionsGranted, and never set back to false here. sendMessage
     * checks this flag instead of querying the permissions again.
     */
    private boolean perState = false;
    private EditText editText20, editText, editText2, editText5,
            editText6, editText7, editText8,
            editTextMax71, editTextMin71;
    private Button button3, button4, button,
            button2, button5, button6, button7,
            button8, button9, button10, button11,
            button12, button13, button14, button15,
            button16, button17, button18, button19,
            button20, button21, button71, button72;
    private Spinner spinner3, spinner4, spinner9, spinner10, spinner11, spinner12
            , spinner13, spinner14, spinner15, spinner16, spinner17, spinner18, spinner19, spinnerType72, spinnerTarget72;
    private TextView textViewTrackerSms, textView71, textView72;
    /**
     * Holds a reference to this activity, taken at construction. It is used wherever a Context is
     * needed, including the adapters and toasts.
     */
    private Context context = this;
    /**
     * SIM number of the selected tracker. It stays empty until an item is picked in the search
     * dialog, and sendMessage refuses to send while it is empty.
     */
    private String phone = "";
    /**
     * Reassigned several times in setSpinner. Each spinner keeps the adapter that was set on it,
     * so reassigning this field does not change spinners that were already set up.
     */
    private ArrayAdapter adapter;
    private CardView chooseTracker;
    private ScrollView scrollView;
    private ConstraintLayout coordinatorLayout;
    private ConstraintLayout constraintLayoutSet1, constraintLayoutSet2, constraintLayoutSet3, constraintLayoutSet4,
            constraintLayoutSet5, constraintLayoutSet6, constraintLayoutSet8, constraintLayoutSet7, constraintLayout8;
    private ExpandableLayout expandableLayoutSet1, expandableLayoutSet2, expandableLayoutSet3, expandableLayoutSet4,
            expandableLayoutSet5, expandableLayoutSet6, expandableLayoutSet7, expandableLayoutSet8;
    private FrameLayout contentFrame;
    private ImageView imageViewAlarm;
    private PrefManage sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initView must run before setSpinner, because setSpinner reads the spinner fields that
        // initView fills; otherwise setAdapter would be called on null.
        initView();
        setSpinner();
        // All settings stay hidden until a tracker has been picked, so no command can be built
        // before phone has a value.
        scrollView.setVisibility(View.GONE);
        // If both permissions are already held, perState becomes true at once. Otherwise the
        // system dialog opens and onRequestPermissionsResult decides the flag later.
        requestAppPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS}, 200);
        sp = new PrefManage(context);

        View imgAlarm = Utility.setToolbar(SettingActivity.this, getString(R.string.menu_setting));
        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, AlarmActivity.class));
            }
        });
        // TrackerListActivity's static SMS_BODY and READ_STATE drive the icon: the plain alert
        // shows when no body is stored or it has been read, and alert_new shows for an unread
        // message.
        if (TrackerListActivity.SMS_BODY.equals("") || TrackerListActivity.READ_STATE) {
            imgAlarm.setBackgroundResource(R.drawable.alert);
        } else {
            imgAlarm.setBackgroundResource(R.drawable.alert_new);
        }
        // From the code alone, a received SMS marks the message as unread in the shared static
        // fields and switches the icon to the new-message state while this screen is open.
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.e("Message", messageText);
                TrackerListActivity.READ_STATE = false;
                TrackerListActivity.SMS_BODY = messageText;
                imgAlarm.setBackgroundResource(R.drawable.alert_new);
            }
        });

        Utility.searchDialog(this, chooseTracker, false).setOnItemSelected(new OnSearchItemSelected() {
            @Override
            public void onClick(int i, SearchListItem item) {
                // The selected index i is used directly as an index into LIST_ALL's data, so the
                // dialog's items must be in the same order as that list.
                phone = TrackerListActivity.LIST_ALL.getData().get(i).getSimNumber();
                textViewTrackerSms.setText(TrackerListActivity.LIST_ALL.getData().get(i).getDeviceTitle());
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ContextLang wraps the base context first, and Calligraphy then wraps the result, so both
        // wrappers apply to everything this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextLang.wrap(newBase)));
    }

    /**
     * Looks up every view from activity_setting and registers this activity as the click listener
     * for each Send button and each section header, pairing each input with its button.
     */
    private void initView() {
        imageViewAlarm = (ImageView) findViewById(R.id.imageView_alarm);
        coordinatorLayout = (ConstraintLayout) findViewById(R.id.coordinatorLayout);
        textViewTrackerSms = (TextView) findViewById(R.id.textView_tracker_sms);
        chooseTracker = (CardView) findViewById(R.id.choose_tracker);

        spinner3 = (Spinner) findViewById(R.id.spinner3);
        button3 = (Button) findViewById(R.id.button3);
        button3.setOnClickListener(this);

        spinner4 = (Spinner) findViewById(R.id.spinner4);
        button4 = (Button) findViewById(R.id.button4);
        button4.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.editText);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);

        editText2 = (EditText) findViewById(R.id.editText2);
        button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(this);

        editText5 = (EditText) findViewById(R.id.editText5);
        button5 = (Button) findViewById(R.id.button5);
        button5.setOnClickListener(this);

        editText6 = (EditText) findViewById(R.id.editText6);
        button6 = (Button) findViewById(R.id.button6);
        button6.setOnClickListener(this);

        editText7 = (EditText) findViewById(R.id.editText7);
        button7 = (Button) findViewById(R.id.button7);
        button7.setOnClickListener(this);

        spinner9 = (Spinner) findViewById(R.id.spinner9);
        button9 = (Button) findViewById(R.id.button9);
        button9.setOnClickListener(this);

        spinner10 = (Spinner) findViewById(R.id.spinner10);
        button10 = (Button) findViewById(R.id.button10);
        button10.setOnClickListener(this);

        spinner11 = (Spinner) findViewById(R.id.spinner11);
        button11 = (Button) findViewById(R.id.button11);
        button11.setOnClickListener(this);

        spinner12 = (Spinner) findViewById(R.id.spinner12);
        button12 = (Button) findViewById(R.id.button12);
        button12.setOnClickListener(this);

        spinner16 = (Spinner) findViewById(R.id.spinner16);
        button16 = (Button) findViewById(R.id.button16);
        button16.setOnClickListener(this);

        spinner17 = (Spinner) findViewById(R.id.spinner17);
        button17 = (Button) findViewById(R.id.button17);
        button17.setOnClickListener(this);

        spinner18 = (Spinner) findViewById(R.id.spinner18);
        button18 = (Button) findViewById(R.id.button18);
        button18.setOnClickListener(this);

        spinner19 = (Spinner) findViewById(R.id.spinner19);
        button19 = (Button) findViewById(R.id.button19);
        button19.setOnClickListener(this);

        editText20 = (EditText) findViewById(R.id.editText20);
        button20 = (Button) findViewById(R.id.button20);
        button20.setOnClickListener(this);

        spinner13 = (Spinner) findViewById(R.id.spinner13);
        button13 = (Button) findViewById(R.id.button13);
        button13.setOnClickListener(this);

        spinner14 = (Spinner) findViewById(R.id.spinner14);
        button14 = (Button) findViewById(R.id.button14);
        button14.setOnClickListener(this);

        spinner15 = (Spinner) findViewById(R.id.spinner15);
        button15 = (Button) findViewById(R.id.button15);
        button15.setOnClickListener(this);

        editText8 = (EditText) findViewById(R.id.editText8);
        button8 = (Button) findViewById(R.id.button8);
        button8.setOnClickListener(this);

        button21 = (Button) findViewById(R.id.button21);
        button21.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        constraintLayoutSet1 = (ConstraintLayout) findViewById(R.id.constraintLayout_set1);
        constraintLayoutSet1.setOnClickListener(this);
        expandableLayoutSet1 = (ExpandableLayout) findViewById(R.id.expandable_layout_set1);

        constraintLayoutSet2 = (ConstraintLayout) findViewById(R.id.constraintLayout_set2);
        constraintLayoutSet2.setOnClickListener(this);
        expandableLayoutSet2 = (ExpandableLayout) findViewById(R.id.expandable_layout_set2);

        constraintLayoutSet3 = (ConstraintLayout) findViewById(R.id.constraintLayout_set3);
        constraintLayoutSet3.setOnClickListener(this);
        expandableLayoutSet3 = (ExpandableLayout) findViewById(R.id.expandable_layout_set3);

        constraintLayoutSet4 = (ConstraintLayout) findViewById(R.id.constraintLayout_set4);
        constraintLayoutSet4.setOnClickListener(this);
        expandableLayoutSet4 = (ExpandableLayout) findViewById(R.id.expandable_layout_set4);

        constraintLayoutSet5 = (ConstraintLayout) findViewById(R.id.constraintLayout_set5);
        constraintLayoutSet5.setOnClickListener(this);
        expandableLayoutSet5 = (ExpandableLayout) findViewById(R.id.expandable_layout_set5);

        constraintLayoutSet6 = (ConstraintLayout) findViewById(R.id.constraintLayout_set6);
        constraintLayoutSet6.setOnClickListener(this);
        expandableLayoutSet6 = (ExpandableLayout) findViewById(R.id.expandable_layout_set6);
        // The set8 header gets its listener here, while its expandable panel is looked up near the
        // end of this method. A click cannot arrive before initView returns, so the field is set
        // by the time onClick uses it.
        constraintLayoutSet8 = (ConstraintLayout) findViewById(R.id.constraintLayout_set8);
        constraintLayoutSet8.setOnClickListener(this);

        textView71 = (TextView) findViewById(R.id.textView71);
        button71 = (Button) findViewById(R.id.button71);
        button71.setOnClickListener(this);
        editTextMin71 = (EditText) findViewById(R.id.editText_min71);
        editTextMax71 = (EditText) findViewById(R.id.editText_max71);

        textView72 = (TextView) findViewById(R.id.textView72);
        spinnerTarget72 = (Spinner) findViewById(R.id.spinner_target72);
        spinnerType72 = (Spinner) findViewById(R.id.spinner_type72);
        button72 = (Button) findViewById(R.id.button72);
        button72.setOnClickListener(this);
        expandableLayoutSet7 = (ExpandableLayout) findViewById(R.id.expandable_layout_set7);
        constraintLayoutSet7 = (ConstraintLayout) findViewById(R.id.constraintLayout_set7);
        constraintLayoutSet7.setOnClickListener(this);

        expandableLayoutSet8 = (ExpandableLayout) findViewById(R.id.expandable_layout_set8);
        constraintLayout8 = (ConstraintLayout) findViewById(R.id.constraintLayout8);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denied results are negative, so the sum is zero only when every permission was granted
        int grantSum = 0;
        for (int result : grantResults) grantSum += result;
        // An empty grantResults array, which can come back when the request is interrupted, is
        // treated as a denial. The request code is passed on but not otherwise checked.
        if (grantResults.length > 0 && grantSum == PackageManager.PERMISSION_GRANTED)
            onPermissionsGranted(requestCode);
        else onPermissionsDeny(requestCode);
    }

    private void onPermissionsDeny(int requestCode) {
    }

    /**
     * requestCode is the code that comes back in onRequestPermissionsResult.
     */
    public void requestAppPermissions(final String[] requestedPermissions, final int requestCode) {
        // checkSelfPermission returns 0 for granted and a negative value for denied, so any denial
        // makes the running sum non-zero. For example, SEND_SMS granted plus READ_SMS denied gives
        // 0 + -1 = -1, which triggers the request.
        int permissionCheck = PackageManager.PERMISSION_GRANTED;
        boolean showRequestPermission = false;
        for (String permission : requestedPermissions) {
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(this, permission);
            showRequestPermission = showRequestPermission || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The outcome arrives later in onRequestPermissionsResult with the same requestCode.
            ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
        } else {
            // When every permission is already held, no dialog is shown and the granted path runs
            // synchronously.
            onPermissionsGranted(requestCode);
        }
    }

    private void onPermissionsGranted(int requestCode) {
        // perState is the only state the grant changes. Sending is never retried automatically
        // after a grant.
        perState = true;
    }

    @Override
    public void onClick(View view) {
        // Each case produces at most one SMS through sendMessage. Text-field cases show the
        // message_setting toast instead when a required field is empty.
        switch (view.getId()) {
            case R.id.button3:
                // Position 0 sends the en variant, and any other position sends the fa variant.
                if (spinner3.getSelectedItemPosition() == 0) sendMessage("#lang*en#");
                else sendMessage("#lang*fa#");

                break;
            case R.id.button4:
                int position = spinner4.getSelectedItemPosition();
                // Only positions 0, 1 and 2 are mapped; any other position sends nothing.
                if (position == 0) sendMessage("#cusd*140*11#");
                else if (position == 1) sendMessage("#cusd*141*1#");
                else if (position == 2) sendMessage("#cusd*140#");

                break;
            case R.id.button:
                // Only an exactly empty string is rejected. Spaces or any other text are inserted
                // into the command unchanged, so typing 1 sends #phone*1*1#.
                if (!editText.getText().toString().equals("")) {
                    sendMessage(String.format("#phone*1*%s#", editText.getText().toString()));
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.message_setting), Toast.LENGTH_SHORT).show();

                break;
            case R.id.button2:
                if (!editText2.getText().toString().equals("")) {
                    sendMessage(String.format("#phone*2*%s#", editText2.getText().toString()));
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.message_setting), Toast.LENGTH_SHORT).show();

                break;
            case R.id.button5:
                if (!editText5.getText().toString().equals("")) {
                    sendMessage(String.format("#mxspeed*%s#", editText5.getText().toString()));
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.message_setting), Toast.LENGTH_SHORT).show();

                break;
            case R.id.button6:
                if (!editText6.getText().toString().equals("")) {
                    sendMessage(String.format("#logdelay*%s#", editText6.getText().toString()));
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.message_setting), Toast.LENGTH_SHORT).show();

                break;
            case R.id.button7:
                if (!editText7.getText().toString().equals("")) {
                    sendMessage(String.format("#logrdelay*%s#", editText7.getText().toString()));
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.message_setting), Toast.LENGTH_SHORT).show();

                break;
            case R.id.button9:
                // The spinner's zero-based position is sent as a number rather than the label
                // shown. For example, the third entry sends #speedalert*2#. The following spinner
                // cases format their commands the same way.
                sendMessage(String.format("#speedalert*%s#", spinner9.getSelectedItemPosition() + ""));
                break;
            case R.id.button10:
                sendMessage(String.format("#eng*on*%s#", spinner10.getSelectedItemPosition() + ""));
                break;
            case R.id.button11:
                sendMessage(String.format("#eng*off*%s#", spinner11.getSelectedItemPosition() + ""));
                break;
            case R.id.button12:
                sendMessage(String.format("#eng*onoff*%s#", spinner12.getSelectedItemPosition() + ""));
                break;
            case R.id.button13:
                sendMessage(String.format("#outalert*on*%s#", spinner13.getSelectedItemPosition() + ""));
                break;
            case R.id.button14:
                sendMessage(String.format("#outalert*off*%s#", spinner14.getSelectedItemPosition() + ""));
                break;
            case R.id.button15:
                sendMessage(String.format("#outalert*onoff*%s#", spinner15.getSelectedItemPosition() + ""));
                break;
            case R.id.button16:
                sendMessage(String.format("#outm*%s#", spinner16.getSelectedItemPosition() + ""));
                break;
            case R.id.button17:
                sendMessage(String.format("#pwr*on*%s#", spinner17.getSelectedItemPosition() + ""));
                break;
            case R.id.button18:
                sendMessage(String.format("#pwr*off*%s#", spinner18.getSelectedItemPosition() + ""));
                break;
            case R.id.button19:
                sendMessage(String.format("#pwr*onoff*%s#", spinner19.getSelectedItemPosition() + ""));
                break;
            case R.id.button20:
                if (!editText20.getText().toString().equals("")) {
                    sendMessage(String.format("#ring*%s#", editText20.getText().toString()));
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.message_setting), Toast.LENGTH_SHORT).show();

                break;
            case R.id.button8:
                if (!editText8.getText().toString().equals("")) {
                    sendMessage(String.format("#tsensdelay*%s#", editText8.getText().toString()));
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.message_setting), Toast.LENGTH_SHORT).show();

                break;
            case R.id.button21:
                sendMessage("#rst#");
                break;
            case R.id.button71:
                // Both fields must be non-empty. The command puts the min value first and the max
                // value second, so min 10 and max 40 send #tmp*10*40#.
                if (!editTextMax71.getText().toString().equals("") && !editTextMin71.getText().toString().equals("")) {
                    sendMessage(String.format("#tmp*%s*%s#", editTextMin71.getText().toString(), editTextMax71.getText().toString()));
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.message_setting), Toast.LENGTH_SHORT).show();

                break;
            case R.id.button72:
                // The type position comes before the target position, so type 1 and target 0 send
                // #tmpe*1*0#.
                sendMessage(String.format("#tmpe*%s*%s#", spinnerType72.getSelectedItemPosition() + "", spinnerTarget72.getSelectedItemPosition() + ""));
                break;
            // Header clicks only expand or collapse the matching panel and never send anything.
            case R.id.constraintLayout_set1:
                expandedHandel(expandableLayoutSet1);
                break;
            case R.id.constraintLayout_set2:
                expandedHandel(expandableLayoutSet2);
                break;
            case R.id.constraintLayout_set3:
                expandedHandel(expandableLayoutSet3);
                break;
            case R.id.constraintLayout_set4:
                expandedHandel(expandableLayoutSet4);
                break;
            case R.id.constraintLayout_set5:
                expandedHandel(expandableLayoutSet5);
                break;
            case R.id.constraintLayout_set6:
                expandedHandel(expandableLayoutSet6);
                break;
            case R.id.constraintLayout_set7:
                expandedHandel(expandableLayoutSet7);
                break;
            case R.id.constraintLayout_set8:
                expandedHandel(expandableLayoutSet8);
                break;
        }

    }

    private void expandedHandel(ExpandableLayout expandable) {
        // Only a fully collapsed panel expands. Any other state, including one mid-animation,
        // collapses it.
        if (expandable.getState() == ExpandableLayout.State.COLLAPSED) {
            expandable.expand();
        } else {
            expandable.collapse();
        }
    }

    public void sendMessage(String msg) {
        // Without permission, the command is dropped and the permission request is made again. The
        // user has to press the button again after granting.
        if (perState) {
            if (!phone.equals("")) {
                SmsManager smsManager = SmsManager.getDefault();
                // Passing null for both PendingIntents means no sent or delivery result is
                // reported. The sent toast only confirms that the message was handed to
                // SmsManager.
                smsManager.sendTextMessage(phone, null, msg, null, null);
                Toast.makeText(context, getString(R.string.sent), Toast.LENGTH_SHORT).show();

            } else
                Toast.makeText(context, getString(R.string.message_trackerChoose), Toast.LENGTH_SHORT).show();

        } else {
            // Uses the same permissions and request code as onCreate, so the result goes through
            // the same onRequestPermissionsResult path.
            requestAppPermissions(new String[]{Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS}, 200);
        }
    }

    private void setSpinner() {
        // The item_sppiner layout and the setting_spinner string array are shared by all the
        // spinners listed below.
        adapter = new ArrayAdapter<>(context, R.layout.item_sppiner, getResources().getStringArray(R.array.setting_spinner));
        // These eleven spinners share one adapter, so they show the same entries and their
        // positions line up with the numbers that onClick formats into commands.
        Spinner[] spinners = {spinner9, spinner10, spinner11, spinner12, spinner17, spinner18, spinner19, spinner13, spinner14, spinner15, spinnerTarget72};
        for (int i = 0; i < spinners.length; i++) {
            spinners[i].setAdapter(adapter);
        }
        // spinner3, spinner4, spinnerType72 and spinner16 each get their own list. Their positions
        // are interpreted per case in onClick.
        adapter = new ArrayAdapter<>(context, R.layout.item_sppiner, getResources().getStringArray(R.array.setting_spinner2));
        spinner3.setAdapter(adapter);
        adapter = new ArrayAdapter<>(context, R.layout.item_sppiner, getResources().getStringArray(R.array.setting_spinner3));
        spinner4.setAdapter(adapter);
        adapter = new ArrayAdapter<>(context, R.layout.item_sppiner, getResources().getStringArray(R.array.setting_spinner4));
        spinnerType72.setAdapter(adapter);
        adapter = new ArrayAdapter<>(context, R.layout.item_sppiner, getResources().getStringArray(R.array.setting_spinner5));
        spinner16.setAdapter(adapter);
    }
}
