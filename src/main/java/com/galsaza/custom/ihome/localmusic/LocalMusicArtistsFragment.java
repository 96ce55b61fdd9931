/*
 * Shows a list of AlbumInfo entries that MusicLoader.loadArtists delivers, with a letter sidebar
 * for jumping through it, and a tap on a row opens a LocalMusicDetailFragment in mode 2, titled
 * with that entry's artist. onActivityCreated shows a loading indicator and starts the load.
 * onListLoaded hides the indicator, sends the list to handler to build the ArtistListAdapter and
 * attach the scroll listener, and starts loadCoverArt. loadCoverArt fills each entry's albumArtUri
 * on a background thread and posts one redraw. Because songs and the adapter share the list, the
 * redraw shows the new URIs.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.ArtistListAdapter;
import com.galsaza.custom.ihome.callback.ListCallback;
import com.galsaza.custom.ihome.command.MusicLoader;
import com.galsaza.custom.ihome.image.ImageLoader;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.SideBar;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicArtistsFragment extends LocalMusicBaseFragment {
	
	private View rootView;
	private ListView listView;
	private ArtistListAdapter adapter;
	private View sidebarLayout;
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Once loading finishes, this is the same list object the adapter displays.
	 */
	private List<AlbumInfo> songs = new ArrayList<>();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is created once and reused, while the views are looked up again on every
		// call.
		if(rootView == null)
			rootView = inflater.inflate(R.layout.frag_ihome_local_music_artists, null);
		
		initViews();
		setupListeners();
		
		setBackIcon(rootView, R.drawable.global_back1_ihome);
		setTitle(rootView, WAApplication.instance.getString(R.string.local_music_txt_003).toUpperCase());
		
		return rootView;
	}
	
	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.list_view);
		sidebarLayout = rootView.findViewById(R.id.rl_sidebar);
		sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
		dialog = (TextView) rootView.findViewById(R.id.dialog);
		sideBar.setSideTextColor(WAApplication.resources.getColor(R.color.ihome_text_black));
	}
	
	private void setupListeners() {
		setupSearchButton(rootView);
		
		rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// A letter touched before the list has loaded is ignored, since there is no
				// adapter yet.
				if (adapter == null)
					return;
				// Only the first character is matched. findPositionByLetter returns -1 when no row
				// has that letter, and the list then stays where it is.
				int position = adapter.findPositionByLetter(s.charAt(0));
				if (position != -1) {
					// setSelection moves to the row at once, and smoothScrollToPosition then
					// scrolls to the same row.
					listView.setSelection(position);
					listView.smoothScrollToPosition(position);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen searches by this artist name, with mode 2.
				AlbumInfo selected = adapter.getArtists().get(position);
				LocalMusicDetailFragment frag = new LocalMusicDetailFragment();
				frag.setTitle(selected.artist);
				frag.setMode(2);
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
		MusicLoader loader = MusicLoader.getInstance();
		loader.loadArtists(loadCallback);
	}
	
	final ListCallback loadCallback = new ListCallback() {
		
		@Override
		public void onListLoaded(List<AlbumInfo> items) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			// The adapter is built in handler, not here in the callback.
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
	 * Uses the looper of the thread that creates the fragment; only message what 1 is acted on,
	 * and it carries the loaded list in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1) {
				adapter = new ArtistListAdapter(getActivity(), (List<AlbumInfo>) msg.obj);
				listView.setAdapter(adapter);
				listView.setOnScrollListener(scrollListener);
			}
		};
	};
	
	/**
	 * lastVisible is one past the last visible row: with firstVisibleItem 10 and visibleItemCount
	 * 8, the values are 10 and 18.
	 */
	int firstVisible, lastVisible;
	
	OnScrollListener scrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Every state change updates suppressImageLoad. Covers are fetched only when scrolling
			// comes to rest.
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
	
	// Loads covers only for the rows currently on screen
	private void loadVisibleCovers(int firstVisible, int lastVisible) {
		List<AlbumInfo> items = adapter.getArtists();
		ImageLoader cl = adapter.getCoverLoader();
		// Without a cover loader, no covers are loaded for the visible rows.
		if (cl == null)
			return;
		
		int k = 0;
		// Child index k starts at 0 while i starts at firstVisible, so with 10 and 18, children 0
		// to 7 get items 10 to 17.
		for (int i = firstVisible; i < lastVisible; i++, k++) {
			View pv = listView.getChildAt(k);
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
		// Cover URLs are filled off the main thread, then one notifyDataSetChanged is posted back
		// through handler.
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
