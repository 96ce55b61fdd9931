/*
 * Lists the local tracks of one artist, ordered by track number, with paged loading and per-row
 * actions. onCreateView reuses or inflates the root, then wires controls; onActivityCreated
 * attaches a MusicListAdapter2 and builds a TrackQuery for the artist before the first loadData.
 * Each load asks MediaScanner for one page, merges it into the adapter's current list, caches
 * pinyin for the new rows in the shared pinyinCache, sorts and posts the refresh through the
 * handler. Taps open an options dialog, item actions queue playback, and a fragment-hide event
 * redraws without querying.
 */
package com.galsaza.view.pagesmsccontent.mymusic.local;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.adapter.AbsScrollListener;
import com.galsaza.adapter.music.MusicListAdapter2;
import com.galsaza.api.image.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menu.EventMessage;
import com.galsaza.model.menu.EventType;
import com.galsaza.service.PlaybackService;
import com.galsaza.storage2.PinyinDao;
import com.galsaza.utils.crypto.CipherUtil;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.RefreshFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.ixletra.media.MediaScanner;
import org.ixletra.media.TrackQuery;

public class LocalArtistDetailsFragment extends BaseContentFragment {
	
	/**
	 * Public and static, so any class can read or fill the same synchronized map; every instance
	 * adds to it through cacheTitles, keyed by the converted title, artist or album string.
	 */
	public static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<String, String>());
	
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	// Empty view
	protected TextView emptyView = null;
	/**
	 * Created at construction with the no-argument constructor, so posted work runs on the looper
	 * of the constructing thread.
	 */
	protected Handler handler = new Handler();
	private ImageLoader iconLoader = null;

	private Resources resources = null;
	/**
	 * Holds the merged list from the latest requestSongs; the posted refresh reads it at run time
	 * rather than capturing it.
	 */
	private List<AlbumInfo> songs = null;
	/**
	 * Set via setArtist before the view exists; it feeds the upper-cased title and the query, and
	 * a null value would fail at toUpperCase.
	 */
	private String artist = "";
	/**
	 * Created in onActivityCreated; its page is advanced after non-empty loads and its mode
	 * selects the text cacheTitles converts.
	 */
	private TrackQuery request = null;

	public void setArtist(String artist) {
		this.artist = artist;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused root is removed from its old parent first, since a View can belong to only one
		// parent at a time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_local_music_artist_details, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		initViews();
		bindListeners();
		initData();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must come before loadData: requestSongs does nothing when getSongAdapter returns null,
		// and createAdapter uses the iconLoader built earlier in initViews.
		listView.setAdapter(createAdapter());
		// Doubling each single quote turns O'Brien into O''Brien before it is placed in the query.
		request = new TrackQuery(true, 50, 1, 1,
				artist.replace("'", "''"), true);
		loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelLoading();
	}

	@Override
	public void initViews() {
		resources = WAApplication.instance.getResources();

		backButton = (Button) rootView.findViewById(R.id.vback);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.INVISIBLE);
		moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
		emptyView = (TextView) rootView.findViewById(R.id.emtpy_textview);
		
		initViews(rootView);
		
		titleView.setText(artist.toUpperCase());
		setEmptyText(rootView, resources.getString(R.string.txt_msg_search_empty));
		// Hidden at first; each completed load decides whether the empty message appears.
		setEmptyVisible(false);
		
		iconLoader = new ImageLoader(getActivity());
		iconLoader.setImageSize(120, 120);
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FragmentHelper.popBackStack2(getActivity());
			}
		});
		// a only ends the load-more indicator, while b calls loadData, which requests the query's
		// current page and so appends further rows after any load that returned some.
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.b_2() {
			@Override
			public void a(PullToRefreshLayout pullToRefreshLayout) {
				refreshLayout.loadmoreCompleted();
			}
			
			@Override
			public void b(PullToRefreshLayout arg0) {
				loadData();
			}
		});
		listView.setOnScrollListener(new AbsScrollListener() {

			@Override
			public void onScrollBusy(AbsListView view, int scrollState) {
                 MusicListAdapter2 adapter = getSongAdapter();
					
		            if(adapter==null)
		            	return;
					
		            // Marks the adapter busy while scrolling; requestSongs and refreshAfterHide
		            // clear the flag again.
		            adapter.setScrolling(true);
			}
			@Override
			public void onItemVisible( AbsListView view, int visibleCount) {
				MusicListAdapter2 adapter = getSongAdapter();
				if (adapter == null) return;
				// The argument named visibleCount is used as a row position, to locate that row's
				// icon and the adapter item whose image is displayed.
				ImageView icon = RefreshFragment.findImageViewByTag(listView, visibleCount, R.id.vicon);
				if (icon != null) {
					AlbumInfo item = (AlbumInfo) adapter.getItem(visibleCount);
					iconLoader.displayImage(item, icon, adapter.getDefaultIcon(), null);
				}
			}

			@Override
			public void onScrollChanged( AbsListView view, int firstVisible,
					int visibleCount,
					int totalCount) {

			}
		});
	}

	@Override
	public void initData() {
		// Adds nothing to the base class's initData, which onCreateView calls after bindListeners.
		super.initData();
	}

	private void loadData() {
		WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
		requestSongs();
	}

	@SuppressWarnings("unchecked")
	protected Comparator<AlbumInfo> getSongComparator() {
		return new Comparator<AlbumInfo>() {

			@Override
			public int compare(AlbumInfo arg0, AlbumInfo arg1) {
				return compareTracks(arg0, arg1);
			}

			// Orders by numeric track, so "9" comes before "10". A null track or one that is not a
			// decimal integer string sorts after every numbered track.
			public int compareTracks(AlbumInfo arg0, AlbumInfo arg1) {
				if (AlbumInfo.parseTrack(arg0.track) > AlbumInfo.parseTrack(arg1.track)) {
					return 1;
				} else if (AlbumInfo.parseTrack(arg0.track) == AlbumInfo.parseTrack(arg1.track)) {
					return 0;
				} else if (AlbumInfo.parseTrack(arg0.track) < AlbumInfo.parseTrack(arg1.track)) {
					return -1;
				}
				return 0;
			}
		};
	}

	/**
	 * Fill data.
	 * 
	 */
	private void requestSongs() {
		// Stops outstanding icon loads before the rows change.
		cancelLoading();

		final MusicListAdapter2 adapter = getSongAdapter();
		if (adapter == null) {
			return;
		}
		
		// Waits for the scan result; a null result contributes no rows, yet the list is still
		// sorted and reposted.
		final Collection<AlbumInfo> t_result = MediaScanner.browseTracks(request);

		WAApplication.instance.showLoading(getActivity(), false, null);
		
		List<AlbumInfo> dt = adapter.getData();
		List<AlbumInfo> newData = new ArrayList<AlbumInfo>();
		// If the adapter already has rows, its own list is appended to and sorted in place;
		// otherwise a new empty list collects the results.
		if (dt != null && dt.size() > 0) {
			newData = dt;
		}
		
		if (t_result != null) {
			newData.addAll(t_result);
			cacheTitles(t_result);
		}

		// Because getSongComparator is protected, a subclass returning null leaves the rows in
		// scan order.
		Comparator<AlbumInfo> cmp = getSongComparator();
		if (cmp != null) {
			Collections.sort(newData, cmp);
		}
		songs = newData;
		
		// Only a non-empty result moves to the next page, so a load that returns nothing is
		// repeated with the same page next time.
		if (t_result != null && t_result.size() > 0) {
			request.page++;
		}
		
		adapter.setScrolling(false);
		// Applied later on the handler's thread: selection goes back to row 0, the data is
		// redrawn, load-more is closed, and the empty message appears only for an empty list.
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<AlbumInfo> data = songs;
				adapter.setSelection(0);
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				adapter.setScrolling(false);
				refreshLayout.loadmoreCompleted();
				if (data != null && data.size() > 0) {
					setEmptyVisible(false);
				} else {
					setEmptyVisible(true);
				}
			}
		});
	}

	/**
	 * Save the converted title, artist or album name (chosen by the query's
	 * search type) in pinyinCache.
	 * 
	 * @param result
	 *            source data.
	 */
	private void cacheTitles(Collection<AlbumInfo> result) {
		// Order of lookup per key: pinyinCache, then PinyinDao, then CipherUtil.toPinyin, whose
		// new result is stored through PinyinDao as well. A key already cached is skipped; a null
		// pinyin is never stored, so that key is retried on later loads.
		for (AlbumInfo t : result) {
			if (request == null) {
				continue;
			}
			if (t == null) {
				continue;
			}
			
			String key = null;
			int type = request.mode;
			// Mode 2 keys on the title, 0 on the artist and 1 on the album; other modes give a
			// null key and the row is skipped.
			if (type == 2) {
				key = t.title;
			} else if (type == 0) {
				key = t.artist;
			} else if (type == 1) {
				key = t.album;
			}

			if (key == null) {
				continue;
			}
			if (pinyinCache.containsKey(key)) {
				continue;
			}
			
			String pinyin = PinyinDao.getPinyin(key);
			if (pinyin == null) {
				pinyin = CipherUtil.toPinyin(key, "");
				if (pinyin != null) {
					PinyinDao.savePinyin(key, pinyin);
				}
			}
			
			if (pinyin != null) {
				pinyinCache.put(key, pinyin);
			}
		}
	}

	protected void playFromIndex(int index, List<AlbumInfo> songs) {
		org.teleal.cling.support.b.a.b.g.a_2 data = new org.teleal.cling.support.b.a.b.g.a_2();
		data.j = org.teleal.cling.support.b.a.e.a_2.b;
		data.k = org.teleal.cling.support.b.a.e.a_2.b;
		data.l = "";
		data.r = false;

		// PlaybackService receives the full list and the chosen index, so playback starts from
		// that row.
		PlaybackService.playQueue(data, songs, index, new Object[0]);
	}

	public void onSongClicked(int position, List<AlbumInfo> songs) {
		showSongs(songs, position);

		// The collect option is always turned off for rows in this list.
		setCollectOptionEnabled(false);
		updateFavoriteOption();

		AlbumInfo item = songs.get(position);

		// Enabled only for a non-null, non-blank artist that is not <UNKNOWN> in any case;
		// "<Unknown>" and "   " both disable it. The album check below uses the same test.
		if (item.artist != null && !item.artist.toUpperCase().equals("<UNKNOWN>")
				&& item.artist.trim().length() != 0) {
			setArtistOptionEnabled(true);
		} else {
			setArtistOptionEnabled(false);
		}
		

		if (item.album != null && !item.album.toUpperCase().equals("<UNKNOWN>") 
				&& item.album.trim().length() != 0) {
			setAlbumOptionEnabled(true);
		} else {
			setAlbumOptionEnabled(false);
		}

		showOptionsDialog(listView);
	}

	private MusicListAdapter2 createAdapter() {
		MusicListAdapter2 adapter = new MusicListAdapter2(getActivity());
		adapter.setImageLoader(iconLoader);
		adapter.setOnItemClickListener(new MusicListAdapter2.OnItemClickListener() {
			@Override
			public void onItemClick(int position, List<AlbumInfo> songs) {
				onSongClicked(position, songs);
			}
		});
		adapter.setOnItemActionListener(new MusicListAdapter2.OnItemActionListener() {
			@Override
			public void onItemAction(int position, List<AlbumInfo> songs) {
				playFromIndex(position, songs);
			}
		});
		return adapter;
	}

	/**
	 * Returns the MusicListAdapter2 behind listView, unwrapping a HeaderViewListAdapter when
	 * header or footer views are present; yields null before listView exists or when no adapter is
	 * set, and expects the adapter to be a MusicListAdapter2.
	 */
	private MusicListAdapter2 getSongAdapter() {
		if (listView == null) {
			return null;
		}
		
		ListAdapter adapter = null;
		if (listView.getAdapter() instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		} else {
			adapter = listView.getAdapter();
		}
		return (MusicListAdapter2) adapter;
	}
	
	/**
	 * Called at the start of each load and from onDestroy to stop pending icon loads.
	 */
	private void cancelLoading() {
		if (iconLoader != null) {
			iconLoader.cancelAll();
		}
	}

	/**
	 * Re-renders the adapter's existing rows without a new query and updates the empty message
	 * accordingly.
	 */
	private void refreshAfterHide() {
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				final MusicListAdapter2 adapter = getSongAdapter();
				if (adapter == null) {
					return;
				}
				adapter.setScrolling(false);
				adapter.notifyDataSetChanged();
				if (adapter.getData() != null && adapter.getData().size() > 0) {
					setEmptyVisible(false);
				} else {
					setEmptyVisible(true);
				}
			}
		});
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// refresh list view
		if (data instanceof EventMessage) {
			EventMessage msg = (EventMessage) data;
			// Only fragment-hide events cause the redraw; any other message or data type is
			// ignored.
			if (msg.getType() == EventType.TYPE_FRAGMENT_HIDE) {
				refreshAfterHide();
			}
		}
	}
	
}
