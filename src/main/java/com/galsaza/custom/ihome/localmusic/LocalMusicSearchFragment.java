/*
 * Searches the local music library as the user types and shows up to three matching songs, artists
 * and albums, each with a "more" link to the full list. Each accepted text change starts a
 * background thread that runs the song, artist and album searches in turn. Each search browses
 * MediaScanner only while its library list is null or empty, caches pinyin sort keys and sorts the
 * list. It then posts a case-insensitive substring filter on the current input to the UI thread,
 * fills its adapter and spawns a thread that sets cover URLs. Each filter reports its match count
 * to resultHandler, which toggles that section's views and refreshes the empty message once all
 * three sections have reported.
 */
package com.galsaza.custom.ihome.localmusic;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.api.image.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.LocalMusicSearchAdapter;
import com.galsaza.custom.ihome.cloud.PlaylistQueueHelper;
import com.galsaza.model.AlbumInfo;
import com.galsaza.storage2.PinyinDao;
import com.galsaza.utils.InputValidator;
import com.galsaza.utils.crypto.CipherUtil;
import com.galsaza.utils.crypto.PinyinComparator;
import com.galsaza.view.ClearEditText;
import com.galsaza.view.dlg.ToastDialog;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.mymusic.pinyin.PinyinHelper;
import com.galsaza.model.menu.EventMessage;
import org.ixletra.media.MediaScanner;
import org.ixletra.media.TrackQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class LocalMusicSearchFragment extends BaseContentFragment {
	/**
	 * Maps a title, artist or album string to its pinyin sort key. It is static and synchronized,
	 * so every instance shares it: search threads write it while the comparators read it.
	 */
	public static final Map<String, String> pinyinCache = Collections
			.synchronizedMap(new HashMap<String, String>());
	private PinyinHelper pinyinConverter;
	protected TextView emptyView = null;
	protected Handler uiHandler = new Handler();
	private ListView songListView;
	private ListView artistListView;
	private ImageLoader thumbnailLoader = null;
	private Resources resources = null;
	private Button backButton = null;
	private TextView cancelView = null;
	private ClearEditText searchInput;
	private int pageCount = 0;
	private List<AlbumInfo> songResults = null;
	private List<AlbumInfo> artistResults = null;
	private List<AlbumInfo> albumResults = null;
	/** The whole library as queried once; each search filters these, the results above hold its matches. */
	private List<AlbumInfo> songLibrary = null;
	private List<AlbumInfo> artistLibrary = null;
	private List<AlbumInfo> albumLibrary = null;
	private ViewGroup contentLayout = null;
	private ListView albumListView = null;
	private TextView songMoreView;
	private TextView artistMoreView;
	private TextView albumMoreView;
	/**
	 * While true, onTextChanged returns before any validation or search.
	 */
	private boolean suppressTextChange = false;
	private boolean searchRunning = false;
	/**
	 * Count the section reports resultHandler has received since the last empty-state refresh; all
	 * three are reset to zero together.
	 */
	private int songLoadCount;
	private int artistLoadCount;
	private int albumLoadCount = 0;
	private TrackQuery songQuery;
	private TrackQuery artistQuery;
	private TrackQuery albumQuery;
	private LocalMusicSearchAdapter songAdapter;
	private LocalMusicSearchAdapter artistAdapter;
	private LocalMusicSearchAdapter albumAdapter;
	private boolean initialized = false;
	/**
	 * msg.what picks the section (0 songs, 1 artists, 2 albums), arg1 is the visibility for that
	 * section's container and arg2 is its match count. The "more" link shows only above three
	 * matches because the preview list holds at most three; arg2 = 5 shows it, arg2 = 3 hides it.
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				songLoadCount++;
				rootView.findViewById(R.id.rl_song_more).setVisibility(msg.arg1);
				songMoreView.setVisibility(msg.arg2 > 3 ? View.VISIBLE : View.GONE);
				break;
			case 1:
				artistLoadCount++;
				rootView.findViewById(R.id.rl_artist_more).setVisibility(msg.arg1);
				artistMoreView.setVisibility(msg.arg2 > 3 ? View.VISIBLE : View.GONE);
				break;
			case 2:
				albumLoadCount++;
				rootView.findViewById(R.id.rl_album_more).setVisibility(msg.arg1);
				albumMoreView.setVisibility(msg.arg2 > 3 ? View.VISIBLE : View.GONE);
				break;
			}
			// Waits until songs, artists and albums have each reported, so the empty message
			// reflects all three lists; after messages 0 and 1 alone nothing happens until 2
			// arrives.
			if (songLoadCount > 0 && artistLoadCount > 0 && albumLoadCount > 0) {
				updateEmptyState();
				songLoadCount = 0;
				artistLoadCount = 0;
				albumLoadCount = 0;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pinyinConverter = PinyinHelper.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An already inflated view is kept, but views are looked up and listeners bound again on
		// every call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_local_music_search, null);
		}
		initViews();
		bindListeners();
		applyTheme();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The song query is given the audio-file count where the artist and album queries are
		// given 50. All three queries are created here, after the view exists, and the searches
		// read them later.
		int count = MediaScanner.countAudioFiles();
		songQuery = new TrackQuery(true, count, 1, 2);
		artistQuery = new TrackQuery(true, 50, 1, 0);
		albumQuery = new TrackQuery(true, 50, 1, 1);
	}

	@Override
	public void initViews() {
		resources = WAApplication.instance.getResources();
		emptyView = (TextView) rootView.findViewById(R.id.emtpy_textview);
		emptyView.setTextColor(WAApplication.resources.getColor(R.color.ihome_text_black));
		songMoreView = (TextView) rootView.findViewById(R.id.tv_song_more);
		artistMoreView = (TextView) rootView.findViewById(R.id.tv_artist_more);
		albumMoreView = (TextView) rootView.findViewById(R.id.tv_album_more);
		contentLayout = (ViewGroup) rootView.findViewById(R.id.line_content);
		songListView = (ListView) rootView.findViewById(R.id.list_view_song);
		artistListView = (ListView) rootView.findViewById(R.id.list_view_artist);
		albumListView = (ListView) rootView.findViewById(R.id.list_view_album);
		setEmptyText(rootView, resources.getString(R.string.txt_msg_search_empty));
		setEmptyVisible(false);

		thumbnailLoader = new ImageLoader(getActivity());
		// cancelThumbnailLoads cancels this loader's pending work before each artist and album
		// search.
		thumbnailLoader.setImageSize(120, 120);

		initSearchField();
	}

	/**
	 * init search field
	 */
	private void initSearchField() {
		backButton = (Button) rootView.findViewById(R.id.btn_back);
		cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
		searchInput = (ClearEditText) rootView.findViewById(R.id.et_input);
		searchInput.setVisibility(View.VISIBLE);
		// Focusing the field and toggling the soft keyboard lets the user type at once on opening
		// the page.
		searchInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void bindListeners() {

		cancelView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				FragmentHelper.popBackStack2(getActivity());
			}
		});
		// Each "more" handler passes the full filtered list from the last search, not the
		// three-item preview, to the next page.
		songMoreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SongsFragment frag = new SongsFragment();
				frag.setItems(songResults);
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
		artistMoreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArtistsFragment frag = new ArtistsFragment();
				frag.setItems(artistResults);
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
		albumMoreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlbumsFragment frag = new AlbumsFragment();
				frag.setItems(albumResults);
				FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		searchInput.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only hides the keyboard; searching is driven by text changes. Returning
				// false lets the field handle the key as well.
				if (keyCode == KeyEvent.KEYCODE_ENTER)
					hideKeyboard();
				return false;
			}

		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (suppressTextChange)
					return;
				String key = s.toString();
				// Blank input and input rejected by InputValidator each show a toast and start no
				// search, so the previous results stay on screen. Every accepted change starts its
				// own search thread.
				if (key == null || key.trim().length() == 0) {
					WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.msg_ttpod_search_no_key));
				} else if (!InputValidator.isValid(key)) {
					WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.msg_ttpod_search_key_length_error));
				} else {
					startSearch();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Hides the soft keyboard for the search field's window when the input method manager reports
	 * it is active.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null & imm.isActive()) {
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void applyTheme() {
		afterInitData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One new thread runs the three searches in order. Each blocks on its library browse and then
	 * posts its UI work, so the UI updates run in the order songs, artists, albums.
	 */
	private void startSearch() {

		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {

				searchSongs();
				searchArtists();
				searchAlbums();

			}

		});
		th.start();

	}

	/**
	 * Runs on the search thread and builds a new adapter on every search. A null browse result
	 * leaves songLibrary as it was, and an existing list is refilled in place rather than
	 * replaced.
	 */
	private void searchSongs() {
		songAdapter = new LocalMusicSearchAdapter(getActivity());
		// The library is queried only while this list is null or empty; every search filters it.
		if (songLibrary == null || songLibrary.isEmpty()) {
			Collection<AlbumInfo> stuff = MediaScanner.browseTracks(songQuery);
			if (stuff != null) {
				List<AlbumInfo> results = new ArrayList<AlbumInfo>();
				results.addAll(stuff);

				// Keys must be cached before sorting, because the comparator looks titles up in
				// pinyinCache and uses PinyinComparator only when either title has no cached key.
				cachePinyinKeys(songQuery, stuff);
				Comparator<AlbumInfo> c = songComparator();
				if (c != null)
					Collections.sort(results, c);

				if (songLibrary == null) {
					songLibrary = results;
				} else {
					songLibrary.clear();
					songLibrary.addAll(results);
				}
			}
		}

		uiHandler.post(new Runnable() {
			public void run() {
				// Passing false to showLoading hides the loading indicator.
				WAApplication.instance.showLoading(getActivity(), false, null);
				List<AlbumInfo> datas = new ArrayList<AlbumInfo>();

				// filter by the search keyword
				String Key = searchInput.getText().toString();
				// An empty key or an empty library gives no matches. Matching is a
				// case-insensitive substring test on the title: key "Lo" matches "Hello" because
				// "hello" contains "lo".
				if (!TextUtils.isEmpty(Key) && songLibrary != null && songLibrary.size() > 0) {

					for (AlbumInfo info : songLibrary) {
						if (!TextUtils.isEmpty(info.getTitle())
								&& info.getTitle().toLowerCase().indexOf(Key.toLowerCase()) != -1) {
							datas.add(info);

						}
					}

				}

				songAdapter.setMode(0);
				// songResults keeps every match for the "more" page, while the adapter gets at
				// most the first three.
				List<AlbumInfo> groupByLeter = groupByInitial(datas);
				songResults = groupByLeter;
				// subList returns a view backed by groupByLeter, not a copy.
				songAdapter.setItems(groupByLeter.size() > 3 ? groupByLeter.subList(0, 3) : groupByLeter);

				songAdapter.suppressImageLoad = false;
				songAdapter.notifyDataSetChanged();

				Message msg = Message.obtain();
				msg.what = 0;
				// Reports the song section's container visibility in arg1 and its match count in
				// arg2 to resultHandler.
				msg.arg1 = groupByLeter.size() > 0 ? View.VISIBLE : View.GONE;
				msg.arg2 = groupByLeter.size();
				resultHandler.sendMessage(msg);
				bindAdapterListeners(songAdapter);
				songListView.setAdapter(songAdapter);

				// Cover URLs are resolved for the whole song result list, not only the three rows
				// shown.
				fillSongCovers();
			}
		});
	}

	/**
	 * The list is captured when the method is called, so a later search that replaces songResults
	 * does not change the list this thread walks. After each item's albumArtUri is set, the
	 * refresh goes to whatever adapter songAdapter holds at that moment.
	 */
	private void fillSongCovers() {
		final List<AlbumInfo> items = songResults;
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < items.size(); i++) {
					String coverUrl = MediaUtils.getCoverUrl(items.get(i));
					items.get(i).albumArtUri = coverUrl;
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						songAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		th.start();
	}

	private void searchArtists() {
		// Pending thumbnail loads are cancelled before new artist rows replace the old ones.
		cancelThumbnailLoads();
		artistAdapter = new LocalMusicSearchAdapter(getActivity());
		// A null browse result leaves an empty list, so the next search browses again.
		if (artistLibrary == null || artistLibrary.isEmpty()) {
			Collection<AlbumInfo> stuff = MediaScanner.browseTracks(artistQuery);
			List<AlbumInfo> results = new ArrayList<AlbumInfo>();
			if (stuff != null) {
				results.addAll(stuff);
				cachePinyinKeys(artistQuery, stuff);
			}
			Comparator<AlbumInfo> c = artistComparator();
			if (c != null)
				Collections.sort(results, c);
			artistLibrary = results;
		}
		uiHandler.post(new Runnable() {
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
				List<AlbumInfo> datas = new ArrayList<AlbumInfo>();
				// filter by the search keyword
				String Key = searchInput.getText().toString();
				// Artists match by case-insensitive substring on the artist name. Unlike songs,
				// they are not grouped by initial.
				if (!TextUtils.isEmpty(Key) && artistLibrary.size() > 0) {

					for (AlbumInfo info : artistLibrary) {
						if (!TextUtils.isEmpty(info.getArtist())
								&& info.getArtist().toLowerCase().indexOf(Key.toLowerCase()) != -1) {
							datas.add(info);

						}
					}

				}

				artistResults = datas;
				artistAdapter.setMode(1);
				artistAdapter.setItems(datas.size() > 3 ? datas.subList(0, 3) : datas);

				artistAdapter.notifyDataSetChanged();
				artistAdapter.suppressImageLoad = false;
				Message msg = Message.obtain();
				msg.what = 1;
				msg.arg1 = datas.size() > 0 ? View.VISIBLE : View.GONE;
				msg.arg2 = datas.size();
				resultHandler.sendMessage(msg);
				bindAdapterListeners(artistAdapter);
				artistListView.setAdapter(artistAdapter);

				// As with songs, the cover thread walks the full artist result list.
				fillArtistCovers();
			}
		});
	}

	private void fillArtistCovers() {
		final List<AlbumInfo> items = artistResults;
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < items.size(); i++) {
					String coverUrl = MediaUtils.getCoverUrl(items.get(i));
					items.get(i).albumArtUri = coverUrl;
				}
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						artistAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		th.start();
	}

	private void searchAlbums() {
		cancelThumbnailLoads();
		albumAdapter = new LocalMusicSearchAdapter(getActivity());
		if (albumLibrary == null || albumLibrary.isEmpty()) {
			Collection<AlbumInfo> stuff = MediaScanner.browseTracks(albumQuery);
			List<AlbumInfo> results = new ArrayList<AlbumInfo>();
			if (stuff != null) {
				results.addAll(stuff);
				cachePinyinKeys(albumQuery, stuff);
			}
			Comparator<AlbumInfo> c = albumComparator();
			if (c != null)
				Collections.sort(results, c);
			albumLibrary = results;

			// A non-empty browse advances the album query's page. albumLibrary is then non-empty,
			// so later searches reuse it without browsing again.
			if ((stuff != null) && (stuff.size() > 0)) {
				albumQuery.page++;
			}
		}
		uiHandler.post(new Runnable() {
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
				List<AlbumInfo> datas = new ArrayList<AlbumInfo>();
				// filter by the search keyword
				String Key = searchInput.getText().toString();
				if (!TextUtils.isEmpty(Key) && albumLibrary.size() > 0) {

					for (AlbumInfo info : albumLibrary) {
						if (!TextUtils.isEmpty(info.getAlbum())
								&& info.getAlbum().toLowerCase().indexOf(Key.toLowerCase()) != -1) {
							datas.add(info);

						}
					}

				}
				albumResults = datas;

				albumAdapter.setMode(2);
				albumAdapter.setItems(datas.size() > 3 ? datas.subList(0, 3) : datas);
				albumAdapter.notifyDataSetChanged();
				albumAdapter.suppressImageLoad = false;
				Message msg = Message.obtain();
				msg.what = 2;
				msg.arg1 = datas.size() > 0 ? View.VISIBLE : View.GONE;
				msg.arg2 = datas.size();
				resultHandler.sendMessage(msg);
				bindAdapterListeners(albumAdapter);
				albumListView.setAdapter(albumAdapter);

				// As with songs, the cover thread walks the full album result list.
				fillAlbumCovers();
			}
		});
	}

	private void fillAlbumCovers() {
		final List<AlbumInfo> items = albumResults;
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < items.size(); i++) {
					String coverUrl = MediaUtils.getCoverUrl(items.get(i));
					items.get(i).albumArtUri = coverUrl;
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						albumAdapter.notifyDataSetChanged();
					}
				});

			}
		});
		th.start();
	}

	/**
	 * Shows a please-wait indicator and queues the given items starting at index through
	 * PlaylistQueueHelper. The indicator is hidden after a fixed 3000 ms, not when queuing
	 * finishes.
	 */
	protected void playTracks(int index, List<AlbumInfo> items) {
		final org.teleal.cling.support.b.a.b.g.a_2 hmp = new org.teleal.cling.support.b.a.b.g.a_2();
		hmp.j = org.teleal.cling.support.b.a.e.a_2.b;
		hmp.k = org.teleal.cling.support.b.a.e.a_2.b;
		hmp.l = "";
		hmp.r = false;
		WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
		PlaylistQueueHelper.addItemsToQueue(items, org.teleal.cling.support.b.a.e.a_2.b,
				org.teleal.cling.support.b.a.e.a_2.b, index);
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 3000);
	}

	/**
	 * Hands the list and position to showSongs, disables collecting, refreshes the favorite option
	 * and opens the options dialog anchored on songListView. The artist and album options are
	 * enabled only when the field is non-null, not blank and not "<UNKNOWN>" in any letter case;
	 * "<unknown>" uppercases to "<UNKNOWN>" and disables the option.
	 */
	public void selectTrack(int position, List<AlbumInfo> items) {
		showSongs(items, position);
		setCollectOptionEnabled(false);
		updateFavoriteOption();
		AlbumInfo track = items.get(position);

		if ((track.artist == null) || (track.artist.toUpperCase().equals("<UNKNOWN>"))
				|| (track.artist.trim().length() == 0)) {
			setArtistOptionEnabled(false);
		} else {
			setArtistOptionEnabled(true);
		}
		if ((track.album == null) || (track.album.toUpperCase().equals("<UNKNOWN>"))
				|| (track.album.trim().length() == 0)) {
			setAlbumOptionEnabled(false);
		} else {
			setAlbumOptionEnabled(true);
		}
		showOptionsDialog(songListView);
	}

	/**
	 * actionId 0 plays the items from position. Action 1 opens a detail page in mode 2 titled with
	 * the item's artist, and action 2 opens one in mode 3 titled with its album. Other ids do
	 * nothing, and a plain row tap goes to selectTrack.
	 */
	private void bindAdapterListeners(LocalMusicSearchAdapter adapter) {
		if (adapter == null)
			return;
		adapter.setActionListener(new LocalMusicSearchAdapter.OnItemActionListener() {
			@Override
			public void onItemAction(int position, int actionId, List<AlbumInfo> items) {
				if (actionId == 0) {
					playTracks(position, items);
				} else if (actionId == 1) {
					LocalMusicDetailFragment frag = new LocalMusicDetailFragment();
					frag.setTitle(items.get(position).artist);
					frag.setMode(2);
					FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
				} else if (actionId == 2) {
					LocalMusicDetailFragment frag = new LocalMusicDetailFragment();
					frag.setTitle(items.get(position).album);
					frag.setMode(3);
					FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
				}
			}
		});
		adapter.setClickListener(new LocalMusicSearchAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, List<AlbumInfo> items) {
				selectTrack(position, items);
			}
		});
	}

	private void cancelThumbnailLoads() {
		if (thumbnailLoader != null)
			thumbnailLoader.cancelAll();
	}

	/**
	 * Compares titles case-insensitively by their cached pinyin keys when both are cached, and
	 * otherwise with PinyinComparator on the raw titles.
	 */
	protected Comparator<AlbumInfo> songComparator() {
		return new Comparator<AlbumInfo>() {

			@Override
			public int compare(AlbumInfo lhs, AlbumInfo rhs) {
				return compareItems(lhs, rhs);
			}

			private int compareItems(AlbumInfo lhs, AlbumInfo rhs) {
				String k1 = pinyinCache.get(lhs.title);
				String k2 = pinyinCache.get(rhs.title);
				if ((k1 != null) && (k2 != null)) {
					return k1.compareToIgnoreCase(k2);
				} else {
					return PinyinComparator.compare(lhs.title, rhs.title);
				}
			}
		};
	}

	/**
	 * Same rule as songComparator, applied to the album field.
	 */
	protected Comparator<AlbumInfo> albumComparator() {
		return new Comparator<AlbumInfo>() {

			@Override
			public int compare(AlbumInfo lhs, AlbumInfo rhs) {
				return compareItems(lhs, rhs);
			}

			private int compareItems(AlbumInfo lhs, AlbumInfo rhs) {
				String k1 = pinyinCache.get(lhs.album);
				String k2 = pinyinCache.get(rhs.album);
				if ((k1 != null) && (k2 != null)) {
					return k1.compareToIgnoreCase(k2);
				} else {
					return PinyinComparator.compare(lhs.album, rhs.album);
				}
			}
		};
	}

	/**
	 * Same rule as songComparator, applied to the artist field.
	 */
	protected Comparator<AlbumInfo> artistComparator() {
		return new Comparator<AlbumInfo>() {

			@Override
			public int compare(AlbumInfo lhs, AlbumInfo rhs) {
				return compareItems(lhs, rhs);
			}

			private int compareItems(AlbumInfo lhs, AlbumInfo rhs) {
				String k1 = pinyinCache.get(lhs.artist);
				String k2 = pinyinCache.get(rhs.artist);
				if ((k1 != null) && (k2 != null)) {
					return k1.compareToIgnoreCase(k2);
				} else {
					return PinyinComparator.compare(lhs.artist, rhs.artist);
				}
			}
		};
	}

	/**
	 * Resolves a sort key for each track's title, artist or album, chosen by query.mode: 2 is
	 * title, 0 is artist, 1 is album. Null tracks, null keys and keys already cached are skipped.
	 * The persistent PinyinDao is consulted first. A newly derived value is saved there before it
	 * goes into the memory cache, and a null result is never cached.
	 */
	private void cachePinyinKeys(TrackQuery query, Collection<AlbumInfo> tracks) {
		for (AlbumInfo track : tracks) {
			if (query == null || track == null) {
				continue;
			}
			String k = null;
			if (query.mode == 2) {
				k = track.title;
			} else if (query.mode == 0) {
				k = track.artist;
			} else if (query.mode == 1) {
				k = track.album;
			}
			// Strings already in the cache, including those cached by another instance, skip both
			// the database read and conversion.
			if ((k != null) && (!pinyinCache.containsKey(k))) {
				String p = PinyinDao.getPinyin(k);
				if (p == null) {
					p = CipherUtil.toPinyin(k, "");
					if (p != null) {
						PinyinDao.savePinyin(k, p);
					}
				}
				if (p != null) {
					pinyinCache.put(k, p);
				}
			}
		}
	}

	/**
	 * Updates the passed items in place and returns a new list holding the same objects in the
	 * same order; null input gives null. Each item's sort title is set to its title. Its initial
	 * is the first pinyin letter uppercased when it is A to Z and "#" otherwise: a pinyin starting
	 * with "a" gives "A", one starting with a digit gives "#".
	 */
	private List<AlbumInfo> groupByInitial(List<AlbumInfo> tracks) {
		if (tracks == null)
			return null;
		List<AlbumInfo> groupedTracks = new ArrayList<AlbumInfo>();
		for (int i = 0; i < tracks.size(); i++) {
			AlbumInfo item = tracks.get(i);
			item.setSortTitle(tracks.get(i).getTitle());
			// first letter of the title's pinyin
			String initailValue = pinyinConverter.toPinyin(tracks.get(i).getTitle()).substring(0, 1).toUpperCase();
			if (initailValue.matches("[A-Z]")) {
				item.setInitial(initailValue.toUpperCase());
			} else {
				item.setInitial("#");
			}
			groupedTracks.add(item);
		}
		return groupedTracks;
	}

	/**
	 * Posted to the UI thread. The empty message shows only when the song, artist and album result
	 * lists are all null or empty.
	 */
	private void updateEmptyState() {
		if (uiHandler == null)
			return;

		uiHandler.post(new Runnable() {
			public void run() {
				boolean empty = ((songResults == null) || (songResults.isEmpty()));
				empty &= ((artistResults == null) || (artistResults.isEmpty()));
				empty &= ((albumResults == null) || (albumResults.isEmpty()));
				if (empty) {
					setEmptyVisible(true);
				} else {
					setEmptyVisible(false);
				}
			}
		});
	}

	@Override
	public void update(final Observable observable, final Object data) {
		// Only EventMessage notifications are inspected, and their types lead to no action.
		if (data instanceof EventMessage) {
			final EventMessage message = (EventMessage) data;
			switch (message.getType()) {
			case TYPE_FRAGMENT_HIDE:
				break;
			default:
				break;
			}

		}
	}

	private void afterInitData() {
	}
}
