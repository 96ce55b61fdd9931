/*
 * Shows one singer's songs and albums in a pull-to-refresh list below a banner header and a
 * songs/albums tab row. Songs are fetched page by page and albums in a single request, both
 * through SingerApi. Each load is guarded by isLoading, and the callbacks merge results into
 * songList or albumList, then post adapter updates through the handler. Two radio groups, one
 * scrolling inside the list and one pinned bar, mirror each other and set currentTab, which picks
 * the shown data, adapter type, pull mode and click behaviour. The singer must be set, by
 * setSinger or restored state, before onActivityCreated, which reads its fields without a null
 * check.
 */
package com.galsaza.view.pagesmsccontent.singersongs;

import config.AppConfig;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pulltorefresh.library.view.PullToRefreshBase.Mode;
import com.pulltorefresh.library.view.PullToRefreshBase.OnRefreshListener;
import com.galsaza.api.image.ImageLoader;
import com.galsaza.song.SingerApi;
import com.galsaza.adapter.TTPodListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PlayQueueRequest;
import com.galsaza.model.PlayerState;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.Song;
import com.galsaza.model.ttpod.artist.ArtistItem;
import com.galsaza.model.menu.EventMessage;
import com.galsaza.model.menu.EventType;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.images.ImageEffects;
import com.galsaza.view.pagesmsccontent.images.ImageResourceLoader;
import com.galsaza.view.pagesmsccontent.library.albums.AlbumListFragment;
import com.galsaza.view.pagesmsccontent.menu.PlaylistMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

public class SingerSongsFragment extends BaseContentFragment {
	TextView titleView;
	ImageView headerImage;
	Button backButton, playButton, presetButton;
	PTRListView listView;
	/**
	 * Shown when the list holds no rows beyond its headers and footers, and on a failed load or a
	 * missing service; updateEmptyLabel has the final say after each update.
	 */
	TextView emptyLabel = null;

	/**
	 * 缓存歌曲
	 */
	List<AlbumInfo> cachedSongs = null;

	/**
	 * 处理多线程同步数据
	 */
	Handler handler = new Handler();
	/**
	 * 歌手信息
	 */
	private ArtistItem singer = null;

	/**
	 * 当前搜索页
	 */
	private int songPage = 1;

	/**
	 * 当前专辑页
	 */
	private int albumPage = 1;

	/**
	 * 加载锁
	 */
	private boolean isLoading = false;
	/**
	 * Set by every onCreate; it tells onActivityCreated to show the loading indicator and start
	 * the first loadSongs. A view rebuilt without a new onCreate restores cachedSongs instead.
	 */
	private boolean initialLoad = false;

	/**
	 * 每页最大数目
	 */
	private final int pageSize = 50;

	/**
	 * 总的歌曲数
	 */
	private int totalCount = 0;
	/**
	 * 已加载歌曲数
	 */
	private int loadedCount = 0;

	/**
	 * Taken from the third argument of onSongs and passed on only as the playlist request's
	 * totalCount.
	 */
	private int pageTotal = 0;

	/**
	 * Rebuilt in each onActivityCreated; its pending loads are cancelled on pause and whenever the
	 * list starts to scroll.
	 */
	public ImageLoader imageLoader = null;

	/** Header Views **/
	private View tabHeaderView = null;
	/**
	 * Pinned copy of the tab row, visible only once the list has scrolled past its two header
	 * rows.
	 */
	private LinearLayout tabLayout = null;
	/**
	 * Tab group inside the list's second header row; radioGroup is the pinned copy. In both, child
	 * index equals the tab number, because selection is restored with getChildAt(currentTab).
	 */
	private RadioGroup headerRadioGroup = null;
	private RadioGroup radioGroup = null;
	private RadioButton songRadio = null;
	private RadioButton albumRadio = null;

	/**
	 * Whether the last response returned any items; a pull advances the page only when this is
	 * true, so an empty page is asked for again.
	 */
	private boolean hasSongs = false;
	private boolean hasAlbums = false;
	
	/**
	 * 0 shows songs with paging, 1 shows albums; adapter.setType receives the same number.
	 */
	private int currentTab = 0;//1专辑

	/*** 数据管理 ****/
	private List<AlbumInfo> songList = new ArrayList<AlbumInfo>();
	private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();

	private Resources resources = null;

