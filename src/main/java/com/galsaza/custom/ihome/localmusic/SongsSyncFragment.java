/*
 * Loads its own track list instead of taking one from the caller. onActivityCreated shows a wait
 * indicator and asks MusicLoader for the default list, which arrives in songsListener. The
 * listener sends message 1 so the handler builds and attaches the adapter, then starts
 * loadCoverArts. loadCoverArts fills each track's albumArtUri through MediaUtils.getCoverUrl on a
 * background thread and posts a refresh. The adapter stays null until message 1 is handled, which
 * is why the side bar checks for it.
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
import com.galsaza.view.SideBar;

import java.util.ArrayList;
import java.util.List;

public class SongsSyncFragment extends LocalMusicBaseFragment {

	private View rootView;
	
	private ListView listView;
	private View sideBarLayout;
	private SideBar sideBar;
	private TextView dialogView;

	private TrackListAdapter adapter;
	
	/**
	 * Starts empty and is replaced by the loaded list in songsListener; loadCoverArts changes the
	 * elements of whichever list is current.
	 */
	private List<AlbumInfo> items = new ArrayList<>();
	
	/**
	 * Message 1 carries the loaded list in obj. The adapter is created only here, once loading
	 * succeeds, and the scroll listener is attached at the same moment because its callbacks read
	 * adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				adapter = new TrackListAdapter(getActivity(), (List<AlbumInfo>)msg.obj);
				listView.setAdapter(adapter);
				listView.setOnScrollListener(scrollListener);
				break;
			default:
				break;
			}
		}
	};
	
	private int firstVisible;
	private int lastVisible;
	/**
	 * Children count from zero at firstVisible, so with firstVisible 2 and lastVisible 6,
	 * positions 2 to 5 are loaded into children 0 to 3. Returns early when the adapter has no
	 * cover loader.
	 */
	private void loadVisibleIcons(int firstVisible, int lastVisible) {
		List<AlbumInfo> itemList = adapter.getTracks();
		ImageLoader coverLoader = adapter.getCoverLoader();
		if (coverLoader == null) {
			return;
		}
		
		int count = 0;
		for (int i = firstVisible; i < lastVisible; i++) {
			View v = listView.getChildAt(count);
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
			// Exclusive end of the visible range, matching the loop bound in loadVisibleIcons.
			lastVisible = firstVisibleItem + visibleItemCount;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept, so repeated onCreateView calls rebind the same layout.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_ihome_local_music_songs, null);
		}

		initViews();
		setListeners();
		
		setBackIcon(rootView, R.drawable.global_back1_ihome);
		setTitle(rootView, WAApplication.instance.getString(R.string.local_music_txt_002).toUpperCase());
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shown here and hidden by songsListener on both success and error.
		WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
		// songsListener is a field initializer, so it is already assigned when this call runs.
		MusicLoader.getInstance().loadDefault(songsListener);
	}
	
	private void initViews() {
		listView = (ListView)rootView.findViewById(R.id.list_view);
		sideBarLayout = rootView.findViewById(R.id.rl_sidebar);
		sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
		dialogView = (TextView) rootView.findViewById(R.id.dialog);
		sideBar.setSideTextColor(WAApplication.resources.getColor(R.color.ihome_text_black));
	}
	
	private void setListeners() {
		setupSearchButton(rootView);
		rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(final String s) {
				// adapter is null until message 1 has been handled, so letter touches before the
				// list arrives are ignored.
				if (StringUtils.isBlank(s) || adapter == null) {
					return;
				}
				final int position = adapter.findPositionByLetter(s.charAt(0));
	     		if (position != -1) {
	     			listView.setSelection(position);
	     			listView.smoothScrollToPosition(position);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int trackIndex, long id) {
				// Shown before queueing and hidden by the delayed runnable below rather than by a
				// completion callback.
				WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
				PlaylistQueueHelper.addItemsToQueue(adapter.getTracks(), org.teleal.cling.support.b.a.e.a_2.b,
						org.teleal.cling.support.b.a.e.a_2.b, trackIndex);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						// Clears the flag the scroll listener may have left set and redraws the
						// rows after the delay.
						adapter.suppressImageLoad = false;
						adapter.notifyDataSetChanged();
					}
				}, 3000);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// Resolves cover URLs off the UI thread, then refreshes the list.
	private void loadCoverArts() {
		// getCoverUrl runs content queries for each track and is synchronized, so tracks resolve
		// one after another. The elements are changed in place, and since items and the adapter's
		// list are the same dataList object, the new URIs show up on the next redraw.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < items.size(); i++) {
					items.get(i).albumArtUri = MediaUtils.getCoverUrl(items.get(i));
				}
				// Posted to the same handler that already holds message 1, so the adapter exists
				// before this refresh runs.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
	
	final ListCallback songsListener = new ListCallback() {
		
		@Override
		public void onListLoaded(List<AlbumInfo> dataList) {
			// Hidden before the list is shown; covers keep loading afterwards without the
			// indicator.
			WAApplication.instance.showLoading(getActivity(), false, null);
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = dataList;
			handler.sendMessage(msg);
			// The message and this field both refer to dataList, so the adapter and loadCoverArts
			// work on one list.
			items = dataList;
			loadCoverArts();
		}

		@Override
		public void onError(String message) {
			// On error only the indicator is hidden; no adapter is created and the list stays
			// empty.
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	};

}
