/*
 * Lets the user add a set of tracks to one of their existing playlists or to a new playlist.
 * Callers pass in the source item and the tracks before the view is created. initViews then joins
 * the track ids into playlistIds and requests the user's playlists, and their callback fills the
 * list on the handler's thread. Tapping a playlist adds playlistIds to it, while the edit button
 * opens a naming dialog and then a visibility choice that creates a new playlist. Each create or
 * add result is posted to the handler and finishes the activity, with a toast on success.
 */
package com.galsaza.view.pagesmsccontent.qobuz.playlist;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.storage.QobuzApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.alarm.QobuzPlaylist;
import com.galsaza.model.qobuz.catalog.AlarmSchedule;
import com.galsaza.model.qobuz.catalog.PlaylistTrack;
import com.galsaza.qobuz.adapter.PlaylistAdapter;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.dlg.CreatePlaylistDialog;
import com.galsaza.view.dlg.LanguageDialog;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzSongListFragment;

import java.util.ArrayList;
import java.util.List;

public class AddToPlaylistFragment extends QobuzSongListFragment {
    private Button backButton = null;
    private TextView titleView = null;
    private Button editButton = null;
    private ListView listView = null;
    private TextView emptyView = null;
    private PlaylistAdapter playlistAdapter = null;
    private Handler handler = new Handler();
    /**
     * Comma-joined track ids built once by buildTrackIds. It stays empty if tracks was empty at
     * that point, and it is sent both when adding to an existing playlist and when a single track
     * creates a new one.
     */
    StringBuffer playlistIds = new StringBuffer();

    private Resources resources = null;

    /**
     * Its title fills the messages when several tracks are added, and its trackId is what a new
     * playlist is created from in that case; the default is an empty AlarmSchedule.
     */
    private AlarmSchedule source = new AlarmSchedule();
    /**
     * Every element is cast to PlaylistTrack where it is read, so the list must hold only that
     * type.
     */
    private List<ListItem> tracks = new ArrayList<>();
    /**
     * Replaced by the loaded list. Row positions from the adapter index straight into it, and each
     * element is cast to QobuzPlaylist.
     */
    private List<ListItem> playlists = new ArrayList<>();

    /**
     * On success it hands the list to onPlaylistsLoaded. On failure it only hides the loading
     * indicator, so the list stays unfilled.
     */
    QobuzApi.ApiCallback playlistCallback = new QobuzApi.ApiCallback() {
        @Override
        public void onSuccess(List<ListItem> result) {
            onPlaylistsLoaded(result);
        }

        @Override
        public void onFailure(Throwable ex, int code) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };

    /**
     * Needed before the edit dialog opens, since that dialog reads title and artist from it.
     */
    public void setSource(AlarmSchedule source) {
        this.source = source;
    }

    /**
     * Must be called before onCreateView, because buildTrackIds reads tracks only once, during
     * initViews. A later call changes the size checks but not playlistIds.
     */
    public void setTracks(List<ListItem> tracks) {
        this.tracks = tracks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is reused, so the views, listeners and the playlist request are set up only
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_addplaylist, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        emptyView = (TextView) rootView.findViewById(R.id.vempty);
        editButton = (Button) rootView.findViewById(R.id.vedit);
        // Upper-cases whatever title text the layout supplies.
        titleView.setText(titleView.getText().toString().trim().toUpperCase());
        playlistAdapter = new PlaylistAdapter(getActivity(), this);

        // playlistIds is built here, before the list is filled, so it is ready before any row can
        // be tapped.
        buildTrackIds();
        loadTracks();

    }

