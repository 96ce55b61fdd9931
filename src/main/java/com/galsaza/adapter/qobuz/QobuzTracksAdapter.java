package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galsaza.model.alarm.ListItem;
import com.galsaza.qobuz.adapter.TrackAdapter;

import java.util.List;

/** All the tracks a search found: a tap plays the track, its more button opens the track's menu. */
public class QobuzTracksAdapter extends TrackAdapter {
    public interface OnMoreClickListener {
        void onMoreClick(int position);
    }

    public QobuzTracksAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    public void setData(List<ListItem> items) {
        setItems(items);
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        setOnPurchaseClickListener(listener::onMoreClick);
    }
}
