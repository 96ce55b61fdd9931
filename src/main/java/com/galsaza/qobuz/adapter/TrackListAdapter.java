/*
 * Renames TrackAdapter's two callbacks for playlist use: play maps to the row tap and menu maps to
 * the more button. Tracks are set through setItems like in the other adapters.
 */
package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galsaza.model.alarm.ListItem;

import java.util.List;

/** A playlist's tracks: a tap plays the track, its more button opens the track's menu. */
public class TrackListAdapter extends TrackAdapter {
    public interface OnTrackPlayListener {
        void onTrackPlay(int position);
    }

    public interface OnTrackMenuListener {
        void onTrackMenu(int position);
    }

    public TrackListAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    public void setTracks(List<ListItem> items) {
        setItems(items);
    }

    public void setOnTrackPlayListener(OnTrackPlayListener listener) {
        // This writes the same row listener as setOnItemClickListener, so whichever of the two is
        // called last wins.
        setOnItemClickListener(listener::onTrackPlay);
    }

    public void setOnTrackMenuListener(OnTrackMenuListener listener) {
        // This shares moreListener with setOnPurchaseClickListener, so a later call through either
        // one replaces the other.
        setOnPurchaseClickListener(listener::onTrackMenu);
    }
}
