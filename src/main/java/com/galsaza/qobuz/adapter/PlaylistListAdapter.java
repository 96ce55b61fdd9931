/*
 * Fills each row of a playlist search list from a PlaylistItem, with title, owner, description and
 * track count in four text views. The base adapter handles inflation and passes a row tap to the
 * listener.
 */
package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.search.PlaylistItem;

import java.util.List;

/** All the playlists a search found: name, owner, number of tracks. */
public class PlaylistListAdapter extends QobuzListAdapter {
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public PlaylistListAdapter(Context context, Fragment fragment) {
        super(fragment, R.layout.item_qobuz_search_playlists);
    }

    public void setData(List<ListItem> items) {
        setItems(items);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        setRowListener(listener::onItemClick);
    }

    @Override
    protected void bind(View row, ListItem listItem, int position) {
        PlaylistItem item = (PlaylistItem) listItem;
        text(row, R.id.vtxt1, item.title);
        // The "By " prefix is fixed text; only the owner comes from the item.
        text(row, R.id.vtxt2, "By " + item.owner);
        text(row, R.id.vtxt3, item.description);
        // A trackCount of 20 shows 20 followed by the lower-cased Tracks string.
        text(row, R.id.vtxt4, item.trackCount + " " + row.getResources().getString(R.string.Tracks).toLowerCase());
        // Takes the first cover when there is one and otherwise passes an empty url; covers must
        // not be null.
        loadImage(fragment, (ImageView) row.findViewById(R.id.vicon), item.covers.length > 0 ? item.covers[0] : "");
    }
}
