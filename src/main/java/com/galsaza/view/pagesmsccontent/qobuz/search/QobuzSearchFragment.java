/*
 * Runs a catalog search screen. A dialog supplies the query, search sends one paged catalog
 * request, and the callback rebuilds a flat list of rows: the search box, then section headers,
 * result rows and "see all" rows for the adapter to draw. Beside that flat list the fragment keeps
 * the album, track, artist and playlist section lists, and each click handler turns a flat row
 * index back into an index within one section by counting the rows above it. A result tap opens a
 * detail fragment and a track tap starts playback. A "more" tap first fetches favorite tracks so
 * the options popup can offer add or remove. keyword, selectedPosition, isFavorite and
 * loadingTracks carry state from one step to the next.
 */
package com.galsaza.view.pagesmsccontent.qobuz.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.storage.QobuzApi;
import com.galsaza.storage.QobuzStore;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MenuItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.ResultInfo;
import com.galsaza.model.menu.EventMessage;
import com.galsaza.model.menu.EventType;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.catalog.AlarmSchedule;
import com.galsaza.model.qobuz.catalog.PlaylistTrack;
import com.galsaza.model.qobuz.search.AlbumItem;
import com.galsaza.model.qobuz.search.AlbumList;
import com.galsaza.model.qobuz.search.ArtistItem;
import com.galsaza.model.qobuz.search.ArtistList;
import com.galsaza.model.qobuz.search.ExtraList;
import com.galsaza.model.qobuz.search.PlaylistItem;
import com.galsaza.model.qobuz.search.PlaylistList;
import com.galsaza.model.qobuz.search.SearchBoxItem;
import com.galsaza.model.qobuz.search.SearchResult;
import com.galsaza.model.qobuz.search.TrackItem;
import com.galsaza.model.qobuz.search.TrackList;
import com.galsaza.qobuz.adapter.SearchResultAdapter;
import com.galsaza.service.PlaybackService;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.dlg.OptionsPopup;
import com.galsaza.view.dlg.SearchDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzSongListFragment;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.album.QobuzAlbumDetailFragment;
import com.galsaza.view.pagesmsccontent.qobuz.artist.QobuzArtistDetailFragment;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.PlaylistDetailFragment;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class QobuzSearchFragment extends QobuzSongListFragment {
	/**
	 * Created with the fragment, so it posts to the looper of the thread that builds the fragment.
	 * The list and hint updates below run through it.
	 */
	private Handler handler = new Handler();
	private Resources resources = null;
	private PTRListView listView = null;
	private Button backButton = null;
	private TextView titleView = null;
	private TextView searchMsgView = null;
	private TextView emptyHintView = null;

	private SearchDialog searchDialog;
	private RelativeLayout infoLayout = null;
	/**
	 * Set when a catalog request is sent and cleared by either callback. While it is set, new
	 * searches are dropped.
	 */
	private boolean isLoading = false;
	/**
	 * Last query that was sent. It is reused for the "see all" fragments, the playback URLs and
	 * the no-results hint.
	 */
	private String keyword = "";
	private SearchResultAdapter adapter = null;
	/**
	 * Localized format string with one placeholder, which receives the keyword.
	 */
	private String noResultsFormat = "";
	/**
	 * An index within one section list, not within the flat row list. The click handlers set it,
	 * and the option and favorite methods read it.
	 */
	private int selectedPosition = 0;
	/**
	 * Row limit per section in each request. It is also the threshold for a "see all" row: a
	 * section whose total is 4 or more gets one extra row after its results.
	 */
	private static int SEARCH_PAGE_SIZE = 3;

	/**
	 * Flat row list shared with the adapter. Every rebuild puts the search box row at index 0.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();
	private AlbumList albums = new AlbumList();
	private ArtistList artists = new ArtistList();
	private TrackList tracks  = new TrackList();
	private ExtraList extraResults = new ExtraList();
	private PlaylistList playlists = new PlaylistList();
	/**
	 * Search box row that is added back at the top on every rebuild and on failure.
	 */
	private ListItem searchHeader = new SearchBoxItem();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.resources = WAApplication.instance.getResources();
		super.onCreate(savedInstanceState);
		this.searchDialog = new SearchDialog(getActivity(), "qobuz_search");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		// Inflation and setup run only when no view is cached. Returning to the fragment reuses
		// the old view and its rows, and initViews does not add a second search box row.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_qobuz_search_main, container, false);
			initViews();
			bindListeners();
			initData();
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause(){
		super.onPause();
		if (this.searchDialog != null && this.searchDialog.isShowing()) {
			this.searchDialog.dismiss();
		}
	}
	
	@Override
	public void initViews() {
		resources = WAApplication.instance.getResources();

		listView = (PTRListView) rootView.findViewById(R.id.vlist);
		backButton = (Button) rootView.findViewById(R.id.vback);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		searchMsgView = (TextView) rootView.findViewById(R.id.vsearch_msg);
		emptyHintView = (TextView)rootView.findViewById(R.id.vemptyHint);
		infoLayout = (RelativeLayout) rootView.findViewById(R.id.vinfolayout);

		titleView.setText((resources.getString(R.string.Qobuz)+" "+resources.getString(R.string.Search)).toUpperCase());
		// The message and icon depend only on whether Wi-Fi is switched on when the view is built.
		// Nothing here checks it again later.
		if(((WifiManager)WAApplication.instance.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()){
			searchMsgView.setText(resources.getString(R.string.Search_the_entire_Qobuz_catalogue));
			Drawable drawable = getResources().getDrawable(R.drawable.icon_available_search);
			// setCompoundDrawables draws each drawable at its own bounds, so the bounds are set to
			// the minimum size first. Without bounds the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			searchMsgView.setCompoundDrawables (null,drawable,null,null);  
		}
		else{
			searchMsgView.setText(resources.getString(R.string.music_search_not_available).toString());
			Drawable drawable = getResources().getDrawable(R.drawable.icon_not_available_search);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			searchMsgView.setCompoundDrawables (null,drawable,null,null);  
		}
		noResultsFormat = resources.getString(R.string.No_matching_results_for);
		emptyHintView.setVisibility(View.GONE);
		
		((SearchBoxItem)searchHeader).viewType = 0;
		this.items.add(searchHeader);
		// The adapter gets this fragment as well as the context, and it shares the items list
		// rather than a copy made here.
		adapter = new SearchResultAdapter(getActivity(), this);
		adapter.setItems(items);
		listView.setAdapter(adapter);
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(backClickListener);

		adapter.setItemListener(new SearchResultAdapter.SearchItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// position indexes the flat row list. The row's class picks the section and its
				// viewType picks header, "see all" or result.
				ListItem item = items.get(position);
				if (item instanceof AlbumItem) {
					AlbumItem album = (AlbumItem) item;
					// Header rows ignore taps.
					if (album.viewType == 1) {
						return;
					} else if (album.viewType == 2) {
						// The "see all" fragments take only the keyword and run their own query.
						SeeAllAlbumsFragment fragment = new SeeAllAlbumsFragment();
						fragment.setKeyword(keyword);
						replaceFragment(getActivity(), R.id.vfrag, fragment, true);
					} else if (album.viewType == -1) {
						QobuzAlbumDetailFragment fragment = new QobuzAlbumDetailFragment();
						fragment.setAlbum(album.convert(album));
						replaceFragment(getActivity(), R.id.vfrag, fragment, true);
					}
				} else if (item instanceof TrackItem) {
					TrackItem track = (TrackItem) item;
					if (track.viewType == 1) {
						return;
					} else if (track.viewType == 2) {
						SeeAllTracksFragment fragment = new SeeAllTracksFragment();
						fragment.setKeyword(keyword);
						replaceFragment(getActivity(), R.id.vfrag, fragment, true);
					} else if (track.viewType == -1) {
						// Counts the rows above the first track: the search box; then, if albums
						// are shown, their header, each album, and a "see all" row when the album
						// total exceeds SEARCH_PAGE_SIZE. Example: 3 albums with a total of 10
						// give 1+1+3+1 = 6; the tracks header makes 7, so a tap on flat row 8
						// selects track 1.
						int pos = 0;
						if (albums.items != null && albums.items.size() > 0) {
							if (albums.total <= SEARCH_PAGE_SIZE) {
								pos += (albums.items.size() + 1 + 1);  // search box and header
							} else {
								pos += (albums.items.size() + 1 + 1 + 1); // search box, header and see all
							}
						} else {
							// With no album rows, only the search box sits above the tracks
							// header.
							pos++;
						}
						pos++; // tracks header
						
						selectedPosition = position - pos;
						// A track tap plays from that track instead of opening a detail page.
						requestSearch(selectedPosition);
						return;
					}
				} else if (item instanceof ArtistItem) {
					ArtistItem artist = (ArtistItem) item;
					if (artist.viewType == 1) {
						return;
					} else if (artist.viewType == 2) {
						SeeAllArtistsFragment fragment = new SeeAllArtistsFragment();
						fragment.setKeyword(keyword);
						replaceFragment(getActivity(), R.id.vfrag, fragment, true);
						return;
					} else if (artist.viewType == -1) {
						// Same count as for tracks, plus the track section: its header, each
						// track, and a "see all" row when the track total exceeds the page size.
						// The artists header then adds one more.
						int pos = 0;
						if (albums.items != null && albums.items.size() > 0) {
							if (albums.total <= SEARCH_PAGE_SIZE) {
								pos += (albums.items.size() + 1 + 1); // search box and header
							} else {
								pos += (albums.items.size() + 1 + 1 + 1); // search box, header and see all
							}
						} else {
							pos++;
						}

						if (tracks.items != null && tracks.items.size() > 0) {
							if (tracks.total <= SEARCH_PAGE_SIZE) {
								pos += (tracks.items.size() + 1);  // header
							} else {
								pos += (tracks.items.size() + 1 + 1); // header and see all
							}
						}
						pos++; // artists header
						selectedPosition = position - pos;
						QobuzArtistDetailFragment fragment = new QobuzArtistDetailFragment();
						// selectedPosition indexes artists.items directly. The count above must
						// match exactly how buildSections laid out the rows.
						ArtistItem item1 = artists.items.get(selectedPosition);
						AlarmSchedule data = item1.convert(item1);
						// The favorite flag is copied onto the converted record separately.
						data.isFavorite = item1.isFavorite;
						fragment.setArtist(data);
						replaceFragment(getActivity(), R.id.vfrag, fragment, true);
						return;
					}
				} else if (item instanceof PlaylistItem) {
					PlaylistItem playlist = (PlaylistItem) item;
					if (playlist.viewType == 1) {
						return;
					} else if (playlist.viewType == 2) {
						SeeAllPlaylistsFragment fragment = new SeeAllPlaylistsFragment();
						fragment.setKeyword(keyword);
						replaceFragment(getActivity(), R.id.vfrag, fragment, true);
						return;
					} else if (playlist.viewType == -1) {
						// Adds the album, track, artist and extra-result rows above the playlists
						// header. Each section counts as its header, its rows and an optional "see
						// all" row.
						int pos = 0;
						if (albums.items != null && albums.items.size() > 0) {
							if (albums.total <= SEARCH_PAGE_SIZE) {
								pos += (albums.items.size() + 1 + 1); // search box and header
							} else {
								pos += (albums.items.size() + 1 + 1 + 1); // search box, header and see all
							}
						} else {
							pos++;
						}

						if (tracks.items != null && tracks.items.size() > 0) {
							if (tracks.total <= SEARCH_PAGE_SIZE) {
								pos += (tracks.items.size() + 1);  // header
							} else {
								pos += (tracks.items.size() + 1 + 1); // header and see all
							}
						}
						
						if (artists.items != null && artists.items.size() > 0) {
							if (artists.total <= SEARCH_PAGE_SIZE) {
								pos += (artists.items.size() + 1);  // header
							} else {
								pos += (artists.items.size() + 1 + 1); // header and see all
							}
						}
						
						if (extraResults != null && extraResults.items != null && extraResults.items.size() > 0) {
							if (extraResults.total <= SEARCH_PAGE_SIZE) {
								pos += (extraResults.items.size() + 1);  // header
							} else {
								pos += (extraResults.items.size() + 1 + 1); // header and see all
							}
						}
						
						pos++; // playlists header
						selectedPosition = position - pos;
						
						PlaylistDetailFragment fragment = new PlaylistDetailFragment();
						PlaylistItem item1 = new PlaylistItem();
						item1 = playlists.items.get(selectedPosition);
						fragment.setPlaylist(item1.convert(item1), true);
						replaceFragment(getActivity(), R.id.vfrag, fragment, true);
						return;
					}
				} else if (item instanceof SearchBoxItem) {
					// Opening the dialog reports the fragment as attached. The dismiss listener
					// further down reports it detached, so the two calls pair up.
					searchDialog.showSearch(rootView);
					FragmentHelper.onFragmentAttached(getActivity(), QobuzSearchFragment.this);
				}
			}
		});
		
		adapter.setMoreListener(new SearchResultAdapter.SearchMoreClickListener() {
			@Override
			public void onMoreClick(int position) {
				// The "more" button belongs to a track row. The same offset as a track tap turns
				// its flat index into a track index before the favorites lookup.
				int pos = 0;
				if (albums.items != null && albums.items.size() > 0) {
					if (albums.total <= SEARCH_PAGE_SIZE) {
						pos += (albums.items.size() + 1 + 1); // search box and header
					} else {
						pos += (albums.items.size() + 1 + 1 + 1); // search box, header and see all
					}
				} else {
					pos++;
				}
				
				pos++; // tracks header
				
				selectedPosition = position - pos;
				loadTracks();
			}
		});

		searchDialog.setOnSearchListener(new SearchDialog.OnSearchListener() {
			@Override
			public void onSearch(ResultInfo value) {
				// The view changes are posted to the handler, but the search itself starts at once
				// on the calling thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						emptyHintView.setVisibility(View.GONE);
						searchMsgView.setVisibility(View.GONE);
						infoLayout.setVisibility(View.VISIBLE);
					}
				});
				search(value.searchText);
			}
		});

		searchDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Pairs with the attach call made when the search box row opens the dialog.
				FragmentHelper.onFragmentDetached(getActivity());
			}
		});
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackClicked(v);
		}
	};
	private void onBackClicked(View v) {
		// Only a click on the back button pops the back stack; the listener ignores any other view
		// it is attached to.
		if (backButton == v) {
			FragmentHelper.popBackStack2(getActivity());
		}
	}

	QobuzApi.ApiCallback searchCallback = new QobuzApi.ApiCallback() {
		@Override
		public void onSuccess(final List<ListItem> results) {
			// The loading indicator is hidden straight from the callback, before the rows are
			// rebuilt on the handler.
			WAApplication.instance.showLoading(getActivity(), false, null);

			handler.post(new Runnable() {
				@Override
				public void run() {
					// Cleared inside the posted task, so a new search stays blocked until the
					// rebuild is actually running.
					isLoading = false;
					// On a null or empty result, items keeps its previous rows and updateList
					// shows them again.
					if (results != null && results.size() > 0) {
						buildSections(results);
					}
					updateList();
				}
			});
		}

		@Override
		public void onFailure(Throwable error, int errCode) {
			// Cleared at once, unlike the success path. The rows are then cut back to just the
			// search box, which updateList shows as the no-results case.
			isLoading = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (items != null) {
						items.clear();
					}
					items.add(searchHeader);
					updateList();
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			});
		}
	};

	/**
	 * Starts playback of the search's tracks from the given index. The request URL asks for offset
	 * 0 and SEARCH_PAGE_SIZE rows, with the URL-encoded keyword and the stored login token. The
	 * list passed along holds one new AlbumInfo per entry in tracks.items, so its size matches the
	 * track count that selectedPosition indexes. The keyboard is dismissed afterwards.
	 */
	private void requestSearch(final int selectedPosition) {
		org.teleal.cling.support.b.a.b.g.a_2 streamItem = new org.teleal.cling.support.b.a.b.g.a_2();
		streamItem.k = "Qobuz";
		streamItem.j = keyword;
		streamItem.n = "" + QobuzStore.getInstance().getStreamingQuality();
		streamItem.l = String.format(QobuzApi.BASE_URL + "catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
				SEARCH_PAGE_SIZE, 0, encodeQueryValue(keyword), "YOUR_QOBUZ_APP_ID", QobuzStore.getInstance().loadLogin().authToken);
		
		List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
		for (int i=0; i<tracks.items.size(); i++) {
			infos.add(new AlbumInfo());
		}

		PlaybackService.playQueue(streamItem, infos, selectedPosition, null);
		dismissKeyboard();
	}

	/**
	 * Encodes a value as form-encoded UTF-8 text, and null gives an empty string. Example: "a b&c"
	 * becomes "a+b%26c". Every Java platform must support UTF-8, so in practice the catch branch
	 * does not run.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Appends five entries to optionItems whose ids, 3 to 7, are the codes onMenuItemClicked
	 * switches on: favorite toggle, add to playlist, play next, see artist and see album. It only
	 * appends, so callers clear the list first. The icon and label of the favorite entry follow
	 * isFavorite, which loadSection set beforehand.
	 */
	private void showLogoutDialog() {
		MenuItem favoritesItem = new MenuItem();
		favoritesItem.visible = true;
		favoritesItem.enabled = true;
		favoritesItem.id = 3;
		if (isFavorite) {
			favoritesItem.iconRes = R.drawable.icon_option0;
			favoritesItem.label = resources.getString(R.string.Delete_from_Favorites);			
		} else {
			favoritesItem.iconRes = R.drawable.icon_option1;
			favoritesItem.label = resources.getString(R.string.add_to_favorites);
		}
		optionItems.add(favoritesItem);

		MenuItem addToPlaylistItem = new MenuItem();
		addToPlaylistItem.visible = true;
		addToPlaylistItem.enabled = true;
		addToPlaylistItem.id = 4;
		addToPlaylistItem.iconRes = R.drawable.icon_option2;
		addToPlaylistItem.label = resources.getString(R.string.Add_to_Playlists);
		optionItems.add(addToPlaylistItem);

		MenuItem addToQueueItem = new MenuItem();
		addToQueueItem.visible = true;
		addToQueueItem.enabled = true;
		addToQueueItem.id = 5;
		addToQueueItem.iconRes = R.drawable.icon_option3;
		addToQueueItem.label = resources.getString(R.string.Play_next);
		// Play next is enabled only when a current device exists and its track source names a
		// network or local song list. Otherwise the entry is shown but disabled.
		DeviceItem currentItem = WAApplication.instance.currentDevice;
		if(currentItem != null
				&& (currentItem.playerState.getTrackSource().contains("SONGLIST-NETWORK") 
						|| currentItem.playerState.getTrackSource().contains("SONGLIST-LOCAL"))) {
			addToQueueItem.enabled = true;
		} else {
			addToQueueItem.enabled = false;
		}
		optionItems.add(addToQueueItem);

		MenuItem seeArtistItem = new MenuItem();
		seeArtistItem.visible = true;
		seeArtistItem.enabled = true;
		seeArtistItem.id = 6;
		seeArtistItem.iconRes = R.drawable.icon_option4_an;
		seeArtistItem.label = resources.getString(R.string.see_artist);
		optionItems.add(seeArtistItem);

		MenuItem seeAlbumItem = new MenuItem();
		seeAlbumItem.visible = true;
		seeAlbumItem.enabled = true;
		seeAlbumItem.id = 7;
		seeAlbumItem.iconRes = R.drawable.icon_option5_an;
		seeAlbumItem.label = resources.getString(R.string.See_Album);
		optionItems.add(seeAlbumItem);
	}

	@Override
	public void loadOptions() {
		// When the fragment isn't ready, this returns before clearing, so the previous entries
		// stay in place.
		if (!isFragmentReady()) {
			return;
		}
		if (optionItems != null) {
			optionItems.clear();
		}
		showLogoutDialog();
	}

	@Override
	protected void showOptionsDialog(View parent) {
		// Converts each TrackItem in the track section to AlbumInfo, leaves out conversions that
		// return null, and hands the list with selectedPosition to showSongs before the popup is
		// built.
		List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
		for (int i=0; i<tracks.items.size(); i++) {
			ListItem item1 = tracks.items.get(i);
			if (item1 instanceof TrackItem) {
				TrackItem track = (TrackItem) item1;
				AlbumInfo info = track.convert(track);
				if (info != null) {
					infos.add(info);
				}
			}
		}
		showSongs(infos, selectedPosition);
		loadOptions();
		optionsDialog.setOptions(optionItems);
		optionsDialog.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Both a dismissal and an option click clear loadingTracks. Favorites replies that arrive
		// after that are ignored until the next "more" tap.
		optionsDialog.setDismissListener(new OptionsPopup.DismissListener() {
			@Override
			public void onDismiss() {
				loadingTracks = false;
				optionsDialog.dismiss();
			}
		});

		optionsDialog.setOptionClickListener(new OptionsPopup.OptionClickListener() {
			@Override
			public void onOptionClick(final int position, List<MenuItem> items) {
				loadingTracks = false;
				onMenuItemClicked(position);
				optionsDialog.dismiss();
			}
		});
	}

	private void removeFromFavorites() {
		// Reads the track at selectedPosition in the track section. Any row that is not a
		// TrackItem ends the call.
		ListItem item1 = tracks.items.get(selectedPosition);
		if (item1 instanceof TrackItem) {
		} else {
			return;
		}
		TrackItem track = (TrackItem) item1;
		String trackId = track.trackId;
		QobuzApi.removeFavorites("track_ids", trackId, new QobuzApi.ApiCallback() {
			@Override
			public void onSuccess(final List<ListItem> results) {
			}

			@Override
			public void onFailure(Throwable error, int errCode) {
			}
		});
	}

	public void addToFavorites() {
		ListItem item1 = tracks.items.get(selectedPosition);
		if (item1 instanceof TrackItem) {
		} else {
			return;
		}
		TrackItem track = (TrackItem) item1;
		String trackId = track.trackId;
		// Captured as final so the callbacks can build the toast after the request finishes. The
		// text is the title, a space, and the lowercased message.
		final String title = track.title;

		QobuzApi.addFavorites("track_ids", trackId, new QobuzApi.ApiCallback() {
			@Override
			public void onSuccess(final List<ListItem> results) {
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showToast(getActivity(), true, title+" "+resources.getString(R.string.added_to_favorites).toLowerCase());
					}
				});
			}

			@Override
			public void onFailure(Throwable error, int errCode) {
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showToast(getActivity(), true, title+" "+resources.getString(R.string.collect_msc_failed).toLowerCase());
					}
				});
			}
		});
	}

	private void onMenuItemClicked(int position) {
		final MenuItem menuItem = optionItems.get(position);
		// The ids match the entries showLogoutDialog built. Id 3 removes or adds depending on
		// isFavorite from the last favorites lookup.
		if (menuItem.id == 3) {
			if (isFavorite) {
				removeFromFavorites();
			} else {
				addToFavorites();
			}
			return;
		}

		if (menuItem.id == 4) {
			// Sends the track to TabQobuzMgtActivity twice: as a single record and as a
			// one-element track list. Arrays.asList returns a serializable list, which lets
			// putExtra accept it.
			Intent mgmIntent = new Intent(getActivity(), TabQobuzMgtActivity.class);

			ListItem item1 = tracks.items.get(selectedPosition);
			if (item1 instanceof TrackItem) {
			} else {
				return;
			}
			TrackItem trackItem = (TrackItem) item1;
			
			AlarmSchedule data = new AlarmSchedule();			
			data.isFavorite = trackItem.isFavorite;
			data.title = trackItem.title;
			data.trackId = trackItem.trackId;
			
			PlaylistTrack track = new PlaylistTrack();
			track.trackId = trackItem.trackId;
			track.title = trackItem.title;
			
			mgmIntent.putExtra("TabQobuzMgtActivity_data_item", data);
			mgmIntent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(track));
			startActivity(mgmIntent);
			return;
		}

		if (menuItem.id == 5) {
			// Builds the same search URL as requestSearch into playQueue, together with the
			// streaming quality as text, before addToQueue runs.
			playQueue.a(playQueue);
			playQueue.j = "CurrentQueue";
			playQueue.k = "Qobuz";
			playQueue.l = String.format(QobuzApi.BASE_URL + "catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
					SEARCH_PAGE_SIZE, 0, encodeQueryValue(keyword), "YOUR_QOBUZ_APP_ID", QobuzStore.getInstance().loadLogin().authToken);
			playQueue.r = false;
			playQueue.n = "" + QobuzStore.getInstance().getStreamingQuality();
			addToQueue(menuItem);
			return;
		}
		
		if (menuItem.id == 6) {
			ListItem item1 = tracks.items.get(selectedPosition);
			if (item1 instanceof TrackItem) {
			} else {
				return;
			}
			TrackItem track = (TrackItem) item1;
			QobuzArtistDetailFragment fragment = new QobuzArtistDetailFragment();
			// The artist page is built only from the track's artist id, artist name and favorite
			// flag.
			AlarmSchedule data = new AlarmSchedule();
			data.isFavorite = track.isFavorite;
			data.artistId = track.artistId;
			data.artistName = track.artistName;
			fragment.setArtist(data);
			replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			return;
		}

		if (menuItem.id == 7) {
			ListItem item1 = tracks.items.get(selectedPosition);
			if (item1 instanceof TrackItem) {
			} else {
				return;
			}
			QobuzAlbumDetailFragment fragment = new QobuzAlbumDetailFragment();
			TrackItem track = (TrackItem) item1;
			// The album page receives the track converted to AlbumInfo.
			fragment.setAlbum(track.convert(track));
			replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			return;
		}
	}

	private void loadTracks() {
		// Set before the request so the callbacks in loadSection accept the reply. It stays true
		// until the options popup is dismissed or an option is chosen.
		loadingTracks = true;
		WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.loading));
		this.loadSection("tracks");
	}

	private void loadSection(String name) {
		// Fetches favorites of the named kind. Success and failure both hide the loading indicator
		// and open the options popup; they differ only in isFavorite, and failure counts the track
		// as not a favorite.
		QobuzApi.getFavorites(name, new QobuzApi.ApiCallback() {
			@Override
			public void onSuccess(final List<ListItem> results) {
				if (!loadingTracks) return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (containsCurrentTrack(results)) {
							isFavorite = true;
						} else {
							isFavorite = false;
						}
						WAApplication.instance.showLoading(getActivity(), false, null);
						showOptionsDialog(rootView);
					}
				});
			}

			@Override
			public void onFailure(Throwable error, int errCode) {
				if (!loadingTracks) return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						isFavorite = false;
						WAApplication.instance.showLoading(getActivity(), false, null);
						showOptionsDialog(rootView);
					}
				});
			}
		});
	}

	/**
	 * Returns true when the track at selectedPosition has the same trackId as some TrackItem in
	 * the favorites results. Null or empty inputs give false, and non-track entries are skipped.
	 * Example: a selected id "42" against favorites "7" and "42" matches on the second entry.
	 */
	private boolean containsCurrentTrack(List<ListItem> results) {
		if (results != null && results.size() > 0) {
			
		} else {
			return false;
		}
		
		if (tracks != null && tracks.items != null && tracks.items.size() > 0) {
			
		} else {
			return false;
		}
		
		ListItem item1 = tracks.items.get(selectedPosition);
		if (item1 instanceof TrackItem) {
		} else {
			return false;
		}
		TrackItem track1 = (TrackItem) item1;
		for (int i=0, size=results.size(); i<size; i++) {
			ListItem item2 = results.get(i);
			if (item2 instanceof TrackItem) {
			} else {
				continue;
			}
			TrackItem track2 = (TrackItem) item2;
			if (track1.trackId.equals(track2.trackId)) {
				return true;
			}
		}
		return false;
	}

	private void search(final String keyword_) {
		// A search already in flight blocks new ones; the new query is dropped, not queued.
		if (isLoading) {
			return;
		}
		if (handler == null) {
			return;
		}

		// An empty query sends nothing. The hint shows only when items has no rows, and after
		// initViews the search box row is always there, so the hint stays hidden.
		if (StringUtils.isEmpty(keyword_)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (items != null && items.size() > 0) {
						emptyHintView.setVisibility(View.GONE);
					} else {
						emptyHintView.setVisibility(View.VISIBLE);
						emptyHintView.setText(String.format(noResultsFormat, keyword_));
					}
				}
			});
			return;
		}

		// Repeating the current keyword while result rows are shown (more than the search box)
		// skips the request and leaves the rows on screen.
		if (keyword_.equals(this.keyword) && items.size() > 1) {
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				if(adapter == null)
					return;
				// Empties the adapter at once so old rows vanish while the request runs. items
				// itself is untouched until a callback rebuilds it.
				adapter.setItems((List<ListItem>)null);
				adapter.notifyDataSetChanged();;
			}
		});

		// keyword changes only after the checks above pass. A blocked or empty query leaves the
		// previous keyword in place.
		this.isLoading = true;
		this.keyword = keyword_;
		
		String text = resources.getString(R.string.pleasewait);
		WAApplication.instance.showLoading(getActivity(), true, text);
		// Offset 0 with SEARCH_PAGE_SIZE asks for the first three results of each kind;
		// searchCallback handles the reply.
		QobuzApi.searchCatalog(0, SEARCH_PAGE_SIZE, this.keyword, this.searchCallback);
	}
	
	/**
	 * Posts the adapter update even when already on the handler's thread. The hint, showing the
	 * keyword in the format, appears when items is empty or holds only the search box. Example: a
	 * search with no sections leaves one row, so the no-results text appears.
	 */
	private void updateList() {
		if (handler == null) {
			return;
		}
		if(adapter == null)
			return;
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (items != null && items.size() > 0) {
					if (items.size() == 1) {
						if (items.get(0) instanceof SearchBoxItem) {
							emptyHintView.setText(String.format(noResultsFormat, keyword));
							emptyHintView.setVisibility(View.VISIBLE);
						} else {
							emptyHintView.setVisibility(View.GONE);
						}
					} else {
						emptyHintView.setVisibility(View.GONE);
					}
				} else {
					emptyHintView.setText(String.format(noResultsFormat, keyword));
					emptyHintView.setVisibility(View.VISIBLE);
				}
				adapter.setItems(items);
				adapter.notifyDataSetChanged();;
			}
		});
	}
	
	/**
	 * Rebuilds items from the first element of the callback list, which must be a SearchResult for
	 * the cast to succeed. The order is fixed: search box, albums, tracks, artists, playlists.
	 * Each section has a header row, its result rows, and a "see all" row when its total exceeds
	 * SEARCH_PAGE_SIZE. The click handlers count rows in this same order, so any change here must
	 * be matched there.
	 */
	private void buildSections(List<ListItem> items_) {
		if (items != null) {
			items.clear();
		}
		items.add(searchHeader);
		// The section lists are replaced before the result check. A result with nothing in it
		// leaves fresh lists for the offset math in the click handlers.
		this.albums = new AlbumList();
		this.tracks = new TrackList();
		this.artists = new ArtistList();
		this.playlists = new PlaylistList();

		SearchResult result = (SearchResult)items_.get(0);
		// With no results only the search box remains, which updateList treats as the no-results
		// case.
		if(result.hasResults == false) {
			return;
		}
		
		boolean hasAlbums = result.hasAlbums;
		if (hasAlbums) {
			AlbumItem albumHeader = new AlbumItem();
			albumHeader.viewType = 1;
			albumHeader.title = resources.getString(R.string.Albums);
			this.items.add(albumHeader);

			if (this.albums == null) {
				this.albums = new AlbumList();
			}
			// From here albums is the result's own list object; the click handlers read its items
			// and total.
			this.albums = result.albums;
			items.addAll(this.albums.items);
			if (this.albums.total > SEARCH_PAGE_SIZE) {
				AlbumItem albumSeeAll = new AlbumItem();
				albumSeeAll.viewType = 2;
				albumSeeAll.title = resources.getString(R.string.See_all_albums);
				this.items.add(albumSeeAll);
			}
		}

		boolean hasTracks = result.hasTracks;
		if (hasTracks) {
			TrackItem trackHeader = new TrackItem();
			trackHeader.viewType = 1;
			trackHeader.title = resources.getString(R.string.Tracks);
			this.items.add(trackHeader);

			if (this.tracks == null) {
				this.tracks = new TrackList();
			}
			this.tracks = result.tracks;
			this.items.addAll(this.tracks.items);
			if (this.tracks.total > SEARCH_PAGE_SIZE) {
				TrackItem trackSeeAll = new TrackItem();
				trackSeeAll.viewType = 2;
				trackSeeAll.title = resources.getString(R.string.See_all_tracks);
				this.items.add(trackSeeAll);
			}
		}

		boolean hasArtists = result.hasArtists;
		if (hasArtists) {
			ArtistItem artistHeader = new ArtistItem();
			artistHeader.viewType = 1;
			artistHeader.title = resources.getString(R.string.Artists);
			this.items.add(artistHeader);

			if (this.artists == null) {
				this.artists = new ArtistList();
			}
			this.artists = result.artists;
			this.items.addAll(this.artists.items);
			if (this.artists.total > SEARCH_PAGE_SIZE) {
				ArtistItem artistSeeAll = new ArtistItem();
				artistSeeAll.viewType = 2;
				artistSeeAll.title = resources.getString(R.string.See_all_artists);
				this.items.add(artistSeeAll);
			}
		}
		
		boolean hasExtraResults = result.hasExtras;
		
		boolean hasPlaylists = result.hasPlaylists;
		if (hasPlaylists) {
			PlaylistItem playlistHeader = new PlaylistItem();
			playlistHeader.viewType = 1;
			playlistHeader.title = resources.getString(R.string.Playlists);
			this.items.add(playlistHeader);

			if (this.playlists == null) {
				this.playlists = new PlaylistList();
			}
			this.playlists = result.playlists;
			this.items.addAll(this.playlists.items);
			if (this.playlists.total > SEARCH_PAGE_SIZE) {
				PlaylistItem playlistSeeAll = new PlaylistItem();
				playlistSeeAll.viewType = 2;
				playlistSeeAll.title = resources.getString(R.string.See_all_playlists);
				this.items.add(playlistSeeAll);
			}
		}
	}
	
	/**
	 * Favorite state of the selected track, as found by the last favorites lookup. It sets the
	 * first option's label and decides whether option 3 adds or removes.
	 */
	private boolean isFavorite = false;
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof EventMessage) {
			EventMessage message = (EventMessage) data;
			if (message.getType() == EventType.TYPE_FRAGMENT_HIDE) {
				if (handler == null) {
					return;
				}
				if(adapter == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
			return;
		}
	}
}
