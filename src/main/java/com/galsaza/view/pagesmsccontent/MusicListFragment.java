/*
 * Lists the tracks of one album or source under a header with a banner image, a play button and a
 * preset button. Callers set the album with bindTrack and the list contents with setTracks;
 * setTracks posts to the UI thread and then refreshes the play icon and the empty state. The play
 * button pauses or resumes the current device when its track is in this list, and otherwise starts
 * the whole list from the top. Tapping an item's action starts the list at that position. The
 * preset button opens a PlaylistMenu for the list.
 */
package com.galsaza.view.pagesmsccontent;

import config.AppConfig;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.adapter.music.MusicListAdapter2;
import com.galsaza.api.image.ImageLoader;
import com.galsaza.albumart.AlbumArtLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueRequest;
import com.galsaza.model.PlayerState;
import com.galsaza.model.menu.EventMessage;
import com.galsaza.model.menu.EventType;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.pagesmsccontent.images.ImageEffects;
import com.galsaza.view.pagesmsccontent.images.ImageResourceLoader;
import com.galsaza.view.pagesmsccontent.menu.PlaylistMenu;

import java.util.List;
import java.util.Observable;

public class MusicListFragment extends BaseContentFragment {
	public ListView listView = null;
	public View headerView = null;
	public TextView titleView = null;
	public Button backButton = null;
	public Button moreButton = null;
	public ImageView headerBg = null;
	public ImageView playButton = null;
	public ImageView presetButton = null;

	public Handler handler = new Handler();
	private Resources resources = null;

	public String title = "";
	public String source = "";
	
