package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.QualityItem;

import java.util.ArrayList;
import java.util.List;

/** The rows of the streaming-quality page: a quality, with its check mark when it is the one chosen. */
public class QualityAdapter extends BaseAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private List<QualityItem> items = new ArrayList<QualityItem>();
    private OnItemClickListener listener;

    public QualityAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<QualityItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_quality, null);
        }
        QualityItem item = items.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.vtitle);
        ImageView icon = (ImageView) convertView.findViewById(R.id.vicon);
        title.setText(item.text);
        icon.setImageResource(item.iconRes);
        icon.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }
}
