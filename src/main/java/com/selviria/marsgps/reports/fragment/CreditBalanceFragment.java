/*
 * Fetches per-tracker credit balances from the server and shows them in a list, keeping the parsed
 * result in the static ReportsActivity.balanceModel so later view creations reuse it without a
 * network call. onCreateView either binds the cached model or starts getCreditBalance_Request. The
 * success listener parses the response, stores it and binds it. The error listener offers a retry
 * dialog that calls the same request method again. The POST body carries the user name from
 * PrefManage, which onCreateView sets before any request is made.
 */
package com.selviria.marsgps.reports.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selviria.marsgps.R;
import com.selviria.marsgps.reports.ReportsActivity;
import com.selviria.marsgps.reports.adapter.CreditBalanceAdapter;
import com.selviria.marsgps.reports.model.BalanceModel;
import com.selviria.marsgps.utility.DialogLoading;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.Utility;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class CreditBalanceFragment extends Fragment {
    private PrefManage sp;
    private ListView listView;
    private CreditBalanceAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sp = new PrefManage(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_credit_balance, container, false);
        listView = rootView.findViewById(R.id.listView_balance);
        // The cache stays null until a response parses, so a "0" reply or a failed request makes
        // the next view creation fetch again.
        if (ReportsActivity.balanceModel == null) {
            try {
                getCreditBalance_Request();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            adapter = new CreditBalanceAdapter(getActivity(), ReportsActivity.balanceModel);
            listView.setAdapter(adapter);
        }
        return rootView;
    }

    public void getCreditBalance_Request() throws JSONException {
        final DialogLoading dialogLoading = new DialogLoading(getActivity());
        dialogLoading.loading(true);
        // Volley sends the map from getParams below as form fields of this POST.
        StringRequest request = new StringRequest(Request.Method.POST, "https://tracker-service.example/api/Charge.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialogLoading.loading(false);
                        // The loading dialog is dismissed before the attachment check, so it never
                        // stays on screen. A response that arrives after the fragment is detached
                        // is dropped, because getString and getActivity need an attached fragment.
                        if (!isAdded())
                            return;
                        Log.e("chart", response);
                        // A bare "0" means the server has no records; the cache is left null.
                        if (response.equals("0"))
                            Toast.makeText(getActivity(), getString(R.string.message_data_notFound), Toast.LENGTH_LONG).show();
                        else {
                            // the server returns a bare array, wrap it so it maps onto BalanceModel
                            String json = "{\"data\":" + response + "}";
                            // For example, a reply of [{"SimNumber":"x"}] becomes
                            // {"data":[{"SimNumber":"x"}]}, and Gson fills one BalanceModel.Data
                            // whose phone is "x".
                            ReportsActivity.balanceModel = new Gson().fromJson(json, BalanceModel.class);
                            adapter = new CreditBalanceAdapter(getActivity(), ReportsActivity.balanceModel);
                            listView.setAdapter(adapter);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogLoading.loading(false);
                        // If building or showing the retry dialog throws, a toast shows the same
                        // error message instead.
                        try {
                            // Retry dialog. The negative button closes the whole task through
                            // finishAffinity. The positive one sends the request again with a new
                            // loading dialog.
                            DialogLoading dialogLoading = new DialogLoading(getActivity()) {
                                @Override
                                public void setNegativeButton() {
                                    getActivity().finishAffinity();
                                }

                                @Override
                                public void setPositiveButton() {
                                    try {
                                        // Each retry builds a new request and a new loading
                                        // dialog, so repeated failures keep offering the dialog.
                                        getCreditBalance_Request();
                                    } catch (JSONException e) {
                                    }
                                }
                            };
                            dialogLoading.showDialog(getString(R.string.message_error_1), getString(R.string.dialog_reTry), false);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                        }
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // sp is assigned in onCreateView, which runs before the first request and stays
                // set for retries.
                params.put("username", sp.getUser());
                return params;
            }
        };
        // Each attempt waits up to 10000 ms. Volley retries up to its default count, scaling the
        // timeout by the default backoff multiplier, and only then calls the error listener.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // Every call, including each retry, goes through the app's one queue.
        RequestQueue requestQueue = Utility.requestQueue(getActivity());
        requestQueue.add(request);
    }
}
