/*
 * Abstract footer bar showing the current device's name, its track line, a play button and a cover
 * image over a blurred background. It refreshes from two paths. One is a BroadcastReceiver that
 * subclasses register through registerPlaybackReceiver; it re-runs init. The other is
 * PlayerUpdateNotifier events: album events rewrite the text on the handler, while cover events
 * scale and blur the background on a shared thread pool and then post the result back through the
 * handler. PlayerBarClickListener toggles playback on the current device and forces the predicted
 * state onto it so the button changes at once. Subclasses must call bindViews before
 * setClickListener and must provide handler, or observer events are dropped.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.api.iheart.IHeartAccountStore;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerState;
import com.galsaza.model.c.PlayStatusEvent;
import com.galsaza.model.c.PlayerUpdateNotifier;
import com.galsaza.model.c.UpdateType;
import com.galsaza.model.iheart.ExplicitSetting;
import com.galsaza.model.iheart.station.StationItem;
import com.galsaza.model.menu.MusicSourceManager;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.images.ImageResourceLoader;
import com.galsaza.view.pagesmsccontent.iheart.IHeartAccountFragment;
import com.galsaza.view.pagesmsccontent.iheart.dialog.ErrorDialogHelper;
import com.views.view.images.ImageBlur;
import config.AppConfig;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PlayerBarFragment extends BaseFragment implements Observer {
    protected ImageView   albumImage;
    protected ImageView   playButton;
    protected TextView    titleView;
    protected TextView    singerView;
    protected RelativeLayout footerLayout;

    Resources resources;
    /**
     * Static cached thread pool shared by every bar instance; it creates threads on demand and
     * reuses idle ones.
     */
    private static ExecutorService executor = java.util.concurrent.Executors.newCachedThreadPool();
    /**
     * Not assigned in this class. While it is null, update drops every event, and runnables posted
     * to it run on its Looper's thread, which must be the UI thread to touch views.
     */
    protected Handler handler;
    BroadcastReceiver receiver;
    PlayerBarClickListener clickListener;

    /**
     * Guards registerPlaybackReceiver and unregisterPlaybackReceiver so the receiver is registered
     * at most once and is only unregistered while registered.
     */
    boolean receiverRegistered;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerUpdateNotifier.getInstance().addObserver(this);
        // Created here, so registerPlaybackReceiver must not be called before onCreate; any of the
        // four broadcast actions simply re-reads the current device.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                init();
            }
        };
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run before setClickListener, whose playButton and footerLayout would otherwise still be
     * null. It ends by filling the views from the current device.
     */
    protected void bindViews(View view) {
        resources = WAApplication.instance.getResources();
        albumImage = (ImageView) view.findViewById(R.id.vsong_album);
        playButton = (ImageView) view.findViewById(R.id.vsong_play);
        titleView = (TextView) view.findViewById(R.id.vsong_title);
        singerView = (TextView) view.findViewById(R.id.vsong_singer);
        footerLayout = (RelativeLayout) view.findViewById(R.id.vfooter);

        init();
    }

    /**
     * Keeps the listener in clickListener, which is how onClick reaches the subclass's
     * onControlClick and onFooterClick. albumImage is not wired here, so its branch in onClick
     * runs only if a subclass attaches the listener to it.
     */
    public void setClickListener(PlayerBarClickListener listener) {
        clickListener = listener;

        playButton.setOnClickListener(listener);
        footerLayout.setOnClickListener(listener);
    }

    /**
     * Inner non-static class, because onClick compares the clicked view with this fragment's
     * playButton, albumImage and footerLayout and reads its resources.
     */
    abstract class PlayerBarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // With no current device every tap is ignored, including footer taps.
            DeviceItem curItem = WAApplication.instance.currentDevice;
            if (curItem == null) {
                return;
            }

            PlayerState playerState = curItem.playerState;
            if (view == playButton) {
                DeviceItem deviceItem = WAApplication.instance.currentDevice;
                if (deviceItem != null) {
                    // The throttle drops rapid repeat taps. start is reached only after
                    // isExpired passes.
                    if (!deviceItem.playerState.statusThrottle.isExpired())
                        return;
                    deviceItem.playerState.statusThrottle.start();
                }

                // playStatus holds the predicted next state. It is written back by
                // setPlayStatusForced so the UI reacts before the device reports its real state.
                String playStatus = playerState.getPlayStatus();
                // Live stations are checked before the status branches, so they are never paused:
                // PLAYING becomes a stop (STOPPED), and any other status restarts the queue from
                // index 0 (TRANSITIONING).
                if (AppConfig.iHeartEnabled && playerState.getTrackUri().equals("iHeartRadio")
                        && playerState.albumInfo instanceof StationItem
                        && ((StationItem)playerState.albumInfo).description.toUpperCase().equals("LIVE")) {
                    if (playStatus.equals("PLAYING")) {
                        WAApplication.instance.getCurrentService().stop();
                        playStatus = "STOPPED";
                    } else {
                        WAApplication.instance.getCurrentService().playQueue("CurrentQueue", 0);
                        playStatus = "TRANSITIONING";
                    }
                } else if (playStatus.equals("STOPPED")) {
				// A stopped, non-live station is restarted from the queue rather than resumed. A
				// setting value of "0" shows the dialog and returns before any state change; "1"
				// restarts the queue. A null setting or any other value sends nothing and leaves
				// STOPPED, which is still forced and redrawn below.
				if (AppConfig.iHeartEnabled && playerState.getTrackUri().equals("iHeartRadio")
						&& playerState.albumInfo instanceof StationItem
						&& ! ((StationItem)playerState.albumInfo).description.toUpperCase().equals("LIVE")) {
					IHeartAccountStore iHeartAccountStore = IHeartAccountStore.getInstance();
					ExplicitSetting explicitSetting = iHeartAccountStore.getExplicitSetting();
					if (explicitSetting != null && explicitSetting.value.equals("0")) { // none explicit content
                        Log.i("IHEART_NEW", "底部播放时判断Explicit Content");
						showExplicitContentDialog(resources.getString(R.string.explicit_content_restricted), resources.getString(R.string.explicit_content_restricted_detaile),
								resources.getString(R.string.cancel), resources.getString(R.string.settings_item_002));
                        return;
					} else if (explicitSetting != null && explicitSetting.value.equals("1")) { // allow explicit content
                        WAApplication.instance.getCurrentService().playQueue("CurrentQueue", 0);
                        playStatus = "TRANSITIONING";
					}
				} else {
                    // Any other stopped source simply resumes playback.
                    WAApplication.instance.getCurrentService().play();
                    playStatus = "PLAYING";
				}
                } else if (playStatus.equals("PLAYING")) {
                    WAApplication.instance.getCurrentService().pause();
                    playStatus = "PAUSED_PLAYBACK";
                } else if (playStatus.equals("PAUSED_PLAYBACK")) {

                    // Resuming a paused non-live station is blocked only by the "0" setting. A
                    // null setting or any other value falls through to play.
                    if (AppConfig.iHeartEnabled && playerState.getTrackUri().equals("iHeartRadio")
                            && playerState.albumInfo instanceof StationItem
                            && ! ((StationItem)playerState.albumInfo).description.toUpperCase().equals("LIVE")) {
                        IHeartAccountStore iHeartAccountStore = IHeartAccountStore.getInstance();
                        ExplicitSetting explicitSetting = iHeartAccountStore.getExplicitSetting();
                        if (explicitSetting != null && explicitSetting.value.equals("0")) { // none explicit content
                            Log.i("IHEART_NEW", "底部播放时判断Explicit Content");
                            showExplicitContentDialog(resources.getString(R.string.explicit_content_restricted), resources.getString(R.string.explicit_content_restricted_detaile),
                                    resources.getString(R.string.cancel), resources.getString(R.string.settings_item_002));
                            return;
                        }
                    }

                    WAApplication.instance.getCurrentService().play();
                    playStatus = "PLAYING";
                }

                // A status matching none of the branches, for example TRANSITIONING, sends no
                // command and is written back unchanged.
                playerState.setPlayStatusForced(playStatus);
                updatePlayButton(playStatus);
                if (clickListener != null)
                    clickListener.onControlClick(view);
            } else if (view == albumImage) {
                if (clickListener != null) {
                    clickListener.onControlClick(view);
                    footerLayout.performClick();
                }
            } else if (view == footerLayout) {
                // While a non-live station is stopped, footer taps are swallowed and onFooterClick
                // is not called.
                if (AppConfig.iHeartEnabled && playerState.getTrackUri().equals("iHeartRadio")
                        && playerState.albumInfo instanceof StationItem
                        && ! ((StationItem)playerState.albumInfo).description.toUpperCase().equals("LIVE")
                        && playerState.getPlayStatus().equals("STOPPED")) {
                    return;
                }

                if (clickListener != null)
                    clickListener.onFooterClick(view);
            }
        }

        public abstract void onControlClick(View view);


        public abstract void onFooterClick(View view);
    }

    /**
     * Confirm opens IHeartAccountFragment in the vfrag container on the back stack, so Back
     * returns to the previous page; both buttons dismiss the dialog.
     */
    private void showExplicitContentDialog(String title, String text, String left, String right) {
        ErrorDialogHelper.show(getActivity(), title, text, left, right, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                ErrorDialogHelper.dismiss();
            }

            @Override
            public void onConfirm() {
                IHeartAccountFragment fragment = new IHeartAccountFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
                ErrorDialogHelper.dismiss();
            }
        });
    }

    /** Shows the current speaker's track and play state. */
    private void init() {
        // Returns early until bindViews has set titleView, so receiver calls that arrive earlier
        // are harmless.
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null && titleView != null) {
            updateTitleAndSinger(device);
            updatePlayButton(device.playerState.getPlayStatus());
        }
    }


    protected void registerPlaybackReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();

            // These action strings must match the broadcast senders character for character, and
            // two of them end in a space.
            filter.addAction("play status update");
            filter.addAction("album info update ");
            filter.addAction("album cover update ");
            filter.addAction("update load place holder");
            // Needs an attached activity; getActivity returning null here would throw.
            getActivity().registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }

    protected void unregisterPlaybackReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    private PlayerState getCurrentPlayerItem() {
        DeviceItem curDevice = WAApplication.instance.currentDevice;
        if (curDevice != null) {
            return curDevice.playerState;
        }

        return null;
    }

    /**
     * Mapping: a null or empty status, or no current device, shows the cvtpaused icon. PLAYING
     * shows a play icon, using the station variant for live stations. STOPPED, PAUSED_PLAYBACK and
     * every other status show mymusic_pause.
     */
    private void updatePlayButton(String status) {
        if (playButton == null) {
            return;
        }

        if (status==null || status.length()<=0) {
            playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
        }
        else {
            PlayerState playerState = getCurrentPlayerItem();
            if(playerState==null)
            {
                playButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
                return;
            }

            boolean iheart = playerState.getTrackUri().equals("iHeartRadio");
            if (status.equals("STOPPED")) {
                playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            } else if (status.equals("PLAYING")) {
                if (AppConfig.iHeartEnabled && iheart && playerState.albumInfo instanceof StationItem && ((StationItem)playerState.albumInfo).description.toUpperCase().equals("LIVE")) {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_niheartradio_play);
                } else {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                }
            } else if (status.equals("PAUSED_PLAYBACK")) {
                playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            } else {
                playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
            }
        }
    }

    private void refreshAlbumInfo(DeviceItem deviceItem) {
        updateTitleAndSinger(deviceItem);
        // Runs after every album-info event, once the text is updated.
        MusicSourceManager.getInstance().notifyFragmentHide();
    }

    private void updateTitleAndSinger(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return;
        }

        // The top line is the device name, then the ssid when the name is empty, then an empty
        // string.
        String title = deviceItem.name;
        if (StringUtils.isEmpty(title)) {
            title = deviceItem.ssid;
            if (StringUtils.isEmpty(title)) {
                title = "";
            }
        }

        titleView.setText(title);
        PlayerState curItem = deviceItem.playerState;
        if (curItem == null || curItem.albumInfo == null) {
            singerView.setText("");
            return;
        }

        // The second line is "<album> - <artist>"; a null album title drops the prefix and keeps
        // only the artist.
        title = curItem.albumInfo.title == null ? "" : curItem.albumInfo.title + " - ";
        String source = curItem.getTrackUri();
        String singer = curItem.albumInfo.artist;
        // When this static check on the track source passes and the network is available, the
        // artist is replaced by the title_tune string.
        if (org.teleal.cling.support.b.a.e.b_2.c(source) && NetworkUtils.isNetworkAvailable()) {
            singer = this.getString(R.string.title_tune);
        }
        title += singer;
        // Example: an album titled "" and an artist "" give " - ", which trims to "-", so the
        // no-song-info text is shown instead.
        if (title.trim().equals("-")) {
            title = WAApplication.instance.getString(R.string.dev_no_song_infos);
        }
        singerView.setText(title);
    }


    private int getDefaultCoverRes() {
        // Stays -1 when there is no current device, and that value is what gets passed to
        // setImageWithFallback.
        int res = -1;
        PlayerState curItem = getCurrentPlayerItem();
        if (curItem == null) {
            return res;
        }

        if (AppConfig.iHeartEnabled && curItem.getTrackUri().equals("iHeartRadio"))
            res = R.drawable.iheart_artwork;
        else res = R.drawable.global_images;
        return res;
    }

    /**
     * Synchronized on the fragment; it runs on whatever thread the notifier uses, so view work is
     * posted to handler.
     */
    public synchronized void update(Observable observable, Object data) {
        if (data instanceof PlayStatusEvent) {
            final PlayStatusEvent event = (PlayStatusEvent) data;
            if (event.getType() == UpdateType.TYPE_UPDATE_ALBUMINFO) {
                if (handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-reads currentDevice when the runnable runs rather than when the event
                        // arrives.
                        refreshAlbumInfo(WAApplication.instance.currentDevice);
                    }
                });

            }

            // Only cover events continue, and only after bindViews has found both views.
            if (event.getType() != UpdateType.TYPE_UPDATE_COVER_COMMON_BLURBG
                    || albumImage == null
                    || footerLayout == null)
                return;

            if (handler == null)
                return;

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The event data must be an Object[] whose element 0 is the cover bitmap and
                    // element 1 is the prepared background bitmap; either may be null.
                    Object[] pics = (Object[]) event.getData();

                    final Bitmap d = (Bitmap) pics[0];
                    final Bitmap readyBluredBP = (Bitmap) pics[1];
                    Bitmap blueBitmap = null;

                    try {
                        if (readyBluredBP != null) {
                            // Scales to the footer's measured size and then blurs with radius 65.
                            // A footer that has not been measured yet has size 0, and
                            // createScaledBitmap then throws; catching Throwable covers that case
                            // as well as OutOfMemoryError, and leaves blueBitmap null.
                            blueBitmap = Bitmap.createScaledBitmap(readyBluredBP, footerLayout.getMeasuredWidth(), footerLayout.getMeasuredHeight(), false);
                            blueBitmap = ImageBlur.blur(blueBitmap, 65, false);
                        }
                    } catch (Throwable e) {
                        // catch OutOfMemoryError
                        e.printStackTrace();
                    }

                    final Bitmap bp = readyBluredBP;
                    final Bitmap bluePic = blueBitmap;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // No background bitmap means default artwork and the default footer
                            // background. Otherwise the cover is shown, and the footer gets the
                            // blurred image, or the unscaled one if blurring failed.
                            if (readyBluredBP == null) {
                                int defImgRes = getDefaultCoverRes();
                                ImageResourceLoader.setImageWithFallback(albumImage, getActivity(), defImgRes);
                                ImageResourceLoader.setBackgroundWithFallback(footerLayout, R.drawable.icon_btm_common_bg);
                            } else {
                                albumImage.setImageBitmap(d);
                                if (bluePic == null) {
                                    footerLayout.setBackgroundDrawable(new BitmapDrawable(bp));
                                } else {
                                    footerLayout.setBackgroundDrawable(new BitmapDrawable(bluePic));
                                }
                            }
                        }
                    });

                }
            });
        }
    }
}
