/*
 * The account lookup answers on some other thread, so its results are posted to the handler before
 * any view is touched. Playlists are asked for only when the account's status is "Auto_Define".
 * Otherwise the page shows the not-signed-in notice. The account is stored under the speaker's
 * uuid before the playlists are requested with that same uuid. A playlist deleted on the page it
 * opens is dropped from this list through onPlaylistDeleted.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsaza.action.musicapi.ApiCallbacks.ListCallback;
import com.galsaza.api.rhapsody.RhapsodyAccountStore;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.rhapsody.PlaylistInfo;
import com.galsaza.model.rhapsody.UserInfo;
import com.galsaza.musicapi.MusicServiceApi;
import com.galsaza.musicapi.RhapsodyService;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.pulltorefresh.library.view.PTRListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Napster page of the music-services menu: reads the account the speaker is signed in with
 * (kept under the speaker's uuid), then lists the member's playlists; a playlist opens
 * RhapsodyPlaylistFragment, where it can be changed and deleted.
 */
public class RhapsodyIndexFragment extends BaseFragment implements RhapsodyPlaylistFragmentListener {
    private ArrayAdapter<PlaylistInfo> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(resources.getString(R.string.Playlists));
            // getView is overridden so that each row shows the playlist's name instead of its
            // toString.
            adapter = new ArrayAdapter<PlaylistInfo>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<PlaylistInfo>()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = (TextView) super.getView(position, convertView, parent);
                    row.setText(getItem(position).name);
                    return row;
                }
            };
            listView = (PTRListView) rootView.findViewById(R.id.vlist);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the list's rows come after its header rows
                    RhapsodyPlaylistFragment page = new RhapsodyPlaylistFragment();
                    // For example, with one header row, a tap on position 1 opens the adapter's
                    // item 0.
                    page.setPlaylist(adapter.getItem(position - listView.getRefreshableView().getHeaderViewsCount()));
                    // This page registers itself as the listener, so a deletion on the opened page
                    // comes back here as onPlaylistDeleted.
                    page.setRemovable(true);
                    page.setListener(RhapsodyIndexFragment.this);
                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, page, true);
                }
            });
        }
        return rootView;
    }

    @Override
    protected void loadData() {
        RhapsodyService.getInstance().fetchUserInfo(deviceUuid, "Rhapsody", new RhapsodyService.UserInfoCallback() {
            @Override
            public void onResult(final UserInfo info) {
                // The handler was created with the fragment, so the UI work runs on that thread's
                // looper rather than the callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPlaylists(info);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An error is treated like a missing account and shows the not-signed-in
                        // notice.
                        showPlaylists(null);
                    }
                });
            }
        });
    }

    /** The member's playlists, read with the speaker's account (null: none). */
    private void showPlaylists(UserInfo info) {
        // Any other status, including null, counts as not signed in. For example, a status of ""
        // shows the notice.
        if (info == null || !"Auto_Define".equals(info.status)) {
            showEmptyView(rootView, true, resources.getString(R.string.napster_not_signed_in));
            return;
        }
        // The account is saved first, under the same uuid that the next call passes in.
        RhapsodyAccountStore.getInstance().save(info, deviceUuid);
        MusicServiceApi.getLibraryPlaylists(deviceUuid, new ListCallback<PlaylistInfo>() {
            @Override
            public void onSuccess(List<PlaylistInfo> items) {
                adapter.clear();
                // A null result leaves the list empty rather than failing.
                if (items != null) {
                    adapter.addAll(items);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // The notice is shown on failure, but rows from an earlier load stay in the
                // adapter.
                showEmptyView(rootView, true, resources.getString(R.string.ihr_load_failed));
            }
        }, true);
    }

    @Override
    public void onPlaylistDeleted(PlaylistInfo playlist) {
        // Removal goes by equals, so the playlist passed in must match the adapter's item.
        adapter.remove(playlist);
    }
}
