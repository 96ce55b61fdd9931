/*
 * Builds a three-row list from the song given to setSong. When setAddToPlaylist(true) was called,
 * it also shows a button that adds the song to the phone's favourites through FavoriteManager,
 * toasts the result and goes back. Both setters must be called before the view is created.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.api.FavoriteManager;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

/**
 * A song's details: title, artist and album. Opened to add the song to a playlist, it offers the
 * phone's one list (its favourites): the button adds the song there and goes back.
 */
public class SongDetailFragment extends Fragment {

    /**
     * Must be set before onCreateView; a null song fails there.
     */
    private AlbumInfo song;

    private boolean addToPlaylist = false;

    public void setSong(AlbumInfo song) {
        this.song = song;
    }

    public void setAddToPlaylist(boolean addToPlaylist) {
        this.addToPlaylist = addToPlaylist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as onCreateView must return the view unattached. The title
        // set next is the song title in upper case, e.g. "Hello" shows as "HELLO".
        View rootView = inflater.inflate(R.layout.frag_content_base, container, false);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(song.title.toUpperCase());
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        adapter.add(song.title);
        adapter.add(song.artist);
        adapter.add(song.album);
        ((ListView) rootView.findViewById(R.id.vlist)).setAdapter(adapter);

        Button addButton = (Button) rootView.findViewById(R.id.vmore);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        addButton.setVisibility(addToPlaylist ? View.VISIBLE : View.INVISIBLE);
        addButton.setText(getString(R.string.add_to_favorites));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new FavoriteManager is made on each tap. A song that is already a favourite is
                // reported and not added again, and a failed add shows the generic failure text.
                FavoriteManager favorites = new FavoriteManager();
                int message;
                if (favorites.isFavorite(song)) {
                    message = R.string.collect_msc_exists;
                } else if (favorites.addFavorite(song)) {
                    message = R.string.collect_msc_ok;
                } else {
                    message = R.string.faiied;
                }
                WAApplication.instance.showToast(getActivity(), true, getString(message));
                // Goes back in every case, whatever the outcome.
                FragmentHelper.popBackStack2(getActivity());
            }
        });
        return rootView;
    }
}
