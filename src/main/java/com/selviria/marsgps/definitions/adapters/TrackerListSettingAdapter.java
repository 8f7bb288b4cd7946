/*
 * Lists the user's trackers, one row per entry in TrackerListModel.data, showing title, serial and
 * SIM number with delete and edit icons. Delete asks for confirmation, then trackersUpdate POSTs a
 * delete keyed by the tracker serial; a reply of "1" removes the row locally and refreshes the
 * adapter. Edit starts EditTrackerActivity with the row position, which that screen uses to read
 * the same shared list. The sp field is set in getView and read when the request body is built.
 */
package com.selviria.marsgps.definitions.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selviria.marsgps.R;
import com.selviria.marsgps.definitions.EditTrackerActivity;
import com.selviria.marsgps.definitions.model.TrackerListModel;
import com.selviria.marsgps.utility.DateConvert;
import com.selviria.marsgps.utility.DialogLoading;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.Utility;
import com.selviria.marsgps.utility.Vars;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class TrackerListSettingAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows are read from this model's data list, and successful deletes remove entries from it in
     * place.
     */
    private TrackerListModel list;
    private DateConvert date;
    /**
     * Set on every getView call and read in trackersUpdate's getParams for the user name.
     */
    private PrefManage sp;

    public TrackerListSettingAdapter(Context context, TrackerListModel list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.data.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is exposed; rows are addressed only by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        sp = new PrefManage(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.item_tracker_list_setting, parent, false);

        TextView TextView_deviceTitle = (TextView) view.findViewById(R.id.TextView_deviceTitle_itemList);
        TextView TextView_deviceSerial = (TextView) view.findViewById(R.id.TextView_deviceSerial_itemList);
        TextView TextView_phone = (TextView) view.findViewById(R.id.TextView_phone_itemList);
        ImageView imageView_remove = (ImageView) view.findViewById(R.id.imageView_remove_trackerList);
        ImageView imageView_edit = (ImageView) view.findViewById(R.id.imageView_edit_trackerList);

        TextView_deviceTitle.setText(list.data.get(position).title);

        TextView_deviceSerial.setText(list.data.get(position).serial);
        TextView_phone.setText(list.data.get(position).simNumber);

        imageView_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirmation dialog: the positive button deletes the tracker with this row's
                // serial, and the negative button does nothing.
                new DialogLoading(context) {
                    @Override
                    public void setPositiveButton() {
                        try {
                            trackersUpdate("https://www.tracker-service.example/api/trackersupdate.php", list.data.get(position).serial, position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void setNegativeButton() {

                    }
                }.showDialog(context.getString(R.string.sure), context.getString(R.string.dialog_yes), false);
            }
        });

        imageView_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, EditTrackerActivity.class);
                // EditTrackerActivity reads the tracker at this position from
                // TrackerListFragment.TRACKER_LIST.
                intent.putExtra(Vars.POSITION, position);
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Decodes Base64 text with default flags into a Bitmap, returning null on any decoding
     * exception or when the bytes are not an image.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Shows a loading dialog and POSTs a delete for serial to the tracker update endpoint;
     * position names the row to drop on success.
     */
    private void trackersUpdate(final String url,final String serial,final int position) throws JSONException {

        final DialogLoading dialogLoading = new DialogLoading(context);
        dialogLoading.loading(true);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialogLoading.loading(false);

                        Log.e("deleteTracker", response);

                        if (response.equals("1")) {
                            // Removal waits for the "1" reply, and notifyDataSetChanged rebuilds
                            // the rows so remaining listeners hold their shifted positions.
                            list.data.remove(position);
                            notifyDataSetChanged();
                            Toast.makeText(context, context.getString(R.string.successfully), Toast.LENGTH_LONG).show();
                        } else if (response.equals("-1")) {
                            Toast.makeText(context, context.getString(R.string.deviceSerialNotValid), Toast.LENGTH_LONG).show();
                        } else if (response.equals("-2")) {
                            Toast.makeText(context, context.getString(R.string.deviceSerial_already_used), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(context, context.getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        dialogLoading.loading(false);

                        try {
                            // On a network error the user can retry with the same serial and
                            // position; if the dialog cannot be shown, a toast is used instead.
                            new DialogLoading(context) {
                                @Override
                                public void setPositiveButton() {
                                    try {
                                        trackersUpdate(url,serial,position);
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void setNegativeButton() {

                                }
                            }.showDialog(context.getString(R.string.message_error_1), context.getString(R.string.dialog_reTry), false);
                        } catch (Exception e) {
                            Toast.makeText(context, context.getString(R.string.message_error_1), Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("DeviceSerial", serial);
                params.put("DeviceTitle", "");
                params.put("SimNumber", "");
                params.put("CarNumber", "");
                params.put("FuelStop", "");
                params.put("Speed","");
                params.put("Fuel","");

                params.put("UserName", sp.getUser());
                params.put("OperationType", "delete");
                return params;
            }
        };
        RequestQueue requestQueue = Utility.requestQueue(context);
        requestQueue.add(stringRequest);
    }
}
