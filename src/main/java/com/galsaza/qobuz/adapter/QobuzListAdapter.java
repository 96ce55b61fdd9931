package com.galsaza.qobuz.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.model.alarm.ListItem;

import java.util.List;

/** A Qobuz list with one kind of row: its items, the row's layout, and a tap on a row calling back with its position. */
public abstract class QobuzListAdapter extends QobuzBaseAdapter {
    /** The page whose covers the rows load; null for rows without covers. */
    protected final Fragment fragment;
    private final int layout;
    private List<? extends ListItem> items;
    private Callback rowListener;

    protected QobuzListAdapter(Fragment fragment, int layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    public void setItems(List<? extends ListItem> items) {
        this.items = items;
    }

    protected void setRowListener(Callback listener) {
        this.rowListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflate(parent, layout);
        bind(row, items.get(position), position);
        onClick(row, position, new Callback() {
            @Override
            public void call(int position) {
                if (rowListener != null) rowListener.call(position);
            }
        });
        return row;
    }

    /** Shows the item in its row. */
    protected abstract void bind(View row, ListItem item, int position);
}
