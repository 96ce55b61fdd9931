/*
 * Shows the tracks of one album, named through setAlbumName before the view is built, in a list
 * whose pull gestures are turned off. onActivityCreated installs a MusicListAdapter2 and builds a
 * TrackQuery from the name. startLoading then runs fetchData on a new thread, which queries
 * MediaScanner.browseTracks, caches a sort key per name, sorts by track number and posts the
 * result back through handler to fill the adapter. Row taps open an options dialog, and row
 * actions hand the list to PlaybackService. As an observer, the fragment redraws the list when a
 * TYPE_FRAGMENT_HIDE message arrives.
 */
package com.galsaza.view.pagesmsccontent.mymusic.localmusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.galsaza.adapter.AbsScrollListener;
import com.galsaza.adapter.music.MusicListAdapter2;
import com.galsaza.api.image.ImageLoader;
import com.galsaza.api.theme.ThemeManager;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menu.EventMessage;
import com.galsaza.model.menu.EventType;
import com.galsaza.service.PlaybackService;
import com.galsaza.storage2.PinyinDao;
import com.galsaza.utils.crypto.CipherUtil;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.RefreshFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.ixletra.media.MediaScanner;
import org.ixletra.media.TrackQuery;

public class AlbumDetailFragment extends BaseContentFragment
{

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    protected TextView emptyView = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; fetchData uses it to get from its worker thread back to that
     * thread.
     */
    protected Handler handler = new Handler();

    /**
     * Created in initViews and shared with the adapter and the scroll listener; cancelRequest
     * cancels its pending loads.
     */
    private ImageLoader imageLoader = null;
    private Resources resources = null;
    /**
     * Sorted result of the last fetchData, written on the worker thread and read by the runnable
     * that fetchData posts.
     */
    private List<AlbumInfo> items = null;

    /**
     * Shown upper-cased as the title and used as the query text; it stays empty unless
     * setAlbumName runs before onCreateView.
     */
    private String albumName = "";

    /**
     * Built in onActivityCreated; fetchData passes it to the scanner, cacheNames reads its mode,
     * and its page is incremented after a non-empty result.
     */
    private TrackQuery request = null;
    /**
     * Static, so a single name-to-sort-key map is shared by every instance of this class and
     * outlives each fragment; no code here removes entries.
     */
    public final static Map<String, String> nameCache = Collections.synchronizedMap(new HashMap<String, String>());

