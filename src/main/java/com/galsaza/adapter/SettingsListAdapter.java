/*
 * Lists iHeartRadio settings items in item_iheart_settings rows, with section headers drawn in
 * capitals and not tappable. Each item's type is used directly as the ListView view type. One
 * status string, set through setStatus, is shown on every item marked hasStatus, and the status
 * text is hidden wherever it does not apply.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.iheart.SettingsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The iHeartRadio settings list: section headers (view type 0) and entries (view type 1); entries
 * marked hasStatus show the status text ("On"/"Off").
 */
public class SettingsListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private List<SettingsItem> items = new ArrayList<SettingsItem>();

    /**
     * Shared by every hasStatus row; null hides the status text on all of them.
     */
    private String status;

    public SettingsListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<SettingsItem> items) {
        this.items = items;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs getItemViewType to return a value from 0 to this count minus one, so each
        // item's type must be 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != SettingsItem.TYPE_SECTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; title, capitals and status visibility are all set again below,
        // so nothing from an earlier item carries over.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_iheart_settings, parent, false);
        SettingsItem item = items.get(position);
        TextView titleView = (TextView) convertView.findViewById(R.id.vtitle);
        TextView statusView = (TextView) convertView.findViewById(R.id.vstatus);
        titleView.setText(item.title);
        titleView.setAllCaps(item.type == SettingsItem.TYPE_SECTION);
        // The item flag and a non-null status are both needed; if either is missing the view is
        // hidden, so a recycled row never keeps old status text.
        if (item.hasStatus && status != null) {
            statusView.setText(status);
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
