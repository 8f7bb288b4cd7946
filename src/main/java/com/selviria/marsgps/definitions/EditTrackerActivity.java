/*
 * Edits one tracker picked from the shared tracker list and posts the changes to the server.
 * onCreate finds the views, reads the list index from the intent and fills the form from
 * TrackerListFragment.TRACKER_LIST via setText. Pressing the button validates the nine fields,
 * packs the plate parts into JSON in carNumber, and calls trackersUpdate, which POSTs the form
 * with Volley. The reply code picks the toast, and a network error offers a retry. The toolbar
 * alarm icon changes its image when TrackerListActivity.SMS_BODY holds a message, whether that
 * message was already there or arrives through the SmsReceiver listener bound here.
 */
package com.selviria.marsgps.definitions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selviria.marsgps.AlarmActivity;
import com.selviria.marsgps.R;
import com.selviria.marsgps.definitions.fragments.TrackerListFragment;
import com.selviria.marsgps.definitions.model.PNumber;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.BaseActivity;
import com.selviria.marsgps.utility.ContextLang;
import com.selviria.marsgps.utility.DialogLoading;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.SmsReceiver;
import com.selviria.marsgps.utility.Utility;
import com.selviria.marsgps.utility.Vars;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditTrackerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity is its own context, used for intents, preferences, the spinner adapter and the
     * loading dialog.
     */
    private Context context = this;
    private PrefManage sp;

    private EditText editTextFuelAddTracker,
            editTextSpeedAddTracker,
            editTextDeviceSerialAddTracker,
            editTextDeviceTilteAddTracker,
            editTextSimNumberAddTracker,
            editTextFuelStopAddTracker,
            editTextP3AddTracker,
            editTextP2AddTracker,
            editTextP1AddTracker;
    private Spinner spinnerAddTracker;
    private Button registerBtn;

    private ArrayAdapter adapter;
    /**
     * JSON of the plate parts; onClick sets it before calling trackersUpdate, and getParams sends
     * it as CarNumber.
     */
    private String carNumber = "";
    /**
     * Index into TrackerListFragment.TRACKER_LIST.data of the tracker being edited; -1 until read
     * from the intent.
     */
    private int position = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tracker);
        // Views must be found before setText fills them below.
        initView();

        sp = new PrefManage(context);

        // The caller must pass a valid index into TrackerListFragment.TRACKER_LIST.data; -1 is
        // used only when the extra is absent.
        position = getIntent().getIntExtra(Vars.POSITION, -1);

        // The returned view is the alarm icon in the toolbar, which opens AlarmActivity when
        // tapped.
        final View imgAlarm = Utility.setToolbar(this, getString(R.string.edit));

        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AlarmActivity.class));
            }
        });

        // SMS_BODY is a static string shared with TrackerListActivity; any non-empty value means
        // an alert message is waiting, so the icon shows the new-alert image at once.
        if (!TrackerListActivity.SMS_BODY.equals("")) {
            imgAlarm.setBackgroundResource(R.drawable.alert_new);
        }

        // Each incoming SMS body is stored in the shared SMS_BODY, so other screens also see it,
        // and the icon here is switched to the alert image.
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String body) {
                Log.e("Message", body);

                TrackerListActivity.SMS_BODY = body;
                imgAlarm.setBackgroundResource(R.drawable.alert_new);
            }
        });

        // Spinner items come from Vars.ALPHABET; their positions are the 1-based plate letter
        // codes shifted down by one.
        adapter = new ArrayAdapter(context, R.layout.item_sppiner, Vars.ALPHABET);
        spinnerAddTracker.setAdapter(adapter);

        // Runs after the adapter is set, because setSelection in setText needs the spinner items
        // to exist.
        setText(position);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is first wrapped by ContextLang, and that result is then wrapped by
        // Calligraphy.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextLang.wrap(newBase)));
    }

    private void initView() {

        editTextFuelAddTracker = (EditText) findViewById(R.id.editText_Fuel_addTracker);
        editTextSpeedAddTracker = (EditText) findViewById(R.id.editText_Speed_addTracker);
        editTextDeviceSerialAddTracker = (EditText) findViewById(R.id.editText_deviceSerial_addTracker);
        editTextDeviceTilteAddTracker = (EditText) findViewById(R.id.editText_deviceTilte_addTracker);
        editTextSimNumberAddTracker = (EditText) findViewById(R.id.editText_SimNumber_addTracker);
        editTextFuelStopAddTracker = (EditText) findViewById(R.id.editText_FuelStop_addTracker);
        registerBtn = (Button) findViewById(R.id.register_btn);
        // The layout is shared with the add screen, so the button text is changed to the edit
        // label.
        registerBtn.setText(getText(R.string.edit));
        registerBtn.setOnClickListener(this);

        editTextP3AddTracker = (EditText) findViewById(R.id.editText_p3_addTracker);
        editTextP2AddTracker = (EditText) findViewById(R.id.editText_p2_addTracker);
        editTextP1AddTracker = (EditText) findViewById(R.id.editText_p1_addTracker);

        spinnerAddTracker = (Spinner) findViewById(R.id.spinner_addTracker);

    }

    /**
     * Copies each field of the chosen tracker into the form, including the three plate code parts
     * and the plate letter.
     */
    private void setText(int position){
        editTextFuelAddTracker.setText(TrackerListFragment.TRACKER_LIST.data.get(position).fuelNormal);
        // Concatenating an empty string turns speedAllowed into text for the field.
        editTextSpeedAddTracker.setText(TrackerListFragment.TRACKER_LIST.data.get(position).speedAllowed+"");
        editTextDeviceSerialAddTracker.setText(TrackerListFragment.TRACKER_LIST.data.get(position).serial);
        // The serial stays read-only because it is sent as DeviceSerial to identify which tracker
        // the server updates.
        editTextDeviceSerialAddTracker.setEnabled(false);
        editTextDeviceTilteAddTracker.setText(TrackerListFragment.TRACKER_LIST.data.get(position).title);
        editTextSimNumberAddTracker.setText(TrackerListFragment.TRACKER_LIST.data.get(position).simNumber);
        editTextFuelStopAddTracker.setText(TrackerListFragment.TRACKER_LIST.data.get(position).fuelStop);
        editTextP3AddTracker.setText(TrackerListFragment.TRACKER_LIST.data.get(position).pNumber.plaqueCityCode);
        editTextP2AddTracker.setText(TrackerListFragment.TRACKER_LIST.data.get(position).pNumber.plaqueCode2);
        editTextP1AddTracker.setText(TrackerListFragment.TRACKER_LIST.data.get(position).pNumber.plaqueCode1);
        // plaqueChar holds a 1-based number as text, so "3" selects spinner index 2; a value that
        // is not a number makes parseInt throw.
        spinnerAddTracker.setSelection(Integer.parseInt(TrackerListFragment.TRACKER_LIST.data.get(position).pNumber.plaqueChar)-1);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.register_btn) {

            // The request is sent only when Utility.validate accepts all nine fields; otherwise a
            // fill-the-form toast is shown.
            if (Utility.validate(editTextFuelAddTracker, editTextSpeedAddTracker, editTextDeviceSerialAddTracker
                    , editTextDeviceTilteAddTracker, editTextSimNumberAddTracker, editTextFuelStopAddTracker
                    , editTextP3AddTracker, editTextP2AddTracker, editTextP1AddTracker)) {

                PNumber pNumber = new PNumber();
                // Reverses the mapping in setText: spinner index 2 is stored as plaqueChar "3".
                pNumber.plaqueChar = "" + (spinnerAddTracker.getSelectedItemPosition() + 1);
                pNumber.plaqueCode1 = editTextP1AddTracker.getText().toString();
                pNumber.plaqueCode2 = editTextP2AddTracker.getText().toString();
                pNumber.plaqueCityCode = editTextP3AddTracker.getText().toString();

                Gson gson = new Gson();
                // Stored in the field so the request's getParams can send it as CarNumber.
                carNumber = gson.toJson(pNumber);

                try {
                    // The POST goes to the tracker update endpoint; getParams sets OperationType
                    // to "edit".
                    trackersUpdate("https://www.tracker-service.example/api/trackersupdate.php");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.message_fill_form), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a loading dialog, queues a POST whose body comes from getParams, and handles the reply
     * code or network error; the retry path calls this method again with the same url.
     */
    private void trackersUpdate(final String url) throws JSONException {

        final DialogLoading dialogLoading = new DialogLoading(context);
        // The loading dialog is hidden again in both the success and the error callback.
        dialogLoading.loading(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialogLoading.loading(false);

                        Log.e("addTracker", response);
                        // The server answers with a code: "1" saved, "-1" serial not valid, "-2"
                        // serial already in use; anything else shows the generic error.
                        if (response.equals("1")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.successfully), Toast.LENGTH_LONG).show();
                            // Closes the edit screen only on success, so on any other code the
                            // user can correct the form and resend.
                            finish();
                        } else if (response.equals("-1")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.deviceSerialNotValid), Toast.LENGTH_LONG).show();
                        } else if (response.equals("-2")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.deviceSerial_already_used), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        dialogLoading.loading(false);

                        try {
                            // Retry dialog built on the application context; if building or
                            // showing it throws, the catch below shows a plain error toast
                            // instead.
                            new DialogLoading(getApplicationContext()) {
                                @Override
                                public void setNegativeButton() {
                                    // Declining the retry closes this activity and the ones below
                                    // it in the same task.
                                    finishAffinity();
                                }

                                @Override
                                public void setPositiveButton() {
                                    try {
                                        // Retrying sends a fresh request, so getParams rereads the
                                        // current form values and carNumber.
                                        trackersUpdate(url);
                                    } catch (JSONException e) {
                                    }
                                }
                            }.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("DeviceSerial", editTextDeviceSerialAddTracker.getText().toString());
                params.put("DeviceTitle", editTextDeviceTilteAddTracker.getText().toString());
                params.put("SimNumber", editTextSimNumberAddTracker.getText().toString());
                params.put("CarNumber", carNumber);
                params.put("FuelStop", editTextFuelStopAddTracker.getText().toString());
                params.put("Speed", editTextSpeedAddTracker.getText().toString());
                params.put("Fuel", editTextFuelAddTracker.getText().toString());

                // The logged-in user name is read from PrefManage.
                params.put("UserName", sp.getUser());
                params.put("OperationType", "edit");
                return params;
            }
        };
        // The request is added to the queue that Utility.requestQueue supplies for the application
        // context.
        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);


    }

}
