/*
 * Searches the Qobuz catalogue for one keyword and shows the matching tracks in a list that loads
 * further pages when pulled from the bottom. A tap hands the tapped row to PlaybackService as a
 * queue built from the search URL. A row's more button stores the row, fetches the user's
 * favourite tracks and then opens an options popup whose entries toggle the favourite, add to a
 * playlist, queue next, or open the artist or album page. Every network callback posts its UI work
 * through the handler. The inherited loadingTracks flag stops a favourites result from opening the
 * popup after it has been dismissed.
 */
package com.galsaza.view.pagesmsccontent.qobuz.search;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.adapter.qobuz.QobuzTracksAdapter;
import com.galsaza.storage.QobuzApi;
import com.galsaza.storage.QobuzStore;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuItem;
import com.galsaza.model.menu.EventMessage;
import com.galsaza.model.menu.EventType;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.catalog.AlarmSchedule;
import com.galsaza.model.qobuz.catalog.PlaylistTrack;
import com.galsaza.model.qobuz.search.TrackItem;
import com.galsaza.model.qobuz.search.TrackList;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.dlg.OptionsPopup;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzSongListFragment;
import com.galsaza.view.pagesmsccontent.qobuz.TabQobuzMgtActivity;
import com.galsaza.view.pagesmsccontent.qobuz.album.QobuzAlbumDetailFragment;
import com.galsaza.view.pagesmsccontent.qobuz.artist.QobuzArtistDetailFragment;

