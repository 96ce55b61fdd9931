/*
 * Lists the tracks that MusicLoader.loadByKeyword returns for the title and mode set by the
 * opening screen, and a tap queues the whole list together with the tapped position. setTitle and
 * setMode take effect only if called before onActivityCreated, where the load starts. The loaded
 * list goes through assignSectionLetters, and the result is shared by the TrackListAdapter and
 * songs. A background thread then fills each entry's albumArtUri and posts a redraw, and the
 * sidebar jumps to the first row for a touched letter.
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
import com.galsaza.custom.ihome.adapter.TrackListAdapter;
import com.galsaza.custom.ihome.callback.ListCallback;
import com.galsaza.custom.ihome.cloud.PlaylistQueueHelper;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.custom.ihome.command.MusicLoader;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.SideBar;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicDetailFragment extends LocalMusicBaseFragment {
	
	private View rootView;
	private ListView listView;
	private TrackListAdapter adapter;
	private View sidebarLayout;
	private SideBar sideBar;
	private TextView dialog;
	List<AlbumInfo> songs = new ArrayList<>();
	/**
	 * Passed to loadByKeyword unchanged: the albums screen sends 3 and the artists screen sends 2.
	 */
	private int mode;
	
	// Search key word
	private String title = "";
	
	/**
	 * The value is both the search keyword and the heading shown in onCreateView.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView == null)
			rootView = inflater.inflate(R.layout.frag_ihome_local_music_detail, null);
		
		initViews();
		setupListeners();
		
		setBackIcon(rootView, R.drawable.global_back1_ihome);
		// This is the base-class overload that writes the heading into the view, not the
		// one-argument setter above.
		setTitle(rootView, title);
		
		return rootView;
	}
	
	private void initViews() {
		listView = (ListView) rootView.findViewById(R.id.list_view);
		sidebarLayout = rootView.findViewById(R.id.rl_sidebar);
		sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
		dialog = (TextView) rootView.findViewById(R.id.dialog);
		sideBar.setSideTextColor(WAApplication.resources.getColor(R.color.ihome_text_black));
	}
	
	private void setupListeners() {
		setupSearchButton(rootView);
		
		rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Blank strings are rejected before charAt(0), and touches before loading are
				// ignored while adapter is null.
				if(StringUtils.isBlank(s) || adapter == null) return;
				
				int position = adapter.findPositionByLetter(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
					listView.smoothScrollToPosition(position);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
				// The whole adapter list is passed together with the tapped position.
				PlaylistQueueHelper.addItemsToQueue(adapter.getTracks(), org.teleal.cling.support.b.a.e.a_2.b,
						org.teleal.cling.support.b.a.e.a_2.b, position);
				
				// Hide the loading indicator and refresh the list after a fixed delay
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						// Clearing suppressImageLoad before the redraw lets the rows load their
						// images.
						adapter.suppressImageLoad = false;
						adapter.notifyDataSetChanged();
					}
				}, 3000);
			}
		});
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
		MusicLoader loader = MusicLoader.getInstance();
		loader.loadByKeyword(title, mode, loadCallback);
	}
	
	final ListCallback loadCallback = new ListCallback() {
		
		@Override
		public void onListLoaded(List<AlbumInfo> items) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			Message m = Message.obtain();
			m.what = 1;
			// The list returned here replaces items before the message is built, so the adapter,
			// its letter lookup and songs all use it.
			items = MusicLoader.getInstance().assignSectionLetters(items, 1);
			m.obj = items;
			handler.sendMessage(m);
			songs = items;
			loadCoverArt();
		}
		
		@Override
		public void onError(String error) {
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	};
	
	/**
	 * Unlike the other list screens, no scroll listener is attached here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1) {
				adapter = new TrackListAdapter(getActivity(), (List<AlbumInfo>) msg.obj);
				listView.setAdapter(adapter);
			}
		};
	};
	
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Fills every entry's albumArtUri on a new thread, then posts one redraw through handler.
	 */
	private void loadCoverArt() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for(int i = 0; i < songs.size(); i++) {
					songs.get(i).albumArtUri = MediaUtils.getCoverUrl(songs.get(i));
				}
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
	
}
