/*
 * Registers a new tracker device with the server. The user fills in serial, title, SIM number,
 * fuel, fuel-stop and speed fields, plus a plate made of a spinner character and three code
 * fields. The register button checks every field, packs the plate parts into a PNumber and
 * serializes it to JSON in a field. trackersUpdate then posts all values, reading the text fields
 * when the request builds its parameters. The server's reply code decides between closing the
 * screen and showing an error toast.
 */
package com.selviria.marsgps.definitions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.selviria.marsgps.definitions.model.PNumber;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.BaseActivity;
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

public class AddTrackerActivity extends BaseActivity implements View.OnClickListener {
    private EditText editTextFuelAddTracker, editTextSpeedAddTracker, editTextDeviceSerialAddTracker;
    private EditText editTextDeviceTilteAddTracker, editTextSimNumberAddTracker, editTextFuelStopAddTracker;
    private EditText editTextChaseNumberAddTracker, editTextP3AddTracker, editTextP2AddTracker;
    private EditText editTextP1AddTracker;
    private Spinner spinnerAddTracker;
    private Button registerBtn;
    private android.widget.ArrayAdapter adapter;
    private Context context = this;
    /**
     * JSON form of the plate. onClick sets it before starting the request, and getParams reads it
     * when the request is sent.
     */
    private String carNumber = "";
    private PrefManage sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tracker);
        initView();
        sp = new PrefManage(context);

        View imgAlarm = Utility.setToolbar(this,getString(R.string.add));
        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AlarmActivity.class));

            }
        });
        // A message body already stored in the shared static field switches the alarm icon to its
        // alert state on entry.
        if (!TrackerListActivity.SMS_BODY.equals(""))
            imgAlarm.setBackgroundResource(R.drawable.alert_new);
        // Binds this screen's listener, so a new SMS updates the shared body and this screen's
        // icon.
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.e("Message", messageText);
                TrackerListActivity.SMS_BODY = messageText;
                imgAlarm.setBackgroundResource(R.drawable.alert_new);
            }
        });

        // The spinner lists Vars.ALPHABET, and its position becomes the plate character code.
        adapter = new android.widget.ArrayAdapter(context, R.layout.item_sppiner, Vars.ALPHABET);
        spinnerAddTracker.setAdapter(adapter);
    }
    private void initView() {
        editTextFuelAddTracker = findViewById(R.id.editText_Fuel_addTracker);
        editTextSpeedAddTracker = findViewById(R.id.editText_Speed_addTracker);
        editTextDeviceSerialAddTracker = findViewById(R.id.editText_deviceSerial_addTracker);
        editTextDeviceTilteAddTracker = findViewById(R.id.editText_deviceTilte_addTracker);
        editTextSimNumberAddTracker = findViewById(R.id.editText_SimNumber_addTracker);
        editTextFuelStopAddTracker = findViewById(R.id.editText_FuelStop_addTracker);
        editTextChaseNumberAddTracker = findViewById(R.id.editText_FuelStop_addTracker);
        registerBtn = findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(this);
        editTextP3AddTracker = findViewById(R.id.editText_p3_addTracker);
        editTextP2AddTracker = findViewById(R.id.editText_p2_addTracker);
        editTextP1AddTracker = findViewById(R.id.editText_p1_addTracker);
        spinnerAddTracker = findViewById(R.id.spinner_addTracker);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.register_btn:
                // Nine inputs must pass Utility.validate together. If any fails, only the "fill
                // the form" toast appears and nothing is sent.
                boolean validate = Utility.validate(editTextFuelAddTracker, editTextSpeedAddTracker,
                        editTextDeviceSerialAddTracker, editTextDeviceTilteAddTracker, editTextSimNumberAddTracker,
                        editTextFuelStopAddTracker, editTextP3AddTracker, editTextP2AddTracker, editTextP1AddTracker);
                if (validate) {
                    PNumber p = new PNumber();
                    // The code is 1-based, so the first spinner item gives "1" and the tenth gives
                    // "10".
                    p.plaqueChar = (spinnerAddTracker.getSelectedItemPosition() + 1) + "";
                    p.plaqueCode1 = editTextP1AddTracker.getText().toString();
                    p.plaqueCode2 = editTextP2AddTracker.getText().toString();
                    p.plaqueCityCode = editTextP3AddTracker.getText().toString();
                    // Gson uses PNumber's field names as the JSON keys in the posted CarNumber
                    // value.
                    carNumber = (new Gson()).toJson(p);
                    try {
                        trackersUpdate("https://www.fleet-server.example/api/trackersupdate.php");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_fill_form), Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Posts the tracker fields with OperationType "new" and turns the server's reply code into a
     * toast.
     */
    private void trackersUpdate(final String url) throws JSONException {
        final DialogLoading dialogLoading = new DialogLoading(context);
        dialogLoading.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dialogLoading.loading(false);
                        Log.e("addTracker", response);
                        // Replies are matched exactly. "1" means success and closes the screen,
                        // "-1" an invalid serial, and "-2" a serial already in use. Anything else,
                        // including a padded "1 ", gives the generic error.
                        if (response.equals("1")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.successfully), Toast.LENGTH_LONG).show();
                            finish();
                        } else if (response.equals("-1")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.deviceSerialNotValid), Toast.LENGTH_LONG).show();
                        } else if (response.equals("-2")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.deviceSerial_already_used), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogLoading.loading(false);
                        try {
                            // On a network error the retry dialog re-sends through this same
                            // method, while the negative button calls finishAffinity. If building
                            // the dialog throws, the fallback is a toast.
                            new DialogLoading(getApplicationContext()) {
                                @Override
                                public void setPositiveButton() {
                                    try {
                                        trackersUpdate(url);
                                    } catch (JSONException ignored) {
                                    }
                                }

                                @Override
                                public void setNegativeButton() {
                                    finishAffinity();
                                }
                            }.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();

                        }


                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Values are read when Volley builds the body, so a retry picks up whatever the
                // fields hold at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("DeviceSerial", editTextDeviceSerialAddTracker.getText().toString());
                params.put("DeviceTitle", editTextDeviceTilteAddTracker.getText().toString());
                params.put("SimNumber", editTextSimNumberAddTracker.getText().toString());
                params.put("CarNumber", carNumber);
                params.put("FuelStop", editTextFuelStopAddTracker.getText().toString());
                params.put("Speed", editTextSpeedAddTracker.getText().toString());
                params.put("Fuel", editTextFuelAddTracker.getText().toString());
                params.put("UserName", sp.getUser());
                params.put("OperationType", "new");
                return params;
            }

        };
        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }
}
