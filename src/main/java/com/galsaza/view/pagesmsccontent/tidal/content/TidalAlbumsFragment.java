package com.galsaza.view.pagesmsccontent.tidal.content;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.api.tidal.SessionManager;
import com.galsaza.api.tidal.TidalApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.data.TidalConverter;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tracks of a Tidal album or playlist, each as its title (and artist, when asked for).
 */
public class TidalAlbumsFragment extends Fragment {

    private TidalConverter item;

    private String type;

    private boolean isPlaylist;

    private boolean withArtist;

    private ArrayAdapter<String> adapter;

    private final Handler handler = new Handler();

    /**
     * type is the catalogue's name for the item kind ("albums"). A playlist is read by its
     * playlistId, an album by its albumId.
     */
    public void setData(TidalConverter item, String type, boolean isPlaylist, boolean withArtist) {
        this.item = item;
        this.type = type;
        this.isPlaylist = isPlaylist;
        this.withArtist = withArtist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_content_base, container, false);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(item.album.toUpperCase());
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) rootView.findViewById(R.id.vlist)).setAdapter(adapter);
        loadTracks();
        return rootView;
    }

    private void loadTracks() {
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
        String token = SessionManager.getInstance().getSession().token;
        String path = isPlaylist ? "playlists/" + item.playlistId + "/items" : type + "/" + item.albumId + "/tracks";
        TidalApi.get(token, path, new TidalApi.TidalCallback() {
            @Override
            public void onSuccess(String resp) {
                final String[] rows;
                try {
                    JSONArray array = new JSONObject(resp).getJSONArray("items");
                    rows = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        // Playlist entries wrap the track in "item".
                        JSONObject track = json.has("item") ? json.getJSONObject("item") : json;
                        rows[i] = track.optString("title");
                        JSONObject artist = track.optJSONObject("artist");
                        if (withArtist && artist != null) {
                            rows[i] += " - " + artist.optString("name");
                        }
                    }
                } catch (Exception e) {
                    onFailure(e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        adapter.clear();
                        for (String row : rows) {
                            adapter.add(row);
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
                        WAApplication.instance.showToast(getActivity(), true, getString(R.string.my_music_no_songs_label));
                    }
                });
            }
        });
    }
}
