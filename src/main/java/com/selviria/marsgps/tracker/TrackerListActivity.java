/*
 * Shows the user's trackers in a list loaded from the server, then adds a place name to each row.
 * On create it may run a one-time version check, links the alarm icon to incoming SMS, and posts
 * the login name to load the last position of every tracker into the static LIST_ALL. Each
 * successful load builds a new adapter and starts a background thread that requests one tracker's
 * address per second. Each reply writes a name into LIST_ALL and refreshes the list. Returning
 * from onStop reloads the list, and onDestroy stops the lookup thread and re-arms the version
 * check.
 */
package com.selviria.marsgps.tracker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selviria.marsgps.AlarmActivity;
import com.selviria.marsgps.R;
import com.selviria.marsgps.TrackerDetailActivity;
import com.selviria.marsgps.main.DataPositionAll;
import com.selviria.marsgps.main.LastPositionAllModel;
import com.selviria.marsgps.tracker.adapter.TrackerListAdapter;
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

public class TrackerListActivity extends BaseActivity {
    /**
     * Holds the last parsed reverse-geocoding reply; every address response overwrites it.
     */
    public AddressModel address;
    /**
     * Latest SMS text from SmsReceiver. When it is non-empty and READ_STATE is false, the alarm
     * icon shows the new-alert image.
     */
    public static String SMS_BODY="";
    public static final String SMS_REPORT_ADDRESS = "add";
    public static final String SMS_REPORT_TEMP = "temp";
    public static final String SMS_REPORT_SETTING = "set";
    public static String SMS_ReportType = "";
    public static String SMS_phone = "";
    /**
     * Static, so the version check is sent only while this is false; onDestroy clears it again.
     */
    public static boolean updateChecked;
    /**
     * Cleared whenever an SMS arrives, which marks the alert as unread.
     */
    public static boolean READ_STATE = false;

