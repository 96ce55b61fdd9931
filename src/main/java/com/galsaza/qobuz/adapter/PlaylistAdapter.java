/*
 * Fills the playlist picker's rows from QobuzPlaylist entries. There is no setData here, so items
 * are given through the inherited setItems, and a row tap reaches the listener with its position.
 */
package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.alarm.QobuzPlaylist;

/** The user's playlists to pick from: name, owner, number of tracks; a tap picks one. */
public class PlaylistAdapter extends QobuzListAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public PlaylistAdapter(Context context, Fragment fragment) {
        super(fragment, R.layout.item_qobuz_playlist);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setRowListener(listener::onItemClick);
    }

    @Override
    protected void bind(View row, ListItem listItem, int position) {
        QobuzPlaylist playlist = (QobuzPlaylist) listItem;
        text(row, R.id.vtitle, playlist.name);
        // The "By " prefix is fixed text and does not come from a string resource.
        text(row, R.id.vdesc, "By " + playlist.ownerName);
        text(row, R.id.vtxt1, playlist.description);
        // A trackCount of 8 shows 8 followed by the Tracks string in lower case.
        text(row, R.id.vtxt2, playlist.trackCount + " " + row.getResources().getString(R.string.Tracks).toLowerCase());
        // Only the first cover is shown. An empty covers array passes an empty url instead of
        // indexing past the end, but covers itself must not be null.
        loadImage(fragment, (ImageView) row.findViewById(R.id.vicon1), playlist.covers.length > 0 ? playlist.covers[0] : "");
    }
}
