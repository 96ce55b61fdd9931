package com.galsaza.adapter.music;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.adapter.AlbumInfoListAdapter;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.status.DeviceStatus;

import java.util.List;

/**
 * The phone's music by tab: mode 0 songs, 1 artists, 2 albums, 3 folders (DeviceStatus rows).
 * Covers are loaded unless a load is running. A tap on a row is a song action (play, or open the
 * artist, album or folder), a tap on its "more" button a song click (the song's options). Rows
 * are grouped by their side-index initial.
 */
public class MusicListAdapter extends AlbumInfoListAdapter {

    public interface SongClickListener {
        void onClick(int position, List<AlbumInfo> items);
    }

    public interface SongActionListener {
        void onAction(int position, List<AlbumInfo> items);
    }

    private int mode = 0;

    private boolean loading = false;

    private SongClickListener clickListener;

    private SongActionListener actionListener;

    public MusicListAdapter(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItems(List<AlbumInfo> items) {
        replaceData(items);
    }

    public List<AlbumInfo> getItems() {
        return data;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setSongClickListener(SongClickListener listener) {
        this.clickListener = listener;
    }

    public void setSongActionListener(SongActionListener listener) {
        this.actionListener = listener;
    }

    /** The first row whose initial is this letter, or -1. */
    public int getPositionForSection(int section) {
        for (int i = 0; i < data.size(); i++) {
            String initial = data.get(i).getInitial();
            if (initial != null && initial.length() > 0 && Character.toUpperCase(initial.charAt(0)) == section)
                return i;
        }
        return -1;
    }

    @Override
    public int getDefaultIcon() {
        return musicIcon(mode);
    }

    @Override
    protected void rowTapped(int position) {
        if (actionListener != null)
            actionListener.onAction(position, data);
    }

    @Override
    protected void moreTapped(int position) {
        if (clickListener != null)
            clickListener.onClick(position, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumInfo item = data.get(position);
        String title;
        String subtitle;
        switch (mode) {
            case 1:
                title = item.artist;
                subtitle = "" + item.count;
                break;
            case 2:
                title = item.album;
                subtitle = item.artist;
                break;
            case 3:
                title = ((DeviceStatus) item).title2;
                subtitle = ((DeviceStatus) item).label;
                break;
            default:
                title = item.title;
                subtitle = item.artist;
                break;
        }
        View row = musicRow(position, convertView, parent, title, subtitle, !loading && mode != 3);

        // The initial heads the first row of its group
        TextView catalog = (TextView) row.findViewById(R.id.tv_catalog);
        String initial = item.getInitial();
        boolean firstOfGroup = initial != null
                && (position == 0 || !initial.equals(data.get(position - 1).getInitial()));
        catalog.setVisibility(firstOfGroup ? View.VISIBLE : View.GONE);
        catalog.setText(initial);
        return row;
    }
}
