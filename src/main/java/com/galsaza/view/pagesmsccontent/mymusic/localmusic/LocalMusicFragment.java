/*
 * Shows the music stored on the phone in four tabs: all tracks sorted by title, tracks sorted by
 * artist, tracks sorted by album, and tracks grouped into folders, with the folder tab hidden
 * unless folderTabEnabled is true. Switching tabs either re-shows that tab's cached list or starts
 * a worker thread. The worker reads a page from MediaScanner, appends it to the tab's list and
 * sorts it with pinyin keys kept in the static sortKeyCache, then posts the result through the
 * handler to the list adapter. tabIndex links these steps: it picks the adapter mode, the field
 * used for index letters and what an entry's action opens. The adapter is set in onActivityCreated
 * before the first load, because the title, artist and album loaders return without loading when
 * getListAdapter finds no adapter.
 */
package com.galsaza.view.pagesmsccontent.mymusic.localmusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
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
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.galsaza.adapter.music.MusicListAdapter;
import com.galsaza.api.image.ImageLoader;
import com.galsaza.api.theme.ThemeManager;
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
import com.galsaza.view.pagesmsccontent.mymusic.folder.MyMusicItem;
import com.galsaza.view.pagesmsccontent.mymusic.helper.MyMusicDataHelper;
import com.galsaza.view.pagesmsccontent.mymusic.pinyin.PinyinHelper;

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

public class LocalMusicFragment extends BaseContentFragment {
   /**
    * Maps a title, artist or album name to its pinyin sort key. It is static, so every instance
    * shares it. Background load threads fill it while comparators read it, and the synchronized
    * wrapper makes each single get or put atomic. Titles, artists and albums share one key space,
    * which works because the key depends only on the string.
    */
   public static final Map<String, String> sortKeyCache = Collections.synchronizedMap(new HashMap<String, String>());
   /**
    * Created without a Looper argument, so it posts to the looper of the thread that builds the
    * fragment. The worker threads send all adapter and view updates through it.
    */
   protected Handler handler = new Handler();
   /**
    * Holds the title tab's tracks. It stays null until the first non-null page arrives and then
    * grows by appending; onTabChecked reloads only while it is null or empty.
    */
   private List<AlbumInfo> localItems;
   private List<AlbumInfo> singerItems;
   private List<AlbumInfo> specialItems;
   /**
    * Every folder track seen so far, kept with no repeated url by filterNewItems. getSongTitlesOf
    * scans it to find a folder's tracks. It starts out non-null.
    */
   private List<AlbumInfo> allItems = new ArrayList<>();
   private List<AlbumInfo> folderItems;
   /**
    * loadFolders replaces this with a fresh query on every call, so folder paging starts again
    * from the first page, while folderItems and allItems keep what earlier loads gathered.
    */
   FolderQuery folderQuery;
   /**
    * Static, so one value is shared by all instances. onStop and applyTheme set it back to 0,
    * the local tab.
    */
   public static int currentTab = 0;
   protected TextView emptyView;
   /**
    * Defaults to false. initViews reads it to decide whether the folder radio button is shown.
    */
   private boolean folderTabEnabled;
   /**
    * Installed on the list in onActivityCreated; if it is still null there, the list gets no
    * scroll listener.
    */
   AbsListView.OnScrollListener scrollListener;
   private TrackQuery localQuery;
   private TrackQuery singerQuery;
   private TrackQuery specialQuery;
   /**
    * 0 is the title tab, 1 the artist tab, 2 the album tab and 3 the folder tab. It is passed to
    * the adapter as its mode, and it selects the sort field in assignIndexLetters and the target
    * of an entry's action.
    */
   private int tabIndex;
   private RadioButton folderRadio;
   private RadioButton specialRadio;
   private View sidebarLayout;
   private SideBar sideBar;
   private TextView sideDialog;
   private PinyinHelper musicManager;
   private MyMusicDataHelper dataHelper;
   private Button backButton;
   private ImageView moreButton;
   private TextView titleView;
   private ImageLoader imageLoader;
   private Resources resources;
   private LinearLayout tabLayout;
   private RadioGroup tabGroup;
   private RadioButton localRadio;
   private RadioButton singerRadio;

   @Override
   public void onStop() {
      currentTab = 0;
      super.onStop();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.musicManager = PinyinHelper.getInstance();
      this.dataHelper = new MyMusicDataHelper();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Cancels image requests that are still pending before the views that would show them are
      // released.
      this.stopImageLoading();
      // Drops references to the view hierarchy so the destroyed fragment does not keep it alive.
      this.contentView = null;
      this.listView = null;
      this.rootView = null;
      this.resources = null;
      this.backButton = null;
      this.moreButton = null;
      this.titleView = null;
      this.emptyView = null;
      this.refreshLayout = null;
      this.loadingView = null;
      this.refreshLayout = null;
      this.listView = null;
      this.gridView = null;
      this.contentView = null;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The inflated root is reused on later onCreateView calls. A view can have only one parent,
      // so it is detached from its old parent first; otherwise returning it for a new container
      // would throw IllegalStateException.
      if(this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.frag_normal_local_music_folder_detail, (ViewGroup)null);
      } else if(this.rootView.getParent() != null) {
         ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
      }

