/*
 * Collects a new account's details, validates them locally and posts them to a membership
 * endpoint. The button click goes through onClick to autInformation, which checks the lengths of
 * phone and national code, the phone prefix, the password repeat and that the seven required
 * fields are non-empty, in that order, showing a toast at the first failure. Only when every check
 * passes does registerUser send a Volley POST whose getParams reads the form fields at send time.
 * A reply of "1" saves status, full name and username in PrefManage and opens the tracker list;
 * "-1" reports a taken username; network errors offer a retry.
 */
package com.selviria.marsgps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.selviria.marsgps.utility.ContextLang;
import com.selviria.marsgps.utility.DialogLoading;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText UserNameET, FNameET, LNameET, PasswordET, PasswordRepeatET, EmailET, CodeIDET, PhoneNumberET;
    private Button registerBtn;

    /**
     * Seven required inputs, refilled on every validation; EmailET is not among them, so an empty
     * email passes validation.
     */
    private EditText[] editTexts = new EditText[7];
    private PrefManage sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();

        // Created after initView, but only read inside the response callback, which cannot run
        // before a request has been sent.
        sp = new PrefManage(RegisterActivity.this);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextLang.wrap(newBase)));
    }

    private void initView() {
        UserNameET = (EditText) findViewById(R.id.register_userName_ET);
        FNameET = (EditText) findViewById(R.id.register_fName_ET);
        LNameET = (EditText) findViewById(R.id.register_lName_ET);
        CodeIDET = (EditText) findViewById(R.id.register_codeID_ET);
        PhoneNumberET = (EditText) findViewById(R.id.register_phonenumber_ET);
        PasswordET = (EditText) findViewById(R.id.register_password_ET);
        PasswordRepeatET = (EditText) findViewById(R.id.register_passwordRepeat_ET);
        EmailET = (EditText) findViewById(R.id.register_email_ET);
        registerBtn = (Button) findViewById(R.id.register_btn);
        // The activity itself is the listener, and onClick dispatches on the view id.
        registerBtn.setOnClickListener(this);

    }

    /**
     * ON CLICK BUTTON*/
    @Override
    public void onClick(View v) {
        // Only the register button is handled; clicks from any other id fall through without
        // effect.
        switch (v.getId()) {
            case R.id.register_btn:
                autInformation();
                break;
        }
    }

    /**
     * Registers a user*/
    private void registerUser(final String urlFinal) throws JSONException {
        // Shown until one of the two callbacks hides it.
        final DialogLoading dialogLoading = new DialogLoading(RegisterActivity.this);
        dialogLoading.loading(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlFinal, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                // The trimmed reply selects the outcome: "1" means success, "-1" means the
                // username is taken, and anything else gets a generic error toast.
                if (response.trim().equals("1")) {

                    sp.setStatus(1);
                    // The display name is first and last name joined by one space, read from the
                    // form when the reply arrives.
                    sp.setName(FNameET.getText().toString() + " " + LNameET.getText().toString());
                    sp.setUser(UserNameET.getText().toString());
                    Intent intent = new Intent(RegisterActivity.this, TrackerListActivity.class);
                    startActivity(intent);
                    RegisterActivity.this.finish();
                } else if (response.trim().equals("-1")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.username_already_exists), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);

                try {
                    // Negative button closes this activity and those below it in the task;
                    // positive reruns registerUser with the same URL and the current form
                    // contents.
                    DialogLoading dialogLoading = new DialogLoading(getApplicationContext()) {
                        @Override
                        public void setNegativeButton() {
                            finishAffinity();
                        }

                        @Override
                        public void setPositiveButton() {
                            try {
                                registerUser(urlFinal);
                            } catch (JSONException e) {
                            }
                        }

                    };
                    dialogLoading.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                } catch (Exception e) {
                    // Fallback used when the retry dialog cannot be built or shown.
                    Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Sent untrimmed as form fields; email is included even when empty, and
                // OperationType is always "new".
                Map<String, String> params = new HashMap<>();

                params.put("UserFName", FNameET.getText().toString());
                params.put("UserLName", LNameET.getText().toString());
                params.put("NationalCode", CodeIDET.getText().toString());
                params.put("UserName", UserNameET.getText().toString());
                params.put("Password", PasswordET.getText().toString());
                params.put("EmailAddress", EmailET.getText().toString());
                params.put("Mobile", PhoneNumberET.getText().toString());
                params.put("OperationType", "new");

                return params;
            }
        };

        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Validates the form and registers the user*/
    private void autInformation() {
        editTexts[0] = UserNameET;
        editTexts[1] = FNameET;
        editTexts[2] = PhoneNumberET;
        editTexts[3] = PasswordET;
        editTexts[4] = PasswordRepeatET;
        editTexts[5] = LNameET;
        editTexts[6] = CodeIDET;

        boolean isEmpty = false;

        // Lengths are taken on the raw text: the phone needs exactly 11 characters and the
        // national code exactly 10, otherwise one combined error toast is shown.
        if (editTexts[2].getText().length() == 11 && editTexts[6].getText().length() == 10) {

            // Splitting on the empty-matching regex "|" cuts between characters, and the first two
            // pieces must be "0" then "9"; for example "09123456789" passes, while "08123456789"
            // fails.
            String[] phone = editTexts[2].getText().toString().trim().split("|");
            if (phone[0].equals("0") && phone[1].equals("9")) {

                // The password and its repeat must match exactly, with no trimming.
                if (editTexts[3].getText().toString().equals(editTexts[4].getText().toString())) {
                    // Stops at the first empty field; reaching here, phone and national code are
                    // already non-empty, so this mainly covers username, names and passwords.
                    for (int i = 0; i < editTexts.length; i++) {

                        if (editTexts[i].getText().toString().isEmpty()) {
                            isEmpty = true;
                            break;
                        }
                    }
                    if (isEmpty) {
                        Toast.makeText(getApplicationContext(), getString(R.string.message_fill_form), Toast.LENGTH_LONG).show();
                    } else {
                        // Membership endpoint, sent only after all checks have passed.
                        String urlFinal = "https://www.tracker-service.example/api/membership.php";
                        try {
                            registerUser(urlFinal);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_pass_not_match), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.message_phone_not_correct), Toast.LENGTH_LONG).show();
            }

        } else {

            Toast.makeText(getApplicationContext(), getString(R.string.message_phone_natioanalCode_not_correct), Toast.LENGTH_LONG).show();
        }

    }

}
