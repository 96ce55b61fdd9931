/*
 * Lists c_2 items by their a field and shows a check icon on the row whose a equals the stored
 * selected name. The list is given at construction and exposed through getItems. setSelectedName
 * does not redraw, so a change appears only after the list view refreshes.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;

import org.teleal.cling.support.b.a.b.f.c_2;

import java.util.ArrayList;
import java.util.List;

public class SpotifyItemAdapter extends BaseAdapter {

    /**
     * The constructor argument replaces this empty default, so passing a null list there makes
     * getCount throw.
     */
    private List<c_2> items = new ArrayList<>();
    private Context context;
    /**
     * Null by default, and a null or empty value marks no row because of the TextUtils.isEmpty
     * check.
     */
    private String selectedName;

    public SpotifyItemAdapter(Context context, List<c_2> items) {
        this.context = context;
        this.items = items;
    }

    public List<c_2> getItems() {
        return items;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.audio_spotify_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        c_2 item = items.get(position);
        holder.nameView.setText(item.a);
        // INVISIBLE keeps the icon's space, so names stay aligned whether or not a row is checked.
        // Example: selectedName "Kitchen" checks only the row whose a is "Kitchen".
        if (!TextUtils.isEmpty(selectedName) && item.a.equals(selectedName))
            holder.checkIcon.setVisibility(View.VISIBLE);
        else
            holder.checkIcon.setVisibility(View.INVISIBLE);
        return convertView;
    }

    public final class ViewHolder {
        public TextView nameView;
        public TextView descView;
        public ImageView checkIcon;
    }

}
