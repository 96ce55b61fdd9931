package com.galsaza.adapter.localmusic;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Search results in the phone's music: type 0 songs, 1 singers, 2 albums. Covers are loaded
 * while the list is not busy scrolling. A tap on a row is a song action (play, or open the
 * singer or album), a tap on its "more" button a song click (the song's options).
 */
public class MusicSearchAdapter extends BaseImageAdapter {

    public interface SongClickListener {
        void onItemClick(int position, List<AlbumInfo> data);
    }

    public interface SongActionListener {
        void onItemAction(int position, List<AlbumInfo> data);
    }

    private final Context context;

    private List<AlbumInfo> data = new ArrayList<AlbumInfo>();

    private int type = 0;

    private boolean busy = false;

    private SongClickListener clickListener;

    private SongActionListener actionListener;

    public MusicSearchAdapter(Context context) {
        this.context = context;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(List<AlbumInfo> data) {
        this.data = data == null ? new ArrayList<AlbumInfo>() : data;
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
        switch (type) {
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
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_local_music_search_item, parent, false);
        AlbumInfo item = data.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.vicon);
        TextView title = (TextView) convertView.findViewById(R.id.vtitle);
        TextView subtitle = (TextView) convertView.findViewById(R.id.vsongs);
        Button more = (Button) convertView.findViewById(R.id.vmore);
        convertView.findViewById(R.id.vicon1).setVisibility(View.GONE);
        convertView.findViewById(R.id.tv_catalog).setVisibility(View.GONE);
        title.setTag(position);
        if (type == 1) {
            title.setText(item.artist);
            subtitle.setText("" + item.count);
        } else if (type == 2) {
            title.setText(item.album);
            subtitle.setText(item.artist);
        } else {
            title.setText(item.title);
            subtitle.setText(item.artist);
        }
        more.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        icon.setImageResource(getDefaultIcon());
        if (!busy && imageLoader != null)
            imageLoader.displayImage(item, icon, getDefaultIcon(), null);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onItemAction(position, data);
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onItemClick(position, data);
            }
        });
        return convertView;
    }
}
