/*
 * Shows local music search results in one of four layouts chosen by mode: tracks (0), artists (1),
 * albums (2) and a titled group with a count (3). The caller sets the list with setItems and the
 * layout with setMode, then getView draws each AlbumInfo accordingly, casting it to DeviceStatus
 * in modes 1 and 3. Default icons come from getDefaultIcon, and covers load through the
 * imageLoader inherited from BaseImageAdapter unless suppressImageLoad is set. Row taps reach the
 * OnItemActionListener; in track mode the more button also holds a listener that forwards to the
 * OnItemClickListener.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.views.view.images.roundimage.RoundImageView;
import com.galsaza.adapter.BaseImageAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PlayerState;
import com.galsaza.model.status.DeviceStatus;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.mymusic.localmusic.LocalMusicFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表
 *
 */
public class LocalMusicSearchAdapter extends BaseImageAdapter {
    private Context context = null;
    private List<AlbumInfo> items = new ArrayList<AlbumInfo>();
    /**
     * Selects the row layout in getView and the icon in getDefaultIcon; it starts at 0, the track
     * layout.
     */
    private int mode = 0;


    /**
     * Read on every getView call; setItems resets it to false.
     */
    public boolean suppressImageLoad = false;


    public LocalMusicSearchAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<AlbumInfo> dev) {
        this.suppressImageLoad = false;
        // The list is kept by reference and may be null, in which case getCount reports 0.
        this.items = dev;
    }

    /**
     * @param mode 0---all tracks;1---artist;2---album
     */
    public void setMode(int mode) {
        // getView also handles mode 3. The new mode shows only after the list is redrawn, since
        // nothing here notifies the view.
        this.mode = mode;
    }

    public int getCount() {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cached row views: iconView is the square image used in modes 0, 2 and 3, thumbView the round
     * one used for artists in mode 1, and itemView is the row root that receives the tap listener.
     */
    class ItemHolder {
        View itemView;
        //字母
        public TextView catalogText = null;
        public ImageView iconView = null;
        public RoundImageView thumbView = null;
        public TextView titleText = null;
        public TextView subtitleText = null;
        public Button moreButton;
    }

    @Override
    public int getDefaultIcon() {
        // Example: mode 1 gives the artist drawable, mode 2 the album drawable, and mode 0, 3 or
        // any other value keeps the track drawable set here.
        int id = R.drawable.sourcemanage_mymusic_track_an;
        switch (this.mode) {
            case 1:
                id = R.drawable.sourcemanage_mymusic_artist_02_an;
                break;
            case 2:
                id = R.drawable.sourcemanage_mymusic_album_an;
                break;
        }
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        View view;

        if (convertView == null) {
            holder = new ItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_local_music_search_item, null);
            holder.catalogText = (TextView) view.findViewById(R.id.tv_catalog);
            holder.iconView = (ImageView) view.findViewById(R.id.vicon);
            holder.thumbView = (RoundImageView) view.findViewById(R.id.vicon1);
            holder.titleText = (TextView) view.findViewById(R.id.vtitle);
            holder.subtitleText = (TextView) view.findViewById(R.id.vsongs);
            holder.moreButton = (Button) view.findViewById(R.id.vmore);
            holder.itemView = view;
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }

        AlbumInfo albumInfo = items.get(position);

        // Every bind first restores the square icon and hides the round one, because a recycled
        // row may last have been drawn in mode 1; mode 1 then swaps them back.
        holder.iconView.setVisibility(View.VISIBLE);
        holder.thumbView.setVisibility(View.INVISIBLE);
        holder.iconView.setImageResource(this.getDefaultIcon());

        if (this.mode == 0) {
            TextViewUtils.setText(holder.titleText, albumInfo.title);
            TextViewUtils.setTextOrHide(holder.subtitleText, albumInfo.artist);
            holder.moreButton.setBackgroundResource(0);
            holder.moreButton.setEnabled(false);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(position, items);
                    }
                }
            });

            int color = WAApplication.instance.getResources().getColor(R.color.ihome_text_blue);
            // Highlights the row whose title, album and artist equal the current device's. With no
            // current device, the title is shown in black.
            if (WAApplication.instance.currentDevice != null) {

                PlayerState state = WAApplication.instance.currentDevice.playerState;

                if (state.albumInfo.title.equals(albumInfo.title)
                        && state.albumInfo.album.equals(albumInfo.album)
                        && state.albumInfo.artist.equals(albumInfo.artist)) {
                    holder.titleText.setTextColor(color);
                } else {
                    holder.titleText.setTextColor(context.getResources().getColor(R.color.ihome_text_black));
                }
            } else {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.ihome_text_black));
            }
        } else if (this.mode == 1) {   //artists
            // Artist mode needs every item to be a DeviceStatus; any other AlbumInfo throws
            // ClassCastException here.
            DeviceStatus deviceStatus = (DeviceStatus)albumInfo;
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.thumbView.setVisibility(View.VISIBLE);
            holder.thumbView.setImageResource(this.getDefaultIcon());

            TextViewUtils.setText(holder.titleText, deviceStatus.artist);
            // Concatenating with "" turns the int count into text, e.g. 12 becomes "12".
            TextViewUtils.setTextOrHide(holder.subtitleText, "" + albumInfo.count);
            // Each branch sets the title colour itself, since a recycled row may still carry the
            // blue highlight from track mode.
            holder.titleText.setTextColor(context.getResources().getColor(R.color.ihome_text_black));
            holder.moreButton.setBackgroundResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
        } else if (this.mode == 2) { //album
            TextViewUtils.setText(holder.titleText, albumInfo.album);
            TextViewUtils.setTextOrHide(holder.subtitleText, albumInfo.artist);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.ihome_text_black));
            holder.moreButton.setBackgroundResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
        } else if (this.mode == 3) {
            // Mode 3 also requires DeviceStatus items; its title comes from title2 and its count
            // from volume.
            DeviceStatus deviceStatus = (DeviceStatus)albumInfo;
            TextViewUtils.setText(holder.titleText, deviceStatus.title2);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.ihome_text_black));
            String number = "";
            // A value of 1 or less picks the my_music_account_shou format and anything larger
            // my_music_account_shous, e.g. volume 1 uses the first and volume 4 the second, each
            // receiving the number.
            if (deviceStatus.volume <= 1) {
                number = String.format(context.getResources().getString(R.string.my_music_account_shou), deviceStatus.volume);
            } else {
                number = String.format(context.getResources().getString(R.string.my_music_account_shous), deviceStatus.volume);
            }

            TextViewUtils.setTextOrHide(holder.subtitleText, number);
            holder.moreButton.setBackgroundResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
            holder.iconView.setImageResource(getDefaultIcon());
        }

        // load the cover image unless image loading is suppressed
        if (this.imageLoader != null && !suppressImageLoad) {
            // Both image views are reset to the default before loading, so neither keeps a picture
            // from the row's previous item; this also overrides the icon set earlier in the
            // branch.
            holder.iconView.setImageResource(this.getDefaultIcon());
            holder.thumbView.setImageResource(this.getDefaultIcon());

            // Artists load into the round thumb and every other mode into the square icon,
            // matching whichever of the two is visible.
            if (this.mode != 1) {
                this.imageLoader.displayImage(albumInfo, holder.iconView, this.getDefaultIcon(),null);
            } else {
                this.imageLoader.displayImage(albumInfo, holder.thumbView, this.getDefaultIcon(),null);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The shared LocalMusicFragment.currentTab is set to -1 before the listener runs,
                // so the listener already sees -1.
                LocalMusicFragment.currentTab = -1;
                if (actionListener != null) {
                    // Passes the position, the current mode and the whole list, so the listener
                    // can tell which kind of row was tapped.
                    actionListener.onItemAction(position, mode, items);
                }
            }
        });

        return view;
    }

    /**
     * Both listeners may be null; each call site checks before invoking.
     */
    OnItemClickListener clickListener;
    OnItemActionListener actionListener;

    public void setClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setActionListener(OnItemActionListener listener) {
        actionListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int index, List<AlbumInfo> data);
    }

    public interface OnItemActionListener {
        public void onItemAction(int index, int type, List<AlbumInfo> data);
    }
}
