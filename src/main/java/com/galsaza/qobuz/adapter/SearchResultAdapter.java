/*
 * Renders a mixed search result list in which each row is a search box, a group header, or an
 * album, track, artist, article or playlist entry. getItemViewType maps each ListItem to one of
 * eight row types, letting an item's own viewType override its kind's default. getView inflates
 * the matching layout the first time and caches its child views in a SearchResultViewHolder, then
 * rebinds them on recycle and fills them from the item by type. Taps on a track's more icon and on
 * any row are passed out by position to listeners set through setMoreListener and setItemListener.
 * With no listener set, those taps do nothing.
 */
package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.PlayerState;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.search.AlbumItem;
import com.galsaza.model.qobuz.search.ArticleItem;
import com.galsaza.model.qobuz.search.ArtistItem;
import com.galsaza.model.qobuz.search.PlaylistItem;
import com.galsaza.model.qobuz.search.SearchBoxItem;
import com.galsaza.model.qobuz.search.TrackItem;
import com.galsaza.utils.DateFormatter;
import com.galsaza.custom.ihome.cloud.StringUtils;

import java.util.List;

public class SearchResultAdapter extends QobuzBaseAdapter {
    private Context context = null;
    /**
     * Starts null, so getCount returns zero until setItems is called.
     */
    private List<ListItem> items = null;
    private Fragment fragment = null;

