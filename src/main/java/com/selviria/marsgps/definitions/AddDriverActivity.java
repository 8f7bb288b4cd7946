/*
 * Registers a new driver with the server. On start it fetches the logged-in user's device serials
 * and fills a spinner with them, placing a "without" entry first. The user enters a name, a phone
 * number and an optional ID number, and may pick a photo from the gallery, which is scaled down.
 * The add button checks the phone and the form, then posts everything as a multipart request. The
 * spinner selection, the ID number and the scaled bitmap are kept in fields, and the request reads
 * them when it builds its parameters. The screen closes only when the server reports success.
 */
package com.selviria.marsgps.definitions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selviria.marsgps.AlarmActivity;
import com.selviria.marsgps.R;
import com.selviria.marsgps.main.GetSerialsModel;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.BaseActivity;
import com.selviria.marsgps.utility.DialogLoading;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.SmsReceiver;
import com.selviria.marsgps.utility.Utility;
import com.selviria.marsgps.utility.VolleyMultipartRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddDriverActivity extends BaseActivity implements View.OnClickListener {
    private EditText editTextDriverIdNoAddDriver, editTextPhoneAddDriver, editTextDriverNameAddDriver;
    private Button addBtn, btnRemoveProfile;
    private PrefManage sp;
    private Spinner spinnerAddDriver;
    /**
     * Spinner labels. Index 0 holds the "without" entry and indexes 1..n hold the server's
     * serials, so a spinner position indexes this array directly.
     */
    private String[] device;
    private GetSerialsModel list;
    private android.widget.ArrayAdapter adapter;
    private Context context = this;
    private ImageView imageViewProfileAddDriver;
    private DialogLoading dialogCustom;
    /**
     * Assigned in uploadImage just before the request is queued, then used in the response
     * callback to clear the cache. It is null until the first upload.
     */
    private RequestQueue rQueue;
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int GALLERY = 1;
    /**
     * Both default to "0", which is sent when no device is chosen or the ID field is left empty.
     */
    private String deviceSerial="0",driverIdNo="0";
    /**
     * bitmap is the full picked image shown in the view, and resized is the 30% copy that gets
     * uploaded. The remove button clears both.
     */
    private Bitmap bitmap=null , resized = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_driver);
        initView();
        sp = new PrefManage(context);
        // Asks for storage read and write permissions at startup, before any gallery pick.
        requestMultiplePermissions();
        dialogCustom = new DialogLoading(context);

        View imgAlarm = Utility.setToolbar(this,getString(R.string.add));
        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AlarmActivity.class));

            }
        });
        // A message body stored earlier in the shared static field turns the alarm icon into its
        // alert state right away.
        if (!TrackerListActivity.SMS_BODY.equals(""))
            imgAlarm.setBackgroundResource(R.drawable.alert_new);

        // Binds this screen's listener to the receiver, so an incoming SMS updates the shared
        // static body and this toolbar's icon.
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.e("Message", messageText);
                TrackerListActivity.SMS_BODY = messageText;
                imgAlarm.setBackgroundResource(R.drawable.alert_new);
            }
        });

        try {
            // Starts the asynchronous serial fetch. The spinner stays empty until the response
            // builds its adapter.
            getSerials_Request("https://www.fleet-server.example/api/GetSerials.php");
        } catch (JSONException ignored) {
        }
        spinnerAddDriver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the "without" entry, so serial "0" is sent. For example, position
                // 2 picks device[2], the second serial from the server.
                if (i == 0)
                    deviceSerial="0";
                else {
                    deviceSerial = device[i];
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // don't do
            }
        });
    }
    private void initView() {
        editTextDriverIdNoAddDriver = findViewById(R.id.editText_DriverIdNo_addDriver);
        editTextPhoneAddDriver = findViewById(R.id.editText_phone_addDriver);
        editTextDriverNameAddDriver = findViewById(R.id.editText_driverName_addDriver);
        addBtn = findViewById(R.id.add_btn);
        addBtn.setOnClickListener(this);
        spinnerAddDriver = findViewById(R.id.spinner_addDriver);
        imageViewProfileAddDriver = findViewById(R.id.imageView_profile_addDriver);
        imageViewProfileAddDriver.setOnClickListener(this);
        btnRemoveProfile = findViewById(R.id.button_removeProfile_addDriver);
        btnRemoveProfile.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView_profile_addDriver:
                // Opens the gallery picker. The chosen image comes back in onActivityResult under
                // the GALLERY code.
                Intent openGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(openGalleryIntent, GALLERY);
                break;
            case R.id.button_removeProfile_addDriver:
                // With both cleared, the next upload sends an empty Imagefile text field instead
                // of a file part.
                bitmap = null;
                resized = null;
                imageViewProfileAddDriver.setImageDrawable(null);
                imageViewProfileAddDriver.setImageResource(R.drawable.login_img);
                break;
            case R.id.add_btn:
                boolean validate = Utility.validate(editTextDriverNameAddDriver, editTextPhoneAddDriver);
                // The regex "|" matches the empty string between characters, so each character
                // becomes its own element: "0912" gives ["0","9","1","2"]. The check then needs at
                // least three characters starting with "09". It runs before the form check, so an
                // empty phone (split to [""], length 1) reports an invalid phone rather than an
                // unfilled form.
                String[] a = editTextPhoneAddDriver.getText().toString().trim().split("|");
                if(a.length < 3 || !a[0].equals("0") || !a[1].equals("9")){
                    Toast.makeText(getApplicationContext(), getString(R.string.please_enter_valid_phone_number), Toast.LENGTH_LONG).show();
                    break;
                }
                if (validate) {
                    if (editTextDriverIdNoAddDriver.getText().toString().equals(""))
                        driverIdNo = "0";
                    else driverIdNo = editTextDriverIdNoAddDriver.getText().toString();
                    // Sends the scaled copy, which is null when no photo was picked.
                    uploadImage(resized);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_fill_form), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps whatever photo was already chosen.
        if (resultCode == RESULT_CANCELED)
            return;
        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                    imageViewProfileAddDriver.setImageBitmap(bitmap);
                    // Both sides are multiplied by 0.3 and truncated, so 1000x750 becomes 300x225.
                    // If getBitmap throws IOException, both fields keep their earlier values.
                    resized = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.3), (int)(bitmap.getHeight() * 0.3), true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void uploadImage(final Bitmap bt_bitmap) {
        // Every branch of both callbacks below hides this loading dialog again.
        dialogCustom.loading(true);
        String url = "https://www.fleet-server.example/api/driversupdate.php";
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        Log.d("ressssssoo", new String(response.data));
                        rQueue.getCache().clear();
                        String s = new String(response.data);
                        Log.d("ressssssoo", s);
                        // The substring checks run in this order, so a body containing both "1"
                        // and "2" counts as success. Only success closes the screen.
                        if (s.contains("1")) {
                            Toast.makeText(getApplicationContext(), getText(R.string.successfully), Toast.LENGTH_LONG).show();
                            dialogCustom.loading(false);
                            finish();
                        } else if (s.contains("2")) {
                            Toast.makeText(getApplicationContext(), getText(R.string.deviceSerial_already_used), Toast.LENGTH_LONG).show();
                            dialogCustom.loading(false);
                        } else {
                            Toast.makeText(getApplicationContext(), getText(R.string.message_error_1), Toast.LENGTH_LONG).show();
                            dialogCustom.loading(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows Volley's message. No retry is offered here, unlike
                // the serial fetch.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                dialogCustom.loading(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("DeviceSerial", deviceSerial);
                params.put("DriverFullName", editTextDriverNameAddDriver.getText().toString());
                params.put("DriverIdNo", driverIdNo);
                params.put("DriverCode", "0");
                params.put("Mobile", editTextPhoneAddDriver.getText().toString());
                params.put("UserName", sp.getUser());
                params.put("OperationType", "new");
                // Without a photo the Imagefile key goes out as an empty text field. With one,
                // getByteData sends it as a file part instead, so exactly one of the two carries
                // the key.
                if (bt_bitmap == null)
                    params.put("Imagefile", "");
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The millisecond clock value becomes the uploaded file name, followed by ".png".
                long imagename = System.currentTimeMillis();
                if (bt_bitmap != null)
                    params.put("Imagefile", new DataPart(imagename + ".png", getFileDataFromDrawable(bt_bitmap)));
                return params;
            }
        };
        // Sets an initial timeout of 0 together with Volley's default retry count and backoff
        // multiplier.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Assigned before the request is added, so the response callback finds it set.
        rQueue = Utility.requestQueue(AddDriverActivity.this);
        rQueue.add(volleyMultipartRequest);
    }
    /**
     * Encodes the bitmap as PNG into a byte array, which becomes the multipart file body.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    private void requestMultiplePermissions() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues without showing a rationale, so the system permission prompt
                        // appears again.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getApplicationContext(), "Some Error! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy, so its font handling applies to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Posts the logged-in user name and turns the returned serial list into the spinner's entries.
     */
    public void getSerials_Request(final String url) throws JSONException {



        final DialogLoading dialogLoading = new DialogLoading(AddDriverActivity.this);
        dialogLoading.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialogLoading.loading(false);
                        Gson gson = new Gson();
                        try {
                            // The raw reply is wrapped under a "data" key before parsing, so a
                            // bare JSON value lands in the model's data field. Malformed JSON or
                            // missing data shows an error toast and leaves the spinner unchanged.
                            list = gson.fromJson("{\"data\":" + response + "}", GetSerialsModel.class);
                        } catch (JsonSyntaxException e) {
                            list = null;
                        }
                        if (list == null || list.getData() == null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // One extra slot holds the "without" entry. For example, two serials give
                        // a length-3 array: without, s1, s2.
                        device = new String[list.getData().size()+1];
                        device[0] = getString(R.string.without);
                        for (int i = 1; i <= list.getData().size(); i++) {
                            device[i] = list.getData().get(i - 1).getDeviceSerial();
                        }
                        adapter = new android.widget.ArrayAdapter(context, android.R.layout.simple_list_item_1, device);
                        spinnerAddDriver.setAdapter(adapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogLoading.loading(false);

                        try {
                            // Offers a retry dialog. The positive button re-sends the same URL
                            // through this method again, showing a fresh loading dialog; the
                            // negative button calls finishAffinity. If building the dialog throws,
                            // a toast is shown instead.
                            new DialogLoading(AddDriverActivity.this) {
                                @Override
                                public void setPositiveButton() {
                                    try {
                                        getSerials_Request(url);
                                    } catch (JSONException e) {
                                        // don't do
                                    }
                                }

                                @Override
                                public void setNegativeButton() {
                                    finishAffinity();
                                }
                            }.showDialog( getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                        }catch (Exception e){
                            Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                        }

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The only parameter sent, so the reply depends on which user is logged in.
                params.put("LoginUserName", sp.getUser());
                return params;
            }

        };
        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }
}