    @Override
    public void bindListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog that names a new playlist.
                bindScrollListeners();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        playlistAdapter.setOnItemClickListener(new PlaylistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // With no tracks the tap does nothing.
                if (tracks == null || tracks.size() <= 0) return;
                String playlistId = ((QobuzPlaylist) playlists.get(position)).id;
                String message;
                // Picks the first name for the added_to text. With, say, 12 tracks added to
                // playlist "Y", it uses source.title and "Y"; with exactly one track it uses that
                // track's title instead.
                if (tracks.size() > 1) {
                    message = String.format(resources.getString(R.string.added_to), source.title, ((QobuzPlaylist) playlists.get(position)).name);
                } else {
                    PlaylistTrack song = (PlaylistTrack) tracks.get(0);
                    message = String.format(resources.getString(R.string.added_to), song.title, ((QobuzPlaylist) playlists.get(position)).name);
                }
                addTracksToPlaylist(playlistId, message);

            }
        });
    }

    /**
     * Kept as a field so the dialog's own listener can dismiss it.
     */
    CreatePlaylistDialog playlistDialog = null;
    private void bindScrollListeners() {
        playlistDialog = new CreatePlaylistDialog(getActivity(), R.style.CustomDialog);
        playlistDialog.setTitleText(resources.getString(R.string.New_playlist));
        playlistDialog.setMessage(resources.getString(R.string.enter_a_name_for_the_new_playlist));
        // Pre-fills the name as "title - artist" from source.
        playlistDialog.setInputText(this.source.title + " - " + this.source.artist);
        playlistDialog.setCancelButton(resources.getString(R.string.global_cancel), R.color.color_44a1dc);
        playlistDialog.setConfirmButton(resources.getString(R.string.Create), R.color.color_44a1dc);
        playlistDialog.setCancelable(true);
        playlistDialog.setListener(new CreatePlaylistDialog.CreatePlaylistListener() {
            @Override
            public void onCancel() {
                playlistDialog.dismiss();
            }

            @Override
            public void onConfirm(String text) {
                playlistDialog.dismiss();
                // An empty name ends the flow here, so no visibility choice is shown.
                if (StringUtils.isEmpty(text)) return;
                showVisibilityDialog(text);
            }
        });
        playlistDialog.setOnInputListener(new CreatePlaylistDialog.OnInputListener() {
            @Override
            public void onTextChanged(CharSequence text, Button theButton) {
            }
        });
        playlistDialog.show();
    }

    @Override
    public void initData() {
        this.showLogoutDialog();
    }

    /**
     * Asks how the new playlist should be shared and maps the choice to two flags: Private sends
     * isPublic 0 and isCollaborative 0, Public sends 1 and 0, and Collaborative sends 0 and 1.
     */
    private void showVisibilityDialog(final String playlistName) {
        LanguageDialog languageDialog = new LanguageDialog(getActivity()).reset()
                .setCancelable(true)
                .setTitleColor(resources.getColor(R.color.color_44a1dc))
                .setTitleBold(true);
        languageDialog.setTitle("");
        languageDialog.addOption(resources.getString(R.string.Private), resources.getColor(R.color.color_44a1dc), new LanguageDialog.OptionListener() {
            @Override
            public void onOption(int which) {
                if (tracks == null || tracks.size() <= 0) return;
                // With several tracks the playlist is created from source.trackId. With one track it is
                // created together with that track's id from playlistIds.
                if (tracks.size() > 1) {
                    String message = String.format(resources.getString(R.string.added_to), source.title, playlistName);
                    createPlaylist(source.trackId, playlistName, 0, 0, message);
                } else {
                    PlaylistTrack song = (PlaylistTrack) tracks.get(0);
                    String message = String.format(resources.getString(R.string.added_to), song.title, playlistName);
                    addToPlaylist(playlistIds.toString(), playlistName, 0, 0, message);
                }
            }
        });
        languageDialog.addOption(resources.getString(R.string.Public), resources.getColor(R.color.color_44a1dc), new LanguageDialog.OptionListener() {
            @Override
            public void onOption(int which) {
                if (tracks == null || tracks.size() <= 0) return;
                if (tracks.size() > 1) {
                    String message = String.format(resources.getString(R.string.added_to), source.title, playlistName);
                    createPlaylist(source.trackId, playlistName, 1, 0, message);
                } else {
                    PlaylistTrack song = (PlaylistTrack) tracks.get(0);
                    String message = String.format(resources.getString(R.string.added_to), song.title, playlistName);
                    addToPlaylist(playlistIds.toString(), playlistName, 1, 0, message);
                }
            }
        });
        languageDialog.addOption(resources.getString(R.string.Collaborative), resources.getColor(R.color.color_44a1dc), new LanguageDialog.OptionListener() {
            @Override
            public void onOption(int which) {
                if (tracks == null || tracks.size() <= 0) return;
                if (tracks.size() > 1) {
                    String message = String.format(resources.getString(R.string.added_to), source.title, playlistName);
                    createPlaylist(source.trackId, playlistName, 0, 1, message);
                } else {
                    PlaylistTrack song = (PlaylistTrack) tracks.get(0);
                    String message = String.format(resources.getString(R.string.added_to), song.title, playlistName);
                    addToPlaylist(playlistIds.toString(), playlistName, 0, 1, message);
                }
            }
        });
        // Closing the dialog finishes the host activity whichever option was chosen, or if none
        // was.
        languageDialog.setOnDismissListener(new LanguageDialog.DismissListener() {
            @Override
            public void onDismiss() {
                getActivity().finish();
            }
        });
        languageDialog.show();
    }

    /**
     * Creates a playlist with an empty description, passing sourceId as its track ids. The
     * getActivity checks guard against the fragment being detached before the result arrives; on
     * failure the activity finishes with no message.
     */
    private void createPlaylist(final String sourceId, final String playlistName, final int isPublic, final int isCollaborative, final String message) {
        QobuzApi.createPlaylistWithTracks(playlistName, "", isPublic, isCollaborative, sourceId, new QobuzApi.ApiCallback() {
            @Override
            public void onSuccess(List<ListItem> result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        WAApplication.instance.showToast(getActivity(), true, message);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onFailure(Throwable ex, int code) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Sends the same create request as createPlaylist, but with the comma-joined ids from
     * playlistIds as the tracks.
     */
    private void addToPlaylist(final String trackIds, final String playlistName, final int isPublic, final int isCollaborative ,final String message) {
        QobuzApi.createPlaylistWithTracks(playlistName, "", isPublic, isCollaborative, trackIds, new QobuzApi.ApiCallback() {
            @Override
            public void onSuccess(List<ListItem> result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        WAApplication.instance.showToast(getActivity(), true, message);
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onFailure(Throwable ex, int code) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Skips tracks with empty ids and puts a comma only between entries. For example, ids "11", ""
     * and "13" give "11,13". With no tracks it returns before resetting the buffer.
     */
    private void buildTrackIds() {
        if (tracks == null || tracks.size() <= 0) return;
        playlistIds = new StringBuffer();
        for (int i = 0; i < tracks.size(); i++) {
            PlaylistTrack song = (PlaylistTrack) tracks.get(i);
            if (StringUtils.isEmpty(song.trackId)) continue;
            if (playlistIds.length() > 0) playlistIds.append(",");
            playlistIds.append(song.trackId);
        }
    }

    /**
     * Adds playlistIds to the existing playlist whose id is given, then leaves the screen on
     * either outcome.
     */
    private void addTracksToPlaylist(final String playlistId, final String message) {
        if (tracks == null || tracks.size() <= 0) return;
        QobuzApi.addTracks(playlistId, playlistIds.toString(), new QobuzApi.ApiCallback() {
            @Override
            public void onSuccess(List<ListItem> result) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        getActivity().finish();
                        WAApplication.instance.showToast(getActivity(), true, message);
                    }
                });
            }

            @Override
            public void onFailure(Throwable ex, int code) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        getActivity().finish();
                    }
                });
            }
        });
    }

    private void loadTracks() {
        // The loading indicator shown here is hidden by onPlaylistsLoaded or on failure. The empty view
        // stays hidden.
        WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getResources().getString(R.string.pleasewait));
        emptyView.setVisibility(View.GONE);
        QobuzApi.getUserPlaylists(true, playlistCallback);
    }

    /**
     * The result may arrive off the main thread, so the fields and views are updated inside a post
     * to the handler. If the adapter or handler is missing, the method only hides the loading
     * indicator.
     */
    private void onPlaylistsLoaded(final List<ListItem> list) {

        if (playlistAdapter == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        if (handler == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // playlists is replaced in the same post that feeds the adapter, so tapped
                // positions match the shown rows.
                playlists = list;
                WAApplication.instance.showLoading(getActivity(), false, null);
                playlistAdapter.setItems(list);
                playlistAdapter.notifyDataSetChanged();
                // The adapter is attached to the list only once the first result arrives.
                listView.setAdapter(playlistAdapter);
            }
        });
    }

    private void showLogoutDialog() {
    }
}
