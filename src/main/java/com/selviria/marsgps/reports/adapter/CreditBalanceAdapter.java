/*
 * Fills a list with one row per entry in a BalanceModel's data list, showing device title, phone,
 * credit and date. The date is converted to the Persian calendar when the saved language is fa.
 * The numeric credit picks a red or green color, and odd rows get an alternate background.
 */
package com.selviria.marsgps.reports.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selviria.marsgps.R;
import com.selviria.marsgps.reports.model.BalanceModel;
import com.selviria.marsgps.utility.DateConvert;
import com.selviria.marsgps.utility.PrefManage;

public class CreditBalanceAdapter extends BaseAdapter {

    private Context context;
    private BalanceModel list;
    private PrefManage sp;
    private DateConvert dateConvert;

    public CreditBalanceAdapter(Context context, BalanceModel response) {
        this.context = context;
        this.list = response;

    }

    @Override
    public int getCount() {
        // The model's data list must be non-null before the adapter is used.
        return list.data.size();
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
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so each row starts
        // from layout defaults.
        @SuppressLint("ViewHolder") View view = mInflater.inflate(R.layout.item_credit_balance, parent, false);
        sp = new PrefManage(context);
        TextView deviceName = (TextView) view.findViewById(R.id.textView_deviceName_itemBalance);
        TextView phone = (TextView) view.findViewById(R.id.textView_phone_itemBalance);
        TextView credit = (TextView) view.findViewById(R.id.textView_credit_itemBalance);
        TextView date = (TextView) view.findViewById(R.id.textView_date_itemBalance);
        ConstraintLayout layout = view.findViewById(R.id.prent_itemBalance);
        dateConvert = new DateConvert();
        deviceName.setText(list.data.get(position).deviceTitle);
        phone.setText(list.data.get(position).phone);
        // The literal Rial in the stored credit becomes the localized currency string.
        credit.setText(list.data.get(position).credit.replace("Rial", context.getString(R.string.rial)));
        if (sp.getLanguage().equals("fa")) {

            // An empty date shows a dash, since there is nothing to convert.
            if (!list.data.get(position).date.equals("")){
                date.setText(dateConvert.GregorianToPersian(list.data.get(position).date, true));
            }else {
                date.setText("-");
            }

        }else {
            date.setText(list.data.get(position).date);
        }

        try {
            // With Rial stripped, 4500Rial parses to 4500.0, below 5000, so red; 12000Rial is
            // green. Unparseable text such as 12,000Rial shows a dash instead.
            double creditValue = Double.parseDouble(list.data.get(position).credit.replace("Rial", ""));
            if (creditValue < 5000) {
                credit.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                credit.setTextColor(Color.parseColor("#068502"));
            }
        } catch (Exception e) {
            credit.setText("-");
        }
        // Rows 1, 3, 5 and so on get the alternate background; even rows keep the default, which
        // holds since views are never recycled.
        if (position % 2 == 1) {
            layout.setBackgroundResource(R.drawable.credit_item);
        }

        return view;
    }

    /**
     * Returns null when the Base64 text fails to decode or BitmapFactory finds no image in the
     * bytes.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
}
