/*
 * Shows the local-music category menu with four rows (songs, artists, albums, folders) plus back
 * and search buttons, and pushes the matching screen into the R.id.vfrag container when a row is
 * tapped. onCreateView must run initViews before initListeners, because the listeners attach to
 * the row fields that initViews fills in.
 */
package com.galsaza.custom.ihome.localmusic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class LocalMusicListFragment extends LocalMusicBaseFragment{
    private View rootView;

    private RelativeLayout songsLayout;
    private RelativeLayout artistsLayout;
    private RelativeLayout albumsLayout;
    private RelativeLayout foldersLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once per fragment instance and kept in rootView, so a
        // recreated view reuses it; the lookups and listeners below still run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_local_music_list, null);
        }

        initViews();
        initListeners();

        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setTitle(rootView, WAApplication.instance.getString(R.string.local_music_txt_001));
        return rootView;
    }

    private void initViews(){
        songsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_songs);
        artistsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_artists);
        albumsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_albums);
        foldersLayout = (RelativeLayout) rootView.findViewById(R.id.rl_folders);
    }
    private void initListeners(){
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        setupSearchButton(rootView);

        // One shared listener serves all four rows and picks the destination by comparing the
        // clicked view's identity with these fields.
        songsLayout.setOnClickListener(categoryClickListener);
        artistsLayout.setOnClickListener(categoryClickListener);
        albumsLayout.setOnClickListener(categoryClickListener);
        foldersLayout.setOnClickListener(categoryClickListener);
    }

    /**
     * Each branch adds a new fragment over R.id.vfrag with the flag true; a view matching none of
     * the four rows does nothing.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == songsLayout) {
                FragmentHelper.addFragment(LocalMusicListFragment.this.getActivity(), R.id.vfrag, new SongsSyncFragment(), true);
            } else if (view == artistsLayout) {
                FragmentHelper.addFragment(LocalMusicListFragment.this.getActivity(), R.id.vfrag, new LocalMusicArtistsFragment(), true);
            } else if (view == albumsLayout) {
                FragmentHelper.addFragment(LocalMusicListFragment.this.getActivity(), R.id.vfrag, new LocalMusicAlbumsFragment(), true);
            } else if (view == foldersLayout){
                // The folders row opens PlaylistFragment, not a folder-specific screen.
                FragmentHelper.addFragment(LocalMusicListFragment.this.getActivity(), R.id.vfrag, new PlaylistFragment(), true);
            }
        }
    };
}
