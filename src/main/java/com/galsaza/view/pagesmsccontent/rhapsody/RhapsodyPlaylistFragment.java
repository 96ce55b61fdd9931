/*
 * Shows the tracks of one Rhapsody playlist in a pull-to-refresh list, under a header with option,
 * preset and play buttons, and lets the user play it, remove a track, save it or delete it. The
 * caller sets the playlist before the view is created, and may also set the tracks, removability
 * and a listener. onCreateView builds the views once, and loadData then shows the preset tracks or
 * fetches them through MusicServiceApi into TrackListCallback. Displayed lists pass through
 * showTracks, which stores them in tracks, feeds the adapter and refreshes the play button through
 * isPlayingPlaylist. Network callbacks share the tracks field and post dialog dismissal and
 * navigation through handler. In alarm mode, a chosen track or playlist is handed to
 * AlarmMusicSelectActivity instead of being queued for playback.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.musicapi.MusicServiceApi;
import com.galsaza.action.musicapi.ApiCallbacks.ItemCallback;
import com.galsaza.action.musicapi.ApiCallbacks.ListCallback;
import com.galsaza.api.rhapsody.RhapsodyAccountStore;
import com.galsaza.adapter.rhapsody.RhapsodyListAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyTrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.http.HttpCallback;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerState;
import com.galsaza.model.PlayQueueRequest;
import com.galsaza.model.b.ConfigEntry;
import com.galsaza.model.menu.EventMessage;
import com.galsaza.model.menu.EventType;
import com.galsaza.model.rhapsody.PlaylistInfo;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.rhapsody.TrackInfo;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.menu.PlaylistMenu;
import com.galsaza.view.pagesmsccontent.rhapsody.dialog.ConfirmDialogHelper;
import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.apache.http.Header;

public class RhapsodyPlaylistFragment extends BaseFragment {
    private LayoutInflater inflater = null;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    
    /**
     * Must be set before onCreateView, because initViews reads playlist.name without a null check.
     */
    private PlaylistInfo playlist = null;
    private View headerView = null;
    private Button optionButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ImageView headerImage = null;
    private RhapsodyTrackAdapter adapter = null;
    /**
     * Holds the list last shown, or one preset through setTracks. An empty result passed to
     * showTracks leaves this field unchanged.
     */
    private List<TrackInfo> tracks = null;
    /**
     * Gates removeSelectedTrack and onMenuDelete. It also chooses which of option entries 0 and 1
     * the playlist menu enables.
     */
    private boolean removable = false;
    
    /**
     * Told about a deletion only after the server confirms it, in DeletePlaylistHandler.
     */
    private RhapsodyPlaylistFragmentListener listener = null;
    
    /**
     * Created lazily and reused, so repeated requests share one callback instance.
     */
    PlaylistFetchCallback fetchHandler;
    DeletePlaylistHandler deleteHandler;
    
    public void setPlaylist(PlaylistInfo item) {
        playlist = item;
    }
    
    public void setTracks(List<TrackInfo> source) {
        tracks = source;
    }
    
    public void setRemovable(boolean bRemovable) {
        removable = bRemovable;
    }
    
    public void setListener(RhapsodyPlaylistFragmentListener l) {
        listener = l;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is inflated only once and reused when the fragment is shown again.
        // Initialisation runs in order because bindListeners and applyTheme use views that
        // initViews looks up.
        if ( null == rootView )
        {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            this.inflater = LayoutInflater.from(getActivity());
            initViews();
            bindListeners();
            applyTheme();
        }
        
        return rootView;
    }

    @Override
    public void initViews() {
        rootView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
        
        backButton = (Button)rootView.findViewById(R.id.vback);
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        // Long playlist names are cut with an ellipsis at the end rather than wrapping the title
        // bar.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(playlist.name.toUpperCase());
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.select_icon_search_make);
        moreButton.setVisibility(View.VISIBLE);
        
        listView = (PTRListView)rootView.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        // A divider drawable is set, but its height of zero keeps rows flush with no visible line.
        listView.getRefreshableView().setDividerHeight(0);
        
        initHeader();
    }
    
    private void initHeader() {
        headerView = inflater.inflate(R.layout.rhapsody_header_layout, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.index, resources.getDimensionPixelOffset(R.dimen.px150)));
        headerImage = (ImageView)headerView.findViewById(R.id.vcontent_header_img);
        optionButton = (Button)headerView.findViewById(R.id.voption);
        // INVISIBLE rather than GONE keeps the option button's space, so the other header buttons
        // keep their positions in alarm mode.
        optionButton.setVisibility(alarmMode ? View.INVISIBLE : View.VISIBLE);
        presetButton = (Button)headerView.findViewById(R.id.vpreset);
        playButton = (Button)headerView.findViewById(R.id.vplay);
        
        // With the preset button gone, the play button is pinned to the right edge with the px40
        // margin so it takes the freed slot.
        if (AppConfig.noPreset || alarmMode) {
            presetButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)playButton.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.rightMargin = resources.getDimensionPixelSize(R.dimen.px40);
            playButton.setLayoutParams(lp);
        }
        
        // The header must be added before setAdapter on older ListView versions, which throw
        // otherwise. It stays hidden until showTracks has at least one track.
        listView.getRefreshableView().addHeaderView(headerView);
        headerView.setVisibility(View.GONE);
        
        adapter = new RhapsodyTrackAdapter(this);
        adapter.setAlarmMode(alarmMode);
        adapter.setOnMoreClickListener(adapterListener);
        listView.setAdapter(adapter);
        
        // The header image depends only on the playlist id, so it is requested once while the
        // views are built.
        loadHeaderImage();
    }
    
    RhapsodyListAdapter.OnMoreClickListener adapterListener = new RhapsodyListAdapter.OnMoreClickListener() {

        @Override
        public void onMoreClick(int pos, List<TrackInfo> playlist) {
            // A null or empty list from the adapter does nothing, so playlist.get(pos) below
            // always has an element to read.
            if (playlist == null || playlist.size() == 0) {
                return;
            }
            
            //format
            List<AlbumInfo> sourceList = new ArrayList<AlbumInfo>();
            // The options menu works on AlbumInfo, so each track is converted and the tapped index
            // pos still points at the same song.
            for (TrackInfo t: playlist) {
                sourceList.add(RhapsodyTrack.fromTrack(t));
            }
            
            showSongs(sourceList, pos);
            setOptionEnabled(0, false);
            setOptionEnabled(1, false);
            setOptionEnabled(2, true);
            // Entry 3 follows removable. removeSelectedTrack later reads the chosen row from
            // optionsDialog.selectedIndex.
            setOptionEnabled(3, removable);
            // Each per-service handler receives the tapped TrackInfo before notifyMenuChange
            // refreshes the menu.
            androidHandleEnableMenu(playlist.get(pos));
        	baiduHandleEnableMenu(playlist.get(pos));
        	kkboxHandleEnableMenu(playlist.get(pos));
        	spotifyHandleEnableMenu(playlist.get(pos));
            notifyMenuChange();
            setOptionEnabled(9, true);
            setOptionEnabled(10, true);
            
            showOptionsDialog(rootView);
            
        }
    };
    
    /**
     * Retries a failed track fetch with the same callback instance. The count is kept across
     * requests and reset only on success.
     */
    class TrackListCallback implements ListCallback<TrackInfo> {

        /**
         * Counts failures in a row: with the first two the fetch is repeated, and with the third
         * the fallback is shown. For example, fail, fail, fail makes three requests in all and
         * then shows the cached list.
         */
        private int failureCount = 0;
        
        @Override
        public void onSuccess(List<TrackInfo> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            failureCount = 0;
            showTracks(items);
        }

        @Override
        public void onFailure(Throwable e) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            failureCount++;
            
            if (failureCount >= 3) {
                // Falls back to whatever tracks holds, which may be null; showTracks then shows
                // the empty view.
                showTracks(tracks);
                return;
            }
            // The retry passes false as the last argument, unlike the true used by the first
            // request in loadData.
            MusicServiceApi.getPlaylistTracks(playlist.id, this, false);
        }
    }
    
    @Override
    public void removeSelectedTrack() {
        if (!isFragmentReady()) {
            return;
        }
        
        if (!removable) {
            return;
        }
        
        if (tracks == null || tracks.size() == 0) {
            return;
        }
        
        // Splits the list around the selected index. For example, tracks [A, B, C] with pos 1
        // gives updates [A, C] and toDelete B.
        int pos = optionsDialog.selectedIndex;
        List<TrackInfo> updates = new ArrayList<TrackInfo>();
        TrackInfo toDelete = null;
        
        for (int i = 0; i < tracks.size(); i++) {
            if (pos == i) {
                toDelete = tracks.get(i);
            }
            else {
                updates.add(tracks.get(i));
            }
        }
        
        // removing the last track clears the playlist instead of rewriting it
        if (updates.size() == 0) {
            MusicServiceApi.removeTracksFromPlaylist(deviceUuid, playlist.id, new RemoveTrackHandler(updates, toDelete));
        }
        else {
            MusicServiceApi.reorderPlaylist(deviceUuid, updates, playlist.id, new RemoveTrackHandler(updates, toDelete));
        }
        
        // The menu is closed as soon as the request is sent, without waiting for its result.
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }
    
    /**
     * Carries the list as it should look after the removal, plus the removed track for the toast
     * text.
     */
    class RemoveTrackHandler extends HttpCallback {
        private List<TrackInfo> tracks;
        private TrackInfo track;
        
        public RemoveTrackHandler(List<TrackInfo> tracks, TrackInfo track) {
            this.tracks = tracks;
            this.track = track;
        }
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
            super.onSuccess(statusCode, headers, binaryData);
            // Shows the shortened list at once, then asks the server for the real list so any
            // difference is corrected by TrackListCallback.
            RhapsodyPlaylistFragment.this.tracks = tracks;
            showTracks(RhapsodyPlaylistFragment.this.tracks);
            
            if (tracksHandler == null) {
                tracksHandler = new TrackListCallback();
            }
            MusicServiceApi.getPlaylistTracks(playlist.id, tracksHandler, false);
            
            String format = resources.getString(R.string.removed_from);
            // The message is built from the removed_from format, filled with the track name and
            // the lowercased Playlists label.
            String mesg = String.format(format, track.name, resources.getString(R.string.Playlists).toLowerCase());
            WAApplication.instance.showToast(getActivity(), true, mesg);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] binaryData, Throwable error) {
            // Failure only runs the base handling, so the list and the fragment state stay as they
            // were.
            super.onFailure(statusCode, headers, binaryData, error);
        }
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        optionButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                
                if ( isPlaybackBlocked() ) {
                    return;
                }
                
                // List positions count the header rows. With one header, a tap on position 1
                // becomes track index 0, and a tap on the header gives -1 and is ignored.
                int pos = position - listView.getRefreshableView().getHeaderViewsCount();
                if (pos < 0 || pos >= tracks.size()) {
                    return;
                }
                
                Log.i("RHAPSODY", "pos: " + pos);
                if (playlist == null) {
                    return;
                }
                
                // Fields j, k and l receive the playlist name, the source label and the playlist
                // tracks address built from playlist.id.
                org.teleal.cling.support.b.a.b.g.a_2  item = new org.teleal.cling.support.b.a.b.g.a_2 ();
                item.j = playlist.name;
                item.k = "Rhapsody";
                item.l = String.format(MusicServiceApi.RHAPSODY_HTTP + "playlists/%s/tracks?apikey=%s", playlist.id, "YOUR_RHAPSODY_API_KEY");
                
                // In alarm mode, tapping a track picks it as the alarm source and does not start
                // playback.
                if (alarmMode) {
                    playTrackAt(item, pos);
                    return;
                }
                
                // One empty AlbumInfo per track, so the queue list has the same length as the
                // playlist and pos indexes an entry in it.
                List<AlbumInfo> fakes = new ArrayList<AlbumInfo>();
                for (int i = 0; i < tracks.size(); i++) {
                    fakes.add(new AlbumInfo());
                }
                
                PlaybackService.playQueue(item, fakes, pos, new Object[0]);
                showPlayerPanel();
            }
            
        });
    }

    @Override
    public void applyTheme() {
        // A fixed dark background is used whatever the app theme is.
        rootView.setBackgroundColor(Color.parseColor("#2a2a2a"));
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are told apart by comparing the view with each stored button.
            if ( v == backButton )
            {
                FragmentHelper.popBackStack2(getActivity());
            }
            else if ( v == moreButton )
            {
                SearchFragment f = new SearchFragment();
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
            else if ( v == optionButton )
            {
                showPlaylistOptions();
            }
            else if ( v == playButton )
            {
                togglePlay();
            }
            else if ( v == presetButton )
            {
                addToPreset();
            }
        }
    };
    
    private void addToPreset() {
        if (playlist == null) {
            return;
        }
        
        
        // Describes the whole playlist from its first track with no offset and no album id, for
        // the preset menu to store.
        PlayQueueRequest queue = new PlayQueueRequest();
        queue.context = getActivity();
        queue.anchorView = rootView;
        queue.albumId = 0L;
        queue.url = String.format(MusicServiceApi.RHAPSODY_HTTP + "playlists/%s/tracks?apikey=%s", playlist.id, "YOUR_RHAPSODY_API_KEY");
        queue.title = playlist.name;
        queue.startIndex = 0;
        queue.offset = 0;
        queue.coverUrl = String.format("http://direct-ns.rhapsody.com/imageserver/v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1", playlist.id);
        queue.artist = null;
        queue.album = playlist.name;
        queue.source = "Rhapsody";
        queue.tag = null;
        queue.payload = null;
        queue.isLocal = false;
        // The user name comes from the account stored for deviceUuid.
        queue.userName = RhapsodyAccountStore.getInstance().getUser(deviceUuid).username;
        
        PlaylistMenu m = new PlaylistMenu();
        m.show(queue);
     
        
    }
    
    /**
     * Has three paths. Alarm mode hands the playlist to the alarm picker. If the device is already
     * playing this playlist, the button toggles play and pause. Otherwise the playlist is queued
     * from its start.
     */
    private void togglePlay() {
        if (alarmMode) {
            if (playlist == null) {
                return;
            }
            
            org.teleal.cling.support.b.a.b.g.a_2 item = new org.teleal.cling.support.b.a.b.g.a_2();
            item.j = playlist.name;
            item.k = "Rhapsody";
            item.l = String.format(MusicServiceApi.RHAPSODY_HTTP + "playlists/%s/tracks?apikey=%s", playlist.id, "YOUR_RHAPSODY_API_KEY");
            
            playTrackAt(item, 0);
            return;
        }
        
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return;
        }
        
        final PlayerState playerState = device.playerState;
        // This check also sets the play button icon from the device state as a side effect.
        if ( isPlayingPlaylist(tracks) )
        {
            String state = playerState.getPlayStatus();
            // Cycle: STOPPED to PLAYING with play(), PLAYING to PAUSED_PLAYBACK with pause(), and
            // PAUSED_PLAYBACK to PLAYING with play(). Any other state is written back unchanged
            // and sends no command.
            if ( state.equals("STOPPED") )
            {
                state = "PLAYING";
                WAApplication.instance.getCurrentService().play();
            }
            else if ( state.equals("PLAYING") )
            {
                state = "PAUSED_PLAYBACK";
                WAApplication.instance.getCurrentService().pause();
            }
            else if ( state.equals("PAUSED_PLAYBACK") )
            {
                state = "PLAYING";
                WAApplication.instance.getCurrentService().play();
            }
            // The local state and icon change right away instead of waiting for the device to
            // report the new status.
            playerState.setPlayStatus(state);
            updatePlayButton(state);
        }
        else
        {
            if ( isPlaybackBlocked() ) {
                return;
            }
            
            if (playlist == null) {
                return;
            }
            
            org.teleal.cling.support.b.a.b.g.a_2  item = new org.teleal.cling.support.b.a.b.g.a_2 ();
            item.j = playlist.name;
            item.k = "Rhapsody";
            item.l = String.format(MusicServiceApi.RHAPSODY_HTTP + "playlists/%s/tracks?apikey=%s", playlist.id, "YOUR_RHAPSODY_API_KEY");
            
            // Holds a single placeholder entry so that start index 0 is valid.
            List<AlbumInfo> fakes = Arrays.asList(new AlbumInfo());
            PlaybackService.playQueue(item, fakes, 0, new Object[0]);
            showPlayerPanel();
        }
    }
    
    private void playTrackAt(org.teleal.cling.support.b.a.b.g.a_2 sourceItem, int idx) {
        // f receives idx + 1, so the first row (idx 0) is passed as 1.
        org.teleal.cling.support.b.a.d.b_2 res = new org.teleal.cling.support.b.a.d.b_2();
        res.c = sourceItem.l;
        res.f = idx + 1;
        ConfigEntry entry = new ConfigEntry("Rhapsody", res);
        entry.setTitle(sourceItem.j);
        
        // Both callers reach this only in alarm mode, where the host is expected to be
        // AlarmMusicSelectActivity. Any other host makes this cast throw ClassCastException.
        AlarmMusicSelectActivity parent = (AlarmMusicSelectActivity)getActivity();
        parent.onSourceSelected(entry);
        
    }
    
    /**
     * Returns true only when the current track URI contains "Rhapsody" and one of the given track
     * ids is the current track. It also updates the play button in the empty and the matching
     * cases.
     */
    private boolean isPlayingPlaylist(List<TrackInfo> tracks) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return false;
        }
        
        final PlayerState playerState = device.playerState;
        String curSource = playerState.getTrackUri();
        
        // When another source is playing, the button icon is left as it was.
        if (!curSource.contains("Rhapsody")) {
            return false;
        }

        if (tracks == null || tracks.size() == 0) {
            // With no tracks there is nothing of this playlist that could be playing, so the
            // button shows the stopped icon.
            updatePlayButton("STOPPED");
            return false;
        }
        else {
            for (int i = 0; i < tracks.size(); i++) {
                if (isCurrentTrack(tracks.get(i).id)) {
                    updatePlayButton(playerState.getPlayStatus());
                    return true;
                }
            }
            
            return false;
        }
    }
    
    private void updatePlayButton(String state) {
        // The play button exists in alarm mode too, but its icon is left untouched there.
        if (alarmMode) {
            return;
        }
        
        // A status other than these three leaves the current icon in place.
        if ( state.equals("STOPPED") )
        {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
        else if ( state.equals("PLAYING") )
        {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        }
        else if ( state.equals("PAUSED_PLAYBACK") )
        {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }
    
    /**
     * Opens the menu for the playlist as one entry. Entries 0 and 1 are mutually exclusive by
     * removable, and entries 2 to 14 are all disabled.
     */
    private void showPlaylistOptions() {
        List<AlbumInfo> source = new ArrayList<AlbumInfo>();
        source.add(RhapsodyTrack.fromPlaylist(playlist));
        showSongs(source, 0);
        setOptionEnabled(1, removable);
        setOptionEnabled(0, !removable);
        setOptionsEnabled(false, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        
        showOptionsDialog(rootView);
        
    }
    
    @Override
    public void onMenuDelete() {
        if (!isFragmentReady()) {
            return;
        }
        
        if (!removable) {
            return;
        }
        
        if (playlist == null) {
            return;
        }
        
        confirmDeletePlaylist(playlist);
        
    }

    @Override
    public void loadPlaylistInfo() {
        if (!isFragmentReady()) {
            return;
        }
        
        if (playlist == null) {
            return;
        }
        
        if (fetchHandler == null) {
            fetchHandler = new PlaylistFetchCallback();
        }
        // Looks the playlist up by name, not id. PlaylistFetchCallback then writes the current
        // tracks into whatever playlist comes back.
        MusicServiceApi.getPlaylistByName(deviceUuid, playlist.name, fetchHandler);
    }
    
    /**
     * The parameter shadows the field so the dialog callback can use it. The delete call sends its
     * id.
     */
    private void confirmDeletePlaylist(final PlaylistInfo playlist) {
        ConfirmDialogHelper.show(
                getActivity(),
                resources.getString(R.string.delete_playlist), 
                resources.getString(R.string.are_you_sure_you_want_to_delete_this_playlist),
                resources.getString(R.string.global_cancel),
                resources.getString(R.string.global_delete), new ConfirmDialog.ConfirmDialogListener() {
                    
                    @Override
                    public void onCancel() {
                        ConfirmDialogHelper.dismiss();
                    }
                    
                    @Override
                    public void onConfirm() {
                        ConfirmDialogHelper.dismiss();
                        
                        if (deleteHandler == null) {
                            deleteHandler = new DeletePlaylistHandler();
                        }
                        MusicServiceApi.deletePlaylist(deviceUuid, playlist.id, deleteHandler);
                        
                        
                    }
                });
    }
    
    class DeletePlaylistHandler extends HttpCallback {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                byte[] binaryData) {
            super.onSuccess(statusCode, headers, binaryData);
            // Without a handler nothing follows: the dialog stays open, the listener is not told
            // and the fragment stays on screen.
            if (handler == null) {
                return;
            }
            
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    if (optionsDialog != null && optionsDialog.isShowing())
                        optionsDialog.dismiss();
                    if (listener != null) {
                        // The listener gets the fragment's playlist field before the back stack is
                        // popped.
                        listener.onPlaylistDeleted(playlist);
                    }
                    
                    FragmentHelper.popBackStack2(getActivity());
                    
                }
            });
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] binaryData, Throwable error) {
            super.onFailure(statusCode, headers, binaryData, error);
        }
    }
    
    class SaveToMusicHandler extends HttpCallback {
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
            super.onSuccess(statusCode, headers, binaryData);
            
            String mesg = resources.getString(R.string.playlist_saved_to_my_music);
            WAApplication.instance.showToast(getActivity(), true, mesg);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                byte[] binaryData, Throwable error) {
            super.onFailure(statusCode, headers, binaryData, error);
        }
    }
    
    class PlaylistFetchCallback implements ItemCallback<PlaylistInfo> {

        @Override
        public void onSuccess(PlaylistInfo item) {
            // Nothing is saved if the lookup found no playlist or this fragment has no tracks to
            // copy.
            if (item == null) {
                return;
            }
            
            if (tracks == null || tracks.size() == 0) {
                return;
            }
            
            addTracks(tracks, item);
        }

        @Override
        public void onFailure(Throwable e) {
            // On failure the menu is only closed and no message is shown.
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    if (optionsDialog != null && optionsDialog.isShowing())
                        optionsDialog.dismiss();
                    
                }
            });
        }
    }
    
    /**
     * Writes the given tracks, in order, into the playlist with the given id. The parameters
     * shadow the fields of the same names.
     */
    private void addTracks(List<TrackInfo> tracks, PlaylistInfo playlist) {
        if (tracks == null || tracks.size() == 0) {
            return;
        }
        
        // The dialog is closed through handler whether or not the save request succeeds.
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                if (optionsDialog == null || !optionsDialog.isShowing()){
                    return;
                }
                
                optionsDialog.dismiss();
            }
        });
        
        if (saveHandler == null) {
            saveHandler = new SaveToMusicHandler();
        }
        // Uses the same reorder call as track removal, with the full list. SaveToMusicHandler
        // confirms success with a toast.
        MusicServiceApi.reorderPlaylist(deviceUuid, tracks, playlist.id, saveHandler);
        
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    SaveToMusicHandler saveHandler = null;
    TrackListCallback tracksHandler = null;
    
    @Override
    protected void loadData() {
        super.loadData();
        
        if (playlist == null) {
            return;
        }
        
        // Opens the loading dialog with 5000L as its last argument. The work below is posted 150
        // ms later through handler.
        showLoadingDialog(resources.getString(R.string.loading), true, 5000L);
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // Preset tracks are shown without a request. The loading dialog is then closed
                // here, because no callback will close it.
                if (tracks == null || tracks.size() == 0) {
                    
                    if (tracksHandler == null) {
                        tracksHandler = new TrackListCallback();
                    }
                    MusicServiceApi.getPlaylistTracks(playlist.id, tracksHandler, true);
                }
                else {
                    showTracks(tracks);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
                
            }
        }, 150);
    }
    
    private void showTracks(List<TrackInfo> list) {
        // For an empty list the header is hidden and the adapter cleared, but the tracks field
        // keeps its old value.
        if (list == null || list.size() == 0) {
            headerView.setVisibility(View.GONE);
            showEmptyView(rootView, true, resources.getString(R.string.no_tracks_in_this_playlist));
            
            adapter.setTracks((List<TrackInfo>)null);
            // Passing null makes isPlayingPlaylist set the stopped icon while a Rhapsody track is
            // the current source.
            isPlayingPlaylist((List<TrackInfo>)null);
        }
        else {
            headerView.setVisibility(View.VISIBLE);
            showEmptyView(rootView, false, null);
            
            tracks = list;
            adapter.setTracks(tracks);
            isPlayingPlaylist(tracks);    
        }
        
    }
    
    private void loadHeaderImage() {
        if (playlist == null) {
            return;
        }
        
        // Builds the image server address for this playlist id and loads it into the header image.
        String url = String.format("http://direct-ns.rhapsody.com/imageserver/v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1", playlist.id);
        loadImage(headerImage, url);
    }
    
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof EventMessage)
        {
            EventMessage msg = (EventMessage)data;
            // When a TYPE_FRAGMENT_HIDE event arrives, the rows and play button are refreshed
            // through handler. This picks up playback changes made while other screens were shown.
            if ( msg.getType() == EventType.TYPE_FRAGMENT_HIDE )
            {
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        isPlayingPlaylist(tracks);
                    }
                });
            }
        }
    }
}
