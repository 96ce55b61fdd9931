/*
 * Lists an artist's albums. getPath builds the albums path from type and the artist's id, and the
 * base class reads the reply. readItem turns each entry into a TidalConverter holding the album id
 * and title. A tap opens TidalAlbumsFragment on that album with artist names shown. setData must
 * be called before the view is made, since getTitle and getPath read the artist.
 */
package com.galsaza.view.pagesmsccontent.tidal.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsaza.cavalier.R;
import com.galsaza.model.data.TidalConverter;
import com.galsaza.model.data.TrackInfo;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import org.json.JSONObject;

/**
 * A Tidal artist's albums, by title; a tap opens the album's tracks. The artist comes as a
 * TrackInfo whose title is the name and whose duration is the artist's Tidal id.
 */
public class TidalArtistFragment extends TidalListFragment<TidalConverter> {

    private TrackInfo artist;

    private String type;

    /** type is the catalogue's name for the item kind, "artists". */
    public void setData(TrackInfo artist, String type) {
        this.artist = artist;
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ((ListView) rootView.findViewById(R.id.vlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TidalAlbumsFragment fragment = new TidalAlbumsFragment();
                // items holds the albums in list order, so the row position picks the album. false
                // reads it as an album by albumId, and true adds artist names to its rows.
                fragment.setData(items.get(position), "albums", false, true);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
        return rootView;
    }

    @Override
    protected String getTitle() {
        return artist.title;
    }

    @Override
    protected String getPath() {
        // For example, type "artists" and an id of 123 give "artists/123/albums".
        return type + "/" + artist.duration + "/albums";
    }

    @Override
    protected TidalConverter readItem(JSONObject json) {
        TidalConverter album = new TidalConverter();
        // optLong gives 0 when the entry has no id.
        album.albumId = json.optLong("id");
        album.album = json.optString("title");
        album.title = album.album;
        album.artist = artist.title;
        return album;
    }

    @Override
    protected String getRowText(TidalConverter album) {
        return album.album;
    }

    @Override
    protected int getFailureMessage() {
        return R.string.error_no_albums;
    }
}
