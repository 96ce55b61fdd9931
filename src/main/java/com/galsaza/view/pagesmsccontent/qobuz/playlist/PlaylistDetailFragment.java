/*
 * Shows one Qobuz playlist as a detail page and drives playback, favorites, subscription and
 * editing from it. setPlaylist must be called before the view is created, because initViews and
 * bindPlaylistInfo read the playlist's title, covers, owner, counts and privacy flags to fill the
 * header. The track list is fetched only after the enter animation ends, then stored in tracks and
 * handed to the adapter. The more icon and each track's menu button both show a spinner, run a
 * network lookup that sets isFavorite, and then open a shared options popup. What that popup holds
 * and does depends on isOwnTracks, and network callbacks reach the views by posting to handler.
 */
package com.galsaza.view.pagesmsccontent.qobuz.playlist;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.views.view.images.ImageBlur;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuItem;
import com.galsaza.model.PlayQueueRequest;
import com.galsaza.model.menu.EventMessage;
import com.galsaza.model.menu.EventType;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.alarm.QobuzPlaylist;
import com.galsaza.model.qobuz.catalog.AlarmSchedule;
import com.galsaza.model.qobuz.catalog.PlaylistTrack;
import com.galsaza.model.qobuz.event.LoginStatusEvent;
import com.galsaza.model.qobuz.event.PlaylistEventType;
import com.galsaza.model.qobuz.event.QobuzEventCenter;
import com.galsaza.model.qobuz.search.TrackItem;
import com.galsaza.qobuz.adapter.TrackListAdapter;
import com.galsaza.service.PlaybackService;
import com.galsaza.storage.QobuzApi;
import com.galsaza.storage.QobuzApi.ApiCallback;
import com.galsaza.storage.QobuzStore;
import com.galsaza.utils.DateFormatter;
import com.galsaza.view.ExpendListView;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.dlg.CreatePlaylistDialog;
import com.galsaza.view.dlg.LanguageDialog;
import com.galsaza.view.dlg.OptionsPopup;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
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
import java.util.Random;

/**
 * Uses members it does not declare, such as rootView, imageLoader, displayOptions, optionsDialog,
 * optionItems, playQueue, loadingTracks, showSongs, addToQueue, onItemClicked and replaceFragment,
 * so these come from the class hierarchy above QobuzSongListFragment's subclass boundary.
 */
