/*
 * Browses TuneIn's directory one level per page. initViews asks BrowseProxy for the page's url and
 * puts the returned children into the BrowseAdapter. bindListeners makes link rows open a new
 * TuneInFragment on their url, and makes audio rows fetch their details and play the result. The
 * page registers with PlayerUpdateNotifier, redraws its rows when notified, and unregisters in
 * onDestroy. A new page shows the top categories until setUrl gives another url and title.
 */
package com.galsaza.view.pagesmsccontent.tunein;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.browse.BrowseProxy;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.c.PlayerUpdateNotifier;
import com.galsaza.service.PlaybackService;
import com.galsaza.tunein.browse.BrowseAdapter;
import com.galsaza.tunein.browse.BrowseItem;
import com.galsaza.tunein.browse.RadioTimeUrls;
import com.galsaza.view.pagesmsccontent.BaseFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import org.teleal.cling.support.b.a.b.g.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The TuneIn page of the music-services menu: a list of TuneIn's directory, its categories
 * (RadioTimeUrls.browseUrl) first. A link row opens its own list as the next page; an audio row's
 * station plays on the speaker (BrowseProxy.loadDetail gives its stream), and the playing one is
 * highlighted.
 */
public class TuneInFragment extends BaseFragment {
    private String url = RadioTimeUrls.browseUrl;
    private String title = "TuneIn";
    private BrowseAdapter adapter;
    private final Handler handler = new Handler();

    /**
     * Must be called before the view is built, since initViews reads url and title.
     */
    public void setUrl(String url, String title) {
        this.url = url;
        this.title = title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_tunein;
    }

    @Override
    public void initViews() {
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(title);
        adapter = new BrowseAdapter(getActivity());
        adapter.setHideMore(true);
        // Only the top-level page uses the main display type; deeper pages keep the adapter's
        // default.
        if (url.equals(RadioTimeUrls.browseUrl)) {
            adapter.setDisplayType(BrowseAdapter.ViewType.TYPE_MAIN);
        }
        ((ListView) rootView.findViewById(R.id.vlist)).setAdapter(adapter);
        BrowseProxy.browse(url, new BrowseProxy.BrowseCallback() {
            @Override
            public void onResult(String result, BrowseItem item) {
                adapter.setItems(item.children);
            }

            @Override
            public void onError(Throwable error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.ihr_load_failed));
                    }
                });
            }
        });
    }

    @Override
    public void bindListeners() {
        ((ListView) rootView.findViewById(R.id.vlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the adapter's current items, as set by the last browse reply.
                BrowseItem item = adapter.getItems().get(position);
                // Rows whose type is neither link nor audio do nothing when tapped.
                if ("link".equals(item.itemType)) {
                    TuneInFragment page = new TuneInFragment();
                    // The row's text becomes the next page's title.
                    page.setUrl(item.url, item.text);
                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, page, true);
                } else if ("audio".equals(item.itemType)) {
                    BrowseProxy.loadDetail(item, new BrowseProxy.ItemCallback() {
                        @Override
                        public void onResult(String result, AlbumInfo station) {
                            play(station);
                        }
                    });
                }
            }
        });
        // Paired with deleteObserver in onDestroy; without that, the notifier would keep calling
        // update on a destroyed page.
        PlayerUpdateNotifier.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        PlayerUpdateNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Plays a one-station queue from its first entry. The station's title and the label "TuneIn"
     * are set on the queue object, and PlaybackService.playQueue then gets it with a list holding
     * only the station.
     */
    private void play(AlbumInfo station) {
        a_2 queue = new a_2();
        queue.j = station.title;
        queue.k = "TuneIn";
        List<AlbumInfo> songs = new ArrayList<AlbumInfo>();
        songs.add(station);
        PlaybackService.playQueue(queue, songs, 0, new Object[0]);
    }

    /** The playing title may have changed: the highlight follows it. */
    @Override
    public void update(Observable observable, Object data) {
        // Posted through the handler so the adapter is touched only on the thread the handler
        // belongs to.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
