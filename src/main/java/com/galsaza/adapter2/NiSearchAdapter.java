/*
 * Supplies list rows for NiItem search results, with mode choosing how each row is filled. Callers
 * set items, mode and the row-tap callback. getView builds or reuses a row and fills it in the
 * branch for the current mode. In every mode it then starts loading item.thumb and wires a row tap
 * to the callback with the position and the current list. Modes 0 and 3 also colour the title by
 * comparing the entry with the tags the current device reports. A mode outside 0 to 3 leaves a
 * reused row's texts and colours as they were, and only the thumbnail and listener change.
 */
package com.galsaza.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.adapter.ImageListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.PlayerState;
import com.galsaza.model.radio.iheartradio.NiItem;
import com.galsaza.model.radio.iheartradio.NiSongItem;
import com.galsaza.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class NiSearchAdapter extends ImageListAdapter {

    OnSongClickListener itemListener;
    OnLoadListener moreListener;

    private List<NiItem> items = new ArrayList<>();
    /**
     * Picks the branch in getView: 0, 1, 2 or 3, starting at 0.
     */
    private int mode = 0;
    private Context context;

    public NiSearchAdapter(Context c) {
        super();
        context = c;
    }

    /**
     * Returns the inherited loader that the rows use for their thumbnails.
     */
    public com.nostra13.universalimageloader.core.ImageLoader getImageLoader() {
        return imageLoader;
    }

    public List<NiItem> getItems() {
        return items;
    }

    /**
     * Kept as given. A null list counts as zero rows in getCount.
     */
    public void setItems(List<NiItem> items) {
        this.items = items;
    }

    /**
     * mode is read inside getView, so only rows drawn after the change use it.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Null counts as empty, so no rows are requested.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated only when none is offered for reuse. Their views are cached in the tag
        // and the theme is applied once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_niheartradio_search_main, null);

            holder.image = (ImageView) convertView.findViewById(R.id.vsong_img);
            holder.duration = (TextView) convertView.findViewById(R.id.vsong_duration);
            holder.more = (Button) convertView.findViewById(R.id.vmore);
            holder.singer = (TextView) convertView.findViewById(R.id.vsong_singername);
            holder.name = (TextView) convertView.findViewById(R.id.vsong_name);
            holder.root = convertView;
            convertView.setTag(holder);
            ViewUtils.applyTheme((ViewGroup) convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // No cast here: modes 0 to 2 accept any NiItem, and only mode 3 narrows the type.
        NiItem item = this.items.get(position);

        // Mode 0 takes mixed entries: songs show their singer and other items their subtitle.
        if (mode == 0) {
            NiSongItem song = null;
            holder.duration.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.more.setVisibility(View.GONE);
            holder.name.setText(item.title);
            if (item instanceof NiSongItem) {
                song = (NiSongItem) item;
                holder.singer.setText(song.singer);
            } else
                holder.singer.setText(item.subtitle);
            // Clears any compound drawables a reused row had. Every numbered mode does the same.
            holder.name.setCompoundDrawables(null, null, null, null);
            holder.image.setImageResource(R.drawable.global_images);

            // The player tags are compared raw, without the "<UNKNOWN>" clearing used in mode 3.
            // An entry with an empty artist therefore never matches a player reporting
            // "<UNKNOWN>". With no device the name is white.
            if (WAApplication.instance.currentDevice != null) {
                PlayerState playerstate = WAApplication.instance.currentDevice.playerState;
                if (playerstate.albumInfo.title.equals(item.title) && playerstate.albumInfo.artist.equals(item.artist) && playerstate.albumInfo.album.equals(item.album))
                    holder.name.setTextColor(context.getResources().getColor(R.color.song_title_fg));
                else
                    holder.name.setTextColor(context.getResources().getColor(R.color.white));
            } else
                holder.name.setTextColor(context.getResources().getColor(R.color.white));
        } else if (mode == 1) {
            // Mode 1 shows title and subtitle in white with no now-playing check. The singer view
            // is made visible again for reused rows.
            holder.image.setVisibility(View.VISIBLE);
            holder.singer.setVisibility(View.VISIBLE);
            holder.duration.setVisibility(View.GONE);
            holder.more.setVisibility(View.GONE);
            holder.name.setText(item.title);
            holder.singer.setText(item.subtitle);
            holder.name.setCompoundDrawables(null, null, null, null);
            holder.name.setTextColor(context.getResources().getColor(R.color.white));
            holder.image.setImageResource(R.drawable.global_images);
        } else if (mode == 2) {
            // Unlike modes 0, 1 and 3, this branch sets no placeholder image and null-checks
            // duration before hiding it.
            holder.image.setVisibility(View.VISIBLE);
            holder.singer.setVisibility(View.VISIBLE);
            holder.more.setVisibility(View.GONE);
            if (holder.duration != null)
                holder.duration.setVisibility(View.GONE);
            holder.name.setText(item.title);
            holder.name.setCompoundDrawables(null, null, null, null);
            holder.name.setTextColor(context.getResources().getColor(R.color.white));
            holder.singer.setText(item.subtitle);
        } else if (mode == 3) {
            // Mode 3 needs every entry to be a NiSongItem; any other NiItem makes the cast throw
            // ClassCastException.
            NiSongItem song2 = (NiSongItem) item;
            holder.image.setVisibility(View.VISIBLE);
            holder.singer.setVisibility(View.VISIBLE);
            holder.duration.setVisibility(View.GONE);
            holder.more.setVisibility(View.GONE);
            holder.name.setText(item.title);
            holder.singer.setText(song2.singer);
            holder.name.setCompoundDrawables(null, null, null, null);
            holder.image.setImageResource(R.drawable.global_images);

            // Without a device the highlight is skipped and the name is white.
            holder.name.setTextColor(context.getResources().getColor(R.color.white));
            if (WAApplication.instance.currentDevice != null) {

            // Highlight the entry that is currently playing; "<UNKNOWN>" tags count as empty
            PlayerState playerstate = WAApplication.instance.currentDevice.playerState;
            String album = "", artist = "", title = "";
            album = playerstate.albumInfo.album;
            artist = playerstate.albumInfo.artist;
            title = playerstate.albumInfo.title;
            if (album.toUpperCase().contains("<UNKNOWN>")) {
                album = "";
            }
            if (artist.toUpperCase().contains("<UNKNOWN>")) {
                artist = "";
            }
            if (title.toUpperCase().contains("<UNKNOWN>")) {
                title = "";
            }

            // Same exact, case-sensitive match as mode 0, but on the cleared tags. For example, a
            // player reporting artist "<UNKNOWN>" matches an entry whose artist is "".
            if (title.equals(item.title) && (artist.equals(item.artist)) && album.equals(item.album))
                holder.name.setTextColor(WAApplication.instance.getResources().getColor(R.color.song_title_fg));
            else
                holder.name.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
        // This runs for every mode.
        imageLoader.displayImage(item.thumb, holder.image, displayOptions, loadingListener);
        // The listener is replaced on every call, so a reused row reports its current position.
        // The list is read at tap time.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null)
                    itemListener.onClick(position, getItems());
            }
        });

        return convertView;
    }

    public void setMoreListener(OnLoadListener listener) {
        moreListener = listener;
    }

    /**
     * Read at tap time, so a new listener applies at once to rows already shown.
     */
    public void setItemListener(OnSongClickListener listener) {
        itemListener = listener;
    }

    /**
     * Views of one inflated row, kept in its tag; root is the row and takes the tap listener.
     */
    static class ViewHolder {
        TextView name;
        TextView singer;
        TextView duration;
        ImageView image;
        Button more;
        View root;
    }

    public interface OnLoadListener {

    }

    /**
     * Gets the tapped position and the whole list.
     */
    public interface OnSongClickListener {
        void onClick(int position, List<NiItem> items);

    }
}
