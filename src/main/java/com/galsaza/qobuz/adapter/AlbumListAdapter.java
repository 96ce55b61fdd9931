/*
 * Fills each row of an album search list from an AlbumItem. QobuzListAdapter inflates the layout
 * passed here, calls bind for each visible row, and passes a tap on the row to the listener set
 * through setOnItemClickListener, with the row's position.
 */
package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.search.AlbumItem;

import java.util.List;

/** All the albums a search found: title, artist, cover. */
public class AlbumListAdapter extends QobuzListAdapter {
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public AlbumListAdapter(Context context, Fragment fragment) {
        super(fragment, R.layout.item_qobuz_search_album);
    }

    public void setData(List<ListItem> items) {
        setItems(items);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        // The method reference wraps the listener as the base class's Callback; a second call
        // replaces the first.
        setRowListener(listener::onItemClick);
    }

    @Override
    protected void bind(View row, ListItem listItem, int position) {
        // setData must be given AlbumItem entries only, because any other ListItem throws
        // ClassCastException here.
        AlbumItem item = (AlbumItem) listItem;
        text(row, R.id.vtxt1, item.title);
        text(row, R.id.vtxt2, item.artist);
        loadImage(fragment, (ImageView) row.findViewById(R.id.vicon), item.coverUrl);
    }
}
