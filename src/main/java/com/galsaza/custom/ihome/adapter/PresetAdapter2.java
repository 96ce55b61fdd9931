/*
 * Shows a list of b_2 presets, one row per item, with its a field as the text and a selection mark
 * on the row whose g equals selectedIndex. Tapping a row passes that item to the registered
 * OnPresetClickListener. Both setters refresh the list at once.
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

import org.teleal.cling.support.b.a.c.b_2;

import java.util.ArrayList;
import java.util.List;

public class PresetAdapter2 extends BaseAdapter {
    private Context context;
    private List<b_2> presets = new ArrayList<>();
    /**
     * Starts at -1, so no row is marked until setSelectedIndex is called, unless an item's g is
     * -1.
     */
    private int selectedIndex = -1;
    OnPresetClickListener listener;

    public PresetAdapter2(Context context) {
        this.context = context;
    }

    public void setPresets(List<b_2> presets) {
        // The list is kept by reference. Null is allowed and shows zero rows.
        this.presets = presets;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return presets == null?0:presets.size();
    }

    @Override
    public Object getItem(int position) {
        return presets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.speaker_preset_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.img_selected);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final b_2 item = presets.get(position);
        holder.name.setText(item.a);
        // INVISIBLE rather than GONE keeps the icon's space in rows that are not marked.
        holder.selectedIcon.setVisibility(item.g == selectedIndex?View.VISIBLE:View.INVISIBLE);
        // The click listener is replaced on every bind so a recycled row reports the item it shows
        // now. With no listener set, taps are ignored.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onPresetClick(item);
                }
            }
        });
        return convertView;
    }

    public void setOnPresetClickListener(OnPresetClickListener listener){
        this.listener = listener;
    }

    class ViewHolder{
        public TextView name;
        public ImageView selectedIcon;
    }

    public interface OnPresetClickListener{
        void onPresetClick(b_2 item);
    }
}
