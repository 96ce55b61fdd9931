/*
 * Lists playlists. Each onResume shows a loading indicator and asks MusicLoader for the playlists.
 * The callback keeps the full source list, sends the filtered list to the handler to build the
 * adapter, and starts a background thread that fills in each entry's cover URI. Tapping a row
 * opens a tracks screen filtered to that row's label.
 */
package com.galsaza.custom.ihome.localmusic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.SongListAdapter;
import com.galsaza.custom.ihome.callback.ListLoadCallback;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.custom.ihome.command.MusicLoader;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.status.DeviceStatus;
import com.galsaza.view.SideBar;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends LocalMusicBaseFragment{
    private View rootView;

    private ListView listView;
    private SongListAdapter adapter;

    private View sidebarLayout;
    private SideBar sideBar;
    private TextView dialogText;

    /**
     * Unfiltered list from the latest load, read on item click to gather entries for a label; it
     * stays null until the first onLoaded.
     */
    private List<AlbumInfo> sourceList = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_local_music_folders, null);
        }

        initViews();
        initListeners();


        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setTitle(rootView, WAApplication.instance.getString(R.string.Playlists).toUpperCase());
        return rootView;
    }

    private void initViews(){
        listView = (ListView) rootView.findViewById(R.id.list_view);

        sidebarLayout = rootView.findViewById(R.id.rl_sidebar);
        // The letter sidebar stays hidden in this screen, though its listener is still wired
        // below.
        sidebarLayout.setVisibility(View.GONE);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        dialogText = (TextView) rootView.findViewById(R.id.dialog);
    }
    private void initListeners(){
        setupSearchButton(rootView);

        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            // Scrolls the list to the first entry for the touched letter
            @Override
            public void onTouchingLetterChanged(String filterStr) {
                // Blank letters are ignored, and findPositionByLetter returning -1 means no entry
                // starts with that letter, so the list does not move.
                if(StringUtils.isBlank(filterStr)) return;
                int index = adapter.findPositionByLetter(filterStr.charAt(0));
                if (index != -1){
                    listView.setSelection(index);
                    listView.smoothScrollToPosition(index);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                LocalMusicTracksFragment frag = new LocalMusicTracksFragment();
                // index is the position in the adapter's current list; that item's label decides
                // which sourceList entries collectValues passes on as the tracks filter.
                AlbumInfo item = (AlbumInfo) adapter.getSongs().get(index);
                frag.setFilter(item, MusicLoader.getInstance().collectValues(sourceList, ((DeviceStatus) item).label));
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    /**
     * Created without an explicit Looper, so it is bound to the looper of the thread that
     * constructs the fragment; message 1 carries the filtered list and swaps in a new adapter.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    adapter = new SongListAdapter(getActivity(), (List<AlbumInfo>) msg.obj);
                    listView.setAdapter(adapter);
                    break;
            }
        }
    };

    /**
     * Holds the list whose cover URIs computeSortKeys fills; each load replaces it with the new
     * filtered list.
     */
    List<AlbumInfo> items = new ArrayList<AlbumInfo>();

    final ListLoadCallback dataCallback = new ListLoadCallback() {

        @Override
        public void onLoaded(final List<AlbumInfo> filteredList, final List<AlbumInfo> sourceList) {
            PlaylistFragment.this.sourceList = sourceList;
            WAApplication.instance.showLoading(getActivity(), false, null);

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = filteredList;
            // The adapter is built through the handler rather than here so the list view is
            // touched on the handler's thread.
            handler.sendMessage(msg);

            // items is the same list object sent in the message, so the cover URIs set on it later
            // belong to the entries the adapter was given.
            items = filteredList;
            // 获取专辑封面
            computeSortKeys();
        }

        @Override
        public void onError(String error) {
            // On error only the loading indicator is hidden; the list keeps whatever adapter it
            // had.
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a tracks screen reloads the playlists.
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
        MusicLoader.getInstance().loadPlaylists(dataCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills albumArtUri for each entry of items on a new thread, then posts a refresh. Message 1
     * was queued before this thread starts, so on the same handler the adapter is set before the
     * posted refresh runs.
     */
    private void computeSortKeys(){
        new Thread(new Runnable(){

            @Override
            public void run(){
                for (int i = 0; i < items.size(); i++){
                    items.get(i).albumArtUri = MediaUtils.getCoverUrl(items.get(i));
                }

                handler.post(new Runnable(){

                    @Override
                    public void run(){
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
