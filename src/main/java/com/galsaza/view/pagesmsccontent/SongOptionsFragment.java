/*
 * Builds and shows a bottom popup of actions for a song picked from a list, and carries out the
 * chosen action. When isFragmentReady allows, onCreate creates the favorite store, fills
 * optionItems from a string array chosen by getOptionMode, and creates the popup. showSongs then
 * gives the popup the song list and the selected index, and showOptionsDialog shows optionItems
 * with a click listener for the current mode. Every action reads its song from optionsDialog.songs
 * at optionsDialog.selectedIndex, so showSongs must run before an action is picked. Mode 0 actions
 * run here; modes 1 and 2 pass each click to hooks that subclasses override.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.galsaza.api.FavoriteManager;
import com.galsaza.api.MusicSearch;
import com.galsaza.albumart.AlbumArtLoader;
import com.galsaza.api.tidal.SessionManager;
import com.galsaza.api.tidal.TidalApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuItem;
import com.galsaza.model.ttpod.artist.ArtistItem;
import com.galsaza.model.data.TidalConverter;
import com.galsaza.model.data.TrackInfo;
import com.galsaza.service.PlaybackService;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.view.dlg.OptionsPopup;
import com.galsaza.view.pagesmsccontent.library.albums.AlbumListFragment;
import com.galsaza.view.pagesmsccontent.mymusic.SongDetailFragment;
import com.galsaza.view.pagesmsccontent.singersongs.SingerSongsFragment;
import com.galsaza.view.pagesmsccontent.tidal.TabTidalMgtActivity;
import com.galsaza.view.pagesmsccontent.tidal.content.TidalAlbumsFragment;
import com.galsaza.view.pagesmsccontent.tidal.content.TidalArtistFragment;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base fragment that shows a popup of song options.
 * Option mode 0 uses the default option set, mode 1 the Rhapsody set and mode 2 the Deezer set.
 */
public abstract class SongOptionsFragment extends BaseFragment {
    /**
     * Created in onCreate only when the fragment is ready, and stays null otherwise. The methods
     * that use it check isFragmentReady first.
     */
    protected FavoriteManager favoriteManager;

    public boolean refreshPending = false;

    /**
     * Holds the option rows, the song list and the selected index that every action method reads.
     * It is created only in onCreate when the fragment is ready, and stays null otherwise.
     */
    protected OptionsPopup optionsDialog = null;

    /**
     * Option rows in the order of the loaded string array, so a row's index equals its position in
     * that array. The index-based helpers below rely on this: in mode 0, index 6 is the artist row
     * and index 5 is the append row.
     */
    public List<MenuItem> optionItems = new ArrayList<>();

    /**
     * When AppConfig.restrictBrowse is on, the artist and album rows stay disabled unless this
     * flag is true. Rows are built in onCreate, so setting the flag later has no effect until
     * loadOptions runs again or the artist and album helpers are called.
     */
    private boolean lockedSource = false;

    /**
     * Labels of the most recently loaded option array; one row is built for each entry.
     */
    private String[] optionNames;

    public void setLockedSource(boolean lockedSource) {
        this.lockedSource = lockedSource;
    }

    private String collectFolder = null;

    public void setCollectFolder(String folder) {
        collectFolder = folder;
    }

    /**
     * Setup runs only if the subclass reports ready. If it does not, favoriteManager and
     * optionsDialog stay null and optionItems stays empty, and the methods that touch them return
     * early through the same check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFragmentReady()) {
            favoriteManager = new FavoriteManager();
            // Options are loaded before the popup exists, because loadOptions needs only the
            // activity's resources and not the popup.
            loadOptions();

            optionsDialog = new OptionsPopup(this.getActivity());
        }

    }

    /**
     * Gate checked by the entry points of this class. Subclasses decide when the fragment has what
     * it needs. Returning false makes those methods do nothing, without any message.
     */
    public abstract boolean isFragmentReady();

