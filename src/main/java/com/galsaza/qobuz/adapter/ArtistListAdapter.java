/*
 * Fills each row of an artist search list from an ArtistItem. The base adapter inflates the
 * layout, calls bind for each row, and sends a row tap to the listener with its position.
 */
package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.search.ArtistItem;

import java.util.List;

/** All the artists a search found: name, number of albums, picture. */
public class ArtistListAdapter extends QobuzListAdapter {
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public ArtistListAdapter(Context context, Fragment fragment) {
        super(fragment, R.layout.item_qobuz_search_artist);
    }

    public void setData(List<ListItem> items) {
        setItems(items);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        // A later call replaces the earlier listener, since there is only one row listener.
        setRowListener(listener::onItemClick);
    }

    @Override
    protected void bind(View row, ListItem listItem, int position) {
        ArtistItem item = (ArtistItem) listItem;
        text(row, R.id.vtxt1, item.title);
        // With an albumCount of 12, the second line reads 12, a space, then the Albums string in
        // lower case, so the count is shown next to the localized word.
        text(row, R.id.vtxt2, item.albumCount + " " + row.getResources().getString(R.string.Albums).toLowerCase());
        loadImage(fragment, (ImageView) row.findViewById(R.id.vicon), item.coverUrl);
    }
}
