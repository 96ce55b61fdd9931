/*
 * Supplies list rows for song search results, one per entry of the held list, each cast to
 * MscSongItem when drawn. Callers hand over the list with setItems and the two click callbacks.
 * getView builds or reuses a row, fills in title, singer, duration and a thumbnail from the
 * inherited imageLoader, and wires the button and the row to the callbacks. It then picks the
 * title colour by comparing the entry with the tags that WAApplication's current device reports.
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
import com.galsaza.model.radio.MediaItem;
import com.galsaza.model.radio.MscSongItem;
import com.galsaza.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MscSearchAdapter extends ImageListAdapter {

    /**
     * Fired by the row's button with the position and the current list; when null a tap does
     * nothing.
     */
    OnItemClickListener moreListener;
    /**
     * Fired by a tap anywhere on the row; when null the tap is ignored.
     */
    OnMoreClickListener itemClickListener;
    private List<MediaItem> items = new ArrayList<>();
    private String keyword = "";
    private String subtitle = "";
    private Context context;

    public MscSearchAdapter(Context c) {
        context = c;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void setKeyword(String key) {
        keyword = key;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * The reference is kept as given, not copied. A null list gives getCount 0, so getView is then
     * never asked for a row.
     */
    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the entry; callers get entries through getItems.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when none is offered for reuse. Its views are looked up once and
        // kept in the tag, so reused rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msc_search_ttpod, null);

            holder.image = (ImageView) convertView.findViewById(R.id.vsong_img);
            holder.duration = (TextView) convertView.findViewById(R.id.vsong_duration);
            holder.more = (Button) convertView.findViewById(R.id.vmore);
            holder.singer = (TextView) convertView.findViewById(R.id.vsong_singername);
            holder.name = (TextView) convertView.findViewById(R.id.vsong_name);
            holder.root = convertView;
            convertView.setTag(holder);
            // The theme is applied only at inflation; a reused row keeps the theme it got then.
            ViewUtils.applyTheme((ViewGroup) convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every entry must be an MscSongItem or the cast throws ClassCastException.
        MscSongItem item = (MscSongItem) this.items.get(position);

        // Reused rows carry the previous entry's state, so each property is set again on every
        // call.
        holder.image.setVisibility(View.VISIBLE);
        holder.name.setText(item.title);
        holder.name.setSingleLine(false);
        holder.name.setMaxLines(2);
        holder.singer.setText(item.singer);

        holder.more.setVisibility(View.GONE);

        // The placeholder covers the previous entry's image on a reused row until the loader
        // delivers the "small_thumb" image.
        holder.image.setImageResource(R.drawable.global_images);
        imageLoader.displayImage(item.thumbs.get("small_thumb"), holder.image, displayOptions, loadingListener);

        // The layout may have no duration view, hence the null check. Cling's
        // ModelUtil.toTimeString turns item.duration into a clock-style string.
        if (holder.duration != null)
            holder.duration.setText(org.teleal.cling.model.ModelUtil.toTimeString(item.duration));

        holder.more.setEnabled(true);
        holder.more.setBackgroundResource(R.drawable.select_icon_search_more);
        // position is captured per call, so each reused row gets a new listener reporting its
        // current position. getItems() is read at tap time, so the callback sees the list set by
        // then.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null)
                    moreListener.onClick(position, getItems());
            }
        });
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onClick(position, getItems());
            }
        });

        // With no current device the name gets the default colour.
        if (WAApplication.instance.currentDevice == null) {
            holder.name.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
            return convertView;
        }

        // Highlight the entry that is currently playing; "<UNKNOWN>" tags count as empty
        PlayerState playerstate = WAApplication.instance.currentDevice.playerState;
        // The empty initial values are overwritten at once, so the three reported tags must be
        // non-null or toUpperCase throws.
        String album = "", artist = "", title = "";
        album = playerstate.albumInfo.album;
        artist = playerstate.albumInfo.artist;
        title = playerstate.albumInfo.title;
        // Example: a reported album "<unknown>" upper-cases to contain "<UNKNOWN>" and becomes "",
        // which then matches an entry with an empty albumName.
        if (album.toUpperCase().contains("<UNKNOWN>")) {
            album = "";
        }
        if (artist.toUpperCase().contains("<UNKNOWN>")) {
            artist = "";
        }
        if (title.toUpperCase().contains("<UNKNOWN>")) {
            title = "";
        }

        // All three must match exactly and case-sensitively. A null field on the entry makes
        // equals return false, so that row stays white.
        if (title.equals(item.title) && artist.equals(item.artist) && album.equals(item.albumName)) {
            holder.name.setTextColor(WAApplication.instance.getResources().getColor(R.color.song_title_fg));
        } else {
            holder.name.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    /**
     * The field is read at tap time, so a new listener applies at once to rows already shown.
     */
    public void setMoreListener(OnItemClickListener listener) {
        moreListener = listener;
    }

    public void setItemClickListener(OnMoreClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Views of one inflated row, kept in its tag; root is the row itself and takes the row-tap
     * listener.
     */
    static class ViewHolder {
        TextView name;
        TextView singer;
        TextView duration;
        ImageView image;
        Button more;
        View root;
    }

    /**
     * Gets the tapped position and the whole list, so the handler can index the entry or walk its
     * neighbours.
     */
    public interface OnItemClickListener {
        void onClick(int position, List<MediaItem> items);
    }

    public interface OnMoreClickListener {
        void onClick(int position, List<MediaItem> items);
    }
}