    /**
     * Rebuilds optionItems for the current mode. Modes 1 and 2 hand off to their own loaders, and
     * any other value builds the default set. Each array entry yields one row whose id and icon
     * depend on its index. Indices with no case (1, 2 and anything past 9) become hidden, disabled
     * rows with id -1. They still take up their slot, so later indices stay aligned with the
     * helpers.
     */
    public void loadOptions() {
        if (!isFragmentReady()) {
            return;
        }

        if (this.getOptionMode() == 1) {
            loadRhapsodyOptions();
            return;
        } else if (this.getOptionMode() == 2) {
            loadDeezerOptions();
            return;
        }

        optionNames = getActivity().getResources().getStringArray(R.array.song_options);
        if (optionNames == null) {
            return;
        }

        // Clears in place, so the list object stays the same and is rebuilt rather than replaced.
        // Without this, a repeated load would add a second copy of every row.
        if (optionItems != null) {
            optionItems.clear();
        }

        for (int i = 0; i < optionNames.length; i++) {
            MenuItem item = new MenuItem();
            item.label = optionNames[i];
            // In mode 0, row 0 starts disabled, rows 3 to 7 start enabled (subject to the browse
            // rule), and rows 8 and 9 start disabled. Subclasses switch rows on or off afterwards
            // with the helpers below.
            switch (i) {
                case 0:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 0;
                    item.iconRes = R.drawable.icon_option0;
                    break;

                case 3:
                    item.enabled = true;
                    item.visible = true;
                    item.id = 3;
                    item.iconRes = R.drawable.icon_option1;
                    break;

                case 4:
                    item.enabled = true;
                    item.visible = true;
                    item.id = 4;
                    item.iconRes = R.drawable.icon_option2;
                    break;

                case 5:
                    item.enabled = true;
                    item.visible = true;
                    item.id = 5;
                    item.iconRes = R.drawable.icon_option3;
                    break;

                case 6:
                    item.enabled = true;
                    item.visible = true;
                    // With restrictBrowse on and no locked source, the artist row is forced off.
                    // For example, restrictBrowse true with lockedSource false gives enabled
                    // false, while lockedSource true leaves the row enabled.
                    if (AppConfig.restrictBrowse && !lockedSource) {
                        item.enabled = false;
                    }
                    item.id = 6;
                    item.iconRes = R.drawable.icon_option4;
                    break;

                case 7:
                    item.enabled = true;
                    item.visible = true;
                    // Same restrictBrowse rule as the artist row, applied here to the album row.
                    if (AppConfig.restrictBrowse && !lockedSource) {
                        item.enabled = false;
                    }
                    item.id = 7;
                    item.iconRes = R.drawable.icon_option5;
                    break;

                // Rows 8 and 9 start disabled. setShareOptionEnabled and setRadioOptionEnabled
                // address these two indices to turn them on.
                case 8:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 8;
                    item.iconRes = R.drawable.icon_option7_an;
                    break;

                case 9:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 9;
                    item.iconRes = R.drawable.icon_option6_an;
                    break;

                // Rows 1, 2 and any row past 9 get id -1, which no click case matches, and are
                // marked hidden.
                default:
                    item.enabled = false;
                    item.visible = false;
                    item.id = -1;
                    item.iconRes = 0;
                    break;
            }

            optionItems.add(item);
        }
    }

    /**
     * Builds the mode 1 set. Every row from 0 to 14 is visible but disabled, so a subclass must
     * enable the rows it supports. Ids equal indices and are dispatched by ExtendedOptionListener.
     * Any row past 14 is hidden with id -1.
     */
    private void loadRhapsodyOptions() {
        optionNames = getActivity().getResources().getStringArray(R.array.song_options_rhapsody);
        if (optionNames == null) {
            return;
        }

        if (optionItems != null) {
            optionItems.clear();
        }

        for (int i = 0; i < optionNames.length; i++) {
            MenuItem item = new MenuItem();
            item.label = optionNames[i];
            switch (i) {
                case 0:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 0;
                    item.iconRes = R.drawable.icon_option_save_playlist;
                    break;

                case 1:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 1;
                    item.iconRes = R.drawable.icon_option0;
                    break;

                case 2:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 2;
                    item.iconRes = R.drawable.icon_option2;
                    break;

                case 3:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 3;
                    item.iconRes = R.drawable.icon_option0;
                    break;

                case 4:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 4;
                    item.iconRes = R.drawable.icon_option_12;
                    break;

                case 5:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 5;
                    item.iconRes = R.drawable.icon_option_12;
                    break;

                case 6:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 6;
                    item.iconRes = R.drawable.icon_option3;
                    break;

                case 7:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 7;
                    item.iconRes = R.drawable.icon_option1;
                    break;

                case 8:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 8;
                    item.iconRes = R.drawable.icon_option0;
                    break;

                case 9:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 9;
                    item.iconRes = R.drawable.icon_option5_an;
                    break;

                case 10:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 10;
                    item.iconRes = R.drawable.icon_option_play_track_radio;
                    break;

                case 11:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 11;
                    item.iconRes = R.drawable.icon_option_play_track_radio;
                    break;

                case 12:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 12;
                    item.iconRes = R.drawable.icon_option_play_track_radio;
                    break;

                case 13:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 13;
                    item.iconRes = R.drawable.icon_option8;
                    break;

                case 14:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 14;
                    item.iconRes = R.drawable.icon_option0;
                    break;

                default:
                    item.enabled = false;
                    item.visible = false;
                    item.id = -1;
                    item.iconRes = 0;
                    break;
            }

            optionItems.add(item);
        }
    }

    /**
     * Builds the mode 2 set. Rows 0 to 7 are visible but disabled until a subclass enables them.
     * Their ids, equal to their indices, are passed to onBaseOptionSelected by BaseOptionListener.
     * Any row past 7 is hidden with id -1.
     */
    private void loadDeezerOptions() {
        optionNames = getActivity().getResources().getStringArray(R.array.song_options_deezer);
        if (optionNames == null) {
            return;
        }

        if (optionItems != null) {
            optionItems.clear();
        }

        for (int i = 0; i < optionNames.length; i++) {
            MenuItem item = new MenuItem();
            item.label = optionNames[i];
            switch (i) {
                case 0:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 0;
                    item.iconRes = R.drawable.icon_option1;
                    break;

                case 1:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 1;
                    item.iconRes = R.drawable.icon_option0;
                    break;

                case 2:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 2;
                    item.iconRes = R.drawable.icon_option2;
                    break;

                case 3:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 3;
                    item.iconRes = R.drawable.icon_option0;
                    break;

                case 4:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 4;
                    item.iconRes = R.drawable.icon_option0;
                    break;

                case 5:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 5;
                    item.iconRes = R.drawable.icon_option3;
                    break;

                case 6:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 6;
                    item.iconRes = R.drawable.icon_option4;
                    break;

                case 7:
                    item.enabled = false;
                    item.visible = true;
                    item.id = 7;
                    item.iconRes = R.drawable.icon_option5_an;
                    break;

                default:
                    item.enabled = false;
                    item.visible = false;
                    item.id = -1;
                    item.iconRes = 0;
                    break;
            }

            optionItems.add(item);
        }
    }

