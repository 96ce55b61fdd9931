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

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of an artist or album page: title and artist, the cover (loaded only while the list
 * is not scrolling), the selected row highlighted. A tap on a row is an item action (play from
 * there), a tap on its "more" button an item click (the song's options).
 */
public class MusicListAdapter2 extends BaseImageAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, List<AlbumInfo> list);
    }

    public interface OnItemActionListener {
        void onItemAction(int position, List<AlbumInfo> list);
    }

    private final Context context;

    private List<AlbumInfo> data = new ArrayList<AlbumInfo>();

    private boolean scrolling = false;

    private int selection = -1;

    private OnItemClickListener clickListener;

    private OnItemActionListener actionListener;

    public MusicListAdapter2(Context context) {
        this.context = context;
    }

    public void setData(List<AlbumInfo> data) {
        this.data = data == null ? new ArrayList<AlbumInfo>() : data;
    }

    public List<AlbumInfo> getData() {
        return data;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void setSelection(int position) {
        this.selection = position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.actionListener = listener;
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
        title.setText(item.title);
        title.setSelected(position == selection);
        subtitle.setText(item.artist);
        icon.setImageResource(getDefaultIcon());
        if (!scrolling && imageLoader != null)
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
