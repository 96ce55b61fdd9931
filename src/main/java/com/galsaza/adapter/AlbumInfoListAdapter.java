package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the adapters that list AlbumInfo rows: the list shown (never null), taps on a row and on
 * its "more" button handed on with the row's position, and the row of the phone's music lists.
 */
public abstract class AlbumInfoListAdapter extends BaseImageAdapter {

    protected final Context context;

    protected List<AlbumInfo> data = new ArrayList<AlbumInfo>();

    protected AlbumInfoListAdapter(Context context) {
        this.context = context;
    }

    /** Shows this list; null shows none. */
    protected void replaceData(List<AlbumInfo> data) {
        this.data = data == null ? new ArrayList<AlbumInfo>() : data;
    }

    /** A tap on the row at this position. */
    protected abstract void rowTapped(int position);

    /** A tap on the "more" button of the row at this position. */
    protected abstract void moreTapped(int position);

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

    /** The default icon of a song (kind 0), artist (1) or album (2) row. */
    protected static int musicIcon(int kind) {
        switch (kind) {
            case 1:
                return R.drawable.sourcemanage_mymusic_artist_02_an;
            case 2:
                return R.drawable.sourcemanage_mymusic_album_an;
            default:
                return R.drawable.sourcemanage_mymusic_track_an;
        }
    }

    /** Hands taps on the row and on its "more" button to rowTapped and moreTapped. */
    protected void bindTaps(View row, View more, final int position) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowTapped(position);
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreTapped(position);
            }
        });
    }

    /**
     * A row of item_local_music_search_item (the old one when given) with this title and subtitle,
     * the title tagged with the position, the second icon hidden, and the default icon with the
     * cover loaded over it when loadCover. The catalogue initial and "more" button are left to the
     * caller; taps are bound.
     */
    protected View musicRow(int position, View convertView, ViewGroup parent, String title, String subtitle,
                            boolean loadCover) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_local_music_search_item, parent, false);
        ImageView icon = (ImageView) convertView.findViewById(R.id.vicon);
        TextView titleView = (TextView) convertView.findViewById(R.id.vtitle);
        convertView.findViewById(R.id.vicon1).setVisibility(View.GONE);
        titleView.setTag(position);
        titleView.setText(title);
        ((TextView) convertView.findViewById(R.id.vsongs)).setText(subtitle);
        icon.setImageResource(getDefaultIcon());
        if (loadCover && imageLoader != null)
            imageLoader.displayImage(data.get(position), icon, getDefaultIcon(), null);
        bindTaps(convertView, convertView.findViewById(R.id.vmore), position);
        return convertView;
    }
}
