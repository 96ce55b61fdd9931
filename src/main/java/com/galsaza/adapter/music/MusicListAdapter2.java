package com.galsaza.adapter.music;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.adapter.AlbumInfoListAdapter;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;

import java.util.List;

/**
 * The tracks of an artist or album page: title and artist, the cover (loaded only while the list
 * is not scrolling), the selected row highlighted. A tap on a row is an item action (play from
 * there), a tap on its "more" button an item click (the song's options).
 */
public class MusicListAdapter2 extends AlbumInfoListAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position, List<AlbumInfo> list);
    }

    public interface OnItemActionListener {
        void onItemAction(int position, List<AlbumInfo> list);
    }

    private boolean scrolling = false;

    private int selection = -1;

    private OnItemClickListener clickListener;

    private OnItemActionListener actionListener;

    public MusicListAdapter2(Context context) {
        super(context);
    }

    public void setData(List<AlbumInfo> data) {
        replaceData(data);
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
    protected void rowTapped(int position) {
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
        View row = musicRow(position, convertView, parent, item.title, item.artist, !scrolling);
        row.findViewById(R.id.tv_catalog).setVisibility(View.GONE);
        row.findViewById(R.id.vtitle).setSelected(position == selection);
        return row;
    }
}
