/*
 * Backs a list of browse rows; each row shows an item's title, a cover image and, for audio items,
 * a button. The list is held by reference, and setItems replaces it and refreshes the view.
 * setDisplayType chooses whether covers come from a fixed icon table by position or are loaded
 * from each item's image URL through the adapter's ImageLoader. Taps on the audio button go to the
 * OnItemClickListener with the position and the whole list. Audio rows whose title matches the
 * current device's album title are drawn in a highlight colour.
 */
package com.galsaza.tunein.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;

import java.util.List;

public class BrowseAdapter extends BaseAdapter {
    public enum ViewType {
        TYPE_MAIN,
        TYPE_LINKS,
        TYPE_TUNE_SEARCH,
    }

    List<BrowseItem> items;
    OnItemClickListener itemClickListener;
    Context context;
    com.galsaza.api.image.ImageLoader imageLoader;
    int[] mainIcons = null;

    /**
     * Starts with URL-loaded covers. Only TYPE_MAIN uses the icon table, so TYPE_LINKS and
     * TYPE_TUNE_SEARCH render the same way here.
     */
    ViewType displayType = ViewType.TYPE_LINKS;
    private boolean hideMore = false;

    public com.galsaza.api.image.ImageLoader getImageLoader() {
        return imageLoader;
    }

    public List<BrowseItem> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list itself, so later edits to it appear after the next
     * notifyDataSetChanged.
     */
    public void setItems(List<BrowseItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public BrowseAdapter(Context context) {
        this.context = context;
        imageLoader = new com.galsaza.api.image.ImageLoader(context);
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Returns the position, not the item, so callers read the item from getItems().
     */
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
        View vi = convertView;
        ViewHolder holder;

        // Only a new row is inflated and has its views looked up; a recycled row reuses the
        // ViewHolder from its tag. Every view state set below must therefore be set on every bind.
        if (vi == null) {
            holder = new ViewHolder();
            vi = LayoutInflater.from(context).inflate(R.layout.item_tune_browse, null);
            holder.coverView = (ImageView) vi.findViewById(R.id.bar_cover);
            holder.titleView = (TextView) vi.findViewById(R.id.bar_title);
            holder.moreView = (ImageView) vi.findViewById(R.id.vmore);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        final BrowseItem item = this.items.get(position);

        holder.titleView.setText(item.text);
        // Reset to white first, because a recycled row may still carry the highlight colour from
        // an earlier audio item.
        holder.titleView.setTextColor(context.getResources().getColor(R.color.white));

        if (item.itemType != null && item.itemType.equals("audio")) {
            holder.moreView.setImageResource(R.drawable.select_icon_msc_preset);
            // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or not
            // it shows.
            if (this.hideMore) {
                holder.moreView.setVisibility(View.INVISIBLE);
            } else {
                holder.moreView.setVisibility(View.VISIBLE);
            }

            // The listener is set again on every bind, using the position captured for this row,
            // and it passes the current list from getItems().
            holder.moreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (BrowseAdapter.this.itemClickListener != null) {
                        BrowseAdapter.this.itemClickListener.onItemClick(position, getItems());
                    }
                }
            });

            // Highlight the station that is currently playing on the selected device
            if (WAApplication.instance.currentDevice != null) {
                // Both sides are trimmed before comparing, so a playing title of " Morning Mix "
                // matches an item text of "Morning Mix".
                if (WAApplication.instance.currentDevice.playerState.getAlbumInfo().getTitle().trim().equals(item.text.trim())) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.song_title_fg));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                }
            }

        } else {
            holder.moreView.setVisibility(View.INVISIBLE);

        }

        if (displayType == ViewType.TYPE_MAIN) {
            // With the seven icons set by setDisplayType, positions 0 to 6 get their own icon,
            // while position 7 and beyond fall back to the default global image.
            if (mainIcons != null) {
                if (position < mainIcons.length) {
                    holder.coverView.setImageResource(mainIcons[position]);
                } else {
                    holder.coverView.setImageResource(R.drawable.global_images);
                }
            } else {
                holder.coverView.setImageResource(R.drawable.global_images);
            }
        } else {
            imageLoader.display(item.imageUrl, holder.coverView, R.drawable.global_images, null);
        }

        return vi;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * The icon table is filled only when switching to TYPE_MAIN and is kept afterwards, but it is
     * read only while displayType is TYPE_MAIN.
     */
    public void setDisplayType(ViewType type) {
        this.displayType = type;
        if (type == ViewType.TYPE_MAIN) {
            mainIcons = new int[]{
                    R.drawable.icon_tunein_02,
                    R.drawable.icon_tunein_02_02,
                    R.drawable.icon_tunein_02_03,
                    R.drawable.icon_tunein_02_04,
                    R.drawable.icon_tunein_02_05,
                    R.drawable.icon_tunein_02_06,
                    R.drawable.icon_tunein_02_07
            };
        }
    }

    class ViewHolder {
        ImageView coverView;
        TextView titleView;
        ImageView moreView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, List<BrowseItem> items);
    }

    /**
     * Affects only audio rows, because other rows always hide the button.
     */
    public void setHideMore(boolean b) {
        hideMore = b;
    }
}