      // Runs on every onCreateView, even when the root is reused. The views are looked up again
      // and a new ImageLoader replaces the old one.
      this.initViews();
      this.bindListeners();
      // Besides setting backgrounds, applyTheme resets the static currentTab to 0.
      this.applyTheme();
      return this.rootView;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      ((PullableListViewWithControl)this.listView).setCanPullDown(false);
      ((PullableListViewWithControl)this.listView).setCanPullUp(false);
      // The adapter has to be in place before loadLocalMusic below, because loadLocalMusicData
      // returns early when getListAdapter gives null.
      this.listView.setAdapter(this.createAdapter());
      this.listView.setOnScrollListener(this.scrollListener);
      // Each tab has its own query, so each keeps its own page.
      this.localQuery = new TrackQuery(true, MediaScanner.countAudioFiles(), 1, 2);
      this.singerQuery = new TrackQuery(true, 50, 1, 0);
      this.specialQuery = new TrackQuery(true, 50, 1, 1);
      // The title tab is the starting tab, so its list is loaded straight away and the others wait
      // until they are selected.
      this.tabIndex = 0;
      this.loadLocalMusic();
   }

   @Override
   public void initViews() {
      this.resources = WAApplication.instance.getResources();
      this.backButton = (Button)this.rootView.findViewById(R.id.vback);
      this.titleView = (TextView)this.rootView.findViewById(R.id.vtitle);
      this.moreButton = (ImageView)this.rootView.findViewById(R.id.vmore);
      this.moreButton.setImageResource(R.drawable.select_icon_menu_search);
      // 0 is View.VISIBLE. Elsewhere in this class 8 is View.GONE and 4 is View.INVISIBLE.
      this.moreButton.setVisibility(0);
      this.emptyView = (TextView)this.rootView.findViewById(R.id.emtpy_textview);
      this.tabLayout = (LinearLayout)this.rootView.findViewById(R.id.tabhost_layout);
      this.tabLayout.setVisibility(0);
      this.tabGroup = (RadioGroup)this.rootView.findViewById(R.id.radiogroup);
      this.localRadio = (RadioButton)this.rootView.findViewById(R.id.radio_one);
      this.singerRadio = (RadioButton)this.rootView.findViewById(R.id.radio_two);
      this.specialRadio = (RadioButton)this.rootView.findViewById(R.id.radio_three);
      this.folderRadio = (RadioButton)this.rootView.findViewById(R.id.radio_four);
      this.localRadio.setText(this.resources.getString(R.string.msc_mobile_loc_music));
      this.singerRadio.setText(this.resources.getString(R.string.msc_mobile_loc_singer));
      this.specialRadio.setText(this.resources.getString(R.string.msc_mobile_loc_special));
      this.folderRadio.setText(this.resources.getString(R.string.msc_mobile_loc_folder));
      // When the folder tab is off, its radio button is GONE, so it takes no room in the tab strip
      // and cannot be checked.
      if(this.folderTabEnabled) {
         this.folderRadio.setVisibility(0);
      } else {
         this.folderRadio.setVisibility(8);
      }

      this.initViews(this.rootView);
      this.titleView.setText(this.resources.getString(R.string.my_music_phone).toUpperCase());
      this.setEmptyText(this.rootView, this.resources.getString(R.string.txt_msg_search_empty));
      this.setEmptyVisible(false);
      this.imageLoader = new ImageLoader(this.getActivity());
      // Every image the adapter loads through this loader is requested at 120 by 120.
      this.imageLoader.setImageSize(120, 120);
      this.sidebarLayout = this.rootView.findViewById(R.id.rl_sidebar);
      this.sideBar = (SideBar)this.rootView.findViewById(R.id.sidrbar);
      this.sideDialog = (TextView)this.rootView.findViewById(R.id.dialog);
      this.sidebarLayout.setVisibility(0);
      this.sideBar.setSideTextColor(this.resources.getColor(R.color.white));
      // While a letter on the side bar is touched, this text view shows it. The letter-to-position
      // listener is installed later, by updateList and loadLocalMusicData.
      this.sideBar.setTextView(this.sideDialog);
      this.sideBar.setVisibility(0);
   }

   @Override
   public void bindListeners() {
      this.backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            FragmentHelper.popBackStack2(LocalMusicFragment.this.getActivity());
         }
      });
      this.moreButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Opens the search page in the R.id.vfrag container, with setSearching(false) applied
            // before the fragment is added.
            MyMusicSearchFragment searchFragment = new MyMusicSearchFragment();
            searchFragment.setSearching(false);
            FragmentHelper.addFragment(LocalMusicFragment.this.getActivity(), R.id.vfrag, searchFragment, true);
            FragmentHelper.onFragmentAttached(LocalMusicFragment.this.getActivity(), LocalMusicFragment.this);
         }
      });
      // Both callbacks finish at once, so any pull that reaches the layout just ends without
      // loading anything.
      this.refreshLayout.setOnRefreshListener(new PullToRefreshLayout.b_2() {
         @Override
         public void a(PullToRefreshLayout layout) {
            layout.refreshCompleted();
         }

         @Override
         public void b(PullToRefreshLayout layout) {
            layout.loadmoreCompleted();
         }
      });
      // Every tab change goes through onTabChecked, which either re-shows that tab's cached list
      // or starts a load.
      this.tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            LocalMusicFragment.this.onTabChecked(checkedId);
         }
      });
   }

   @Override
   public void applyTheme() {
      currentTab = 0;
      this.applyBackground();
   }

   private void applyBackground() {
      // The tab strip and the root get the same content background so they look like one surface.
      this.tabLayout.setBackgroundColor(this.resources.getColor(R.color.content_bg));
      this.rootView.setBackgroundColor(this.resources.getColor(R.color.content_bg));
   }

   private void onTabChecked(int checkedId) {
      // Each branch matches the checked id against one radio button. Only the title tab shows the
      // side bar; the others make it INVISIBLE, which hides it but keeps its space. A tab with a
      // non-empty cached list is re-shown through updateList; otherwise its loader runs and posts
      // the result itself.
      if(checkedId == this.localRadio.getId()) {
         this.sideBar.setVisibility(0);
         this.tabIndex = 0;
         currentTab = 0;
         if(this.localItems != null && this.localItems.size() > 0) {
            this.updateList(this.tabIndex, this.localItems);
         } else {
            this.loadLocalMusic();
         }
      } else if(checkedId == this.singerRadio.getId()) {
         this.sideBar.setVisibility(4);
         this.tabIndex = 1;
         currentTab = 1;
         if(this.singerItems == null || this.singerItems.size() <= 0) {
            // The early return skips updateList, because the loader posts the list once the worker
            // finishes.
            this.loadSingers();
            return;
         }

         this.updateList(this.tabIndex, this.singerItems);
      } else if(checkedId == this.specialRadio.getId()) {
         this.sideBar.setVisibility(4);
         this.tabIndex = 2;
         currentTab = 2;
         if(this.specialItems == null || this.specialItems.size() <= 0) {
            this.loadSpecials();
            return;
         }

         this.updateList(this.tabIndex, this.specialItems);
      } else if(checkedId == this.folderRadio.getId()) {
         this.sideBar.setVisibility(4);
         this.tabIndex = 3;
         currentTab = 3;
         if(this.folderItems == null || this.folderItems.size() <= 0) {
            this.loadFolders();
            return;
         }

         this.updateList(this.tabIndex, this.folderItems);
      }

   }

   private void loadSingers() {
      // The wait dialog is shown on the caller's thread. The MediaScanner query and the sorting
      // then run on a new thread, so the UI thread is not blocked.
      WAApplication.instance.showLoading(this.getActivity(), true, this.getString(R.string.pleasewait));
      (new Thread(new Runnable() {
         @Override
         public void run() {
            LocalMusicFragment.this.loadSingersData();
         }
      })).start();
   }

   /**
    * Runs on the worker thread. If singerItems already holds entries, items is that same list, so
    * the new page is appended to it in place. For example, 50 cached entries plus a page of 20
    * gives 70 entries, the whole list is re-sorted by artist, and the page moves from 2 to 3.
    */
   private void loadSingersData() {
      this.stopImageLoading();
      final MusicListAdapter adapter = this.getListAdapter();
      // Without an adapter there is nowhere to show results, so nothing is queried and no page is
      // used up.
      if(adapter == null) {
         return;
      }

      Collection<AlbumInfo> tracks = MediaScanner.browseTracks(this.singerQuery);
      List<AlbumInfo> items = new ArrayList<>();
      if(this.singerItems != null && this.singerItems.size() > 0) {
         items = this.singerItems;
      }

      if(tracks != null) {
         items.addAll(tracks);
         // Pinyin keys for the new artists are cached before sorting, so the comparator can use
         // them instead of falling back to PinyinComparator.
         this.cacheSortKeys(this.singerQuery, tracks);
      }

      Comparator<AlbumInfo> comparator = this.createArtistComparator();
      if(comparator != null) {
         // The artist comparator compares cached keys ignoring case when both names have one;
         // otherwise it compares the raw artist names with PinyinComparator.
         Collections.sort(items, comparator);
      }

      this.singerItems = items;
      // page moves on only after a non-empty page, so an empty or null page is asked for
      // again on the next load.
      if(tracks != null && tracks.size() > 0) {
         this.singerQuery.page++;
      }

      adapter.setLoading(false);
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            WAApplication.instance.showLoading(LocalMusicFragment.this.getActivity(), false, (String)null);
            // Read when the runnable runs on the handler's thread, so it sees the list as last
            // assigned by the worker.
            List<AlbumInfo> shownItems = LocalMusicFragment.this.singerItems;
            adapter.setMode(LocalMusicFragment.this.tabIndex);
            // assignIndexLetters picks the field from tabIndex; on this tab it is the artist,
            // which gives each entry the initial the side bar uses.
            adapter.setItems(LocalMusicFragment.this.assignIndexLetters(shownItems));
            adapter.notifyDataSetChanged();
            adapter.setLoading(false);
            if(LocalMusicFragment.this.refreshLayout != null) {
               LocalMusicFragment.this.refreshLayout.loadmoreCompleted();
            }
            // An empty or null list shows the empty-search text instead of a blank list.
            if(shownItems != null && shownItems.size() > 0) {
               LocalMusicFragment.this.setEmptyVisible(false);
            } else {
               LocalMusicFragment.this.setEmptyVisible(true);
            }

         }
      });
   }

   private void loadFolders() {
      WAApplication.instance.showLoading(this.getActivity(), true, this.getString(R.string.pleasewait));
      (new Thread(new Runnable() {
         @Override
         public void run() {
            // A new query is built on the worker thread each time, so every folder load starts
            // from the query's first page.
            LocalMusicFragment.this.folderQuery = new FolderQuery(true, 0, 1);
            LocalMusicFragment.this.loadFoldersData();
         }
      })).start();
   }

   private void loadFoldersData() {
      this.stopImageLoading();
      // Folders come from MediaScanner.loadTracks with a FolderQuery, not browseTracks. The tracks
      // are grouped into folders afterwards by renameDuplicates.
      Collection<AlbumInfo> tracks = MediaScanner.loadTracks(this.folderQuery);
      WAApplication.instance.showLoading(this.getActivity(), false, (String)null);
      this.onFoldersLoaded(tracks);
   }

   private void onFoldersLoaded(final Collection<AlbumInfo> tracks) {
      // filterNewItems drops tracks already in allItems before grouping, so loading the same
      // tracks again does not raise folder counts twice.
      List<AlbumInfo> folders = this.renameDuplicates(tracks);
      if(folders == null) {
         if(this.handler != null) {
            this.handler.post(new Runnable() {
               @Override
               public void run() {
                  if(LocalMusicFragment.this.folderItems != null && LocalMusicFragment.this.folderItems.size() > 0) {
                     LocalMusicFragment.this.setEmptyVisible(false);
                  } else {
                     LocalMusicFragment.this.setEmptyVisible(true);
                  }

                  MusicListAdapter adapter = LocalMusicFragment.this.getListAdapter();
                  if(adapter != null) {
                     adapter.setMode(LocalMusicFragment.this.tabIndex);
                     adapter.setItems((List<AlbumInfo>)null);
                     adapter.notifyDataSetChanged();
                  }
               }
            });
         }

      } else {
         // folders is either the existing folderItems list, grown in place, or a new list when
         // folderItems was empty.
         this.folderItems = folders;
         // As on the other tabs, the page moves on only after a non-empty result.
         if(tracks != null && tracks.size() > 0) {
            this.folderQuery.page++;
         }

         if(this.handler != null) {
            this.handler.post(new Runnable() {
               @Override
               public void run() {
                  MusicListAdapter adapter = LocalMusicFragment.this.getListAdapter();
                  if(adapter != null) {
                     LocalMusicFragment.this.refreshLayout.loadmoreCompleted();
                     adapter.setLoading(false);
                     adapter.setMode(LocalMusicFragment.this.tabIndex);
                     // Unlike the other tabs, this list goes to the adapter without
                     // assignIndexLetters; the side bar is hidden on this tab.
                     adapter.setItems(LocalMusicFragment.this.folderItems);
                     adapter.notifyDataSetChanged();
                     if(LocalMusicFragment.this.folderItems != null && LocalMusicFragment.this.folderItems.size() > 0) {
                        LocalMusicFragment.this.setEmptyVisible(false);
                     } else {
                        LocalMusicFragment.this.setEmptyVisible(true);
                     }

                  }
               }
            });
         }

      }
   }

   // Merges new tracks into the folder list: a track of a known folder raises that folder's count,
   // a new folder whose name is taken gets a numeric suffix until the name is free.
   private List<AlbumInfo> renameDuplicates(Collection<AlbumInfo> tracks) {
      // Each new track object also serves as the folder entry. label tells which folder it belongs
      // to, title2 is its display name, and volume is the folder's track count. For example, with
      // folders [label A "Music"], a track with label B and title2 "Music" hits the name clash and
      // is renamed "Music1". The rescan finds no clash, so the track is added as "Music1" with
      // volume raised by one. A second label B track is first renamed to "Music1" by the same
      // clash, then the rescan matches label B and raises that folder's volume.
      List<AlbumInfo> newItems = this.filterNewItems(tracks);
      List<AlbumInfo> folders = new ArrayList<>();
      // Merges happen in place: when folderItems has entries, they are changed and appended to
      // directly.
      if(this.folderItems != null && this.folderItems.size() > 0) {
         folders = this.folderItems;
      }

      if(newItems != null && newItems.size() > 0) {
         for(int i = 0; i < newItems.size(); ++i) {
            AlbumInfo item = newItems.get(i);
            if(item != null) {
               DeviceStatus folder = (DeviceStatus)item;
               String name = folder.title2;
               int suffix = 0;
               boolean done = false;

               // Each pass scans the whole folder list. A rename restarts the scan under the new
               // name; a label match or a clean scan ends the loop. Each rename raises the suffix,
               // and the list is finite, so a free name is always reached.
               while(!done) {
                  boolean merged = false;
                  boolean renamed = false;

                  for(int j = 0; j < folders.size(); ++j) {
                     AlbumInfo existingItem = folders.get(j);
                     if(existingItem == null) {
                        continue;
                     }

                     DeviceStatus existing = (DeviceStatus)existingItem;
                     // Within one entry the label is checked before the name. A folder whose
                     // display name matches but whose label differs therefore causes a rename, not
                     // a merge.
                     if(folder.label.equals(existing.label)) {
                        ++existing.volume;
                        merged = true;
                        break;
                     }

                     if(name.equals(existing.title2)) {
                        ++suffix;
                        name = folder.title2 + suffix;
                        renamed = true;
                        break;
                     }
                  }

                  if(renamed) {
                     continue;
                  }

                  // A track that matched no folder label starts a new folder under the first free
                  // name, counting itself through its own volume.
                  if(!merged) {
                     ++folder.volume;
                     folder.title2 = name;
                     folders.add(item);
                  }

                  done = true;
               }
            }
         }
      }

      return folders;
   }

   /**
    * Same flow as loadSingers, for the album tab: the wait dialog is shown on the caller's thread
    * and the query runs on a new one.
    */
   private void loadSpecials() {
      WAApplication.instance.showLoading(this.getActivity(), true, this.getString(R.string.pleasewait));
      (new Thread(new Runnable() {
         @Override
         public void run() {
            LocalMusicFragment.this.loadSpecialsData();
         }
      })).start();
   }

   /**
    * Runs on the worker thread and appends the page to specialItems in place, as loadSingersData
    * does. The difference is that it sorts and takes index letters by album name.
    */
   private void loadSpecialsData() {
      this.stopImageLoading();
      final MusicListAdapter adapter = this.getListAdapter();
      if(adapter == null) {
         return;
      }

      Collection<AlbumInfo> tracks = MediaScanner.browseTracks(this.specialQuery);
      List<AlbumInfo> items = new ArrayList<>();
      if(this.specialItems != null && this.specialItems.size() > 0) {
         items = this.specialItems;
      }

      if(tracks != null) {
         items.addAll(tracks);
         this.cacheSortKeys(this.specialQuery, tracks);
      }

      // Despite its name, this comparator orders by the album field, which matches this query's
      // album sort keys.
      Comparator<AlbumInfo> comparator = this.createSingerComparator();
      if(comparator != null) {
         Collections.sort(items, comparator);
      }

      this.specialItems = items;
      if(tracks != null && tracks.size() > 0) {
         this.specialQuery.page++;
      }

      adapter.setLoading(false);
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            WAApplication.instance.showLoading(LocalMusicFragment.this.getActivity(), false, (String)null);
            List<AlbumInfo> shownItems = LocalMusicFragment.this.specialItems;
            adapter.setMode(LocalMusicFragment.this.tabIndex);
            adapter.setItems(LocalMusicFragment.this.assignIndexLetters(shownItems));
            adapter.notifyDataSetChanged();
            adapter.setLoading(false);
            if(LocalMusicFragment.this.refreshLayout != null) {
               LocalMusicFragment.this.refreshLayout.loadmoreCompleted();
            }
            if(shownItems != null && shownItems.size() > 0) {
               LocalMusicFragment.this.setEmptyVisible(false);
            } else {
               LocalMusicFragment.this.setEmptyVisible(true);
            }

         }
      });
   }

   /**
    * Builds the playback settings with fixed values, then hands the whole list and the tapped
    * index to PlaybackService.playQueue. The list, not only the single entry, is what gets queued.
    */
   protected void playTrackList(int position, List<AlbumInfo> items) {
      org.teleal.cling.support.b.a.b.g.a_2 playInfo = new org.teleal.cling.support.b.a.b.g.a_2();
      playInfo.j = org.teleal.cling.support.b.a.e.a_2.b;
      playInfo.k = org.teleal.cling.support.b.a.e.a_2.b;
      playInfo.l = "";
      playInfo.r = false;
      PlaybackService.playQueue(playInfo, items, position, new Object[0]);
   }

   /**
    * Opens the options dialog for the tapped entry. The artist option is enabled only when the
    * artist is non-null, not blank, and not "<UNKNOWN>" in any letter case. For example, "  " and
    * "<unknown>" disable it, while "Unknown" keeps it enabled. The album option follows the same
    * rule on the album field.
    */
   public void onItemClicked(int position, List<AlbumInfo> items) {
      this.showSongs(items, position);
      this.setCollectOptionEnabled(false);
      this.updateFavoriteOption();
      AlbumInfo item = items.get(position);
      boolean visible;
      if(item.artist != null && !item.artist.toUpperCase().equals("<UNKNOWN>") && item.artist.trim().length() != 0) {
         visible = true;
      } else {
         visible = false;
      }

      this.setArtistOptionEnabled(visible);
      if(item.album != null && !item.album.toUpperCase().equals("<UNKNOWN>") && item.album.trim().length() != 0) {
         visible = true;
      } else {
         visible = false;
      }

      this.setAlbumOptionEnabled(visible);
      this.showOptionsDialog(this.listView);
   }

   /**
    * A tap on an entry opens the options dialog. The action depends on tabIndex: tab 0 plays the
    * list; tab 1 opens AlbumDetailFragment with the entry's artist; tab 2 opens
    * ArtistDetailFragment with the entry's album; tab 3 opens the folder with the ids of its
    * tracks. Each branch also sets the static currentTab.
    */
   private MusicListAdapter createAdapter() {
      final MusicListAdapter adapter = new MusicListAdapter(this.getActivity());
      adapter.setImageLoader(this.imageLoader);
      adapter.setSongClickListener(new MusicListAdapter.SongClickListener() {
         @Override
         public void onClick(int position, List<AlbumInfo> items) {
            LocalMusicFragment.this.onItemClicked(position, items);
         }
      });
      adapter.setSongActionListener(new MusicListAdapter.SongActionListener() {
         @Override
         public void onAction(int position, List<AlbumInfo> items) {
            if(LocalMusicFragment.this.tabIndex == 0) {
               LocalMusicFragment.currentTab = 0;
               LocalMusicFragment.this.playTrackList(position, items);
            } else if(LocalMusicFragment.this.tabIndex == 1) {
               LocalMusicFragment.currentTab = 1;
               AlbumDetailFragment albumFragment = new AlbumDetailFragment();
               albumFragment.setAlbumName(items.get(position).artist);
               FragmentHelper.addFragment(LocalMusicFragment.this.getActivity(), R.id.vfrag, albumFragment, true);
               FragmentHelper.onFragmentAttached(LocalMusicFragment.this.getActivity(), LocalMusicFragment.this);
            } else if(LocalMusicFragment.this.tabIndex == 2) {
               LocalMusicFragment.currentTab = 2;
               ArtistDetailFragment artistFragment = new ArtistDetailFragment();
               artistFragment.setArtistName(items.get(position).album);
               FragmentHelper.addFragment(LocalMusicFragment.this.getActivity(), R.id.vfrag, artistFragment, true);
               FragmentHelper.onFragmentAttached(LocalMusicFragment.this.getActivity(), LocalMusicFragment.this);
            } else if(LocalMusicFragment.this.tabIndex == 3) {
               LocalMusicFragment.currentTab = 3;
               AlbumInfo folder = items.get(position);
               MyMusicItem folderFragment = new MyMusicItem();
               // The folder fragment gets its data before the activity check, so a detached
               // fragment builds it but returns without adding it.
               folderFragment.setData(folder, LocalMusicFragment.this.getSongTitlesOf(((DeviceStatus)folder).label));
               if(LocalMusicFragment.this.getActivity() == null) {
                  return;
               }

               FragmentHelper.addFragment(LocalMusicFragment.this.getActivity(), R.id.vfrag, folderFragment, true);
               FragmentHelper.onFragmentAttached(LocalMusicFragment.this.getActivity(), LocalMusicFragment.this);
            }
         }
      });
      return adapter;
   }

   /**
    * Returns the sourceId, as a string, of every track in allItems whose label equals the given
    * one, in the order they were added. For example, three tracks in folder "/a" with sourceIds 5,
    * 7 and 9 give ["5","7","9"]. With no match, or an empty allItems, it returns an empty list.
    */
   private List<String> getSongTitlesOf(String label) {
      List<String> ids = new ArrayList<>();
      if(this.allItems != null && this.allItems.size() > 0) {
         for(int i = 0; i < this.allItems.size(); ++i) {
            DeviceStatus item = (DeviceStatus)this.allItems.get(i);
            if(item.label.equals(label)) {
               ids.add("" + item.sourceId);
            }
         }

         return ids;
      } else {
         return ids;
      }
   }

   private MusicListAdapter getListAdapter() {
      if(this.listView == null) {
         return null;
      } else {
         // ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are
         // added, so the real MusicListAdapter is unwrapped from it. The result is null only
         // before the list view exists or after onDestroy has cleared it.
         return this.listView.getAdapter() instanceof HeaderViewListAdapter?(MusicListAdapter)((HeaderViewListAdapter)this.listView.getAdapter()).getWrappedAdapter():(MusicListAdapter)this.listView.getAdapter();
      }
   }

   /**
    * Re-shows a cached list without querying MediaScanner. The work is posted to the handler
    * because adapter and view changes must happen on its thread. The side-bar listener is
    * installed again each time, bound to the adapter current at that moment.
    */
   private void updateList(final int mode, final List<AlbumInfo> items) {
      if(this.handler != null) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               WAApplication.instance.showLoading(LocalMusicFragment.this.getActivity(), false, (String)null);
               final MusicListAdapter adapter = LocalMusicFragment.this.getListAdapter();
               if(adapter != null) {
                  if(items != null && items.size() > 0) {
                     LocalMusicFragment.this.emptyView.setVisibility(8);
                  } else {
                     LocalMusicFragment.this.emptyView.setVisibility(0);
                  }

                  adapter.setMode(mode);
                  LocalMusicFragment.this.sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                     @Override
                     public void onTouchingLetterChanged(String letter) {
                        Log.i("SIDE_BAR", letter);
                        if(!StringUtils.isBlank(letter)) {
                           // The first character of the touched letter is looked up as a section.
                           // -1 means no entry has that initial, so the list does not move;
                           // otherwise it jumps to the position and then scrolls smoothly to it.
                           int position = adapter.getPositionForSection(letter.charAt(0));
                           if(position != -1) {
                              LocalMusicFragment.this.listView.setSelection(position);
                              LocalMusicFragment.this.listView.smoothScrollToPosition(position);
                           }
                        }
                     }
                  });
                  // Index letters are worked out again on every re-show, because
                  // assignIndexLetters reads the current tabIndex.
                  adapter.setItems(LocalMusicFragment.this.assignIndexLetters(items));
                  adapter.notifyDataSetChanged();
               }
            }
         });
      }
   }

   /**
    * The loader exists only after initViews, so before that, and after a load has already cleared
    * it, there is nothing to cancel.
    */
   private void stopImageLoading() {
      if(this.imageLoader != null) {
         this.imageLoader.cancelAll();
      }

   }

   /**
    * Orders entries by title. When both titles have a key in sortKeyCache, the keys are compared
    * ignoring case; otherwise the raw titles go to PinyinComparator.
    */
   protected Comparator<AlbumInfo> createTitleComparator() {
      return new Comparator<AlbumInfo>() {
         @Override
         public int compare(AlbumInfo first, AlbumInfo second) {
            String firstKey = LocalMusicFragment.sortKeyCache.get(first.title);
            String secondKey = LocalMusicFragment.sortKeyCache.get(second.title);
            if(firstKey != null && secondKey != null) {
               return firstKey.compareToIgnoreCase(secondKey);
            } else {
               return PinyinComparator.compare(first.title, second.title);
            }
         }
      };
   }

   protected Comparator<AlbumInfo> createSingerComparator() {
      return new Comparator<AlbumInfo>() {
         @Override
         public int compare(AlbumInfo first, AlbumInfo second) {
            String firstKey = LocalMusicFragment.sortKeyCache.get(first.album);
            String secondKey = LocalMusicFragment.sortKeyCache.get(second.album);
            if(firstKey != null && secondKey != null) {
               return firstKey.compareToIgnoreCase(secondKey);
            } else {
               return PinyinComparator.compare(first.album, second.album);
            }
         }
      };
   }

   protected Comparator<AlbumInfo> createArtistComparator() {
      return new Comparator<AlbumInfo>() {
         @Override
         public int compare(AlbumInfo first, AlbumInfo second) {
            String firstKey = LocalMusicFragment.sortKeyCache.get(first.artist);
            String secondKey = LocalMusicFragment.sortKeyCache.get(second.artist);
            if(firstKey != null && secondKey != null) {
               return firstKey.compareToIgnoreCase(secondKey);
            } else {
               return PinyinComparator.compare(first.artist, second.artist);
            }
         }
      };
   }

   // Caches a sort key for the name the query sorts by: 2 = title, 0 = artist, 1 = album.
   private void cacheSortKeys(TrackQuery query, Collection<AlbumInfo> tracks) {
      // Names already in the cache are skipped. For a new name, a key stored earlier through
      // PinyinDao is used first; otherwise the key is computed with CipherUtil.toPinyin and saved,
      // so later runs need no conversion. A null key is neither saved nor cached, so that name is
      // tried again on the next load.
      for(AlbumInfo track : tracks) {
         if(query != null && track != null) {
            String name = null;
            // The mode of the query decides which of the three name fields is cached for every
            // track in the batch.
            int sortField = query.mode;
            if(sortField == 2) {
               name = track.title;
            } else if(sortField == 0) {
               name = track.artist;
            } else if(sortField == 1) {
               name = track.album;
            }

            if(name != null && !sortKeyCache.containsKey(name)) {
               String sortKey = PinyinDao.getPinyin(name);
               if(sortKey == null) {
                  sortKey = CipherUtil.toPinyin(name, "");
                  if(sortKey != null) {
                     PinyinDao.savePinyin(name, sortKey);
                  }
               }

               if(sortKey != null) {
                  sortKeyCache.put(name, sortKey);
               }
            }
         }
      }

   }

   private void loadLocalMusic() {
      // Same pattern as the other tab loaders: the wait dialog is shown on the caller's thread and
      // the query runs on a new one.
      WAApplication.instance.showLoading(this.getActivity(), true, this.getString(R.string.pleasewait));
      (new Thread(new Runnable() {
         @Override
         public void run() {
            LocalMusicFragment.this.loadLocalMusicData();
         }
      })).start();
   }

   /**
    * Unlike the artist and album loaders, this one does not cancel image loading first. It appends
    * a copy of the page instead of the returned collection, and it creates localItems only on the
    * first non-null page.
    */
   private void loadLocalMusicData() {
      final MusicListAdapter adapter = this.getListAdapter();
      if(adapter == null) {
         return;
      } else {
         Collection<AlbumInfo> tracks = MediaScanner.browseTracks(this.localQuery);
         if(tracks != null) {
            List<AlbumInfo> items = new ArrayList<>();
            items.addAll(tracks);
            if(this.localItems == null) {
               this.localItems = items;
            } else {
               this.localItems.addAll(items);
            }

            this.cacheSortKeys(this.localQuery, tracks);
         }

         Comparator<AlbumInfo> comparator = this.createTitleComparator();
         // The null check covers a first query that returns null, which leaves localItems unset
         // and the empty text shown.
         if(comparator != null && this.localItems != null) {
            Collections.sort(this.localItems, comparator);
         }

         if(tracks != null && tracks.size() > 0) {
            this.localQuery.page++;
         }

         this.handler.post(new Runnable() {
            @Override
            public void run() {
               WAApplication.instance.showLoading(LocalMusicFragment.this.getActivity(), false, (String)null);
               if(LocalMusicFragment.this.refreshLayout != null) {
                  LocalMusicFragment.this.refreshLayout.loadmoreCompleted();
               }
               List<AlbumInfo> shownItems = LocalMusicFragment.this.localItems;
               if(shownItems != null && shownItems.size() > 0) {
                  LocalMusicFragment.this.setEmptyVisible(false);
               } else {
                  LocalMusicFragment.this.setEmptyVisible(true);
               }

               adapter.setMode(LocalMusicFragment.this.tabIndex);
               List<AlbumInfo> indexedItems = LocalMusicFragment.this.assignIndexLetters(shownItems);
               // The title tab is the only one with a visible side bar, so its listener is
               // installed here as well as in updateList.
               LocalMusicFragment.this.sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                  @Override
                  public void onTouchingLetterChanged(String letter) {
                     Log.i("SIDE_BAR", letter);
                     if(!StringUtils.isBlank(letter)) {
                        int position = adapter.getPositionForSection(letter.charAt(0));
                        if(position != -1) {
                           LocalMusicFragment.this.listView.setSelection(position);
                           LocalMusicFragment.this.listView.smoothScrollToPosition(position);
                        }
                     }
                  }
               });
               adapter.setItems(indexedItems);
               adapter.setLoading(false);
               adapter.notifyDataSetChanged();
            }
         });
      }
   }

   /**
    * Returns null for null input; otherwise it returns the tracks whose url matches no entry in
    * allItems, and appends them to allItems. Each candidate is checked with a linear scan of
    * allItems, so the cost grows with the batch size times the history size.
    */
   private List<AlbumInfo> filterNewItems(Collection<AlbumInfo> tracks) {
      if(tracks == null) {
         return null;
      } else {
         List<AlbumInfo> candidates = new ArrayList<>(tracks);
         List<AlbumInfo> newItems = new ArrayList<>();

         for(int i = 0; i < candidates.size(); ++i) {
            AlbumInfo candidate = candidates.get(i);
            int size = this.allItems.size();
            boolean known = false;

            for(int j = 0; j < size; ++j) {
               AlbumInfo existing = this.allItems.get(j);
               if(existing != null && ((DeviceStatus)candidate).url.equals(((DeviceStatus)existing).url)) {
                  known = true;
                  break;
               }
            }

            if(!known) {
               newItems.add(candidate);
            }
         }

         this.allItems.addAll(newItems);
         return newItems;
      }
   }

   /**
    * Changes each entry in place, setting its display name to the title and its initial from the
    * first letter of a pinyin form of the tab's field. For example, a pinyin form starting with
    * "b" gives "B"; one starting with "1", an empty one or a null one gives "#". The returned list
    * is new, but it holds the same objects.
    */
   private List<AlbumInfo> assignIndexLetters(List<AlbumInfo> items) {
      if(items == null) {
         return null;
      } else {
         List<AlbumInfo> indexedItems = new ArrayList<>();

         for(int i = 0; i < items.size(); ++i) {
            AlbumInfo item = items.get(i);
            item.displayName = items.get(i).getTitle();
            String sortName = "";
            switch(this.tabIndex) {
            case 0:
               sortName = CipherUtil.toPinyin(items.get(i).getTitle());
               break;
            case 1:
               sortName = CipherUtil.toPinyin(items.get(i).getArtist());
               break;
            case 2:
               sortName = CipherUtil.toPinyin(items.get(i).getAlbum());
               break;
            case 3:
               // Only the folder tab reads title2, so only folder entries need to be DeviceStatus
               // instances.
               sortName = CipherUtil.toPinyin(((DeviceStatus)items.get(i)).title2);
               break;
            default:
               break;
            }

            String letter = sortName == null || sortName.isEmpty() ? "" : sortName.substring(0, 1).toUpperCase();
            if(letter.matches("[A-Z]")) {
               item.setInitial(letter.toUpperCase());
            } else {
               item.setInitial("#");
            }

            indexedItems.add(item);
         }

         return indexedItems;
      }
   }

   /**
    * Posted to the handler. If the adapter already shows entries and the title tab is active, it
    * is handed localItems again as they are. The empty text then follows whether the adapter had
    * entries at all.
    */
   private void refreshLocalList() {
      if(this.handler != null) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               MusicListAdapter adapter = LocalMusicFragment.this.getListAdapter();
               if(adapter != null) {
                  if(adapter.getItems() != null && adapter.getItems().size() > 0) {
                     if(LocalMusicFragment.this.tabIndex == 0) {
                        adapter.setLoading(false);
                        adapter.setItems(LocalMusicFragment.this.localItems);
                        adapter.notifyDataSetChanged();
                     }

                     LocalMusicFragment.this.setEmptyVisible(false);
                  } else {
                     LocalMusicFragment.this.setEmptyVisible(true);
                  }

               }
            }
         });
      }
   }

   @Override
   public void update(Observable observable, Object message) {
      if(message instanceof EventMessage) {
         if(((EventMessage)message).getType() == EventType.TYPE_FRAGMENT_HIDE) {
            this.refreshLocalList();
            return;
         }
      } else if(message instanceof ThemeManager.ThemeChangedEvent) {
         this.onDataChanged();
         return;
      }

   }

   @Override
   public void onDataChanged() {
   }
}
