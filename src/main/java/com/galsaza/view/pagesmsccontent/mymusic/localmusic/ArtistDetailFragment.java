/*
 * Lists the tracks of one artist, whose name is set through setArtistName before the view is
 * created, with pull-to-refresh gestures disabled on the list. Once the view exists,
 * onActivityCreated attaches a MusicListAdapter2, builds a TrackQuery and calls startLoading. Its
 * worker thread runs fetchData, which queries MediaScanner, records a sort key per name in the
 * static nameCache, orders the rows by track number and hands them to the adapter through a
 * runnable posted on handler. Tapping a row opens an options dialog, and a row action queues the
 * list with PlaybackService. Observer events can redraw the list from the adapter's data.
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

public class ArtistDetailFragment extends BaseContentFragment
{

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    protected TextView emptyView = null;
    /**
     * The no-argument constructor ties this handler to the looper of the thread that creates the
     * fragment; fetchData posts its UI update here.
     */
    protected Handler handler = new Handler();

    /**
     * Created in initViews, then shared with the adapter and the scroll listener; cancelRequest
     * stops its pending loads.
     */
    private ImageLoader imageLoader = null;
    private Resources resources = null;
    /**
     * Holds the merged, sorted rows from the worker thread until the posted runnable hands them to
     * the adapter.
     */
    private List<AlbumInfo> items = null;

    /**
     * Used upper-cased as the title and, with quotes doubled, as the query text; it is empty
     * unless setArtistName runs first.
     */
    private String artistName = "";

    private TrackQuery request = null;
    /**
     * One static map per class, so every ArtistDetailFragment shares the same name-to-key entries
     * for the life of the process; nothing here removes them.
     */
    public final static Map<String, String> nameCache = Collections.synchronizedMap(new HashMap<String, String>());

    public void setArtistName(String artistName)
    {
        this.artistName = artistName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root view is reused when the view is recreated; if it is still attached to an
        // earlier parent, it is removed first, because a View cannot have two parents.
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

        // initViews must run first, since it assigns the buttons, resources and imageLoader that
        // bindListeners and applyTheme use.
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached before the load starts, because fetchData gives up when
        // getMusicAdapter returns null; the casts below require listView to be a
        // PullableListViewWithControl.
        listView.setAdapter(createAdapter());
        ((PullableListViewWithControl) listView).setCanPullDown(false);
        ((PullableListViewWithControl) listView).setCanPullUp(false);

        // Each single quote in the name is doubled before it goes into the query, e.g. O'Neil
        // becomes O''Neil. page on this query is advanced by fetchData.
        request = new TrackQuery(true, 50, 1, 1, artistName.replace("'", "''"), true);
        startLoading();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops image loads and clears the query and view references; getMusicAdapter and the
        // posted runnable check listView and refreshLayout for null after this.
        cancelRequest();
        contentView = null;
        listView = null;
        request = null;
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
        // The more button stays in the layout but is not visible.
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        emptyView = (TextView) rootView.findViewById(R.id.emtpy_textview);

        // listView and refreshLayout are not assigned anywhere in this class, yet bindListeners
        // and onActivityCreated use both.
        initViews(rootView);
        // artistName must not be null; the upper-casing uses the default locale.
        titleView.setText(artistName.toUpperCase());
        setEmptyText(rootView, resources.getString(R.string.txt_msg_search_empty));
        setLoadingVisible(false);

        // Images are requested at 120 by 120; createAdapter passes this loader to the adapter in
        // onActivityCreated.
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
            // Neither callback loads anything; each only tells the layout that loading has
            // completed.
            @Override
            public void b(PullToRefreshLayout pullToRefreshLayout)
            {
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.loadmoreCompleted();
            }

            @Override
            public void a(PullToRefreshLayout pullToRefreshLayout)
            {
                // 千万别忘了告诉控件刷新完毕了哦！
                refreshLayout.loadmoreCompleted();
            }
        });

        // Asynchronous image loading
        listView.setOnScrollListener(new AbsScrollListener()
        {

            // Marks the adapter as scrolling while the list is moving; fetchData and
            // refreshAdapter reset the flag.
            @Override
            public void onScrollBusy(AbsListView view, int scrollState)
            {
                MusicListAdapter2 adapter = getMusicAdapter();
                if (adapter == null)
                    return;
                adapter.setScrolling(true);

            }

            // When the row at this position has an icon view tagged R.id.vicon, its item's image
            // is loaded into it, with the fixed drawable shown as the fallback.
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
                    imageLoader.displayImage(item, imageView, R.drawable.sourcemanage_mymusic_007_an, null);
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
     * resources is set by initViews, which onCreateView runs before applyTheme.
     */
    private void applyBackground()
    {
        // 内容背景顔色
        rootView.setBackgroundColor(resources.getColor(R.color.content_bg));
    }

    /**
     * The wait dialog is shown on the calling thread, and the scan runs on a new thread.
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
     * Orders tracks by the numeric value of track, ascending. A track that is null or not a
     * decimal integer sorts after all numbered tracks.
     */
    protected Comparator<AlbumInfo> createComparator()
    {
        // Raw Comparator whose casts require every list element to be an AlbumInfo.
        return new Comparator()
        {

            @Override
            public int compare(Object a, Object b)
            {
                return compareTrackNumbers((AlbumInfo) a, (AlbumInfo) b);
            }

            public int compareTrackNumbers(AlbumInfo a, AlbumInfo b)
            {
                // Each test parses both tracks again; if parseTrack returns 7 for a and 2 for b,
                // the first branch returns 1.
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
     * Runs off the main thread. Rows already in the adapter are kept, and new ones are appended
     * and the whole list re-sorted; for example, 4 existing rows plus 3 returned gives 7 ordered
     * rows. The query's page advances only when rows came back.
     */
    private void fetchData()
    {
        // Image loads still pending for the old rows are cancelled first.
        cancelRequest();
        final MusicListAdapter2 adapter = getMusicAdapter();
        // Without an adapter, for example once onDestroy has cleared listView, the scan is
        // skipped.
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

        // A subclass may return a null comparator, which leaves the rows in arrival order.
        Comparator<AlbumInfo> comparator = createComparator();
        if (comparator != null)
            Collections.sort(list, comparator);
        this.items = list;

        // A local copy of the query is taken, so the null check and the increment use the same
        // object even if onDestroy clears the field.
        final TrackQuery query = request;
        if (items != null && items.size() > 0 && query != null)
        {
            query.page++;
        }

        adapter.setScrolling(false);
        // List changes go through handler; the runnable reads the items field at the time it runs.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
                List<AlbumInfo> items = ArtistDetailFragment.this.items;
                adapter.setSelection(0);
                adapter.setData(items);
                adapter.notifyDataSetChanged();
                adapter.setScrolling(false);
                // Only the completion call is guarded here; the adapter is updated even when
                // refreshLayout has been cleared.
                if (refreshLayout != null)
                    refreshLayout.loadmoreCompleted();
                // An empty or null list sets loading to true, so setLoadingVisible(true); 5 rows
                // set it to false.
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
        // The mode picks the field used as the key: 2 means title, 0 means artist, 1 means
        // album. Any other value skips every item.
        for (AlbumInfo item : items)
        {
            // The loop stops if onDestroy clears the query while the worker is still running.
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
            // A name that is already cached is skipped without touching storage.
            if (nameCache.containsKey(name))
                continue;

            // The stored key is tried first; only when none is stored is it computed, and a
            // non-null result is saved.
            String nameKey = PinyinDao.getPinyin(name);
            if (nameKey == null)
            {
                nameKey = CipherUtil.toPinyin(name, "");
                if (nameKey != null)
                    PinyinDao.savePinyin(name, nameKey);
            }

            // When no key can be found or computed, the name stays out of the map and will be
            // tried again later.
            if (nameKey != null)
                nameCache.put(name, nameKey);
        }
    }

    /**
     * The full list and the tapped position go to PlaybackService.playQueue, together with a
     * parameter object built from fixed values.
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

    public void onItemClicked(int position, List<AlbumInfo> list)
    {
        // The collect option is always disabled on this screen.
        showSongs(list, position);
        setCollectOptionEnabled(false);
        updateFavoriteOption();
        // position must index into list.
        final AlbumInfo item = list.get(position);

        // An artist that is null, only whitespace, or <UNKNOWN> in any case disables the artist
        // option; "<unknown>" counts as missing, "Unknown" does not.
        boolean havingArtist = true;
        if (item.artist == null || item.artist.toUpperCase().equals("<UNKNOWN>") || item.artist.trim().length() == 0)
        {
            havingArtist = false;
        }
        setArtistOptionEnabled(havingArtist);

        // The album option uses the same test as the artist option.
        boolean havingAlbum = true;
        if (item.album == null || item.album.toUpperCase().equals("<UNKNOWN>") || item.album.trim().length() == 0)
        {
            havingAlbum = false;
        }
        setAlbumOptionEnabled(havingAlbum);
        showOptionsDialog(listView);
    }

    /**
     * Taps go to onItemClicked and row actions go to addToPlaylist; the adapter receives the
     * imageLoader created in initViews.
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
     * Looks through a HeaderViewListAdapter to the wrapped adapter; an adapter of any other type
     * than MusicListAdapter2 fails the cast. null once listView is cleared.
     */
    private MusicListAdapter2 getMusicAdapter()
    {
        if (listView == null)
            return null;
        final MusicListAdapter2 adapter = (listView.getAdapter() instanceof HeaderViewListAdapter) ? (MusicListAdapter2) ((HeaderViewListAdapter) listView.getAdapter())
                .getWrappedAdapter()
                : (MusicListAdapter2) listView.getAdapter();
        return adapter;
    }

    /**
     * Stops only the image loader's work; called before each fetch and in onDestroy.
     */
    private void cancelRequest()
    {
        if (imageLoader != null)
        {
            imageLoader.cancelAll();
        }
    }

    /**
     * Posts a redraw from the adapter's current data, with scrolling cleared; an empty list calls
     * setLoadingVisible(true), as in fetchData.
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
     * A TYPE_FRAGMENT_HIDE event triggers refreshAdapter, a theme change triggers onDataChanged,
     * and all other data is ignored.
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
     * Does nothing, so theme change events leave this screen as it is.
     */
    @Override
    public void onDataChanged()
    {
    }

}
