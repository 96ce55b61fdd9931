/*
 * Lists the tracks of one phone music folder and starts playback from a tapped track. setData must
 * come first: initViews reads the folder for the title, and loadTracks reads the ids on a
 * background thread. Those ids are looked up through MediaScanner, and the result is posted to the
 * adapter through a Handler. A tap builds a play queue and hands the adapter's list and position
 * to PlaybackService.
 */
package com.galsaza.view.pagesmsccontent.mymusic.folder;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.adapter.music.MusicListAdapter2;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.status.DeviceStatus;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import org.ixletra.media.MediaScanner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * One folder of the phone's music: its tracks (read by their MediaStore ids) under the folder's
 * name; a tap plays the folder from that track.
 */
public class MyMusicItem extends BaseContentFragment {

    private AlbumInfo folder;

    /**
     * Empty until setData, and must not be null when the view is built, as loadTracks copies it
     * into a set.
     */
    private List<String> trackIds = new ArrayList<String>();

    private MusicListAdapter2 adapter;

    /**
     * Made with the constructing thread's looper; loadTracks posts through it so the adapter is
     * updated on that thread and not on the worker.
     */
    private final Handler handler = new Handler();

    public void setData(AlbumInfo folder, List<String> trackIds) {
        this.folder = folder;
        this.trackIds = trackIds;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; returning to the page reuses the views and does not load the tracks again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_music_folder, null);
            initViews();
            // bindListeners needs the adapter created in initViews, so this order matters.
            bindListeners();
            loadTracks();
        }
        return rootView;
    }

    @Override
    public void initViews() {
        TextView titleView = (TextView) rootView.findViewById(R.id.vtitle);
        // Only a DeviceStatus folder has a title here; any other folder leaves it empty.
        titleView.setText(folder instanceof DeviceStatus ? ((DeviceStatus) folder).title2 : "");
        adapter = new MusicListAdapter2(getActivity());
        ((ListView) rootView.findViewById(R.id.vlist)).setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        ((Button) rootView.findViewById(R.id.vback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });
        adapter.setOnItemActionListener(new MusicListAdapter2.OnItemActionListener() {
            @Override
            public void onItemAction(int position, List<AlbumInfo> list) {
                org.teleal.cling.support.b.a.b.g.a_2 queue = new org.teleal.cling.support.b.a.b.g.a_2();
                queue.j = org.teleal.cling.support.b.a.e.a_2.b;
                queue.k = org.teleal.cling.support.b.a.e.a_2.b;
                queue.l = "";
                queue.r = false;
                // Plays the tapped list, starting at the tapped position.
                PlaybackService.playQueue(queue, list, position, new Object[0]);
            }
        });
    }

    private void loadTracks() {
        new Thread() {
            @Override
            public void run() {
                // The set drops duplicate ids, so each track is looked up once.
                final List<AlbumInfo> tracks = MediaScanner.getTracksByIds(new HashSet<String>(trackIds));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(tracks);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }
}
