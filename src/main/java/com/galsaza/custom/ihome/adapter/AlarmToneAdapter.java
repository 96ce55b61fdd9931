/*
 * Feeds a list of MenuItem tones into a list view with one row per tone, each showing its label
 * and a checked or unchecked icon. The selection is held as a level value rather than a position.
 * setSelectedId stores it and redraws, getView marks every row whose level matches, and
 * getSelectedTone returns the first matching item.
 */
package com.galsaza.custom.ihome.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.data.MenuItem;

import java.util.List;

public class AlarmToneAdapter extends BaseAdapter {

    /**
     * May be null, in which case the list shows no rows and getSelectedTone returns null.
     */
    private List<MenuItem> tones;
    /**
     * Compared with MenuItem.getLevel(), so the default 0 marks any tone whose level is 0.
     */
    private int selectedId = 0;

    public AlarmToneAdapter(List<MenuItem> tones) {
        this.tones = tones;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    /**
     * Scans in list order and returns the first tone whose level equals selectedId. It returns
     * null when the list is null or nothing matches, so callers must check the result.
     */
    public MenuItem getSelectedTone() {
        if (tones != null) {
            for (MenuItem item : tones) {
                if (item.getLevel() == selectedId)
                    return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return tones == null ? 0 : tones.size();
    }

    @Override
    public Object getItem(int position) {
        return tones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated through the application instance rather than the parent's context, and with
            // a null root, so the row gets no layout params from the list.
            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.alarm_tone_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuItem tone = tones.get(position);
        if (tone.getLevel() == selectedId)
            holder.checkIcon.setImageResource(R.drawable.icon_check);
        else
            holder.checkIcon.setImageResource(R.drawable.icon_check_false);
        holder.nameView.setText(tone.getLabel());
        return convertView;
    }

    private static final class ViewHolder {
        public TextView nameView;
        public ImageView checkIcon;
    }

}
