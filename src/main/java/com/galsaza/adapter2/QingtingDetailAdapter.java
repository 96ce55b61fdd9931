/*
 * Supplies list rows for entries drawn as QingtingDetailItem. Each row shows a title, a
 * description and a thumbnail, and its preset button is hidden. getView builds or reuses a row,
 * fills it, and starts loading the "small_thumb" image through the inherited loader. It then picks
 * the title colour from the tags that WAApplication's current device reports. No click handling is
 * attached, and getItem and getItemId return the position.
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
import com.galsaza.model.radio.QingtingDetailItem;

import java.util.ArrayList;
import java.util.List;

public class QingtingDetailAdapter extends ImageListAdapter {

    /**
     * Views of one row, kept in its tag; here the preset button is only ever made invisible.
     */
    public static class ViewHolder {
        public TextView title = null;
        public TextView description = null;
        public Button preset = null;
        public ImageView icon = null;
    }

    private Context context = null;
    /**
     * Replaced as a whole by setItems; getCount treats null as empty.
     */
    private List<MediaItem> items = new ArrayList<MediaItem>();

    public QingtingDetailAdapter(Context context) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and view lookup happen only when no row is offered for reuse.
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

        // INVISIBLE, unlike GONE, keeps the button's space, so the text keeps the same width in
        // every row.
        holder.preset.setVisibility(View.INVISIBLE);
        // Each entry must be a QingtingDetailItem or the cast throws ClassCastException.
        QingtingDetailItem item = (QingtingDetailItem) items.get(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);

        // The placeholder hides a reused row's old image until the new thumbnail arrives.
        holder.icon.setImageResource(R.drawable.global_images);
        imageLoader.displayImage(item.thumbs.get("small_thumb"), holder.icon, displayOptions, loadingListener);

        // With no current device the title gets the default colour.
        if (WAApplication.instance.currentDevice == null) {
            holder.title.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
            return convertView;
        }

        // Highlight the entry that is currently playing; "<UNKNOWN>" tags count as empty
        PlayerState playerstate = WAApplication.instance.currentDevice.playerState;
        // The initial empty values are overwritten at once, so the reported tags must be non-null
        // for toUpperCase.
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
        // Each reported tag is compared with item.title. Example: title, artist and album all
        // "News" highlight an entry titled "News". If the artist reads "<UNKNOWN>" it becomes "",
        // and that entry stays white.
        if (title.equals(item.title) && artist.equals(item.title) && album.equals(item.title)) {
            holder.title.setTextColor(WAApplication.instance.getResources().getColor(R.color.song_title_fg));
        } else {
            holder.title.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
        }
        return convertView;
    }
}
