/*
 * Shows the user's purchased tracks in a pull-to-refresh list, filtered by the genres chosen on
 * the parent PurchasesFragment. reloadTracks asks QobuzApi.loadPurchases for the whole purchase
 * list through loadCallback, which stores it in allTracks. refreshList then runs filterTracks to
 * derive tracks and posts the result to the adapter. Tapping a row records selectedIndex and
 * checks the user's favorite tracks, and only the reply to that check opens the options popup,
 * whose first entry depends on it. The purchase button instead plays the whole purchase list from
 * that row, and a Type_Purchases_Filter_Genres event re-applies the genre filter without a new
 * request.
 */
package com.galsaza.view.pagesmsccontent.qobuz.purchases;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuItem;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.catalog.AlarmSchedule;
import com.galsaza.model.qobuz.catalog.PlaylistTrack;
import com.galsaza.model.qobuz.event.EventType;
import com.galsaza.model.qobuz.event.LoginStatusEvent;
import com.galsaza.model.qobuz.genre.GenreDetail;
import com.galsaza.model.alarm.purchase.PurchaseResponse;
import com.galsaza.model.qobuz.search.TrackItem;
import com.galsaza.qobuz.adapter.TrackAdapter;
import com.galsaza.service.PlaybackService;
import com.galsaza.storage.QobuzApi;
import com.galsaza.storage.QobuzStore;
import com.galsaza.view.dlg.OptionsPopup;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzSongListFragment;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.album.QobuzAlbumDetailFragment;
import com.galsaza.view.pagesmsccontent.qobuz.artist.QobuzArtistDetailFragment;
import org.teleal.cling.support.b.a.b.g.a_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class PurchasedTracksFragment extends QobuzSongListFragment {
    /**
     * Created with the fragment, so posted runnables run on the looper of the thread that built
     * the fragment; every API callback reaches views or toasts only through it.
     */
    private Handler handler11 = new Handler();
    private Resources resources = null;
    private RelativeLayout containerLayout = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHint = null;
    /**
     * Full purchase list from the last successful load. It is replaced, never merged, when a reply
     * carries items.
     */
    private List<ListItem> allTracks = new ArrayList<ListItem>();
    /**
     * What the adapter shows: either the same list object as allTracks when no genre is selected,
     * or a filtered copy. selectedIndex and adapter positions index this list, not allTracks.
     */
    private List<ListItem> tracks = new ArrayList<ListItem>();
    private TrackAdapter adapter = null;
    private PurchaseResponse response = null;
    /**
     * Row of tracks last tapped. It is read by the favorite check, the popup and every menu
     * action, so it must be set before fetchTracks runs.
     */
    private int selectedIndex = 0;
    /**
     * Whether the selected track is already a favorite, as decided by the latest fetchTracks
     * reply. A failed check counts as false.
     */
    private boolean favorite = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // resources is filled before super.onCreate so any base-class code run from there can
        // already read it.
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so this value stands once the base onCreate has run.
        pullEnabled = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so views, listeners and the first initData run
        // only once per fragment instance. Later calls return the same tree with its loaded list.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_purcharses_tracks, null);

            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With data already held, only the filter and adapter are refreshed, which picks up genre
        // changes made elsewhere. A server request is made only while nothing has been loaded yet.
        if (allTracks != null && allTracks.size() > 0) {
            refreshList();
        } else {
            reloadTracks();
        }
    }

    @Override
    public void initViews() {
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.container);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.vinfolayout);
        emptyHint = (TextView) rootView.findViewById(R.id.vemptyHint);

        pullListView = (PTRListView) rootView.findViewById(R.id.vlist);
        // The two true flags pause image loading while the list scrolls and while it flings.
        pullListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // Pulling up from the bottom fires onRefresh, which reloads the whole purchase list; there
        // is no paging.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        pullListView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(-1));
        pullListView.getRefreshableView().setScrollingCacheEnabled(false);

        adapter = new TrackAdapter(getActivity(), this);
        pullListView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        // A pull-to-refresh reloads everything through reloadTracks; loadCallback ends the refresh
        // animation.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadTracks();
            }

        });
        adapter.setOnPurchaseClickListener(new TrackAdapter.OnPurchaseClickListener() {

            @Override
            public void onPurchaseClick(int position) {
                sendPurchaseRequest(position);
            }

        });
        // A row tap does not open the menu directly: it stores the position and starts the
        // favorite lookup, whose reply opens the popup.
        adapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                selectedIndex = position;
                bindScrollListeners();
            }

        });
    }

    /**
     * Starts playback at the tapped row and opens the player. The speaker reads every purchase
     * from the URL, so items has one entry per purchase and the row's track is found among them.
     */
    private void sendPurchaseRequest(int position) {
        a_2 info = new a_2();
        info.k = "Qobuz";
        info.j = resources.getString(R.string.Qobuz) + " " + resources.getString(R.string.Purchases).toLowerCase() + " " + resources.getString(R.string.Tracks).toLowerCase();
        info.n = "" + QobuzStore.getInstance().getStreamingQuality();
        info.l = String.format(QobuzApi.BASE_URL + "purchase/getUserPurchases?app_id=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", QobuzStore.getInstance().loadLogin().authToken);

        // Each entry is an empty AlbumInfo, so only the count matters; it always equals
        // allTracks.size().
        List<AlbumInfo> items = new ArrayList<AlbumInfo>();
        for (int i = 0; i < allTracks.size(); i++) {
            items.add(new AlbumInfo());
        }
        // The row position is mapped back into the full list because tracks may be filtered.
        // Example: allTracks is [A, B, C] and the filter leaves tracks as [B, C]; tapping position
        // 1 gives C, and indexOf returns 2.
        PlaybackService.playQueue(info, items, allTracks.indexOf(tracks.get(position)), new Object[0]);
        showPlayerPanel();
    }

    /**
     * loadingTracks must be set before the request. The fetchTracks callbacks drop their result while
     * it is false, and both popup handlers clear it.
     */
    private void bindScrollListeners() {
        loadingTracks = true;
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.loading));
        fetchTracks("tracks");
    }

    /**
     * Rebuilds optionItems in a fixed order. Action codes 3 to 7 are what onMenuItemSelected
     * dispatches on, so the codes here and there must stay in step.
     */
    private void showLogoutDialog() {
        MenuItem item1 = new MenuItem();
        item1.visible = true;
        item1.enabled = true;
        item1.id = 3;
        // The first entry toggles between remove and add, based on favorite as set by the last
        // fetchTracks reply.
        if (favorite) {
            item1.iconRes = R.drawable.icon_option0;
            item1.label = resources.getString(R.string.Delete_from_Favorites);
        } else {
            item1.iconRes = R.drawable.icon_option1;
            item1.label = resources.getString(R.string.add_to_favorites);
        }
        optionItems.add(item1);

        MenuItem item2 = new MenuItem();
        item2.visible = true;
        item2.enabled = true;
        item2.id = 4;
        item2.iconRes = R.drawable.icon_option2;
        item2.label = resources.getString(R.string.Add_to_Playlists);
        optionItems.add(item2);

        MenuItem item3 = new MenuItem();
        item3.visible = true;
        item3.enabled = true;
        item3.id = 5;
        item3.iconRes = R.drawable.icon_option3;
        item3.label = resources.getString(R.string.Play_next);
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        // Play next is enabled only when the current device's track source contains
        // SONGLIST-NETWORK or SONGLIST-LOCAL. With no current device it is disabled.
        if (deviceItem != null && (deviceItem.playerState.getTrackSource().contains("SONGLIST-NETWORK") || deviceItem.playerState.getTrackSource().contains("SONGLIST-LOCAL"))) {
            item3.enabled = true;
        } else {
            item3.enabled = false;
        }
        optionItems.add(item3);

        MenuItem item4 = new MenuItem();
        item4.visible = true;
        item4.enabled = true;
        item4.id = 6;
        item4.iconRes = R.drawable.icon_option4_an;
        item4.label = resources.getString(R.string.see_artist);
        optionItems.add(item4);

        MenuItem item5 = new MenuItem();
        item5.visible = true;
        item5.enabled = true;
        item5.id = 7;
        item5.iconRes = R.drawable.icon_option5_an;
        item5.label = resources.getString(R.string.See_Album);
        optionItems.add(item5);
    }

    @Override
    public void loadOptions() {
        // If the fragment is not active, optionItems keeps its previous content. Otherwise it is
        // cleared first, because showLogoutDialog only appends.
        if (!isFragmentReady()) {
            return;
        }
        if (optionItems != null) {
            optionItems.clear();
        }
        showLogoutDialog();
    }

    @Override
    protected void showOptionsDialog(View v) {
        // 将当前页面Item数据设置到请求数据中
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        for (int i = 0; i < tracks.size(); i++) {
            ListItem item = tracks.get(i);
            if (item instanceof TrackItem) {
                TrackItem track = (TrackItem) item;
                AlbumInfo info = track.convert((ListItem) track);
                if (info != null) {
                    list.add(info);
                }
            }
        }
        showSongs(list, selectedIndex);

        // Must run before setOptions so the popup receives the list rebuilt for the current
        // favorite state.
        loadOptions();

        optionsDialog.setOptions(optionItems);
        optionsDialog.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        optionsDialog.setDismissListener(new OptionsPopup.DismissListener() {
            @Override
            public void onDismiss() {
                // Both ways of closing the popup reset loadingTracks, so a late fetchTracks reply does
                // not reopen the menu.
                loadingTracks = false;
                optionsDialog.dismiss();
            }
        });
        optionsDialog.setOptionClickListener(new OptionsPopup.OptionClickListener() {
            @Override
            public void onOptionClick(int position, List<MenuItem> items) {
                loadingTracks = false;
                onMenuItemSelected(position);
                optionsDialog.dismiss();
            }
        });
    }

    /**
     * Success gives no feedback; failure shows a toast. favorite is not changed here; it is
     * recomputed the next time the menu opens.
     */
    private void removeFavoriteTrack() {
        // Called only from the menu, so selectedIndex still points at the row whose favorite state
        // was checked.
        ListItem listItem = tracks.get(selectedIndex);
        if (!(listItem instanceof TrackItem)) {
            return;
        }
        TrackItem item = (TrackItem) listItem;
        String trackId = item.trackId;
        QobuzApi.ApiCallback callback = new QobuzApi.ApiCallback() {

            @Override
            public void onSuccess(List<ListItem> merged) {
            }

            @Override
            public void onFailure(Throwable t, int errCode) {
                // handler11 is checked because this callback may arrive after the request was
                // sent. The toast is posted through it rather than shown from the callback.
                if (handler11 == null) {
                    return;
                }
                handler11.post(new Runnable() {

                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.ihr_delfavorite_fail));
                    }

                });
            }
        };
        QobuzApi.removeFavorites("track_ids", trackId, callback);
    }

    private void addFavoriteTrack() {
        ListItem listItem = tracks.get(selectedIndex);
        if (!(listItem instanceof TrackItem)) {
            return;
        }

        TrackItem item = (TrackItem) listItem;
        // Copied to finals because both callbacks read them after this method has returned.
        final String trackId = item.trackId;
        final String title = item.title;
        QobuzApi.ApiCallback callback = new QobuzApi.ApiCallback() {

            @Override
            public void onSuccess(List<ListItem> merged) {
                if (handler11 == null) {
                    return;
                }
                handler11.post(new Runnable() {

                    @Override
                    public void run() {
                        // Example: a track titled Intro yields the toast "Intro " followed by the
                        // added_to_favorites text in lower case.
                        WAApplication.instance.showToast(getActivity(), true, title + " " + resources.getString(R.string.added_to_favorites).toLowerCase());
                    }

                });

            }

            @Override
            public void onFailure(Throwable t, int errCode) {
                if (handler11 == null) {
                    return;
                }
                handler11.post(new Runnable() {

                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, title + " " + resources.getString(R.string.collect_msc_failed).toLowerCase());
                    }

                });
            }
        };
        QobuzApi.addFavorites("track_ids", trackId, callback);
    }

    private void onMenuItemSelected(int position) {
        // position indexes optionItems, which showLogoutDialog fills in a fixed order, so dispatch
        // is by each item's id, not by its position.
        MenuItem item = optionItems.get(position);
        if (item.id == 3) {
            if (favorite) {
                removeFavoriteTrack();
            } else {
                addFavoriteTrack();
            }
        } else if (item.id == 4) {
            // The Intent is built before the type check; for a non-TrackItem row the method
            // returns without starting the activity.
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            ListItem listItem = tracks.get(selectedIndex);
            if (!(listItem instanceof TrackItem)) {
                return;
            }
            TrackItem track = (TrackItem) listItem;
            AlarmSchedule item2 = new AlarmSchedule();
            item2.albumId = track.albumId;
            item2.title = track.title;
            item2.trackId = track.trackId;
            PlaylistTrack track2 = new PlaylistTrack();
            track2.trackId = track.trackId;
            track2.title = track.title;
            intent.putExtra("TabQobuzMgtActivity_data_item", item2);
            // The activity receives a one-element track list built from the selected row.
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(new PlaylistTrack[]{track2}));

            startActivity(intent);
        } else if (item.id == 5) {
            // The inherited playQueue gets the same purchases URL and streaming quality string as
            // sendPurchaseRequest before the chosen menu item is handed to addToQueue.
            playQueue.a(playQueue);
            playQueue.j = "CurrentQueue";
            playQueue.k = "Qobuz";
            playQueue.l = String.format(QobuzApi.BASE_URL + "purchase/getUserPurchases?app_id=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", QobuzStore.getInstance().loadLogin().authToken);
            playQueue.r = false;
            playQueue.n = "" + QobuzStore.getInstance().getStreamingQuality();

            addToQueue(item);
        } else if (item.id == 6) {
            ListItem listItem = tracks.get(selectedIndex);
            if (!(listItem instanceof TrackItem)) {
                return;
            }
            TrackItem track = (TrackItem) listItem;
            QobuzArtistDetailFragment fragment = new QobuzArtistDetailFragment();
            // Only albumId, artistId and artistName are copied; the artist detail page gets
            // nothing else from this row.
            AlarmSchedule item2 = new AlarmSchedule();
            item2.albumId = track.albumId;
            item2.artistId = track.artistId;
            item2.artistName = track.artistName;
            fragment.setArtist(item2);
            replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        } else if (item.id == 7) {
            ListItem listItem = tracks.get(selectedIndex);
            if (!(listItem instanceof TrackItem)) {
                return;
            }
            QobuzAlbumDetailFragment fragment = new QobuzAlbumDetailFragment();
            TrackItem track = (TrackItem) listItem;
            // The album page receives the selected track's convert result, which may be null.
            AlbumInfo info = track.convert((ListItem) track);
            fragment.setAlbum(info);
            replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        }
    }

    /**
     * id is the favorite category to fetch; bindScrollListeners passes "tracks".
     */
    private void fetchTracks(String id) {
        QobuzApi.ApiCallback callback = new QobuzApi.ApiCallback() {

            @Override
            public void onSuccess(final List<ListItem> items) {
                // A reply that arrives after the popup has closed, when loadingTracks is false
                // again, is dropped without touching the loading indicator or the menu.
                if (loadingTracks == false) {
                    return;
                }
                handler11.post(new Runnable() {

                    @Override
                    public void run() {
                        // favorite is decided on the handler thread just before the popup is
                        // built, so showLogoutDialog reads the fresh value.
                        if (containsCurrentTrack(items)) {
                            favorite = true;
                        } else {
                            favorite = false;
                        }
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        showOptionsDialog(rootView);
                    }

                });
            }

            @Override
            public void onFailure(Throwable t, int errCode) {
                if (loadingTracks == false) {
                    return;
                }
                handler11.post(new Runnable() {

                    @Override
                    public void run() {
                        // A failed lookup treats the track as not a favorite, so the menu still
                        // opens, offering add to favorites.
                        favorite = false;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        showOptionsDialog(rootView);
                    }

                });
            }
        };
        QobuzApi.getFavorites(id, callback);
    }

    private boolean containsCurrentTrack(List<ListItem> items) {
        // An empty or null reply, an empty tracks list, or a non-track row at selectedIndex all
        // count as not a favorite.
        if (items == null || items.size() <= 0) {
            return false;
        }
        if (tracks == null || tracks.size() <= 0) {
            return false;
        }
        ListItem listItem = tracks.get(selectedIndex);
        if (!(listItem instanceof TrackItem)) {
            return false;
        }
        TrackItem currentItem = (TrackItem) listItem;
        int size = items.size();
        // Matching is by trackId string equality. Example: if the selected row has trackId "123"
        // and any TrackItem in the reply has "123", the result is true.
        for (int i = 0; i < size; i++) {
            ListItem item = items.get(i);
            if (item instanceof TrackItem) {
                TrackItem track = (TrackItem) item;
                if (currentItem.trackId.equals(track.trackId)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void reloadTracks() {
        // The hint is hidden before loading so an earlier empty message does not stay visible
        // behind the loading indicator.
        showEmptyHint(false);
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.loading));
        QobuzApi.ApiCallback callback = loadCallback;
        QobuzApi.loadPurchases(callback);
    }

    /**
     * Shared by reloadTracks and pull-to-refresh. On both success and failure it ends the refresh
     * animation and hides the loading indicator, then rebuilds the list.
     */
    QobuzApi.ApiCallback loadCallback = new QobuzApi.ApiCallback() {
        @Override
        public void onSuccess(final List<ListItem> items) {
            if (handler11 == null) {
                return;
            }
            // Only the UI teardown is posted; storing the result and calling refreshList happen on
            // the thread that delivered the reply.
            handler11.post(new Runnable() {
                @Override
                public void run() {
                    pullListView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });

            if (items != null && items.size() >= 1) {
                // Only the first element is read, and it is cast to PurchaseResponse, so the
                // reply's first entry must be of that type.
                response = (PurchaseResponse) items.get(0);
                if (allTracks == null) {
                    allTracks = new ArrayList<ListItem>();
                }

                // When the response has no items, allTracks keeps what it held before instead of
                // being emptied.
                if (response.items != null) {
                    allTracks = response.items;
                }
            }
            refreshList();
        }

        @Override
        public void onFailure(Throwable t, int errCode) {
            handler11.post(new Runnable() {
                @Override
                public void run() {
                    pullListView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
            // On failure the previous allTracks is shown again, re-filtered.
            refreshList();
        }
    };

    private void showEmptyHint(boolean shouldShow) {
        if (shouldShow) {
            infoLayout.setVisibility(View.VISIBLE);
            // The localized No_available_in_your text is formatted with the lower-cased Tracks
            // label.
            String format = String.format(resources.getString(R.string.No_available_in_your), resources.getString(R.string.Tracks).toLowerCase());
            emptyHint.setText(format);
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }

    private void filterTracks() {
        // With nothing loaded, the empty hint is shown and tracks is left as it was.
        if (allTracks == null || allTracks.size() <= 0) {
            showEmptyHint(true);
            return;
        }

        if (tracks == null) {
            tracks = new ArrayList<ListItem>();
        }

        // The genre selection is a static list owned by PurchasesFragment, so this filter reflects
        // whatever the genre screen last stored there.
        List<ListItem> selectedGenres = PurchasesFragment.selectedItems;
        if (selectedGenres == null || selectedGenres.size() <= 0) {
            tracks = allTracks;
        } else {
            // keep only tracks belonging to a selected genre
            List<ListItem> filteredTracksItems = new ArrayList<ListItem>();
            int size = allTracks.size();
            for (int i = 0; i < size; i++) {
                ListItem item = allTracks.get(i);
                if (item instanceof TrackItem) {
                    TrackItem track = (TrackItem) item;
                    // Tracks without genre ids, and items that are not TrackItem, are always
                    // dropped while a filter is active.
                    if (track.genreIds == null || track.genreIds.size() == 0) {
                        continue;
                    }
                    for (int j = 0; j < track.genreIds.size(); j++) {
                        int genreId = track.genreIds.get(j);

                        int size2 = selectedGenres.size();
                        for (int k = 0; k < size2; k++) {
                            ListItem item2 = selectedGenres.get(k);
                            if (item2 instanceof GenreDetail) {
                                GenreDetail genre = (GenreDetail) item2;
                                // A track is kept if any of its genre ids equals the id of any
                                // checked genre; contains stops a track that matches several
                                // genres from being added twice. Example: genreIds [10, 64] with
                                // only genre "64" checked keeps the track once. If the selection
                                // is non-empty but nothing is checked, tracks becomes empty. A
                                // non-numeric genre id makes parseInt throw NumberFormatException.
                                if (genre.checked && genreId == Integer.parseInt(genre.id) && !filteredTracksItems.contains(item)) {
                                    filteredTracksItems.add(item);
                                }
                            }
                        }
                    }
                }
            }
            tracks = filteredTracksItems;
        }
    }

    private void refreshList() {
        if (handler11 == null) {
            return;
        }
        // Before initViews has created the adapter, nothing is filtered or shown.
        if (adapter == null) {
            return;
        }
        // Filtering runs on the calling thread; only the view and adapter updates are posted to
        // handler11.
        filterTracks();

        handler11.post(new Runnable() {

            @Override
            public void run() {
                if (tracks == null || tracks.size() == 0) {
                    showEmptyHint(true);
                } else {
                    showEmptyHint(false);
                }
                // The adapter receives the tracks reference itself, which may be the same object
                // as allTracks.
                adapter.setItems(tracks);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof LoginStatusEvent) {
            LoginStatusEvent event = (LoginStatusEvent) data;
            // Only the genre-filter event re-filters, using the data already held; other events
            // are left to the base class.
            if (event.getEventType() == EventType.Type_Purchases_Filter_Genres) {
                refreshList();
            }
        }
    }

}