	/**
	 * Only the singer and the song page survive state saving. Counts, lists and the album page
	 * start over.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			singer = (ArtistItem) savedInstanceState.getSerializable("singer");
			songPage = savedInstanceState.getInt("mSearchPage");
			isLoading = false;
		}
		// Also set when state is restored, so a restored fragment fetches again starting from the
		// saved songPage rather than page 1.
		initialLoad = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("singer", singer);
		outState.putInt("mSearchPage", songPage);
		isLoading = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each new view gets a fresh adapter, so rows from an earlier view come back only through
		// cachedSongs.
		listView.setAdapter(createSongAdapter());
		isLoading = false;
		TTPodListAdapter adapter = getSongAdapter();
		if (adapter == null) {
			return;
		}

		if (!initialLoad) {
			if (cachedSongs != null) {
				adapter.setType(currentTab);
				adapter.setData(cachedSongs);
				adapter.notifyDataSetChanged();

			}
			// Re-selects the saved tab in the in-list group so the radio state agrees with the
			// restored data type.
			RadioButton currentBt = (RadioButton) headerRadioGroup.getChildAt(currentTab);
			if (currentBt != null) {
				currentBt.setChecked(true);
			}
			updateEmptyLabel();
		} else {
			setLoadingVisible(true);
		}

		imageLoader = new ImageLoader(getActivity());
		// A throwaway AlbumInfo that carries the singer's image URL as album art, so the image
		// loader can fetch the banner as it would a cover; albumId 0 marks it as no real album.
		AlbumInfo para = new AlbumInfo();
		para.singerId = singer.id;
		para.artist = singer.name;
		para.creator = para.artist;
		para.albumArtUri = singer.imageUrl;
		para.albumId = 0;
        // Target width is WAApplication.instance.index, the same value initViews uses as the
        // header width, and height comes from the header dimension resource.
        imageLoader.setImageSize(WAApplication.instance.index,(int)getResources().getDimension(R.dimen.ttpod_header_height));
        headerImage.setImageResource(com.galsaza.cavalier.R.drawable.global_banner);
        imageLoader.displayImage(para,headerImage,R.drawable.global_banner,new ImageLoader.ImageLoadCallback() {

            @Override
            public void onImageLoaded(ImageView imageView, Bitmap bmp) {
                ImageEffects.setScaledBitmapAsync(imageView, bmp);
            }

            @Override
            public void onDefaultImage(ImageView imageView, int rid) {
                ImageResourceLoader.setImageWithFallback(imageView, getActivity(), rid);
            }
        });
        // Pull-to-load-more is allowed only on the songs tab while songs may remain; a totalCount
        // of 0 counts as unknown, so before the first response (0 of 0) the mode is PULL_FROM_END.
        listView.setMode(currentTab == 0 && (totalCount != loadedCount || totalCount == 0) ? Mode.PULL_FROM_END : Mode.DISABLED);
	     listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
	     titleView.setText(singer.name.toUpperCase());
		// The first fetch starts only after the adapter exists, because the callbacks drop their
		// results when getSongAdapter returns null.
		if (initialLoad) {
			initialLoad = false;
			loadSongs();
		}
	}

	/**
	 * Keeps whichever tab's rows are showing; onActivityCreated restores them under the saved
	 * currentTab.
	 */
	@Override
	public void onPause() {
		if(imageLoader != null)
			imageLoader.cancelAll();
		super.onPause();
		TTPodListAdapter adapter = getSongAdapter();
		if (adapter == null) {
			return;
		}

		cachedSongs = adapter.getData();
	}

	@Override
	public void onStop() {
		super.onStop();
		TTPodListAdapter adapter = getSongAdapter();
		if (adapter == null) {
			return;
		}
		cachedSongs = adapter.getData();
	}

