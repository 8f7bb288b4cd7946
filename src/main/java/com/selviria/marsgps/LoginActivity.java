/*
 * Signs a user in against a remote login endpoint and sends them on to the tracker list. On
 * creation it applies the stored language's layout direction, and when preferences already hold
 * status 1 it jumps straight to the tracker list. The login button trims both inputs into fields,
 * then loginUser posts them with Volley; getParams reads those fields when the request body is
 * built. Any reply other than "false" stores status, name and user in PrefManage before switching
 * screens, and a network error offers a retry dialog that reruns loginUser with the same URL. The
 * language icon flips the stored language between "fa" and "en", restarts this activity in a fresh
 * task and resets Calligraphy's default font.
 */
package com.selviria.marsgps;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

    private EditText phone_Number_ET, password_ET;
    private String dir;
    private Button login_Btn, registerBtn;
    private String userName, password;
    /**
     * Preference store shared by the login check, the language toggle and the success handler,
     * which writes status, name and user into it.
     */
    private PrefManage sp;
    private TextView forgotten_Password_TV;
    private ProgressDialog loading;
    private String android_id;
    private ImageView imageViewChangeLang;
    private Boolean result;
    /**
     * Endpoint that the login button passes to loginUser as the POST target.
     */
    public static String loginUrl = "https://www.tracker-service.example/api/login.php";
    public TextView title;

    private final String TAG = "Login";

    public final String sendSMS_url = "http://app.sms-service.example/service_app/customer/customer_password_retrieval.php";
    public static String check_phone_url = "http://sms-service.example/service_app/customer/customer_password_retrieval.php";

    private final String KEY_Phone_sendSMS = "userName";
    public static final String KEY_PHONE_CHECK_NUMBER = "userName";


    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // can load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must follow setContentView because it looks up the language icon in the inflated layout,
        // and the click listener set on that icon further down needs it to be non-null.
        initView();
        phone_Number_ET = (EditText) findViewById(R.id.login_phonenumber_ET);
        password_ET = (EditText) findViewById(R.id.login_password_ET);
        login_Btn = (Button) findViewById(R.id.login_login_btn);
        registerBtn = (Button) findViewById(R.id.login_register_btn);
        forgotten_Password_TV = (TextView) findViewById(R.id.login_forgotten_password);

        dir = getIntent().getStringExtra("direction");
        sp = new PrefManage(LoginActivity.this);
        // Sets layout direction from a Locale built on the stored language code, then pushes the
        // changed configuration into this activity's resources.
        Configuration config = getResources().getConfiguration();
        config.setLayoutDirection(new Locale(sp.getLanguage()));
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());

        // Builds a centered header view with primary-colour background, padded 10 pixels on each
        // side, for use as a dialog title.
        title = new TextView(this);
        title.setText(getString(R.string.dialog_alarm));
        title.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(getResources().getColor(R.color.windowBackground));
        title.setTextSize(20);

        //------------------ If the user previously logged in --------------------//
        if (sp.getStatus() == 1) {
            // Status 1 is written by a successful login or registration, so a returning user skips
            // the form; finish drops this screen from the back stack, though the listeners below
            // are still attached.
            Intent intent = new Intent(LoginActivity.this,
                    TrackerListActivity.class);
            intent.putExtra("status", 1);
            startActivity(intent);
            finish();
        }


        //--------------------- Login -------------------//
        login_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kept in fields rather than locals because getParams reads them at send time,
                // including when the retry dialog resends.
                userName = phone_Number_ET.getText().toString().trim();
                password = password_ET.getText().toString().trim();
                if (!userName.equals("")) {
                    if (!password_ET.getText().toString().equals("")) {
                        try {
                            loginUser(loginUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.enter_password), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.enter_phone), Toast.LENGTH_LONG).show();
                }
            }
        });

        //------------------- Registration page --------------------//
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        imageViewChangeLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String font;
                // Each tap flips the language: a stored "fa" becomes "en" and anything else
                // becomes "fa", with a font path chosen per branch.
                if (sp.getLanguage().equals("fa")) {
                    sp.setLanguage("en");
                    font = "fonts/IRANSansMobile1.ttf";
                } else {
                    sp.setLanguage("fa");
                    font = "fonts/IRANSansMobile.ttf";

                }
                // CLEAR_TASK together with NEW_TASK replaces the whole task with a fresh
                // LoginActivity, whose attachBaseContext then picks up the newly stored language.
                Intent refresh = new Intent(getApplicationContext(),
                        LoginActivity.class);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(refresh);
                // The restarted activity is only created after this handler returns, so this
                // default font is already set when its views inflate.
                CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(font)
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                );
            }
        });

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context first with ContextLang and then with Calligraphy, so language and
        // font handling are both in place before any view is inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextLang.wrap(newBase)));
    }

    /**
     * Sends the login credentials and stores the user session on success.
     **/

    private void loginUser(final String urlFinal) throws JSONException {

        // Shown until either the response or the error callback runs; both callbacks hide it
        // first.
        final DialogLoading dialogLoading = new DialogLoading(LoginActivity.this);
        dialogLoading.loading(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlFinal, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogLoading.loading(false);
                // The server's trimmed reply "false" means rejected credentials; the user stays on
                // this screen.
                if (response.trim().equals("false")) {

                    Toast.makeText(getApplicationContext(), getString(R.string.wrong_username_or_password), Toast.LENGTH_LONG).show();
                } else {

                    // A successful reply is read as '|'-separated fields, and the second one,
                    // res[1], is stored as the display name.
                    String[] res = response.split("\\|");
                    // Status 1 is what makes the next launch of this activity skip straight to the
                    // tracker list.
                    sp.setStatus(1);
                    sp.setName(res[1]);
                    sp.setUser(userName);
                    Intent intent = new Intent(LoginActivity.this, TrackerListActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialogLoading.loading(false);

                try {
                    // A fresh dialog whose buttons are overridden: the negative button closes this
                    // activity and those below it in the task, the positive one retries.
                    DialogLoading dialogLoading = new DialogLoading(getApplicationContext()) {
                        @Override
                        public void setNegativeButton() {
                            finishAffinity();
                        }

                        @Override
                        public void setPositiveButton() {
                            try {
                                // Retries with the same URL and the userName and password fields
                                // as they stand now.
                                loginUser(urlFinal);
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

                // Volley calls this when encoding the POST body, sending the two values as form
                // fields LoginUserName and LoginPassword.
                Map<String, String> params = new HashMap<>();

                params.put("LoginUserName", userName);
                params.put("LoginPassword", password);

                return params;
            }
        };

        // Queue obtained from Utility.requestQueue with the application context; adding the
        // request starts it asynchronously, and the callbacks run later.
        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }


    private void initView() {
        // Looks up only the language icon; the other views are found directly in onCreate.
        imageViewChangeLang= (ImageView) findViewById(R.id.imageView_login);
    }
}
