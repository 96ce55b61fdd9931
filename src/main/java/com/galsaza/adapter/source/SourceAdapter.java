/*
 * Flattens a list of source groups into list rows: each group gives one header row and, only when
 * expanded, one row per source after it. getCount and getView walk the groups in the same order,
 * so a flat position maps to one group and an index inside it. Taps on a row go to the listener
 * with that group's data.
 */
package com.galsaza.adapter.source;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.source.SourceGroup;
import com.galsaza.model.source.SourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups of music sources: a header row a group, then a row a source with its on/off switch. A
 * tap on a header or on a source row goes to the listener.
 */
public class SourceAdapter extends BaseAdapter {

    public interface Listener {
        void onHeaderClick(int position);

        void onToggle(int position, List<SourceInfo> sourceList, ImageView switchView);
    }

    private final LayoutInflater inflater;
    private List<SourceGroup> groups = new ArrayList<SourceGroup>();
    private Listener listener;

    public SourceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setGroups(List<SourceGroup> groups) {
        this.groups = groups;
    }

    public void setItemListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (SourceGroup group : groups) {
            // Example: groups of 2 sources (expanded), 3 (collapsed) and 1 (expanded) give 3 + 1 +
            // 2 = 6 rows.
            count += 1 + (group.expanded ? group.sources.size() : 0);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.item_property, parent, false);
        TextView titleView = (TextView) row.findViewById(R.id.vtitle);
        // Subtracts each group's row count from position until it falls inside a group; with the
        // groups above, position 4 skips the first group (3 rows, leaving 1) and the second (1
        // row, leaving 0), then lands on the third group's header.
        for (final SourceGroup group : groups) {
            if (position == 0) {
                titleView.setText(group.title);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onHeaderClick(group.id);
                    }
                });
                return row;
            }
            int size = group.expanded ? group.sources.size() : 0;
            if (position <= size) {
                // The row right after a header is source 0, hence the minus one.
                final int index = position - 1;
                SourceInfo source = group.sources.get(index);
                titleView.setText(source.name);
                final ImageView switchView = (ImageView) row.findViewById(R.id.vswitch);
                // Only source rows show the switch; header rows keep the layout's own setting.
                switchView.setVisibility(View.VISIBLE);
                switchView.setBackgroundResource(source.open ? R.drawable.icon_alarm_open : R.drawable.icon_alarm_close);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the index within this group, the group's own source list and the
                        // switch image, so the listener can flip the source and redraw the icon in
                        // place.
                        if (listener != null) listener.onToggle(index, group.sources, switchView);
                    }
                });
                return row;
            }
            position -= 1 + size;
        }
        return row;
    }
}