public class PlaylistDetailFragment extends QobuzSongListFragment
{
    /**
     * Created in initViews, and bindListeners attaches listeners to it, so initViews must run
     * first or bindListeners would fail on a null adapter.
     */
    private TrackListAdapter adapter;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * every network callback in this class posts through it. handleMessage receives only the
     * play-mode message sent by onButtonClick.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bd = msg.getData();
            String mode = bd.getString("play mode");
            // The value "mode shuffle" highlights the play-mode button. Any other value, including
            // "mode list", restores the default drawable.
            if (mode.equals("mode shuffle")) {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_highlighted);
            } else {
                playModeButton.setBackgroundResource(R.drawable.sourcemanage_qobuz_012_default);
            }
        }
    };

    private Resources resources = null;

    private ExpendListView trackListView = null;
    private View gridLayout = null;

    private TextView titleText = null;
    private ImageView backImage = null;
    private ImageView moreImage = null;

    private RelativeLayout emptyLayout = null;
    private TextView emptyText = null;

    private ImageView coverBg1 = null;
    private ImageView coverBg2 = null;
    private ImageView coverBg3 = null;
    private ImageView coverBg4 = null;

    private ImageView cover1 = null;
    private ImageView cover2 = null;
    private ImageView cover3 = null;
    private ImageView cover4 = null;

    private Button playButton = null;
    private Button playModeButton = null;
    private Button presetButton = null;

    private TextView ownerText = null;
    private TextView trackCountText = null;
    private TextView durationText = null;
    private TextView privacyText = null;

    /**
     * Starts empty and is replaced wholesale by the list from the playlist request in
     * onTracksLoaded. Adapter positions and selectedIndex are indices into this list.
     */
    private List<ListItem> tracks = new ArrayList<>();
    private QobuzPlaylist playlist = null;

    /**
     * Starts false for each new fragment instance and changes only when the play-mode button is
     * tapped. Each tap flips it before the new mode is sent to the device.
     */
    private boolean shuffleOn = false;
    /**
     * Position of the track whose menu button was last tapped. The per-track menu actions, the
     * favorite helpers and containsSelectedTrack all read the track at this index.
     */
    private int selectedIndex = 0;
    /**
     * When true, a successful delete or unfollow posts no event and leaves this page open.
     */
    private boolean readOnly = false;

    /**
     * Must be called before onCreateView runs. initViews and bindPlaylistInfo dereference playlist
     * and its covers array with no null check.
     */
    public void setPlaylist(QobuzPlaylist playlist, boolean readOnly) {
        this.playlist = playlist;
        this.readOnly = readOnly;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Every string and color in this class is read from this application-level Resources
        // object.
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated and wired only once per fragment instance. A later onCreateView
        // call, such as after returning from the back stack, reuses rootView along with its loaded
        // list, and none of the init steps run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_playlist_detail, null);
            // The order matters: initViews finds the views and creates the adapter, and
            // bindListeners then attaches to both.
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onEnterAnimationEnd() {
        // The playlist request and its loading spinner start 100 ms after the enter animation
        // finishes, so they begin only once the page is fully shown.
        handler.postDelayed(new Runnable() {
            public void run() {
                loadTrackList();
            }
        }, 100);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void initViews()
    {
        // Slots 1 to 4 here line up with indices 0 to 3 of playlist.covers in bindPlaylistInfo.
        // Each slot has a cover view and a blurred background view behind it.
        coverBg1 = (ImageView) rootView.findViewById(R.id.viconbg1);
        coverBg2 = (ImageView) rootView.findViewById(R.id.viconbg2);
        coverBg3 = (ImageView) rootView.findViewById(R.id.viconbg3);
        coverBg4 = (ImageView) rootView.findViewById(R.id.viconbg4);

        cover1 = (ImageView) rootView.findViewById(R.id.vicon1);
        cover2 = (ImageView) rootView.findViewById(R.id.vicon2);
        cover3 = (ImageView) rootView.findViewById(R.id.vicon3);
        cover4 = (ImageView) rootView.findViewById(R.id.vicon4);

        playButton = (Button) rootView.findViewById(R.id.vplay);
        playModeButton = (Button) rootView.findViewById(R.id.vplaymode);
        presetButton = (Button) rootView.findViewById(R.id.vpreset);

        ownerText = (TextView) rootView.findViewById(R.id.vtxt1);
        trackCountText = (TextView) rootView.findViewById(R.id.vtxt2);
        durationText = (TextView) rootView.findViewById(R.id.vtxt3);
        privacyText = (TextView) rootView.findViewById(R.id.vtxt4);

        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        backImage = (ImageView) rootView.findViewById(R.id.vimgback);
        moreImage = (ImageView) rootView.findViewById(R.id.vimgmore);

        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        emptyText = (TextView) rootView.findViewById(R.id.emtpy_textview);

        trackListView = (com.galsaza.view.ExpendListView) rootView.findViewById(R.id.vlist);
        gridLayout = rootView.findViewById(R.id.vgridlayout);

        // Tapping the more icon opens the playlist-level options through loadPlaylistInfo.
        moreImage.setVisibility(View.VISIBLE);
        moreImage.setImageResource(R.drawable.select_icon_more);

        // A null title shows as empty text, and a long title is cut with an ellipsis at its end.
        titleText.setText(playlist.title == null ? "" : playlist.title);
        titleText.setEllipsize(TextUtils.TruncateAt.END);

        // The adapter also receives this fragment. bindPlaylistInfo runs last because it needs the
        // cover and text views found above.
        adapter = new TrackListAdapter(getActivity(), this);
        trackListView.setAdapter(adapter);
        // Fills the header from the playlist object alone. The track list itself is loaded later
        // in onEnterAnimationEnd.
        bindPlaylistInfo();
    }

    @Override
    public void bindListeners() {
        backImage.setOnClickListener(clickListener);
        moreImage.setOnClickListener(clickListener);

        playButton.setOnClickListener(clickListener);
        playModeButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);

        // A tapped row starts playback of the whole playlist from that row's position.
        adapter.setOnTrackPlayListener(new TrackListAdapter.OnTrackPlayListener() {
            @Override
            public void onTrackPlay(int position) {
                playTrack(position);
            }
        });

        adapter.setOnTrackMenuListener(new TrackListAdapter.OnTrackMenuListener() {
            @Override
            public void onTrackMenu(int position) {
                // selectedIndex must be set before showLogoutDialog. Once the favorites lookup
                // finishes, the popup header, the options and their actions all read the track at
                // this index.
                selectedIndex = position;
                showLogoutDialog();
            }
        });
    }

    /**
     * One listener serves five controls and hands every click to onButtonClick, which tells them
     * apart by view identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onButtonClick(v);
        }
    };

    private void onButtonClick(View v)
    {
        // Branches compare view references, so each control reaches exactly one action.
        if (v == moreImage) {
            loadPlaylistInfo();
        } else if (v == backImage) {
            FragmentHelper.popBackStack2(getActivity());
        } else if (v == playButton) {
            playTrack(0);
        } else if (v == playModeButton) {
            // Nothing happens until tracks holds at least one entry. A null or empty list leaves
            // both the mode and the button unchanged.
            int count = tracks == null ? 0 : tracks.size();
            if (count <= 0) return;

            shuffleOn = !shuffleOn;
            // play mode 2 is shuffle, 0 is list order
            int mode = shuffleOn ? 2 : 0;
            // In shuffle mode playback starts at a random index in 0 to count-1. For example, with
            // count 5, nextInt(5) returns a value from 0 to 4. List mode always starts at 0.
            int start = shuffleOn ? new Random().nextInt(count) : 0;
            String modeStr = shuffleOn ? "mode shuffle" : "mode list";

            // The mode is sent to the current device before playTrack, so the new queue starts
            // under that mode.
            WAApplication.instance.getCurrentDeviceService().setPlayMode(mode);
            playTrack(start);

            // The button's drawable is updated through handleMessage, which picks it from the
            // "play mode" string placed in the bundle.
            Message msg = new Message();
            Bundle bd = new Bundle();
            bd.putString("play mode", modeStr);
            msg.setData(bd);
            handler.sendMessage(msg);
        } else if (v == presetButton) {
            // The preset button builds a play-queue request for the whole playlist and passes it
            // to onItemClicked.
            bindScrollListeners();
        }
    }

    /**
     * Returns early when there are no tracks. Only entries that are TrackItem are converted; each
     * gets the playlist title as its album and playlist.id parsed as its albumId. Long.parseLong
     * throws NumberFormatException if playlist.id is not a decimal long.
     */
    private void bindScrollListeners() {
        if (tracks == null || tracks.size() <= 0) return;

        List<AlbumInfo> scrollItems = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            ListItem item = tracks.get(i);
            AlbumInfo scrollItem = new AlbumInfo();

            if (item instanceof TrackItem) {
                scrollItem = ((TrackItem) tracks.get(i)).convert(tracks.get(i));
                scrollItem.album = playlist.title;
                scrollItem.albumId = Long.parseLong(playlist.id);

                scrollItems.add(scrollItem);
            }
        }

        // startIndex is 0 and coverUrl takes the first cover, so playlist.covers must have at
        // least one element here. The title also serves as the key.
        PlayQueueRequest scrollBean = new PlayQueueRequest();
        scrollBean.context = getActivity();
        scrollBean.anchorView = rootView;
        scrollBean.albumId = 0;
        scrollBean.startIndex = 0;
        scrollBean.albumId = 0;
        scrollBean.tracks = scrollItems;
        scrollBean.source = "Qobuz";
        scrollBean.title = playlist.title;
        scrollBean.coverUrl = playlist.covers[0];
        scrollBean.key = playlist.title;
        // String.format fills the four %s slots in order with the app id string, the playlist id,
        // "tracks" and the stored login token. For playlist id 123, this yields
        // ...playlist/get?app_id=...&playlist_id=123&extra=tracks&user_auth_token=<token>.
        scrollBean.url = String.format(QobuzApi.BASE_URL + "playlist/get?app_id=%s&playlist_id=%s&extra=%s&user_auth_token=%s",
                "YOUR_QOBUZ_APP_ID", playlist.id, "tracks", QobuzStore.getInstance().loadLogin().authToken);
        onItemClicked(scrollBean);
    }

    /**
     * Builds an a_2 from the source name, playlist title, streaming quality and the same playlist
     * URL used by the preset button. It then calls PlaybackService.playQueue with a list holding
     * one AlbumInfo per loaded track, so position indexes a list whose size equals tracks.size().
     * tracks must be non-null when this runs.
     */
    private void playTrack(int position)
    {
        a_2 song = new a_2();
        song.k = "Qobuz";
        song.j = playlist.title;
        // Concatenating with an empty string turns the stored streaming quality into its string
        // form.
        song.n = "" + QobuzStore.getInstance().getStreamingQuality();
        song.l = String.format(QobuzApi.BASE_URL + "playlist/get?app_id=%s&playlist_id=%s&extra=%s&user_auth_token=%s",
                "YOUR_QOBUZ_APP_ID", playlist.id, "tracks", QobuzStore.getInstance().loadLogin().authToken);

        List<AlbumInfo> itemList = new ArrayList();
        for (int i = 0; i < tracks.size(); i++) {
            AlbumInfo item = new AlbumInfo();
            itemList.add(item);
        }

        PlaybackService.playQueue(song, itemList, position, null);
        // Shows the player panel right after the queue is handed to PlaybackService.
        showPlayerPanel();
    }

    /**
     * Starts the per-track menu flow. isOwnTracks selects per-track options, loadingTracks lets
     * the lookup result through, and checkFavoriteState opens the popup once the favorite-tracks
     * list arrives.
     */
    private void showLogoutDialog() {
        isOwnTracks = true;
        loadingTracks = true;
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.loading));
        checkFavoriteState("tracks");
    }

    /**
     * Starts the playlist menu flow. fetchPlaylist checks the user's playlists to decide whether
     * this playlist counts as a favorite before opening the popup.
     */
    private void loadPlaylistInfo() {
        isOwnTracks = false;
        loadingTracks = true;
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.loading));
        fetchPlaylist();
    }

    /**
     * On success, isFavorite is true only if the returned list holds a QobuzPlaylist with this
     * playlist's id. On failure, it is false. Both paths hide the spinner and open the popup on
     * the handler's thread, and both drop the result while loadingTracks is false.
     */
    private void fetchPlaylist() {
        QobuzApi.getUserPlaylists(false, new ApiCallback() {
            @Override
            public void onSuccess(List<ListItem> items) {
                if (!loadingTracks) return;

                handler.post(new Runnable() {
                    public void run() {
                        if (containsCurrentPlaylist(items)) {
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
            public void onFailure(Throwable e, int code) {
                if (!loadingTracks) return;

                handler.post(new Runnable() {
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
     * Per-track menu with ids 3 to 7. Id 4 can be skipped, so popup positions may not match ids.
     * handleOwnMenu looks up the MenuItem by position and then branches on its id, so the gap does
     * no harm.
     */
    private void buildOwnOptions() {
        MenuItem optFavorite = new MenuItem();
        optFavorite.visible = true;
        optFavorite.enabled = true;
        optFavorite.id = 3;

        if (isFavorite) {
            optFavorite.iconRes = R.drawable.icon_option0;
            optFavorite.label = resources.getString(R.string.Delete_from_Favorites);
        } else {
            optFavorite.iconRes = R.drawable.icon_option1;
            optFavorite.label = resources.getString(R.string.add_to_favorites);
        }
        optionItems.add(optFavorite);

        // String.contains is a substring test, not an equality test. A username "abcd" contains
        // owner "abc", so the add-to-playlists item is hidden in that case as well.
        if (!QobuzStore.getInstance().loadLogin().username.contains(playlist.ownerName)) {
            MenuItem optAdd = new MenuItem();
            optAdd.visible = true;
            optAdd.enabled = true;
            optAdd.id = 4;
            optAdd.iconRes = R.drawable.icon_option2;
            optAdd.label = resources.getString(R.string.Add_to_Playlists);

            optionItems.add(optAdd);
        }

        MenuItem optQueue = new MenuItem();
        optQueue.visible = true;
        optQueue.enabled = true;
        optQueue.id = 5;
        optQueue.iconRes = R.drawable.icon_option3;
        optQueue.label = resources.getString(R.string.Play_next);
        DeviceItem device = WAApplication.instance.currentDevice;
        // Play next is enabled only when a current device exists and its track source contains
        // SONGLIST-NETWORK or SONGLIST-LOCAL. With no device, the item is shown disabled.
        if (device != null && (device.playerState.getTrackSource().contains("SONGLIST-NETWORK")
                || device.playerState.getTrackSource().contains("SONGLIST-LOCAL"))) {
            optQueue.enabled = true;
        } else {
            optQueue.enabled = false;
        }
        optionItems.add(optQueue);

        MenuItem optSeeArtist = new MenuItem();
        optSeeArtist.visible = true;
        optSeeArtist.enabled = true;
        optSeeArtist.id = 6;
        optSeeArtist.iconRes = R.drawable.icon_option4_an;
        optSeeArtist.label = resources.getString(R.string.see_artist);
        optionItems.add(optSeeArtist);

        MenuItem optSeeAlbum = new MenuItem();
        optSeeAlbum.visible = true;
        optSeeAlbum.enabled = true;
        optSeeAlbum.id = 7;
        optSeeAlbum.iconRes = R.drawable.icon_option5_an;
        optSeeAlbum.label = resources.getString(R.string.See_Album);
        optionItems.add(optSeeAlbum);
    }

    /**
     * Playlist menu. When the logged-in username contains the owner name, three items appear:
     * rename (id 3), privacy (id 4) and delete (id 5). Otherwise a single id-3 item appears,
     * labelled unsubscribe or subscribe according to isFavorite.
     */
    private void buildOtherOptions() {
        if (QobuzStore.getInstance().loadLogin().username.contains(playlist.ownerName)) {
            MenuItem opt1 = new MenuItem();
            opt1.visible = true;
            opt1.enabled = true;
            opt1.id = 3;
            opt1.iconRes = R.drawable.sourcemanage_qobue_031_selected;
            opt1.label = resources.getString(R.string.Edit_the_name);
            optionItems.add(opt1);

            MenuItem opt2 = new MenuItem();
            opt2.visible = true;
            opt2.enabled = true;
            opt2.id = 4;
            opt2.iconRes = R.drawable.sourcemanage_qobue_032_selected;
            opt2.label = resources.getString(R.string.Edit_confidentiality);
            optionItems.add(opt2);

            MenuItem opt3 = new MenuItem();
            opt3.visible = true;
            opt3.enabled = true;
            opt3.id = 5;
            opt3.iconRes = R.drawable.sourcemanage_qobue_033_selected;
            opt3.label = resources.getString(R.string.global_delete);
            optionItems.add(opt3);
        } else {
            MenuItem opt0 = new MenuItem();
            opt0.visible = true;
            opt0.enabled = true;
            opt0.id = 3;
            if (isFavorite) {
                opt0.iconRes = R.drawable.intercome_intercomhome_007a;
                opt0.label = resources.getString(R.string.Unsubscribe);
            } else {
                opt0.iconRes = R.drawable.intercome_intercomhome_008a;
                opt0.label = resources.getString(R.string.Subscribe);
            }
            optionItems.add(opt0);
        }
    }

    @Override
    public void loadOptions() {
        if (!isFragmentReady()) return;
        if (optionItems != null) optionItems.clear();

        if (isOwnTracks) {
            buildOwnOptions();
        } else {
            buildOtherOptions();
        }
    }

    /**
     * Fills the popup header through showSongs before loading the options. In per-track mode,
     * every loaded track is cast to TrackItem and the selected one is highlighted. In playlist
     * mode, the header is a single item built from the title, "By " plus the owner name, and the
     * first cover.
     */
    @Override
    protected void showOptionsDialog(View layout) {
        List<AlbumInfo> tracks0 = new ArrayList<>();
        if (isOwnTracks) {
            for (int i = 0; i < tracks.size(); i++) {
                // Every entry in tracks must be a TrackItem here, or the cast throws
                // ClassCastException.
                TrackItem wTrack = (TrackItem) tracks.get(i);
                AlbumInfo item = wTrack.convert(wTrack);
                item.title = wTrack.title;
                item.album = playlist.title;

                if (item != null) {
                    tracks0.add(item);
                }
            }

            showSongs(tracks0, selectedIndex);
        } else {
            AlbumInfo item = new AlbumInfo();
            item.title = playlist.title;
            item.artist = "By " + playlist.ownerName;
            item.albumArtUri = playlist.covers[0];
            tracks0.add(item);
            showSongs(tracks0, 0);
        }

        // Options are rebuilt at each opening because isOwnTracks and isFavorite may have changed
        // since the last one.
        loadOptions();
        optionsDialog.setOptions(optionItems);
        optionsDialog.showAtLocation(layout, 81, 0, 0);
        // Dismissal clears loadingTracks, so a lookup that finishes afterwards is dropped instead
        // of reopening the popup.
        optionsDialog.setDismissListener(new OptionsPopup.DismissListener() {
            @Override
            public void onDismiss() {
                loadingTracks = false;
                optionsDialog.dismiss();
            }
        });

        // option is a position in optionItems. isOwnTracks still holds the value set when this
        // popup's lookup began, so the click goes to the matching handler.
        optionsDialog.setOptionClickListener(new OptionsPopup.OptionClickListener() {
            @Override
            public void onOptionClick(int option, List<MenuItem> optionItems) {
                loadingTracks = false;

                if (isOwnTracks) {
                    handleOwnMenu(option);
                } else {
                    handleOtherMenu(option);
                }

                optionsDialog.dismiss();
            }
        });
    }

    /**
     * Branches on the id of the tapped item, not on its position. Ids 4, 6 and 7 cast the track at
     * selectedIndex to TrackItem.
     */
    private void handleOwnMenu(int option) {
        MenuItem item = optionItems.get(option);

        // Id 3 toggles favorite state for the selected track, based on the result of the lookup
        // that opened this popup.
        if (item.id == 3) {
            if (isFavorite) {
                removeFromFavorites();
            } else {
                addToFavorites();
            }
        } else if (item.id == 4) {
            // open qobuz playlist add page
            Intent next = new Intent(getActivity(), TabQobuzMgtActivity.class);
            // The activity receives an AlarmSchedule with the track's artist id, title and this
            // playlist's id, plus a one-element list of PlaylistTrack. Arrays.asList returns a
            // Serializable list, so the cast succeeds.
            TrackItem track = (TrackItem) tracks.get(selectedIndex);
            AlarmSchedule data = new AlarmSchedule();
            data.artistId = track.artistId;
            data.title = track.title;
            data.playlistId = playlist.id;

            PlaylistTrack track0 = new PlaylistTrack();
            track0.trackId = track.trackId;
            track0.title = track.title;

            next.putExtra("TabQobuzMgtActivity_data_item", data);
            next.putExtra("TabQobuzMgtActivity_tracks", (Serializable) Arrays.asList(track0));
            startActivity(next);
        } else if (item.id == 5) {
            // Sets fields on the inherited playQueue from the playlist URL and the streaming
            // quality, then passes the tapped menu item to addToQueue.
            playQueue.a(playQueue);
            playQueue.j = "CurrentQueue";
            playQueue.k = "Qobuz";
            playQueue.l = String.format(QobuzApi.BASE_URL + "playlist/get?app_id=%s&playlist_id=%s&extra=%s&user_auth_token=%s",
                    "YOUR_QOBUZ_APP_ID", playlist.id, "tracks", QobuzStore.getInstance().loadLogin().authToken);
            playQueue.r = false;
            playQueue.n = "" + QobuzStore.getInstance().getStreamingQuality();

            addToQueue(item);
        } else if (item.id == 6) {
            // Opens the artist page for the selected track's artist id and name, replacing the
            // content of R.id.vfrag.
            TrackItem track = (TrackItem) tracks.get(selectedIndex);
            QobuzArtistDetailFragment fragment = new QobuzArtistDetailFragment();
            AlarmSchedule artist = new AlarmSchedule();
            artist.artistId = track.artistId;
            artist.artistName = track.artistName;

            fragment.setArtist(artist);
            replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        } else if (item.id == 7) {
            // Opens the album page from the selected track, converted to AlbumInfo by the track's
            // own convert method.
            QobuzAlbumDetailFragment fragment = new QobuzAlbumDetailFragment();
            TrackItem track = (TrackItem) tracks.get(selectedIndex);
            fragment.setAlbum(track.convert(track));
            replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        }
    }

    /**
     * Repeats the same substring ownership test used by buildOtherOptions, so ids 3 to 5 mean
     * rename, privacy and delete for the owner. For anyone else, id 3 either confirms and
     * unfollows, when isFavorite is true, or subscribes.
     */
    private void handleOtherMenu(int option) {
        MenuItem item = optionItems.get(option);

        if (QobuzStore.getInstance().loadLogin().username.contains(playlist.ownerName)) {
            if (item.id == 3) {
                showNewPlaylistDialog();
            } else if (item.id == 4) {
                showPrivacyDialog();
            } else if (item.id == 5) {
                showDeleteDialog();
            }
            return;
        }

        if (item.id == 3) {
            if (isFavorite) {
                showDeleteDialog();
            } else {
                subscribePlaylist();
            }
        }
    }

    /**
     * On success, shows a toast with the playlist title followed by the subscribed message. On
     * failure, shows the generic failure toast.
     */
    private void subscribePlaylist() {
        QobuzApi.subscribePlaylist(playlist.id, new ApiCallback() {
            @Override
            public void onSuccess(List<ListItem> items) {
                handler.post(new Runnable() {
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, playlist.title + " "
                                + resources.getString(R.string.has_been_subscribe));
                    }
                });
            }

            @Override
            public void onFailure(Throwable e, int code) {
                showFailureToast();
            }
        });
    }

    /**
     * Kept in fields so the dialogs' own listener callbacks can dismiss them.
     */
    CreatePlaylistDialog editDialog = null;
    ConfirmDialog deleteDialog = null;

    /**
     * Offers three privacy choices, each sent through updatePrivacy with the current title:
     * Private (false, false), Public (true, false) and Collaborative (false, true). The pairs are
     * (isPublic, isCollaborative).
     */
    private void showPrivacyDialog() {
        LanguageDialog privacyDialog = new LanguageDialog(getActivity()).reset().setCancelable(true)
                .setTitleColor(resources.getColor(R.color.color_44a1dc)).setCanceledOnTouchOutside(true);
        privacyDialog.setTitle("");
        privacyDialog.addOption(resources.getString(R.string.Private),
                resources.getColor(R.color.color_44a1dc), new LanguageDialog.OptionListener() {
                    @Override
                    public void onOption(int position) {
                        updatePrivacy(playlist.title, false, false);
                    }
                });
        privacyDialog.addOption(resources.getString(R.string.Public),
                resources.getColor(R.color.color_44a1dc), new LanguageDialog.OptionListener() {
                    @Override
                    public void onOption(int position) {
                        updatePrivacy(playlist.title, true, false);
                    }
                });
        privacyDialog.addOption(resources.getString(R.string.Collaborative),
                resources.getColor(R.color.color_44a1dc), new LanguageDialog.OptionListener() {
                    @Override
                    public void onOption(int position) {
                        updatePrivacy(playlist.title, false, true);
                    }
                });
        privacyDialog.setOnDismissListener(new LanguageDialog.DismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        privacyDialog.show();
    }

    /**
     * The owner's id-3 option uses this to rename the playlist. The input starts empty, and an
     * empty name is dropped after the dialog closes. A non-empty name goes to updatePrivacy with
     * the current public and collaborative flags, so only the name changes.
     */
    private void showNewPlaylistDialog() {
        editDialog = new CreatePlaylistDialog(getActivity(), R.style.CustomDialog);
        editDialog.setTitleText(resources.getString(R.string.New_playlist));
        editDialog.setMessage(resources.getString(R.string.enter_a_name_for_the_new_playlist));
        editDialog.setInputText("");
        editDialog.setCancelButton(resources.getString(R.string.global_cancel), R.color.color_44a1dc);
        editDialog.setConfirmButton(resources.getString(R.string.Save), R.color.color_44a1dc);
        editDialog.setCancelVisible(true);
        editDialog.setListener(new CreatePlaylistDialog.CreatePlaylistListener() {
            @Override
            public void onCancel() {
                editDialog.dismiss();
            }

            @Override
            public void onConfirm(String newName) {
                editDialog.dismiss();
                if (StringUtils.isEmpty(newName)) {
                    return;
                }

                updatePrivacy(newName, playlist.isPublic, playlist.isCollaborative);
            }
        });

        editDialog.setOnInputListener(new CreatePlaylistDialog.OnInputListener() {
            @Override
            public void onTextChanged(CharSequence s, Button addPlaylistButton) {
            }
        });
        editDialog.show();
    }

    /**
     * Sends the name and both flags in one update request. The local playlist and the header
     * change only after the server reports success, and then a Type_Edit_Playlist_Name event is
     * posted to QobuzEventCenter.
     */
    private void updatePrivacy(final String name, final boolean valueOn, final boolean valueOn2) {
        QobuzApi.updatePlaylist(playlist.id, name, valueOn, valueOn2,
                new ApiCallback() {
                    @Override
                    public void onSuccess(List<ListItem> items) {
                        if (handler == null) return;
                        handler.post(new Runnable() {
                            public void run() {
                                playlist.title = name;
                                playlist.isPublic = valueOn;
                                playlist.isCollaborative = valueOn2;
                                titleText.setText(name);
                                LoginStatusEvent event = new LoginStatusEvent(
                                        PlaylistEventType.Type_Edit_Playlist_Name);
                                QobuzEventCenter.getInstance().post(event);

                                // Collaborative takes precedence over public, which takes
                                // precedence over private, matching bindPlaylistInfo. For example,
                                // the pair (true, true) shows Collaborative.
                                if (valueOn2) {
                                    privacyText.setText(resources.getString(R.string.Collaborative));
                                } else if (valueOn) {
                                    privacyText.setText(resources.getString(R.string.Public));
                                } else {
                                    privacyText.setText(resources.getString(R.string.Private));
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable e, int code) {
                        showFailureToast();
                    }
                });
    }

    /**
     * Any dialog still showing is dismissed first, so this field refers to one dialog at a time.
     * Touching outside does not close it, so only its two buttons do.
     */
    private void showDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        deleteDialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        deleteDialog.show();
        deleteDialog.setTitleText(resources.getString(R.string.Please_note));
        deleteDialog.setMessage(resources.getString(R.string.Are_you_sure_want_to));
        deleteDialog.setCancelButton(resources.getString(R.string.global_cancel),
                resources.getColor(R.color.color_44a1dc));
        deleteDialog.setConfirmButton(resources.getString(R.string.global_delete),
                resources.getColor(R.color.color_44a1dc));
        deleteDialog.setCancelVisible(true);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                deleteDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                deleteDialog.dismiss();
                // The same ownership test decides the action: the owner deletes the playlist, and
                // anyone else unfollows it.
                if (QobuzStore.getInstance().loadLogin().username.contains(playlist.ownerName)) {
                    deletePlaylist();
                } else {
                    unfollowPlaylist();
                }
            }
        });
    }

    /**
     * On success, unless readOnly is set, posts Type_Delete_Playlist and pops this page off the
     * back stack. On failure, shows the generic failure toast.
     */
    private void deletePlaylist() {
        QobuzApi.deletePlaylist(playlist.id,
                new ApiCallback() {
                    @Override
                    public void onSuccess(List<ListItem> items) {
                        if (!readOnly) {
                            LoginStatusEvent event = new LoginStatusEvent(
                                    PlaylistEventType.Type_Delete_Playlist);
                            QobuzEventCenter.getInstance().post(event);

                            // back to the fragment
                            FragmentHelper.popBackStack2(getActivity());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, int code) {
                        showFailureToast();
                    }
                });
    }

    /**
     * Mirrors deletePlaylist and posts the same Type_Delete_Playlist event on success. On failure
     * it does nothing, so no toast appears.
     */
    private void unfollowPlaylist() {
        QobuzApi.unsubscribePlaylist(playlist.id,
                new ApiCallback() {
                    @Override
                    public void onSuccess(List<ListItem> items) {
                        if (!readOnly) {
                            LoginStatusEvent event = new LoginStatusEvent(
                                    PlaylistEventType.Type_Delete_Playlist);
                            QobuzEventCenter.getInstance().post(event);

                            // back to the fragment
                            FragmentHelper.popBackStack2(getActivity());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, int code) {

                    }
                });
    }

    /**
     * True for the per-track menu and false for the playlist menu. It is set before each lookup
     * and read by the popup header, the option builders, click routing and the favorite helpers.
     */
    private boolean isOwnTracks = true;
    /**
     * Holds the result of the most recent lookup. The option labels and the id-3 actions both
     * depend on it.
     */
    private boolean isFavorite = false;

    /**
     * Fetches the favorites of the given type; showLogoutDialog passes "tracks". isFavorite
     * becomes true only in per-track mode when the selected track is found. A failure sets it to
     * false. Both paths hide the spinner and open the popup, unless loadingTracks is false.
     */
    private void checkFavoriteState(String type) {
        QobuzApi.getFavorites(type, new ApiCallback() {
            @Override
            public void onSuccess(List<ListItem> items) {
                if (!loadingTracks) return;

                handler.post(new Runnable() {
                    public void run() {
                        boolean contained = false;
                        if (isOwnTracks) {
                            contained = containsSelectedTrack(items);
                        }

                        if (contained) {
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
            public void onFailure(Throwable e, int code) {
                if (!loadingTracks) return;

                handler.post(new Runnable() {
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
     * Returns false when either list is null or empty. Otherwise it matches the selected track's
     * trackId with equals against each TrackItem in items, skipping other types and stopping at
     * the first match. For example, with selected id "42" and items [playlist, track "7", track
     * "42"], it returns true on the third item.
     */
    private boolean containsSelectedTrack(List<ListItem> items) {
        if (items == null || items.size() <= 0) return false;
        if (tracks == null || tracks.size() <= 0) return false;

        boolean contained = false;
        TrackItem track = (TrackItem) tracks.get(selectedIndex);
        int i = 0, size = items.size();
        for (; i < size; i++) {
            ListItem item = items.get(i);

            if (item instanceof TrackItem) {
                TrackItem track0 = (TrackItem) item;
                if (track.trackId.equals(track0.trackId)) {
                    contained = true;
                    break;
                }
            }
        }
        return contained;
    }

    /**
     * Returns false for a null or empty list or a null playlist. Otherwise it returns true at the
     * first QobuzPlaylist whose id equals this playlist's id.
     */
    private boolean containsCurrentPlaylist(List<ListItem> items) {
        if (items == null || items.size() <= 0) return false;
        if (playlist == null) return false;

        boolean contained = false;
        int i = 0, size = items.size();
        for (; i < size; i++) {
            ListItem item = items.get(i);

            if (item instanceof QobuzPlaylist) {
                QobuzPlaylist playlist0 = (QobuzPlaylist) item;
                if (playlist.id.equals(playlist0.id)) {
                    contained = true;
                    break;
                }
            }
        }
        return contained;
    }

    /**
     * In per-track mode, the request uses type "track_ids" and the selected track's id. Otherwise
     * it uses "album_ids" with the playlist's id. The title is fixed before the call, so both
     * toasts name the item chosen at click time.
     */
    public void addToFavorites() {
        String type = "album_ids";
        String id = playlist.id;
        final String title;

        if (isOwnTracks) {
            TrackItem track = (TrackItem) tracks.get(selectedIndex);
            type = "track_ids";
            id = track.trackId;
            title = track.title;
        } else {
            title = playlist.title;
        }

        QobuzApi.addFavorites(type, id, new ApiCallback() {
            @Override
            public void onSuccess(List<ListItem> items) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    public void run() {
                        // The toast joins the title with the lowercased added-to-favorites string,
                        // separated by a space.
                        WAApplication.instance.showToast(getActivity(), true, title + " "
                                + resources.getString(R.string.added_to_favorites).toLowerCase());
                    }
                });

            }

            @Override
            public void onFailure(Throwable e, int code) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, title + " "
                                + resources.getString(R.string.collect_msc_failed).toLowerCase());
                    }
                });
            }
        });
    }

    /**
     * Picks the type and id the same way as addToFavorites. On success, shows the title with the
     * lowercased collect_msc_none string. On failure, shows the generic failure toast.
     */
    private void removeFromFavorites() {
        String type = "album_ids";
        String id = playlist.id;

        if (isOwnTracks) {
            TrackItem track = (TrackItem) tracks.get(selectedIndex);
            type = "track_ids";
            id = track.trackId;
        }

        final String title = isOwnTracks ? ((TrackItem) tracks.get(selectedIndex)).title : playlist.title;
        QobuzApi.removeFavorites(type, id,
                new ApiCallback() {
                    @Override
                    public void onSuccess(List<ListItem> items) {
                        if (handler == null) return;
                        handler.post(new Runnable() {
                            public void run() {
                                WAApplication.instance.showToast(getActivity(), true, title + " "
                                        + resources.getString(R.string.collect_msc_none).toLowerCase());
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable e, int code) {
                        showFailureToast();
                    }
                });
    }

    /**
     * Posts the generic R.string.faiied toast through handler, so callers on any thread can use
     * it.
     */
    private void showFailureToast() {
        if (handler == null) return;
        handler.post(new Runnable() {
            public void run() {
                WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.faiied));
            }
        });
    }

    /**
     * Walks playlist.covers but handles only indices 0 to 3, so any later entries are ignored.
     * Slots with no matching entry keep their layout visibility. An empty URL hides the slot's
     * cover and background. A non-empty URL loads into the cover view and, once loaded, fills the
     * background with a blurred copy.
     */
    private void bindPlaylistInfo() {
        for (int i = 0; i < playlist.covers.length; i++) {
            String u = playlist.covers[i];

            if (i == 0) {
                if (StringUtils.isEmpty(u)) {
                    cover1.setVisibility(View.GONE);
                    coverBg1.setVisibility(View.GONE);
                } else {
                    cover1.setVisibility(View.VISIBLE);
                    coverBg1.setVisibility(View.VISIBLE);

                    imageLoader.displayImage(u, cover1, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The loaded image is scaled to a quarter of its width and height
                            // before blurring. For example, a 400x400 cover becomes 100x100. A
                            // failed load leaves the background as it was.
                            Bitmap bitmap = Bitmap.createScaledBitmap(
                                    loadedImage, loadedImage.getWidth() / 4, loadedImage.getHeight() / 4, true);
                            Bitmap scaledBitmap = ImageBlur.blur(bitmap, 10, false);
                            coverBg1.setImageBitmap(scaledBitmap);
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                        }
                    });
                }
            } else if (i == 1) {
                if (StringUtils.isEmpty(u)) {
                    cover2.setVisibility(View.GONE);
                    coverBg2.setVisibility(View.GONE);
                } else {
                    cover2.setVisibility(View.VISIBLE);
                    coverBg2.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(u, cover2, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Bitmap bitmap = Bitmap.createScaledBitmap(
                                    loadedImage, loadedImage.getWidth() / 4, loadedImage.getHeight() / 4, true);
                            Bitmap scaledBitmap = ImageBlur.blur(bitmap, 10, false);
                            coverBg2.setImageBitmap(scaledBitmap);
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                        }
                    });
                }
            } else if (i == 2) {
                if (StringUtils.isEmpty(u)) {
                    cover3.setVisibility(View.GONE);
                    coverBg3.setVisibility(View.GONE);
                } else {
                    cover3.setVisibility(View.VISIBLE);
                    coverBg3.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(u, cover3, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Bitmap bitmap = Bitmap.createScaledBitmap(
                                    loadedImage, loadedImage.getWidth() / 4, loadedImage.getHeight() / 4, true);
                            // Slot 3 uses blur radius 6 and slot 4 uses radius 4, while slots 1
                            // and 2 use 10.
                            Bitmap scaledBitmap = ImageBlur.blur(bitmap, 6, false);
                            coverBg3.setImageBitmap(scaledBitmap);
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                        }
                    });
                }
            } else if (i == 3) {
                if (StringUtils.isEmpty(u)) {
                    cover4.setVisibility(View.GONE);
                    coverBg4.setVisibility(View.GONE);
                } else {
                    cover4.setVisibility(View.VISIBLE);
                    coverBg4.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(u, cover4, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Bitmap bitmap = Bitmap.createScaledBitmap(
                                    loadedImage, loadedImage.getWidth() / 4, loadedImage.getHeight() / 4, true);
                            Bitmap scaledBitmap = ImageBlur.blur(bitmap, 4, false);
                            coverBg4.setImageBitmap(scaledBitmap);
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                        }
                    });
                }
            }
        }

        ownerText.setText("By " + playlist.ownerName);

        int trackCount = 0;
        long duration = 0;
        // An empty track count or duration leaves 0. A non-numeric value makes parseInt or
        // parseLong throw NumberFormatException.
        if (!StringUtils.isEmpty(playlist.trackCount)) {
            trackCount = Integer.parseInt(playlist.trackCount);
        }

        if (!StringUtils.isEmpty(playlist.duration)) {
            duration = Long.parseLong(playlist.duration);
        }

        // A count of 0 or 1 takes R.string.track, and larger counts take R.string.Tracks. For
        // example, 12 shows "12 " followed by the Tracks string.
        trackCountText.setText(trackCount + " " + (trackCount <= 1 ?
                resources.getString(R.string.track) : resources.getString(R.string.Tracks)));

        durationText.setText(DateFormatter.formatDuration(duration));

        // Uses the same precedence as updatePrivacy: collaborative, then public, then private.
        if (playlist.isCollaborative) {
            privacyText.setText(resources.getString(R.string.Collaborative));
        } else if (playlist.isPublic) {
            privacyText.setText(resources.getString(R.string.Public));
        } else {
            privacyText.setText(resources.getString(R.string.Private));
        }
    }

    /**
     * Hides the empty layout while the request runs and shows the spinner. It asks for this
     * playlist with the "tracks" extra, and the result goes to playlistCallback.
     */
    private void loadTrackList() {
        showEmptyState(false);
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.loading));
        QobuzApi.getPlaylist("tracks", playlist.id, playlistCallback);
    }

    /**
     * Both paths hide the spinner. A failure leaves the previous tracks and the current
     * empty-state visibility as they were.
     */
    QobuzApi.ApiCallback playlistCallback = new QobuzApi.ApiCallback() {
        @Override
        public void onSuccess(List<ListItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            onTracksLoaded(items);
        }

        @Override
        public void onFailure(Throwable e, int code) {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Applies the result on the handler's thread. An empty or null list shows the empty layout.
     * tracks and the adapter then hold the same list reference, so positions in the adapter and in
     * tracks agree.
     */
    private void onTracksLoaded(final List<ListItem> items) {
        if (handler == null) return;
        handler.post(new Runnable() {
            public void run() {
                if (items != null && items.size() > 0) {
                    showEmptyState(false);
                } else {
                    showEmptyState(true);
                }

                tracks = items;
                adapter.setTracks(tracks);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The empty message is always R.string.global_none_search, and the non-empty case only hides
     * the layout.
     */
    private void showEmptyState(boolean empty) {
        if (empty) {
            emptyLayout.setVisibility(View.VISIBLE);
            String noneText = resources.getString(R.string.global_none_search);
            emptyText.setText(noneText);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called once from onCreateView. Track data is loaded later, in onEnterAnimationEnd, not here.
     */
    @Override
    public void initData() {
    }

    /**
     * After the superclass handles the update, a TYPE_FRAGMENT_HIDE event makes the adapter redraw
     * its rows on the handler's thread. It returns early if the handler or adapter is not yet set.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof EventMessage) {
            EventMessage message = (EventMessage) data;

            if (message.getType() == EventType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) return;
                if (adapter == null) return;
                handler.post(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
