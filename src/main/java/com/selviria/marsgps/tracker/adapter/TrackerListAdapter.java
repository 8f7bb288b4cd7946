/*
 * Draws one row per tracker in LastPositionAllModel: photo, title, address, speed and last report
 * time, plus a green or red marker based on the day of the report. Each getView call inflates a
 * new row and reads the shared model by position, so changes to that model appear after
 * notifyDataSetChanged. The map icon opens MainActivity with the row's position.
 */
package com.selviria.marsgps.tracker.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.constraint.ConstraintLayout;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selviria.marsgps.R;
import com.selviria.marsgps.main.DataPositionAll;
import com.selviria.marsgps.main.LastPositionAllModel;
import com.selviria.marsgps.main.MainActivity;
import com.selviria.marsgps.utility.DateConvert;
import com.selviria.marsgps.utility.PrefManage;
import com.selviria.marsgps.utility.Vars;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrackerListAdapter extends BaseAdapter {

    private Context context;
    private LastPositionAllModel list;
    private PrefManage sp;
    private DateConvert date;

    public TrackerListAdapter(Context context, LastPositionAllModel list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The row count follows the data list directly, so entries added to the same model appear on
     * the next redraw.
     */
    @Override
    public int getCount() {
        return list.getData().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The saved preferences are read for each row to choose how the time is shown.
        sp = new PrefManage(context);

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_tracker_list, parent, false);
        TextView title = view.findViewById(R.id.TextView_deviceTitle_itemList);
        TextView adress = view.findViewById(R.id.TextView_address_itemList);
        TextView speed = view.findViewById(R.id.TextView_speed_itemList);
        TextView date = view.findViewById(R.id.TextView_date_itemList);
        ImageView map = view.findViewById(R.id.imageView_map_itemList);
        CircleImageView image = view.findViewById(R.id.profile_image);

        ConstraintLayout constraintLayout1 = view.findViewById(R.id.constraintLayout2);


        // The photo field is a path appended to the server host. The user icon is shown while the
        // image loads.
        Glide.with(context)
                .load("https://www.gps-service.example" + list.getData().get(position).getPhoto())
                .centerCrop()
                .placeholder(R.drawable.user)
                .into(image);

        title.setText(list.getData().get(position).getDeviceTitle());
        adress.setText(list.getData().get(position).getAddress());
        speed.setText(list.getData().get(position).getSpeed() + " km/h");

        DateConvert dateConvert = new DateConvert();
        // With language fa, the time is converted by GregorianToPersian; any other language shows
        // the server string unchanged.
        if (sp.getLanguage().equals("fa")) {
            date.setText(dateConvert.GregorianToPersian(list.getData().get(position).getLastdateTime(), true));
        } else {
            date.setText(list.getData().get(position).getLastdateTime());
        }


        // Green when the last report is from today or later, red otherwise
        try {
            // If splitting or parsing throws, the row keeps the layout's default border and
            // background.
            dateConvert.split(list.getData().get(position).getLastdateTime());

            // The date part with its dashes removed and today's date in yyyyMMdd form are compared
            // as numbers. A difference of zero or more, meaning a report from today or later,
            // turns the row green. A report from yesterday gives a negative difference and turns
            // it red.
            double lastDate = Double.parseDouble(dateConvert.getDateSplit().replaceAll("-", ""));
            double currentDate = Double.parseDouble(new SimpleDateFormat("yyyyMMdd", new Locale("en")).format(new Date()));

            if ((lastDate - currentDate) >= 0) {
                image.setBorderColor(context.getResources().getColor(R.color.green));
                constraintLayout1.setBackgroundResource(R.drawable.green_light_circle);
            } else {
                image.setBorderColor(context.getResources().getColor(R.color.red));
                constraintLayout1.setBackgroundResource(R.drawable.red_light_circle);
            }
        }catch (Exception e){
        }


        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapActivity = new Intent(context, MainActivity.class);
                // The position is sent as Vars.POSITION, which is the index into the same data
                // list.
                mapActivity.putExtra(Vars.POSITION, position);
                context.startActivity(mapActivity);
            }
        });

        return view;
    }



    /**
     * Decodes Base64 text into a Bitmap. It returns null when decoding throws, and BitmapFactory
     * itself gives null when the bytes are not an image.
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
}