    public void setAlbumName(String albumName)
    {
        this.albumName = albumName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root view is kept across view recreation: the first time it is inflated with no
        // parent, and later it is detached from its old parent, because a View that already has a
        // parent cannot be added to another.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_normal_local_music_artist_details, null);
        } else
        {
            if (rootView.getParent() != null)
            {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        // Order matters: initViews finds the views and creates imageLoader and resources, which
        // bindListeners and applyTheme then use.
        initViews();
        bindListeners();
        applyTheme();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // listView must be a PullableListViewWithControl or these casts throw; both pull
        // directions are switched off.
        super.onActivityCreated(savedInstanceState);
        ((PullableListViewWithControl) listView).setCanPullDown(false);
        ((PullableListViewWithControl) listView).setCanPullUp(false);
        // The adapter must be in place before startLoading, because fetchData returns early when
        // getMusicAdapter finds none.
        listView.setAdapter(createAdapter());

        // Single quotes in the album name are doubled before it goes into the query, e.g. Don't
        // Stop becomes Don''t Stop.
        request = new TrackQuery(true, 50, 1, 0, albumName.replace("'", "''"), true);
        startLoading();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pending image loads are cancelled and references to the query, name, resources and views
        // are dropped; getMusicAdapter and the runnable posted by fetchData check listView or
        // refreshLayout for null after this.
        cancelRequest();
        contentView = null;
        listView = null;
        request = null;
        albumName = null;
        rootView = null;
        resources = null;
        backButton = null;
        moreButton = null;
        titleView = null;
        emptyView = null;
        refreshLayout = null;
        loadingView = null;

        refreshLayout = null;
        listView = null;
        gridView = null;
        contentView = null;
    }

    @Override
    public void initViews()
    {
        resources = WAApplication.instance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // INVISIBLE keeps the more button's space in the layout while hiding it.
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        emptyView = (TextView) rootView.findViewById(R.id.emtpy_textview);

        // listView and refreshLayout, used in bindListeners and onActivityCreated, are not
        // assigned anywhere in this class.
        initViews(rootView);
        // albumName must be non-null here; toUpperCase uses the default locale.
        titleView.setText(albumName.toUpperCase());
        setEmptyText(rootView, resources.getString(R.string.txt_msg_search_empty));
        setLoadingVisible(false);

        // The loader must exist before onActivityCreated, where createAdapter passes it to the
        // adapter.
        imageLoader = new ImageLoader(this.getActivity());
        imageLoader.setImageSize(120, 120);
    }

    @Override
    public void bindListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                FragmentHelper.popBackStack2(getActivity());
            }
        });

        // 下拉刷新或者下角拉加载更多的时候的监听事件
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.b_2()
        {
            // Both callbacks only report completion to the layout, so no refresh or further page
            // is loaded from here.
            @Override
            public void a(PullToRefreshLayout pullToRefreshLayout)
            {
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.loadmoreCompleted();
            }

            @Override
            public void b(PullToRefreshLayout pullToRefreshLayout)
            {
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        // Asynchronous image loading
        listView.setOnScrollListener(new AbsScrollListener()
        {

            // Flags the adapter as scrolling while the list moves; fetchData and refreshAdapter
            // clear the flag again.
            @Override
            public void onScrollBusy(AbsListView view, int scrollState)
            {
                MusicListAdapter2 adapter = getMusicAdapter();
                if (adapter == null)
                    return;
                adapter.setScrolling(true);

            }

            // For each visible position whose icon view is found by its R.id.vicon tag, the loader
            // fills it from that row's item, with the adapter's default icon as fallback.
            @Override
            public void onItemVisible(AbsListView view, int position)
            {
                MusicListAdapter2 adapter = getMusicAdapter();
                if (adapter == null)
                    return;

                final ImageView imageView = RefreshFragment.findImageViewByTag(listView, position, R.id.vicon);
                if (imageView != null)
                {
                    final AlbumInfo item = (AlbumInfo) adapter.getItem(position);
                    imageLoader.displayImage(item, imageView, adapter.getDefaultIcon(), null);
                }
            }

            @Override
            public void onScrollChanged(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }

        });
    }

    @Override
    public void applyTheme()
    {
        applyBackground();
    }

    /**
     * Needs resources, which initViews sets before applyTheme runs in onCreateView.
     */
    private void applyBackground()
    {
        // 内容背景顔色
        rootView.setBackgroundColor(resources.getColor(R.color.content_bg));
    }

    /**
     * Shows the wait dialog on the calling thread, then runs the query on a new thread so the
     * caller is not held up.
     */
    private void startLoading()
    {
        WAApplication.instance.showLoading(this.getActivity(), true, getString(R.string.pleasewait));
        new Thread(new Runnable()
        {
            public void run()
            {
                fetchData();
            }
        }).start();
    }

    /**
     * Runs on the worker thread started by startLoading. New results are appended to the list from
     * adapter.getData() when it has entries, otherwise to a new ArrayList, and the whole list is
     * re-sorted; for example, 3 rows already held plus 2 returned gives 5 sorted rows.
     */
    private void fetchData()
    {
        // Pending image loads are cancelled before the list changes.
        cancelRequest();
        final MusicListAdapter2 adapter = getMusicAdapter();
        // Returns before querying when there is no adapter, for example after onDestroy has
        // cleared listView.
        if (adapter == null)
            return;

        final Collection<AlbumInfo> items = MediaScanner.browseTracks(request);
        List<AlbumInfo> list = adapter.getData();
        if (list == null || list.size() <= 0)
            list = new ArrayList<AlbumInfo>();
        if (items != null)
        {
            list.addAll(items);
            cacheNames(items);
        }

        // createComparator is protected and may be overridden; if it returns null, the list keeps
        // insertion order.
        Comparator<AlbumInfo> comparator = createComparator();
        if (comparator != null)
            Collections.sort(list, comparator);
        this.items = list;

        // page moves on only after a non-empty result, so an empty or null result leaves it
        // unchanged, e.g. 1 stays 1.
        if (items != null && items.size() > 0)
        {
            final TrackQuery query = request;
            if (query != null)
                query.page++;
        }

        adapter.setScrolling(false);
        // The UI update is posted to handler, and the runnable reads the items field when it runs.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // Stops once onDestroy has cleared refreshLayout, after the wait dialog has
                // already been hidden.
                if (refreshLayout == null)
                    return;
                List<AlbumInfo> items = AlbumDetailFragment.this.items;
                adapter.setSelection(0);
                adapter.setData(items);
                adapter.notifyDataSetChanged();
                adapter.setScrolling(false);
                refreshLayout.loadmoreCompleted();
                // loading is true for a null or empty list: 0 tracks gives
                // setLoadingVisible(true), 12 tracks gives false.
                final boolean loading = items != null && items.size() > 0 ? false : true;
                if (!loading)
                    setLoadingVisible(false);
                else
                    setLoadingVisible(true);
            }
        });
    }

    // Caches a sort key for each name, taken from storage or computed and stored
    private void cacheNames(Collection<AlbumInfo> items)
    {
        // The key field depends on the query mode: 2 means title, 0 means artist, 1 means album. Any
        // other mode caches nothing.
        for (AlbumInfo item : items)
        {
            // onDestroy can clear the query while this worker is running, so the loop stops when
            // that happens.
            if (request == null)
                break;
            if (item == null)
                continue;
            String name = null;
            if (request.mode == 2)
                name = item.title;
            else if (request.mode == 0)
                name = item.artist;
            else if (request.mode == 1)
                name = item.album;

            if (name == null)
                continue;
            // Names already in the static map skip both the storage lookup and the computation.
            if (nameCache.containsKey(name))
                continue;

            // A stored key is tried first; only on a miss is the key computed, and a non-null
            // result is saved for later lookups.
            String nameKey = PinyinDao.getPinyin(name);
            if (nameKey == null)
            {
                nameKey = CipherUtil.toPinyin(name, "");
                if (nameKey != null)
                    PinyinDao.savePinyin(name, nameKey);
            }

            // A null key leaves the name uncached, so it is looked up again on the next fetch.
            if (nameKey != null)
                nameCache.put(name, nameKey);
        }
    }

    /**
     * Ascending numeric track order. A null, blank or non-numeric track sorts after all numbered
     * tracks.
     */
    protected Comparator<AlbumInfo> createComparator()
    {
        // Raw Comparator with casts, so every element in the sorted list must be an AlbumInfo.
        return new Comparator()
        {

            @Override
            public int compare(Object a, Object b)
            {
                return compareTrackNumbers((AlbumInfo) a, (AlbumInfo) b);
            }

            public int compareTrackNumbers(AlbumInfo a, AlbumInfo b)
            {
                // parseTrack is called again for each test, up to four times per comparison; if it
                // gives 3 and 10, the result is -1.
                if (AlbumInfo.parseTrack(a.track) > AlbumInfo.parseTrack(b.track))
                {
                    return 1;
                } else if (AlbumInfo.parseTrack(a.track) == AlbumInfo.parseTrack(b.track))
                {
                    return 0;
                } else if (AlbumInfo.parseTrack(a.track) < AlbumInfo.parseTrack(b.track))
                {
                    return -1;
                }

                return 0;
            }
        };
    }
    
    /**
     * Passes the whole list and the tapped position to PlaybackService.playQueue, with a parameter
     * object filled with fixed values.
     */
    protected void addToPlaylist(int position, List<AlbumInfo> list)
    {
        org.teleal.cling.support.b.a.b.g.a_2 params = new org.teleal.cling.support.b.a.b.g.a_2();
        params.j = org.teleal.cling.support.b.a.e.a_2.b;
        params.k = org.teleal.cling.support.b.a.e.a_2.b;
        params.l = "";
        params.r = false;
        PlaybackService.playQueue(params, list, position, new Object[0]);
    }

    /**
     * Opens the options menu for the tapped row. Collect is always disabled here.
     */
    public void onItemClicked(int position, List<AlbumInfo> list)
    {
        showSongs(list, position);
        setCollectOptionEnabled(false);
        updateFavoriteOption();
        // position must be a valid index into list.
        final AlbumInfo item = list.get(position);

        // An artist counts as missing when it is null, blank, or <UNKNOWN> in any letter case; for
        // example, <Unknown> and three spaces both disable the option.
        boolean havingArtist = true;
        if (item.artist == null || item.artist.toUpperCase().equals("<UNKNOWN>") || item.artist.trim().length() == 0)
        {
            havingArtist = false;
        }
        setArtistOptionEnabled(havingArtist);

        // The album option follows the same missing-value rule as the artist option.
        boolean havingAlbum = true;
        if (item.album == null || item.album.toUpperCase().equals("<UNKNOWN>") || item.album.trim().length() == 0)
        {
            havingAlbum = false;
        }
        setAlbumOptionEnabled(havingAlbum);
        showOptionsDialog(listView);
    }

    /**
     * Connects taps to onItemClicked and row actions to addToPlaylist; imageLoader must already
     * exist at this point.
     */
    private MusicListAdapter2 createAdapter()
    {
        MusicListAdapter2 adapter = new MusicListAdapter2(getActivity());
        adapter.setImageLoader(imageLoader);
        adapter.setOnItemClickListener(new MusicListAdapter2.OnItemClickListener()
        {

            @Override
            public void onItemClick(int position, List<AlbumInfo> list)
            {
                onItemClicked(position, list);
            }
        });
        
        adapter.setOnItemActionListener(new MusicListAdapter2.OnItemActionListener()
        {
            
            @Override
            public void onItemAction(int position, List<AlbumInfo> list)
            {
                addToPlaylist(position, list);
            }
        });

        return adapter;
    }

    /**
     * Unwraps a HeaderViewListAdapter when the list has header or footer views; any adapter other
     * than a MusicListAdapter2 fails the cast. Returns null once onDestroy has cleared listView.
     */
    private MusicListAdapter2 getMusicAdapter()
    {
        if (listView == null)
            return null;
        final MusicListAdapter2 adapter = (listView.getAdapter() instanceof HeaderViewListAdapter) ? (MusicListAdapter2) ((HeaderViewListAdapter)listView.getAdapter())
                .getWrappedAdapter()
                : (MusicListAdapter2) listView.getAdapter();
        return adapter;
    }

    /**
     * Only cancels image loads; it is called at the start of each fetch and in onDestroy.
     */
    private void cancelRequest()
    {
        if (imageLoader != null)
        {
            imageLoader.cancelAll();
        }
    }

    /**
     * Redraws from the adapter's own data on handler's thread, using the same empty rule as
     * fetchData: no data means setLoadingVisible(true).
     */
    private void refreshAdapter()
    {
        if (handler == null) return;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final MusicListAdapter2 adapter = getMusicAdapter();
                if (adapter == null)
                    return;

                adapter.setScrolling(false);
                adapter.notifyDataSetChanged();
                final boolean loading = adapter.getData() != null && adapter.getData().size() > 0 ? false : true;
                if (!loading)
                    setLoadingVisible(false);
                else
                    setLoadingVisible(true);
            }
        });
    }

    /**
     * Observer callback: a TYPE_FRAGMENT_HIDE message redraws the list, a theme change calls
     * onDataChanged, and any other data is ignored.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if (data instanceof EventMessage)
        {
            EventMessage event = (EventMessage)data;
            EventType type = event.getType();
            if (type == EventType.TYPE_FRAGMENT_HIDE)
                refreshAdapter();
        }
        else if (data instanceof ThemeManager.ThemeChangedEvent)
        {
            onDataChanged();
        }
    }

    /**
     * Empty, so theme change events have no effect on this screen.
     */
    @Override
    public void onDataChanged()
    {
    }

}
