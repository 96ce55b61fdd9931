package com.galsaza.adapter.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.adapter.BaseImageAdapter;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.status.DeviceStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's music by tab: mode 0 songs, 1 artists, 2 albums, 3 folders (DeviceStatus rows).
 * Covers are loaded unless a load is running. A tap on a row is a song action (play, or open the
 * artist, album or folder), a tap on its "more" button a song click (the song's options). Rows
 * are grouped by their side-index initial.
 */
public class MusicListAdapter extends BaseImageAdapter {

    public interface SongClickListener {
        void onClick(int position, List<AlbumInfo> items);
    }

    public interface SongActionListener {
        void onAction(int position, List<AlbumInfo> items);
    }

    private final Context context;

    private List<AlbumInfo> items = new ArrayList<AlbumInfo>();

    private int mode = 0;

    private boolean loading = false;

    private SongClickListener clickListener;

    private SongActionListener actionListener;

    public MusicListAdapter(Context context) {
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setItems(List<AlbumInfo> items) {
        this.items = items == null ? new ArrayList<AlbumInfo>() : items;
    }

    public List<AlbumInfo> getItems() {
        return items;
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
        for (int i = 0; i < items.size(); i++) {
            String initial = items.get(i).getInitial();
            if (initial != null && initial.length() > 0 && Character.toUpperCase(initial.charAt(0)) == section)
                return i;
        }
        return -1;
    }

    @Override
    public int getDefaultIcon() {
        switch (mode) {
            case 1:
                return R.drawable.sourcemanage_mymusic_artist_02_an;
            case 2:
                return R.drawable.sourcemanage_mymusic_album_an;
            default:
                return R.drawable.sourcemanage_mymusic_track_an;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_local_music_search_item, parent, false);
        AlbumInfo item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.vicon);
        TextView catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
        TextView title = (TextView) convertView.findViewById(R.id.vtitle);
        TextView subtitle = (TextView) convertView.findViewById(R.id.vsongs);
        Button more = (Button) convertView.findViewById(R.id.vmore);
        convertView.findViewById(R.id.vicon1).setVisibility(View.GONE);
        title.setTag(position);

        // The initial heads the first row of its group
        String initial = item.getInitial();
        boolean firstOfGroup = initial != null
                && (position == 0 || !initial.equals(items.get(position - 1).getInitial()));
        catalog.setVisibility(firstOfGroup ? View.VISIBLE : View.GONE);
        catalog.setText(initial);

        switch (mode) {
            case 1:
                title.setText(item.artist);
                subtitle.setText("" + item.count);
                break;
            case 2:
                title.setText(item.album);
                subtitle.setText(item.artist);
                break;
            case 3:
                title.setText(((DeviceStatus) item).title2);
                subtitle.setText(((DeviceStatus) item).label);
                break;
            default:
                title.setText(item.title);
                subtitle.setText(item.artist);
                break;
        }
        icon.setImageResource(getDefaultIcon());
        if (!loading && mode != 3 && imageLoader != null)
            imageLoader.displayImage(item, icon, getDefaultIcon(), null);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onAction(position, items);
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(position, items);
            }
        });
        return convertView;
    }
}
