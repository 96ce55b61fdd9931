/*
 * Lists AlbumInfo presets by title and reports a tapped row to an optional listener. setPresets
 * replaces the list and redraws, but setSelectedName only stores the title to mark, so callers
 * must refresh the view themselves. Each getView call binds the title and shows the check icon
 * only on the row whose title equals selectedName. It also attaches a fresh click handler carrying
 * that row's preset.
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
import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class PresetAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so getCount works before setPresets is called. Passing null later
     * would make getCount throw.
     */
    private List<AlbumInfo> presets = new ArrayList<>();
    private Context context;
    /**
     * Matched against preset titles. The empty default marks no row unless a preset has an empty
     * title.
     */
    private String selectedName = "";
    OnPresetSelectedListener listener;

    public interface OnPresetSelectedListener {
        void onPresetSelected(AlbumInfo preset);
    }

    public PresetAdapter(Context context) {
        this.context = context;
    }

    public void setPresets(List<AlbumInfo> presets) {
        this.presets = presets;
        notifyDataSetChanged();
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    public void setOnPresetSelectedListener(OnPresetSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return presets.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.speaker_preset_item, null);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.img_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AlbumInfo preset = presets.get(position);
        holder.labelView.setText(preset.title);
        // GONE removes the icon from the layout. The title must be non-null because equals is
        // called on it.
        holder.checkIcon.setVisibility(preset.title.equals(selectedName) ? View.VISIBLE : View.GONE);
        // Set on every bind, replacing the handler a recycled row carried, so a tap reports the
        // preset shown now rather than the one bound earlier.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, taps are ignored.
                if (listener != null)
                    listener.onPresetSelected(preset);
            }
        });
        return convertView;
    }

    public final class ViewHolder {
        public TextView labelView;
        public ImageView checkIcon;
    }

}
