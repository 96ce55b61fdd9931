/*
 * Runs a search over the device's scanned local tracks, split into three tabs that browse by
 * title, artist or album. Each search from SearchDialog, and each tab change, calls a tab loader.
 * The loader browses MediaScanner with that tab's TrackQuery, caches pinyin sort keys in the
 * shared pinyinCache and sorts the results. It then posts a runnable to the handler that filters
 * them by the dialog's keyword and feeds MusicSearchAdapter. currentType records the tab and
 * decides both which loader a search reruns and what a row action does. The queries are built in
 * onActivityCreated, so loads depend on that having run after the views were bound.
 */
package com.galsaza.view.pagesmsccontent.mymusic.localmusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.galsaza.adapter.AbsScrollListener;
import com.galsaza.adapter.localmusic.MusicSearchAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.storage2.PinyinDao;
import com.galsaza.api.image.ImageLoader;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ResultInfo;
import com.galsaza.model.menu.EventMessage;
import com.galsaza.model.menu.EventType;
import com.galsaza.service.PlaybackService;
import com.galsaza.utils.crypto.CipherUtil;
import com.galsaza.utils.crypto.PinyinComparator;
import com.galsaza.view.dlg.SearchDialog;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;
import com.galsaza.view.pagesmsccontent.RefreshFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.mymusic.pinyin.PinyinHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.ixletra.media.MediaScanner;
import org.ixletra.media.TrackQuery;

/**
 * Fragment holding the three-tab local search; its result lists and queries are instance state
 * shared by the loaders and the runnables they post.
 */
