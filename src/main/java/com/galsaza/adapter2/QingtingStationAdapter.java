/*
 * Supplies list rows for media entries. Each row shows the title, the album text as its
 * description and a thumbnail, plus a preset button whose visibility depends on AppConfig.enabled
 * and showAll. A tap on the preset button passes the position and the entry itself to
 * clickListener. The title colour comes from comparing the entry with the tags the current device
 * reports. setItems, setClickListener and setShowAll feed getView, and the listener is read at tap
 * time.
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
import config.AppConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.PlayerState;
import com.galsaza.model.radio.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class QingtingStationAdapter extends ImageListAdapter {
    /**
     * Gets the position and the entry itself rather than the list.
     */
    public interface OnStationClickListener {
        void onClick(int position, MediaItem item);
    }

    public static class ViewHolder {
        public TextView title = null;
        public TextView description = null;
        public Button preset = null;
        public ImageView icon = null;
    }

    private Context context = null;
    private List<MediaItem> items = new ArrayList<MediaItem>();
    /**
     * Public as well as settable; when null, preset taps are ignored.
     */
    public OnStationClickListener clickListener;
    /**
     * When true the preset button is hidden whatever AppConfig says.
     */
    private boolean showAll = false;

    public QingtingStationAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when none is offered for reuse; the views are cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qingting_station_detail, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.description = (TextView) convertView.findViewById(R.id.vdescription);
            holder.preset = (Button) convertView.findViewById(R.id.vpreset);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MediaItem item = items.get(position);
        holder.title.setText(item.title);
        // The description line shows the entry's album field.
        holder.description.setText(item.album);

        holder.icon.setImageResource(R.drawable.global_images);
        // Only this adapter checks for a missing loader before loading the "small_thumb" image.
        if (imageLoader != null)
            imageLoader.displayImage(item.thumbs.get("small_thumb"), holder.icon, displayOptions, loadingListener);

        // Static flag, read through a typed null reference
        AppConfig appConfig = null;
        // The button shows only when AppConfig.enabled and showAll are both false. Example:
        // enabled false with showAll true gives INVISIBLE.
        if (!appConfig.enabled && !showAll)
            holder.preset.setVisibility(View.VISIBLE);
        else
            holder.preset.setVisibility(View.INVISIBLE);

        // item and position are final captures, so the listener reports the entry bound in this
        // call even after the list changes.
        holder.preset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(position, item);
            }
        });

        // The preset is wired before this early return, so rows drawn with no device still respond
        // to it.
        if (WAApplication.instance.currentDevice == null) {
            holder.title.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
            return convertView;
        }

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
        // Exact, case-sensitive match on all three fields after clearing. For example, a player
        // reporting album "<Unknown>" matches an entry whose album is "".
        if (title.equals(item.title) && artist.equals(item.artist) && album.equals(item.album))
            holder.title.setTextColor(WAApplication.instance.getResources().getColor(R.color.song_title_fg));
        else
            holder.title.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
        return convertView;
    }

    /**
     * The field is read at tap time, so the new listener applies at once to rows already shown.
     */
    public void setClickListener(OnStationClickListener l) {
        clickListener = l;
    }

    /**
     * Affects only rows drawn afterwards, since getView reads the flag.
     */
    public void setShowAll(boolean s) {
        showAll = s;
    }
}