    public SearchResultAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the item at that position.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types 0 to 7 stand for the search box, two kinds of group header, album, track, artist,
        // article and playlist rows. Any viewType an item carries must fall in this range, since
        // ListView indexes its recycle pools by type below this count.
        return 8;
    }

    // A view type of -1 means the item uses the default row layout of its kind
    @Override
    public int getItemViewType(int position) {
        ListItem item = items.get(position);
        if(item instanceof AlbumItem) {
            AlbumItem album = (AlbumItem)item;
            // An item can set its own viewType, such as 1 or 2, to appear as a group header
            // showing its title instead of its kind's row.
            if(album.viewType == -1){
                return 3;
            }else{
                return album.viewType;
            }
        }else if(item instanceof ArticleItem) {
            ArticleItem article = (ArticleItem) item;
            if(article.viewType == -1){
                return 6;
            }else{
                return article.viewType;
            }
        }else if(item instanceof ArtistItem) {
            ArtistItem artist = (ArtistItem) item;
            if(artist.viewType == -1){
                return 5;
            }else{
                return artist.viewType;
            }
        }else if(item instanceof TrackItem) {
            TrackItem track = (TrackItem) item;
            if(track.viewType == -1){
                return 4;
            }else{
                return track.viewType;
            }
        }else if(item instanceof PlaylistItem) {
            PlaylistItem track = (PlaylistItem) item;
            if(track.viewType == -1){
                return 7;
            }else{
                return track.viewType;
            }
        }else if(item instanceof SearchBoxItem){
            // A SearchBoxItem always gets the search box row; no viewType is read for it.
            return 0;
        }else{
            // Any other ListItem falls back to the inherited type.
            return super.getItemViewType(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type picks both the layout inflated here and the binding branch below, so the two
        // must agree on which holder fields exist.
        int fix = getItemViewType(position);
        SearchResultViewHolder holder = null;
        if(convertView == null) {
            switch (fix){
                case 0: {
                    holder = new SearchResultViewHolder();
                    // The search box row only fills searchBox, which nothing below binds; it still
                    // receives the row click listener.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_ttpod_search_box, null);
                    holder.root = convertView;
                    holder.searchBox = convertView.findViewById(R.id.vsearch_box);
                    break;
                }
                case 1: {
                    holder = new SearchResultViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_group, null);
                    holder.root = convertView;
                    holder.title = convertView.findViewById(R.id.vtxt1);
                    break;
                }
                // Type 2 inflates the same header layout as type 1; the two differ only in the
                // colors set during binding.
                case 2: {
                    holder = new SearchResultViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_group, null);
                    holder.root = convertView;
                    holder.title = convertView.findViewById(R.id.vtxt1);
                    break;
                }
                case 3: {
                    holder = new SearchResultViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_album, null);
                    holder.root = convertView;
                    holder.icon = convertView.findViewById(R.id.vicon);
                    holder.title = convertView.findViewById(R.id.vtxt1);
                    holder.subtitle = convertView.findViewById(R.id.vtxt2);
                    holder.info1 = convertView.findViewById(R.id.vtxt3);
                    holder.info2 = convertView.findViewById(R.id.vtxt4);
                    break;
                }
                case 4: {
                    holder = new SearchResultViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_tracks, null);
                    holder.root = convertView;
                    holder.icon = convertView.findViewById(R.id.vicon);
                    holder.title = convertView.findViewById(R.id.vtxt1);
                    holder.subtitle = convertView.findViewById(R.id.vtxt2);
                    holder.info1 = convertView.findViewById(R.id.vtxt3);
                    holder.info2 = convertView.findViewById(R.id.vtxt4);
                    holder.info3 = convertView.findViewById(R.id.vtxt5);
                    holder.moreIcon = convertView.findViewById(R.id.vmore);
                    break;
                }
                case 5: {
                    holder = new SearchResultViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_artist, null);
                    holder.root = convertView;
                    holder.icon = convertView.findViewById(R.id.vicon);
                    holder.title = convertView.findViewById(R.id.vtxt1);
                    holder.subtitle = convertView.findViewById(R.id.vtxt2);
                    break;
                }
                // Article rows bind nothing but the row click, so only the layout's own content
                // shows.
                case 6: {
                    holder = new SearchResultViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_articles, null);
                    holder.root = convertView;
                    break;
                }
                case 7: {
                    holder = new SearchResultViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_playlists, null);
                    holder.root = convertView;
                    holder.icon = convertView.findViewById(R.id.vicon);
                    holder.title = convertView.findViewById(R.id.vtxt1);
                    holder.subtitle = convertView.findViewById(R.id.vtxt2);
                    holder.info1 = convertView.findViewById(R.id.vtxt3);
                    holder.info2 = convertView.findViewById(R.id.vtxt4);
                    holder.root = convertView;
                    break;
                }
            }
            // The tag carries the holder, so a recycled row of the same type skips the
            // findViewById lookups.
            convertView.setTag(holder);
        }else{
            holder = (SearchResultViewHolder)convertView.getTag();
        }

        ListItem item = items.get(position);

        // Header rows take their text from whichever kind of item carries them. A ListItem of any
        // other kind leaves the previous title on a recycled row.
        if(fix == 1){
            holder.root.setBackgroundColor(context.getResources().getColor(R.color.vlist_sperator_gray_a60));
            holder.title.setTextColor(context.getResources().getColor(R.color.gray));
            if(item instanceof AlbumItem) {
                AlbumItem album = (AlbumItem) item;
                holder.title.setText(album.title);
            }else if(item instanceof TrackItem){
                TrackItem track = (TrackItem)item;
                holder.title.setText(track.title);

            }else if(item instanceof ArtistItem){
                ArtistItem artist = (ArtistItem)item;
                holder.title.setText(artist.title);

            }else if(item instanceof ArticleItem){
                ArticleItem article = (ArticleItem)item;
                holder.title.setText(article.title);

            }else if(item instanceof PlaylistItem){
                PlaylistItem playlist = (PlaylistItem)item;
                holder.title.setText(playlist.title);
            }

        }else if(fix == 2){
            // Type 2 sets only a white text color and keeps the layout's background. Type 1 rows,
            // with their gray background, live in a separate recycle pool and never arrive here.
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            if(item instanceof AlbumItem) {
                AlbumItem album = (AlbumItem) item;
                holder.title.setText(album.title);
            }else if(item instanceof TrackItem){
                TrackItem track = (TrackItem)item;
                holder.title.setText(track.title);

            }else if(item instanceof ArtistItem){
                ArtistItem artist = (ArtistItem)item;
                holder.title.setText(artist.title);

            }else if(item instanceof ArticleItem){
                ArticleItem article = (ArticleItem)item;
                holder.title.setText(article.title);

            }else if(item instanceof PlaylistItem){
                PlaylistItem playlist = (PlaylistItem)item;
                holder.title.setText(playlist.title);
            }

        }else if(fix == 3){
            // The cast holds when type 3 came from the album default. An item of another kind
            // carrying viewType 3 throws ClassCastException here.
            AlbumItem album = (AlbumItem)item;
            holder.title.setText(album.title);
            holder.subtitle.setText(album.artist);
            // Both branches set visibility and text because a recycled row still shows the
            // previous album's state.
            if(album.isHiRes) {
                holder.info1.setVisibility(View.VISIBLE);
                holder.info1.setText(context.getResources().getString(R.string.HI_RES).toUpperCase());
            }else{
                holder.info1.setVisibility(View.GONE);
                holder.info1.setText("");
            }
            if(StringUtils.isEmpty(album.info)){
                holder.info2.setVisibility(View.GONE);
                holder.info2.setText("");
            }else{
                holder.info2.setVisibility(View.VISIBLE);
                holder.info2.setText(album.info);
            }
            loadImage(fragment, holder.icon, album.coverUrl);
        }else if(fix == 5){
            ArtistItem artist = (ArtistItem)item;
            holder.title.setText(artist.title);
            // The count arrives as text. Null or empty counts as 0, and non-numeric text makes
            // Integer.parseInt throw NumberFormatException.
            int albumCount = 0;
            if(!StringUtils.isEmpty(artist.albumCount)) {
                albumCount = Integer.parseInt(artist.albumCount);
            }
            // Counts of 0 and 1 take the singular album string and 2 and up the plural one,
            // lowercased after the number. For example, "3" gives 3, a space, and the lowercased
            // plural string.
            holder.subtitle.setText(""+albumCount+" "+(albumCount<=1?context.getResources().getString(R.string.album):context.getResources().getString(R.string.Albums)).toLowerCase());
            loadImage(fragment, holder.icon, artist.coverUrl);
        }else if(fix == 4){
            TrackItem album = (TrackItem)item;
            holder.title.setText(album.title);
            holder.subtitle.setText(album.artist);

            // Unavailability wins over extraction. If isAvailable is false, the unavailable label
            // shows even when isExtracted is also false. An available but unextracted track shows
            // the extract label, and info1 is hidden only when both flags are true.
            if(!album.isAvailable) {
                holder.info1.setVisibility(View.VISIBLE);
                holder.info1.setText(context.getResources().getString(R.string.unavailale));
            }else if(!album.isExtracted) {
                holder.info1.setVisibility(View.VISIBLE);
                holder.info1.setText(context.getResources().getString(R.string.extract));
            }else{
                holder.info1.setVisibility(View.GONE);
                holder.info1.setText("");
            }
            if(album.isHiRes) {
                holder.info2.setVisibility(View.VISIBLE);
                holder.info2.setText(context.getResources().getString(R.string.HI_RES).toUpperCase());
            }else{
                holder.info2.setVisibility(View.GONE);
                holder.info2.setText("");
            }
            // The duration is shown exactly as the item holds it, with no formatting.
            holder.info3.setText(album.duration);

            // Highlight the track whose title matches the one currently playing
            if(WAApplication.instance.currentDevice != null){
                // Colors are set only while a current device exists; without one, a recycled row
                // keeps the title color of the track it last showed.
                PlayerState status = WAApplication.instance.currentDevice.playerState;
                int color = context.getResources().getColor(R.color.song_title_fg);
                // Titles are compared after trimming surrounding whitespace and with case kept, so
                // every track row whose title matches the playing album title is highlighted.
                if(status.albumInfo.title.trim().equals(album.title.trim())) {
                    holder.title.setTextColor(color);
                }else{
                    holder.title.setTextColor(context.getResources().getColor(R.color.white));
                }
            }

            loadImage(fragment, holder.icon, album.coverUrl);
            // The listener is replaced on every bind so the captured position matches the track
            // now shown. A null moreListener makes the tap do nothing.
            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(moreListener != null){
                        moreListener.onMoreClick(position);
                    }
                }
            });
        }else if(fix == 7){
            PlaylistItem playlist = (PlaylistItem)item;
            holder.title.setText(playlist.title);
            holder.subtitle.setText("By "+playlist.owner);
            holder.info1.setText(playlist.description);
            // A null or empty trackCount blanks info2.
            if (!StringUtils.isEmpty(playlist.trackCount)) {
                holder.info2.setText(playlist.trackCount);
            }else {
                holder.info2.setText("");
            }
            // Only the first cover is used. With a null or empty array, the icon is cleared.
            if(playlist.covers != null && playlist.covers.length>0){
                loadImage(fragment, holder.icon, playlist.covers[0]);
            }else{
                loadImage(fragment, holder.icon, "");
            }
        }

        // Each of the eight layouts sets root, so every row, headers and the search box included,
        // reports taps to itemListener by position.
        if(holder.root != null) {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemListener != null){
                        itemListener.onItemClick(position);
                    }
                }
            });
        }

        return convertView;
    }

    public class SearchResultViewHolder {
        public RelativeLayout searchBox = null;
        public View root = null;
        public ImageView icon = null;
        public TextView title = null;
        public TextView subtitle = null;
        public TextView info1 = null;
        public TextView info2 = null;
        public TextView info3 = null;
        public ImageView moreIcon = null;
    }

    /**
     * Receives the position of the track row whose more icon was tapped.
     */
    public interface SearchMoreClickListener{
        void onMoreClick(int position);
    }

    /**
     * Package-private field set through the setter below; null leaves more-icon taps without
     * effect.
     */
    SearchMoreClickListener moreListener;

    public void setMoreListener(SearchMoreClickListener l){
        moreListener = l;
    }

    /**
     * Receives the position of any tapped row, whatever its type.
     */
    public interface SearchItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Package-private field set through the setter below; null leaves row taps without effect.
     */
    SearchItemClickListener itemListener;

    public void setItemListener(SearchItemClickListener l){
        itemListener = l;
    }

    /**
     * The id equals the position, matching getItem.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
