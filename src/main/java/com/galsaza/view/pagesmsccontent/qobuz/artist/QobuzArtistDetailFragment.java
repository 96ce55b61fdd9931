/*
 * Shows an artist's name and a back button. The name is read once, when the view is first built.
 */
package com.galsaza.view.pagesmsccontent.qobuz.artist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.model.qobuz.catalog.AlarmSchedule;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzSongListFragment;

/** A Qobuz artist's page: the artist's name. */
public class QobuzArtistDetailFragment extends QobuzSongListFragment {
    /**
     * A default AlarmSchedule keeps onCreateView from failing when setArtist is never called.
     */
    private AlarmSchedule artist = new AlarmSchedule();

    /**
     * Has effect only before the first onCreateView, because the title is set only while rootView
     * is null.
     */
    public void setArtist(AlarmSchedule artist) {
        this.artist = artist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_detail, container, false);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(artist.artistName);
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
