/*
 * Feeds a list view from the caller's list of AlarmSourceItem, one row for each entry, with the
 * row's position as its id. getView reuses a recycled row when one is given and otherwise inflates
 * the preset row layout. Its check mark is hidden because source rows never show a selection.
 */
package com.galsaza.view.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.view.alarm.bean.AlarmSourceItem;

import java.util.List;

/**
 * The alarm's music sources, one titled row each.
 */
public class MusicSourceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and never replaced, since there is no setter; to change the rows, the
     * caller edits this same list.
     */
    private List<AlarmSourceItem> items;

    public MusicSourceAdapter(Context context, List<AlarmSourceItem> items) {
        this.context = context;
        this.items = items;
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
            // Done only when a row is inflated: a recycled row already had its check mark hidden,
            // and nothing here shows it again.
            convertView.findViewById(R.id.img_selected).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(items.get(position).getTitle());
        return convertView;
    }
}
