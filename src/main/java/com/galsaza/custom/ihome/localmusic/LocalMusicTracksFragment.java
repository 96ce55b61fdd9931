/*
 * Lists the tracks that MusicLoader.loadWithQuery returns for a TrackQuery built from the item and
 * filter given to setFilter, with a letter sidebar, scroll-aware cover loading and tap-to-queue.
 * setFilter has to run before onActivityCreated, because that method casts item to DeviceStatus
 * and reads its volume, and item stays null until setFilter sets it. The loaded list goes through
 * handler to a TrackListAdapter and is also kept in songs. A background thread then fills each
 * entry's albumArtUri and posts a redraw. While the list scrolls, suppressImageLoad stays set, and
 * when it stops the covers of the visible rows are loaded.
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
import com.galsaza.custom.ihome.adapter.TrackListAdapter;
import com.galsaza.custom.ihome.callback.ListCallback;
import com.galsaza.custom.ihome.cloud.PlaylistQueueHelper;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.custom.ihome.command.MusicLoader;
import com.galsaza.custom.ihome.image.ImageLoader;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.status.DeviceStatus;
import com.galsaza.view.SideBar;
import org.ixletra.media.TrackQuery;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicTracksFragment extends LocalMusicBaseFragment {
	
	private View rootView;
	private ListView listView;
	private TrackListAdapter adapter;
	private View sidebarLayout;
	private SideBar sideBar;
	private TextView dialog;
	private AlbumInfo item;
	/**
	 * Stays empty when setFilter gets null or empty data; it becomes the query's value.
	 */
	private String filter = "";
	private List<AlbumInfo> songs = new ArrayList<>();
	
	// Builds a comma-separated list of quoted values, e.g. 'a','b'
	public void setFilter(AlbumInfo item, List<String> data) {
		this.item = item;
		// Null or empty data leaves filter unchanged. For example, ["a", "b"] becomes a,b, and
		// ["a"] becomes a with no comma; MediaScanner binds each part as a query argument.
		if(data != null && data.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < data.size(); i++) {
				sb.append(data.get(i));
				if(i < data.size() - 1) {
					sb.append(',');
				}
			}
			filter = sb.toString();
		}
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the detail layout, and unlike the other list screens it sets no heading.
		if(rootView == null)
			rootView = inflater.inflate(R.layout.frag_ihome_local_music_detail, null);
		
		initViews();
		setupListeners();
		
		setBackIcon(rootView, R.drawable.global_back1_ihome);
		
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
				// A blank letter is skipped so that charAt(0) below always has a character.
				if(StringUtils.isBlank(s)) return;
				// Touches before the list has loaded are ignored.
				if(adapter == null) return;
				
				int position = adapter.findPositionByLetter(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
					listView.smoothScrollToPosition(position);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
				// The full track list is handed over together with the tapped position.
				PlaylistQueueHelper.addItemsToQueue(adapter.getTracks(), org.teleal.cling.support.b.a.e.a_2.b,
						org.teleal.cling.support.b.a.e.a_2.b, position);
				
				// Hide the loading indicator and refresh the list after a fixed delay
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						// Image loading is re-enabled before the redraw, so rows fetch their
						// images again.
						adapter.suppressImageLoad = false;
						adapter.notifyDataSetChanged();
					}
				}, 3000);
			}
		});
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
		// item has to be a DeviceStatus here. Its volume goes into the query, and then the joined
		// filter becomes q.value with filtered set to true.
		TrackQuery q = new TrackQuery(true, ((DeviceStatus) item).volume, 1, 2);
		q.value = filter;
		q.filtered = true;
		MusicLoader loader = MusicLoader.getInstance();
		loader.loadWithQuery(q, loadCallback);
	}
	
	final ListCallback loadCallback = new ListCallback() {
		
		@Override
		public void onListLoaded(List<AlbumInfo> items) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			Message m = Message.obtain();
			m.what = 1;
			m.obj = items;
			// The list goes to handler, so the adapter and scroll listener are set up on the
			// handler's thread.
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
	 * Bound to the looper of the thread that creates the fragment; only what == 1 builds the
	 * adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1) {
				adapter = new TrackListAdapter(getActivity(), (List<AlbumInfo>) msg.obj);
				listView.setAdapter(adapter);
				listView.setOnScrollListener(scrollListener);
			}
		};
	};
	
	/**
	 * lastVisible is exclusive: firstVisibleItem 0 with visibleItemCount 7 gives 0 and 7, which
	 * covers rows 0 to 6.
	 */
	int firstVisible, lastVisible;
	
	OnScrollListener scrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Scrolling sets suppressImageLoad and reaching idle clears it again.
			// Reaching idle loads the visible covers.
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
		List<AlbumInfo> items = adapter.getTracks();
		ImageLoader cl = adapter.getCoverLoader();
		// With no cover loader, the visible rows get no covers.
		if (cl == null)
			return;
		
		int k = 0;
		// k counts list children from 0 and i counts items from firstVisible: for 3 and 9,
		// children 0 to 5 show items 3 to 8.
		for (int i = firstVisible; i < lastVisible; i++, k++) {
			View pv = listView.getChildAt(k);
			ImageView iv = (ImageView) pv.findViewById(R.id.iv_icon);
			cl.load(iv, items.get(i));
		}
	}
	
	public void onResume() {
		super.onResume();
	}
	
	private void loadCoverArt() {
		// Cover URLs for every song are resolved on a new thread, and then a single redraw is
		// posted through handler.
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
