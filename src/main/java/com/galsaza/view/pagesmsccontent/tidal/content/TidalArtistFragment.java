package com.galsaza.view.pagesmsccontent.tidal.content;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.api.tidal.SessionManager;
import com.galsaza.api.tidal.TidalApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.data.TidalConverter;
import com.galsaza.model.data.TrackInfo;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A Tidal artist's albums, by title; a tap opens the album's tracks. The artist comes as a
 * TrackInfo whose title is the name and whose duration is the artist's Tidal id.
 */
public class TidalArtistFragment extends Fragment {

    private TrackInfo artist;

    private String type;

    private final List<TidalConverter> albums = new ArrayList<TidalConverter>();

    private ArrayAdapter<String> adapter;

    private final Handler handler = new Handler();

    /** type is the catalogue's name for the item kind, "artists". */
    public void setData(TrackInfo artist, String type) {
        this.artist = artist;
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_content_base, container, false);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(artist.title.toUpperCase());
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });
        ListView listView = (ListView) rootView.findViewById(R.id.vlist);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TidalAlbumsFragment fragment = new TidalAlbumsFragment();
                fragment.setData(albums.get(position), "albums", false, true);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
        loadAlbums();
        return rootView;
    }

    private void loadAlbums() {
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
        String token = SessionManager.getInstance().getSession().token;
        TidalApi.get(token, type + "/" + artist.duration + "/albums", new TidalApi.TidalCallback() {
            @Override
            public void onSuccess(String resp) {
                final List<TidalConverter> items = new ArrayList<TidalConverter>();
                try {
                    JSONArray array = new JSONObject(resp).getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        TidalConverter album = new TidalConverter();
                        album.albumId = json.optLong("id");
                        album.album = json.optString("title");
                        album.title = album.album;
                        album.artist = artist.title;
                        items.add(album);
                    }
                } catch (Exception e) {
                    onFailure(e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        albums.clear();
                        albums.addAll(items);
                        adapter.clear();
                        for (TidalConverter album : items) {
                            adapter.add(album.album);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable ce) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, getString(R.string.error_no_albums));
                    }
                });
            }
        });
    }
}
