/*
 * Feeds a list widget one text row per NamedValue, showing its name field. The list passed to the
 * constructor is kept by reference, so later changes to it appear once the widget is refreshed.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.gesture.NamedValue;

import java.util.ArrayList;
import java.util.List;

public class ActionAdapter extends BaseAdapter {
    private Context context;
    private List<NamedValue> items = new ArrayList<>();

    public ActionAdapter(Context context, List<NamedValue> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the widget never asks getItem or getView for a position
        // in it.
        return items == null?0:items.size();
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
        TextView textView;
        // Recycled rows keep their TextView as the view tag, so findViewById runs only once per
        // inflated row.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.action_speaker_item, null);
            textView = (TextView) convertView.findViewById(R.id.tv_setting);
            convertView.setTag(textView);
        }else{
            textView = (TextView) convertView.getTag();
        }
        textView.setText(items.get(position).name);
        return convertView;
    }


}
