/*
 * Lists search results from the phone's music as AlbumInfo rows built by musicRow, with title and
 * subtitle chosen by type: songs show title and artist, singers artist and item count, albums
 * album and artist. The default icon follows type through musicIcon, and covers are requested only
 * while busy is false. The catalogue initial is always hidden and the "more" button is shown only
 * for songs, so only song rows can reach the SongClickListener.
 */
package com.galsaza.adapter.localmusic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.adapter.AlbumInfoListAdapter;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;

import java.util.List;

/**
 * Search results in the phone's music: type 0 songs, 1 singers, 2 albums. Covers are loaded
 * while the list is not busy scrolling. A tap on a row is a song action (play, or open the
 * singer or album), a tap on its "more" button a song click (the song's options).
 */
public class MusicSearchAdapter extends AlbumInfoListAdapter {

    public interface SongClickListener {
        void onItemClick(int position, List<AlbumInfo> data);
    }

    public interface SongActionListener {
        void onItemAction(int position, List<AlbumInfo> data);
    }

    /**
     * 0 songs, 1 singers, 2 albums; getView and musicIcon draw any other value as songs.
     */
    private int type = 0;

    /**
     * While true, getView skips cover loading and rows keep the default icon; set it false and
     * refresh the list to load covers for the rows then drawn.
     */
    private boolean busy = false;

    private SongClickListener clickListener;

    private SongActionListener actionListener;

    public MusicSearchAdapter(Context context) {
        super(context);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(List<AlbumInfo> data) {
        replaceData(data);
    }

    public List<AlbumInfo> getData() {
        return data;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setSongClickListener(SongClickListener listener) {
        this.clickListener = listener;
    }

    public void setSongActionListener(SongActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public int getDefaultIcon() {
        // Follows type so the icon matches the result kind, e.g. type 1 gives the artist icon.
        return musicIcon(type);
    }

    @Override
    protected void rowTapped(int position) {
        // Both listeners get the whole result list along with the position, not just the tapped
        // item.
        if (actionListener != null)
            actionListener.onItemAction(position, data);
    }

    @Override
    protected void moreTapped(int position) {
        if (clickListener != null)
            clickListener.onItemClick(position, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumInfo item = data.get(position);
        String title;
        String subtitle;
        if (type == 1) {
            title = item.artist;
            // A singer's subtitle is its item count as text, e.g. count 12 becomes "12".
            subtitle = "" + item.count;
        } else if (type == 2) {
            title = item.album;
            subtitle = item.artist;
        } else {
            title = item.title;
            subtitle = item.artist;
        }
        // Covers are off while busy; musicRow also loads them only when an image loader has been
        // set.
        View row = musicRow(position, convertView, parent, title, subtitle, !busy);
        row.findViewById(R.id.tv_catalog).setVisibility(View.GONE);
        // For singers and albums the button is hidden even when the row is a recycled song row.
        row.findViewById(R.id.vmore).setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        return row;
    }
}