    private Context context = this;
    private ListView listViewTracker;
    private TrackerListAdapter adapter;
    /**
     * Public and static, so it outlives this activity. Rows and detail screens address trackers by
     * their index into its data list.
     */
    public static LastPositionAllModel LIST_ALL;
    private Thread thread;
    private Button button;
    private PrefManage sp;
    /**
     * True from onStop until the next list response arrives. onStart uses it to reload only when
     * the user returns, not on the first start.
     */
    private boolean state = false;
    private IndexProcessor runnable = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traker_list);
        // The views must be bound before the list listener and the response callbacks below use
        // listViewTracker.
        initView();

        /***check update*****/
        if (!updateChecked) {
            try {
                // Set before sending, so even a failed check is not repeated until onDestroy
                // resets the flag.
                updateChecked = true;
                checkUpdate("https://www.gps-service.example/api/versioncontrol.php");
            } catch (JSONException e) {


            }
        }

        sp = new PrefManage(context);
        // setToolbar returns the alarm icon view, which the SMS listener below also uses to switch
        // its image.
        final View imgAlarm = Utility.setToolbar(this, getString(R.string.trackerList_toolbar));

        imgAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AlarmActivity.class));
            }
        });

        if (!SMS_BODY.equals("") && !READ_STATE) {
            imgAlarm.setBackgroundResource(R.drawable.alert_new);
        } else {
            imgAlarm.setBackgroundResource(R.drawable.alert);
        }

        // The listener holds imgAlarm, so a message arriving later switches this activity's icon
        // to the new-alert image.
        SmsReceiver.bindListener(new SmsReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.e("Message", messageText);
                READ_STATE = false;
                SMS_BODY = messageText;
                imgAlarm.setBackgroundResource(R.drawable.alert_new);
            }
        });


        try {
            getLastPositionAll_Request("https://www.gps-service.example/api/LastPositionAll.php");
        } catch (JSONException e) {

        }


        // A row position equals its index in LIST_ALL.getData(), because the adapter draws rows in
        // that order.
        listViewTracker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailActivity = new Intent(context, TrackerDetailActivity.class);
                detailActivity.putExtra(Vars.POSITION, position);
                startActivity(detailActivity);
            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ContextLang wraps the incoming context first, and Calligraphy wraps the result, so both
        // wrappers apply to this activity's context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(ContextLang.wrap(newBase)));
    }


    /**
     * Posts LoginUserName behind a loading dialog and, on success, rebuilds the list and starts
     * the address lookups. A reply of exactly 0 leaves the current list as it is. On failure, a
     * retry dialog calls this method again with the same URL, and the other button closes every
     * activity in the task through finishAffinity.
     */
    public void getLastPositionAll_Request(final String url) throws JSONException {
        final DialogLoading loading = new DialogLoading(context);
        loading.loading(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.loading(false);
                        // Clearing the flag stops onStart from reloading again until the next
                        // onStop.
                        state=false;
                        if (!response.equals("0")) {
                            // The reply is a bare JSON array, so it is wrapped as {"data": ...} to
                            // match LastPositionAllModel. For example, a two-element array becomes
                            // an object whose data list holds two entries.
                            LIST_ALL = new Gson().fromJson("{\"data\":" + response + "}", LastPositionAllModel.class);
                            adapter = new TrackerListAdapter(context, LIST_ALL);
                            listViewTracker.setAdapter(adapter);
                            // Runs after the adapter is set, because each address reply calls
                            // adapter.notifyDataSetChanged().
                            setAddress();
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.loading(false);
                        // If building or showing the dialog throws, a long toast with the same
                        // error text is shown instead.
                        try {
                            new DialogLoading(context) {
                                @Override
                                public void setPositiveButton() {
                                    try {
                                        getLastPositionAll_Request(url);
                                    } catch (JSONException e) {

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
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The stored user name is the only parameter sent with this request.
                params.put("LoginUserName", sp.getUser());
                return params;
            }
        };

        //The app's request queue
        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches one reverse-geocoding reply, writes its display name into the tracker at index in
     * LIST_ALL, then redraws the list. Errors are ignored, so that row keeps whatever address it
     * already had.
     */
    public void getAddress_Request(final String url, final int index) throws JSONException {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                            Gson g=new Gson();
                            address= g.fromJson(response,AddressModel.class);
                            DataPositionAll dps = LIST_ALL.getData().get(index);
                            dps.setAddress(address.displayName);
                            LIST_ALL.getData().set(index, dps);
                            adapter.notifyDataSetChanged();


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Every address lookup carries this fixed User-Agent header.
                params.put("User-Agent","marsGps");
                return params;
            }

        };


        //The app's request queue
        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());

        //Adding request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the app version and, when the reply's status is the string true, offers an update
     * dialog. Its update button opens the reply's url with an ACTION_VIEW intent. Failures and any
     * other status show nothing.
     */
    public void checkUpdate(final String url) throws JSONException {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final UpdateModel res = new Gson().fromJson(response, UpdateModel.class);
                        if (res.status.equals("true")) {
                            new DialogLoading(context) {
                                @Override
                                public void setPositiveButton() {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(res.url));
                                    startActivity(i);

                                }

                                @Override
                                public void setNegativeButton() {

                                }

                            }.showDialog(getText(R.string.update_message).toString(), getText(R.string.later).toString(), getText(R.string.update).toString(), false);
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // The version reported is this fixed string, not one read from the installed
                // package.
                params.put("Version", "1.2");
                return params;
            }
        };
        //the app's request queue
        RequestQueue requestQueue = Utility.requestQueue(getApplicationContext());
        //adding the string request to request queue
        requestQueue.add(stringRequest);


    }


    private void initView() {
        listViewTracker = findViewById(R.id.listView_tracker);
        button = findViewById(R.id.button_add_trackerList);
    }


    // Requests the address of each tracker one by one, one second apart
    private void setAddress() {
        // Interrupting the previous loop ends it at its next sleep, or at once if it is already
        // sleeping, so a reload does not leave two loops issuing lookups.
        if (thread != null)
            thread.interrupt();
        thread = new Thread() {
            // Index of the next tracker to look up. It lives in the thread object, so each new
            // thread starts at the first row.
            private int position = 0;

            @Override
            public void run() {
                try {
                    // The size is read again on each pass, so the loop follows whatever LIST_ALL
                    // holds at that moment.
                    while (position < LIST_ALL.getData().size()) {

                        // The tracker's coordinates and the saved language fill the query. For
                        // example, lat 10.5, lon 20.25 and language en give
                        // lat=10.5&lon=20.25&accept-language=en.
                        String url = String.format("https://nominatim.openstreetmap.org/reverse?format=jsonv2&lat=%s&lon=%s&accept-language=%s",
                                LIST_ALL.getData().get(position).getLastLat(),
                                LIST_ALL.getData().get(position).getLastLon(),
                                sp.getLanguage());

                        try {
                            getAddress_Request(url, position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        position++;
                        // The one-second gap spaces out the lookups. Replies arrive through the
                        // request queue in any order, but each one carries its own index.
                        sleep(1000);

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


    /**
     * Idles in 15-second sleeps until terminate() or an interrupt ends the loop. The volatile flag
     * makes a terminate() call from another thread visible to the loop.
     */
    public class IndexProcessor implements Runnable {
        private volatile boolean running = true;

        public void terminate() {
            running = false;
        }

        @Override
        public void run() {
                while (running) {
                    try {
                        Thread.sleep(1000 * 15);

                    } catch (InterruptedException consumed) {
                        running = false;
                    }
                }
            }
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the address loop so it queues no more lookups once this activity is gone.
        if (thread != null)
            thread.interrupt();
        // Re-arms the version check for the next time this activity is created.
        updateChecked = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the next onStart comes from a return to this screen.
        state=true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips the first start, which onCreate already covers with its own request.
        if (state) {
            try {
                getLastPositionAll_Request("https://www.gps-service.example/api/LastPositionAll.php");
            } catch (JSONException e) {
            }
        }

    }

}
