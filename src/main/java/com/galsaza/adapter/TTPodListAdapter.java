package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;

import java.util.List;

/**
 * The list of a singer's page in the online catalogue: type 0 shows songs (title, singer and a
 * "more" button for the song's options), type 1 albums (name and singer). A tap on a row is an
 * item click, a tap on "more" a more click; both get the row's position and the whole list.
 */
public class TTPodListAdapter extends AlbumInfoListAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, List<AlbumInfo> items);
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position, List<AlbumInfo> items);
    }

    private int type = 0;

    private OnItemClickListener itemClickListener;

    private OnMoreClickListener moreClickListener;

    public TTPodListAdapter(Context context) {
        super(context);
    }

    public void setData(List<AlbumInfo> data) {
        replaceData(data);
    }

    public List<AlbumInfo> getData() {
        return data;
    }

    /** 0 for songs, 1 for albums. */
    public void setType(int type) {
        this.type = type;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }

    @Override
    protected void rowTapped(int position) {
        if (itemClickListener != null)
            itemClickListener.onItemClick(position, data);
    }

    @Override
    protected void moreTapped(int position) {
        if (moreClickListener != null)
            moreClickListener.onMoreClick(position, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msc_search_ttpod, parent, false);
        }
        AlbumInfo item = data.get(position);
        ((ImageView) convertView.findViewById(R.id.vsong_img)).setImageResource(R.drawable.global_images);
        ((TextView) convertView.findViewById(R.id.vsong_name)).setText(type == 1 ? item.album : item.title);
        ((TextView) convertView.findViewById(R.id.vsong_singername)).setText(item.artist);
        TextView duration = (TextView) convertView.findViewById(R.id.vsong_duration);
        duration.setText(type == 1 ? "" : org.teleal.cling.model.ModelUtil.toTimeString(item.duration / 1000));
        Button more = (Button) convertView.findViewById(R.id.vmore);
        more.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        bindTaps(convertView, more, position);
        return convertView;
    }
}
