/*
 * Loads albums once the activity is created and shows a please-wait indicator until MusicSearch
 * answers through albumListener. Results go to setTracks; errors leave the list empty with the
 * play and preset buttons disabled.
 */
package com.galsaza.view.pagesmsccontent.library.albums;

import android.os.Bundle;

import com.galsaza.api.MusicSearch;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.MusicListFragment;

import java.util.List;

public class AlbumListFragment extends MusicListFragment {
	
	final MusicSearch.SearchCallback albumListener = new MusicSearch.SearchCallback(){

		@Override
		public void onPagedResult(List<AlbumInfo> albums, int total) {
		}

		@Override
		public void onResult(final List<AlbumInfo> albums) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			
			// Without a handler the loading indicator is hidden, but the list is never updated.
			if(handler == null){
				return;
			}
			
			handler.post(new Runnable(){
				@Override
				public void run() {
					// An empty or null result shows the empty state, yet both buttons are still
					// enabled and the list still goes to setTracks.
					if(albums == null || albums.size() <= 0){
						setEmptyVisible(true);
					}
					playButton.setEnabled(true);
					presetButton.setEnabled(true);
					setTracks(albums);
				}
			});
		}

		@Override
		public void onError(Throwable error) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			setEmptyVisible(true);
			playButton.setEnabled(false);
			presetButton.setEnabled(false);
			// Any exception from building or showing the toast is ignored.
			try{
				WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getResources().getString(R.string.error_no_albums));
			}catch(Exception e){
				
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadAlbums();
	}
	
	private void loadAlbums(){
		// With no list view nothing is fetched, and the empty state is shown instead.
		if(listView == null){
			setEmptyVisible(true);
			return;
		}
		
		String text = getActivity().getString(R.string.pleasewait);
		WAApplication.instance.showLoading(getActivity(), true, text);
		MusicSearch.fetchSongList(source, albumListener);
	}
	
	@Override
	public void onTracksLoaded(final int subVendorId, final List<AlbumInfo> albums){
		showSongs(albums, subVendorId);
		
		// All option settings are made before showOptionsDialog is called on listView.
		setCollectOptionEnabled(false);
		
		updateFavoriteOption();
		
		setArtistOptionEnabled(true);
		
		setAlbumOptionEnabled(false);
		
		showOptionsDialog(listView);
	}

}