	@Override
	public void initViews() {
		resources = WAApplication.instance.getResources();
		View mHeaderView = LayoutInflater.from(getActivity())
				.inflate(
						com.galsaza.cavalier.R.layout.frag_menu_content_ttpod_viewheader,
						null);
		// Header height is two fifths of the width in integer math: a width of 1080 gives 432.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				WAApplication.instance.index, (WAApplication.instance.index * 2) / 5));
		headerImage = (ImageView) mHeaderView
				.findViewById(com.galsaza.cavalier.R.id.vcontent_header_img);
		presetButton = (Button) mHeaderView
				.findViewById(com.galsaza.cavalier.R.id.vpreset);
		playButton = (Button) mHeaderView
				.findViewById(com.galsaza.cavalier.R.id.vplay);

		listView = (PTRListView) rootView
				.findViewById(com.galsaza.cavalier.R.id.vlist);
		backButton = (Button) rootView
				.findViewById(com.galsaza.cavalier.R.id.vback);
		titleView = (TextView) rootView
				.findViewById(com.galsaza.cavalier.R.id.vtitle);
		emptyLabel = (TextView) rootView.findViewById(R.id.vlabelempty);
		
		tabLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
		
		tabLayout.setVisibility(View.GONE);
		emptyLabel.setVisibility(View.GONE);

		radioGroup = (RadioGroup) rootView.findViewById(R.id.songinfo_radiogroup);
		songRadio = (RadioButton) rootView.findViewById(R.id.radio_song);
		albumRadio = (RadioButton) rootView.findViewById(R.id.radio_album);


		// The banner becomes header row 0 and the tab row, added below, becomes header row 1,
		// which the scroll listener relies on.
		listView.getRefreshableView().addHeaderView(mHeaderView);
		titleView.setText(getString(com.galsaza.cavalier.R.string.title_ttpod));
		
		//添加Tab栏（歌曲，专辑）
		tabHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_ttpod_tab_singer_songs, null);
		headerRadioGroup = (RadioGroup) tabHeaderView.findViewById(R.id.songinfo_radiogroup);
		listView.getRefreshableView().addHeaderView(tabHeaderView);
		
