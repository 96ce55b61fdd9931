/*
 * Backs a list of albums, one row per AlbumInfo, showing the album name, the artist and a cover.
 * getView reuses a recycled row through the AlbumViewHolder stored in its tag and then rebinds the
 * title, the artist and the cover for the new position. Covers come from the adapter's own
 * ImageLoader unless suppressImageLoad is set, in which case a fixed local album drawable is
 * shown.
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
import com.galsaza.custom.ihome.image.ImageLoader;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
	/**
	 * Read on every getView call, so changing it only affects rows bound afterwards; the
	 * constructor resets it to false.
	 */
	public boolean suppressImageLoad = false;
    private List<AlbumInfo> albums = new ArrayList<>();
    private Context context;

	private ImageLoader coverLoader;

	public AlbumListAdapter(Context context, List<AlbumInfo> albums) {
		this.context = context;
		// The caller's list is kept by reference, not copied, and must not be null, since getCount
		// calls size on it directly.
		this.albums = albums;
		suppressImageLoad = false;
		coverLoader = new ImageLoader(context);
	}

	public List<AlbumInfo> getAlbums() {
		return albums;
	}

	public ImageLoader getCoverLoader() {
		return coverLoader;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int i) {
		return albums.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the row position, so it does not stay with an album if the list changes
		// order.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		AlbumViewHolder holder = null;
		View view;
		if (convertView == null) {
			holder = new AlbumViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.list_item_albums_ihome, null);
			holder.coverView = (ImageView) view.findViewById(R.id.iv_icon);
			holder.titleText = (TextView) view.findViewById(R.id.tv_title);
			holder.songsText = (TextView) view.findViewById(R.id.tv_songs);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (AlbumViewHolder) view.getTag();
		}

		AlbumInfo albumInfo = albums.get(position);
		TextViewUtils.setText(holder.titleText, albumInfo.album);
		TextViewUtils.setTextOrHide(holder.songsText, albumInfo.artist);

        if (coverLoader != null && !suppressImageLoad) {
            coverLoader.load(holder.coverView, albumInfo);
        } else {
            // This branch also replaces any cover that a recycled row still showed from its
            // previous album.
            holder.coverView.setImageResource(R.drawable.sourcemanage_mymusic_album_an);  //default local
        }

		return view;
	}

	public final class AlbumViewHolder {
		public ImageView coverView;
		public TextView titleText;
		public TextView songsText;
	}
}
