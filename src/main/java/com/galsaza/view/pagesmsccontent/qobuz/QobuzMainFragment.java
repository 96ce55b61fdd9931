/*
 * A signed-in user's Qobuz home page: three rows open the search, purchases and streaming-quality
 * pages, and the list below shows the user's playlists. The views and listeners are built once,
 * when rootView is first inflated, and are reused when the fragment returns from the back stack.
 * The playlists are fetched again in every onResume into one list that the adapter shares, so a
 * playlist changed on another page shows up on return.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.alarm.QobuzPlaylist;
import com.galsaza.qobuz.adapter.PlaylistAdapter;
import com.galsaza.storage.QobuzApi;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.PlaylistDetailFragment;
import com.galsaza.view.pagesmsccontent.qobuz.purchases.PurchasesFragment;
import com.galsaza.view.pagesmsccontent.qobuz.search.QobuzSearchFragment;
import com.galsaza.view.pagesmsccontent.qobuz.streamingquality.StreamingQualityFragment;

import java.util.ArrayList;
import java.util.List;

/** The Qobuz home page of a signed-in user: Search, Purchases, Streaming and the user's playlists (a tap opens one). */
public class QobuzMainFragment extends QobuzSongListFragment {
    private TextView titleView;
    private ImageView backButton;
    private TextView searchRow;
    private TextView purchasesRow;
    private TextView streamingRow;
    private PlaylistAdapter playlistAdapter;
    /**
     * The adapter holds this same list. It is only ever cleared and refilled, never replaced, so
     * the adapter keeps seeing it.
     */
    private final List<ListItem> playlists = new ArrayList<ListItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view survives the back stack. initViews runs before bindListeners because the
        // listeners need the views it looks up and the adapter it builds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_main, container, false);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (ImageView) rootView.findViewById(R.id.vimgback);
        searchRow = (TextView) rootView.findViewById(R.id.vsearch);
        purchasesRow = (TextView) rootView.findViewById(R.id.vpurchases);
        streamingRow = (TextView) rootView.findViewById(R.id.vstreaming);
        titleView.setText(WAApplication.instance.getResources().getString(R.string.Qobuz).toUpperCase());
        playlistAdapter = new PlaylistAdapter(getActivity(), this);
        // The adapter is handed the list object itself, so onResume only needs
        // notifyDataSetChanged.
        playlistAdapter.setItems(playlists);
        ((ListView) rootView.findViewById(R.id.vlist)).setAdapter(playlistAdapter);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });
        searchRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(getActivity(), R.id.vfrag, new QobuzSearchFragment(), true);
            }
        });
        purchasesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(getActivity(), R.id.vfrag, new PurchasesFragment(), true);
            }
        });
        playlistAdapter.setOnItemClickListener(new PlaylistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PlaylistDetailFragment fragment = new PlaylistDetailFragment();
                // Every playlist item must be a QobuzPlaylist for this cast to hold.
                fragment.setPlaylist((QobuzPlaylist) playlists.get(position), false);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
        streamingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(getActivity(), R.id.vfrag, new StreamingQualityFragment(), true);
            }
        });
    }

    /** The user's playlists, read again each time the page shows. */
    @Override
    public void onResume() {
        super.onResume();
        // On failure the old rows stay. Until the first success the list is empty.
        QobuzApi.getUserPlaylists(false, new QobuzApi.ApiCallback() {
            @Override
            public void onSuccess(List<ListItem> items) {
                // The rows are replaced rather than appended, so repeated resumes do not duplicate
                // playlists.
                playlists.clear();
                playlists.addAll(items);
                playlistAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, int statusCode) {
            }
        });
    }
}
