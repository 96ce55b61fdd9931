/*
 * Shows an album's title and artist and a back button that pops the back stack. The text is read
 * once, when the view is first built.
 */
package com.galsaza.view.pagesmsccontent.qobuz.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzSongListFragment;

/** A Qobuz album's page: the album's title and its artist. */
public class QobuzAlbumDetailFragment extends QobuzSongListFragment {
    /**
     * A default album lets onCreateView run even if setAlbum was never called.
     */
    private AlbumInfo album = new AlbumInfo();

    /** The album: its title in album (a track's) or title (an album's), and its artist. */
    public void setAlbum(AlbumInfo album) {
        this.album = album;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_detail, container, false);
            // An empty or null album falls back to title. For example, album "" and title "Blue"
            // shows "Blue".
            String title = album.album != null && album.album.length() > 0 ? album.album : album.title;
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(title);
            ((TextView) rootView.findViewById(R.id.vtxt1)).setText(album.artist);
            rootView.findViewById(R.id.vimgback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentHelper.popBackStack2(getActivity());
                }
            });
        }
        return rootView;
    }
}