		headerImage.measure(0, 0);
	}

	@Override
	public void bindListeners() {
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number advances only if the previous page returned any songs, so a
				// page that came back empty is requested again. Albums are not paged: only the
				// counter moves, and the spinner is cleared on a later message, after this
				// callback returns.
				if(currentTab == 0){
					if (hasSongs) {
						songPage++;
					}
					loadSongs();
				}else if(1 == currentTab){
					if(hasAlbums){
						albumPage++;
					}
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					});
				}
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentHelper.popBackStack2(getActivity());
			}
		});

		presetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPlaylistDialog();
			}
		});

		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayback();
			}
		});
		
		// Same logic as the pinned group's listener. Cached rows are reused when present;
		// otherwise the tab's first load is started.
		headerRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == songRadio.getId()) {
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					// Unlike onActivityCreated, 0 loaded of 0 total counts as complete here and
					// turns the pull off.
					if (totalCount != loadedCount) {
						listView.setMode(Mode.PULL_FROM_END);
					} else {
						listView.setMode(Mode.DISABLED);
					}
					currentTab = 0;
					setPlayEnabled(true);
					if(songList != null && songList.size() > 0){
						updateListView(currentTab,songList);
					}else{
						loadSongs();
					}
				} else if (checkedId == albumRadio.getId()){
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					listView.setMode(Mode.DISABLED);
					setPlayEnabled(false);
					currentTab = 1;
					if(albumList != null && albumList.size() > 0){
						updateListView(currentTab,albumList);
					}else{
						loadAlbums();
					}
				}
				
				// Checking the pinned twin fires its listener, which runs the same branch once
				// more. The loop ends there, because re-checking an already checked button raises
				// no change.
				RadioButton currentBt = (RadioButton)radioGroup.getChildAt(currentTab);
				if(currentBt != null){
					currentBt.setChecked(true);
				}
			}
		});
		
		// Mirror of the in-list group's listener; at the end it syncs the in-list group instead.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == songRadio.getId()) {
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					if (totalCount != loadedCount) {
						listView.setMode(Mode.PULL_FROM_END);
					} else {
						listView.setMode(Mode.DISABLED);
					}
					currentTab = 0;
					setPlayEnabled(true);
					if(songList != null && songList.size() > 0){
						updateListView(currentTab,songList);
					}else{
						loadSongs();
					}
				} else if (checkedId == albumRadio.getId()){
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					listView.setMode(Mode.DISABLED);
					setPlayEnabled(false);
					currentTab = 1;
					if(albumList != null && albumList.size() > 0){
						updateListView(currentTab,albumList);
					}else{
						loadAlbums();
					}
				}
				
				RadioButton currentBt = (RadioButton)headerRadioGroup.getChildAt(currentTab);
				if(currentBt != null){
					currentBt.setChecked(true);
				}
			}
		});

		
		listView.getRefreshableView().setOnScrollListener(
				new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any move away from idle drops pending image loads so rows scrolled past do not
                // keep fetching.
                if(scrollState != OnScrollListener.SCROLL_STATE_IDLE){
                    imageLoader.cancelAll();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
				// Rows 0 and 1 are the banner and the in-list tab row. Once index 2 or later is
				// first, both are off screen and the pinned bar takes their place.
				if (firstVisibleItem >= 2) {
					tabLayout.setVisibility(View.VISIBLE);
				} else {
					tabLayout.setVisibility(View.GONE);
				}
            }
        });
	}

	@Override
	public void applyTheme() {
		// A build flag from AppConfig decides whether playlist presets are offered at all.
		if (AppConfig.hidePresetButton) {
			presetButton.setVisibility(View.GONE);
		} else {
			presetButton.setVisibility(View.VISIBLE);
		}
		applyColors();
	}

	@SuppressLint("ResourceAsColor") 
	private void applyColors() {
		RelativeLayout rLayout = (RelativeLayout) rootView.findViewById(R.id.vcontent);
		radioGroup.setBackgroundColor(resources.getColor(R.color.black));
		headerRadioGroup.setBackgroundColor(resources.getColor(R.color.content_bg));
		rLayout.setBackgroundColor(resources.getColor(R.color.content_bg));
		emptyLabel.setTextColor(resources.getColor(R.color.white));
		rootView.setBackgroundColor(resources.getColor(R.color.content_bg));
	}

	/**
	 * Posted through the handler, so it runs after updates already queued there. The albums tab
	 * disables play and preset, and the icon is then re-derived from the device state.
	 */
	public void setPlayEnabled(final boolean enabled) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (enabled) {
					playButton.setEnabled(true);
					presetButton.setEnabled(true);
					presetButton.setBackgroundResource(R.drawable.icon_msc_preset_f);
				} else {
					playButton.setEnabled(false);
					presetButton.setEnabled(false);
					presetButton.setBackgroundResource(R.drawable.icon_msc_preset_p);
				}

				if (isCurrentTrackInList()) {
					updatePlayIcon(WAApplication.instance.currentDevice.playerState
							.getPlayStatus());
				} else {
					updatePlayIcon("STOPPED");
				}
			}
		});
	}

	/**
	 * The icon follows the device only when the list has rows. The adapter is notified even when
	 * the list is empty, so rows can redraw their playing marks.
	 */
	public void refreshPlayState() {
		TTPodListAdapter adapter = getSongAdapter();
		if (adapter == null) {
			return;
		}

		if (adapter.getData().size() > 0) {
			DeviceItem deviceItem = WAApplication.instance.currentDevice;
			if (deviceItem == null) {
				return;
			}
			PlayerState state = deviceItem.playerState;
			if (isCurrentTrackInList()) {
				updatePlayIcon(state.getPlayStatus());
			} else {
				updatePlayIcon("STOPPED");
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * A row matches the device's current track when title, album and artist are all equal strings;
	 * the scan stops at the first match. False when there is no adapter or device.
	 */
	private boolean isCurrentTrackInList() {
		TTPodListAdapter adapter = getSongAdapter();
		if (adapter == null) {
			return false;
		}

		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (deviceItem == null) {
			return false;
		}

		PlayerState state = deviceItem.playerState;
		List<AlbumInfo> list = adapter.getData();
		boolean found = false;
		for (int i = 0; i < list.size(); i++) {
			AlbumInfo info = list.get(i);
			if (state.albumInfo.title.equals(info.title)
					&& state.albumInfo.album.equals(info.album)
					&& state.albumInfo.artist.equals(info.artist)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * When the device's track is in this list, the button steps STOPPED to PLAYING, PLAYING to
	 * PAUSED_PLAYBACK and PAUSED_PLAYBACK to PLAYING. Otherwise it starts the whole shown list
	 * from its first row.
	 */
	private void togglePlayback() {
		TTPodListAdapter adapter = getSongAdapter();
		if (adapter == null) {
			return;
		}

		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (deviceItem == null) {
			return;
		}

		PlayerState state = deviceItem.playerState;
		if (isCurrentTrackInList()) {
			String playState = state.getPlayStatus();
			if (playState.equals("STOPPED")) {
				WAApplication.instance.getCurrentService().play();
				playState = "PLAYING";
			} else if (playState.equals("PLAYING")) {
				WAApplication.instance.getCurrentService().pause();
				playState = "PAUSED_PLAYBACK";
			} else if (playState.equals("PAUSED_PLAYBACK")) {
				WAApplication.instance.getCurrentService().play();
				playState = "PLAYING";
			}
			// Any other status string passes through unchanged, but it is still stored and drawn.
			state.setPlayStatusForced(playState);
			updatePlayIcon(playState);
		} else {
			org.teleal.cling.support.b.a.b.g.a_2 playInfo = new org.teleal.cling.support.b.a.b.g.a_2();
			playInfo.j = singer.name;
			playInfo.k = org.teleal.cling.support.b.a.e.a_2.c;
			playInfo.l = "";
			playInfo.r = false;
			// Queues every row the adapter holds, starting at index 0, then opens the player
			// panel.
			PlaybackService.playQueue(playInfo, adapter.getData(), 0, new Object[0]);
			showPlayerPanel();
		}
	}

	/**
	 * STOPPED and PAUSED_PLAYBACK share one drawable; any other status leaves the button
	 * background as it was.
	 */
	private void updatePlayIcon(final String state) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (state.equals("STOPPED")) {
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
				} else if (state.equals("PLAYING")) {
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
				} else if (state.equals("PAUSED_PLAYBACK")) {
					playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
				}
			}
		});
	}

	/**
	 * Opens the playlist menu for the rows currently shown; nothing happens when there is no
	 * adapter or the list is empty.
	 */
	private void showPlaylistDialog() {
		TTPodListAdapter adapter = getSongAdapter();
		if (adapter == null) {
			return;
		}
		List<AlbumInfo> playlist = adapter.getData();
		if (playlist == null || playlist.size() <= 0) {
			return;
		}
		PlayQueueRequest para = new PlayQueueRequest();
		// Points at the current songPage with pageSize 50. startIndex also gets the page number
		// and totalCount gets pageTotal.
		String remoteConnpath = SingerApi.singerSongsUrl(singer.id,
				songPage, pageSize);
		para.context = getActivity();
		para.anchorView = rootView;
		para.albumId = 0;
		para.url = remoteConnpath;
		para.title = singer.name;
		para.startIndex = songPage;
		para.totalCount = pageTotal;
		para.coverUrl = singer.imageUrl;
		para.tracks = playlist;
		para.key = singer.name + PlayQueueRequest.createId();
		para.source = org.teleal.cling.support.b.a.e.a_2.c;
		para.editable = false;
		new PlaylistMenu().show(para);
	}

	/**
	 * A null argument is ignored and the previous singer stays.
	 */
	public void setSinger(ArtistItem singer) {
		if (singer == null) {
			return;
		}
		this.singer = singer;
	}

	/**
	 * Converts the page, drops songs with no audio resource, and skips any whose playUri already
	 * appears in songList. Duplicates inside one page are not compared with each other. hasSongs
	 * follows the raw page size, not the number kept.
	 */
	private void appendSongs(List<Song> list) {
		List<AlbumInfo> songs = new ArrayList<AlbumInfo>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				AlbumInfo song = convertToSong(list.get(i));
				if (song != null) {
					songs.add(song);
				}
			}
		}
		if(list == null || list.size()==0){
			hasSongs = false;
		}else{
			hasSongs = true;
		}

		final List<AlbumInfo> oldList = new ArrayList<AlbumInfo>(songList);
		final List<AlbumInfo> tempSongs = new ArrayList<AlbumInfo>();

		int len = oldList.size();
		for (AlbumInfo song : songs) {
			boolean exist = false;
			for (int i = len - 1; i >= 0; i--) {
				AlbumInfo item = oldList.get(i);
				if (song.playUri.equals(item.playUri)) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				song.sourceType = org.teleal.cling.support.b.a.e.a_2.c;
				tempSongs.add(song);
			}
		}
		oldList.addAll(tempSongs);
		if (handler == null) {
			return;
		}
		final List<AlbumInfo> songs1 = oldList;
		// Drops every pending post on the shared handler, for example an earlier list update, so
		// only this merge result is applied.
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				TTPodListAdapter adapter = getSongAdapter();
				if (adapter == null) {
					return;
				}
				
				/**
				 * 对集合排序
				 */
				Comparator<AlbumInfo> comparator = new Comparator<AlbumInfo>() {
					@Override
					public int compare(AlbumInfo lhs, AlbumInfo rhs) {
						if (rhs.pageIndex < lhs.pageIndex) {
							return -1;
						} else if (rhs.pageIndex == lhs.pageIndex) {
							return 0;
						} else if (rhs.pageIndex > lhs.pageIndex) {
							return 1;
						}
						return 0;
					}
				};
				Collections.sort(songs1, comparator);
				

				// If the user has switched to albums meanwhile, the songs are only cached and the
				// shown adapter is left alone; albums are fetched if none are cached.
				if (currentTab != 0) {
					songList = songs1; // 缓存更新
					if (albumList.size() <= 0) {
						loadAlbums();
					}
					return;
				}
				if (songs1 == null || (songs1 != null && songs1.size() <=0)) {
					emptyLabel.setVisibility(View.VISIBLE);
				}
				adapter.setType(0);
				adapter.setData(songs1);
				adapter.notifyDataSetChanged();
				songList = songs1; // 缓存更新
				refreshPlayState();
				
				updateEmptyLabel();
			}
		});
	}

	/**
	 * Returns null for a song with no audio files, and callers skip it. Bit rate, duration and URL all
	 * come from the last entry in resources.
	 */
	private AlbumInfo convertToSong(Song song) {
		AlbumInfo ret = null;
		if (song.resources != null && song.resources.size() > 0) {
			ret = new AlbumInfo();
			ret.songId = song.songId;
			ret.title = song.name;
			ret.creator = song.singerName;
			ret.artist = song.singerName;
			ret.singerId = song.singerId;
			ret.album = song.albumName;
			ret.albumId = song.albumId;
			ret.sourceType = org.teleal.cling.support.b.a.e.a_2.c;
			// pageIndex holds the pick count used as the sort key, and pageSize holds the bit
			// rate.
			ret.pageIndex = song.pickCount;
			ret.pageSize = song.resources.get(song.resources.size() - 1).bitRate;
			ret.duration = song.resources.get(song.resources.size() - 1).duration;
			ret.playUri = song.resources.get(song.resources.size() - 1).url;
		}
		return ret;
	}

	/**
	 * 搜索歌曲
	 */
	private void loadSongs() {

		// Without a current service nothing is requested and isLoading is left as it was.
		if (WAApplication.instance.getCurrentService() == null) {
			emptyLabel.setVisibility(View.VISIBLE);
			return;
		}
		emptyLabel.setVisibility(View.GONE);
		// The flag is cleared only by a callback or by the no-more-results branch below, so a
		// second call while a page is in flight does nothing.
		if (isLoading) {
			return;
		}

		isLoading = true;
		WAApplication.instance.showLoading(getActivity(), true,
				getString(com.galsaza.cavalier.R.string.pleasewait));
		// With totalCount 120 and 100 loaded, page songPage is requested. At 120 of 120 the user
		// is told there are no more results, and pulling is turned off.
		if (totalCount != loadedCount || totalCount == 0) {
			SingerApi.loadSongs(singer.id, songPage, pageSize,
					songCallback);
		} else {
			if (handler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
				return;
			}
			handler.removeCallbacksAndMessages(null);
			handler.post(new Runnable() {

				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false,
							null);
					WAApplication
							.instance
							.showToast(
									getActivity(),
									true,
									getActivity()
											.getString(
													com.galsaza.cavalier.R.string.msg_ttpod_search_no_more_results));
					isLoading = false;
					if (listView.isRefreshing()) {
						listView.onRefreshComplete();
					}
					listView.setMode(Mode.DISABLED);
				}

			});

		}
	}

	/**
	 * Albums arrive all at once; every outcome clears isLoading and hides the loading indicator.
	 */
	SingerApi.AlbumListCallback albumCallback = new SingerApi.AlbumListCallback() {
		@Override
		public void onError(Throwable error) {
			isLoading = false;
			// Any exception from showing the toast is swallowed so the list is still refreshed
			// below.
			try {
				WAApplication.instance.showToast(getActivity(), true,
						WAApplication.instance.getResources().getString(R.string.error_no_albums));
			} catch (Exception e) {
			}
			TTPodListAdapter adapter = getSongAdapter();
			if (adapter == null) {
				return;
			}
			// On failure, the cached albumList is shown again, even when empty, with the albums
			// row type.
			if (albumList == null || (albumList != null && albumList.size() <= 0)) {
				emptyLabel.setVisibility(View.VISIBLE);
			}
			adapter.setType(1);
			adapter.setData(albumList);
			adapter.notifyDataSetChanged();
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			WAApplication.instance.showLoading(getActivity(), false, null);
		}

		@Override
		public void onAlbums(List<AlbumInfo> lstSongs) {
			isLoading = false;
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			// New albums are appended to a copy of albumList without a duplicate check. An empty
			// or null response leaves the old list and clears hasAlbums.
			List<AlbumInfo> songList1 = new ArrayList<AlbumInfo>(albumList);
			if(lstSongs != null && lstSongs.size() != 0){
				songList1.addAll(lstSongs);
				hasAlbums = true;
			}else{
				hasAlbums = false;
			}
			final List<AlbumInfo> songs1 = songList1;
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						TTPodListAdapter adapter = getSongAdapter();
						if (adapter == null) {
							return;
						}

						if (songs1.size() <= 0) {
							emptyLabel.setVisibility(View.VISIBLE);
						}
						adapter.setType(1);
						adapter.setData(songs1);
						adapter.notifyDataSetChanged();
						albumList = songs1; // 缓存更新
						updateEmptyLabel();
					}
				});
			}
			// Runs before the posted list update, so the indicator hides first.
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	};
	
	/**
	 * 加载所有专辑
	 */
	private void loadAlbums() {
		// Same service and isLoading guards as loadSongs, but there is no paging: one request asks
		// for all of the singer's albums.
		if (WAApplication.instance.getCurrentService() == null) {
			emptyLabel.setVisibility(View.VISIBLE);
			return;
		}
		emptyLabel.setVisibility(View.GONE);
		if (isLoading) {
			return;
		}

		isLoading = true;
		WAApplication.instance.showLoading(getActivity(), true, getString(com.galsaza.cavalier.R.string.pleasewait));
		SingerApi.loadAlbums(singer.id, albumCallback);
	}

	/**
	 * Song-page results; loadedCount and totalCount together decide whether more pages may be
	 * asked for.
	 */
	SingerApi.SongListCallback songCallback = new SingerApi.SongListCallback() {
		@Override
		public void onError(Throwable error) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			isLoading = false;
			// With hasSongs false, the next pull asks for the same page again.
			hasSongs = false;
			try {
				WAApplication.instance.showToast(getActivity(),
						true,
						WAApplication.instance.getResources().getString(
								R.string.error_no_singers));
			} catch (Exception e) {
			}
			if (handler != null) {
				// Pending posts are dropped, and the cached songList is put back directly instead
				// of through the handler.
				handler.removeCallbacksAndMessages(null);
			}
			TTPodListAdapter adapter = getSongAdapter();
			if (adapter == null) {
				return;
			}
			if (songList == null || (songList != null && songList.size() <= 0)) {
				emptyLabel.setVisibility(View.VISIBLE);
			}
			adapter.setType(0);
			adapter.setData(songList);
			adapter.notifyDataSetChanged();
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			updateEmptyLabel();
		}

		@Override
		public void onSongs(List<Song> lstSongs, int pageCount,
				int pageTotalNumber) {
			isLoading = false;
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			// The second argument is stored as the song total that loadedCount is compared with.
			pageTotal = pageTotalNumber;
			totalCount = pageCount;
			
			listView.onRefreshComplete();
			WAApplication.instance.showLoading(getActivity(), false, null);

			// Counts raw results, including songs later dropped or deduplicated. With a total of
			// 120 and pages of 50, responses of 50, 50 and 20 reach 120, and the next loadSongs
			// reports no more.
			loadedCount += lstSongs.size();
			appendSongs(lstSongs);
			
			updateEmptyLabel();
		}
	};

	/***
	 * 创建歌曲adapter
	 * 
	 * @return
	 */
	private TTPodListAdapter createSongAdapter() {
		// One adapter serves both tabs; setType switches its row layout, and both listeners read
		// currentTab when clicked.
		TTPodListAdapter adapter = new TTPodListAdapter(getActivity());
		adapter.setOnMoreClickListener(new TTPodListAdapter.OnMoreClickListener() {
			@Override
			public void onMoreClick(int song, List<AlbumInfo> songs) {
				// Collection and artist options are always off here; the album option is on only
				// when the row's album name is not blank.
				showSongs(songs, song);
				setCollectOptionEnabled(false);
				updateFavoriteOption();

				setArtistOptionEnabled(false);
				if (songs.get(song).album == null
						|| songs.get(song).album.trim().length() == 0) {
					setAlbumOptionEnabled(false);
				} else {
					setAlbumOptionEnabled(true);
				}
				showOptionsDialog(listView);
			}
		});
		adapter.setOnItemClickListener(new TTPodListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int song, List<AlbumInfo> songs) {
				TTPodListAdapter adapter = getSongAdapter();
				if (adapter == null) {
					return;
				}

				// A song tap queues the whole shown list starting at the tapped index.
				if(currentTab == 0){
					org.teleal.cling.support.b.a.b.g.a_2 playInfo = new org.teleal.cling.support.b.a.b.g.a_2();
					playInfo.j = singer.name;
					playInfo.k = org.teleal.cling.support.b.a.e.a_2.c;
					playInfo.l = "";
					playInfo.r = false;
					PlaybackService.playQueue(playInfo, adapter.getData(), song, new Object[0]);
					showPlayerPanel();
				}else if(1 == currentTab){
					//跳入专辑歌曲列表
					AlbumInfo albumInfo = adapter.getData().get(song);
					// An album tap opens AlbumListFragment for that album's id in the vfrag
					// container, passing true to addFragment.
					AlbumListFragment mFragment = new AlbumListFragment();
					mFragment.bindTrack(albumInfo, true,String.format("http://api.dongting.com/song/album/%s", ""+albumInfo.albumId));
					FragmentHelper.addFragment(getActivity(), R.id.vfrag, mFragment, true);
				}
			}
		});
		return adapter;
	}

	/**
	 * 获取歌曲adapter
	 * 
	 * @return
	 */
	private TTPodListAdapter getSongAdapter() {
		if (listView == null) {
			return null;
		}
		TTPodListAdapter adapter = null;
		// addHeaderView makes ListView wrap the adapter, so the TTPodListAdapter is unwrapped
		// here. Returns null before initViews has found the list.
		if (listView.getRefreshableView().getAdapter() instanceof HeaderViewListAdapter) {
			adapter = (TTPodListAdapter) ((HeaderViewListAdapter) listView
					.getRefreshableView().getAdapter()).getWrappedAdapter();
		} else {
			adapter = (TTPodListAdapter) listView.getRefreshableView().getAdapter();
		}

		return adapter;
	}
	
	/**
	 * Switches the shared adapter to one tab's type and data. With no adapter it only shows the
	 * empty state.
	 */
	private void updateListView(int type,List<AlbumInfo> list){
		TTPodListAdapter adapter = getSongAdapter();
		if (adapter == null) {
			setEmptyVisible(true);
			return;
		}
		if ((list != null) && (list.size() > 0)) {
			setEmptyVisible(false);
		} else {
			setEmptyVisible(true);
		}
		adapter.setType(type);
		adapter.setData(list);
		adapter.notifyDataSetChanged();
		updateEmptyLabel();
	}
	
	@Override
    public void update(Observable observable, Object data) {
    	super.update(observable, data);
    	if (data instanceof com.galsaza.model.menu.EventMessage) {
    		EventMessage message = (EventMessage) data;
    		// Only fragment-hide events matter here; the play icon and row marks are refreshed
    		// through the handler.
    		if (message.getType() == EventType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {
					
		    		@Override
		    		public void run() {
		    			refreshPlayState();
					}
				});
    		}
		}
    }
	
    /**
     * Posted so it runs after list updates already queued on the handler. Rows are counted without
     * headers and footers, so an adapter count of 2 with 2 headers is 0, and the label shows.
     */
    private void updateEmptyLabel(){
    	if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listView == null) {
					return;
				}
				ListAdapter adapter = listView.getRefreshableView().getAdapter();
				int count = 0;
				if(adapter != null){
					count = adapter.getCount() - listView.getRefreshableView().getHeaderViewsCount() - listView.getRefreshableView().getFooterViewsCount();
				}
				if(count > 0){
					emptyLabel.setVisibility(View.GONE);
				}else{
					emptyLabel.setVisibility(View.VISIBLE);
				}
			}
		});
    }

	@Override
	protected int getLayoutResId() {
		return R.layout.frag_ttpod_singer_songs_content;
	}

}
