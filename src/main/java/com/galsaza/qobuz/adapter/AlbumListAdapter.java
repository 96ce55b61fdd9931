package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.search.AlbumItem;

import java.util.List;

/** All the albums a search found: title, artist, cover. */
public class AlbumListAdapter extends QobuzBaseAdapter {
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Fragment fragment;
    private List<ListItem> items;
    private ItemClickListener listener;

    public AlbumListAdapter(Context context, Fragment fragment) {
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
        View row = convertView != null ? convertView : inflate(parent, R.layout.item_qobuz_search_album);
        AlbumItem item = (AlbumItem) items.get(position);
        text(row, R.id.vtxt1, item.title);
        text(row, R.id.vtxt2, item.artist);
        loadImage(fragment, (ImageView) row.findViewById(R.id.vicon), item.coverUrl);
        onClick(row, position, new Callback() {
            @Override
            public void call(int position) {
                if (listener != null) listener.onItemClick(position);
            }
        });
        return row;
    }
}