    /**
     * Stores the list and the selected position in the popup, where every action later reads the
     * song. It must be called for the chosen item before an action runs, and selectedIndex must be
     * a valid index into items.
     */
    protected void showSongs(List<AlbumInfo> items, int selectedIndex) {
        if (!isFragmentReady()) {
            return;
        }

        optionsDialog.setSongs(items, selectedIndex);
    }

    /**
     * Shows the popup at the bottom centre of the window that holds view, and installs the click
     * listener for the current mode. In mode 0, the append row's visibility is first refreshed
     * from the current device, so it matches the player's source when the popup opens.
     */
    protected void showOptionsDialog(View view) {
        if (!isFragmentReady()) {
            return;
        }

        if(this.getOptionMode() == 1){
            //nothing to do here
        } else if (this.getOptionMode() == 0) {
            updateAppendOption();
        }

        // Rows are handed over before the popup is shown, so enable and visibility changes made
        // since the last show are included.
        optionsDialog.setOptions(optionItems);
        optionsDialog.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        optionsDialog.setDismissListener(new OptionsPopup.DismissListener() {
            @Override
            public void onDismiss() {
                onDialogDismissed();
            }
        });

        // Mode 1 dispatches by id to onSavePlaylist and onOption1 to onOption14. Mode 2 dispatches
        // to onBaseOptionSelected. Any other mode dispatches to the built-in actions below.
        if(this.getOptionMode() == 1) {
            optionsDialog.setOptionClickListener(new ExtendedOptionListener());
        } else if (this.getOptionMode() == 2) {
            optionsDialog.setOptionClickListener(new BaseOptionListener());
        } else {
            optionsDialog.setOptionClickListener(new OptionsPopup.OptionClickListener() {
                @Override
                public void onOptionClick(int position, List<MenuItem> items) {
                    // Dispatch uses the row's id, not its position, so hidden rows with id -1 fall
                    // through without any action.
                    switch (items.get(position).id) {
                        case 0:
                            addToCollection();
                            break;

                        case 3:
                            addToFavorites();
                            break;

                        case 4:
                            addToPlaylist();
                            break;

                        case 5:
                            appendToQueue();
                            break;

                        case 6:
                            openArtistPage();
                            break;

                        case 7:
                            openAlbumPage();
                            break;

                        case 8:
                            onExtraAction1();
                            break;

                        case 9:
                            onExtraAction2();
                            break;
                    }
                }
            });
        }

    }

    /**
     * Acts on the song selected in the popup, and dismisses the popup afterwards in both branches.
     * Unlike addToFavorites, it shows the success toast for non-Tidal songs without first asking
     * isFavorite.
     */
    public void addToCollection() {
        if (!isFragmentReady()) {
            return;
        }

        // The selected song must have a non-null sourceType, because equals is called on it.
        AlbumInfo info = optionsDialog.songs.get(optionsDialog.selectedIndex);

        // Songs from the Tidal source are handed to onTidalCollect, which does nothing unless
        // overridden. Other songs go to collectFolder when it is set, or to the fixed default
        // folder otherwise; the phone keeps its favourites as one list, so both land there.
        if (info.sourceType.equals("Tidal")) {
            onTidalCollect();
        } else {
            if (collectFolder == null) {
                favoriteManager.addFavorite(info);
            } else {
                favoriteManager.addFavorite(info);
            }
            WAApplication.instance.showToast(this.getActivity(), true, this.getString(R.string.collect_msc_ok));
        }

        optionsDialog.dismiss();

    }

    /**
     * Tidal songs go to the Tidal favorites service through fetchTidalTracks, which replies
     * asynchronously. Other songs are added to the local favorite store only when isFavorite
     * reports them absent, and a toast says whether the song was added or already there. The popup
     * is dismissed at once, before any Tidal reply arrives.
     */
    public void addToFavorites() {
        if (!isFragmentReady()) {
            return;
        }

        AlbumInfo info = optionsDialog.songs.get(optionsDialog.selectedIndex);

        if (info.sourceType.equals("Tidal")) {
            fetchTidalTracks();
        } else {

            if (!favoriteManager.isFavorite(info)) {
                favoriteManager.addFavorite(info);
                WAApplication.instance.showToast(this.getActivity(), true, this.getString(R.string.collect_msc_ok));
            } else {
                WAApplication.instance.showToast(this.getActivity(), true, this.getString(R.string.collect_msc_exists));
            }
        }

        optionsDialog.dismiss();

    }

