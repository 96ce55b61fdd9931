/*
 * Backs a list of songs grouped under a title, each row showing title2 and a count taken from
 * volume. Every item must be a DeviceStatus, since getView casts to it. findPositionByLetter
 * locates the first row for an index letter using the artist name.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.status.DeviceStatus;
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends BaseAdapter {
    private List<AlbumInfo> songs = new ArrayList<>();
    private Context context;

    public SongListAdapter(Context context, List<AlbumInfo> songs) {
        this.context = context;
        this.songs = songs;
    }

    public List<AlbumInfo> getSongs() {
        return songs;
    }

    public int findPositionByLetter(int letter) {
        for (int i = 0; i < getCount(); i++) {
            // Matches on the artist, not the title2 shown in the row. It returns the first index
            // whose upper-cased first character equals letter, or -1 if there is none. Example:
            // letter 'C' (67) over artists "cake", "coldplay" returns 0.
            String name = songs.get(i).getArtist();
            if (!StringUtils.isBlank(name)) {
                if (name.toUpperCase().charAt(0) == letter) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int i) {
        return songs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SongViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new SongViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_songs_ihome, null);
            holder.coverView = (ImageView) view.findViewById(R.id.iv_icon);
            holder.titleText = (TextView) view.findViewById(R.id.tv_title);
            holder.countText = (TextView) view.findViewById(R.id.tv_songs);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SongViewHolder) view.getTag();
        }

        // A plain AlbumInfo here throws ClassCastException.
        DeviceStatus songInfo = (DeviceStatus) songs.get(position);
        TextViewUtils.setText(holder.titleText, songInfo.title2);

        String number;
        // A count of 1 or less uses my_music_account_shou and larger counts use
        // my_music_account_shous. The number is passed as a String, e.g. volume 3 passes "3" into
        // the second format.
        if (songInfo.volume <= 1) {
            number = String.format(context.getResources().getString(R.string.my_music_account_shou), String.valueOf(songInfo.volume));
        } else {
            number = String.format(context.getResources().getString(R.string.my_music_account_shous), String.valueOf(songInfo.volume));
        }

        TextViewUtils.setTextOrHide(holder.countText, number);
        return view;
    }

    public final class SongViewHolder {
        public ImageView coverView;
        public TextView titleText;
        public TextView countText;
    }
}
