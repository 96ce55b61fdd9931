/*
 * Shows the speaker information as PropertyItem rows in item_property: each row has a label and,
 * except for key 14, its value text. Key 14 shows a check box instead, ticked when the value is
 * "1", and a tap on that row flips the box and reports the new state to the CheckListener.
 * isEnabled lets a row be tapped only when its key is not -1 and it is marked clickable. Unlike
 * the other setters, setItems refreshes the list itself.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.PropertyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The speaker information list: a label and a value a row; the hidden-network row (key 14) holds
 * a check box that a tap on the row flips.
 */
public class PropertyAdapter extends BaseAdapter {

    public interface ImageClickListener {
        void onImageClick(ImageView imageView, boolean isOn, PropertyItem item);
    }

    public interface CheckListener {
        void onCheck(CheckBox checkBox, boolean bChecked, PropertyItem item);
    }

    private final LayoutInflater inflater;
    private List<PropertyItem> items = new ArrayList<PropertyItem>();
    private ImageClickListener imageClickListener;
    private CheckListener checkListener;

    public PropertyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<PropertyItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<PropertyItem> getItems() {
        return items;
    }

    public void setImageClickListener(ImageClickListener listener) {
        imageClickListener = listener;
    }

    public void setCheckListener(CheckListener listener) {
        checkListener = listener;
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
    public boolean isEnabled(int position) {
        // Both tests must pass: a key of -1 disables the row even when clickable is true.
        return items.get(position).key != -1 && items.get(position).clickable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inflater.inflate(R.layout.item_property, parent, false);
        final PropertyItem item = items.get(position);
        ((TextView) row.findViewById(R.id.vtitle)).setText(item.label);
        TextView valueView = (TextView) row.findViewById(R.id.vstatus);
        // Key 14 gets the check box and no value text; every other key gets the value text and its
        // box is left untouched.
        if (item.key == 14) {
            final CheckBox checkBox = (CheckBox) row.findViewById(R.id.vcheck);
            checkBox.setVisibility(View.VISIBLE);
            // Only the exact string "1" ticks the box; "0", "true" or null leave it clear.
            checkBox.setChecked("1".equals(item.value));
            // The listener sits on the whole row, so a tap anywhere on it flips the box.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box is flipped before the listener runs, so onCheck receives the new
                    // state, e.g. a box ticked from "1" reports false after one tap. item.value is
                    // not changed here, so keeping it in step is left to the listener.
                    checkBox.setChecked(!checkBox.isChecked());
                    if (checkListener != null) checkListener.onCheck(checkBox, checkBox.isChecked(), item);
                }
            });
        } else {
            valueView.setText(item.value);
        }
        return row;
    }
}
