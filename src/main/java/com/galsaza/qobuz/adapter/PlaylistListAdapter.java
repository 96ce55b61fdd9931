package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.search.PlaylistItem;

import java.util.List;

/** All the playlists a search found: name, owner, number of tracks. */
public class PlaylistListAdapter extends QobuzBaseAdapter {
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Fragment fragment;
    private List<ListItem> items;
    private ItemClickListener listener;

    public PlaylistListAdapter(Context context, Fragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<ListItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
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
        View row = convertView != null ? convertView : inflate(parent, R.layout.item_qobuz_search_playlists);
        PlaylistItem item = (PlaylistItem) items.get(position);
        text(row, R.id.vtxt1, item.title);
        text(row, R.id.vtxt2, "By " + item.owner);
        text(row, R.id.vtxt3, item.description);
        text(row, R.id.vtxt4, item.trackCount + " " + row.getResources().getString(R.string.Tracks).toLowerCase());
        loadImage(fragment, (ImageView) row.findViewById(R.id.vicon), item.covers.length > 0 ? item.covers[0] : "");
        onClick(row, position, new Callback() {
            @Override
            public void call(int position) {
                if (listener != null) listener.onItemClick(position);
            }
        });
        return row;
    }
}
