package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.search.TrackItem;
import com.galsaza.qobuz.adapter.QobuzBaseAdapter;

import java.util.List;

/** Qobuz tracks (title, artist, cover): a tap on the row and on its more button go to their listeners. */
public class TrackAdapter extends QobuzBaseAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnPurchaseClickListener {
        void onPurchaseClick(int position);
    }

    private final Fragment fragment;
    private List<ListItem> items;
    private OnItemClickListener rowListener;
    private OnPurchaseClickListener moreListener;

    public TrackAdapter(Context context, Fragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.rowListener = listener;
    }

    public void setOnPurchaseClickListener(OnPurchaseClickListener listener) {
        this.moreListener = listener;
    }

    @Override
    public int getCount() {
        return count(items);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflate(parent, R.layout.item_qobuz_search_tracks);
        TrackItem track = (TrackItem) items.get(position);
        text(row, R.id.vtxt1, track.title);
        text(row, R.id.vtxt2, track.artist);
        text(row, R.id.vtxt5, track.duration);
        loadImage(fragment, (ImageView) row.findViewById(R.id.vicon), track.coverUrl);
        onClick(row, position, new Callback() {
            @Override
            public void call(int position) {
                if (rowListener != null) rowListener.onItemClick(position);
            }
        });
        onClick(row.findViewById(R.id.vmore), position, new Callback() {
            @Override
            public void call(int position) {
                if (moreListener != null) moreListener.onPurchaseClick(position);
            }
        });
        return row;
    }
}
