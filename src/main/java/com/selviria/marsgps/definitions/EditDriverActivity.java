/*
 * Shows a form for editing one existing driver, picked by the list index passed in the intent, and
 * posts the changes to the server as a multipart request. On start it fills the fields from the
 * shared driver list, loads the driver's photo, and fetches the user's device serials to fill the
 * spinner, preselecting the driver's current serial. The photo can be replaced from the gallery or
 * removed, and the save button checks the form before sending the serial, name, ID number, phone
 * and optional image. Fields such as deviceSerial, driverIdNo, resized and imageRemoved carry the
 * user's choices from the click handlers into the upload request.
 */
package com.selviria.marsgps.definitions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.selviria.marsgps.definitions.fragments.DriverListFragment;
import com.selviria.marsgps.main.GetSerialsModel;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.BaseActivity;
import com.selviria.marsgps.utility.DialogLoading;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.SmsReceiver;
import com.selviria.marsgps.utility.Utility;
import com.selviria.marsgps.utility.Vars;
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
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditDriverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field so the anonymous listeners below can use the activity as a Context.
     */
    private Context context = this;
    private EditText editTextDriverIdNoAddDriver, editTextPhoneAddDriver, editTextDriverNameAddDriver;
    private Spinner spinnerAddDriver;
    private ImageView imageViewProfileAddDriver;
    private final int GALLERY = 1;
    private Button addBtn, btnRemoveProfile;
    /**
     * "0" is the value sent when no device is chosen; it is also what spinner index 0 maps to.
     */
    private String deviceSerial = "0";
    /**
     * "0" is sent when the ID number field is left empty.
     */
    private String driverIdNo = "0";
    private DialogLoading dialogCustom;

    //for loading json
    private GetSerialsModel list;
    private ArrayAdapter adapter;
    /**
     * Spinner labels: index 0 is the "without" entry and index i holds the serial of list item
     * i-1.
     */
    private String[] device;

    //for select and resize image
    private Bitmap bitmap = null;
    /**
     * The image that gets uploaded; null means no image file is attached to the request.
     */
    private Bitmap resized = null;
    private PrefManage sp;
    /**
     * Index into DriverListFragment.DRIVER_LIST.data for the driver being edited; every lookup
     * below depends on it being a valid index.
     */
    private int position;
    /**
     * Set by the remove button and cleared when a new image is picked; it tells the save handler
     * not to take the bitmap from the image view.
     */
    private boolean imageRemoved = false;
    /**
     * Assigned just before the update request is queued, so it is already set when the response
     * listener clears its cache.
     */
    private RequestQueue rQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_driver);
        initView();
        sp = new PrefManage(context);
        requestMultiplePermissions();
        // Defaults to -1 when the extra is absent, which would fail on the list lookups further
        // down.
        position = getIntent().getIntExtra(Vars.POSITION, -1);
        dialogCustom = new DialogLoading(context);
        final View imgAlarm = Utility.setToolbar(EditDriverActivity.this, getString(R.string.edit));
        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, AlarmActivity.class));
            }
        });
        // Shows the alert icon when an SMS body is already stored from earlier.
        if (!TrackerListActivity.SMS_BODY.equals(""))
            imgAlarm.setBackgroundResource(R.drawable.alert_new);
        // Each incoming message is saved in the shared static field so other screens can read it,
        // and the alarm icon switches to the alert image.
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.e("Message", messageText);
                TrackerListActivity.SMS_BODY = messageText;
                imgAlarm.setBackgroundResource(R.drawable.alert_new);
            }
        });
        try {
            // Fills the spinner asynchronously; the preselection of the driver's serial happens in
            // the response.
            getSerials_Request("https://www.fleet-tracker.example/api/GetSerials.php");
        } catch (JSONException e) {
        }

        spinnerAddDriver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 is the "without" label, so it maps to the "0" serial instead of the
                // label text; any other index reads the matching serial from device, which is
                // filled before the adapter is set.
                if (i == 0)
                    deviceSerial = "0";
                else
                    deviceSerial = device[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        editTextDriverIdNoAddDriver.setText(DriverListFragment.DRIVER_LIST.data.get(position).driverIdNo);
        editTextPhoneAddDriver.setText(DriverListFragment.DRIVER_LIST.data.get(position).mobile);
        editTextDriverNameAddDriver.setText(DriverListFragment.DRIVER_LIST.data.get(position).driverFullName);
        // The stored photo is a server-relative path, so it is appended to the site address before
        // Picasso loads it into the image view.
        if (DriverListFragment.DRIVER_LIST.data.get(position).photo != null)
            Picasso.get().load("https://www.fleet-tracker.example" + DriverListFragment.DRIVER_LIST.data.get(position).photo).into(imageViewProfileAddDriver);
        else
            resized = null;
    }

    private void initView() {
        editTextDriverIdNoAddDriver = (EditText) findViewById(R.id.editText_DriverIdNo_editDriver);
        editTextPhoneAddDriver = (EditText) findViewById(R.id.editText_phone_editDriver);
        editTextDriverNameAddDriver = (EditText) findViewById(R.id.editText_driverName_editDriver);
        addBtn = (Button) findViewById(R.id.edit_btn);
        // The activity itself handles clicks for the save button, the profile image and the remove
        // button.
        addBtn.setOnClickListener(this);
        spinnerAddDriver = (Spinner) findViewById(R.id.spinner_editDriver);
        imageViewProfileAddDriver = (ImageView) findViewById(R.id.imageView_profile_editDriver);
        imageViewProfileAddDriver.setOnClickListener(this);
        btnRemoveProfile = (Button) findViewById(R.id.button_removeProfile_editDriver);
        btnRemoveProfile.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.edit_btn:
                // Validation runs on the name and phone fields only; the ID number may be empty.
                final boolean req = Utility.validate(editTextDriverNameAddDriver, editTextPhoneAddDriver);
                final String str = editTextPhoneAddDriver.getText().toString().trim();
                // Splitting on the pattern "|" breaks the phone text into one-character pieces, so
                // for "09121234567" the check below sees "0" then "9" and many more pieces.
                final String mobile[] = str.split("|");
                // When the driver already had a photo, the bitmap shown in the image view is taken
                // for upload unless it was removed, so the current photo is sent again; a newly
                // picked image is shown at full size, so in this case it replaces the scaled copy.
                if (DriverListFragment.DRIVER_LIST.data.get(position).photo != null && !DriverListFragment.DRIVER_LIST.data.get(position).photo.equals("")) {
                    if (imageRemoved)
                        resized = null;
                    else if (imageViewProfileAddDriver.getDrawable() != null)
                        resized = ((BitmapDrawable) imageViewProfileAddDriver.getDrawable()).getBitmap();
                }

                // The phone is accepted only when it has more than two characters and starts with
                // "0" followed by "9".
                if (mobile.length > 2 && mobile[0].equals("0") && mobile[1].equals("9")) {

                    if (req) {

                        if (!editTextDriverIdNoAddDriver.getText().toString().equals(""))
                            driverIdNo = editTextDriverIdNoAddDriver.getText().toString();
                        else
                            driverIdNo = "0";

                        // Sends resized, which is null when there is no photo or it was removed,
                        // so no file part is added.
                        uploadImage(resized);
                    } else
                        Toast.makeText(getApplicationContext(), getString(R.string.message_fill_form), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.please_enter_valid_phone_number), Toast.LENGTH_LONG).show();
                break;

            case R.id.imageView_profile_editDriver:
                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The result comes back in onActivityResult with request code GALLERY.
                startActivityForResult(galleryIntent, GALLERY);
                break;
            case R.id.button_removeProfile_editDriver:
                // Clears both bitmaps and sets the flag so the save handler does not read a bitmap
                // back from the now empty view.
                bitmap = null;
                resized = null;
                imageViewProfileAddDriver.setImageDrawable(null);
                imageRemoved = true;
                break;
        }


    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current image and flags unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    // Picking a new image undoes an earlier remove.
                    imageRemoved = false;
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                    imageViewProfileAddDriver.setImageBitmap(bitmap);
                    // Scales to 30% of each side for upload, e.g. 1000x800 becomes 300x240; the
                    // view keeps showing the full bitmap.
                    resized = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.3), (int) (bitmap.getHeight() * 0.3), true);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    //this method sent data in edit mode
    private void uploadImage(final Bitmap bitmap) {
        // Every branch of both listeners hides this dialog again.
        dialogCustom.loading(true);
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.fleet-tracker.example/api/driversupdate.php",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        // The update uses the field bitmap only through this parameter, which
                        // shadows it.
                        Log.d("ressssssoo", new String(response.data));
                        rQueue.getCache().clear();

                        String res = new String(response.data);
                        Log.d("ressssssoo", res);
                        // The response text is checked for "1" before "2", so the first match
                        // decides the outcome: success closes the screen, "2" reports the serial
                        // as already used, and anything else shows a general error.
                        if (res.contains("1")) {
                            Toast.makeText(getApplicationContext(), getText(R.string.successfully), Toast.LENGTH_LONG).show();
                            dialogCustom.loading(false);
                            // Closing the activity here returns to the list screen only on
                            // success; on the other outcomes the form stays open for another try.
                            finish();
                        } else if (res.contains("2")) {
                            Toast.makeText(getApplicationContext(), getText(R.string.deviceSerial_already_used), Toast.LENGTH_LONG).show();
                            dialogCustom.loading(false);
                        } else {
                            Toast.makeText(getApplicationContext(), getText(R.string.message_error_1), Toast.LENGTH_LONG).show();
                            dialogCustom.loading(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        dialogCustom.loading(false);
                    }
                }) {
            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                // The current time in milliseconds names the uploaded file, e.g.
                // 1700000000000.png.
                long imagename = System.currentTimeMillis();
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                // A file part is added only when there is an image to send.
                if (bitmap != null)
                    params.put("Imagefile", new VolleyMultipartRequest.DataPart(imagename + ".png", getFileDataFromDrawable(bitmap)));
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("DeviceSerial", deviceSerial);
                params.put("DriverFullName", editTextDriverNameAddDriver.getText().toString());
                params.put("DriverIdNo", driverIdNo);
                // Appending "" turns the driver code into the string the parameter map needs.
                params.put("DriverCode", DriverListFragment.DRIVER_LIST.data.get(position).driverCode + "");
                params.put("Mobile", editTextPhoneAddDriver.getText().toString());
                params.put("UserName", sp.getUser());
                params.put("OperationType", "edit");
                // Without an image, an empty text field with the same name is sent instead of the
                // file part, so the server always receives an Imagefile field.
                if (bitmap == null)
                    params.put("Imagefile", "");
                return params;
            }
        };
        // Uses an initial timeout of 0 ms with Volley's default retry count and backoff
        // multiplier.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue = Utility.requestQueue(EditDriverActivity.this);
        rQueue.add(volleyMultipartRequest);
    }

    /**
     * Encodes the bitmap as PNG; PNG is lossless, so Android ignores the quality value 40.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    //region   for request permission
    private void requestMultiplePermissions() {
        // Asks for storage read and write access, which picking a gallery image relies on; the
        // result callbacks take no action either way.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {

                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {

                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes on with the system prompt without showing any extra explanation
                        // first.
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
    //endregion

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //for get serials device by json
    public void getSerials_Request(final String url) throws JSONException {

        final DialogLoading dialogLoading = new DialogLoading(this);
        dialogLoading.loading(true);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialogLoading.loading(false);

                        Gson gson = new Gson();
                        // The response is a bare JSON array, so it is wrapped as the data field of
                        // an object to match GetSerialsModel.
                        String value = "{\"data\":" + response + "}";
                        try {
                            list = gson.fromJson(value, GetSerialsModel.class);
                        } catch (JsonSyntaxException e) {
                            list = null;
                        }
                        // A parse failure or missing data ends here with an error toast, leaving
                        // the spinner without an adapter.
                        if (list == null || list.getData() == null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // One slot more than the serial count, e.g. 2 serials give a 3-entry array
                        // with the "without" label first.
                        device = new String[list.getData().size() + 1];
                        device[0] = getString(R.string.without);
                        for (int i = 1; i <= list.getData().size(); i++)
                            device[i] = list.getData().get(i - 1).getDeviceSerial();

                        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, device);
                        spinnerAddDriver.setAdapter(adapter);
                        // Preselects the spinner entry equal to the driver's saved serial; if none
                        // matches, index 0 stays selected, which the listener maps to "0".
                        if (DriverListFragment.DRIVER_LIST.data.get(position).deviceSerial != null)
                            for (int i = 1; i < device.length; i++)
                                if (DriverListFragment.DRIVER_LIST.data.get(position).deviceSerial.equals(device[i]))
                                    spinnerAddDriver.setSelection(i);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogLoading.loading(false);
                        try {
                            // The dialog offers a retry that calls this method again with the same
                            // address, or closes all of the app's activities in this task.
                            new DialogLoading(EditDriverActivity.this) {
                                @Override
                                public void setNegativeButton() {
                                    finishAffinity();
                                }

                                @Override
                                public void setPositiveButton() {
                                    try {
                                        getSerials_Request(url);
                                    } catch (JSONException e) {
                                    }
                                }
                            }.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                        } catch (Exception e) {
                            // If the dialog cannot be shown, a toast reports the error instead.
                            Toast.makeText(getApplicationContext(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The server selects the serials by the logged-in user name stored in preferences.
                params.put("LoginUserName", sp.getUser());
                return params;
            }
        };

        // A separate local queue from the field, since this request does not clear the cache
        // afterwards.
        RequestQueue rQueue = Utility.requestQueue(getApplicationContext());
        rQueue.add(postRequest);

    }


}
