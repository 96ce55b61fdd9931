/*
 * Presents tracks from MediaScanner in four radio-button tabs: tab 0 sorted by title, tab 1 by
 * artist, tab 2 by album, and tab 3 grouped by folder. Selecting a tab shows that tab's cached
 * list or calls its request method. The request method shows a wait indicator and runs a load
 * method, which fetches one page, appends it to the tab's list, caches pinyin keys, sorts,
 * advances the query page and posts the adapter update to the main-thread handler. For the first
 * three tabs, assignSectionLetters stamps each item with the initial that the side bar uses to
 * jump within the list. The folder tab drops tracks already seen by file path and merges the rest
 * into per-folder entries with counts and unique names. Row actions either queue songs for
 * playback or open a detail fragment, chosen by tabIndex.
 */
package com.galsaza.view.pagesmsccontent.mymusic.local;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.adapter.AbsScrollListener;
import com.galsaza.adapter.music.MusicListAdapter;
import com.galsaza.api.image.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menu.EventMessage;
import com.galsaza.model.menu.EventType;
import com.galsaza.model.status.DeviceStatus;
import com.galsaza.model.status.FolderQuery;
import com.galsaza.service.PlaybackService;
import com.galsaza.storage2.PinyinDao;
import com.galsaza.utils.crypto.CipherUtil;
import com.galsaza.utils.crypto.PinyinComparator;
import com.galsaza.view.SideBar;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.RefreshFragment;
import com.galsaza.view.pagesmsccontent.mymusic.pinyin.PinyinHelper;
import com.galsaza.view.pagesmsccontent.mymusic.folder.MyMusicItem;
import com.galsaza.view.pagesmsccontent.mymusic.localmusic.MyMusicSearchFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import config.AppConfig;

import org.ixletra.media.MediaScanner;
import org.ixletra.media.TrackQuery;

/**
 * 功能：手机音乐
 */
public class LocalMusicFragment extends BaseContentFragment {
    private Button backButton;
    private TextView titleText;
    private Button moreButton;
    /**
     * Main-looper handler: every loader posts its adapter and empty-view changes through it so
     * they run on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected TextView emptyView;

    private LinearLayout tabLayout;
    private RadioGroup tabGroup;
    private RadioButton musicRadio, singerRadio, specialRadio, albumRadio;
    /**
     * Queries for tabs 0 to 2, created in onActivityCreated. Each keeps its own page, so a later
     * load of the same tab continues from where the last non-empty one stopped.
     */
    private TrackQuery musicQuery, singerQuery, specialQuery;
    FolderQuery folderQuery;
    /**
     * Current tab: 0 songs by title, 1 by artist, 2 by album, 3 folders. It picks the adapter
     * mode, the sort and section method, and what a row action does.
     */
    private int tabIndex;

    /**
     * Per-tab accumulated results. A non-empty list is reused when its tab is selected again,
     * while a null or empty list makes the tab load again. New pages are appended into the same
     * list object.
     */
    private List<AlbumInfo> musicList, singerList, specialList, folderList;
    /**
     * Every track returned by a folder load so far. filterNewItems uses it to drop repeats by file
     * path, and getTitlesByFolder uses it to list a folder's tracks. This class only ever adds to
     * it.
     */
    private List<AlbumInfo> seenItems = new ArrayList<AlbumInfo>();

    private ImageLoader imageLoader;