public class MyMusicSearchFragment extends BaseContentFragment {
    private Button backButton = null;
    private ImageView moreButton = null;
    private TextView titleView = null;
    /**
     * When true, the back button does nothing; in the shown code it is changed only through
     * setSearching.
     */
    private boolean searching = false;

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    protected TextView emptyView = null;
    /**
     * Created with the looper of the thread that constructs the fragment; every loader posts its
     * UI step here, so the list update runs after the synchronous browse has returned.
     */
    protected Handler handler = new Handler();
    private ImageLoader imageLoader = null;
    private Resources resources = null;
    private TextView emptyHintView = null;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    public int mode = 0;
    RelativeLayout contentLayout;
    private LinearLayout tabLayout;
    private RelativeLayout searchBox;
    /**
     * Selected tab: 0 titles, 1 artists, 2 albums. The search listener, the row action and
     * adapter.setType all read it, so onTabChecked sets it before loading.
     */
    private int currentType = 0;
    private TextView searchMsgView;
    /**
     * Each list holds the latest results of its tab; once a load's posted runnable has run, it
     * holds only the keyword matches, not the full browse.
     */
    private List<AlbumInfo> musicList = null;
    private List<AlbumInfo> singerList = null;
    private List<AlbumInfo> albumList = null;
    private SearchDialog searchDialog;
    private TrackQuery musicQuery;
    private TrackQuery albumQuery;
    private TrackQuery singerQuery;
    private PinyinHelper pinyinHelper;
    /**
     * Shared by every instance: maps a title, artist or album string to its pinyin sort key.
     * fillPinyinCache adds entries and the three comparators read them; synchronizedMap makes each
     * single get or put atomic across threads.
     */
    public static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<String, String>());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog supplies the keyword that every loader filters by.
        searchDialog = new SearchDialog(getActivity(), "my_music_search");
        pinyinHelper = PinyinHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept across view recreations; a reused one is first detached from
        // its old parent, since Android refuses to add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_normal_local_music_folder_detail_search, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Runs on every view creation, so lookups, listeners and colors are applied again to a
        // reused view.
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((PullableListViewWithControl) listView).setCanPullDown(false);
        ((PullableListViewWithControl) listView).setCanPullUp(false);
        // The adapter is set only here, after onCreateView, so getListAdapter returns null until
        // then and every loader returns early before it.
        listView.setAdapter(createAdapter());
        // The title query is sized by the scanned audio file count, and the artist and album
        // queries by 50. fillPinyinCache reads each query's mode, where 2 selects title, 0 artist
        // and 1 album.
        musicQuery = new TrackQuery(true, MediaScanner.countAudioFiles(), 1, 2);
        singerQuery = new TrackQuery(true, 50, 1, 0);
        albumQuery = new TrackQuery(true, 50, 1, 1);
        // Starts on the title tab, whatever tab was active before the view was recreated.
        currentType = 0;
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (ImageView) rootView.findViewById(R.id.vmore);
        // INVISIBLE hides the menu icon but keeps its space in the title bar.
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setImageResource(R.drawable.select_icon_menu_search);
        emptyView = (TextView) rootView.findViewById(R.id.emtpy_textview);
        emptyHintView = (TextView) rootView.findViewById(R.id.vemptyHint);
        emptyHintView.setVisibility(View.GONE);
        searchMsgView = (TextView) rootView.findViewById(R.id.vsearch_msg);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.relayout1);
        final String availabel = resources.getString(
                R.string.my_music_search_available).toString();
        final String end = resources.getString(
                R.string.music_search_available_end).toString();
        // The hint shows two lines built as HTML, with a br between them and the second line in
        // grey.
        searchMsgView.setText(Html.fromHtml(String.format("%s <br> %s",
                availabel, "<font color=#999999>" + end + "</font>")));

        Drawable drawable = getResources().getDrawable(
                R.drawable.icon_available_search_an);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to its
        // own minimum dimensions first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        searchMsgView.setCompoundDrawables(null, drawable, null, null);

        searchMsgView.setVisibility(View.VISIBLE);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        // The tab strip stays hidden until the first load, which shows it and hides the hint
        // message.
        tabLayout.setVisibility(View.GONE);
        searchBox = (RelativeLayout) rootView.findViewById(R.id.vsearch_box);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioThree = (RadioButton) rootView.findViewById(R.id.radio_three);

        radioOne.setText(resources.getString(R.string.msc_mobile_loc_music));
        radioTwo.setText(resources.getString(R.string.msc_mobile_loc_singer));
        radioThree.setText(resources.getString(R.string.msc_mobile_loc_special));
        initViews(rootView);
        titleView.setText(resources.getString(R.string.title_search)
                .toUpperCase());

        this.setEmptyText(rootView, resources
                .getString(R.string.txt_msg_search_empty));
        // The base empty view starts hidden; the loaders signal no matches through emptyHintView
        // instead, and only refreshAdapter toggles this one.
        this.setEmptyVisible(false);

        imageLoader = new ImageLoader(getActivity());
        // Covers are requested at 120 by 120; createAdapter hands this same loader to the adapter.
        imageLoader.setImageSize(120, 120);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is ignored while the searching flag is set.
                if (!searching)
                    FragmentHelper.popBackStack2(getActivity());
            }
        });
        // Both pull callbacks finish at once; pulling is disabled both ways in onActivityCreated.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.b_2() {
            @Override
            public void b(PullToRefreshLayout layout) {
                layout.loadmoreCompleted();
            }

            @Override
            public void a(PullToRefreshLayout layout) {
                layout.refreshCompleted();
            }
        });

        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        onTabChecked(checkedId);
                    }
                });

        // Re-runs the search of the selected tab
        SearchDialog.OnSearchListener listener = new SearchDialog.OnSearchListener() {
            @Override
            public void onSearch(ResultInfo result) {
                // An unknown currentType does nothing. The ResultInfo argument is not read,
                // because each loader takes the keyword from the dialog itself.
                if (currentType == 0) {
                    loadMusicTab();
                } else if (1 == currentType) {
                    loadSingerTab();
                } else if (2 == currentType) {
                    loadSpecialTab();
                }
            }
        };
        searchDialog.setOnSearchListener(listener);

        searchBox.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog reports this fragment as attached, and the dismiss listener
                // below reports the detach, so the two calls pair up.
                searchDialog.showSearch(v);
                FragmentHelper.onFragmentAttached(getActivity(),
                        MyMusicSearchFragment.this);
            }
        });

        searchDialog
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        FragmentHelper.onFragmentDetached(getActivity());
                    }
                });

        listView.setOnScrollListener(new AbsScrollListener() {

            @Override
            public void onScrollBusy(AbsListView view, int scrollState) {
                // Marks the adapter busy while the list scrolls; onItemVisible clears the flag
                // again.
                MusicSearchAdapter adapter = getListAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.setBusy(true);
            }

            @Override
            public void onItemVisible(AbsListView view, int scrollState) {
                MusicSearchAdapter adapter = getListAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.setBusy(false);

                // The scrollState argument is used here as the row position, both to find the
                // cover view tagged with R.id.vicon and to fetch the matching item.
                ImageView iv_cover = RefreshFragment.findImageViewByTag(
                        listView, scrollState, R.id.vicon);
                // Rows with no tagged cover view on screen get no image request.
                if (iv_cover != null) {
                    com.galsaza.model.AlbumInfo info = (com.galsaza.model.AlbumInfo) adapter
                            .getItem(scrollState);
                    imageLoader.displayImage(info, iv_cover, adapter.getDefaultIcon(), null);
                }
            }

            @Override
            public void onScrollChanged(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void applyTheme() {
        applyBackground();
    }

    private void applyBackground() {
        rootView.setBackgroundColor(resources.getColor(R.color.white));
        tabLayout.setBackgroundColor(resources.getColor(R.color.content_bg));
        rootView.setBackgroundColor(resources.getColor(R.color.content_bg));
    }

    private void onTabChecked(int checkId) {
        // A checked id matching none of the three buttons leaves currentType and the list
        // untouched.
        if (checkId == radioOne.getId()) {
            currentType = 0;
            loadMusicTab();
        } else if (checkId == radioTwo.getId()) {
            currentType = 1;
            loadSingerTab();
        } else if (checkId == radioThree.getId()) {
            currentType = 2;
            loadSpecialTab();
        }
    }

    private void loadMusicTab() {
        // The loading indicator shown here is hidden only inside the runnable that the list loader
        // posts.
        WAApplication.instance.showLoading(getActivity(), true,
                getString(R.string.pleasewait));
        loadMusicList();
    }

    private void loadMusicList() {
        final MusicSearchAdapter adapter = getListAdapter();
        if (adapter == null) {
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        // The browse runs on the calling thread. A null result keeps the previous musicList, which
        // by then holds the last filtered matches, so those are sorted and filtered again.
        Collection<AlbumInfo> musics = MediaScanner.browseTracks(musicQuery);
        if (musics != null) {
            final List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
            infos.addAll(musics);
            // The first load adopts the copy; later loads clear and refill the existing list in
            // place.
            if (musicList == null)
                musicList = infos;
            else {
                musicList.clear();
                musicList.addAll(infos);
            }
            fillPinyinCache(musicQuery, musics);
        } else if (musicList == null) {
            musicList = new ArrayList<AlbumInfo>();
        }
        // A null comparator leaves the browse order unchanged.
        Comparator<AlbumInfo> comparator = musicComparator();
        if (comparator != null)
            Collections.sort(musicList, comparator);
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance
                        .showLoading(getActivity(), false, null);
                refreshLayout.loadmoreCompleted();
                List<AlbumInfo> name = new ArrayList<AlbumInfo>();
                String keyword = searchDialog.getKeyword();
                // Matching is a case-insensitive substring test on the title: keyword "lo" keeps
                // "Hello" and "LOVE" but drops "Song". With an empty keyword nothing is added, so
                // the list comes out empty and the hint shows.
                if (!TextUtils.isEmpty(keyword) && musicList.size() > 0) {
                    for (int i = 0; i < musicList.size(); i++) {
                        AlbumInfo item = musicList
                                .get(i);
                        if (TextUtils.isEmpty(item.getTitle()))
                            continue;
                        if (item.getTitle().toLowerCase().indexOf(
                                keyword.toLowerCase()) == -1)
                            continue;
                        name.add(item);
                    }

                }

                // From here musicList holds only the matches, and the next load refills this
                // smaller list.
                musicList = name;

                if (name.size() <= 0)
                    emptyHintView.setVisibility(View.VISIBLE);
                else
                    emptyHintView.setVisibility(View.INVISIBLE);

                adapter.setType(currentType);
                // Only the title tab gets initials attached before the data reaches the adapter.
                List<AlbumInfo> list = attachInitials(name);
                adapter.setData(list);
                adapter.setBusy(false);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadSingerTab() {
        WAApplication.instance.showLoading(getActivity(), true,
                getString(R.string.pleasewait));
        loadSingerList();
    }

    private void loadSingerList() {
        // Pending cover loads are cancelled before the artist browse.
        cancelLoading();
        final MusicSearchAdapter adapter = getListAdapter();
        if (adapter == null) {
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        // A null browse gives an empty list; unlike the title tab, a fresh list replaces
        // singerList on each load.
        Collection<AlbumInfo> artists = MediaScanner.browseTracks(singerQuery);
        List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
        if (artists != null) {
            infos.addAll(artists);
            fillPinyinCache(singerQuery, artists);
        }
        // Artists sort through artistComparator, which keys on the artist field.
        Comparator<AlbumInfo> comparator = artistComparator();
        if (comparator != null)
            Collections.sort(infos, comparator);
        singerList = infos;
        adapter.setBusy(false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance
                        .showLoading(getActivity(), false, null);
                List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
                String keyword = searchDialog.getKeyword();
                // Same case-insensitive substring filter as the title tab, applied to the artist;
                // rows with an empty artist never match.
                if (!TextUtils.isEmpty(keyword) && singerList.size() > 0) {
                    for (int i = 0; i < singerList.size(); i++) {
                        AlbumInfo item = singerList
                                .get(i);
                        if (TextUtils.isEmpty(item.getArtist()))
                            continue;
                        if (item.getArtist().toLowerCase().indexOf(
                                keyword.toLowerCase()) == -1)
                            continue;
                        albums.add(item);
                    }

                }
                singerList = albums;

                if (albums.size() <= 0)
                    emptyHintView.setVisibility(View.VISIBLE);
                else
                    emptyHintView.setVisibility(View.INVISIBLE);

                // setType receives currentType as it stands when the runnable runs, so a tab
                // switch in between changes which type is applied.
                adapter.setType(currentType);
                adapter.setData(albums);
                adapter.notifyDataSetChanged();
                adapter.setBusy(false);
                refreshLayout.loadmoreCompleted();
            }
        });
    }

    private void loadSpecialTab() {
        WAApplication.instance.showLoading(getActivity(), true,
                getString(R.string.pleasewait));
        loadSpecialList();
    }

    private void loadSpecialList() {
        cancelLoading();
        final MusicSearchAdapter adapter = getListAdapter();
        if (adapter == null) {
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
        searchMsgView.setVisibility(View.GONE);
        albumQuery.page = 1;
        Collection<AlbumInfo> albums = MediaScanner.browseTracks(albumQuery);
        List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
        if (albums != null) {
            infos.addAll(albums);
            fillPinyinCache(albumQuery, albums);
        }
        // Albums sort through singerComparator, whose keys come from the album field.
        Comparator<AlbumInfo> comparator = singerComparator();
        if (comparator != null)
            Collections.sort(infos, comparator);
        albumList = infos;
        // The page only advances after a non-empty browse; each album load resets it to the first
        // page before browsing.
        if ((albums != null) && (albums.size() > 0)) {
            this.albumQuery.page += 1;
        }
        adapter.setBusy(false);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance
                        .showLoading(getActivity(), false, null);
                List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
                String keyword = searchDialog.getKeyword();
                // Filters on the album field; rows with an empty album never match.
                if (!TextUtils.isEmpty(keyword) && albumList.size() > 0) {
                    for (int i = 0; i < albumList.size(); i++) {
                        AlbumInfo item = albumList
                                .get(i);
                        if (TextUtils.isEmpty(item.getAlbum()))
                            continue;
                        if (item.getAlbum().toLowerCase().indexOf(
                                keyword.toLowerCase()) == -1)
                            continue;
                        albums.add(item);
                    }

                }
                albumList = albums;

                if (albums.size() <= 0)
                    emptyHintView.setVisibility(View.VISIBLE);
                else
                    emptyHintView.setVisibility(View.INVISIBLE);

                adapter.setType(currentType);
                adapter.setData(albums);
                adapter.notifyDataSetChanged();
                adapter.setBusy(false);
                refreshLayout.loadmoreCompleted();
            }
        });
    }

    protected void loadSongs(int position, List<AlbumInfo> list) {
        // Plays the given list from position through PlaybackService.playQueue, with the playback
        // settings set on config before the call.
        org.teleal.cling.support.b.a.b.g.a_2 config = new org.teleal.cling.support.b.a.b.g.a_2();
        config.j = org.teleal.cling.support.b.a.e.a_2.b;
        config.k = org.teleal.cling.support.b.a.e.a_2.b;
        config.l = "";
        config.r = false;
        PlaybackService.playQueue(config, list, position, new Object[0]);
    }

    /**
     * Opens the options popup for the clicked row, with collect off. The artist and album entries
     * are shown only when they hold a real value.
     */
    public void onSongClick(int sclickPos, List<AlbumInfo> list) {
        showSongs(list, sclickPos);
        setCollectOptionEnabled(false);
        updateFavoriteOption();
        AlbumInfo info = list.get(sclickPos);
        // The "<UNKNOWN>" test upper-cases the value first, so any casing matches, and a value of
        // only spaces counts as empty. The album check applies the same three tests, inverted.
        if ((info.artist == null) || (info.artist.toUpperCase().equals("<UNKNOWN>"))
                || (info.artist.trim().length() == 0)) {
            setArtistOptionEnabled(false);
        } else {
            setArtistOptionEnabled(true);
        }
        if ((info.album != null) && (!info.album.toUpperCase().equals("<UNKNOWN>"))
                && (info.album.trim().length() != 0)) {
            setAlbumOptionEnabled(true);
        } else {
            setAlbumOptionEnabled(false);
        }

        showOptionsDialog(listView);
    }

    /**
     * Builds the list adapter once per onActivityCreated and routes its two row callbacks back
     * into this fragment.
     */
    private MusicSearchAdapter createAdapter() {
        MusicSearchAdapter adapter = new MusicSearchAdapter(
                getActivity());
        adapter.setImageLoader(imageLoader);
        adapter.setSongClickListener(new MusicSearchAdapter.SongClickListener() {

            @Override
            public void onItemClick(int position, List<AlbumInfo> data) {
                // A row click opens the options popup for that row.
                onSongClick(position, data);
            }
        });
        adapter.setSongActionListener(new MusicSearchAdapter.SongActionListener() {

            @Override
            public void onItemAction(int position, List<AlbumInfo> data) {
                // The action depends on the tab. On titles, the tapped list plays from that row.
                // On the artist tab, the row's artist goes to AlbumDetailFragment.setAlbumName; on
                // the album tab, the row's album goes to ArtistDetailFragment.setArtistName. Each
                // detail page is added into R.id.vfrag, and this fragment is reported as attached.
                if (currentType == 0)
                    loadSongs(position, data);
                else if (currentType == 1) {
                    AlbumDetailFragment frag = new AlbumDetailFragment();
                    frag.setAlbumName(data.get(position).artist);
                    FragmentHelper.addFragment(getActivity(),
                            R.id.vfrag, frag, true);
                    FragmentHelper.onFragmentAttached(getActivity(),
                            MyMusicSearchFragment.this);
                } else if (currentType == 2) {
                    ArtistDetailFragment frag = new ArtistDetailFragment();
                    frag.setArtistName(data.get(position).album);
                    FragmentHelper.addFragment(getActivity(),
                            R.id.vfrag, frag, true);
                    FragmentHelper.onFragmentAttached(getActivity(),
                            MyMusicSearchFragment.this);
                }
            }
        });
        return adapter;
    }

    private MusicSearchAdapter getListAdapter() {
        // Returns null before the view exists or before an adapter is set. When the list has
        // header or footer views, ListView wraps the adapter in a HeaderViewListAdapter, so the
        // inner one is returned.
        if (listView == null)
            return null;
        if ((listView.getAdapter() instanceof HeaderViewListAdapter)) {
            return ((MusicSearchAdapter) ((HeaderViewListAdapter) listView
                    .getAdapter()).getWrappedAdapter());
        }
        return ((MusicSearchAdapter) listView.getAdapter());
    }

    private void cancelLoading() {
        if (imageLoader != null)
            imageLoader.cancelAll();
    }

    protected Comparator<AlbumInfo> musicComparator() {
        return new Comparator<AlbumInfo>() {

            @Override
            public int compare(AlbumInfo arg0, AlbumInfo arg1) {
                // When both titles have cached keys, they compare by those keys, ignoring case; if
                // either key is missing, the raw titles go to PinyinComparator. For example,
                // cached keys "zhang" and "Li" put the second item first.
                String key0 = (String) pinyinCache.get(arg0.title);
                String key1 = (String) pinyinCache.get(arg1.title);
                if ((key0 == null) || (key1 == null)) {
                    return PinyinComparator.compare(arg0.title,
                            arg1.title);
                }
                return key0.compareToIgnoreCase(key1);
            }
        };
    }

    protected Comparator<AlbumInfo> singerComparator() {
        return new Comparator<AlbumInfo>() {

            @Override
            public int compare(AlbumInfo arg0, AlbumInfo arg1) {
                // Same scheme as musicComparator, keyed on the album field.
                String key0 = (String) pinyinCache.get(arg0.album);
                String key1 = (String) pinyinCache.get(arg1.album);
                if ((key0 == null) || (key1 == null)) {
                    return PinyinComparator.compare(arg0.album,
                            arg1.album);
                }
                return key0.compareToIgnoreCase(key1);
            }
        };
    }

    protected Comparator<AlbumInfo> artistComparator() {
        return new Comparator<AlbumInfo>() {

            @Override
            public int compare(AlbumInfo arg0, AlbumInfo arg1) {
                // Same scheme as musicComparator, keyed on the artist field.
                String key0 = (String) pinyinCache.get(arg0.artist);
                String key1 = (String) pinyinCache.get(arg1.artist);
                if ((key0 == null) || (key1 == null)) {
                    return PinyinComparator.compare(arg0.artist,
                            arg1.artist);
                }
                return key0.compareToIgnoreCase(key1);
            }
        };
    }

    // Caches the sort key of the field the query browses, stored and loaded via PinyinDao
    private void fillPinyinCache(TrackQuery query,
            Collection<AlbumInfo> tracks) {
        Iterator<AlbumInfo> iter = tracks.iterator();
        while (iter.hasNext()) {
            AlbumInfo track = iter.next();

            // A null query or track is skipped rather than failing the whole batch.
            if ((query == null) || (track == null)) {
                continue;
            }
            String src = null;
            // Modes other than 0, 1 and 2 leave src null, so nothing is cached for them.
            if (query.mode == 2) {
                src = track.title;
            } else if (query.mode == 0) {
                src = track.artist;
            } else if (query.mode == 1) {
                src = track.album;
            }

            // Strings already in the map are skipped, so each distinct value is resolved only once
            // while it stays cached.
            if ((src == null) || (pinyinCache.containsKey(src))) {
                continue;
            }
            // Lookup order: the stored PinyinDao value, else a fresh conversion through
            // CipherUtil.toPinyin that is then saved for later runs. If both give null, the string
            // stays uncached and is tried again on the next browse.
            String target = PinyinDao.getPinyin(src);
            if (target == null) {
                target = CipherUtil.toPinyin(src, "");
                if (target != null) {
                    PinyinDao.savePinyin(src, target);
                }
            }
            if (target == null) {
                continue;
            }
            pinyinCache.put(src, target);
        }
    }

    // Tags each item with the upper-case initial of its title, or "#" when it is not a letter
    private List<AlbumInfo> attachInitials(List<AlbumInfo> list) {
        // Null in gives null out.
        if (list == null) {
            return null;
        }
        // The returned list is new but holds the same items, each changed in place with its sort
        // title and initial.
        List<AlbumInfo> tmpList = new ArrayList<AlbumInfo>();
        for (int i = 0; i < list.size(); i++) {
            AlbumInfo info = list.get(i);
            info.setSortTitle(list.get(i).getTitle());
            // The initial is the first character of the converted title: a result beginning "z"
            // gives "Z", and one beginning "3" gives "#".
            String name = pinyinHelper.toPinyin(
                    list.get(i).getTitle()).substring(0, 1);
            name = name.toUpperCase();
            if (name.matches("[A-Z]"))
                info.setInitial(name.toUpperCase());
            else
                info.setInitial("#");
            tmpList.add(info);
        }
        return tmpList;
    }

    /**
     * Posts a redraw of the current adapter and shows the base empty view only when the adapter
     * holds no data.
     */
    private void refreshAdapter() {
        if (handler == null)
            return;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                MusicSearchAdapter adapter = getListAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.setBusy(false);
                adapter.notifyDataSetChanged();
                if ((adapter.getData() != null)
                        && (adapter.getData().size() > 0))
                    setEmptyVisible(false);
                else
                    setEmptyVisible(true);
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only an EventMessage of type TYPE_FRAGMENT_HIDE triggers a refresh; any other data is
        // ignored.
        if ((data instanceof EventMessage)) {
            EventMessage msg = (EventMessage) data;
            if (msg.getType() == EventType.TYPE_FRAGMENT_HIDE)
                refreshAdapter();
        }
    }

}
