/*
 * Lets the signed-in user change their password. onClick checks the three fields locally, and only
 * then calls changePassword. That method POSTs the stored username with the current and new
 * passwords through Volley and reads a plain-text status code from the reply. On an error reply it
 * offers a retry that calls changePassword again with the same URL. onCreate also sets up the
 * toolbar alarm icon, which reflects SMS state kept in static fields of TrackerListActivity and
 * updated by the SmsReceiver listener.
 */
package com.selviria.marsgps.definitions;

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
import com.selviria.marsgps.AlarmActivity;
import com.selviria.marsgps.R;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.BaseActivity;
import com.selviria.marsgps.utility.ContextLang;
import com.selviria.marsgps.utility.DialogLoading;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.SmsReceiver;
import com.selviria.marsgps.utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText editTextOldPass, editTextPass, editTextRePass;
    private Button registerBtn;
    private PrefManage sp;
    /**
     * Keeps a reference to this activity so the anonymous listeners below can use it as a Context.
     */
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initView();
        sp = new PrefManage(this);

        // The view returned by setToolbar is used as the alarm icon, and tapping it opens
        // AlarmActivity.
        final View imgAlarm = Utility.setToolbar(this, getString(R.string.menu_change_password));
        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AlarmActivity.class));
            }
        });
        // The plain alert icon shows when no SMS body is stored or the stored one is marked read;
        // otherwise the new-alert icon shows.
        if (TrackerListActivity.SMS_BODY.equals("") || TrackerListActivity.READ_STATE) {
            imgAlarm.setBackgroundResource(R.drawable.alert);
        } else
            imgAlarm.setBackgroundResource(R.drawable.alert_new);

        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String message) {
                Log.e("Message", message);

                // Writing the shared static fields marks the message unread for every screen that
                // checks them, while this screen swaps its own icon at once.
                TrackerListActivity.READ_STATE = false;
                TrackerListActivity.SMS_BODY = message;
                imgAlarm.setBackgroundResource(R.drawable.alert_new);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language wrapper is applied first, and its result is then wrapped for Calligraphy
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper
                .wrap(ContextLang.wrap(newBase)));
    }

    private void initView() {
        editTextOldPass = (EditText) findViewById(R.id.editText_oldPass_changePassword);
        editTextPass = (EditText) findViewById(R.id.editText_pass_changePassword);
        editTextRePass = (EditText) findViewById(R.id.editText_rePass_changePassword);

        registerBtn = (Button) findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                // Any empty field shows the fill-form message and sends nothing. There is no trim,
                // so a field holding only spaces counts as filled.
                if (editTextPass.getText().toString().equals("") || editTextRePass.getText().toString().equals("") || editTextOldPass.getText().toString().equals(""))
                    Toast.makeText(getApplicationContext(), getString(R.string.message_fill_form), Toast.LENGTH_SHORT).show();
                else {
                    // The comparison is exact, so "abc" and "abc " do not match and show the
                    // mismatch message.
                    if (editTextPass.getText().toString().equals(editTextRePass.getText().toString())) {
                        Log.d("changePass", "is equal");
                        try {
                            changePassword("https://www.tracking-portal.example/api/changepassword.php");
                        } catch (JSONException ignored) {

                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.message_pass_not_match), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void changePassword(final String url) throws JSONException {
        // The loading dialog is shown before the request is queued and hidden first thing in both
        // the success and error listeners.
        final DialogLoading dialogLoading=new DialogLoading(context);
        dialogLoading.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                // The reply is trimmed, so "1\n" counts as success and closes the screen. "-1"
                // means the current password was wrong, and any other text shows the generic
                // error.
                if (response.trim().equals("1")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.successfully), Toast.LENGTH_LONG).show();
                    finish();
                } else if (response.trim().equals("-1")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.wrong_password), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogLoading.loading(false);
                try {
                    // The retry dialog's negative button closes this task's activities through
                    // finishAffinity. Its positive button calls changePassword again, which shows
                    // a new loading dialog and queues a new request.
                    new DialogLoading(getApplicationContext()) {
                        @Override
                        public void setNegativeButton() {
                            finishAffinity();
                        }

                        @Override
                        public void setPositiveButton() {
                            try {
                                changePassword(url);

                            } catch (JSONException e) {
                            }
                        }

                    }.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                } catch (Exception e) {
                    // If building or showing the retry dialog throws, a plain error toast is shown
                    // instead.
                    Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the field values are
                // read when the request is sent, not when changePassword was called.
                Map<String, String> params = new HashMap<String, String>();

                // The username comes from PrefManage, not from the form.
                params.put("username", sp.getUser());
                params.put("currentpassword", editTextOldPass.getText().toString());
                params.put("newpassword", editTextPass.getText().toString());

                return params;
            }
        };

        // Every call, including each retry, goes through the app's one queue.
        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }
}
