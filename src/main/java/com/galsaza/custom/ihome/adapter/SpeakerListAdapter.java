/*
 * Lists speakers as rows of name and model, each with a mode icon tinted by the colour in the
 * device's label. The row name falls back to the SSID when the device name is empty, and tapping
 * the icon hands the row's DeviceItem to the OnSpeakerClickListener.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.List;

public class SpeakerListAdapter extends BaseAdapter {
    private List<DeviceItem> speakers = new ArrayList<>();
    private Context context;

    public SpeakerListAdapter(Context context, List<DeviceItem> speakers) {
        this.context = context;
        this.speakers = speakers;
    }

    public List<DeviceItem> getSpeakers() {
        return speakers;
    }

    @Override
    public int getCount() {
        return speakers.size();
    }

    @Override
    public Object getItem(int i) {
        return speakers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SpeakerViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new SpeakerViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.mode_speaker_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.descText = (TextView) view.findViewById(R.id.tv_desc);
            holder.modeIcon = (ImageView) view.findViewById(R.id.iv_mode_color);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SpeakerViewHolder) view.getTag();
        }

        final DeviceItem mode = speakers.get(position);

        String modelId = mode.name;
        // TextUtils.isEmpty covers both null and "", so either one falls back to ssid.
        if (TextUtils.isEmpty(modelId)) {
            modelId = mode.ssid;
        }

        holder.nameText.setText(modelId);
        holder.descText.setText(mode.model);


        try {
            // mutate gives this view its own drawable state, so tinting one row does not recolour
            // other icons loaded from the same resource.
            Drawable wrappedDrawable = holder.modeIcon.getDrawable().mutate();

            // An empty label gives white; otherwise the label is read as a hex colour without the
            // '#', e.g. "ff0000" becomes #ff0000, red. Any exception, such as an unparsable label
            // or a missing drawable, is swallowed, and the icon keeps its current tint, which on a
            // recycled row is the previous row's.
            if (TextUtils.isEmpty(mode.label))
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#ffffff"));
            else
                DrawableCompat.setTint(wrappedDrawable, Color.parseColor("#" + mode.label));

        } catch (Exception e) {

        }

        holder.modeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DeviceItem is captured at each bind, so the listener gets the row now shown;
                // nothing happens if no listener is set.
                if (listener != null) {
                    listener.onSpeakerClick(mode);
                }
            }
        });
        return view;
    }

    private OnSpeakerClickListener listener;

    public void setListener(OnSpeakerClickListener listener) {
        this.listener = listener;
    }

    public final class SpeakerViewHolder {
        public TextView nameText;
        public TextView descText;
        public ImageView modeIcon;
    }

    public interface OnSpeakerClickListener {
        public void onSpeakerClick(DeviceItem mode);
    }
}
