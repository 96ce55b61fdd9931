/*
 * Shows TimeZoneItem rows by name, with a check image on the row whose name equals selectedZone.
 * The list passed to the constructor is kept and returned by getTimeZones, so a caller reads or
 * changes the same list the rows are drawn from.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.data.TimeZoneItem;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneAdapter extends BaseAdapter {
    private Context context;
    private List<TimeZoneItem> mTimeZoneItems = new ArrayList<>();
    private String selectedZone = "";

    public TimeZoneAdapter(Context context, List<TimeZoneItem> timeZoneItems) {
        this.context = context;
        // The list must not be null, because getCount calls size on it without a check.
        this.mTimeZoneItems = timeZoneItems;
    }

    public List<TimeZoneItem> getTimeZones() {
        return mTimeZoneItems;
    }

    public void setSelectedZone(String selectedZone) {
        // Only stores the name. The caller must refresh the list for the check images to change.
        this.selectedZone = selectedZone;
    }

    @Override
    public int getCount() {
        return mTimeZoneItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mTimeZoneItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The ViewHolder is stored as the view tag, so the view lookups run once per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.time_zone_item_new, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.numberText = (TextView) convertView
                    .findViewById(R.id.tv_time_zone_num);
            holder.checkIcon = (ImageView) convertView
                    .findViewById(R.id.iv_check_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TimeZoneItem item = mTimeZoneItems.get(position);
        // Matching is by exact name. Both branches set an image, so a recycled row never keeps an
        // old check.
        if (item.getName().equals(selectedZone)) {
            holder.checkIcon.setImageResource(R.drawable.icon_check);
        } else {
            holder.checkIcon.setImageResource(R.drawable.icon_check_false);
        }

        holder.name.setText(item.getName());
        return convertView;
    }

    public final class ViewHolder {
        public TextView name;
        public TextView numberText;
        public ImageView checkIcon;
    }
}
