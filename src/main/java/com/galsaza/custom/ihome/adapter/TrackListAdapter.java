/*
 * Backs a list of tracks, one row per AlbumInfo, showing the title, the artist and a cover.
 * getView colours the title blue when the row matches the track the current device is playing, and
 * black otherwise. findPositionByLetter finds the first row for an index letter using the artist.
 * Covers come from the adapter's own ImageLoader unless suppressImageLoad is set, when a fixed
 * local track drawable is shown.
 */
package com.galsaza.custom.ihome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.custom.ihome.image.ImageLoader;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PlayerState;
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackListAdapter extends BaseAdapter {
    /**
     * Read on every getView call; the constructor resets it to false.
     */
    public boolean suppressImageLoad = false;
    private List<AlbumInfo> tracks = new ArrayList<>();
    private Context context;

	private ImageLoader coverLoader;

    public TrackListAdapter(Context context, List<AlbumInfo> tracks) {
        this.context = context;
        this.tracks = tracks;
		suppressImageLoad = false;
        coverLoader = new ImageLoader(context);
    }

    public List<AlbumInfo> getTracks() {
        return tracks;
    }

    /**
     * Matches on the artist, not the title shown as the row heading. It returns the first index
     * whose upper-cased first character equals letter, or -1 if there is none, and names that
     * StringUtils.isBlank rejects are passed over. Example: letter 'A' (65) over "queen", "adele"
     * returns 1.
     */
    public int findPositionByLetter(int letter) {
        for (int i = 0; i < getCount(); i++) {
            String name = tracks.get(i).getArtist();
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
		return tracks.size();
	}

	@Override
	public Object getItem(int i) {
		return tracks.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		TrackViewHolder holder = null;
		View view;
		if (convertView == null) {
			holder = new TrackViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.list_item_songs_ihome, null);
			holder.coverView = (ImageView) view.findViewById(R.id.iv_icon);
			holder.titleText = (TextView) view.findViewById(R.id.tv_title);
			holder.countText = (TextView) view.findViewById(R.id.tv_songs);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (TrackViewHolder) view.getTag();
		}

		AlbumInfo trackInfo = tracks.get(position);
		TextViewUtils.setText(holder.titleText, trackInfo.title);
		TextViewUtils.setTextOrHide(holder.countText, trackInfo.artist);
		//Song Title color
		int color = WAApplication.instance.getResources().getColor(R.color.ihome_text_blue);
		// Highlighting requires the title, album and artist to match and getTrackUri to equal
		// org.teleal.cling.support.b.a.e.a_2.b. A null field in the player state throws on equals.
		// With no current device, the title is shown in the default black.
		if (WAApplication.instance.currentDevice != null) {

			// The player state is read from the device at each bind, so redrawing the list after a
			// track change moves the highlight.
			PlayerState state = WAApplication.instance.currentDevice.playerState;

			if (state.albumInfo.title.equals(trackInfo.title)
					&& state.albumInfo.album.equals(trackInfo.album)
					&& state.albumInfo.artist.equals(trackInfo.artist)
					&& state.getTrackUri().equals(org.teleal.cling.support.b.a.e.a_2.b)) {
				holder.titleText.setTextColor(color);
			} else {
				// Setting the colour in every branch matters because a recycled row may still hold
				// the blue of the track it showed before.
				holder.titleText.setTextColor(context.getResources().getColor(R.color.ihome_text_black));
			}
		} else {
			holder.titleText.setTextColor(context.getResources().getColor(R.color.ihome_text_black));
		}

        if (coverLoader != null && !suppressImageLoad) {
            coverLoader.load(holder.coverView, trackInfo);
        } else {
            // The suppressed branch replaces any cover the recycled row still showed with the
            // default track drawable.
            holder.coverView.setImageResource(R.drawable.sourcemanage_mymusic_track_an);  //default local
        }
		return view;
	}

	public final class TrackViewHolder {
		public ImageView coverView;
		public TextView titleText;
		public TextView countText;
	}
}
