/*
 * Shows scanned networks as DeviceInfo rows. Each row has a signal-strength icon, a lock icon for
 * encrypted networks and the formatted SSID, and the selected position also gets a check mark and
 * a tinted background. setWifiList replaces the list without redrawing, while setSelectedPosition
 * stores the index and redraws. bindSignalAndLock derives both icons from the entry's encryption
 * and rssi fields.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceInfo;
import com.galsaza.utils.WifiNameFormatter;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference: getWifiList returns this same list, and setWifiList swaps it by plain
     * assignment without notifying the view.
     */
    List<DeviceInfo> wifiList = new ArrayList<DeviceInfo>();
    String currentSsid = null;
    /**
     * -1 means no row is selected, since no position equals it.
     */
    int selectedPosition = -1;

    public WifiListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_config__new_ihome, null);
            holder.signalIcon = (ImageView) convertView.findViewById(R.id.wifi_level);
            holder.nameView = (TextView) convertView.findViewById(R.id.wifi_name);
            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.wifi_checked);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_lock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DeviceInfo wifi = wifiList.get(position);
        // encryption must be non-null. The "NONE" test is case-sensitive.
        if (wifi.encryption.equals("NONE")) {
            bindSignalAndLock(wifi, holder);
        } else
            bindSignalAndLock(wifi, holder);
        holder.nameView.setText(WifiNameFormatter.format(wifi.ssid));

        holder.signalIcon.setVisibility(View.VISIBLE);

        //设置选中 背景
        if (selectedPosition == position) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_80D8D8D8));
        } else {
            holder.checkedIcon.setVisibility(View.INVISIBLE);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }


    /**
     * Picks the signal image from rssi thresholds: below 25 uses icon_wifi_open_2, 25 to 59 uses
     * icon_wifi_open_3, and 60 or more uses icon_wifi_open_4. Example: rssi 59 gives
     * icon_wifi_open_3, while rssi 60 gives icon_wifi_open_4.
     */
    private void bindSignalAndLock(DeviceInfo wifi, ViewHolder holder) {
        if (wifi.encryption.equals("NONE")) {
            // INVISIBLE keeps the lock's space, so names line up across open and locked networks.
            holder.lockIcon.setVisibility(View.INVISIBLE);
        } else
            holder.lockIcon.setVisibility(View.VISIBLE);
        if (wifi.rssi < 25) {
            holder.signalIcon.setImageResource(R.drawable.icon_wifi_open_2);
        } else if (wifi.rssi < 60) {
            holder.signalIcon.setImageResource(R.drawable.icon_wifi_open_3);
        } else {
            holder.signalIcon.setImageResource(R.drawable.icon_wifi_open_4);
        }
    }

    public List<DeviceInfo> getWifiList() {
        return wifiList;
    }

    public void setWifiList(List<DeviceInfo> wifiList) {
        this.wifiList = wifiList;
    }

    public void setCurrentSsid(String ssid) {
        this.currentSsid = ssid;
    }

    public final class ViewHolder {
        public ImageView signalIcon;
        public TextView nameView;
        public ImageView lockIcon;
        public ImageView checkedIcon;
    }

    /**
     * The index is compared with getView positions, so it still points at the same position after
     * the list is replaced. It must be reset then, or it will highlight whatever entry now sits
     * there.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
