package com.galsaza.view.pagesmsccontent.rhapsody;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.galsaza.api.image.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.rhapsody.TrackInfo;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;
import com.pulltorefresh.library.view.PTRListView;

/**
 * Base of the Napster (Rhapsody) pages: a content page with the Rhapsody set of song options
 * (option mode 1: "save to my music" goes to loadPlaylistInfo, option 1 to onMenuDelete, option
 * 3 to removeSelectedTrack), the page's list, and the speaker the page works for (its uuid keys
 * the Napster account, RhapsodyAccountStore). loadData runs once the page's activity is there.
 */
public class BaseFragment extends BaseContentFragment {
    protected Resources resources = WAApplication.instance.getResources();
    protected PTRListView listView;
    protected Handler handler = new Handler();
    /** Hides the loading notice once its timeout is over; null when none is pending. */
    private Runnable hideLoadingTask;
    /** The page picks an alarm's music (AlarmMusicSelectActivity) instead of playing it. */
    protected boolean alarmMode = false;
    protected String deviceUuid = WAApplication.instance.currentDevice == null ? "" : WAApplication.instance.currentDevice.uuid;

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    @Override
    protected int getOptionMode() {
        return 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onDestroy() {
        if (hideLoadingTask != null) {
            handler.removeCallbacks(hideLoadingTask);
            hideLoadingTask = null;
        }
        super.onDestroy();
    }

    protected void loadData() {
    }

    /** No speaker to play on. */
    protected boolean isPlaybackBlocked() {
        return WAApplication.instance.currentDevice == null;
    }

    /** Whether the speaker plays the Napster track of this id (its song id in the track's metadata). */
    protected boolean isCurrentTrack(String trackId) {
        AlbumInfo playing = WAApplication.instance.currentDevice == null ? null : WAApplication.instance.currentDevice.playerState.getAlbumInfo();
        return playing instanceof RhapsodyTrack && ((RhapsodyTrack) playing).songIdTag.equals(trackId);
    }

    /** The loading notice for at most timeout ms. */
    protected void showLoadingDialog(String message, boolean show, long timeout) {
        WAApplication.instance.showLoading(getActivity(), show, message);
        if (hideLoadingTask != null) {
            handler.removeCallbacks(hideLoadingTask);
        }
        hideLoadingTask = new Runnable() {
            @Override
            public void run() {
                hideLoadingTask = null;
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        };
        handler.postDelayed(hideLoadingTask, timeout);
    }

    protected void showEmptyView(View rootView, boolean show, String message) {
        setEmptyText(rootView, message);
        setEmptyVisible(show);
    }

    protected void loadImage(ImageView view, String url) {
        new ImageLoader(WAApplication.instance).display(url, view, R.drawable.global_images, null);
    }

    @Override
    public void onSavePlaylist() {
        loadPlaylistInfo();
    }

    @Override
    public void onOption1() {
        onMenuDelete();
    }

    @Override
    public void onOption3() {
        removeSelectedTrack();
    }

    /**
     * Hooks for the options of a track of another service (the phone's own music, Baidu, KKBOX,
     * Spotify), which a page of that service overrides; a Napster track changes none.
     */
    protected void androidHandleEnableMenu(TrackInfo track) {
    }

    protected void baiduHandleEnableMenu(TrackInfo track) {
    }

    protected void kkboxHandleEnableMenu(TrackInfo track) {
    }

    protected void spotifyHandleEnableMenu(TrackInfo track) {
    }

    /** The open options popup shows the options as they are now. */
    protected void notifyMenuChange() {
        if (optionsDialog != null) {
            optionsDialog.setOptions(optionItems);
        }
    }

    /** Saves the page's list into the member's playlist of the same name. */
    public void loadPlaylistInfo() {
    }

    public void onMenuDelete() {
    }

    /** Takes the track the options were shown for out of the page's playlist. */
    public void removeSelectedTrack() {
    }
}
