/*
 * Binds a list of new-release entries to list rows. setItems hands over the list and getCount
 * sizes the list from it. For each row, getView builds or recycles a view and caches its child
 * views in a NewReleasesViewHolder kept as the row's tag. It then fills the title, description, a
 * hi-res badge, optional extra info and a cover from the AlarmSchedule at that position.
 */
package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.catalog.AlarmSchedule;

import java.util.ArrayList;
import java.util.List;

public class NewReleasesAdapter extends QobuzBaseAdapter {
    private Context context = null;
    /**
     * Holds the caller's list itself, not a copy, and setItems may replace it with null.
     */
    private List<ListItem> items = new ArrayList<>();
    private Fragment fragment = null;

    public NewReleasesAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so no row is requested from getView.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry at that position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewReleasesViewHolder holder = null;
        if(convertView == null) {
            holder = new NewReleasesViewHolder();
            // Inflating with a null root means the layout's own root layout parameters are not
            // applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_new_releases, null);
            holder.icon = convertView.findViewById(R.id.vicon);
            holder.title = convertView.findViewById(R.id.vtitle);
            holder.description = convertView.findViewById(R.id.vdesc);
            holder.info1 = convertView.findViewById(R.id.vinfo1);
            holder.info2 = convertView.findViewById(R.id.vinfo2);
            // The tag carries the holder, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        }else{
            holder = (NewReleasesViewHolder)convertView.getTag();
        }

        // Each entry must be an AlarmSchedule; any other ListItem subtype throws
        // ClassCastException here.
        AlarmSchedule schedule = (AlarmSchedule)items.get(position);

        holder.title.setText(schedule.title);
        holder.description.setText(schedule.description);
        // Both branches set visibility and text because a recycled row still shows the previous
        // entry's state.
        if(schedule.isHiRes) {
            holder.info1.setVisibility(View.VISIBLE);
            holder.info1.setText(context.getResources().getString(R.string.HI_RES).toUpperCase());
        }else{
            holder.info1.setVisibility(View.GONE);
            holder.info1.setText("");
        }
        // Only visibility is reset when info is null, so a hidden info2 may still hold the
        // previous entry's text.
        if(schedule.info != null) {
            holder.info2.setVisibility(View.VISIBLE);
            holder.info2.setText(schedule.info);
        }else{
            holder.info2.setVisibility(View.GONE);
        }
        loadImage(fragment, holder.icon, schedule.coverUrl);

        return convertView;
    }

    public class NewReleasesViewHolder {
        public ImageView icon = null;
        public TextView title = null;
        public TextView description = null;
        public ImageView badgeIcon = null;
        public TextView info1 = null;
        public TextView info2 = null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
