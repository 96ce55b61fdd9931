/*
 * Backs a list of artists, one row per AlbumInfo, showing the artist name and an image, and finds
 * the first row for an index letter. Rows are reused through the ArtistViewHolder kept in each
 * view's tag. Images load through the adapter's own ImageLoader unless suppressImageLoad is set,
 * when a fixed local artist drawable is used instead.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.custom.ihome.image.ImageLoader;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistListAdapter extends BaseAdapter {
    public boolean suppressImageLoad = false;
    private List<AlbumInfo> artists = new ArrayList<>();
    private Context context;

	private ImageLoader coverLoader;

    public ArtistListAdapter(Context context, List<AlbumInfo> artists) {
        this.context = context;
        this.artists = artists;
		suppressImageLoad = false;
        coverLoader = new ImageLoader(context);
    }

    public List<AlbumInfo> getArtists() {
        return artists;
    }

    /**
     * Scans from the top and returns the index of the first artist whose upper-cased first
     * character equals letter, or -1 if none does; names that StringUtils.isBlank rejects are
     * skipped. Example: letter 'B' (66) over "abba", "blur", "beck" returns 1.
     */
    public int findPositionByLetter(int letter) {
        for (int i = 0; i < getCount(); i++) {
            String name = artists.get(i).getArtist();
            if (!StringUtils.isBlank(name)) {
                if (name.toUpperCase().charAt(0) == letter) {
                    return i;
                }
            }
        }

        return -1;
    }

	public ImageLoader getCoverLoader() {
		return coverLoader;
	}

	@Override
	public int getCount() {
		return artists.size();
	}

	@Override
	public Object getItem(int i) {
		return artists.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ArtistViewHolder holder = null;
		View view;
		if (convertView == null) {
			holder = new ArtistViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.list_item_artists_ihome, null);
			holder.coverView = (ImageView) view.findViewById(R.id.iv_icon);
			holder.titleText = (TextView) view.findViewById(R.id.tv_title);
			holder.songsText = (TextView) view.findViewById(R.id.tv_songs);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ArtistViewHolder) view.getTag();
		}

		AlbumInfo artistInfo = artists.get(position);
		TextViewUtils.setText(holder.titleText, artistInfo.artist);

        // Read on every bind, so toggling suppressImageLoad affects only rows drawn afterwards.
        if (coverLoader != null && !suppressImageLoad) {
            coverLoader.load(holder.coverView, artistInfo);
        } else {
            // In the suppressed branch the default replaces any picture the recycled row still
            // showed.
            holder.coverView.setImageResource(R.drawable.sourcemanage_mymusic_artist_02_an);  //default local
        }
		return view;
	}

	public final class ArtistViewHolder {
		public ImageView coverView;
		public TextView titleText;
		public TextView songsText;
	}
}
