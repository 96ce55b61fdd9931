/*
 * Shows a playlist's tracks in a list view. setTracks swaps the list and redraws, and each row's
 * more button reports its position together with the whole list to the listener kept by the base
 * class. Rows are recycled, so every bind resets the texts, the button's visibility and its click
 * handler.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.rhapsody.TrackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of a Napster (Rhapsody) playlist: name, artist and a "more" button (hidden when the
 * page picks an alarm's music).
 */
public class RhapsodyTrackAdapter extends RhapsodyListAdapter {
    private List<TrackInfo> tracks = new ArrayList<TrackInfo>();

    public RhapsodyTrackAdapter(Fragment fragment) {
        super(fragment);
    }

    /** A null list empties the list. */
    public void setTracks(List<TrackInfo> list) {
        // Keeps tracks non-null, so getCount and getView need no null checks.
        tracks = list == null ? new ArrayList<TrackInfo>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rhapsody_track, parent, false);
        }
        TrackInfo track = tracks.get(position);
        ((TextView) convertView.findViewById(R.id.vsong_name)).setText(track.name);
        ((TextView) convertView.findViewById(R.id.vsong_singername)).setText(track.artistName);
        View more = convertView.findViewById(R.id.vtrack_more);
        // Set on every bind because a recycled row may have been drawn before alarm mode changed.
        more.setVisibility(alarmMode ? View.GONE : View.VISIBLE);
        // A new handler each bind, so the click reports this row's position and not the one a
        // recycled view last showed.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after the rows were drawn
                // still gets the tap; with none set the tap does nothing.
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(position, tracks);
                }
            }
        });
        return convertView;
    }
}