    /**
     * Shows a wait indicator and posts its removal after 15000 ms (15 seconds), so it disappears
     * even if no reply comes. playlistCallback hides it sooner on success or failure. The delayed
     * removal is not cancelled, so it still runs after 15 seconds.
     */
    private void fetchTidalTracks() {
        WAApplication.instance.showLoading(this.getActivity(), true, WAApplication.instance.getResources().getString(R.string.pleasewait));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);
            }
        }, 15000);

        AlbumInfo info = optionsDialog.songs.get(optionsDialog.selectedIndex);

        // SessionManager must hold a session, because token and userId are read from it directly.
        // The song id is turned into text by joining it to an empty string, so songId 12345
        // becomes "12345".
        String searchToken = SessionManager.getInstance().getSession().token;
        String userId = SessionManager.getInstance().getSession().userId;
        String contentType = "tracks";
        TidalApi.addFavorite(searchToken, contentType, "trackId", "" + info.songId, userId, playlistCallback);
    }

    /**
     * Tidal songs open the Tidal management activity with the song in the ADD_TO_PLAYLIST extra,
     * which needs AlbumInfo to be Parcelable or Serializable for putExtra. Other songs open
     * SongDetailFragment in add-to-playlist mode over the R.id.vfrag container. It goes on the
     * back stack so Back returns here, and this fragment is hidden.
     */
    public void addToPlaylist() {
        if (!isFragmentReady()) {
            return;
        }

        AlbumInfo info = optionsDialog.songs.get(optionsDialog.selectedIndex);

        if (info.sourceType.equals("Tidal")) {
            Intent intent = new Intent(this.getActivity(), TabTidalMgtActivity.class);
            intent.putExtra("ADD_TO_PLAYLIST", info);
            startActivity(intent);
        } else {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            SongDetailFragment fragment = new SongDetailFragment();
            fragment.setAddToPlaylist(true);
            fragment.setSong(info);

            transaction.add(R.id.vfrag, fragment);
            transaction.addToBackStack(null);

            // commitAllowingStateLoss lets the transaction go ahead even after the activity has
            // saved its state. The transaction is then lost if the activity is later restored from
            // that state.
            transaction.commitAllowingStateLoss();

            FragmentHelper.hideFragment(this.getActivity(), this);
        }
        optionsDialog.dismiss();

    }

    /**
     * Adds the selected song to the device's current queue. It needs the append row to be visible
     * and the device's track source to contain SONGLIST-NETWORK or SONGLIST-LOCAL. It refuses the
     * song now playing when title, album and artist all match. Otherwise it fetches the queue. A
     * song not found in the queue is appended. A song already queued is removed at its position
     * and then appended again.
     */
    public void appendToQueue() {
        if (!isFragmentReady()) {
            return;
        }

        // In mode 0, row 5 is the append row. Its visibility, set by updateAppendOption, also acts
        // as the permission to append.
        if (!optionItems.get(5).visible) {
            return;
        }

        AlbumInfo info = optionsDialog.songs.get(optionsDialog.selectedIndex);

        // Set to the phone's IP address only for songs with the source type tested below. It stays
        // null otherwise, which skips the conversion.
        String deviceType = null;
        // Only items whose source type equals this constant (the phone's own music) are converted:
        // the phone's address goes into their URL. All other items are appended as they are.
        if (info.sourceType.equals(org.teleal.cling.support.b.a.e.b_2.b)) {
            deviceType = DeviceUtils.getIpAddress(WAApplication.instance);
        }

        if (deviceType != null) {
            info = PlaybackService.convertItem(info.sourceType, deviceType, info);
        }

        // The device and its track source are checked again at tap time, since the current device
        // can change after the popup opened. With no device selected, a toast says the song cannot
        // be appended.
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null ||
                (!device.playerState.getTrackSource().contains("SONGLIST-NETWORK") &&
                        !device.playerState.getTrackSource().contains("SONGLIST-LOCAL"))) {
            WAApplication.instance.showToast(this.getActivity(), true, this.getString(R.string.txt_msg_unable_append));
            return;
        }

        // Compared with equals on the playing track's title, album and artist, so all three must
        // be non-null there. A match means the song is already playing, and nothing is sent to the
        // device.
        AlbumInfo curTrackAlbum = WAApplication.instance.currentDevice.playerState.getAlbumInfo();
        if (curTrackAlbum.title.equals(info.title) &&
                curTrackAlbum.album.equals(info.album) &&
                curTrackAlbum.artist.equals(info.artist)
                ) {
            WAApplication.instance.showToast(this.getActivity(), true, this.getString(R.string.txt_msg_play_current));
            return;
        }


        // The wait indicator stays up until one of the callbacks below hides it.
        WAApplication.instance.showLoading(this.getActivity(), true, this.getString(R.string.pleasewait));

        // A final copy is needed because info was reassigned above, and anonymous classes can
        // capture only effectively final locals.
        final AlbumInfo finalInfo = info;
        // The queue is fetched fresh on every append, so the removal position computed below
        // matches the device's queue at that moment.
        PlaybackService.fetchQueue(false, new DeviceController.PlaylistCallback() {
            @Override
            public void onSuccess(org.teleal.cling.support.b.a.b.c.c_2 param) {
                // queueItems is a shared field rebuilt from scratch on every queue fetch. With an
                // empty queue, no entry matches and the track is simply appended.
                if (queueItems != null) {
                    queueItems.clear();
                }

                // Each returned AlbumInfo with neither creator nor artist set gets a placeholder
                // in both fields, so the match below has values to compare for it.
                for (int i = 0; i < param.a.size(); i++) {
                    AlbumInfo item = param.a.get(i);
                    if (TextUtils.isEmpty(item.creator) && TextUtils.isEmpty(item.artist)) {
                        item.creator = "<unknown>";
                        item.artist = "<unknown>";
                    }
                    queueItems.add(item);
                }

                if (queueItems != null) {
                    // Positions count from 1, because current goes up after each non-matching
                    // entry. For example, a match in the third queued entry leaves current at 3,
                    // and 3 is then passed as both start and end to removeQueueItems.
                    int current = 1;
                    boolean isCurrent = false;

                    for (AlbumInfo info : queueItems) {
                        // A queued entry counts as the same song when title and album match and
                        // either artist or creator matches.
                        if (info.title.equals(finalInfo.title) &&
                                info.album.equals(finalInfo.album) &&
                                (info.artist.equals(finalInfo.artist) || info.creator.equals(finalInfo.creator))) {
                            isCurrent = true;
                            break;

                        }
                        current++;

                    }

                    if (!isCurrent) {
                        // The queue descriptor sent with the append is filled with the same fixed
                        // values here and in the re-append path below.
                        org.teleal.cling.support.b.a.b.g.a_2 pl = new org.teleal.cling.support.b.a.b.g.a_2();
                        pl.j = "CurrentQueue";
                        pl.k = "";
                        pl.l = "";
                        pl.r = false;
                        pl.n = "2";

                        // Ends the wait indicator and reports whether the append succeeded or
                        // failed.
                        DlnaCallback callback = new DlnaCallback() {
                            @Override
                            public void onSuccess(Map resp) {
                                WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);
                                WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, SongOptionsFragment.this.getString(R.string.txt_msg_append_success));
                            }

                            @Override
                            public void onFailure(Throwable ce) {
                                WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);
                                WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, SongOptionsFragment.this.getString(R.string.txt_msg_append_failed));
                            }
                        };

                        PlaybackService.addToQueue(pl, finalInfo, 1, callback);
                    } else {
                        // Copied to a final local so the removal callback can refer to the matched
                        // position.
                        final int pos = current;
                        DlnaCallback callback = new DlnaCallback() {
                            @Override
                            public void onSuccess(Map resp) {
                                // Runs only after the old entry has been removed, so the re-append
                                // does not leave two copies of the song in the queue.
                                org.teleal.cling.support.b.a.b.g.a_2 pl = new org.teleal.cling.support.b.a.b.g.a_2();
                                pl.j = "CurrentQueue";
                                pl.k = "";
                                pl.l = "";
                                pl.r = false;
                                pl.n = "2";

                                DlnaCallback callback = new DlnaCallback() {
                                    @Override
                                    public void onSuccess(Map resp) {
                                        WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);
                                        WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, SongOptionsFragment.this.getString(R.string.txt_msg_append_success));
                                    }

                                    @Override
                                    public void onFailure(Throwable ce) {
                                        WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);
                                        WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, SongOptionsFragment.this.getString(R.string.txt_msg_append_failed));
                                    }
                                };

                                PlaybackService.addToQueue(pl, finalInfo, 1, callback);
                            }

                            @Override
                            public void onFailure(Throwable ce) {
                                // handler was created with the fragment, so the indicator and
                                // toast updates run on that thread's looper and not on the
                                // callback's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);
                                        WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, SongOptionsFragment.this.getString(R.string.txt_msg_append_failed));
                                    }
                                });
                            }
                        };

                        // the track is already queued: remove it first, then append it again
                        PlaybackService.removeQueueItems(pos, pos, callback);


                    }
                }
            }

            // If the queue cannot be fetched, nothing is appended. The indicator is hidden and a
            // failure toast is shown.
            @Override
            public void onError(Throwable ce) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);
                        WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, SongOptionsFragment.this.getString(R.string.txt_msg_append_failed));
                    }
                });
            }
        });

        // Closes the popup at once while the fetch and append are still running. The callbacks
        // only touch the indicator and toasts, not the popup.
        optionsDialog.dismiss();
    }

    /**
     * Opens an artist page in one of three ways. Tidal songs open TidalArtistFragment from the
     * artist name and singerId. Songs with a nonzero singerId open SingerSongsFragment directly.
     * Other songs trigger a search by artist name. Each page opened is added over R.id.vfrag, and
     * this fragment is hidden.
     */
    private void openArtistPage() {
        if (!isFragmentReady()) {
            return;
        }

        AlbumInfo info = optionsDialog.songs.get(optionsDialog.selectedIndex);

        if (info.sourceType.equals("Tidal")) {
            TidalArtistFragment fragment = new TidalArtistFragment();

            TrackInfo ti = new TrackInfo();
            ti.title = info.artist;
            ti.duration = info.singerId;

            fragment.setData(ti, "artists");

            FragmentHelper.addFragment(this.getActivity(), R.id.vfrag, fragment, true);
            FragmentHelper.hideFragment(this.getActivity(), this);

            optionsDialog.dismiss();

        } else if (info.singerId != 0) {
            // A nonzero singerId is enough to build the artist entry without a search. The image
            // URL comes from the album-art cache for this song.
            ArtistItem item = new ArtistItem();

            item.id = info.singerId;
            item.name = info.artist;
            item.imageUrl = AlbumArtLoader.getCachedUrl(info);

            SingerSongsFragment fragment = new SingerSongsFragment();
            fragment.setSinger(item);

            FragmentHelper.addFragment(this.getActivity(), R.id.vfrag, fragment, true);
            FragmentHelper.hideFragment(this.getActivity(), this);

            optionsDialog.dismiss();

        } else {
            // The popup stays open during the search. It is dismissed on a match or on an error,
            // but not when the results hold no match.
            WAApplication.instance.showLoading(this.getActivity(), true, this.getString(R.string.pleasewait));

            // Asks for the first page with up to 50 results. Only onPagedResult handles the
            // response here; onResult is left empty.
            MusicSearch.searchSongOrSinger(info.artist, 1, 50, new MusicSearch.SearchCallback() {
                @Override
                public void onResult(List<AlbumInfo> songs) {

                }

                @Override
                public void onPagedResult(List<AlbumInfo> songs, int totalPages) {
                    WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);

                    String errMsg = WAApplication.instance.getResources().getString(R.string.error_no_singers);
                    if (songs == null) {
                        WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, errMsg);
                        return;
                    }

                    // Matching is a case-insensitive substring test. For a song by "foo", an entry
                    // with artist " Foo Band " is trimmed and uppercased to "FOO BAND". That
                    // contains "FOO", so it matches if its singerId is positive. The first
                    // matching entry wins.
                    String itemName = info.artist.trim().toUpperCase();
                    for (int i = 0; i < songs.size(); i++) {
                        AlbumInfo item = songs.get(i);
                        String str = item.artist;
                        if (str != null) {
                            str = str.trim().toUpperCase();
                        }

                        // Entries with a null artist, or a singerId of 0 or less, are skipped even
                        // if the name would match.
                        if (str != null && str.contains(itemName) && item.singerId > 0) {
                            ArtistItem artistItem = new ArtistItem();

                            artistItem.id = item.singerId;
                            artistItem.name = item.artist;
                            artistItem.imageUrl = AlbumArtLoader.getCachedUrl(item);

                            SingerSongsFragment fragment = new SingerSongsFragment();
                            fragment.setSinger(artistItem);

                            FragmentHelper.addFragment(SongOptionsFragment.this.getActivity(), R.id.vfrag, fragment, true);
                            FragmentHelper.hideFragment(SongOptionsFragment.this.getActivity(), SongOptionsFragment.this);

                            optionsDialog.dismiss();

                            return;
                        }
                    }

                    // No entry on this page of up to 50 results matched. The popup stays open so
                    // another option can be chosen.
                    WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, errMsg);

                }

                @Override
                public void onError(Throwable ce) {
                    WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);

                    String err = WAApplication.instance.getResources().getString(R.string.error_no_singers);
                    WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, err);

                    optionsDialog.dismiss();
                }
            });

        }

    }

    /**
     * Opens an album page in one of three ways. Tidal songs are converted with TidalConverter and
     * open TidalAlbumsFragment. Songs with a positive albumId open AlbumListFragment with a
     * request URL built from that id. Other songs trigger an album search by the song's album
     * name.
     */
    private void openAlbumPage() {
        if (!isFragmentReady()) {
            return;
        }

        AlbumInfo info = optionsDialog.songs.get(optionsDialog.selectedIndex);

        if (info.sourceType.equals("Tidal")) {
            TidalAlbumsFragment fragment = new TidalAlbumsFragment();

            fragment.setData(TidalConverter.fromMediaItem(info), "albums", false, true);

            FragmentHelper.addFragment(this.getActivity(), R.id.vfrag, fragment, true);
            FragmentHelper.hideFragment(this.getActivity(), this);

            optionsDialog.dismiss();

        } else if (info.albumId > 0) {
            AlbumListFragment fragment = new AlbumListFragment();

            // %s receives the id already turned into text, so albumId 42 gives a URL ending in
            // /song/album/42.
            String url = String.format("http://api.dongting.com/song/album/%s", "" + info.albumId);
            // The song's albumArtUri is overwritten with the cached art URL before the song is
            // bound to the album page.
            info.albumArtUri = AlbumArtLoader.getCachedUrl(info);

            fragment.bindTrack(info, true, url);

            FragmentHelper.addFragment(this.getActivity(), R.id.vfrag, fragment, true);
            FragmentHelper.hideFragment(this.getActivity(), this);

            optionsDialog.dismiss();

        } else {
            WAApplication.instance.showLoading(this.getActivity(), true, this.getString(R.string.pleasewait));

            // For album searches, results arrive through onResult; onPagedResult only hides the
            // loading indicator.
            MusicSearch.searchAlbums(info.album, 1, 50, new MusicSearch.SearchCallback() {
                @Override
                public void onResult(List<AlbumInfo> songs) {
                    WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);

                    String errMsg = WAApplication.instance.getResources().getString(R.string.error_no_albums);
                    if (songs == null) {
                        WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, errMsg);
                        return;
                    }

                    // Album search results are matched on artist, not on album name. The first
                    // entry whose trimmed, uppercased artist contains the song's trimmed,
                    // uppercased artist opens that entry's album.
                    String itemName = info.artist.trim().toUpperCase();

                    for (int i = 0; i < songs.size(); i++) {
                        AlbumInfo item = songs.get(i);

                        String str = item.artist;
                        if (str != null) {
                            str = str.trim().toUpperCase();
                        }

                        if (str != null && str.contains(itemName)) {
                            AlbumListFragment fragment = new AlbumListFragment();
                            String url = String.format("http://api.dongting.com/song/album/%s", "" + item.albumId);

                            item.albumArtUri = AlbumArtLoader.getCachedUrl(info);

                            fragment.bindTrack(item, true, url);

                            FragmentHelper.addFragment(SongOptionsFragment.this.getActivity(), R.id.vfrag, fragment, true);
                            FragmentHelper.hideFragment(SongOptionsFragment.this.getActivity(), SongOptionsFragment.this);

                            optionsDialog.dismiss();

                            return;
                        }
                    }

                    // Unlike the artist search, the popup is closed here even when nothing
                    // matched.
                    WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, errMsg);

                    optionsDialog.dismiss();

                }

                @Override
                public void onError(Throwable ce) {
                    WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);

                    String err = WAApplication.instance.getResources().getString(R.string.error_no_albums);
                    WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, err);

                    optionsDialog.dismiss();
                }

                @Override
                public void onPagedResult(List<AlbumInfo> songs, int totalPages) {
                    WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);

                }
            });
        }

    }

    /**
     * Rebuilt by appendToQueue from each queue fetch. Subclasses can read it, but it holds only
     * the result of the most recent fetch.
     */
    protected List<AlbumInfo> queueItems = new ArrayList<AlbumInfo>();

    /**
     * Index-based helpers like this one assume the mode 0 layout, where row 0 is the collect row.
     * In other modes they change whichever row sits at that index. optionItems must already be
     * loaded, or get throws.
     */
    public void setCollectOptionEnabled(boolean bEnabled) {
        if (!isFragmentReady()) {
            return;
        }

        if (true == bEnabled) {
            optionItems.get(0).enabled = true;
        } else {
            optionItems.get(0).enabled = false;
        }
    }

    /**
     * Row 3 is the favorites row in the mode 0 layout.
     */
    public void setFavoriteOptionEnabled(boolean bEnabled) {
        if (!isFragmentReady()) {
            return;
        }

        if (true == bEnabled) {
            optionItems.get(3).enabled = true;
        } else {
            optionItems.get(3).enabled = false;
        }
    }

    /**
     * Disables the favorites row when the selected song is already in the local favorite store,
     * and enables it otherwise. showSongs must have set the selection first.
     */
    public void updateFavoriteOption() {
        if (!isFragmentReady()) {
            return;
        }

        AlbumInfo info = optionsDialog.songs.get(optionsDialog.selectedIndex);
        if (true == favoriteManager.isFavorite(info)) {
            optionItems.get(3).enabled = false;
        } else {
            optionItems.get(3).enabled = true;
        }
    }

    /**
     * The restrictBrowse rule overrides the caller. With restrictBrowse on and no locked source,
     * passing true still leaves row 6 disabled.
     */
    public void setArtistOptionEnabled(boolean bEnabled) {
        if (!isFragmentReady()) {
            return;
        }

        if (AppConfig.restrictBrowse && !lockedSource) {
            bEnabled = false;
        }

        if (true == bEnabled) {
            optionItems.get(6).enabled = true;
        } else {
            optionItems.get(6).enabled = false;
        }
    }

    /**
     * Same override as for the artist row, applied here to the album row at index 7.
     */
    public void setAlbumOptionEnabled(boolean bEnabled) {
        if (!isFragmentReady()) {
            return;
        }

        if (AppConfig.restrictBrowse && !lockedSource) {
            bEnabled = false;
        }

        if (true == bEnabled) {
            optionItems.get(7).enabled = true;
        } else {
            optionItems.get(7).enabled = false;
        }
    }

    /**
     * Row 4 is the playlist row in the mode 0 layout.
     */
    public void setPlaylistOptionEnabled(boolean bEnabled) {
        if (!isFragmentReady()) {
            return;
        }

        optionItems.get(4).enabled = bEnabled;
    }

    /**
     * Shows row 5 only when a device is selected and its track source contains SONGLIST-NETWORK or
     * SONGLIST-LOCAL. Otherwise the row is hidden, which also makes appendToQueue return early.
     */
    public void updateAppendOption() {
        if (!isFragmentReady()) {
            return;
        }

        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null && (deviceItem.playerState.getTrackSource().contains("SONGLIST-NETWORK") ||
                deviceItem.playerState.getTrackSource().contains("SONGLIST-LOCAL"))) {
            optionItems.get(5).visible = true;
        } else {
            optionItems.get(5).visible = false;
        }
    }

    public void setAppendOptionEnabled(boolean bEnabled) {
        if (!isFragmentReady()) {
            return;
        }

        if (true == bEnabled) {
            optionItems.get(5).enabled = true;
        } else {
            optionItems.get(5).enabled = false;
        }
    }

    /**
     * Rows 9 and 8, changed by this helper and the next one, both start disabled in mode 0 and
     * call onExtraAction2 and onExtraAction1 when clicked.
     */
    public void setRadioOptionEnabled(boolean bEnabled) {
        if (!isFragmentReady()) {
            return;
        }

        optionItems.get(9).enabled = bEnabled;
    }

    public void setShareOptionEnabled(boolean bEnabled) {
        if (!isFragmentReady()) {
            return;
        }

        optionItems.get(8).enabled = bEnabled;
    }

    /**
     * Generic setters: option is a position in optionItems, not a row id, and must lie within the
     * loaded list. Here the bEnabled argument sets visibility.
     */
    public void setOptionVisible(int option, boolean bEnabled) {
        if (!isFragmentReady()) {
            return;
        }

        optionItems.get(option).visible = bEnabled;
    }

    public void setOptionEnabled(int option, boolean bEnabled) {
        if (!isFragmentReady()) {
            return;
        }

        optionItems.get(option).enabled = bEnabled;
    }

    /**
     * Applies the same enabled value to each listed position. With no positions given, it changes
     * nothing.
     */
    public void setOptionsEnabled(boolean bEnabled, int... options) {
        if (!isFragmentReady()) {
            return;
        }

        for (int i = 0; i < options.length; i++) {
            optionItems.get(options[i]).enabled = bEnabled;
        }

    }

    /**
     * Called for row id 8 in mode 0. The base version does nothing.
     */
    public void onExtraAction1() {
        // override if needed
    }

    /**
     * Called for row id 9 in mode 0. The base version does nothing.
     */
    public void onExtraAction2() {
        // override if needed
    }

    /**
     * Created when the fragment instance is constructed, so it posts to that thread's looper. It
     * moves callback work onto that thread and runs the 15-second indicator timeout.
     */
    Handler handler = new Handler();

    /**
     * Receives the Tidal favorite result. Both outcomes are posted through handler, hide the wait
     * indicator and show a Tidal success or failure message.
     */
    private TidalApi.TidalCallback playlistCallback = new TidalApi.TidalCallback() {
        @Override
        public void onSuccess(String resp) {
            if (handler == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);

                    String msg = getString(R.string.sourcemanage_tidal_015);
                    WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, msg);

                }
            });
        }

        @Override
        public void onFailure(Throwable ce) {
            if (handler == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(SongOptionsFragment.this.getActivity(), false, null);

                    String msg = getString(R.string.sourcemanage_tidal_016);
                    WAApplication.instance.showToast(SongOptionsFragment.this.getActivity(), true, msg);

                }
            });

        }
    };

    /**
     * Selects which option set loadOptions builds and which listener showOptionsDialog installs.
     * It is first read during onCreate, so an override must not depend on state set after that.
     */
    protected int getOptionMode() {
        return 0;
    }

    /**
     * Called each time the popup is dismissed, through the listener set in showOptionsDialog.
     */
    public void onDialogDismissed() {
        //do your work here
    }

    /**
     * onOption1 to onOption14 are called by ExtendedOptionListener in mode 1 for the row whose id
     * has the same number. The base versions do nothing.
     */
    public void onOption1() {
    }

    public void onOption2() {
    }

    public void onOption3() {
    }

    public void onOption4() {
    }

    public void onOption5() {
    }

    public void onOption6() {
    }

    public void onOption7() {
    }

    public void onOption8() {
    }

    public void onOption9() {
    }

    public void onOption10() {
    }

    public void onOption11() {
    }

    public void onOption12() {
    }

    public void onOption13() {
    }

    public void onOption14() {
    }

    /**
     * Called by addToCollection for Tidal songs; the popup is dismissed right after it returns.
     */
    public void onTidalCollect() {
        //override this in case we have collect option
    }


    /**
     * Receives row ids 0 to 7 from BaseOptionListener in mode 2.
     */
    protected void onBaseOptionSelected(int option) {
        //override this method
    }

    /**
     * Called for row id 0 in mode 1.
     */
    public void onSavePlaylist() {
    }

    /**
     * Passes ids 0 to 7 unchanged to onBaseOptionSelected. Any other id, including -1 for hidden
     * rows, is ignored.
     */
    class BaseOptionListener implements OptionsPopup.OptionClickListener {
        @Override
        public void onOptionClick(int position, List<MenuItem> items) {
            switch (items.get(position).id) {
                case 0:
                    (SongOptionsFragment.this).onBaseOptionSelected(0);
                    break;

                case 1:
                    (SongOptionsFragment.this).onBaseOptionSelected(1);
                    break;

                case 2:
                    (SongOptionsFragment.this).onBaseOptionSelected(2);
                    break;

                case 3:
                    (SongOptionsFragment.this).onBaseOptionSelected(3);
                    break;

                case 4:
                    (SongOptionsFragment.this).onBaseOptionSelected(4);
                    break;

                case 5:
                    (SongOptionsFragment.this).onBaseOptionSelected(5);
                    break;

                case 6:
                    (SongOptionsFragment.this).onBaseOptionSelected(6);
                    break;

                case 7:
                    (SongOptionsFragment.this).onBaseOptionSelected(7);
                    break;
            }
        }
    }

    /**
     * Maps id 0 to onSavePlaylist and ids 1 to 14 to the hook with the same number. Any other id,
     * including -1 for hidden rows, is ignored.
     */
    class ExtendedOptionListener implements OptionsPopup.OptionClickListener {
        @Override
        public void onOptionClick(int position, List<MenuItem> items) {
            switch (items.get(position).id) {
                case 0:
                    (SongOptionsFragment.this).onSavePlaylist();
                    break;

                case 1:
                    (SongOptionsFragment.this).onOption1();
                    break;

                case 2:
                    (SongOptionsFragment.this).onOption2();
                    break;

                case 3:
                    (SongOptionsFragment.this).onOption3();
                    break;

                case 4:
                    (SongOptionsFragment.this).onOption4();
                    break;

                case 5:
                    (SongOptionsFragment.this).onOption5();
                    break;

                case 6:
                    (SongOptionsFragment.this).onOption6();
                    break;

                case 7:
                    (SongOptionsFragment.this).onOption7();
                    break;

                case 8:
                    (SongOptionsFragment.this).onOption8();
                    break;

                case 9:
                    (SongOptionsFragment.this).onOption9();
                    break;

                case 10:
                    (SongOptionsFragment.this).onOption10();
                    break;

                case 11:
                    (SongOptionsFragment.this).onOption11();
                    break;

                case 12:
                    (SongOptionsFragment.this).onOption12();
                    break;

                case 13:
                    (SongOptionsFragment.this).onOption13();
                    break;

                case 14:
                    (SongOptionsFragment.this).onOption14();
                    break;
            }
        }
    }
}
