/*
 * Shows one artist's locally scanned tracks as a list sorted by track number. onCreateView builds
 * or reuses the root view and wires its controls; onActivityCreated then installs a
 * MusicListAdapter2 and a paged TrackQuery for the artist and calls loadData. requestSongs calls
 * MediaScanner.browseTracks and waits for its result. It appends the rows to the adapter's
 * existing list, records pinyin for each row in the class-wide pinyinCache, sorts, advances the
 * query page and posts the list update to the handler. Item taps open an options dialog, item
 * actions start playback, and a fragment-hide event redraws the current data.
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

public class ArtistDetailsFragment extends BaseContentFragment {

	/**
	 * Shared by every instance of this class and accessed through a synchronized wrapper; maps a
	 * title, artist or album string to its pinyin, is filled by cacheTitles and is never cleared
	 * here.
	 */
	private static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<String, String>());

	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private TextView emptyView = null;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment; requestSongs and refreshAfterHide use it to defer adapter updates.
	 */
	private Handler handler = new Handler();
	private ImageLoader iconLoader = null;

	private Resources resources = null;
	/**
	 * Latest merged and sorted list from requestSongs; the posted update reads this field when it
	 * runs, so it shows whatever list the most recent request left here.
	 */
	private List<AlbumInfo> songs = null;
	/**
	 * Must be set through setArtist before the view is created and must not be null: initViews
	 * upper-cases it for the title and onActivityCreated builds the query from it.
	 */
	private String artist = "";
	/**
	 * Built in onActivityCreated; requestSongs advances its page field and cacheTitles reads its
	 * mode field to choose which text to convert.
	 */
	private TrackQuery request = null;

	public void setArtist(String artist) {
		this.artist = artist;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the view is recreated the old root is reused; it is first detached from its
		// previous parent, because a View that still has a parent cannot be added to another one.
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
		// The adapter must be set before loadData, since requestSongs returns without loading when
		// getSongAdapter finds none; createAdapter also takes iconLoader, which initViews already
		// built in onCreateView.
		listView.setAdapter(createAdapter());
		// Single quotes in the name are doubled, so O'Brien is queried as O''Brien.
		request = new TrackQuery(true, 50, 1, 0, artist.replace("'", "''"),
				true);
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
		// The empty message stays hidden until a load finishes with no rows.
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
		// Callback a only closes the load-more indicator; callback b runs loadData again, which
		// appends the next page when the previous load returned rows.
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

				if (adapter == null)
					return;

				adapter.setScrolling(true);
			}

			@Override
			public void onItemVisible(AbsListView view, int visibleCount) {
				MusicListAdapter2 adapter = getSongAdapter();
				if (adapter == null)
					return;
				// The index passed as visibleCount serves as the row position, both to find the
				// row's icon view and to fetch its item.
				ImageView icon = RefreshFragment.findImageViewByTag(listView, visibleCount, R.id.vicon);
				if (icon != null) {
					AlbumInfo item = (AlbumInfo) adapter.getItem(visibleCount);
					iconLoader.displayImage(item, icon, adapter.getDefaultIcon(), null);
				}
			}

			@Override
			public void onScrollChanged(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
			}
		});
	}

	private void loadData() {
		WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
		requestSongs();
	}

	/**
	 * Fill data.
	 * 
	 */
	private void requestSongs() {
		// Pending icon loads are cancelled before the list is rebuilt.
		cancelLoading();

		final MusicListAdapter2 adapter = getSongAdapter();
		if (adapter == null) {
			return;
		}

		Collection<AlbumInfo> t_result = MediaScanner.browseTracks(request);

		WAApplication.instance.showLoading(getActivity(), false, null);

		List<AlbumInfo> dt = adapter.getData();
		List<AlbumInfo> newData = new ArrayList<AlbumInfo>();
		// When the adapter already holds rows, that same list is extended and sorted in place
		// rather than copied; with no rows a fresh list is used.
		if (dt != null && dt.size() > 0) {
			newData = dt;
		}

		if (t_result != null) {
			newData.addAll(t_result);
			cacheTitles(t_result);
		}

		// getSongComparator is protected, so a subclass may return null to keep the merged list in
		// scan order.
		Comparator<AlbumInfo> cmp = getSongComparator();
		if (cmp != null) {
			Collections.sort(newData, cmp);
		}
		songs = newData;

		// The page advances only when rows came back; an empty or null result leaves it unchanged,
		// so the next load asks for the same page.
		if (t_result != null && t_result.size() > 0) {
			request.page++;
		}

		adapter.setScrolling(false);
		// Runs on the handler's thread: the selection returns to the top, the list is redrawn, the
		// load-more indicator closes and the empty message shows only when there are no rows.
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

	@SuppressWarnings("unchecked")
	protected Comparator<AlbumInfo> getSongComparator() {
		return new Comparator<AlbumInfo>() {

			@Override
			public int compare(AlbumInfo arg0, AlbumInfo arg1) {
				return compareTracks(arg0, arg1);
			}

			public int compareTracks(AlbumInfo arg0, AlbumInfo arg1) {
				// Numeric order by track: "9" sorts before "10". A null or non-numeric track sorts
				// after every numeric one.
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
	 * Save the converted title, artist or album name (chosen by the query's
	 * search type) in pinyinCache.
	 * 
	 * @param result
	 *            source data.
	 */
	private void cacheTitles(Collection<AlbumInfo> result) {
		// Each key is looked up first in pinyinCache, then through PinyinDao, and only then
		// converted with CipherUtil.toPinyin, whose result is also saved through PinyinDao. Cached
		// keys are skipped; a null pinyin is not cached, so it is tried again on a later load.
		for (AlbumInfo t : result) {
			if (request == null) {
				continue;
			}
			if (t == null) {
				continue;
			}

			String key = null;
			int type = request.mode;
			// Mode 2 uses the title, 0 the artist and 1 the album; any other mode yields no key
			// and the row is skipped.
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

		// The whole list and the tapped index go to PlaybackService, so playback begins at that
		// row within the list.
		PlaybackService.playQueue(data, songs, index, new Object[0]);
	}

	public void onSongClicked(int position, List<AlbumInfo> songs) {
		showSongs(songs, position);

		setCollectOptionEnabled(false);
		updateFavoriteOption();

		AlbumInfo item = songs.get(position);

		// The artist option is enabled only for a non-null, non-blank name that is not <UNKNOWN>
		// in any letter case; "<unknown>" or "  " disables it, and the album check below follows
		// the same rule.
		if (item.artist != null && !item.artist.toUpperCase().equals("<UNKNOWN>") && item.artist.trim().length() != 0) {
			setArtistOptionEnabled(true);
		} else {
			setArtistOptionEnabled(false);
		}

		if (item.album != null && !item.album.toUpperCase().equals("<UNKNOWN>") && item.album.trim().length() != 0) {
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
	 * With header or footer views the list wraps its adapter in a HeaderViewListAdapter, so the
	 * inner one is unwrapped. The list must hold a MusicListAdapter2 for the cast to work. Returns
	 * null before listView exists or when no adapter is set.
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

	private void cancelLoading() {
		if (iconLoader != null) {
			iconLoader.cancelAll();
		}
	}

	/**
	 * Redraws the adapter's current data without querying again and sets the empty message to
	 * match.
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
			// Only a fragment-hide event triggers the redraw; other messages and non-EventMessage
			// data are ignored.
			if (msg.getType() == EventType.TYPE_FRAGMENT_HIDE) {
				refreshAfterHide();
			}
		}
	}

}
