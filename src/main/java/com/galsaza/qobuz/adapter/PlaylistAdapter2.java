/*
 * Binds playlists to list rows in one of two layouts: a browse layout with a four-cover mosaic,
 * and an edit layout with a single icon and an action label. The editMode flag alone picks the
 * layout, so all rows share one view type at a time, and setEditMode takes effect as rows are next
 * bound. getView inflates a row and caches its child views in a PlaylistViewHolder, then fills the
 * text from the QobuzPlaylist at that position. In browse mode it lays out the mosaic. In edit
 * mode it shows either the icon or the action label and wires cover, action and row clicks to
 * listeners set through the three setters.
 */
package com.galsaza.qobuz.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.alarm.QobuzPlaylist;
import com.galsaza.custom.ihome.cloud.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter2 extends QobuzBaseAdapter {
    private Context context = null;
    private List<ListItem> items = new ArrayList<>();
    /**
     * Read on every bind through getItemViewType: false gives the browse layout, true the edit
     * layout.
     */
    private boolean editMode = false;
    private Fragment fragment = null;

    public PlaylistAdapter2(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the playlist at that position.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let ListView keep browse and edit rows in separate recycle pools, so a
        // recycled row always matches the layout getView expects for the current mode.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored, so every row gets type 1 in edit mode and type 0 otherwise.
        if(editMode){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int fix = getItemViewType(position);
        PlaylistViewHolder holder = null;
        if(convertView == null) {
            switch (fix) {
                case 0: {
                    holder = new PlaylistViewHolder();
                    // The browse layout fills all four mosaic icons but has no action label, so
                    // info3 stays null in this holder.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_playlist, null);
                    holder.root = convertView;
                    holder.icon1 = convertView.findViewById(R.id.vicon1);
                    holder.icon2 = convertView.findViewById(R.id.vicon2);
                    holder.icon3 = convertView.findViewById(R.id.vicon3);
                    holder.icon4 = convertView.findViewById(R.id.vicon4);
                    holder.title = convertView.findViewById(R.id.vtitle);
                    holder.description = convertView.findViewById(R.id.vdesc);
                    holder.info1 = convertView.findViewById(R.id.vtxt1);
                    holder.info2 = convertView.findViewById(R.id.vtxt2);
                    break;
                }
                case 1: {
                    holder = new PlaylistViewHolder();
                    // The edit layout has a single icon plus the info3 action label; icon2 to
                    // icon4 stay null here, which is why the mosaic code runs only for type 0.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_playlist_edit, null);
                    holder.root = convertView;
                    holder.icon1 = convertView.findViewById(R.id.vicon1);
                    holder.title = convertView.findViewById(R.id.vtitle);
                    holder.description = convertView.findViewById(R.id.vdesc);
                    holder.info1 = convertView.findViewById(R.id.vtxt1);
                    holder.info2 = convertView.findViewById(R.id.vtxt2);
                    holder.info3 = convertView.findViewById(R.id.vtxt3);
                    break;
                }
            }
            convertView.setTag(holder);
        } else {
            // A recycled view comes from the same type's pool, so its holder has the fields this
            // mode uses.
            holder = (PlaylistViewHolder) convertView.getTag();
        }

        // Each entry must be a QobuzPlaylist, or the cast throws ClassCastException.
        QobuzPlaylist playlist = (QobuzPlaylist)items.get(position);
        holder.title.setText(playlist.title);
        // String concatenation turns a null ownerName into the text "By null".
        holder.description.setText("By "+playlist.ownerName);
        holder.info1.setText(playlist.description);
        // A null or empty trackCount blanks info2.
        if (!StringUtils.isEmpty(playlist.trackCount)) {
            holder.info2.setText(playlist.trackCount);
        }else {
            holder.info2.setText("");
        }
        // In browse mode all four mosaic slots start hidden, and a null covers array ends binding
        // here, skipping the mosaic below.
        if(fix == 0){
            holder.icon1.setVisibility(View.GONE);
            holder.icon2.setVisibility(View.GONE);
            holder.icon3.setVisibility(View.GONE);
            holder.icon4.setVisibility(View.GONE);
        }
        if(playlist.covers == null && fix == 0) return convertView;
        switch (fix){
            case 0:
                // Up to four covers fill the playlist's mosaic thumbnail
                for (int i = 0;i<playlist.covers.length;i++){
                    // Slots match indices 0 to 3, and covers beyond the fourth are ignored. Slots
                    // past the array's end stay hidden from the reset above. For example, covers
                    // {"a", "", "b"} shows icon1 and icon3, while icon2 and icon4 stay gone.
                    String filePath = playlist.covers[i];
                    if(i == 0) {
                        if(StringUtils.isEmpty(filePath)){
                            holder.icon1.setVisibility(View.GONE);
                        }else {
                            holder.icon1.setVisibility(View.VISIBLE);
                            loadImage(fragment, holder.icon1, filePath);
                        }
                    }else if(i == 1) {
                        if(StringUtils.isEmpty(filePath)){
                            holder.icon2.setVisibility(View.GONE);
                        }else {
                            holder.icon2.setVisibility(View.VISIBLE);
                            loadImage(fragment, holder.icon2, filePath);
                        }
                    }else if(i == 2) {
                        if(StringUtils.isEmpty(filePath)){
                            holder.icon3.setVisibility(View.GONE);
                        }else {
                            holder.icon3.setVisibility(View.VISIBLE);
                            loadImage(fragment, holder.icon3, filePath);
                        }
                    }else if(i == 3) {
                        if(StringUtils.isEmpty(filePath)){
                            holder.icon4.setVisibility(View.GONE);
                        }else {
                            holder.icon4.setVisibility(View.VISIBLE);
                            loadImage(fragment, holder.icon4, filePath);
                        }
                    }
                }
                break;
            case 1:
                // Editable playlists show the action label in place of the icon, and others show
                // the icon without the label, so exactly one of the two is visible per edit row.
                if(playlist.isEditable){
                    holder.icon1.setVisibility(View.GONE);
                    holder.info3.setVisibility(View.VISIBLE);
                }else {
                    holder.icon1.setVisibility(View.VISIBLE);
                    holder.info3.setVisibility(View.GONE);
                }
                // The listener is replaced on every bind so the captured position matches the
                // playlist now shown in a recycled row. A null listener makes the tap do nothing.
                holder.icon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(coverClickListener != null){
                            coverClickListener.onCoverClick(position);
                        }
                    }
                });
                holder.info3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(actionClickListener != null){
                            actionClickListener.onActionClick(position);
                        }
                    }
                });
                // Row clicks are wired only in edit mode; this adapter sets no click listener on
                // browse rows.
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener != null){
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * One holder type serves both layouts, and fields that the current layout lacks stay null.
     */
    public class PlaylistViewHolder {
        View root = null;
        public ImageView icon1 = null;
        public ImageView icon2 = null;
        public ImageView icon3 = null;
        public ImageView icon4 = null;
        public TextView title = null;
        public TextView description = null;
        public ImageView badgeIcon = null;
        public TextView info1 = null;
        public TextView info2 = null;
        public TextView info3 = null;
    }

    /**
     * Receives the position of the edit row whose action label was tapped.
     */
    public interface PlaylistActionClickListener{
        void onActionClick(int position);
    }

    /**
     * Package-private field set through the setter below; null leaves action taps without effect.
     */
    PlaylistActionClickListener actionClickListener;

    public void setActionClickListener(PlaylistActionClickListener l){
        actionClickListener = l;
    }

    /**
     * Receives the position of the edit row whose single icon was tapped.
     */
    public interface PlaylistCoverClickListener{
        void onCoverClick(int position);
    }

    PlaylistCoverClickListener coverClickListener;

    public void setCoverClickListener(PlaylistCoverClickListener l){
        coverClickListener = l;
    }

    /**
     * Receives the position of an edit row tapped on its body.
     */
    public interface PlaylistItemClickListener{
        void onItemClick(int position);
    }

    PlaylistItemClickListener itemClickListener;

    public void setItemClickListener(PlaylistItemClickListener l){
        itemClickListener = l;
    }

    /**
     * Like getItem, the id is the position, so it follows the row's place in the list, not the
     * playlist.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
