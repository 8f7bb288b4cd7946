/*
 * Lets the logged-in user view and edit their profile on a remote service. On creation it posts
 * the stored user name to fetch the current profile and fills the form from the JSON reply. On
 * submit, the form is validated locally and then posted as an edit. A reply of "1" updates the
 * saved name and closes the screen. Both requests show a loading dialog while pending and offer a
 * retry-or-quit dialog on network failure. The toolbar alarm icon follows the same shared SMS
 * state as the other screens.
 */
package com.selviria.marsgps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.BaseActivity;
import com.selviria.marsgps.utility.ContextLang;
import com.selviria.marsgps.utility.DialogLoading;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.SmsReceiver;
import com.selviria.marsgps.utility.Utility;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditprofileActivity extends BaseActivity implements View.OnClickListener {
    private EditText UserNameET, FNameET, LNameET, CodeIDET, PhoneNumberET, EmailET;
    /**
     * Fields that must be non-empty before saving. The email field is not among them, so it may be
     * left blank.
     */
    private EditText[] editTexts = new EditText[5];
    /**
     * Holds the logged-in user name used as the lookup key in both requests, and receives the
     * status and display name after a successful save.
     */
    private PrefManage sp;
    private Button editProfileBtn;
    private GetProfileModel getProfileModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initView();
        sp = new PrefManage(this);
        UserNameET.setText(sp.getUser());
        // The user name identifies the account in both requests, so it is not editable here.
        UserNameET.setEnabled(false);
        try {
            // Starts the fetch after initView so the response listener can write into the bound
            // fields.
            getProfileUser("https://www.fleet-portal.example/api/Profile.php");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        View imgAlarm = Utility.setToolbar(EditprofileActivity.this, getString(R.string.menu_profile));
        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EditprofileActivity.this, AlarmActivity.class));
            }
        });
        // An empty stored body or a read flag of true means there is no unseen SMS, so the plain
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
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextLang.wrap(newBase)));
    }

    private void initView() {
        UserNameET = findViewById(R.id.editProfile_userName_ET);
        FNameET = findViewById(R.id.editProfile_fName_ET);
        LNameET = findViewById(R.id.editProfile_lName_ET);
        CodeIDET = findViewById(R.id.editProfile_codeID_ET);
        PhoneNumberET = findViewById(R.id.editProfile_phonenumber_ET);
        EmailET = findViewById(R.id.editProfile_email_ET);
        editProfileBtn = findViewById(R.id.editProfile_btn);
        editProfileBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editProfile_btn:
                autInformation();
                break;
        }
    }

    /**
     * Posts the form as an edit operation. The parameters are read from the fields when Volley
     * builds the request, not when this method is called, and the loading dialog is dismissed on
     * both success and error.
     */
    private void editProfileUser(final String url) throws JSONException {
        final DialogLoading dialogLoading = new DialogLoading(EditprofileActivity.this);
        dialogLoading.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                // The trimmed reply is compared with fixed codes. "1" is success and "-1" means
                // the user name already exists. Anything else, including an empty reply, shows the
                // generic error.
                if (response.trim().equals("1")) {
                    sp.setStatus(1);
                    // The stored display name is the first and last names joined by one space, for
                    // example "Ana" and "Ruiz" give "Ana Ruiz".
                    sp.setName(FNameET.getText().toString() + " " + LNameET.getText().toString());
                    finish();
                    // The toast uses the application context, so it still shows after finish() has
                    // closed this screen.
                    Toast.makeText(getApplicationContext(), getString(R.string.successfully), Toast.LENGTH_LONG).show();
                } else if (response.trim().equals("-1")) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.username_already_exists),
                            Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.message_error_1),
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                try {
                    // On network failure, the negative choice closes every activity in the task,
                    // and the positive choice re-sends the same request, which can repeat
                    // indefinitely.
                    new DialogLoading(getApplicationContext()) {
                        @Override
                        public void setNegativeButton() {
                            finishAffinity();
                        }

                        @Override
                        public void setPositiveButton() {
                            try {
                                editProfileUser(url);
                            } catch (JSONException e) {

                            }
                        }
                    }.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                } catch (Exception e) {
                    // Reached if building or showing the retry dialog throws, so the user still
                    // gets an error message.
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.message_error_1),
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("UserFName", FNameET.getText().toString());
                map.put("UserLName", LNameET.getText().toString());
                map.put("NationalCode", CodeIDET.getText().toString());
                map.put("UserName", sp.getUser());
                map.put("Password", "0");
                map.put("EmailAddress", EmailET.getText().toString());
                map.put("Mobile", PhoneNumberET.getText().toString());
                // Separates an edit from other operations posted to the same endpoint.
                map.put("OperationType", "edit");
                return map;
            }

        };

        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the profile for the stored user name and fills the form. Gson maps the reply onto
     * GetProfileModel, and a reply that is not valid JSON for that model makes fromJson throw
     * inside the listener.
     */
    private void getProfileUser(final String url) throws JSONException {
        final DialogLoading dialogLoading = new DialogLoading(EditprofileActivity.this);
        dialogLoading.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                Gson gson = new Gson();
                // Kept in a field, but only this listener reads it.
                getProfileModel = gson.fromJson(response, GetProfileModel.class);
                PhoneNumberET.setText(getProfileModel.mobile);
                EmailET.setText(getProfileModel.emailAddress);
                FNameET.setText(getProfileModel.userFName);
                LNameET.setText(getProfileModel.userLName);
                CodeIDET.setText(getProfileModel.nationalCode);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shares the retry-or-quit handling used by editProfileUser, with retry re-posting
                // this fetch.
                dialogLoading.loading(false);
                try {
                    new DialogLoading(getApplicationContext()) {
                        @Override
                        public void setNegativeButton() {
                            finishAffinity();
                        }

                        @Override
                        public void setPositiveButton() {
                            try {
                                getProfileUser(url);
                            } catch (JSONException e) {

                            }
                        }
                    }.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.message_error_1),
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("LoginUserName", sp.getUser());
                return map;
            }

        };

        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own message. First
     * the phone must be exactly 11 characters and the national code exactly 10. Next comes the
     * phone check against "0". Last, every field in editTexts must be non-empty. For example, an
     * 11-character phone with a 9-character code shows the phone/national-code message and sends
     * nothing.
     */
    private void autInformation() {
        int error = 0;
        editTexts[0] = UserNameET;
        editTexts[1] = FNameET;
        editTexts[2] = PhoneNumberET;
        editTexts[3] = LNameET;
        editTexts[4] = CodeIDET;

        // Lengths count the raw text, so a leading or trailing space counts toward 11 or 10.
        if (editTexts[2].getText().length() == 11 && editTexts[4].getText().length() == 10) {
            if (editTexts[2].getText().toString().trim().split("|")[0].equals("0")) {

                // Stops at the first empty field, since one empty field is enough to block the
                // save.
                for (int i = 0; i < editTexts.length; i++) {
                    if (editTexts[i].getText().toString().isEmpty()) {
                        error = 1;
                        break;
                    }
                }
                if (error != 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_fill_form), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        editProfileUser("https://www.fleet-portal.example/api/membership.php");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.message_phone_not_correct), Toast.LENGTH_LONG).show();

            }


        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.message_phone_natioanalCode_not_correct), Toast.LENGTH_LONG).show();

        }
    }
}
