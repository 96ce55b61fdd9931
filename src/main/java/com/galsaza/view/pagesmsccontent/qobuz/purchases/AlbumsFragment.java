/*
 * Lists the albums from the user's purchases. Tapping one converts it into an AlbumInfo and opens
 * QobuzAlbumDetailFragment. The purchases are loaded once, when the view is first built, into a
 * list the adapter shares.
 */
package com.galsaza.view.pagesmsccontent.qobuz.purchases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.alarm.purchase.PurchaseResponse;
import com.galsaza.model.qobuz.search.AlbumItem;
import com.galsaza.qobuz.adapter.AlbumListAdapter;
import com.galsaza.storage.QobuzApi;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzSongListFragment;
import com.galsaza.view.pagesmsccontent.qobuz.album.QobuzAlbumDetailFragment;

import java.util.ArrayList;
import java.util.List;

/** The Albums tab of the purchases: the albums the user bought; a tap opens the album's page. */
public class AlbumsFragment extends QobuzSongListFragment {
    private AlbumListAdapter adapter;
    /**
     * The adapter shares this list, so it is only cleared and refilled.
     */
    private List<ListItem> albums = new ArrayList<ListItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_detail, container, false);
            // The back button is hidden because this page is a tab inside the purchases page.
            rootView.findViewById(R.id.vimgback).setVisibility(View.GONE);
            adapter = new AlbumListAdapter(getActivity(), this);
            adapter.setData(albums);
            ((ListView) rootView.findViewById(R.id.vlist)).setAdapter(adapter);
            adapter.setOnItemClickListener(new AlbumListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Every purchased album must be an AlbumItem for this cast to hold.
                    AlbumItem item = (AlbumItem) albums.get(position);
                    QobuzAlbumDetailFragment fragment = new QobuzAlbumDetailFragment();
                    fragment.setAlbum(item.convert(item));
                    replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                }
            });
            // Runs only on the first build, so returning to the tab does not reload.
            initData();
        }
        return rootView;
    }

    @Override
    public void initData() {
        QobuzApi.loadPurchases(new QobuzApi.ApiCallback() {
            @Override
            public void onSuccess(List<ListItem> items) {
                albums.clear();
                // The callback's list must hold the PurchaseResponse first. An empty list would
                // throw here, and its albums field must not be null.
                albums.addAll(((PurchaseResponse) items.get(0)).albums);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, int statusCode) {
            }
        });
    }
}