	private AlbumInfo track = null;
	public ImageLoader imageLoader = null;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.frag_content_base;
	}
	
	/**
	 * title is read in initViews and track in onActivityCreated and playList, so this must be
	 * called before those run.
	 */
	public void bindTrack(AlbumInfo track, boolean isAlbumSource, String source) {
		this.track = track;
		if(isAlbumSource) {
			this.title = track.album;
		} else {
			this.title = track.title;
		}
		this.source = source;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.imageLoader = new ImageLoader(this.getActivity());
		// The header image is loaded at WAApplication.instance.index wide and the header dimension
		// high.
		imageLoader.setImageSize(WAApplication.instance.index,
					(int) getResources().getDimension(
							R.dimen.ttpod_header_height));

		final ImageLoader.ImageLoadCallback loadCB = new ImageLoader.ImageLoadCallback() {
			@Override
			public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
				ImageEffects.setScaledBitmapAsync(imageView, bitmap);
			}

			@Override
			public void onDefaultImage(ImageView imageView,
					int defaultImageResource) {
				ImageResourceLoader.setImageWithFallback(imageView,
						getActivity(),
						defaultImageResource);
			}
		};

		// The header was added in initViews before this, so getAdapter() here wraps the adapter in
		// a HeaderViewListAdapter.
		this.listView.setAdapter(this.createAdapter());

		imageLoader.displayImage(this.track, headerBg,
				R.drawable.global_banner,
				loadCB);
	}

	@Override
	public void initViews() {
		resources = WAApplication.instance.getResources();
		listView = (ListView) rootView.findViewById(R.id.vlist);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);

		titleView.setText(this.title.toUpperCase());
		
		moreButton.setVisibility(View.INVISIBLE);

		this.headerView = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.item_favorite_head_layout, null);

		headerView.setLayoutParams(new AbsListView.LayoutParams(
				WAApplication.instance.index,
				WAApplication.instance.index * 2 / 5));
		this.headerBg = (ImageView) headerView
				.findViewById(R.id.vhead_favorite_bg);
		this.playButton = (ImageView) this.headerView.findViewById(R.id.vplay);
		this.presetButton = (ImageView) this.headerView.findViewById(R.id.vpreset);
		
		this.playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				togglePlayback();
			}
		});

		this.presetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				playList();
			}
		});

		this.listView.addHeaderView(this.headerView);

		this.setEmptyVisible(true);
		setEmptyText(rootView, getString(R.string.my_music_no_songs_label));
	}

	private void playList() {
		MusicListAdapter2 adapter = this.getAdapter();
		if (adapter == null) {
			return;
		}
		List<AlbumInfo> playList = adapter.getData();
		// An empty or missing list opens no menu.
		if (playList == null || playList.size() <= 0) {
			return;
		}
		
		final PlayQueueRequest playRequest = new PlayQueueRequest();
		
		// When the bound track has no art URI, one is resolved and written back onto the track, so
		// later calls reuse it.
		if(track.albumArtUri == null || track.albumArtUri.length() <= 0) {
			new AlbumArtLoader();
			track.albumArtUri = AlbumArtLoader.resolveArtUrl(track);
		}
		
		playRequest.context = this.getActivity(); 
		playRequest.anchorView = this.rootView;
		playRequest.albumId = 0;
		playRequest.url = "";
		playRequest.title = this.title;
		playRequest.startIndex = 0;
		playRequest.totalCount = 0;
		playRequest.coverUrl = track.albumArtUri;
		playRequest.tracks = playList;
		// Adding createId() to the title keeps the key distinct across requests that share a
		// title.
		playRequest.key = this.title + PlayQueueRequest.createId();
		playRequest.source = org.teleal.cling.support.b.a.e.a_2.d;
		playRequest.editable = false;

		new PlaylistMenu().show(playRequest);
	}
	
	@Override
	public void bindListeners() {
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragmentHelper.popBackStack2(MusicListFragment.this.getActivity());
			}
		});
	}

	private boolean isCurrentTrackInList() {
		DeviceItem cDevice = WAApplication.instance.currentDevice;
		if (cDevice == null) {
			return false;
		}
		PlayerState state = cDevice.playerState;
		
		MusicListAdapter2 adapter = this.getAdapter();
		if (adapter == null) {
			return false;
		}
		List<AlbumInfo> mPlayList = adapter.getData();
		boolean result = false;
		// Returns on the first entry whose title, album and artist all equal the device's current
		// track. The device's albumInfo and those three fields must be non-null, and so must the
		// adapter data.
		for (int i = 0; i < mPlayList.size(); ++i) {
			AlbumInfo info = mPlayList.get(i);
			if (state.albumInfo.title.equals(info.title)
					&& state.albumInfo.album.equals(info.album)
					&& state.albumInfo.artist.equals(info.artist)) {
				result = true;

				break;
			}
		}
		return result;
	}

	private void togglePlayback() {
		DeviceItem cDevice = WAApplication.instance.currentDevice;
		if (cDevice == null) {
			return;
		}

		PlayerState state = cDevice.playerState;
		if (isCurrentTrackInList()) {
			String currentStatus = state.getPlayStatus();
			String newStatus = currentStatus;
			// STOPPED and PAUSED_PLAYBACK both start playback, and PLAYING pauses. Any other
			// status leaves newStatus unchanged, yet it is still written back and the icon is
			// still redrawn.
			if (currentStatus.equals("STOPPED")) {
				WAApplication.instance.getCurrentService().play();
				newStatus = "PLAYING";
			} else if (currentStatus.equals("PLAYING")) {
				WAApplication.instance.getCurrentService().pause();
				newStatus = "PAUSED_PLAYBACK";
			} else if (currentStatus.equals("PAUSED_PLAYBACK")) {
				WAApplication.instance.getCurrentService().play();
				newStatus = "PLAYING";
			}
			// Writes the expected status into the device's PlayerState right away, so
			// refreshPlayState shows it without waiting.
			state.setPlayStatusForced(newStatus);
			this.updatePlayIcon(newStatus);
		} else {
			MusicListAdapter2 adapter = this.getAdapter();
			if (adapter == null) {
				return;
			}

			org.teleal.cling.support.b.a.b.g.a_2 cTrackInfo = new org.teleal.cling.support.b.a.b.g.a_2();
			cTrackInfo.j = this.title;
			cTrackInfo.k = org.teleal.cling.support.b.a.e.a_2.d;
			cTrackInfo.l = "";
			cTrackInfo.r = false;

			// When the device's current track is not in this list, the whole list is queued from
			// index 0 and the player panel opens.
			PlaybackService.playQueue(cTrackInfo, adapter.getData(), 0, new Object[0]);
			showPlayerPanel();
		}
	}
	
	private void updatePlayIcon(String status) {
		// PLAYING shows the mymusic_play drawable, while STOPPED and PAUSED_PLAYBACK show the
		// pause drawable; any other status leaves the icon as it is.
		if (status.equals("STOPPED")) {
			this.playButton
					.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}
		else if (status.equals("PLAYING")) {
			this.playButton
					.setBackgroundResource(R.drawable.select_icon_mymusic_play);
		}
		else if (status.equals("PAUSED_PLAYBACK")) {
			this.playButton
					.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
		}
	}

	@Override
	public void applyTheme() {
		if (AppConfig.hidePreset) {
			this.presetButton.setVisibility(View.GONE);
		} else {
			this.presetButton.setVisibility(View.VISIBLE);
		}
		
		this.applyBackgroundColor();
	}

	@SuppressWarnings("deprecation")
	private void applyBackgroundColor() {
		RelativeLayout contentLayout = (RelativeLayout) rootView.findViewById(R.id.vcontent);
		contentLayout.setBackgroundColor(this.resources.getColor(R.color.content_bg));
		rootView.setBackgroundColor(this.resources.getColor(R.color.content_bg));
	}
	
	private MusicListAdapter2 createAdapter() {
		MusicListAdapter2 adapter = new MusicListAdapter2(this.getActivity());

		adapter.setOnItemClickListener(new MusicListAdapter2.OnItemClickListener() {
			@Override
			public void onItemClick(int position, List<AlbumInfo> list) {
				// A plain item click is handed to onTracksLoaded, whose body here is empty.
				MusicListFragment.this.onTracksLoaded(position, list);
			}
		});
		adapter.setOnItemActionListener(new MusicListAdapter2.OnItemActionListener() {
			@Override
			public void onItemAction(int position, List<AlbumInfo> list) {
				MusicListAdapter2 adapter = MusicListFragment.this.getAdapter();
				if (adapter == null) {
					return;
				}

				org.teleal.cling.support.b.a.b.g.a_2 track = new org.teleal.cling.support.b.a.b.g.a_2();
				track.j = MusicListFragment.this.title;
				track.k = org.teleal.cling.support.b.a.e.a_2.d;
				track.l = "";
				track.r = false;

				// An item action queues the full adapter data starting at the tapped position.
				PlaybackService.playQueue(track, adapter.getData(), position,
						new Object[0]);
				showPlayerPanel();
			}
		});
		return adapter;
	}

	public MusicListAdapter2 getAdapter() {
		if (this.listView == null) {
			return null;
		}

		// Once a header view is added, ListView wraps the adapter, so the real MusicListAdapter2
		// is taken from inside the wrapper. Before setAdapter this returns null.
		if (this.listView.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter wrapper = (HeaderViewListAdapter) this.listView
					.getAdapter();
			return (MusicListAdapter2) wrapper.getWrappedAdapter();
		} else {
			return (MusicListAdapter2) this.listView.getAdapter();
		}
	}

	public void setTracks(final List<AlbumInfo> tracks) {
		if (this.handler == null) {
			return;
		}
		// Posted so callers on any thread are safe for the adapter. If the adapter is not set yet,
		// the tracks are dropped.
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				MusicListAdapter2 adapter = MusicListFragment.this.getAdapter();

				if (adapter == null) {
					return;
				}
				adapter.setData(tracks);
				adapter.notifyDataSetChanged();
				
				MusicListFragment.this.refreshPlayState();
				MusicListFragment.this.updateEmptyState();
			}
		});
	}

	public void onTracksLoaded(int position,
			List<AlbumInfo> list) {
	}

	public void refreshPlayState() {
		MusicListAdapter2 adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		List<AlbumInfo> playList = adapter.getData();
		// For an empty list the icon is left as it is, but notifyDataSetChanged still runs; with
		// no current device the method returns before notifying.
		if (playList != null && playList.size() > 0) {
			// update play state
			DeviceItem cDevice = WAApplication.instance.currentDevice;
			if (cDevice == null) {
				return;
			}
			PlayerState state = cDevice.playerState;
			if (isCurrentTrackInList()) {
				updatePlayIcon(state.getPlayStatus());
			} else {
				updatePlayIcon("STOPPED");
			}
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// imageLoader is created in onActivityCreated, which runs before any onPause.
		this.imageLoader.cancelAll();
	}

	private void updateEmptyState() {
		if (handler == null) {
			return;
		}
		if(this.listView == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				int listItemCount = 0;
				ListAdapter adapter = listView.getAdapter();
				if (adapter != null) {
					listItemCount = adapter.getCount();
				}
				// The count includes the header row, so 1 means no tracks and shows the empty
				// view, while 1 header + 3 tracks = 4 hides it.
				if (listItemCount > 1) {
					setEmptyVisible(false);
				} else {
					setEmptyVisible(true);
				}
			}
		});
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof EventMessage) {
			final EventMessage message = (EventMessage) data;
			// Only TYPE_FRAGMENT_HIDE refreshes the play icon; other events are ignored.
			if (message.getType() == EventType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						MusicListFragment.this.refreshPlayState();
					}
				});
			}
		}
		
	}
}
