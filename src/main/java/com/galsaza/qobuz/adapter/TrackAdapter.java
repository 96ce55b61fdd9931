/*
 * Fills track rows from TrackItem entries and wires two separate taps: the whole row goes to the
 * row listener in the base class, and the more button goes to moreListener. Both report the row's
 * position, and each tap is dropped while its listener is unset.
 */
package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.search.TrackItem;

/** Qobuz tracks (title, artist, cover): a tap on the row and on its more button go to their listeners. */
public class TrackAdapter extends QobuzListAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnPurchaseClickListener {
        void onPurchaseClick(int position);
    }

    /**
     * This is null until setOnPurchaseClickListener is called.
     */
    private OnPurchaseClickListener moreListener;

    public TrackAdapter(Context context, Fragment fragment) {
        super(fragment, R.layout.item_qobuz_search_tracks);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setRowListener(listener::onItemClick);
    }

    public void setOnPurchaseClickListener(OnPurchaseClickListener listener) {
        this.moreListener = listener;
    }

    @Override
    protected void bind(View row, ListItem listItem, int position) {
        TrackItem track = (TrackItem) listItem;
        text(row, R.id.vtxt1, track.title);
        text(row, R.id.vtxt2, track.artist);
        // duration is shown as the text it holds, without any formatting here.
        text(row, R.id.vtxt5, track.duration);
        loadImage(fragment, (ImageView) row.findViewById(R.id.vicon), track.coverUrl);
        // This is bound again on every getView, so a recycled row's more button reports its
        // current position. A layout without vmore makes onClick return without doing anything.
        onClick(row.findViewById(R.id.vmore), position, new Callback() {
            @Override
            public void call(int position) {
                // moreListener is read at tap time, so a listener set after the rows are drawn
                // still receives taps.
                if (moreListener != null) moreListener.onPurchaseClick(position);
            }
        });
    }
}
