/*
 * Shows albums in a grid. The caller supplies the albums through setItems before the view is
 * created. Tapping an album opens a LocalMusicDetailFragment in mode 3, titled with the album
 * name. The scroll listener keeps the visible range in firstVisible and lastVisible and toggles
 * the adapter's suppressImageLoad flag; when scrolling stops, loadVisibleIcons asks the adapter's
 * cover loader to fill each visible cell. The root view is inflated once and kept, but the adapter
 * and listeners are rebuilt on every onCreateView.
 */
package com.galsaza.custom.ihome.localmusic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.AlbumListAdapter;
import com.galsaza.custom.ihome.image.ImageLoader;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumsFragment extends LocalMusicBaseFragment {

	private View rootView;
	
	private GridView gridView;

	private AlbumListAdapter adapter;
	
	/**
	 * Filled by setItems, which must run before onCreateView for the grid to show anything;
	 * initViews passes this list to a new adapter and turns null into an empty list.
	 */
	private List<AlbumInfo> items;
	
	/**
	 * Handles no message kinds; every message falls to the default case.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	
	public void setItems(List<AlbumInfo> items) {
		this.items = items;
	}
	
	private int firstVisible;
	private int lastVisible;
	/**
	 * Child views are numbered from zero at the first visible cell, so count walks the children
	 * while i walks data positions. For example, firstVisible 6 and lastVisible 10 load positions
	 * 6 to 9 into children 0 to 3. Nothing is loaded when the adapter has no cover loader.
	 */
	private void loadVisibleIcons(int firstVisible, int lastVisible) {
		List<AlbumInfo> itemList = adapter.getAlbums();
		ImageLoader coverLoader = adapter.getCoverLoader();
		if (coverLoader == null) {
			return;
		}
		
		int count = 0;
		for (int i = firstVisible; i < lastVisible; i++) {
			View v = gridView.getChildAt(count);
			ImageView ivCover = (ImageView) v.findViewById(R.id.iv_icon);
			coverLoader.load(ivCover, itemList.get(i));
			count++;
		}
	}
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// This is set while scrolling and cleared at idle. On idle, covers for the visible
			// rows are then requested directly.
			adapter.suppressImageLoad = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				loadVisibleIcons(firstVisible, lastVisible);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			firstVisible = firstVisibleItem;
			// lastVisible is one past the last visible position, matching the exclusive loop bound
			// in loadVisibleIcons.
			lastVisible = firstVisibleItem + visibleItemCount;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view inflated on the first call is reused when onCreateView runs again, but
		// initViews still builds a fresh adapter each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_ihome_local_music_albums, null);
		}

		initViews();
		setListeners();
		
		setBackIcon(rootView, R.drawable.global_back1_ihome);
		setTitle(rootView, WAApplication.instance.getString(R.string.local_music_txt_004).toUpperCase());
		return rootView;
	}
	
	private void initViews() {
		gridView = (GridView)rootView.findViewById(R.id.grid_view);
		
		if (items == null) {
			items = new ArrayList<>();
		}
		
		adapter = new AlbumListAdapter(getActivity(), items);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(scrollListener);
	}
	
	private void setListeners() {
		setupSearchButton(rootView);
		rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's own album list, which is the list the grid
				// displays.
				AlbumInfo info = adapter.getAlbums().get(position);
				LocalMusicDetailFragment f = new LocalMusicDetailFragment();
				f.setTitle(info.album);
				// Mode 3 goes with the album title here, while ArtistsFragment uses mode 2 with
				// the artist name.
				f.setMode(3);
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, f, true);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