    private Resources resources;
    /**
     * Static, so it is shared by every instance. onTabChecked sets it to the chosen tab, and
     * onStop, resetSelection and opening a folder put it back to 0.
     */
    public static int selectedTab = 0;
    private PinyinHelper pinyinHelper;
    /**
     * Static synchronized map from a display string (title, artist or album) to its pinyin key.
     * cacheDisplayNames fills it and the three comparators read it, and it outlives any one
     * fragment instance.
     */
    public static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<String, String>());

    /*
     * 右侧字母搜索控件
     */
    private View sideBarLayout;
    private SideBar sideBar;
    private TextView dialogText;

    @Override
    public void onStop() {
        // Leaving the screen puts the shared tab marker back to 0.
        selectedTab = 0;
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // assignSectionLetters relies on this helper, and it runs inside every loader's posted
        // update.
        pinyinHelper = PinyinHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation. A reused view must first be detached
        // from its old parent, because Android refuses to add a view that already has one.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_local_music_folder_detail, null);
        } else {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }
        // initViews must run first, because bindListeners attaches listeners to the views it
        // finds. resetSelection then clears the shared tab marker.
        initViews();
        bindListeners();
        resetSelection();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // createAdapter hands the adapter the imageLoader built in initViews, which already ran in
        // onCreateView. Every loader fetches the adapter through getAdapter and returns early
        // without one, so the adapter must be set before requestMusicPage.
        listView.setAdapter(createAdapter());
        // cacheDisplayNames picks the key field from mode (2 title, 0 artist, 1 album). Each
        // query's ordering must agree with the comparator and section method its loader uses:
        // songs by title, artists by artist, albums by album.
        musicQuery = new TrackQuery(true, 50, 1, 2);
        singerQuery = new TrackQuery(true, 50, 1, 0);
        specialQuery = new TrackQuery(true, 50, 1, 1);

        // Only the song tab loads here. The other tabs load on their first selection in
        // onTabChecked.
        tabIndex = 0;
        requestMusicPage();
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleText = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        // The search button stays hidden unless AppConfig.searchEnabled is set. Its icon is
        // assigned either way.
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        if (AppConfig.searchEnabled)
            moreButton.setVisibility(View.VISIBLE);

        emptyView = (TextView) contentView.findViewById(R.id.emtpy_textview);
        tabLayout = (LinearLayout) contentView.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);

        tabGroup = (RadioGroup) contentView.findViewById(R.id.radiogroup);
        musicRadio = (RadioButton) contentView.findViewById(R.id.radio_one);
        singerRadio = (RadioButton) contentView.findViewById(R.id.radio_two);
        specialRadio = (RadioButton) contentView.findViewById(R.id.radio_three);
        albumRadio = (RadioButton) contentView.findViewById(R.id.radio_four);
        musicRadio.setText(resources.getString(R.string.msc_mobile_loc_music));
        singerRadio.setText(resources.getString(R.string.msc_mobile_loc_singer));
        specialRadio.setText(resources.getString(R.string.msc_mobile_loc_special));
        albumRadio.setText(resources.getString(R.string.msc_mobile_loc_folder));
        // listView, refreshLayout and the empty-text helpers used from here on are inherited from
        // the base class.
        initViews(contentView);
        titleText.setText(resources.getString(R.string.my_music_phone).toUpperCase());

        setEmptyText(contentView, resources.getString(R.string.txt_msg_search_empty));
        setEmptyVisible(false);
        // One loader serves the whole screen and is asked for 120 by 120 images. createAdapter
        // shares it with the adapter, and cancelLoading stops it before each load.
        imageLoader = new ImageLoader(getActivity());
        imageLoader.setImageSize(120, 120);

        /*
         * 侧边滑动字母控件
         */
        sideBarLayout = (View) contentView.findViewById(R.id.rl_sidebar);
        sideBar = (SideBar) this.contentView.findViewById(R.id.sidrbar);
        dialogText = (TextView) this.contentView.findViewById(R.id.dialog);
        // The side bar starts visible for the song tab. onTabChecked hides it only on the folder
        // tab.
        sideBarLayout.setVisibility(View.VISIBLE);
        sideBar.setTextView(dialogText);
        sideBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });

        // The search screen is added over this fragment in the same container and placed on the
        // back stack.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyMusicSearchFragment mFagMySearch = new MyMusicSearchFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, mFagMySearch, true);
            }
        });

        // Both callbacks only end the layout's progress state. The first calls refreshCompleted,
        // and the second calls loadmoreCompleted whatever the tab, so neither gesture fetches
        // another page.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.b_2() {

            @Override
            public void a(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void b(PullToRefreshLayout pullToRefreshLayout) {
                if (tabIndex == 0) {
                    refreshLayout.loadmoreCompleted();
                } else if (tabIndex == 1) {
                    refreshLayout.loadmoreCompleted();
                } else if (tabIndex == 2) {
                    refreshLayout.loadmoreCompleted();
                } else {
                    refreshLayout.loadmoreCompleted();
                }
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTabChecked(checkedId);
            }
        });

        // While the list scrolls, the adapter is flagged as loading. Each row that becomes visible
        // then gets its icon loaded.
        listView.setOnScrollListener(new AbsScrollListener() {
            public void onScrollBusy(AbsListView view, int scrollState) {
                MusicListAdapter adt = getAdapter();
                if (adt == null) {
                    return;
                }
                adt.setLoading(true);
            }

            public void onItemVisible(AbsListView view, int visibleItemCount) {
                MusicListAdapter adt = getAdapter();
                if (adt == null) {
                    return;
                }
                // The int passed in serves as the row index for both the tag lookup and getItem.
                // When no image view carries that tag, nothing is loaded.
                ImageView iv = RefreshFragment.findImageViewByTag(listView, visibleItemCount, R.id.vicon);
                if (iv != null) {
                    AlbumInfo item = (AlbumInfo) adt.getItem(visibleItemCount);
                    imageLoader.displayImage(item, iv, adt.getDefaultIcon(), null);
                }
            }

            public void onScrollChanged(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Only resets the shared tab marker. The checked radio button and tabIndex stay as they are.
     */
    public void resetSelection() {
        selectedTab = 0;
    }

    /**
     * Each branch sets tabIndex and selectedTab together, then either shows the tab's cached list
     * or loads it. Example: the artist tab with singerList null calls requestSingerPage. Selecting
     * it again after a non-empty load calls showTabContent(1, singerList) without a new scan.
     */
    private void onTabChecked(int checkedId) {
        if (checkedId == musicRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            tabIndex = 0;
            selectedTab = 0;
            if (musicList != null && musicList.size() > 0) {
                showTabContent(tabIndex, musicList);
            } else {
                requestMusicPage();
            }
        } else if (checkedId == singerRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            tabIndex = 1;
            selectedTab = 1;
            if (singerList != null && singerList.size() > 0) {
                showTabContent(tabIndex, singerList);
            } else {
                requestSingerPage();
            }
        } else if (checkedId == specialRadio.getId()) {
            sideBar.setVisibility(View.VISIBLE);
            tabIndex = 2;
            selectedTab = 2;
            if (specialList != null && specialList.size() > 0) {
                showTabContent(tabIndex, specialList);
            } else {
                requestSpecialPage();
            }
        } else if (checkedId == albumRadio.getId()) {
            // Folder rows carry no letter sections, so the side bar is hidden here.
            sideBar.setVisibility(View.INVISIBLE);
            tabIndex = 3;
            selectedTab = 3;
            if (folderList != null && folderList.size() > 0) {
                showTabContent(tabIndex, folderList);
            } else {
                requestFolderPage();
            }
        }
    }

    /**
     * Shows the wait indicator, then loads on the calling thread. loadSingerPage hides the
     * indicator again once browseTracks returns.
     */
    private void requestSingerPage() {
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
        loadSingerPage();
    }

    private void loadSingerPage() {
        cancelLoading();
        final MusicListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        // Fetches one page for the query's current page on the calling thread. A null result is
        // treated as no rows.
        Collection<AlbumInfo> list = MediaScanner.browseTracks(singerQuery);
        WAApplication.instance.showLoading(getActivity(), false, null);
        List<AlbumInfo> current_file_list = new ArrayList<AlbumInfo>();
        // When rows already exist, the page is appended to singerList itself. Otherwise a fresh
        // list is started.
        if (singerList != null && singerList.size() > 0)
            current_file_list = singerList;
        if (list != null) {
            current_file_list.addAll(list);
            // Only the new page is pinyin-cached, because earlier pages were cached when they
            // arrived.
            cacheDisplayNames(singerQuery, list);
        }

        // The whole accumulated list is re-sorted by artist key, so rows from a new page can
        // interleave with older ones.
        Comparator<AlbumInfo> comparator = singerComparator();
        if (comparator != null) {
            Collections.sort(current_file_list, comparator);
        }
        singerList = current_file_list;

        // page advances only after a non-empty page. An empty or null result leaves the next
        // request on the same page.
        if (list != null && list.size() > 0)
            singerQuery.page++;
        adapter.setLoading(false);
        handler.post(new Runnable() {
            public void run() {
                List<AlbumInfo> sectionedList = singerList;
                adapter.setMode(tabIndex);
                // Method 2 takes section letters from getArtist, matching the artist sort above.
                sectionedList = assignSectionLetters(sectionedList, 2);
                adapter.setItems(sectionedList);
                adapter.notifyDataSetChanged();
                adapter.setLoading(false);
                refreshLayout.loadmoreCompleted();
                if (sectionedList != null && sectionedList.size() > 0) {
                    setEmptyVisible(false);
                } else {
                    setEmptyVisible(true);
                }
            }
        });
    }

    private void requestSpecialPage() {
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
        // The Timer hides the indicator again after 15000 ms on its own thread, whether or not the
        // load is done. loadSpecialPage also hides it as soon as browseTracks returns.
        Timer killTimer = new Timer();
        killTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);
        loadSpecialPage();
    }

    private void loadSpecialPage() {
        cancelLoading();
        final MusicListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        // Same page-append flow as the artist tab, using specialQuery and its own page counter.
        Collection<AlbumInfo> list = MediaScanner.browseTracks(specialQuery);
        WAApplication.instance.showLoading(getActivity(), false, null);
        List<AlbumInfo> current_file_list = new ArrayList<AlbumInfo>();
        if (specialList != null && specialList.size() > 0)
            current_file_list = specialList;
        if (list != null) {
            current_file_list.addAll(list);
            cacheDisplayNames(specialQuery, list);
        }

        // artistComparator compares the album field, which matches specialQuery's mode 1 and
        // section method 3 below.
        Comparator<AlbumInfo> comparator = artistComparator();
        if (comparator != null) {
            Collections.sort(current_file_list, comparator);
        }
        specialList = current_file_list;

        if (list != null && list.size() > 0)
            specialQuery.page++;
        adapter.setLoading(false);
        handler.post(new Runnable() {
            public void run() {
                List<AlbumInfo> sectionedList = specialList;
                adapter.setMode(tabIndex);
                // Method 3 takes section letters from getAlbum.
                sectionedList = assignSectionLetters(sectionedList, 3);
                adapter.setItems(sectionedList);
                adapter.notifyDataSetChanged();
                adapter.setLoading(false);
                refreshLayout.loadmoreCompleted();
                if (sectionedList != null && sectionedList.size() > 0) {
                    setEmptyVisible(false);
                } else {
                    setEmptyVisible(true);
                }
            }
        });
    }

    private void requestFolderPage() {
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
        // A fresh query is built on every request, discarding the page advanced by the
        // previous folder load.
        folderQuery = new FolderQuery(true, 0, 1);
        loadFolderPage();
    }

    /**
     * Raw tracks from the folder query go to showFolderItems, which merges them into per-folder
     * entries.
     */
    private void loadFolderPage() {
        cancelLoading();
        Collection<AlbumInfo> lst = MediaScanner.loadTracks(folderQuery);
        WAApplication.instance.showLoading(getActivity(), false, null);
        showFolderItems(lst);
    }

    private void showFolderItems(Collection<AlbumInfo> list) {
        // Tracks already in seenItems are dropped, and the rest are merged into folderList.
        List<AlbumInfo> current_file_list = dedupeFolders(list);
        if (current_file_list == null) {
            if (handler == null)
                return;
            handler.post(new Runnable() {
                public void run() {
                    if (folderList != null && folderList.size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                    MusicListAdapter adapter = getAdapter();
                    if (adapter == null) {
                        return;
                    }
                    adapter.setMode(tabIndex);
                    adapter.setItems(null);
                    adapter.notifyDataSetChanged();
                }
            });
            return;
        }
        // This is the merged list, and it is the same object as before when folderList already had
        // entries.
        folderList = current_file_list;
        // The page advances on any non-empty raw result, even when every track in it had already
        // been seen.
        if (list.size() > 0)
            folderQuery.page++;
        if (handler == null)
            return;
        // The folder tab is shown without section letters, unlike the other three tabs.
        handler.post(new Runnable() {
            public void run() {
                MusicListAdapter adapter = getAdapter();
                if (adapter == null) {
                    return;
                }
                refreshLayout.loadmoreCompleted();
                adapter.setLoading(false);
                adapter.setMode(tabIndex);
                adapter.setItems(folderList);
                adapter.notifyDataSetChanged();
                if (folderList != null && folderList.size() > 0)
                    setEmptyVisible(false);
                else
                    setEmptyVisible(true);
            }
        });
    }

    // Returns the items whose file path was not seen before and remembers them
    private List<AlbumInfo> filterNewItems(Collection<AlbumInfo> list) {
        if (list == null)
            return null;
        // Each item is read as DeviceStatus for its filePath, and is compared only against
        // seenItems from earlier calls. Two items with the same path in one batch are therefore
        // both kept. Example: with seenItems holding /x/a.mp3, the batch [/x/a.mp3, /y/b.mp3]
        // returns [/y/b.mp3], and seenItems grows to two.
        List<AlbumInfo> temp = new ArrayList<AlbumInfo>(list);
        List<AlbumInfo> new_list = new ArrayList<AlbumInfo>();
        for (int i = 0; i < temp.size(); i++) {
            AlbumInfo item = temp.get(i);
            boolean contained = false;
            for (int q = 0, numItemsSeen = seenItems.size(); q < numItemsSeen; q++) {
                AlbumInfo seen = seenItems.get(q);
                if (seen != null && ((DeviceStatus) item).filePath.equals(((DeviceStatus) seen).filePath)) {
                    contained = true;
                    break;
                }
            }

            if (!contained)
                new_list.add(item);
        }
        seenItems.addAll(new_list);
        return new_list;
    }

    // Groups new items by folder, counting songs per folder and making folder labels unique
    private List<AlbumInfo> dedupeFolders(Collection<AlbumInfo> list) {
        // ret is folderList itself when that list has entries, so counts and new folders are
        // written straight into the shown list. Otherwise a new list is started.
        List<AlbumInfo> seen = filterNewItems(list);
        List<AlbumInfo> ret = new ArrayList<AlbumInfo>();
        if (folderList != null && folderList.size() > 0) {
            ret = folderList;
        }

        if (seen != null && seen.size() > 0) {
            for (int c = 0; c < seen.size(); c++) {
                AlbumInfo item = seen.get(c);
                if (item == null)
                    continue;
                boolean done = false;
                // The candidate name starts as the track's title2 and gains a number suffix while
                // it clashes with another entry's title2.
                String label = ((DeviceStatus) item).title2;
                int dupe = 0;
                while (!done) {
                    boolean incrementPrimary = true;
                    boolean dupeLabel = false;
                    // The scan stops at the first entry whose label matches, or whose title2
                    // matches the candidate. A label match bumps that entry's volume and the track
                    // is not added. A name match bumps dupe and rescans from the start with the
                    // new name.
                    for (int j = 0, numRet = ret.size(); j < numRet; j++) {
                        AlbumInfo test = ret.get(j);
                        if (test == null)
                            continue;
                        if (((DeviceStatus) item).label.equals(((DeviceStatus) test).label)) {
                            ((DeviceStatus) test).volume++;
                            incrementPrimary = false;
                            break;
                        } else if (label.equals(((DeviceStatus) test).title2)) {
                            dupe++;
                            // The suffix is always built from the original title2, so successive
                            // clashes give Music1, then Music2, never Music12.
                            label = ((DeviceStatus) item).title2 + dupe;
                            dupeLabel = true;
                            break;
                        }
                    }

                    // Worked case: ret holds F with label /a/Music, title2 Music and volume 1. A
                    // track labelled /b/Music and named Music clashes by name, becomes Music1,
                    // finds no match on rescan and is added with its volume raised by one. A later
                    // track labelled /a/Music matches F, and F's volume becomes 2.
                    if (!incrementPrimary) {
                        done = true;
                    } else {
                        if (dupeLabel)
                            done = false;
                        else {
                            if (incrementPrimary == true)
                                ((DeviceStatus) item).volume++;
                            ((DeviceStatus) item).title2 = label;
                            ret.add(item);
                            done = true;
                        }
                    }
                }
            }
            return ret;
        }

        return ret;
    }

    /**
     * index goes to setMode, while sectioning and the side-bar listener follow tabIndex as it
     * stands when the runnable runs. onTabChecked sets tabIndex just before calling, so both agree
     * there.
     */
    private void showTabContent(final int index, final List<AlbumInfo> items) {
        if (handler == null)
            return;
        handler.post(new Runnable() {
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                MusicListAdapter adapter = getAdapter();
                if (adapter == null)
                    return;
                if (items != null && items.size() > 0)
                    emptyView.setVisibility(View.GONE);
                else
                    emptyView.setVisibility(View.VISIBLE);

                adapter.setMode(index);
                if (tabIndex == 0 || tabIndex == 1 || tabIndex == 2) {
                    // Touching a letter jumps to the first row of that section. A blank letter is
                    // ignored, and a position of -1 leaves the list where it is.
                    sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                        @Override
                        public void onTouchingLetterChanged(String s) {
                            Log.i("SIDE_BAR", s);
                            if (StringUtils.isBlank(s)) return;
                            int position = adapter.getPositionForSection(s.charAt(0));
                            if (position != -1) {
                                listView.setSelection(position);
                                listView.smoothScrollToPosition(position);
                            }
                        }
                    });

                    // tabIndex 0, 1 and 2 map to section methods 1, 2 and 3 (title, artist,
                    // album), the same methods the loaders use.
                    int sort_method = 1;
                    if (tabIndex == 0) {
                        sort_method = 1;
                    } else if (tabIndex == 1) {
                        sort_method = 2;
                    } else if (tabIndex == 2) {
                        sort_method = 3;
                    }
                    List<AlbumInfo> sectionedList = items;
                    sectionedList = assignSectionLetters(sectionedList, sort_method);
                    adapter.setItems(sectionedList);
                } else
                    adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Stops pending image requests before new rows replace the ones they were for. When initViews
     * has not yet created the loader, nothing is cancelled.
     */
    private void cancelLoading() {
        if (imageLoader != null)
            imageLoader.cancelAll();
    }


    /**
     * Returns the itemIds, as strings, of seen tracks whose label (folder path) equals folder exactly. The
     * list is empty when nothing has been seen.
     */
    private List<String> getTitlesByFolder(String folder) {
        List<String> ret = new ArrayList<String>();
        if (seenItems != null && seenItems.size() > 0) {
            for (int i = 0; i < seenItems.size(); i++) {
                AlbumInfo item = seenItems.get(i);
                AlbumInfo temp = item;
                // Only tracks recorded by filterNewItems are searched, that is, tracks that came
                // from folder loads.
                if (((DeviceStatus) temp).label.equals(folder))
                    ret.add(((DeviceStatus) temp).itemId + "");
            }
        }
        return ret;
    }

    /**
     * Orders by title. When both cached pinyin keys exist, they are compared case-insensitively;
     * otherwise PinyinComparator compares the raw titles. Example: cached keys zhou and an put the
     * second item first.
     */
    protected Comparator<AlbumInfo> titleComparator() {
        Comparator<AlbumInfo> comparator = new Comparator<AlbumInfo>() {
            public int compare(AlbumInfo o1, AlbumInfo o2) {
                return compareItems(o1, o2);
            }

            public int compareItems(AlbumInfo i1, AlbumInfo i2) {
                // Cached keys are compared only when both sides have one. Otherwise the raw
                // strings go to PinyinComparator.compare.
                String period1 = pinyinCache.get(i1.title);
                String period2 = pinyinCache.get(i2.title);
                return period1 != null && period2 != null ? period1.compareToIgnoreCase(period2) : PinyinComparator.compare(i1.title, i2.title);
            }
        };

        return comparator;
    }

    /**
     * Orders by the album field, using the same cached-key-or-PinyinComparator rule as
     * titleComparator.
     */
    protected Comparator<AlbumInfo> artistComparator() {
        Comparator<AlbumInfo> comparator = new Comparator<AlbumInfo>() {
            public int compare(AlbumInfo o1, AlbumInfo o2) {
                return compareItems(o1, o2);
            }

            public int compareItems(AlbumInfo i1, AlbumInfo i2) {
                String period1 = pinyinCache.get(i1.album);
                String period2 = pinyinCache.get(i2.album);
                return period1 != null && period2 != null ? period1.compareToIgnoreCase(period2) : PinyinComparator.compare(i1.album, i2.album);
            }
        };

        return comparator;
    }

    /**
     * Orders by the artist field, using the same cached-key-or-PinyinComparator rule.
     */
    protected Comparator<AlbumInfo> singerComparator() {
        Comparator<AlbumInfo> comparator = new Comparator<AlbumInfo>() {
            public int compare(AlbumInfo o1, AlbumInfo o2) {
                return compareItems(o1, o2);
            }

            public int compareItems(AlbumInfo i1, AlbumInfo i2) {
                String period1 = pinyinCache.get(i1.artist);
                String period2 = pinyinCache.get(i2.artist);
                return period1 != null && period2 != null ? period1.compareToIgnoreCase(period2) : PinyinComparator.compare(i1.artist, i2.artist);
            }
        };
        return comparator;
    }

    /**
     * Fills pinyinCache for the field chosen by the query mode, skipping strings already cached. A
     * missing key is looked up in PinyinDao first. Only when that gives null is it computed with
     * CipherUtil.toPinyin and saved through PinyinDao. A mode other than 0, 1 or 2 caches nothing,
     * and a null result is not cached, so the string is tried again next time.
     */
    private void cacheDisplayNames(TrackQuery queryModel, Collection<AlbumInfo> list) {
        for (AlbumInfo item : list) {
            if (queryModel == null || item == null)
                continue;
            String title = null;
            if (queryModel.mode == 2)
                title = item.title;
            else if (queryModel.mode == 0)
                title = item.artist;
            else if (queryModel.mode == 1)
                title = item.album;
            if (title != null && !pinyinCache.containsKey(title)) {
                String t1 = PinyinDao.getPinyin(title);
                if (t1 == null) {
                    t1 = CipherUtil.toPinyin(title, "");
                    if (t1 != null)
                        PinyinDao.savePinyin(title, t1);
                }
                if (t1 != null)
                    pinyinCache.put(title, t1);
            }
        }
    }

    /**
     * Same pattern as the other request methods: show the indicator, then load on the calling
     * thread.
     */
    private void requestMusicPage() {
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
        loadMusicPage();
    }

    private void loadMusicPage() {
        cancelLoading();
        final MusicListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        Collection<AlbumInfo> list = MediaScanner.browseTracks(musicQuery);
        WAApplication.instance.showLoading(getActivity(), false, null);
        // Songs append to musicList, not to whatever list the adapter currently holds.
        List<AlbumInfo> current_file_list = musicList;
        List<AlbumInfo> temp_list = new ArrayList<AlbumInfo>();
        if (current_file_list != null && current_file_list.size() > 0)
            temp_list = current_file_list;
        if (list != null) {
            temp_list.addAll(list);
            cacheDisplayNames(musicQuery, list);
        }

        // Titles are re-sorted across all pages loaded so far.
        Comparator<AlbumInfo> comparator = titleComparator();
        if (comparator != null) {
            Collections.sort(temp_list, comparator);
        }
        musicList = temp_list;

        if (list != null && list.size() > 0)
            musicQuery.page++;
        adapter.setLoading(false);
        handler.post(new Runnable() {
            public void run() {
                List<AlbumInfo> sectionedList = musicList;
                adapter.setMode(tabIndex);
                // Method 1 takes section letters from getTitle, matching the title sort.
                sectionedList = assignSectionLetters(sectionedList, 1);
                adapter.setItems(sectionedList);
                adapter.notifyDataSetChanged();
                adapter.setLoading(false);
                refreshLayout.loadmoreCompleted();
                if (sectionedList != null && sectionedList.size() > 0) {
                    setEmptyVisible(false);
                } else {
                    setEmptyVisible(true);
                }

                /*
                 * 设置右侧按字母排列的索引条目监听
                 */
                sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        Log.i("SIDE_BAR", s);
                        if (StringUtils.isBlank(s)) return;
                        // The first character of the touched letter is looked up in the adapter
                        // captured when this load ran.
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            listView.setSelection(position);
                            listView.smoothScrollToPosition(position);
                        }
                    }
                });
            }
        });
    }


    /**
     * Writes the sort title and initial into each item in place. It returns a new list holding the
     * same items in the same order, and null input gives null. Method 1 reads the title, 2 the
     * artist and 3 the album. An empty value, or any other method, falls back to ##.
     */
    private List<AlbumInfo> assignSectionLetters(List<AlbumInfo> currList, int sortMethod) {
        if (currList == null) {
            return null;
        }

        List<AlbumInfo> temp = new ArrayList<AlbumInfo>();
        for (int i = 0; i < currList.size(); i++) {
            AlbumInfo item = currList.get(i);
            String displayValue = "";
            if (sortMethod == 1) {
                displayValue = currList.get(i).getTitle();
            } else if (sortMethod == 2) {
                displayValue = currList.get(i).getArtist();
            } else if (sortMethod == 3) {
                displayValue = currList.get(i).getAlbum();
            }

            if (TextUtils.isEmpty(displayValue)) {
                displayValue = "##";
            }

            item.setSortTitle(displayValue);
            // The initial is the first character of the pinyin form, upper-cased, and anything
            // outside A to Z becomes #. Example: if toPinyin returns liangzhu, the initial is L,
            // while a form starting with a digit gives #.
            String allPinyin = pinyinHelper.toPinyin(displayValue);
            String result_letter = allPinyin.substring(0, 1).toUpperCase();
            if (result_letter.matches("[A-Z]")) {
                item.setInitial(result_letter.toUpperCase());
            } else {
                item.setInitial("#");
            }
            temp.add(item);
        }

        return temp;
    }

    /**
     * Re-shows whatever the adapter already holds and sets the empty view from its item count, on
     * the main thread. No data is reloaded.
     */
    private void refreshEmptyState() {
        if (handler == null)
            return;
        handler.post(new Runnable() {
            public void run() {
                MusicListAdapter adapter = getAdapter();
                if (adapter == null)
                    return;
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
                if (adapter.getItems() != null && adapter.getItems().size() > 0)
                    setEmptyVisible(false);
                else
                    setEmptyVisible(true);

            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only EventMessage payloads of type TYPE_FRAGMENT_HIDE are acted on. Every other
        // notification is ignored.
        if (data instanceof EventMessage) {
            EventMessage message = (EventMessage) data;
            EventType eType = message.getType();
            if (eType == EventType.TYPE_FRAGMENT_HIDE) {
                refreshEmptyState();
            }
        }
    }

    protected void queueSongs(int select_index, List<AlbumInfo> localSourceSongs) {
        // Builds the object passed to PlaybackService.playQueue and sets four of its fields.
        // localSourceSongs is then played starting at select_index.
        org.teleal.cling.support.b.a.b.g.a_2 updateQueue = new org.teleal.cling.support.b.a.b.g.a_2();
        updateQueue.j = org.teleal.cling.support.b.a.e.a_2.b;
        updateQueue.k = org.teleal.cling.support.b.a.e.a_2.b;
        updateQueue.l = "";
        updateQueue.r = false;
        PlaybackService.playQueue(updateQueue, localSourceSongs, select_index, new Object[0]);
    }

    /**
     * Opens the options for the tapped item, after showSongs has received the list and index and
     * collecting is turned off. The artist and album options are enabled only when that field is
     * non-null, not blank and not <UNKNOWN> in any letter case. Example: an artist of <unknown> or
     * of spaces disables the artist option.
     */
    public void onItemClicked(int sect, List<AlbumInfo> items) {
        showSongs(items, sect);
        setCollectOptionEnabled(false);
        updateFavoriteOption();
        AlbumInfo item = items.get(sect);
        if (item.artist == null || item.artist.toUpperCase().equals("<UNKNOWN>") || item.artist.trim().length() == 0) {
            setArtistOptionEnabled(false);
        } else {
            setArtistOptionEnabled(true);
        }
        if (item.album == null || item.album.toUpperCase().equals("<UNKNOWN>") ||
                item.album.trim().length() == 0) {
            setAlbumOptionEnabled(false);
        } else {
            setAlbumOptionEnabled(true);
        }
        showOptionsDialog(listView);
    }

    /**
     * The adapter shares the screen's image loader. Its two listeners send taps to onItemClicked
     * and row actions to a branch chosen by tabIndex.
     */
    private MusicListAdapter createAdapter() {
        MusicListAdapter adapter = new MusicListAdapter(getActivity());
        adapter.setImageLoader(imageLoader);
        adapter.setSongClickListener(new MusicListAdapter.SongClickListener() {
            @Override
            public void onClick(int sect, List<AlbumInfo> items) {
                onItemClicked(sect, items);
            }
        });
        adapter.setSongActionListener(new MusicListAdapter.SongActionListener() {
            @Override
            public void onAction(int sect, List<AlbumInfo> items) {
                // Tab 0 queues the shown list from the tapped row. Tab 1 opens
                // ArtistDetailsFragment for the row's artist. Tab 2 passes the row's album to
                // LocalArtistDetailsFragment.setArtist. Tab 3 opens the folder with the itemIds of
                // its seen tracks.
                if (tabIndex == 0) {
                    queueSongs(sect, items);
                } else if (tabIndex == 1) {
                    ArtistDetailsFragment artistfragment = new ArtistDetailsFragment();
                    String artistName = items.get(sect).artist;
                    artistfragment.setArtist(artistName);
                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, artistfragment, true);
                } else if (tabIndex == 2) {
                    LocalArtistDetailsFragment artistfragment = new LocalArtistDetailsFragment();
                    String artistName = items.get(sect).album;
                    artistfragment.setArtist(artistName);
                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, artistfragment, true);
                } else if (tabIndex == 3) {
                    // Opening a folder resets the shared tab marker to 0 before the folder screen
                    // is added.
                    selectedTab = 0;
                    AlbumInfo item = items.get(sect);
                    MyMusicItem fragment = new MyMusicItem();
                    List<String> list = getTitlesByFolder(((DeviceStatus) item).label);
                    fragment.setData(item, list);
                    if (getActivity() == null)
                        return;
                    FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
                }
            }
        });

        return adapter;
    }

    /**
     * ListView wraps its adapter in HeaderViewListAdapter when header or footer views are present,
     * so the MusicListAdapter inside is unwrapped. Returns null before the list view exists.
     */
    private MusicListAdapter getAdapter() {
        if (listView == null)
            return null;
        return listView.getAdapter() instanceof HeaderViewListAdapter ?
                (MusicListAdapter) ((HeaderViewListAdapter) (listView.getAdapter())).getWrappedAdapter() : (MusicListAdapter) listView.getAdapter();
    }
}
