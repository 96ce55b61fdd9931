/*
 * Shows a speaker's scanned Wi-Fi networks as DeviceInfo rows, each with its SSID, its rssi
 * printed as a percent and a check box ticked for the network whose SSID equals linkedSsid.
 * setItems and setLinkedSsid only store their value, so the caller refreshes the list.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/** The Wi-Fi networks a speaker sees, with their signal; the one it is on is checked. */
public class ApListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<DeviceInfo> items = new ArrayList<DeviceInfo>();
    /**
     * SSID of the network the speaker is on; null ticks no row.
     */
    private String linkedSsid;

    public ApListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<DeviceInfo> getItems() {
        return items;
    }

    public void setItems(List<DeviceInfo> items) {
        this.items = items;
    }

    public void setLinkedSsid(String ssid) {
        linkedSsid = ssid;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used.
        View row = inflater.inflate(R.layout.item_property, parent, false);
        DeviceInfo ap = items.get(position);
        ((TextView) row.findViewById(R.id.vtitle)).setText(ap.ssid);
        ((TextView) row.findViewById(R.id.vstatus)).setText(ap.rssi + "%");
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.vcheck);
        checkBox.setVisibility(View.VISIBLE);
        // The match is exact and case-sensitive, so only an identical SSID is ticked.
        checkBox.setChecked(ap.ssid.equals(linkedSsid));
        return row;
    }
}
