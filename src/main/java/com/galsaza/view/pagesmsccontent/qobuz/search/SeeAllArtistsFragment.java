/*
 * Lists the artists found for one search keyword and appends further pages when the user pulls
 * past the bottom of the list. The keyword is given through setKeyword before the view is built;
 * it titles the page and drives each request. On first creation the view is inflated, then
 * initViews, bindListeners and initData run in that order, and the first search follows 100 ms
 * later. Every request goes to QobuzApi.searchArtists from the current offset. dataCallback merges
 * the returned artists into the shared items list and redraws the adapter, or shows a no-results
 * hint when nothing has been gathered.
 */
package com.galsaza.view.pagesmsccontent.qobuz.search;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.storage.QobuzApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.search.ArtistItem;
import com.galsaza.model.qobuz.search.ArtistList;
import com.galsaza.qobuz.adapter.ArtistListAdapter;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzSongListFragment;

import java.util.ArrayList;
import java.util.List;

public class SeeAllArtistsFragment extends QobuzSongListFragment {
    private Resources resources;
    /**
     * Built with the fragment and tied to the looper of the constructing thread; the callback
     * routes all list and view changes through it.
     */
    private Handler handler = new Handler();
    private TextView title = null;
    private ImageView backImage = null;
    private ImageView moreImage = null;

    private RelativeLayout container = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHint = null;

    /**
     * Running total of artists from all pages; null until a response with at least one element
     * arrives, and read by position when a row is tapped.
     */
    private List<ListItem> items = null;
    private ArtistListAdapter adapter = null;
    /**
     * Where the next request starts; it begins at 0 and only onRefresh raises it.
     */
    private int offset = 0;
    private String keyword = "";

    /**
     * Call before the view is created; the title reads the keyword once in initViews, but each
     * search reads this field again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the inherited pullEnabled flag before the view exists; more results are loaded
        // through the list's refresh listener.
        pullEnabled = false;
    }

    @Override
    protected void initData() {
        // Runs the first search through the handler 100 ms after setup, while offset is still 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindScrollListeners();
            }
        }, 100);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything is built once per instance; a later call returns the existing rootView with
        // its adapter and artists and sends no new search. bindListeners needs the adapter and
        // back image made in initViews, so the order matters.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_see_all_artists, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;

    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        container = (RelativeLayout) rootView.findViewById(R.id.container);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.vinfolayout);
        emptyHint = (TextView) rootView.findViewById(R.id.vemptyHint);
        title = (TextView) rootView.findViewById(R.id.vtitle);
        backImage = (ImageView) rootView.findViewById(R.id.vimgback);
        moreImage = (ImageView) rootView.findViewById(R.id.vimgmore);

        pullListView = (PTRListView) rootView.findViewById(R.id.vlist);
        // Image loading is paused while the list is scrolling or flinging.
        pullListView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), true, true));
        // Pulling from the end is the only gesture that reaches onRefresh and the next page.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullListView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xFFFFFFFF));
        pullListView.getRefreshableView().setScrollingCacheEnabled(false);

        moreImage.setVisibility(View.INVISIBLE);
        moreImage.setImageResource(R.drawable.select_icon_more);
        // Title is the upper-cased keyword, or blank when the keyword is null.
        title.setText(keyword == null ? "" : keyword.toUpperCase());
        title.setEllipsize(TextUtils.TruncateAt.END);

        // Kept hidden until the first response decides whether any artists exist.
        showEmptyState(false);

        adapter = new ArtistListAdapter(getActivity(), this);
        pullListView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // the next page starts after the items already shown
                if (items != null)
                    offset = items.size();
                // With 40 artists already held, offset becomes 40 and the next page is appended
                // after them; if items is still null, the earlier offset is reused.
                bindScrollListeners();
            }
        });

        adapter.setOnItemClickListener(new ArtistListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the accumulated items list; the entry is cast to ArtistItem and
                // converted for the artist detail page, which is placed in R.id.vfrag.
                ArtistItem item = (ArtistItem) items.get(position);
                com.galsaza.view.pagesmsccontent.qobuz.artist.QobuzArtistDetailFragment fg = new com.galsaza.view.pagesmsccontent.qobuz.artist.QobuzArtistDetailFragment();
                fg.setArtist(item.convert(item));
                QobuzSongListFragment.replaceFragment(getActivity(), R.id.vfrag, fg, true);
            }
        });
    }

    private void bindScrollListeners() {
        // The loading indicator shown here is hidden again by whichever callback method answers.
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.loading));
        // Passes the current offset and a fixed 500 as the third argument; results come back
        // through dataCallback.
        QobuzApi.searchArtists(keyword, offset, 500, dataCallback);
    }

    /**
     * Serves every request of this fragment, so artist pages are appended to one list in the order
     * their answers arrive.
     */
    QobuzApi.ApiCallback dataCallback = new QobuzApi.ApiCallback() {
        @Override
        public void onSuccess(final List<ListItem> results) {
            // The indicator is hidden before the handler and adapter checks, so it also disappears
            // when they return early.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler == null) return;
            if (adapter == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pullListView.onRefreshComplete();

                    if (null != results && results.size() >= 1) {
                        // Only the first element of results is used, cast to ArtistList; later
                        // elements are ignored.
                        List<ArtistItem> searchAlbum = ((ArtistList) results.get(0)).items;
                            if (items == null) {
                                items = new ArrayList<ListItem>();
                            }
                            if (searchAlbum != null && searchAlbum.size() > 0) {
                                items.addAll(searchAlbum);
                            }
                    }

                    // The hint reflects all artists gathered so far, not just this page, so an
                    // empty page keeps earlier rows visible.
                    if (items == null || items.size() == 0) {
                        showEmptyState(true);
                    } else {
                        showEmptyState(false);
                        adapter.setData(items);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onFailure(Throwable throwable, int statusCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // On failure the earlier artists stay and are simply rebound; nothing is
                    // cleared.
                    if (items == null || items.size() == 0) {
                        showEmptyState(true);
                    } else {
                        showEmptyState(false);

                        adapter.setData(items);
                        adapter.notifyDataSetChanged();
                    }
                    pullListView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };

    /**
     * true makes the info layout visible with the no-results string; false removes it from the
     * layout with GONE.
     */
    private void showEmptyState(boolean b) {
        if (b) {
            infoLayout.setVisibility(View.VISIBLE);
            String str = resources.getString(R.string.global_none_search);
            emptyHint.setText(str);
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }
}
