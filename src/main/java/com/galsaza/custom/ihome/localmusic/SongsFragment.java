/*
 * Lists tracks supplied through setItems, with a letter side bar and cover loading that runs once
 * scrolling stops. Tapping a track shows a wait indicator and passes the adapter's full track list
 * and the tapped index to PlaylistQueueHelper.addItemsToQueue. The handler hides the indicator
 * after a fixed three seconds, whatever the outcome of queueing. The root view is inflated once
 * and reused, while initViews and setListeners run on every onCreateView.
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
import com.galsaza.custom.ihome.cloud.PlaylistQueueHelper;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.custom.ihome.image.ImageLoader;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.SideBar;

import java.util.ArrayList;
import java.util.List;

public class SongsFragment extends LocalMusicBaseFragment {

	private View rootView;
	
	private ListView listView;
	private View sideBarLayout;
	private SideBar sideBar;
	private TextView dialogView;

	private TrackListAdapter adapter;
	
	/**
	 * Filled by setItems before onCreateView; a null list becomes an empty one in initViews.
	 */
	private List<AlbumInfo> items;
	
	/**
	 * Processes no messages itself; it is used only to run the delayed hide of the wait indicator
	 * on the thread that created the fragment.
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
	 * Children are indexed from zero at the first visible row, so with firstVisible 10 and
	 * lastVisible 14, positions 10 to 13 go to children 0 to 3. Returns early when the adapter has
	 * no cover loader.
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
			// Exclusive end of the visible range, read later by loadVisibleIcons when scrolling
			// goes idle.
			lastVisible = firstVisibleItem + visibleItemCount;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the view inflated earlier, so the layout is built only once per fragment
		// instance.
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
	}
	
	private void initViews() {
		listView = (ListView)rootView.findViewById(R.id.list_view);
		sideBarLayout = rootView.findViewById(R.id.rl_sidebar);
		sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
		sideBar.setSideTextColor(WAApplication.resources.getColor(R.color.ihome_text_black));
		dialogView = (TextView) rootView.findViewById(R.id.dialog);
		
		// Makes sure the adapter never receives null when setItems was not called.
		if (items == null) {
			items = new ArrayList<>();
		}
		
		adapter = new TrackListAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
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
				// A blank letter has no first character to search on, so nothing happens.
				if (StringUtils.isBlank(s)) {
					return;
				}
				// Looks up the first track under this letter; -1 leaves the list where it is.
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
				// The indicator is shown before queueing and hidden by a fixed delay, not by a
				// completion callback.
				WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
				// The adapter's whole track list is passed along with trackIndex, the tapped row's
				// position in that list; the two middle arguments are the same constant.
				PlaylistQueueHelper.addItemsToQueue(adapter.getTracks(), org.teleal.cling.support.b.a.e.a_2.b,
						org.teleal.cling.support.b.a.e.a_2.b, trackIndex);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs on the handler's thread 3000 ms after the tap.
						WAApplication.instance.showLoading(getActivity(), false, null);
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

}
