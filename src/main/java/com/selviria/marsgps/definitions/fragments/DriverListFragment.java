/*
 * Shows the logged-in user's drivers in a list and opens AddDriverActivity from a button. Building
 * the view calls getDriverList_Request, which posts the stored user name with Volley. The returned
 * array is wrapped as {"data": ...}, parsed by Gson into the static DRIVER_LIST, and shown on the
 * ListView through a DriverListSettingAdapter. A network error opens a retry dialog: its positive
 * button sends the same request again, and its negative button closes the whole task.
 */
package com.selviria.marsgps.definitions.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selviria.marsgps.R;
import com.selviria.marsgps.definitions.AddDriverActivity;
import com.selviria.marsgps.definitions.adapters.DriverListSettingAdapter;
import com.selviria.marsgps.definitions.model.DriverListModel;
import com.selviria.marsgps.utility.DialogLoading;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DriverListFragment extends Fragment {

    private ListView listViewDriver;
    private Button button;

    private PrefManage sp;

    /**
     * Public and static, so any class can read the last list parsed here. It stays null until the
     * first successful parse and is replaced on each later one.
     */
    public static DriverListModel DRIVER_LIST;
    private DriverListSettingAdapter adapter_setting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_driver, container, false);
        listViewDriver = (ListView) view.findViewById(R.id.listView_driverFragment);
        button = (Button) view.findViewById(R.id.button_add_driverList);

        // Must be set before the request is queued, because getParams reads the user name from it
        // when Volley builds the POST body.
        sp = new PrefManage(getActivity());

        // Volley runs the request off the main thread, so the view returned below starts empty and
        // the list is filled later in onResponse.
        try {

            getDriverList_Request("https://www.tracking-host.example/api/Drivers.php");

        } catch (JSONException e) { }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is loaded only when this view is built, so a driver added in that
                // activity appears only after onCreateView runs again.
                Intent i = new Intent(getActivity(), AddDriverActivity.class);
                startActivity(i);

            }
        });


        return view;
    }

    /**
     * Shows a loading dialog and then posts LoginUserName to url. Whichever listener Volley calls,
     * success or error, hides the dialog again first.
     */
    public void getDriverList_Request(final String url) throws JSONException {

        final DialogLoading dialogLoading = new DialogLoading(getActivity());
        dialogLoading.loading(true);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                dialogLoading.loading(false);
                // The response can arrive after the fragment has left its activity. Returning here
                // keeps getActivity() and getString from running without a host.
                if (!isAdded())
                    return;

                // A body of exactly "0" leaves the list and DRIVER_LIST as they were; any other
                // body goes on to parsing.
                if(!response.equals("0")){

                    // The server returns a bare array; wrap it so it maps onto the model's "data" field
                    String json = "{\"data\":" + response + "}";
                    // For example, the body [{"DriverCode":3}] becomes
                    // {"data":[{"DriverCode":3}]}. That gives DRIVER_LIST.data one Datum with
                    // driverCode 3 and its other fields null.
                    Gson gson = new Gson();
                    try {
                        DRIVER_LIST = gson.fromJson(json, DriverListModel.class);
                    } catch (JsonSyntaxException e) {
                        // On malformed JSON, DRIVER_LIST and the current adapter are left
                        // unchanged.
                        Toast.makeText(getActivity(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Each successful response gets a new adapter instead of updating the existing
                    // one.
                    adapter_setting = new DriverListSettingAdapter(getActivity(), DRIVER_LIST);
                    listViewDriver.setAdapter(adapter_setting);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialogLoading.loading(false);

                // Any exception while building or showing the retry dialog is caught, and a long
                // toast with the same error message is shown instead.
                try {

                    new DialogLoading(getActivity()){
                        @Override
                        public void setPositiveButton() {

                            try {

                                // Each retry runs this whole method again, with its own loading
                                // dialog and a fresh request; the number of retries has no limit.
                                getDriverList_Request(url);

                            } catch (JSONException e) {}

                        }

                        @Override
                        public void setNegativeButton() {
                            // finishAffinity closes this activity and every activity below it in
                            // the same task.
                            getActivity().finishAffinity();
                        }
                    }.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);

                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it encodes the form body; LoginUserName is the only
                // field sent.
                params.put("LoginUserName", sp.getUser());
                return params;
            }

        };

        // Adding request to request queue
        RequestQueue reqst = Utility.requestQueue(getActivity());
        // Volley delivers both listeners on the main thread, which is why they can touch views
        // directly.
        reqst.add(strReq);

    }
}
