/*
 * Shows AlbumInfo presets in the preset row layout and puts the check mark on each entry whose
 * position field is 1. The list starts empty, so no rows appear until setItems hands over a list
 * and asks the view to redraw. getView reuses recycled rows, so it sets the title and the
 * check-mark visibility on every call.
 */
package com.galsaza.view.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The speaker's presets for the alarm: each preset's title, checked where its position is 1 (the
 * page marks the chosen one so).
 */
public class PresetAdapter extends BaseAdapter {
    private Context context;
    private List<AlbumInfo> items = new ArrayList<>();

    public PresetAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list rather than a copy; notifyDataSetChanged makes the list view ask for
     * its rows again.
     */
    public void setItems(List<AlbumInfo> items) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.speaker_preset_item, null);
        }
        AlbumInfo item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.title);
        // Set both ways on each call because a recycled row may still carry an earlier preset's
        // mark: a row that showed a preset with position 1 and is reused for one with position 3
        // must hide it.
        convertView.findViewById(R.id.img_selected).setVisibility(item.position == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
