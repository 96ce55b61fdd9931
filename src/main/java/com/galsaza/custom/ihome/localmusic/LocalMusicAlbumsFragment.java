/*
 * Shows a grid of AlbumInfo entries that MusicLoader.loadFolders delivers, and a tap on a cell
 * opens a LocalMusicDetailFragment in mode 3, titled with that entry's album. onActivityCreated
 * shows a loading indicator and starts the load. The callback hides the indicator and sends the
 * list to handler, which builds the AlbumListAdapter and attaches the scroll listener. At the same
 * time a background thread fills each entry's albumArtUri and then posts a redraw. The adapter and
 * songs hold the same list object, so the redraw picks up the filled URIs.
 */
package com.galsaza.custom.ihome.localmusic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.AlbumListAdapter;
import com.galsaza.custom.ihome.callback.ListCallback;
import com.galsaza.custom.ihome.command.MusicLoader;
import com.galsaza.custom.ihome.image.ImageLoader;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicAlbumsFragment extends LocalMusicBaseFragment {

	private View rootView;
	private GridView gridView;
	private AlbumListAdapter adapter;
	/**
	 * After loading, this points at the same list the adapter shows, and loadCoverArt writes into
	 * its entries.
	 */
	List<AlbumInfo> songs = new ArrayList<>();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated tree is kept, so a later onCreateView returns the same view, but the
		// lookups and listeners below are set up again each time.
		if(rootView == null)
			rootView = inflater.inflate(R.layout.frag_ihome_local_music_albums, null);
		
		initGrid();
		setupListeners();
		
		setBackIcon(rootView, R.drawable.global_back1_ihome);
		setTitle(rootView, WAApplication.instance.getString(R.string.local_music_txt_004).toUpperCase());
		
		return rootView;
	}
	
	private void initGrid() {
		gridView = (GridView) rootView.findViewById(R.id.grid_view);
	}
	
	private void setupListeners() {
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
				// The detail screen searches by this album name, with mode 3.
				AlbumInfo selected = adapter.getAlbums().get(position);
				LocalMusicDetailFragment frag = new LocalMusicDetailFragment();
				frag.setTitle(selected.album);
				frag.setMode(3);
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
		MusicLoader loader = MusicLoader.getInstance();
		loader.loadFolders(loadCallback);
	}
	
	final ListCallback loadCallback = new ListCallback() {
		
		@Override
		public void onListLoaded(List<AlbumInfo> items) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			// The list reaches the grid only through handler, so the adapter is built on the
			// handler's thread and not inside the callback.
			Message m = Message.obtain();
			m.what = 1;
			m.obj = items;
			handler.sendMessage(m);
			songs = items;
			loadCoverArt();
		}
		
		@Override
		public void onError(String error) {
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	};
	
	/**
	 * Built with the no-argument constructor, so it delivers on the looper of the thread that
	 * creates the fragment; only what == 1 is acted on.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1) {
				adapter = new AlbumListAdapter(getActivity(), (List<AlbumInfo>) msg.obj);
				gridView.setAdapter(adapter);
				gridView.setOnScrollListener(scrollListener);
			}
		};
	};
	
	/**
	 * lastVisible is exclusive: onScroll with firstVisibleItem 4 and visibleItemCount 6 stores 4
	 * and 10.
	 */
	int firstVisible, lastVisible;
	
	OnScrollListener scrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// suppressImageLoad is set while scrolling and cleared at rest. Covers are fetched here
			// only when scrolling comes to rest.
			adapter.suppressImageLoad = scrollState != OnScrollListener.SCROLL_STATE_IDLE;
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				loadVisibleCovers(firstVisible, lastVisible);
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			firstVisible = firstVisibleItem;
			lastVisible = firstVisibleItem + visibleItemCount;
		}
	};
	
	// Loads covers only for the cells currently on screen
	private void loadVisibleCovers(int firstVisible, int lastVisible) {
		List<AlbumInfo> items = adapter.getAlbums();
		// If the adapter has no cover loader, nothing is loaded.
		ImageLoader cl = adapter.getCoverLoader();
		if (cl == null)
			return;
		
		// i walks item positions while k walks grid children from 0, because child 0 shows item
		// firstVisible; with 4 and 10, children 0 to 5 get items 4 to 9.
		int k = 0;
		for (int i = firstVisible; i < lastVisible; i++, k++) {
			View pv = gridView.getChildAt(k);
			ImageView iv = (ImageView) pv.findViewById(R.id.iv_icon);
			cl.load(iv, items.get(i));
		}
	}
	
	public void onResume() {
		super.onResume();
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void loadCoverArt() {
		// Every entry's cover URL is computed off the main thread, and then a single redraw is
		// posted to handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for(int i = 0; i < songs.size(); i++) {
					songs.get(i).albumArtUri = MediaUtils.getCoverUrl(songs.get(i));
				}
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
}
