package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.alarm.QobuzPlaylist;

import java.util.List;

/** The user's playlists to pick from: name, owner, number of tracks; a tap picks one. */
public class PlaylistAdapter extends QobuzBaseAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Fragment fragment;
    private List<ListItem> items;
    private OnItemClickListener listener;

    public PlaylistAdapter(Context context, Fragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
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
        View row = convertView != null ? convertView : inflate(parent, R.layout.item_qobuz_playlist);
        QobuzPlaylist playlist = (QobuzPlaylist) items.get(position);
        text(row, R.id.vtitle, playlist.name);
        text(row, R.id.vdesc, "By " + playlist.ownerName);
        text(row, R.id.vtxt1, playlist.description);
        text(row, R.id.vtxt2, playlist.trackCount + " " + row.getResources().getString(R.string.Tracks).toLowerCase());
        loadImage(fragment, (ImageView) row.findViewById(R.id.vicon1), playlist.covers.length > 0 ? playlist.covers[0] : "");
        onClick(row, position, new Callback() {
            @Override
            public void call(int position) {
                if (listener != null) listener.onItemClick(position);
            }
        });
        return row;
    }
}
