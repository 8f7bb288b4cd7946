// Stand-in for the search dialog library's SearchableDialog: a filter field over a list of
// titles; picking one closes the dialog and hands on the item's id and the item.
package com.ajithvgiri.searchdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

public class SearchableDialog {
    private final Activity activity;
    private final List<SearchListItem> items;
    private final String title;
    private OnSearchItemSelected onItemSelected;

    public SearchableDialog(Activity activity, List<SearchListItem> items, String title) {
        this.activity = activity;
        this.items = items;
        this.title = title;
    }

    public void setOnItemSelected(OnSearchItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    public void show() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        EditText filter = new EditText(activity);
        final ListView list = new ListView(activity);
        final ArrayAdapter<SearchListItem> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
        list.setAdapter(adapter);
        content.addView(filter);
        content.addView(list);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(content).show();
        filter.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchListItem item = adapter.getItem(position);
                dialog.dismiss();
                if (onItemSelected != null) {
                    onItemSelected.onClick(item.getId(), item);
                }
            }
        });
    }
}
