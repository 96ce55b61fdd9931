/*
 * Backs the repeat page's day list with WeekRateItem rows in the alarm tone row layout. Each row
 * shows the day name and shows the check icon only when checked is 1. The list starts empty and
 * shows rows only after setItems, which also triggers the redraw.
 */
package com.galsaza.view.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.view.alarm.bean.WeekRateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The days of the alarm's repeat page: each day's name, checked where it is chosen.
 */
public class RateAdapter extends BaseAdapter {
    private Context context;
    private List<WeekRateItem> items = new ArrayList<>();

    public RateAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's list is kept as is, so changes to an item's checked value show once the adapter
     * is told to redraw.
     */
    public void setItems(List<WeekRateItem> items) {
        this.items = items;
        notifyDataSetChanged();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.alarm_tone_item, null);
        }
        WeekRateItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.weekName);
        // Any value other than 1 hides the icon; it is set on every call because rows are recycled
        // between days.
        convertView.findViewById(R.id.iv_check_icon).setVisibility(item.checked == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