import org.teleal.cling.support.b.a.b.g.a_2;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class SeeAllTracksFragment extends QobuzSongListFragment {

    /**
     * Filled in onCreate from the application instance. Supplies the strings for toasts, the
     * loading overlay, menu labels and the empty hint.
     */
    private Resources resources;
    /**
     * Created when the fragment is constructed and bound to that thread's looper. Every API
     * callback posts its view changes here instead of touching views directly.
     */
    private Handler handler = new Handler();

    private TextView title = null;
    private ImageView backButton = null;
    private ImageView moreButton = null;
    private RelativeLayout container = null;
    private RelativeLayout emptyHintLayout = null;
    private TextView emptyHint = null;

    /**
     * Rows gathered from every page loaded so far, in request order. It stays null until the first
     * successful search. Adapter positions and selectedPosition index into this list.
     */
    private List<ListItem> tracks = null;
    private QobuzTracksAdapter adapter = null;

    /**
     * Start index of the next search page. It is 0 for the first load, and the refresh listener
     * sets it to tracks.size() before each load-more.
     */
    private int offset = 0;
    private String keyword = "";

    /**
     * The row whose more button was tapped last. The favourite check and every option action read
     * tracks at this index.
     */
    private int selectedPosition = 0;
    /**
     * Set by the result of checkFavorite. It chooses both the label and the action of option id 3.
     */
    private boolean isFavorite = false;

    /**
     * Must be called before onCreateView first runs, because initViews reads the keyword for the
     * title and initData starts the search with it. A later call changes playback and menu
     * requests but not the title.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so any value the base class assigns during its own onCreate is
        // overridden.
        this.pullEnabled = false;
    }

    @Override
    protected void initData() {
        // load tracks after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The post runs only after onCreateView has returned, so the list and the
                // empty-hint views already exist when the search callback arrives.
                loadTracks();
            }
        }, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView. When the view is recreated, for example on
        // returning to this page, the same view and its loaded rows are returned and no new search
        // is made.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_see_all_tracks, null);
            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }

    @Override
    public void initViews() {
        container = rootView.findViewById(R.id.container);
        emptyHintLayout = rootView.findViewById(R.id.vinfolayout);
        emptyHint = rootView.findViewById(R.id.vemptyHint);

        title = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vimgback);
        moreButton = rootView.findViewById(R.id.vimgmore);

        pullListView = rootView.findViewById(R.id.vlist);
        // Both flags pause image loading while the list is scrolled and while it flings.
        pullListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // Only a pull past the bottom fires onRefresh, so the pull acts as load-more rather than
        // as a refresh.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullListView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xFFFFFFFF));
        pullListView.getRefreshableView().setScrollingCacheEnabled(false);

        // The header's more button stays hidden. Options open from the adapter's per-row more
        // callback instead.
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setImageResource(R.drawable.select_icon_more);
        title.setText(keyword == null ? "" : keyword.toUpperCase());
        title.setEllipsize(TextUtils.TruncateAt.END);

        setEmptyHintVisible(false);

        // The adapter starts empty and receives tracks in searchCallback.
        adapter = new QobuzTracksAdapter(getActivity(), this);
        pullListView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });


        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With an empty or null list the offset keeps its current value. Example: after a
                // first page of 500 rows, offset becomes 500 and the next request asks for rows
                // from 500 onward.
                if (tracks != null && tracks.size() > 0) {
                    offset = tracks.size();
                }

                loadTracks();
            }
        });

        adapter.setOnItemClickListener(new QobuzTracksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                requestTracks(position);
            }
        });

        adapter.setOnMoreClickListener(new QobuzTracksAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position) {
                // Stored before the asynchronous favourite check, because the check and any later
                // menu action read this row.
                selectedPosition = position;
                bindScrollListeners();
            }
        });
    }

    private void requestTracks(int position) {
        a_2 request = new a_2();
        request.k = "Qobuz";
        request.j = keyword;
        request.n = "" + QobuzStore.getInstance().getStreamingQuality();
        request.l = buildSearchUrl();
        // one empty entry per loaded track
        List<AlbumInfo> albumInfos = new ArrayList<>();
        // Row taps come only from adapter data, which is set from tracks, so tracks is non-null
        // here.
        for (int i = 0; i < tracks.size(); i++) {
            albumInfos.add(new AlbumInfo());
        }
        // The list holds tracks.size() entries, so the adapter position falls inside it.
        PlaybackService.playQueue(request, albumInfos, position, new Object[0]);

        showPlayerPanel();
    }

    /**
     * Example: on the first load offset is 0, giving limit=500. After one load-more offset is 500,
     * giving limit=1000, which covers the 1000 rows then held. Each query value is URL-encoded.
     */
    private String buildSearchUrl() {
        // Pages of 500 (as in loadTracks): the list starts at the first result and holds every
        // page loaded, as the rows a tap indexes.
        return String.format(QobuzApi.BASE_URL + "catalog/search?limit=%d&offset=%d&query=%s&app_id=%s&user_auth_token=%s",
                offset + 500, 0, encodeQueryValue(keyword), encodeQueryValue("YOUR_QOBUZ_APP_ID"),
                encodeQueryValue(QobuzStore.getInstance().loadLogin().authToken));
    }

    /**
     * Form encoding: "a b&c" becomes "a+b%26c". A null value gives an empty string. UTF-8 is
     * supported on every Java platform, so the catch returns "" only in theory.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Raising loadingTracks before the request lets the favourites callbacks pass their gate. The
     * loading overlay stays up until either callback hides it.
     */
    private void bindScrollListeners() {
        // prepare menu, to check favourite...
        loadingTracks = true;
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.loading));
        checkFavorite("tracks");
    }

    /**
     * Appends the five option entries, ids 3 to 7, to optionItems. onMenuItemClicked dispatches on
     * these ids. loadOptions clears the list first, so repeated openings do not stack duplicates.
     */
    private void showLogoutDialog() {
        MenuItem item = new MenuItem();
        item.visible = true;
        item.enabled = true;
        item.id = 3;
        // Both icon and label follow isFavorite, which checkFavorite sets just before the popup is
        // built.
        if (isFavorite) {
            item.iconRes = R.drawable.icon_option0;
            item.label = resources.getString(R.string.Delete_from_Favorites);
        } else {
            item.iconRes = R.drawable.icon_option1;
            item.label = resources.getString(R.string.add_to_favorites);
        }
        optionItems.add(item);

        item = new MenuItem();
        item.visible = true;
        item.enabled = true;
        item.id = 4;
        item.iconRes = R.drawable.icon_option2;
        item.label = resources.getString(R.string.Add_to_Playlists);
        optionItems.add(item);

        item = new MenuItem();
        item.visible = true;
        item.enabled = true;
        item.id = 5;
        item.iconRes = R.drawable.icon_option3;
        item.label = resources.getString(R.string.Play_next);
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        // Play next is enabled only when a current device exists and its track source contains
        // SONGLIST-NETWORK or SONGLIST-LOCAL. With no current device it is disabled.
        if (deviceItem != null && (deviceItem.playerState.getTrackSource().contains("SONGLIST-NETWORK")
                || deviceItem.playerState.getTrackSource().contains("SONGLIST-LOCAL"))) {
            item.enabled = true;
        } else {
            item.enabled = false;
        }
        optionItems.add(item);

        item = new MenuItem();
        item.visible = true;
        item.enabled = true;
        item.id = 6;
        item.iconRes = R.drawable.icon_option4_an;
        item.label = resources.getString(R.string.see_artist);
        optionItems.add(item);

        item = new MenuItem();
        item.visible = true;
        item.enabled = true;
        item.id = 7;
        item.iconRes = R.drawable.icon_option5_an;
        item.label = resources.getString(R.string.See_Album);
        optionItems.add(item);
    }

    @Override
    public void loadOptions() {
        // If the fragment is not ready, the method returns and optionItems keeps whatever it held
        // before.
        if (!isFragmentReady()) return;

        if (optionItems != null) {
            optionItems.clear();
        }

        showLogoutDialog();
    }

    @Override
    protected void showOptionsDialog(View view) {
        // Rows that are not TrackItem, or that convert to null, are left out. aList therefore
        // matches tracks row for row only when every row converts.
        List<AlbumInfo> aList = new ArrayList<>();
        int size = tracks.size();
        for (int i = 0; i < size; i++) {
            ListItem item = tracks.get(i);
            if (!(item instanceof TrackItem)) continue;

            AlbumInfo info = ((TrackItem) item).convert(item);
            if (info != null) {
                aList.add(info);
            }
        }

        showSongs(aList, selectedPosition);

        // renew menu
        loadOptions();

        optionsDialog.setOptions(optionItems);
        // Anchored to rootView's window and placed at the bottom, centred horizontally.
        optionsDialog.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        optionsDialog.setDismissListener(new OptionsPopup.DismissListener() {
            @Override
            public void onDismiss() {
                // Both dismiss paths reset loadingTracks so that a late favourite result cannot
                // reopen the popup.
                loadingTracks = false;
                optionsDialog.dismiss();
            }
        });

        optionsDialog.setOptionClickListener(new OptionsPopup.OptionClickListener() {
            @Override
            public void onOptionClick(int position, List<MenuItem> optionItems) {
                // Cleared before the action runs, so a favourites result that is still in flight
                // is dropped.
                loadingTracks = false;
                SeeAllTracksFragment.this.onMenuItemClicked(position);
                optionsDialog.dismiss();
            }
        });
    }

    private void removeFromFavorites() {
        // On success nothing changes locally. isFavorite is computed again the next time the menu
        // opens.
        ListItem item = tracks.get(selectedPosition);
        if (!(item instanceof TrackItem)) return;

        String trackId = ((TrackItem) item).trackId;
        QobuzApi.removeFavorites("track_ids", trackId, new QobuzApi.ApiCallback() {
            @Override
            public void onFailure(Throwable error, int statusCode) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.ihr_delfavorite_fail));
                    }
                });
            }

            @Override
            public void onSuccess(List<ListItem> object) {
            }
        });
    }

    public void addToFavorites() {
        ListItem item = tracks.get(selectedPosition);
        if (!(item instanceof TrackItem)) return;

        TrackItem curTrackItem = (TrackItem) item;
        String trackId = curTrackItem.trackId;
        // The title is copied into a final local so the toasts use this track even if
        // selectedPosition changes before the callback runs.
        final String trackTitle = curTrackItem.title;
        QobuzApi.addFavorites("track_ids", trackId, new QobuzApi.ApiCallback() {
            @Override
            public void onFailure(final Throwable error, int statusCode) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, trackTitle + " " +
                                resources.getString(R.string.collect_msc_failed).toLowerCase());
                    }
                });
            }

            @Override
            public void onSuccess(List<ListItem> object) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, trackTitle + " " +
                                resources.getString(R.string.added_to_favorites).toLowerCase());
                    }
                });
            }
        });
    }

    /**
     * position indexes optionItems as built in showLogoutDialog. Actions are chosen by item type, not
     * by position.
     */
    private void onMenuItemClicked(int position) {
        // Ids 3 to 7 match the entries built in showLogoutDialog. A disabled play-next entry still
        // arrives here if the popup delivers clicks for it.
        MenuItem menuItem = optionItems.get(position);
        if (menuItem.id == 3) {
            if (isFavorite) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        } else if (menuItem.id == 4) {
            Intent intent = new Intent(getActivity(), TabQobuzMgtActivity.class);
            ListItem item = tracks.get(selectedPosition);
            if (!(item instanceof TrackItem)) return;

            TrackItem curTrackItem = ((TrackItem) item);
            AlarmSchedule curItem = new AlarmSchedule();
            curItem.artistId = curTrackItem.artistId;
            curItem.title = curTrackItem.title;
            curItem.trackId = curTrackItem.trackId;
            PlaylistTrack curTrack = new PlaylistTrack();
            curTrack.trackId = curTrackItem.trackId;
            curTrack.title = curTrackItem.title;
            intent.putExtra("TabQobuzMgtActivity_data_item", curItem);
            // This local hides the tracks field. Arrays.asList returns a serializable one-element
            // list, and the cast selects the Serializable overload of putExtra.
            List<PlaylistTrack> tracks = Arrays.asList(curTrack);
            intent.putExtra("TabQobuzMgtActivity_tracks", (Serializable) tracks);
            startActivity(intent);
        } else if (menuItem.id == 5) {
            playQueue.a(playQueue);
            playQueue.j = "CurrentQueue";
            playQueue.k = "Qobuz";
            // The play-next request uses the same search URL as a row tap in requestTracks.
            playQueue.l = buildSearchUrl();
            playQueue.r = false;
            playQueue.n = "" + QobuzStore.getInstance().getStreamingQuality();

            // Queue preparation and the actual insertion are left to the base class's addToQueue.
            addToQueue(menuItem);
        } else if (menuItem.id == 6) {
            ListItem item = tracks.get(selectedPosition);
            if (!(item instanceof TrackItem)) return;

            TrackItem curTrackItem = ((TrackItem) item);
            QobuzArtistDetailFragment artistDetailFragment = new QobuzArtistDetailFragment();
            AlarmSchedule curItem = new AlarmSchedule();
            curItem.artistId = curTrackItem.artistId;
            curItem.artistName = curTrackItem.artistName;
            artistDetailFragment.setArtist(curItem);
            // The artist page is built from only the id and name of the selected track.
            replaceFragment(getActivity(), R.id.vfrag, artistDetailFragment, true);
        } else if (menuItem.id == 7) {
            ListItem item = tracks.get(selectedPosition);
            if (!(item instanceof TrackItem)) return;

            QobuzAlbumDetailFragment albumDetailFragment = new QobuzAlbumDetailFragment();
            TrackItem curTrackItem = ((TrackItem) item);
            // The album page receives the AlbumInfo converted from the selected track.
            albumDetailFragment.setAlbum(curTrackItem.convert(curTrackItem));
            replaceFragment(getActivity(), R.id.vfrag, albumDetailFragment, true);
        }
    }

    /**
     * Fetches the whole favourites list of the given type and then looks for the selected track in
     * it. On failure the track counts as not a favourite and the menu opens anyway.
     */
    private void checkFavorite(String type) {
        QobuzApi.getFavorites(type, new QobuzApi.ApiCallback() {

            @Override
            public void onSuccess(final List<ListItem> items) {
                // Checked on the callback's thread. If the popup was already dismissed or an
                // option chosen, the result is ignored and the overlay is not touched.
                if (!loadingTracks) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (containsCurrentTrack(items)) {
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
            public void onFailure(final Throwable error, int statusCode) {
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

    private void loadTracks() {
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.loading));

        // Fixed page size. buildSearchUrl assumes the same 500 step.
        int limit = 500;

        // The response arrives in searchCallback, which appends it to tracks.
        QobuzApi.searchTracks(keyword, offset, limit, searchCallback);
    }

    /**
     * Returns false for a null or empty favourites list, for no loaded rows, or when the selected
     * row is not a TrackItem. Otherwise it compares track ids one by one.
     */
    private boolean containsCurrentTrack(List<ListItem> items) {
        if (items == null || items.size() <= 0) return false;
        if (tracks == null || tracks.size() <= 0) return false;

        ListItem item = tracks.get(selectedPosition);
        if (!(item instanceof TrackItem)) return false;

        TrackItem curTrackItem = (TrackItem) item;
        String curTrackId = curTrackItem.trackId;

        int count = items.size();
        for (int i = 0; i < count; i++) {
            item = items.get(i);
            if (!(item instanceof TrackItem)) continue;

            TrackItem trackItem = (TrackItem) item;
            if (curTrackId.equals(trackItem.trackId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Created as a field initializer, so it exists before initData posts the first load.
     */
    QobuzApi.ApiCallback searchCallback = new QobuzApi.ApiCallback() {
        @Override
        public void onSuccess(final List<ListItem> object) {
            // The overlay is hidden on the callback's thread, before the view work is posted.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler == null) return;

            if (adapter == null) return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Called first so the pull indicator resets even when the response carries no
                    // rows.
                    pullListView.onRefreshComplete();

                    if (object != null && object.size() >= 1) {
                        ListItem item = object.get(0);
                        // Only element 0 is read and cast to TrackList. Its items are appended
                        // after rows already held, and duplicates are kept.
                        TrackList trackList = (TrackList) item;
                        List<TrackItem> items = trackList.items;

                        if (tracks == null) {
                            tracks = new ArrayList<>();
                        }

                        if (items != null && items.size() > 0) {
                            tracks.addAll(items);
                        }
                    }

                    // The hint shows only when nothing has been gathered. An empty later page
                    // leaves the earlier rows displayed.
                    if (tracks == null || tracks.size() == 0) {
                        setEmptyHintVisible(true);
                    } else {
                        setEmptyHintVisible(false);

                        // update ui
                        adapter.setData(tracks);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onFailure(final Throwable error, int statusCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed page keeps the rows already shown. The hint appears only when
                    // nothing was ever loaded.
                    if (tracks == null || tracks.size() == 0) {
                        setEmptyHintVisible(true);
                    } else {
                        setEmptyHintVisible(false);

                        // update ui
                        adapter.setData(tracks);
                        adapter.notifyDataSetChanged();
                    }

                    pullListView.onRefreshComplete();

                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };

    private void setEmptyHintVisible(boolean state) {
        if (state) {
            emptyHintLayout.setVisibility(View.VISIBLE);
            // This local hides the keyword field. The hint text comes from global_none_search.
            String keyword = resources.getString(R.string.global_none_search);
            emptyHint.setText(keyword);
        } else {
            emptyHintLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof EventMessage) {
            EventMessage eventMessage = (EventMessage) data;
            if (eventMessage.getType() == EventType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
