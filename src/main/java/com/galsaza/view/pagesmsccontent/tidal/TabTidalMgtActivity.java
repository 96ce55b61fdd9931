/*
 * Shows the signed-in user's Tidal playlists by title and, when opened with a track to add, sends
 * that track to the tapped playlist. onCreate builds the page and starts loadPlaylists, which
 * reads the playlists' ids and titles. The ids are kept in playlistIds at the same positions as
 * the rows in the adapter, so a row's position picks its playlist id. addTrack shows the loading
 * sign, and done hides it, shows the result and closes the page. Replies may arrive on another
 * thread, so every UI change is posted through the handler.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.api.tidal.SessionManager;
import com.galsaza.api.tidal.TidalApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's Tidal playlists. Started with the extra "ADD_TO_PLAYLIST" (an AlbumInfo of a Tidal
 * track), a tap adds that track to the playlist and closes the page.
 */
public class TabTidalMgtActivity extends Activity {

    /**
     * Playlist ids, index for index with the adapter's titles; both are replaced together on the
     * main thread.
     */
    private final List<String> playlistIds = new ArrayList<String>();

    private ArrayAdapter<String> adapter;

    /**
     * Null when the page is only browsing; then taps do nothing.
     */
    private AlbumInfo track;

    /**
     * Created while the activity is constructed, on the main thread, so posted work runs there.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_content_base);
        track = (AlbumInfo) getIntent().getSerializableExtra("ADD_TO_PLAYLIST");
        ((TextView) findViewById(R.id.vtitle)).setText(getString(R.string.sourcemanage_tidal_001));
        findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.vlist);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (track != null) {
                    // The row position indexes playlistIds because both lists are filled from the
                    // same reply in the same order.
                    addTrack(playlistIds.get(position));
                }
            }
        });
        loadPlaylists();
    }

    private void loadPlaylists() {
        SessionManager.Session session = SessionManager.getInstance().getSession();
        // With a user id of 42, for example, the path is "users/42/playlists".
        TidalApi.get(session.token, "users/" + session.userId + "/playlists", new TidalApi.TidalCallback() {
            @Override
            public void onSuccess(String resp) {
                final List<String> ids = new ArrayList<String>();
                final List<String> titles = new ArrayList<String>();
                try {
                    JSONArray array = new JSONObject(resp).getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        ids.add(json.optString("uuid"));
                        titles.add(json.optString("title"));
                    }
                } catch (Exception e) {
                    // A reply that is not the expected JSON is handled like a failed request: a
                    // toast appears, and the list keeps what it had.
                    onFailure(e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        playlistIds.clear();
                        playlistIds.addAll(ids);
                        adapter.clear();
                        adapter.addAll(titles);
                    }
                });
            }

            @Override
            public void onFailure(Throwable ce) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(TabTidalMgtActivity.this, true, getString(R.string.sourcemanage_tidal_016));
                    }
                });
            }
        });
    }

    private void addTrack(String playlistId) {
        WAApplication.instance.showLoading(this, true, getString(R.string.pleasewait));
        String token = SessionManager.getInstance().getSession().token;
        // Sends the track id carried by the AlbumInfo from the intent, with a fresh session token.
        TidalApi.addToPlaylist(token, playlistId, track.trackId, new TidalApi.TidalCallback() {
            @Override
            public void onSuccess(String resp) {
                done(R.string.sourcemanage_tidal_015);
            }

            @Override
            public void onFailure(Throwable ce) {
                done(R.string.sourcemanage_tidal_016);
            }
        });
    }

    /**
     * Used for success and failure alike: the loading sign opened by addTrack is hidden, the given
     * message is shown, and the page is closed either way.
     */
    private void done(final int message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(TabTidalMgtActivity.this, false, null);
                WAApplication.instance.showToast(TabTidalMgtActivity.this, true, getString(message));
                finish();
            }
        });
    }
}
