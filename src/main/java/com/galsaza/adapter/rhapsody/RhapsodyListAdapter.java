package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;

import com.galsaza.model.rhapsody.TrackInfo;

import java.util.List;

/**
 * Base of the Napster (Rhapsody) list adapters: the page they show for, whether it picks an
 * alarm's music, and who hears a row's "more" button.
 */
public abstract class RhapsodyListAdapter extends BaseAdapter {
    protected final Fragment fragment;
    protected boolean alarmMode;
    protected OnMoreClickListener moreClickListener;

    public interface OnMoreClickListener {
        void onMoreClick(int pos, List<TrackInfo> playlist);
    }

    public RhapsodyListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }
}
