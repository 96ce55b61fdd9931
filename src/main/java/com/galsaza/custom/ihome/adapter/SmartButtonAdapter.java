/*
 * Lists GestureConfig entries, one row per entry showing its keyLabel, commandLabel and
 * description. A tapped entry is handed to the registered OnItemClickListener. setItems replaces
 * the list and refreshes at once.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.gesture.GestureConfig;
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SmartButtonAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, not null, so the widget shows zero rows before setItems is called.
     */
    private List<GestureConfig> items = new ArrayList<>();
    OnItemClickListener listener;
    public SmartButtonAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<GestureConfig> items) {
        // Null is accepted and gives zero rows.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        // Every call inflates a fresh row and ignores convertView, so no view state carries over
        // between positions.
        convertView = LayoutInflater.from(context).inflate(R.layout.speaker_smartbutton_item, null);
        TextView typeName = (TextView) convertView.findViewById(R.id.tv_type_name);
        TextView sourceName = (TextView) convertView.findViewById(R.id.tv_source_name);
        TextView desc = (TextView) convertView.findViewById(R.id.tv_desc);
        final GestureConfig config = items.get(position);
        // keyLabel goes through TextViewUtils while the other two fields are set directly.
        // description fills the source-name view and commandLabel fills the description view.
        TextViewUtils.setText(typeName,config.keyLabel);
        desc.setText(config.commandLabel);
        sourceName.setText(config.description);
        // With no listener registered, a tap does nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(config);
                }
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(GestureConfig config);
    }
}
