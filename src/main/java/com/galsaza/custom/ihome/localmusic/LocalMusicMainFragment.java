/*
 * Hosts the local-music section: it inflates its own layout and, each time its view is created,
 * puts LocalMusicListFragment into the R.id.vfrag container as the first screen. Later category
 * screens are added over that one by the list fragment.
 */
package com.galsaza.custom.ihome.localmusic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.cavalier.R;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class LocalMusicMainFragment extends LocalMusicBaseFragment{
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_local_music_main, null);
        }

        initViews();
        initListeners();

        // The flag here is false, unlike the true that the list fragment passes when it opens a
        // category screen; this runs on every onCreateView, so a fresh list fragment replaces
        // whatever R.id.vfrag held.
        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new LocalMusicListFragment(), false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(){

    }
    private void initListeners(){

    }
}
