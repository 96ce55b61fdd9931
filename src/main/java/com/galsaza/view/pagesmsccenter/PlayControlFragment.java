/*
 * Shows the full-screen player controls for the app's current device and sends its commands. Each
 * view is drawn from the PlayerState held by WAApplication.instance.currentDevice: title, song
 * text, progress, volume, cover art, source icon and which buttons are enabled. Button presses,
 * seek-bar drags and volume drags go back to the device through its DeviceController. Updates
 * arrive three ways: PlayerUpdateNotifier observer callbacks, broadcasts caught while the fragment
 * is resumed, and refreshes on resume or when it becomes visible. These lead to refreshPlayerState
 * or a narrower update method, and most view work is posted to uiHandler. iHeartRadio stations get
 * their own layout through a Bundle message to uiHandler and their own favorite handling through
 * IHeartAccountStore and IHeartRadioApi. Cover art is looked up on a plain thread, blurred on the
 * executor pool, and handed back to the UI through uiHandler.
 */
package com.galsaza.view.pagesmsccenter;

import config.AppConfig;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.skin.DrawableUtils;
import com.views.view.CircleImageView;
import com.views.view.images.ImageBlur;
import com.galsaza.api.DeviceHttpRequest;
import com.galsaza.api.FavoriteManager;
import com.galsaza.api.iheart.IHeartAccountManager;
import com.galsaza.api.iheart.IHeartAccountStore;
import com.galsaza.config.flags.IHeartRadioApi;
import com.galsaza.utils.CoverCache;
import com.galsaza.api.image.ImageLoader;
import com.galsaza.albumart.AlbumArtLoader;
import com.galsaza.albumart.SharedAlbumArtLoader;
import com.galsaza.albumart.SongHolder;
import com.galsaza.api.like.SongLikeApi;
import com.galsaza.api.theme.ThemeManager;
import com.galsaza.api.vtuner.ActionCallback;
import com.galsaza.api.vtuner.CollectionApi;
import com.galsaza.api.vtuner.ItemsCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.http.ResponseHandler;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerState;
import com.galsaza.model.TimeFormatUtils;
import com.galsaza.model.TrackDetail;
import com.galsaza.model.f.IndexedModel;
import com.galsaza.model.flags.BitmaskUtils;
import com.galsaza.model.flags.FeatureFlags;
import com.galsaza.model.iheart.ExplicitSetting;
import com.galsaza.model.iheart.IHeartSkipLimit;
import com.galsaza.model.iheart.station.LoginItem;
import com.galsaza.model.iheart.station.StationItem;
import com.galsaza.model.c.PlayStatusEvent;
import com.galsaza.model.c.PlayerUpdateNotifier;
import com.galsaza.model.c.UpdateType;
import com.galsaza.model.volume.VolumeChangeEvent;
import com.galsaza.model.volume.VolumeChangeNotifier;
import com.galsaza.model.vtuner.VTunerItem;
import com.galsaza.model.vtuner.VTunerStation;
import com.galsaza.model.vtuner.VTunerTokenProvider;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.service.volume.VolumeListener;
import com.galsaza.service.volume.SeekBarListenerAdapter;
import com.galsaza.utils.BackgroundNotifier;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.ScreenUtils;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.BottomPlayerFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.iheart.IHeartAccountFragment;
import com.galsaza.view.pagesmsccontent.iheart.dialog.ErrorDialogHelper;
import com.galsaza.view.pagesmsccontent.images.ImageResourceLoader;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

/**
 * Registers itself as an Observer of PlayerUpdateNotifier in onCreate and removes itself in
 * onDestroy. The view fields below are filled by initViews each time onCreateView runs, so methods
 * that touch them assume the view has been created at least once.
 */
public class PlayControlFragment extends Fragment implements Observer {
    Button collapseButton;
    ImageView backImage;
    RelativeLayout headerLayout;
    View rootView;
    RelativeLayout volumeLayout = null;
    RelativeLayout songCoverBox;
    ImageView middleImage = null;
    TextView qualityView = null;
    ImageView shadowView;
    Button backButton;
    ImageView prevButton;
    ImageView nextButton;
    ImageView playButton;
    ImageView channelBar;
    ImageView favoriteButton;
    ImageView moreButton;
    ImageView volumeBar;
    ImageView songListButton;
    ImageView songModeButton;
    LinearLayout volumeBox;
    SeekBar volumeSeekBar;
    SeekBar timeSeekBar;
    ProgressBar timeProgressNoDrag;
    ImageLoader imageLoader;
    /**
     * rotateCover and circleImage are the two round cover views. setUserVisibleHint stops and
     * resets their rotation when the page is hidden, and the iHeartRadio branch of uiHandler hides
     * both in favor of ihrImage.
     */
    private CircleImageView rotateCover = null;
    private CircleImageView circleImage = null;
    /**
     * Square cover used for iHeartRadio stations. It is shown by the iHeartRadio branch of
     * handleMessage and hidden again by applyPlayLayout and showSpotifyLayoutInternal on other
     * sources.
     */
    private ImageView ihrImage = null;
    /**
     * File cache that updateAlbumCover reads by art key before it asks SharedAlbumArtLoader to
     * fetch a cover.
     */
    private CoverCache coverCache = null;
    Resources resources = null;
    LinearLayout moreBar;
    private TextView titleView;
    TextView singerNameView;
    RelativeLayout songTimeBox;
    TextView timeTotal;
    TextView timeTick;
    TextView albumView;
    TextView songNameView;
    TextView sourceTitle;
    ImageView sourceIcon;
    ImageView playModeButton;
    /**
     * bubbleCenter holds the content of the volume bubble, and volumeBubble is its container. Both
     * hideVolumeBubble and the close-window message empty the first, hide the second and re-enable
     * moreButton.
     */
    private RelativeLayout bubbleCenter = null;
    private RelativeLayout volumeBubble = null;

    /**
     * Bundle keys read by uiHandler.handleMessage. Each is tested as a boolean flag in a fixed
     * order, and a message with none of them set falls through to the iHeartRadio layout branch,
     * which postIheartUpdate feeds.
     */
    private static String KEY_CHANGE_VOLUME = "change volume";
    private static String KEY_SEND_VOLUME = "send volume";
    private static String KEY_DEVICE = "device";
    private static String KEY_VOLUME = "volume";
    private static String KEY_CLOSE_VOLUME_WINDOW = "close volume window";

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Besides the Bundle messages handled here, the fragment posts Runnables to it
     * so that network and worker-thread results touch views on that thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message.getData() creates an empty Bundle when none was set, so data is non-null and
            // missing flags read as false.
            Bundle data = msg.getData();
            // The chain runs only the first branch whose flag is true, so a message carrying
            // several flags acts on just one of them.
            if (data.getBoolean(KEY_CHANGE_VOLUME)) {
                hideVolumeBubble();
            } else if (data.getBoolean(KEY_SEND_VOLUME)) {
                // The target device travels as a Serializable inside the Bundle, and
                // setDeviceVolume returns at once when it is null.
                final DeviceItem device = (DeviceItem) data.getSerializable(KEY_DEVICE);
                final int volume = data.getInt(KEY_VOLUME);
                setDeviceVolume(device, volume);
            } else if (data.getBoolean(KEY_CLOSE_VOLUME_WINDOW)) {
                if (bubbleCenter != null) {
                    bubbleCenter.removeAllViews();
                }

                // isShown() is true only when the bubble and all of its ancestors are visible, so
                // a bubble inside a hidden parent is left as it is.
                if (volumeBubble.isShown()) {
                    moreButton.setEnabled(true);
                    volumeBubble.setVisibility(View.GONE);
                }
            }
            else {

                // iHeartRadio
                boolean isIHeartRadio = data.getBoolean("iheart");
                // Player state is read when the message is handled, not when it was sent, so the
                // layout follows whatever the current device is playing by then.
                PlayerState deviceInfoExt = getCurrentDeviceInfo();
                if (deviceInfoExt == null) return;

                // postIheartUpdate(false) produces a message that reaches here and stops, changing
                // nothing.
                if (!isIHeartRadio) return;
                if (!(deviceInfoExt.albumInfo instanceof StationItem)) return;
                StationItem station = (StationItem) deviceInfoExt.albumInfo;
                // An empty description is taken as older firmware. Such stations get no source
                // title and no time bar, and on network radio the next button is disabled.
                boolean isOldFirmware = StringUtils.isEmpty(station.description);
                Log.i("IHEART_NEW", isOldFirmware ? "旧版固件" : "新版固件");
                // The title starts from the album name. On a station whose description reads
                // CUSTOM in any case, " Radio" is appended, so album "Rock" gives "Rock Radio".
                String title = deviceInfoExt.albumInfo.album;

                // description must be non-null here; on older firmware it is expected to be empty,
                // not null.
                if (station.description.toUpperCase().equals("CUSTOM")) {
                    title = title + " Radio";
                }

                // The source title is shown only for stations with a non-empty description.
                // updatePlayerUi clears and hides it again when the source is not iHeartRadio.
                if (!isOldFirmware) {
                    sourceTitle.setText(title);
                    sourceTitle.setVisibility(View.VISIBLE);
                } else {
                    sourceTitle.setText("");
                    sourceTitle.setVisibility(View.INVISIBLE);
                }

                // This message is handled after refreshPlayerState has run updateControlEnabled,
                // whose RADIO-NETWORK iHeartRadio branch disables next. For that source this line
                // therefore decides the final state, re-enabling next on stations with a
                // description.
                if (deviceInfoExt.getTrackSource().equals("RADIO-NETWORK") && deviceInfoExt.getTrackUri().contains("iHeartRadio")) {
                    nextButton.setEnabled(!isOldFirmware);
                }
                // The round covers give way to ihrImage while an iHeartRadio station plays.
                // applyPlayLayout restores the round covers on the next refresh for another
                // source.
                rotateCover.setVisibility(View.INVISIBLE);
                circleImage.setVisibility(View.INVISIBLE);
                ihrImage.setVisibility(View.VISIBLE);

                // Four cases decide the time bar. With no description, the box and both bars are
                // hidden. A LIVE station hides the time box. A CUSTOM station shows the
                // non-draggable ProgressBar, and any other station shows the draggable SeekBar.
                if (isOldFirmware) {
                    songTimeBox.setVisibility(View.INVISIBLE);
                    timeSeekBar.setVisibility(View.INVISIBLE);
                    timeProgressNoDrag.setVisibility(View.INVISIBLE);
                } else {
                    if (station.description.toUpperCase().equals("LIVE")) {
                        songTimeBox.setVisibility(View.INVISIBLE);
                    } else {
                        // A three-layer progress drawable is built: gray background, gray
                        // secondary progress, and red progress wrapped in a ScaleDrawable. A scale
                        // width of 1 lets the bar's level grow the red layer from the left edge,
                        // and -1 leaves its height unscaled.
                        ColorDrawable backgroundColorArc = new ColorDrawable(resources.getColor(R.color.gray));
                        ColorDrawable progressColorArc = new ColorDrawable(resources.getColor(R.color.gray));
                        ColorDrawable scrubberProgressArc = new ColorDrawable(resources.getColor(R.color.red));
                        ScaleDrawable scrubberProgressArcScalable = new ScaleDrawable(scrubberProgressArc, Gravity.LEFT, 1, -1);
                        LayerDrawable progressDrawble = new LayerDrawable(new Drawable[]{backgroundColorArc, progressColorArc, scrubberProgressArcScalable});
                        // The layer ids let ProgressBar find which layer to drive for background,
                        // secondary progress and progress. Without them the red layer would not
                        // follow the bar's value.
                        progressDrawble.setId(0, android.R.id.background);
                        progressDrawble.setId(1, android.R.id.secondaryProgress);
                        progressDrawble.setId(2, android.R.id.progress);
                        if (station.description.toUpperCase().equals("CUSTOM")) {
                            timeSeekBar.setVisibility(View.INVISIBLE);
                            timeProgressNoDrag.setVisibility(View.VISIBLE);
                            // The old drawable's bounds are saved before the swap and set on the
                            // new drawable, so the replacement draws in the same area as the one
                            // it replaces.
                            Rect bound = timeProgressNoDrag.getProgressDrawable().getBounds();
                            timeProgressNoDrag.setProgressDrawable(progressDrawble);
                            timeProgressNoDrag.getProgressDrawable().setBounds(bound);
                        } else {
                            timeSeekBar.setVisibility(View.VISIBLE);
                            timeProgressNoDrag.setVisibility(View.INVISIBLE);
                            Rect bound = timeSeekBar.getProgressDrawable().getBounds();
                            timeSeekBar.setProgressDrawable(progressDrawble);
                            timeSeekBar.getProgressDrawable().setBounds(bound);
                        }
                        songTimeBox.setVisibility(View.VISIBLE);
                    }
                }

                //音量进度条颜色设置
                ColorDrawable backgroundColorArc = new ColorDrawable(resources.getColor(R.color.gray));
                ColorDrawable progressColorArc = new ColorDrawable(resources.getColor(R.color.gray));
                ColorDrawable scrubberProgressArc = new ColorDrawable(resources.getColor(R.color.red));
                ScaleDrawable scrubberProgressArcScalable = new ScaleDrawable(scrubberProgressArc, Gravity.LEFT, 1, -1);
                LayerDrawable progressDrawble = new LayerDrawable(new Drawable[]{backgroundColorArc, progressColorArc, scrubberProgressArcScalable});
                progressDrawble.setId(0, android.R.id.background);
                progressDrawble.setId(1, android.R.id.secondaryProgress);
                progressDrawble.setId(2, android.R.id.progress);

                Rect bound = volumeSeekBar.getProgressDrawable().getBounds();
                volumeSeekBar.setProgressDrawable(progressDrawble);
                volumeSeekBar.getProgressDrawable().setBounds(bound);
            }
        }
    };

    /**
     * Set only in onResume and cleared only in onPause. It stops the receiver being registered
     * twice and stops unregisterReceiver being called for a receiver that is not registered, which
     * throws IllegalArgumentException.
     */
    boolean receiverRegistered = false;

    /**
     * Created on the first iHeartRadio add or delete and then reused for later requests. Both
     * handlers redraw the favorite button from a fresh favorite list.
     */
    AddFavoriteCallback addFavoriteCallback = null;

    DeleteFavoriteCallback deleteFavoriteCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is added here and removed in onDestroy, so update() keeps receiving events
        // while the view is destroyed and rebuilt or the fragment is paused.
        PlayerUpdateNotifier.getInstance().addObserver(this);
        imageLoader = new ImageLoader(getContext());
        // collectManager must exist before any refresh, because updateFavoriteState and the
        // favorite button path call it for local and TuneIn favorites.
        collectManager = new FavoriteManager();
        coverCache = new CoverCache(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept across onCreateView calls. On reuse it is removed from its old
        // parent first, since a view that still has a parent cannot be added to another.
        if (rootView == null) {
            // Inflating with a null parent means the root's layout_ attributes are not resolved
            // against the container.
            rootView = inflater.inflate(R.layout.frag_play_control, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // The three calls run in this order on each onCreateView: initViews finds the views,
        // bindListeners uses them, and initVisibility sets the first layout.
        initViews();
        bindListeners();
        initVisibility();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            // Action strings must match the senders character for character, trailing spaces
            // included. setDeviceVolume, for one, sends "volume update " with its trailing space,
            // and that broadcast lands here.
            filter.addAction("play medium update ");
            filter.addAction("volume update ");
            filter.addAction("album info update ");
            filter.addAction("album cover update ");
            filter.addAction("tracksource update ");
            filter.addAction("total time update ");
            filter.addAction("tick time update ");
            filter.addAction("play status update");
            filter.addAction("play mode update ");
            filter.addAction("alias   update");
            filter.addAction("all status   update");
            filter.addAction("mute update ");
            filter.addAction("play controller volume bar hide");
            filter.addAction("volume button open and update infos");

            getActivity().registerReceiver(playerReceiver, filter);
            receiverRegistered = true;
        }
        // Broadcasts are missed while the fragment is paused, so each resume redraws everything
        // from the current PlayerState.
        refreshPlayerState();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(playerReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The 200 ms delay on uiHandler gives the page time to settle before
            // refreshPlayerState reads and redraws all the views.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPlayerState();
                }
            }, 200);
        } else {
            // The null checks cover calls that arrive before onCreateView has assigned the round
            // covers.
            if (rotateCover != null) {
                rotateCover.roatatePause();
                rotateCover.resetRoatate();
            }
            if (circleImage != null) {
                circleImage.roatatePause();
                circleImage.resetRoatate();
            }
        }
        // Both branches collapse the volume panel, so the page never becomes visible or hidden
        // with the panel left open.
        hidePanel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayerUpdateNotifier.getInstance().deleteObserver(this);
    }

    /**
     * Redraws every part of the screen from one PlayerState snapshot, in a fixed order.
     * updatePlayerUi runs last because it can override button states and the layout set by the
     * earlier calls, directly or through the uiHandler message it posts. Nothing happens while
     * there is no current device.
     */
    private void refreshPlayerState() {
        final PlayerState deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) return;
        updateTitle();
        updateSongInfo(deviceInfoExt, "onResume");
        updateProgress(deviceInfoExt);
        updateVolumeBar(deviceInfoExt);
        updateControlEnabled(deviceInfoExt);
        updateSourceIcon(deviceInfoExt);
        updatePlayIcon(deviceInfoExt.getPlayStatus());
        // The cover lookup can read and decode files, so it runs on a new plain thread. It reaches
        // the views only through showCover and showDefaultCover, which post to uiHandler.
        new Thread() {
            @Override
            public void run() {
                updateAlbumCover(deviceInfoExt);
            }
        }.start();
        updatePlayerUi(deviceInfoExt);
    }

    /*
* iHeartRadio
* */
    ExplicitSetting iheartUserInfo = null;

    /**
     * With refresh true, from the favorite button, a known account toggles the station's favorite
     * state; with false, from updatePlayerUi, it only redraws the button. Stations with no
     * description get a fixed highlighted icon. Without a stored account the method asks the
     * device for login info and, on "Auto_Define", saves it and calls itself again.
     */
    private void checkFavorite(final boolean refresh) {

        final PlayerState deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) return;
        if (!(deviceInfoExt.albumInfo instanceof StationItem)) return;
        boolean isOldFirmware = StringUtils.isEmpty(((StationItem) deviceInfoExt.albumInfo).description);

        if (isOldFirmware) {
            Log.i("IHEART_NEW", "更新收藏时  旧版固件");
            favoriteButton.setImageResource(R.drawable.audioplay_playhome_020_highlighted);
            return;
        }
        Log.i("IHEART_NEW", "更新收藏时  新版固件");

        // Accounts are stored per device uuid. Both a session id and a profile id must be
        // non-empty before the stored record counts as logged in.
        iheartUserInfo = IHeartAccountStore.getInstance().find(deviceInfoExt.getUuid());
        if (iheartUserInfo != null && !StringUtils.isEmpty(iheartUserInfo.sessionId) && !StringUtils.isEmpty(iheartUserInfo.profileId)) {
            Log.i("IHEART_NEW", "1. 保存了盒子用户信息");
            Log.i("IHEART_NEW", "1. 保存了盒子用户信息");
            if (refresh)
                updateFavorite();
            else
                refreshFavorite(true, true);
        } else {
            Log.i("IHEART_NEW", "1. 没有保存盒子用户信息");
            IHeartAccountManager.getInstance().requestLoginInfo(WAApplication.instance.currentDevice, "iHeartRadio", new IHeartAccountManager.LoginCallback() {
                @Override
                public void onSuccess(final ExplicitSetting userinfo) {
                    // The login callback hops to uiHandler before it touches views or calls
                    // checkFavorite again.
                    if (uiHandler == null) return;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Three message values are handled. "Auto_Define" saves the account
                            // and retries the check, while "not login" and "action timeout" only
                            // dismiss the loading indicator. Any other value does nothing, and
                            // message must be non-null.
                            if (userinfo.message.equals("Auto_Define")) {

                                saveUserInfo(deviceInfoExt, userinfo);
                                checkFavorite(refresh);
                            } else if (userinfo.message.equals("not login")) {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            } else if (userinfo.message.equals("action timeout")) {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable e) {
                    if (uiHandler == null) return;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed lookup shows the button disabled and unmarked. The next
                            // player refresh runs the check again.
                            setFavoriteButton(false, false);
                        }
                    });
                }
            });
        }
    }


    /**
     * Copies name, profileId, sessionId and value into a fresh record and saves it under the
     * device uuid. That is the key checkFavorite's find(uuid) uses next time, so the retry after
     * "Auto_Define" takes the logged-in path.
     */
    private void saveUserInfo(PlayerState deviceInfoExt, ExplicitSetting userinfo) {
        String uuid = deviceInfoExt.getUuid();
        ExplicitSetting saveInfo = new ExplicitSetting();
        saveInfo.name = userinfo.name;
        saveInfo.profileId = userinfo.profileId;
        saveInfo.sessionId = userinfo.sessionId;
        saveInfo.value = userinfo.value;

        IHeartAccountStore.getInstance().save(saveInfo, uuid);
    }

    /**
     * fromCache draws the button at once from the cached favorite list. hasEnabled also asks
     * IHeartRadioApi for the current device's favorite stations and, once the result arrives,
     * draws again from the cached list. Both draws leave the button enabled.
     */
    private void refreshFavorite(boolean fromCache, boolean hasEnabled) {
        final PlayerState deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) return;
        if (!(deviceInfoExt.albumInfo instanceof StationItem)) return;
        final StationItem station = (StationItem) deviceInfoExt.albumInfo;

        if (fromCache) {

            List<LoginItem> favorites = IHeartRadioApi.getCachedFavoriteStations(deviceInfoExt.getUuid());
            boolean inFavorite = containsStation(station.genre, favorites);
            setFavoriteButton(inFavorite, true);
        }

        // With hasEnabled false the method stops after the cached draw and makes no request.
        if (!hasEnabled) return;

        IHeartRadioApi.getFavoriteStations(WAApplication.instance.currentDevice.uuid, 999, 0, false, new IHeartRadioApi.ListCallback<LoginItem>() {

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onResult(List<LoginItem> result, boolean fromCache) {

                List<LoginItem> favorites = IHeartRadioApi.getCachedFavoriteStations(deviceInfoExt.getUuid());
                boolean inFavorite = containsStation(station.genre, favorites);
                setFavoriteButton(inFavorite, true);
            }


        });

    }

    /**
     * Toggles the station: a station already in the cached favorites goes to the delete
     * confirmation, and one not in them is added. station.genre is the value matched against
     * LoginItem.id and passed to the favorite calls.
     */
    private void updateFavorite() {
        final PlayerState deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) return;
        if (!(deviceInfoExt.albumInfo instanceof StationItem)) return;
        final StationItem station = (StationItem) deviceInfoExt.albumInfo;
        List<LoginItem> favorites = IHeartRadioApi.getCachedFavoriteStations(deviceInfoExt.getUuid());
        boolean inFavorite = containsStation(station.genre, favorites);
        if (inFavorite) {
            confirmDeleteFavorite(station);
        } else {
            addFavorite(station);
        }
    }

    /**
     * Linear scan that returns true at the first entry whose id equals stationId. Null or empty
     * lists give false, and null entries are skipped. stationId must be non-null, since equals is
     * called on it. For example, "123" against [null, "45", "123"] is found at the third entry.
     */
    private boolean containsStation(String stationId, List<LoginItem> list) {
        boolean inFavorite = false;
        if (list == null || list.size() == 0) {
            inFavorite = false;
        } else {
            for (int i = 0; i < list.size(); i++) {
                LoginItem s = list.get(i);
                if (s != null) {
                    if (stationId.equals(s.id)) {
                        inFavorite = true;
                        break;
                    }
                }
            }
        }

        return inFavorite;
    }

    /**
     * Posted to uiHandler so that network callbacks can call it. It uses the iHeartRadio favorite
     * drawables, not the icon_favorite_* set that setFavoriteState uses.
     */
    private void setFavoriteButton(final boolean favorite, final boolean enabled) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (favorite)
                    favoriteButton.setImageResource(R.drawable.select_niheartradio_favorite);
                else
                    favoriteButton.setImageResource(R.drawable.select_niheartradio_unfavorite);

                favoriteButton.setEnabled(enabled);
            }
        });
    }

    /**
     * Cancel only dismisses and re-enables the button, which the click handler disabled. Confirm
     * checks the cached list again and deletes only if the station is still a favorite there.
     */
    private void confirmDeleteFavorite(final StationItem station) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText("");
        dialog.setMessage(resources.getString(R.string.Are_you_sure_you_want_to_delete_this_favorite));
        dialog.setCancelText(resources.getString(R.string.ihr_No));
        dialog.setConfirmText(resources.getString(R.string.ihr_Yes));
        dialog.setCancelVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                favoriteButton.setEnabled(true);
            }

            @Override
            public void onConfirm() {
                PlayerState deviceInfoExt = getCurrentDeviceInfo();
                // The cache is read at confirm time, not when the dialog opened, so a change made
                // while the dialog was showing is honored.
                List<LoginItem> favorites = IHeartRadioApi.getCachedFavoriteStations(deviceInfoExt.getUuid());
                boolean inFavorite = containsStation(station.genre, favorites);
                if (inFavorite) {
                    deleteFavorite(station);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * The station type comes from substrings of the description, tested in the order LIVE, CUSTOM,
     * PODCAST. A description containing both LIVE and CUSTOM therefore takes the live path.
     */
    private void addFavorite(StationItem station) {
        if (addFavoriteCallback == null)
            addFavoriteCallback = new AddFavoriteCallback();

        if (station.description.toUpperCase().contains("LIVE")) {
            // add liveStation
            IHeartRadioApi.addFavoriteLiveStation(station.genre, addFavoriteCallback);
        } else if (station.description.toUpperCase().contains("CUSTOM")) {
            IHeartRadioApi.addFavoriteStation("CR", station.genre, addFavoriteCallback);

        } else if (station.description.toUpperCase().contains("PODCAST")) {
            IHeartRadioApi.addFavoriteStation("CT", station.genre, addFavoriteCallback);
        }
    }

    private void deleteFavorite(StationItem station) {
        // The type codes match the ones addFavorite sends for each description: "LR" for LIVE,
        // "CR" for CUSTOM and "CT" for PODCAST.
        String stationType = "";
        if (station.description.toUpperCase().contains("LIVE")) {
            stationType = "LR";
        } else if (station.description.toUpperCase().contains("CUSTOM")) {
            stationType = "CR";

        } else if (station.description.toUpperCase().contains("PODCAST")) {
            stationType = "CT";

        }

        // A description with none of the three words leaves stationType empty, and no request is
        // made.
        if (StringUtils.isEmpty(stationType)) return;
        if (deleteFavoriteCallback == null)
            deleteFavoriteCallback = new DeleteFavoriteCallback();
        IHeartRadioApi.deleteFavoriteStation(stationType, station.genre, deleteFavoriteCallback);
    }


    /**
     * Sends a Bundle with only the "iheart" flag, so every KEY_ flag reads false in handleMessage
     * and the message reaches the iHeartRadio branch.
     */
    private void postIheartUpdate(boolean inIheartRadio) {

        Message msg = new Message();
        Bundle data = new Bundle();
        data.putBoolean("iheart", inIheartRadio);
        msg.setData(data);
        uiHandler.sendMessage(msg);
    }


    /**
     * Looks up every view from rootView, so it must run after rootView is inflated. Resources come
     * from the application rather than the activity, which lets later code use them even while
     * getActivity() is null.
     */
    public void initViews() {

        resources = WAApplication.instance.getResources();
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        volumeLayout = (RelativeLayout) rootView.findViewById(R.id.vvolumlayout);
        circleImage = (CircleImageView) rootView.findViewById(R.id.vcircle_img);
        rotateCover = (CircleImageView) rootView.findViewById(R.id.vrotate_cover);
        ihrImage = (ImageView) rootView.findViewById(R.id.vihr_img);
        sourceIcon = (ImageView) rootView.findViewById(R.id.vsource);
        sourceTitle = (TextView) rootView.findViewById(R.id.vsource_title);
        qualityView = (TextView) rootView.findViewById(R.id.vquality);
        songTimeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
        shadowView = (ImageView) rootView.findViewById(R.id.vshadow);
        moreBar = (LinearLayout) rootView.findViewById(R.id.vmorebar);
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);

        playModeButton = (ImageView) rootView.findViewById(R.id.vbtnplaymode);

        bubbleCenter = (RelativeLayout) rootView.findViewById(R.id.bubble_center_container);
        volumeBubble = (RelativeLayout) rootView.findViewById(R.id.vBubbleVolcontainer);
        // The volume bubble starts hidden, and its two close paths hide it again.
        volumeBubble.setVisibility(View.GONE);

        if (AppConfig.globalVersion) {
            // In the global build the play-mode button takes its background from the skin. When
            // DrawableUtils returns null, the background from the layout stays.
            Drawable playmodeBack = DrawableUtils.getDrawable(WAApplication.instance, 0, "select_audioplay_playhome_005");
            if (playmodeBack != null)
                playModeButton.setBackgroundDrawable(playmodeBack);
        }


        backImage = (ImageView) rootView.findViewById(R.id.vimg_back);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        middleImage = (ImageView) rootView.findViewById(R.id.vimg_middle);

        // This sets only a first title from the alias. updateTitle replaces it on the first
        // refresh with the alias-or-name, SSID fallback.
        if (WAApplication.instance.currentDevice != null) {
            titleView.setText(WAApplication.instance.currentDevice.alias);
        } else {
            titleView.setText("");
        }

        timeTick = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotal = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        timeProgressNoDrag = (ProgressBar) rootView.findViewById(R.id.vseek_time_nodrag);
        songModeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.vheader);
        singerNameView = (TextView) rootView.findViewById(R.id.vsinger_name);
        songNameView = (TextView) rootView.findViewById(R.id.vsong_name);
        volumeBox = (LinearLayout) rootView.findViewById(R.id.vvolbox);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
        albumView = (TextView) rootView.findViewById(R.id.vsong_album);
        volumeBar = (ImageView) rootView.findViewById(R.id.vvolume_bar);

        channelBar = (ImageView) rootView.findViewById(R.id.vchannel_bar);
        favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);

        songListButton = (ImageView) rootView.findViewById(R.id.vsong_list);
        songCoverBox = (RelativeLayout) rootView
                .findViewById(R.id.vsong_cover_box);

        // The channel bar starts hidden and the volume bar shown. clickListener still handles the
        // channel bar, cycling channels, if it is ever shown.
        channelBar.setVisibility(View.GONE);
        volumeBar.setVisibility(View.VISIBLE);
        Log.i("RADIODE load", "1");
        // The placeholder depends on the current source: getEmptyBackgroundRes picks the
        // iHeartRadio default for that source and the empty background otherwise.
        ihrImage.setImageResource(getEmptyBackgroundRes());
        rotateCover.setImageResource(R.drawable.icon_cover_circle_bg);

        // Screens up to 900 pixels wide get a 180 by 180 round cover, set in raw pixels rather
        // than dp. A 720-pixel-wide screen takes this path, while a 1080-pixel one keeps the size
        // from the layout.
        if (ScreenUtils.getScreenWidth(getActivity()) <= 900) {
            ViewGroup.LayoutParams params = circleImage.getLayoutParams();
            params.height = 180;
            params.width = 180;
            circleImage.setLayoutParams(params);
        }
    }

    public void bindListeners() {
        // One shared clickListener serves all these buttons and tells them apart by identity.
        // collapseButton alone is null-checked.
        if (collapseButton != null)
            collapseButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        songModeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        backImage.setOnClickListener(clickListener);
        moreBar.setOnClickListener(clickListener);
        headerLayout.setOnClickListener(clickListener);
        channelBar.setOnClickListener(clickListener);
        songListButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        timeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBarListenerAdapter(dragListener));

        // The root consumes every touch, so touches on empty parts of the panel do not reach views
        // beneath the fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // volumeTouchListener asks the parents not to intercept, so a horizontal volume drag is
        // not taken over by a scrolling parent. It returns false, so the seek bar still handles
        // the touch itself.
        volumeBox.setOnTouchListener(volumeTouchListener);

        if (AppConfig.globalVersion) {
            if (playModeButton == null) return;
            // In the global build the play-mode button starts hidden. updateTitle shows it in
            // place of the title when the device reports the matching feature bits or an extra
            // source.
            playModeButton.setVisibility(View.GONE);
            playModeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity() == null) return;
                    Intent _intent = new Intent(getActivity(), FragGlobalActivity.class);
                    _intent.putExtra(FragGlobalActivity.FRAGMENT_TYPE, 1);
                    startActivityForResult(_intent, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                }
            });
        }

    }

    /**
     * Routes a new volume by the device's slaveType. A master uses its own controller. A slave
     * uses its own controller when group control is off, and otherwise goes through the master
     * found by its router field. The cached slave copy is updated too. Every non-null device then
     * gets its state set, a "volume update " broadcast and a VolumeChangeEvent.
     */
    private void setDeviceVolume(DeviceItem device, int volume) {
        if (device == null) return;
        String uuid = device.uuid;
        // slaveType must be non-null here. A device whose slaveType is neither "master" nor
        // "slave" gets no command but still has its local state set and the notifications sent.
        if (device.slaveType.equals("master")) {
            DeviceController worker = ControllerRegistry.getInstance().getController(uuid);
            if (worker != null) {
                device.playerState.setVolume(volume);
                worker.setVolume(volume);
            }
        } else if (device.slaveType.equals("slave")) {
            if (!WAApplication.instance.groupControlEnabled) {
                DeviceController worker = ControllerRegistry.getInstance().getController(uuid);
                if (worker != null) {
                    device.playerState.setVolume(volume);
                    worker.setVolume(volume);
                }
            } else {
                // With group control on, a slave's volume is sent through the master's HTTP
                // interface. Nothing is sent when the master with that router uuid is not found.
                DeviceItem master = DeviceManager.getInstance().findDevice(device.router);
                if (master != null) {
                    device.playerState.setVolume(volume);
                    DeviceHttpRequest.setSlaveVolume(master, device, volume);
                }
            }
            DeviceItem slave = DeviceCache.getInstance().get(device.uuid);
            if (slave != null) {
                slave.playerState.setVolume(volume);
            }
        }
        device.playerState.setVolume(volume);
        // This broadcast also reaches this fragment's own receiver while it is resumed, where it
        // redraws the volume bar.
        WAApplication.instance.sendBroadcast(new Intent("volume update "));
        VolumeChangeEvent event = new VolumeChangeEvent();
        event.deviceUuid = device.uuid;
        VolumeChangeNotifier.getInstance().post(event);
    }

    OnTouchListener volumeTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /**
     * The task calls togglePanel, which flips the panel state. It is posted after togglePanel
     * expands the panel and after a volume drag stops, and it is cancelled when a drag starts or
     * the panel is toggled or hidden by hand.
     */
    Runnable hidePanelTask = new Runnable() {

        @Override
        public void run() {
            togglePanel();
        }
    };

    /**
     * Wrapped in SeekBarListenerAdapter for the volume bar. The heartbeat throttle is set blocked
     * from the first change of a drag until tracking stops, and the auto-hide task is cancelled
     * while the finger is down and scheduled for 5 seconds after release.
     */
    VolumeListener dragListener = new VolumeListener() {

        @Override
        public void onVolumeChanged(int newVolume) {
            syncVolume(newVolume);
        }

        @Override
        public void onTrackingStopped() {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem != null) {
                deviceItem.playerState.heartbeatThrottle.setBlocked(false);
                deviceItem.playerState.heartbeatThrottle.start();
            }
            // After a drag ends, "Action_Update_DragUI_All" is broadcast to the whole application.
            WAApplication.instance.sendBroadcast(new Intent(
                    "Action_Update_DragUI_All"));
            uiHandler.postDelayed(hidePanelTask, 5000);
        }

        @Override
        public void onTrackingStarted() {
            uiHandler.removeCallbacks(hidePanelTask);
        }

        @Override
        public void onVolumeChanging() {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem != null) {
                deviceItem.playerState.heartbeatThrottle.setBlocked(true);
                deviceItem.playerState.heartbeatThrottle.start();
            }
        }

    };

    /**
     * Applies a dragged volume to the current device. A master writes the value into each cached
     * slave's state and posts one setSlaveVolume per slave to uiHandler, then sets its own volume.
     * Other devices set their own volume only while group control is off, so a slave under group
     * control gets no command from here. For example, a master with two slaves at 40 posts two
     * slave requests, then calls setVolume(40).
     */
    private void syncVolume(final int volume) {
        final DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) return;
        // The command goes to WAApplication's current service rather than a controller looked up
        // by uuid. A missing service skips the command but keeps the state update.
        DeviceController worker = WAApplication.instance
                .getCurrentService();
        deviceItem.playerState.getVolume();
        if (deviceItem.slaveType
                .equals("master")) {
            List<DeviceItem> allSlaves = DeviceCache
                    .getInstance().getSlaves(
                            deviceItem.uuid);
            for (final DeviceItem slaveDeviceItem : allSlaves) {
                slaveDeviceItem.playerState.getVolume();
                slaveDeviceItem.playerState.setVolume(volume);
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        DeviceHttpRequest.setSlaveVolume(deviceItem,
                                slaveDeviceItem, volume);
                    }
                });
            }

            deviceItem.playerState.setVolume(volume);
            if (worker != null)
                worker.setVolume(volume);
        } else if (!WAApplication.instance.groupControlEnabled) {
            deviceItem.playerState.setVolume(volume);

            if (worker != null)
                worker.setVolume(volume);
        }
    }

    /**
     * Cleared while the user drags the time bar and restored when the drag ends. While it is
     * false, updateProgress still updates the labels but leaves the thumb where the finger put it.
     */
    private boolean autoSyncProgress = true;

    private void setAutoSyncProgress(boolean flag) {
        autoSyncProgress = flag;
    }

    /**
     * Starting a drag stops automatic progress sync and blocks the track and tick throttles.
     * Releasing either skips to the next track or seeks, then in finally restores sync, forces the
     * tick time and unblocks the throttles. The finally block runs even when the controller call
     * throws, so the bar never stays frozen.
     */
    OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            long newProgress = timeSeekBar.getProgress();
            try {
                DeviceController worker = WAApplication.instance
                        .getCurrentDeviceService();
                if (worker != null) {
                    // Dropping the thumb at the end of a non-empty track skips to the next track
                    // instead of seeking. With a maximum of 180000, a release at 180000 calls
                    // next(), while a release at 60000 calls seek(60000).
                    if (newProgress == timeSeekBar.getMax()
                            && newProgress != 0) {
                        worker.next();
                    } else {
                        worker.seek((int) newProgress);
                    }
                    // After either command the device is asked for its position and play info, so
                    // the next broadcasts carry the new position.
                    worker.requestPosition();
                    worker.requestPlayInfo();
                }
            } catch (Exception e) {

            } finally {
                // The tick label shows the released position straight away, in the same units as
                // the bar's maximum, which updateProgress sets from getDuration.
                timeTick.setText(TimeFormatUtils.formatTime(newProgress));
                PlayerState deviceState = getCurrentDeviceInfo();
                setAutoSyncProgress(true);
                if (deviceState != null) {
                    // setTickTimeForced puts the released position into local state, so a progress
                    // redraw before the device answers does not jump the thumb back.
                    deviceState.setTickTimeForced(newProgress);
                    deviceState.tickThrottle.start();
                    deviceState.tickThrottle.setBlocked(false);
                    deviceState.trackThrottle.setBlocked(false);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            setAutoSyncProgress(false);
            DeviceController worker = WAApplication.instance
                    .getCurrentDeviceService();
            if (worker != null) {
                worker.requestPosition();
                worker.requestPlayInfo();

                PlayerState deviceState = getCurrentDeviceInfo();
                if (deviceState != null) {
                    deviceState.trackThrottle.setBlocked(true);
                    deviceState.tickThrottle.setBlocked(true);
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };

    /**
     * hideVolumeBubble uses these two times to ignore a hide request that comes within 5000 ms of
     * lastVolumeShowTime.
     */
    private long lastVolumeShowTime = 0l;
    private long currentVolumeTime = 0l;
    private int unusedMode = 0;

    /**
     * A request within 5000 ms of lastVolumeShowTime resets both times to zero and returns without
     * hiding, so the next request hides the bubble. With lastVolumeShowTime at 10000 and now at
     * 13000, the gap of 3000 is skipped. With lastVolumeShowTime at zero, any current time is far
     * past 5000 and the bubble hides.
     */
    private void hideVolumeBubble() {
        currentVolumeTime = System.currentTimeMillis();
        if ((currentVolumeTime - lastVolumeShowTime) <= 5000) {
            lastVolumeShowTime = 0l;
            currentVolumeTime = 0l;
            return;
        }

        if (bubbleCenter != null) {
            bubbleCenter.removeAllViews();
        }

        if (volumeBubble.isShown()) {
            moreButton.setEnabled(true);
            volumeBubble.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the restricted-content dialog. Cancel only dismisses it, and confirm opens
     * IHeartAccountFragment in the R.id.vfrag container before dismissing.
     */
    private void showExplicitDialog(String title, String message, String neutral, String confirm) {
        ErrorDialogHelper.show(getActivity(), title, message, neutral, confirm, new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onCancel() {
                ErrorDialogHelper.dismiss();
            }

            @Override
            public void onConfirm() {

                IHeartAccountFragment iheartLoginFrag = new IHeartAccountFragment();
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, iheartLoginFrag, true);
                ErrorDialogHelper.dismiss();
            }
        });
    }

    /**
     * Time of the last song-list press that was accepted, used to drop presses less than 1000 ms
     * apart.
     */
    long lastSkipTime = 0;
    OnClickListener clickListener = new OnClickListener() {

        // Each press reads the current device's live PlayerState, and presses are ignored while
        // there is no current device.
        @Override
        public void onClick(View v) {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem == null || v == null) {
                return;
            }
            PlayerState deviceInfoExt = deviceItem.playerState;

            if (v == songModeButton) {

                // The mode button does nothing for the "iHeartRadio" track URI. Spotify sources
                // cycle through the five-value togglePlayMode, and others through the three-value
                // toggleRepeatMode.
                if (deviceInfoExt.getTrackUri().equals("iHeartRadio")) {
                    return;
                }

                if (isSpotifySource())
                    togglePlayMode();
                else
                    toggleRepeatMode();
            } else if (v == prevButton) {
                // volumeThrottle debounces the button, and a press while it is not ready is dropped. On
                // iHeartRadio the lock is still triggered, but no previous command is sent.
                if (!deviceItem.playerState.volumeThrottle.isExpired())
                    return;
                deviceItem.playerState.volumeThrottle.start();

                // The throttle is started even for "iHeartRadio", so a later press is still held
                // back there although nothing is sent.
                if (!deviceInfoExt.getTrackUri().equals("iHeartRadio")) {
                    WAApplication.instance.getCurrentService().previous();
                }
            }
            else if (v == nextButton) {
                // For iHeartRadio with the feature on, a CUSTOM station checks its skip limits
                // first, while LIVE and other stations skip through the queue or directly. An
                // iHeartRadio album that is not a StationItem does nothing. A Deezer station may
                // show the subscribe dialog instead of skipping. Any other source skips at once.
                String source = deviceInfoExt.getTrackUri();
                if (source.equals("iHeartRadio") && AppConfig.iHeartEnabled) {

                    if (!(deviceInfoExt.albumInfo instanceof StationItem)) return;
                    StationItem station = (StationItem) deviceInfoExt.albumInfo;
                    if (station.description.toUpperCase().equals("CUSTOM")) {
                        IHeartRadioApi.getStreamUrl(station.genre, deviceInfoExt.albumInfo.songId + "", "182", new IHeartRadioApi.ObjectCallback() {
                            @Override
                            public void onSuccess(Object response) {
                                if (response instanceof IHeartSkipLimit) {
                                    IHeartSkipLimit stationSkipLimit = (IHeartSkipLimit) response;

                                    // The daily limit is checked before the station limit, and
                                    // either one at zero or below blocks the skip with its own
                                    // toast. Daily 0 and station 3 gives the daily toast; daily 5
                                    // and station 0 gives the station toast; daily 5 and station 3
                                    // skips. A response that is not an IHeartSkipLimit does
                                    // nothing.
                                    if (stationSkipLimit.dailyLimit <= 0) {
                                        String exceed_daily_skip = resources.getString(R.string.Sorry_you_have_reached_your_daily_skip_limit__Want_to_know_more);
                                        WAApplication.instance.showToast(getActivity(), true, exceed_daily_skip);
                                        return;
                                    }

                                    if (stationSkipLimit.stationLimit <= 0) {
                                        String exceed_skip = resources.getString(R.string.Sorry_you_have_reached_your_skip_limit_for_this_station__Want_to_know_more);
                                        WAApplication.instance.showToast(getActivity(), true, exceed_skip);
                                        return;
                                    }
                                    WAApplication.instance.getCurrentService().next();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed limit lookup does not block the skip; the next command
                                // is sent anyway.
                                WAApplication.instance.getCurrentService().next();
                            }
                        });
                    } else if (station.description.toUpperCase().equals("LIVE")) {
                        // The queue result is not used. Success and failure both send next, so the
                        // browse only comes before the skip.
                        WAApplication.instance.getCurrentDeviceService().browseQueue("CurrentQueue", new DlnaCallback() {
                            @Override
                            public void onSuccess(Map playInfo) {
                                WAApplication.instance.getCurrentService().next();
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                WAApplication.instance.getCurrentService().next();
                            }
                        });
                    } else {
                        WAApplication.instance.getCurrentService().next();
                    }
                } else if (source.equals("Deezer") && deviceInfoExt.getTrackSource().equals("STATION-NETWORK")) {
                    // The skip limit is read from IndexedModel. Any value above zero shows the
                    // subscribe dialog instead of skipping, and an album of another type does
                    // nothing.
                    if (deviceInfoExt.albumInfo instanceof IndexedModel) {
                        IndexedModel album = (IndexedModel) deviceInfoExt.albumInfo;
                        Log.i("Deezer","Deezer skiplimit:"+album.skipLimit);
                        if (album.skipLimit > 0) {
                            showSubscribeDialog();
                        } else {
                            WAApplication.instance.getCurrentService().next();
                        }
                    }
                } else {
                    WAApplication.instance.getCurrentService().next();
                }
            }
            else if (v == moreButton) {
                togglePanel();
            } else if (v == headerLayout) {
                hidePanel();
            } else if (v == playButton) {

                // The new state is worked out here and written into PlayerState at once, so the
                // icon changes before the device confirms. statusThrottle is started before any
                // command is sent.
                DeviceItem deviceItem1 = WAApplication.instance.currentDevice;
                if (deviceItem1 == null)
                    return;
                deviceItem1.playerState.statusThrottle.start();
                String oldState = deviceInfoExt.getPlayStatus();
                String newState = oldState;

                /*
                 * iHeartRadio
                 * */
                if (AppConfig.iHeartEnabled && deviceInfoExt.getTrackUri().equals("iHeartRadio")) {
                    // A LIVE iHeartRadio station toggles between stop and playing queue item 0 of
                    // "CurrentQueue". It is marked "TRANSITIONING" rather than "PLAYING" when it
                    // starts, and returns early with the icon already redrawn.
                    if ((deviceInfoExt.albumInfo instanceof StationItem) && ((StationItem) deviceInfoExt.albumInfo).description.toUpperCase().equals("LIVE")) {
                        if (oldState.equals("PLAYING")) {
                            WAApplication.instance.getCurrentService().stop();
                            newState = "STOPPED";
                        } else {
                            WAApplication.instance.getCurrentService().playQueue("CurrentQueue", 0);
                            newState = "TRANSITIONING";
                        }
                        deviceInfoExt.setPlayStatus(newState);
                        updatePlayIcon(newState);
                        return;
                    } else {
                        if (oldState.equals("STOPPED")) {
                            if ((deviceInfoExt.albumInfo instanceof StationItem) && !((StationItem) deviceInfoExt.albumInfo).description.toUpperCase().equals("LIVE")) {

                                // The explicit-content setting is read from the store without a
                                // device uuid, unlike checkFavorite's find(uuid). Its value must
                                // be non-null when the record exists.
                                ExplicitSetting userInfo = IHeartAccountStore.getInstance().getExplicitSetting();
                                // "0" shows the restriction dialog and sends nothing. "1" plays
                                // the queue from index 0. A missing record or any other value
                                // sends nothing and leaves the state at "STOPPED".
                                if (userInfo != null && userInfo.value.equals("0")) {
                                    Log.i("IHEART_NEW", "播放时判断Explicit Content的设置");
                                    showExplicitDialog(resources.getString(R.string.explicit_content_restricted), resources.getString(R.string.explicit_content_restricted_detaile),
                                            resources.getString(R.string.cancel), resources.getString(R.string.settings_item_002));
                                    return;
                                } else if (userInfo != null && userInfo.value.equals("1")) {
                                    WAApplication.instance.getCurrentService().playQueue("CurrentQueue", 0);
                                    newState = "PLAYING";
                                }

                            } else {
                                WAApplication.instance.getCurrentService().play();
                                newState = "PLAYING";
                            }
                        } else if (oldState.equals("PLAYING")) {
                            WAApplication.instance.getCurrentService().pause();
                            newState = "PAUSED_PLAYBACK";
                        } else if (oldState.equals("PAUSED_PLAYBACK")) {
                            // Resuming a non-LIVE station repeats the restriction check. Any value
                            // other than "0", or no record at all, resumes playback.
                            if ((deviceInfoExt.albumInfo instanceof StationItem) && !((StationItem) deviceInfoExt.albumInfo).description.toUpperCase().equals("LIVE")) {

                                ExplicitSetting userInfo = IHeartAccountStore.getInstance().getExplicitSetting();
                                if (userInfo != null && userInfo.value.equals("0")) {
                                    Log.i("IHEART_NEW", "播放时判断Explicit Content的设置");
                                    showExplicitDialog(resources.getString(R.string.explicit_content_restricted), resources.getString(R.string.explicit_content_restricted_detaile),
                                            resources.getString(R.string.cancel), resources.getString(R.string.settings_item_002));
                                    return;
                                }
                                WAApplication.instance.getCurrentService().play();
                                newState = "PLAYING";
                            } else {
                                WAApplication.instance.getCurrentService().play();
                                newState = "PLAYING";
                            }
                        }
                    }

                } else {

                    // Outside iHeartRadio the cycle is STOPPED to PLAYING, PLAYING to
                    // PAUSED_PLAYBACK and PAUSED_PLAYBACK to PLAYING. Any other state, such as
                    // "TRANSITIONING", sends nothing and is written back unchanged.
                    if (oldState.equals("STOPPED")) {
                        WAApplication.instance.getCurrentService().play();
                        newState = "PLAYING";
                    } else if (oldState.equals("PLAYING")) {
                        WAApplication.instance.getCurrentService().pause();
                        newState = "PAUSED_PLAYBACK";
                    } else if (oldState.equals("PAUSED_PLAYBACK")) {
                        WAApplication.instance.getCurrentService().play();
                        newState = "PLAYING";
                    }
                }

                deviceInfoExt.setPlayStatus(newState);
                updatePlayIcon(newState);

            } else if (v == backButton || v == backImage || v == moreBar) {
            } else if (v == channelBar) {
                // Channels cycle 0, 1, 2 and back to 0, so channel 2 becomes 0. A value outside 0
                // to 2 is sent back unchanged.
                int channel = deviceInfoExt.getChannel();
                int newMode = channel;
                if (channel == 0) {
                    newMode = 1;
                } else if (channel == 1) {
                    newMode = 2;
                } else if (channel == 2) {
                    newMode = 0;
                }
                WAApplication.instance.getCurrentService().setChannel(newMode);
                deviceInfoExt.setChannel(newMode);
            } else if (v == songListButton) {

                // A press less than 1000 ms after the last accepted one is dropped without
                // updating lastSkipTime. Presses at 5000, 5600 and 6100 open the list at 5000 and
                // 6100 only.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastSkipTime > 1000) {
                    lastSkipTime = currentTime;
                }
                else {
                    return;
                }

                Intent intent = new Intent(
                        getActivity(),
                        CurrPlayListDragActivity.class);
                startActivity(intent);
            } else if (v == favoriteButton) {
                String trackId = deviceInfoExt.getTrackUri();
                // Nothing happens when both the title and the track URI are empty. albumInfo must
                // be non-null.
                if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(trackId))
                    return;
                String source = deviceInfoExt.getTrackUri();
                AlbumInfo albumInfo = deviceInfoExt.albumInfo;
                if (org.teleal.cling.support.b.a.e.b_2.a(source)) {
                    albumInfo.trackId = trackId;
                } else if (org.teleal.cling.support.b.a.e.b_2.h(source)) {
                    albumInfo.trackId = trackId;
                } else if (org.teleal.cling.support.b.a.e.b_2.c(source)) {
                    albumInfo.trackId = trackId;
                } else
                    albumInfo.trackId = trackId;

                // The b_2 tests on the track URI pick the favorite store, and
                // dispatchFavoriteAction checks the same tests in the same order. Adding and
                // removing for one track therefore use the same store.
                if (org.teleal.cling.support.b.a.e.b_2.a(source)) {
                    if (org.teleal.cling.support.b.a.e.b_2.b(source)) {
                        favoriteItem(source, albumInfo);
                    } else {
                        WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_disable));
                    }
                } else if (org.teleal.cling.support.b.a.e.b_2.h(source)) {
                    // This path needs a TrackDetail and acts only while the button is enabled.
                    // favoriteFlag "1" asks to unlike and "0" likes, after trimming. Any other
                    // flag does nothing.
                    if (!(deviceInfoExt.albumInfo instanceof TrackDetail)) return;
                    final TrackDetail trackDetail = (TrackDetail) deviceInfoExt.albumInfo;
                    String favoriteFlag = trackDetail.favoriteFlag;
                    if (favoriteButton.isEnabled()) {
                        if (favoriteFlag.trim().equals("1")) {
                            confirmRemoveFavorite(source, trackDetail, 0);
                        } else if (favoriteFlag.trim().equals("0")) {
                            likeSong(trackDetail);
                        }
                    }
                } else if (org.teleal.cling.support.b.a.e.b_2.c(source)) {
                    // The album is tagged "TuneIn" as its sourceType before collectItem adds it to
                    // or removes it from the TuneIn favorites.
                    albumInfo.sourceType = "TuneIn";
                    collectItem(source, albumInfo);
                } else if (org.teleal.cling.support.b.a.e.b_2.d(source)) {
                    // The loading indicator shown here is dismissed on each callback path of
                    // addVtunerFavorite and of the add or remove it starts.
                    WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
                    addVtunerFavorite(source, albumInfo.songId);
                } else if (org.teleal.cling.support.b.a.e.b_2.i(source)) {
                    Log.i("IHEART_NEW", "iheartradio收藏....");
                    // The button stays disabled until the iHeartRadio flow redraws it:
                    // setFavoriteButton with enabled true, or the delete dialog's cancel.
                    favoriteButton.setEnabled(false);
                    checkFavorite(true);
                } else {
                    favoriteItem(source, albumInfo);
                }
            } else if (v == collapseButton) {
                BottomPlayerFragment.setPanelVisible(getActivity(), false);
            }
        }

    };

    /**
     * True while the header is shifted up to show the volume box. Only togglePanel and hidePanel
     * change it.
     */
    boolean panelExpanded = false;

    /**
     * Expanding gives the header a negative top margin equal to the volume box height and a
     * matching positive bottom margin, then shows the box and schedules a hide in 5 seconds. A
     * 120-pixel box gives -120 and 120. Collapsing puts both margins back to zero. Any pending
     * hide is cancelled first, so at most one is scheduled.
     */
    private void togglePanel() {
        uiHandler.removeCallbacks(hidePanelTask);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout
                .getLayoutParams();
        if (panelExpanded) {
            uiHandler.removeCallbacks(hidePanelTask);
            params.topMargin = 0;
            params.bottomMargin = -params.topMargin;
            volumeBox.setVisibility(View.INVISIBLE);
        } else {
            // volumeBox.getHeight() is zero before the first layout, so an expand that early moves
            // nothing.
            params.topMargin = -volumeBox.getHeight();
            params.bottomMargin = -params.topMargin;
            volumeBox.setVisibility(View.VISIBLE);
            uiHandler.removeCallbacks(hidePanelTask);
            uiHandler.postDelayed(hidePanelTask, 5000);
        }
        headerLayout.setLayoutParams(params);
        panelExpanded = !panelExpanded;
    }

    /**
     * Always cancels the pending auto-hide and collapses only when the panel is expanded, so
     * calling it on a closed panel is harmless.
     */
    private void hidePanel() {
        uiHandler.removeCallbacks(hidePanelTask);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout
                .getLayoutParams();
        if (panelExpanded) {
            params.topMargin = 0;
            params.bottomMargin = -params.topMargin;
            headerLayout.setLayoutParams(params);
            panelExpanded = false;
            volumeBox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Three-value cycle for non-Spotify sources: 0 to 2 with the shuffle icon, 2 to 1 with loop
     * single, 1 to 0 with loop list. Any other mode is sent back unchanged with no icon change.
     * The icon is set before the command and the new mode is written into local state.
     */
    synchronized void toggleRepeatMode() {

        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null)
            return;
        PlayerState deviceInfoExt = deviceItem.playerState;


        /*
        * iHeartRadio
        * */
        if (deviceInfoExt.getTrackUri().equals("iHeartRadio")) {
            Log.i("IHEART_NEW", "取消点赞。。。");
            return;
        }

        deviceItem.playerState.playModeThrottle.start();
        int oldMode = deviceInfoExt.getPlayMode();

        int modeToSet = oldMode;
        switch (oldMode) {
            case 0:
                modeToSet = 2;
                songModeButton
                        .setBackgroundResource(R.drawable.select_icon_playtrl_cvtshuffle);
                break;
            case 1:
                modeToSet = 0;
                songModeButton
                        .setBackgroundResource(R.drawable.select_icon_playtrl_cvtlooplist);
                break;
            case 2:
                modeToSet = 1;
                songModeButton
                        .setBackgroundResource(R.drawable.select_icon_playtrl_cvtloopsingle);
                break;

            default:
                break;
        }

        final DeviceItem deviceItem1 = WAApplication.instance.currentDevice;
        if (deviceItem1 == null)
            return;
        deviceItem1.playerState.playModeThrottle.start();
        WAApplication.instance.getCurrentService().setPlayMode(modeToSet);
        deviceInfoExt.setPlayMode(modeToSet);
    }

    /**
     * 播放模式管理
     */
    synchronized void togglePlayMode() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null)
            return;
        deviceItem.playerState.playModeThrottle.start();
        PlayerState deviceInfoExt = deviceItem.playerState;

        int currentPlayMode = deviceInfoExt.getPlayMode();
        int nextState = currentPlayMode;
        switch (currentPlayMode) {
            case 0:
                deviceItem.playerState.getTrackSource();
                if (isSpotifySource()) {
                    nextState = 2;
                    songModeButton
                            .setBackgroundResource(R.drawable.select_icon_playtrl_cvtloopshufflelist);
                } else {
                    nextState = 3;
                    songModeButton
                            .setBackgroundResource(R.drawable.select_icon_playtrl_cvtshuffle);
                }
                break;
            case 2:
                nextState = 3;
                songModeButton
                        .setBackgroundResource(R.drawable.select_icon_playtrl_cvtshuffle);
                break;
            case 3:
                nextState = 4;
                songModeButton
                        .setBackgroundResource(R.drawable.select_icon_playtrl_cvtloopsingle_x);
                break;
            case 4:
                nextState = 0;
                songModeButton
                        .setBackgroundResource(R.drawable.select_icon_playtrl_cvtlooplist);
                break;
            default:
                break;
        }

        Log.i("PLAY_MODE", "playMode: " + nextState);

        final DeviceItem deviceItem1 = WAApplication.instance.currentDevice;
        if (deviceItem1 == null)
            return;
        deviceItem1.playerState.playModeThrottle.start();
        WAApplication.instance.getCurrentService().setPlayMode(nextState);
        deviceInfoExt.setPlayMode(nextState);
    }

    /**
     * Sets the first visible state after inflation. applyPlayLayout then picks the Spotify or
     * round-cover layout from the current track source.
     */
    public void initVisibility() {
        backButton.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.INVISIBLE);
        applyPlayLayout();
    }

    /**
     * Compares the trimmed, upper-cased track source with "SPOTIFY", so " spotify " counts. A null
     * or empty source, or no current device, gives false.
     */
    private boolean isSpotifySource() {
        PlayerState deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt != null) {
            String source = deviceInfoExt.getTrackSource();
            if (TextUtils.isEmpty(source))
                return false;
            else {
                if (source.trim().toUpperCase().equals("SPOTIFY"))
                    return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void applyPlayLayout() {
        volumeBar.setImageResource(R.drawable.icon_channel_vol2);
        if (isSpotifySource()) {
            //show spotify
            showSpotifyLayoutInternal();
        } else {
            collapseButton.setVisibility(View.VISIBLE);
            rotateCover.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            circleImage.setVisibility(View.VISIBLE);
            final RelativeLayout rlAlbum = (RelativeLayout) rootView
                    .findViewById(R.id.vcontent_bg);
            rlAlbum.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.black));
            middleImage.setVisibility(View.GONE);
            ihrImage.setVisibility(View.GONE);
            middleImage.setImageResource(R.drawable.audioplay_playhome_001_spotify);
        }
    }


    /**
     * The Spotify layout hides the round covers, shadow and iHeartRadio image and shows the middle
     * image centered below the R.id.rl_source view.
     */
    private void showSpotifyLayoutInternal() {
        shadowView.setVisibility(View.GONE);
        rotateCover.setVisibility(View.GONE);
        circleImage.setVisibility(View.GONE);
        ihrImage.setVisibility(View.GONE);
        middleImage.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) middleImage.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.rl_source);

        middleImage.setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * A null or empty state, or no current device, shows the paused icon and returns before
     * updateNextIcon. Otherwise the play icon is chosen by state, with the iHeartRadio variant for
     * a playing LIVE station, and the next icon is redrawn to match.
     */
    private void updatePlayIcon(String state) {
        if (playButton == null)
            return;
        if (state == null || state.length() <= 0) {
            playButton
                    .setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }
        PlayerState deviceExt = getCurrentDeviceInfo();
        if (deviceExt == null) {
            playButton
                    .setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }

        boolean isIHeartRadio = deviceExt.getTrackUri().equals("iHeartRadio");

        if (state.equals("STOPPED")) {
            playButton
                    .setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
            if (rotateCover != null) {
                rotateCover.roatatePause();
            }
            if (circleImage != null) {
                circleImage.roatatePause();
            }
        }
        else if (state.equals("PLAYING")) {
            // The iHeartRadio play icon needs all four conditions: feature on, "iHeartRadio" URI,
            // a StationItem album and a LIVE description. If any one fails, the ordinary play icon
            // is used.
            if (!AppConfig.iHeartEnabled || !isIHeartRadio || !(deviceExt.albumInfo instanceof StationItem) || !((StationItem) deviceExt.albumInfo).description.toUpperCase().equals("LIVE"))
                playButton
                        .setBackgroundResource(R.drawable.select_icon_playtrl_cvtplay);
            else
                playButton
                        .setBackgroundResource(R.drawable.select_icon_playctrl_niheartradio_cvtplay);

            if (rotateCover != null) {
                rotateCover.roatatePause();
            }
            if (circleImage != null) {
                circleImage.roatatePause();
            }
        }
        else if (state.equals("PAUSED_PLAYBACK")){
            playButton
                    .setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
            if (rotateCover != null) {
                rotateCover.roatatePause();
            }
            if (circleImage != null) {
                circleImage.roatatePause();
            }
        }
        else {
            playButton
                    .setBackgroundResource(R.drawable.select_icon_playtrl_cvtpaused);
        }

        updateNextIcon(isIHeartRadio);
    }

    /**
     * Uses the same four-part test as the play icon, so both buttons switch to the iHeartRadio
     * style together.
     */
    private void updateNextIcon(boolean isIHeartRadio)
    {
        PlayerState playerExt = getCurrentDeviceInfo();
        if (playerExt == null) return;
        if (!AppConfig.iHeartEnabled || !isIHeartRadio || !(playerExt.albumInfo instanceof StationItem) || !(((StationItem)playerExt.albumInfo).description.toUpperCase().equals("LIVE")))
            nextButton.setBackgroundResource(R.drawable.select_icon_playtrl_cvtnext);
        else
            nextButton.setBackgroundResource(R.drawable.select_icon_playctrl_niheartradio_next);
    }

    /**
     * Checks the track URI against fixed markers in order and returns the first match, so a URI
     * containing both "TuneIn" and "vTuner" gets the TuneIn icon. A null URI, or a missing
     * sourceIcon view, returns the DLNA icon straight away.
     */
    private int getSourceIcon(PlayerState deviceInfoExt) {
        String trackSource = deviceInfoExt.getTrackUri();

        int iconResId = R.drawable.icon_source_type_dlna;
        if (sourceIcon == null) return iconResId;
        if (trackSource == null) {
            return iconResId;
        } else if (trackSource.contains("_RemoteLocal")) {
            iconResId = R.drawable.icon_source_type_phone;
        } else if (trackSource.contains("USBDiskQueue")) {
            iconResId = R.drawable.icon_source_type_usb;
        } else if (trackSource.contains("MyFavouriteQueue")) {
            // favourites keep the DLNA icon
        } else if (trackSource.equalsIgnoreCase("RadioNet")) {
            iconResId = R.drawable.sourcemanage_sourcehome_025_selected; //wifiradio
        } else if (trackSource.contains(org.teleal.cling.support.b.a.e.a_2.c)
                || trackSource.contains(org.teleal.cling.support.b.a.e.a_2.d)) {
            iconResId = R.drawable.sourcemanage_sourcehome_004_selected;
        } else if (trackSource.contains("TuneIn")) {
            iconResId = R.drawable.sourcemanage_sourcehome_006_selected;
        } else if (trackSource.contains("vTuner")) {
            iconResId = R.drawable.sourcemanage_sourcehome_018_selected;
        } else if (trackSource.contains("Douban")) {
            iconResId = R.drawable.sourcemanage_sourcehome_007_selected;
        } else if (trackSource.contains("Pandora")) {
            iconResId = R.drawable.sourcemanage_sourcehome_005_selected;
        } else if (trackSource.contains("Ximalaya")) {
            iconResId = R.drawable.sourcemanage_sourcehome_009_selected;
        } else if (trackSource.toUpperCase().contains("SPOTIFY")) {
            iconResId = R.drawable.sourcemanage_sourcehome_010_selected;
        } else if (trackSource.contains("iHeartRadio")) {
            iconResId = R.drawable.sourcemanage_sourcehome_008_selected;
        } else if (org.teleal.cling.support.b.a.e.b_2.j(trackSource)) {
            iconResId = R.drawable.sourcemanage_sourcehome_012_selected;
        } else if (trackSource.contains("Qingtingfm"))
            iconResId = R.drawable.sourcemanage_sourcehome_011_selected;
        else if (trackSource.contains("QPLAY"))
            iconResId = R.drawable.sourcemanage_sourcehome_012_selected;
        else if (trackSource.contains("Tidal"))
            iconResId = R.drawable.sourcemanage_sourcehome_013_selected;
        else if (trackSource.contains("Rhapsody"))
            iconResId = R.drawable.sourcemanage_sourcehome_016_selected;
        else if (trackSource.contains("Qobuz"))
            iconResId = R.drawable.sourcemanage_sourcehome_022_selected;
        else if (trackSource.contains("Deezer"))
            iconResId = R.drawable.sourcemanage_sourcehome_024_selected;
        else {
            // A blank URI that matched nothing falls back to the device's track source, matched
            // exactly except for the case-insensitive FM, UDISK and SPOTIFY. With an empty URI and
            // source "BLUETOOTH", the Bluetooth icon is returned. A non-blank URI that matched
            // nothing gets the DLNA icon.
            if (trackSource.trim().length() == 0) {
                String deviceSource = deviceInfoExt.getTrackSource();
                if (deviceSource.equals("AIRPLAY")) {
                    iconResId = R.drawable.icon_source_type_airplay;
                } else if (deviceSource.equals("BLUETOOTH")) {
                    iconResId = R.drawable.icon_source_type_bt;
                } else if (deviceSource.equals("LINE-IN")) {
                    iconResId = R.drawable.icon_source_type_line_in;
                } else if (deviceSource.equals("SECORD_LINEIN")) {
                    iconResId = R.drawable.sourcemanage_sourcehome_linein2_selected;
                } else if (deviceSource.toUpperCase().equals("FM")) {
                    iconResId = R.drawable.sourcemanage_sourcehome_radio_selected;
                } else if (deviceSource.equals("SONGLIST-LOCAL_TF")) {
                    iconResId = R.drawable.icon_source_type_usb;
                } else if (deviceSource.equals("OPTICAL")) {
                    iconResId = R.drawable.icon_source_type_optical;
                } else if (deviceSource.toUpperCase().equals("UDISK")) {
                    iconResId = R.drawable.icon_source_type_usb;
                } else if (deviceSource.toUpperCase().equals("SPOTIFY")) {
                    iconResId = R.drawable.sourcemanage_sourcehome_010_selected;
                } else if (org.teleal.cling.support.b.a.e.b_2.k(deviceSource)) {
                    iconResId = R.drawable.icon_source_type_alirpc;
                } else {
                    iconResId = R.drawable.icon_source_type_dlna;
                }
            } else {
                iconResId = R.drawable.icon_source_type_dlna;
            }
        }

        return iconResId;
    }

    /**
     * Runs on the thread that refreshPlayerState starts. When title, artist and album are all
     * empty it shows the default cover. Otherwise, for a new cover, it tries the local bitmap,
     * then the cover file cache under the art key, then a request to SharedAlbumArtLoader. An
     * unchanged cover does nothing.
     */
    private void updateAlbumCover(
            PlayerState deviceInfoExt) {
        if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) && TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
            // Clearing the record makes isSameCover report the next non-empty track as new, so its
            // cover is loaded even if it matches the one shown before the gap.
            if (currentCoverInfo != null) {
                currentCoverInfo = null;
            }
            showDefaultCover();
            return;
        }

        if (!isSameCover(deviceInfoExt.albumInfo)) {
            Bitmap bmp = AlbumArtLoader.loadLocalBitmap(deviceInfoExt.albumInfo);
            if (bmp != null) {
                showCover(bmp);
            } else {
                String fileName = AlbumArtLoader
                        .getArtKey(deviceInfoExt.albumInfo);
                if (fileName != null && fileName.length() > 0) {
                    File coverFile = coverCache.getCoverFile(fileName);
                    bmp = decodeCover(coverFile);
                    if (bmp != null) {
                        showCover(bmp);
                        return;
                    }
                }

                // With neither a local bitmap nor a cached file, the cover is handed to
                // SharedAlbumArtLoader, and nothing is drawn here.
                SongHolder songHolder = new SongHolder(deviceInfoExt.albumInfo);
                SharedAlbumArtLoader.getInstance().loadCover(songHolder);
            }
        }
    }

    /**
     * Posted to uiHandler because it is called from the cover thread. ihrImage gets the
     * placeholder even when there is no current device, while the shadow image is set only when a
     * device exists.
     */
    private void showDefaultCover() {

        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                ihrImage.setImageResource(getEmptyBackgroundRes());
                int img = getLaunchImageRes();
                PlayerState playState = getCurrentDeviceInfo();
                if (playState == null) return;
                if (shadowView != null)
                    ImageResourceLoader.setImageWithFallback(shadowView,
                            getActivity(), img);
            }
        });
    }

    /**
     * Shadow and background fallback image: the iHeartRadio backdrop when that feature is on and
     * the URI is "iHeartRadio", the launch image otherwise, including when there is no current
     * device.
     */
    public int getLaunchImageRes() {
        PlayerState playState = getCurrentDeviceInfo();
        int res = R.drawable.launchflow_launchimage_001_an;
        if (playState == null)
            return res;
        if (AppConfig.iHeartEnabled && playState.getTrackUri().equals("iHeartRadio")) {

            res = R.drawable.icon_playtrl_i_bg;

        }
        return res;
    }

    /**
     * Placeholder for ihrImage, chosen by the same test as getLaunchImageRes.
     */
    public int getEmptyBackgroundRes() {
        PlayerState playState = getCurrentDeviceInfo();
        int res = R.drawable.empty_backgound;
        if (playState == null)
            return res;

        if (AppConfig.iHeartEnabled && playState.getTrackUri().equals("iHeartRadio")) {
            res = R.drawable.global_album_default;
        }

        return res;
    }

    /**
     * Title, album and art URI of the cover shown last, used by isSameCover to skip reloading. It
     * starts as an empty AlbumInfo and is set to null by updateAlbumCover when the track has no
     * info.
     */
    private AlbumInfo currentCoverInfo = new AlbumInfo();

    /**
     * A null album counts as unchanged, so nothing is loaded. A null record is recreated from the
     * album and reported as changed. Otherwise title, album and albumArtUri must all match, and
     * any difference copies the new album and reports a change. Same title and album with a
     * different art URI gives false. The stored fields must be non-null.
     */
    private boolean isSameCover(AlbumInfo albumInfoExt) {

        if (albumInfoExt == null)
            return true;
        if (currentCoverInfo == null) {
            currentCoverInfo = new AlbumInfo();
            currentCoverInfo.copyFrom(albumInfoExt);
            return false;
        }
        if (currentCoverInfo.title.equals(albumInfoExt.title)
                && currentCoverInfo.album.equals(albumInfoExt.album)
                && currentCoverInfo.albumArtUri.equals(albumInfoExt.albumArtUri)) {
            return true;
        }
        currentCoverInfo.copyFrom(albumInfoExt);
        return false;
    }

    /**
     * Decodes in two passes over two streams: a bounds-only pass reads the image size, the sample
     * size for a 220 by 220 target is computed from it, then the real decode runs. Both streams
     * close in finally. Any Throwable, including OutOfMemoryError, is logged and gives null, and a
     * missing file gives null too.
     */
    private Bitmap decodeCover(File coverFile) {
        if (!coverFile.exists())
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            options.inJustDecodeBounds = true;
            FileInputStream boundsIn = new FileInputStream(coverFile);
            try {
                BitmapFactory.decodeStream(boundsIn, null, options);
            } finally {
                boundsIn.close();
            }
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inSampleSize = ImageLoader.calculateInSampleSize(
                    options, 220, 220);
            FileInputStream coverIn = new FileInputStream(coverFile);
            try {
                return BitmapFactory.decodeStream(coverIn, null, options);
            } finally {
                coverIn.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the enabled state of the six transport buttons from the device's track source and, for
     * network sources, the track URI. The time bar is re-enabled first and disabled only for
     * LINE-IN, BLUETOOTH and OPTICAL, which also reset it to zero. An unknown track source
     * disables all six buttons.
     */
    private void updateControlEnabled(PlayerState deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }

        if (sourceIcon == null)
            return;

        String deviceSource = deviceInfoExt.getTrackSource();
        timeSeekBar.setEnabled(true);

        // Track sources are compared exactly and case-sensitively here, except SPOTIFY, which is
        // trimmed and upper-cased.
        if (deviceSource.equals("AIRPLAY")) {
            songModeButton.setEnabled(false);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            favoriteButton.setEnabled(false);
            songListButton.setEnabled(true);
        } else if (deviceSource.equals("SONGLIST-LOCAL")) {
            songModeButton.setEnabled(true);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            songListButton.setEnabled(true);
            if (org.teleal.cling.support.b.a.e.b_2.g(deviceInfoExt.getTrackUri())) {
                favoriteButton.setEnabled(false);
            } else {
                favoriteButton.setEnabled(true);
            }
        } else if (deviceSource.equals("SONGLIST-LOCAL_TF")) {
            songModeButton.setEnabled(true);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            songListButton.setEnabled(true);
            if (org.teleal.cling.support.b.a.e.b_2
                    .g(deviceInfoExt.getTrackUri())) {
                favoriteButton.setEnabled(false);
            } else {
                favoriteButton.setEnabled(true);
            }
        } else if (deviceSource.equals("SONGLIST-NETWORK")) {
            String trackSource = deviceInfoExt.getTrackUri();
            if (org.teleal.cling.support.b.a.e.b_2.c(trackSource)) {
                songModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(true);
                songListButton.setEnabled(true);
            } else if (org.teleal.cling.support.b.a.e.b_2
                    .a(trackSource)) {
                songModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(true);
                songListButton.setEnabled(true);
            } else if (org.teleal.cling.support.b.a.e.b_2
                    .e(trackSource)) {
                songModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(true);
                songListButton.setEnabled(true);
            } else if (trackSource.contains("Ximalaya")) {
                songModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(true);
                songListButton.setEnabled(true);
            } else if (trackSource.contains("Qingtingfm")) {
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                songModeButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            } else if (trackSource.contains("Tidal")) {
                songModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            } else if (trackSource.contains("_RemoteLocal")) {
                songModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(true);
                songListButton.setEnabled(true);
            } else if (trackSource.contains("Rhapsody")) {
                songModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            }
            else if (trackSource.contains("Qobuz")) {
                songModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            }
            else if (trackSource.contains("Deezer")) {
                songModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                songListButton.setEnabled(true);
                favoriteButton.setEnabled(false);
            }
            else {
                songModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(true);
                songListButton.setEnabled(true);
            }
        } else if (deviceSource.equals("THIRD-DLNA")) {
            songModeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(true);
            favoriteButton.setEnabled(false);
            songListButton.setEnabled(true);
        } else if (deviceSource.equals("LINE-IN")
                || deviceSource.equals("BLUETOOTH")
                || deviceSource.equals("OPTICAL")) {
            songListButton.setEnabled(false);
            songModeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(false);
            favoriteButton.setEnabled(false);
            timeSeekBar.setEnabled(false);
            timeSeekBar.setProgress(0);
        } else if (deviceSource.trim().toUpperCase().equals("SPOTIFY")) {
            songModeButton.setEnabled(false);
            favoriteButton.setEnabled(false);

            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            songListButton.setEnabled(true);

            if (isSpotifySource()) {
                songModeButton.setEnabled(true);
            }

        } else if (org.teleal.cling.support.b.a.e.b_2.j(deviceSource)) {
            songModeButton.setEnabled(false);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            favoriteButton.setEnabled(false);
            songListButton.setEnabled(true);
        } else if (org.teleal.cling.support.b.a.e.b_2
                .k(deviceSource)) {
            songModeButton.setEnabled(false);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            favoriteButton.setEnabled(false);
            songListButton.setEnabled(true);
        } else if (deviceSource.equals("RADIO-NETWORK")) {
            String trackSource = deviceInfoExt.getTrackUri();
            // A null URI returns with the buttons left as before, and a URI that matches none of
            // the branches below also leaves them unchanged.
            if (trackSource == null)
                return;
            if (trackSource.contains("Douban")) {
                prevButton.setEnabled(false);
                songModeButton.setEnabled(false);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(true);
                songListButton.setEnabled(true);
            } else if (trackSource.contains("Pandora")) {
                prevButton.setEnabled(false);
                nextButton.setEnabled(true);
                songModeButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            } else if (trackSource.contains("TuneIn")) {
                songModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(true);
                songListButton.setEnabled(true);
            } else if (trackSource.contains("vTuner")) {
                songModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(true);
                songListButton.setEnabled(true);
            } else if (trackSource.contains("iHeartRadio")) {
                songModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                nextButton.setEnabled(false);
                songListButton.setEnabled(true);
                if (AppConfig.iHeartEnabled)
                    songListButton.setEnabled(false);
            } else if (trackSource.equalsIgnoreCase("RadioNet")) {
                songModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                nextButton.setEnabled(false);
                songListButton.setEnabled(true);
                favoriteButton.setEnabled(false);
            } else if (trackSource.contains("Qingtingfm")) {
                songModeButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                songListButton.setEnabled(true);
            } else if (org.teleal.cling.support.b.a.e.b_2.l(trackSource)) {
                songModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            }

        }
        else if (deviceSource.equals("STATION-NETWORK")) {
            String trackSource = deviceInfoExt.getTrackUri();
            if (trackSource == null)
                return;
            if (trackSource.contains("Douban")) {
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                songModeButton.setEnabled(false);
                nextButton.setEnabled(true);
                favoriteButton.setEnabled(true);
                songListButton.setEnabled(true);
            } else if (trackSource.contains("Pandora")) {
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                songModeButton.setEnabled(false);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            } else if (trackSource.contains("iHeartRadio")) {
                songModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                songListButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                if (AppConfig.iHeartEnabled)
                    songListButton.setEnabled(false);
            } else if (trackSource.contains("TuneIn")) {
                songModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(true);
                songListButton.setEnabled(true);
            }  else if (trackSource.contains("Qingtingfm")) {
                songModeButton.setEnabled(false);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                songListButton.setEnabled(true);
            }  else if (trackSource.contains("Rhapsody")) {
                songModeButton.setEnabled(false);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                songListButton.setEnabled(true);
                favoriteButton.setEnabled(false);
            }
            else if (trackSource.contains("Qobuz")) {
                songModeButton.setEnabled(true);
                prevButton.setEnabled(true);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                favoriteButton.setEnabled(false);
                songListButton.setEnabled(true);
            }
            else if (trackSource.contains("Deezer")) {
                songModeButton.setEnabled(true);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                songModeButton.setEnabled(true);
                favoriteButton.setEnabled(false);
            }
        }
        else {
            songModeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(false);
            favoriteButton.setEnabled(false);
            songListButton.setEnabled(false);
        }
    }

    /**
     * Zeroes both position and duration when the position equals or passes the duration. Tick
     * 200000 with duration 180000 becomes 0 and 0, and an idle 0 and 0 stays so. A disabled time
     * bar clears both labels instead. Otherwise the labels and both bars' maximum are set.
     */
    private void updateProgress(
            PlayerState deviceInfoExt) {
        if (timeTotal == null || timeTick == null || timeSeekBar == null) {
            return;
        }
        long currentPosMs = deviceInfoExt.getTickTime();
        long totalDurationMs = deviceInfoExt.getDuration();
        if (currentPosMs == totalDurationMs) {
            currentPosMs = 0;
            totalDurationMs = 0;
        }
        if (currentPosMs > totalDurationMs) {
            currentPosMs = 0;
            totalDurationMs = 0;
        }

        if (!timeSeekBar.isEnabled()) {
            timeTotal.setText("");
            timeTick.setText("");
            return;
        }
        timeTotal.setText(TimeFormatUtils.formatDuration(totalDurationMs));
        timeSeekBar.setMax((int) totalDurationMs);
        if (timeProgressNoDrag != null)
            timeProgressNoDrag.setMax((int) totalDurationMs);
        timeTick.setText(TimeFormatUtils.formatTime(currentPosMs));
        // The thumb is moved unless it sits one or two units ahead of the reported position. Bar
        // 60002 with position 60000 gives a difference of 2 and is left alone. Bar 60000 with
        // position 60001 gives -1 and is moved, and bar 61000 with position 60000 gives 1000 and
        // is moved.
        if (autoSyncProgress) {
            int diff = (int) (timeSeekBar.getProgress() - currentPosMs);
            if (diff <= 0 || diff > 2) {
                timeSeekBar.setProgress((int) currentPosMs);
                if (timeProgressNoDrag != null)
                    timeProgressNoDrag.setProgress((int) currentPosMs);
            }
        }
    }

    /**
     * An empty title shows the no-info text and hides the source icon, favorite and song-list
     * buttons. A title shows them again. When the b_2.c test matches and the network is available,
     * the artist line shows the title_tune string instead of the artist.
     */
    private void updateSongInfo(PlayerState deviceInfoExt, String tag) {
        if (songNameView != null) {
            if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title)) {
                songNameView.setText(WAApplication.instance.getString(R.string.dev_no_song_infos));
                sourceIcon.setVisibility(View.INVISIBLE);
                favoriteButton.setVisibility(View.INVISIBLE);
                songListButton.setVisibility(View.INVISIBLE);
            } else {
                songNameView.setText(deviceInfoExt.albumInfo.title);
                sourceIcon.setVisibility(View.VISIBLE);
                favoriteButton.setVisibility(View.VISIBLE);
                songListButton.setVisibility(View.VISIBLE);
            }
        }
        String deviceSource = deviceInfoExt.getTrackUri();
        String artistName = deviceInfoExt.albumInfo.artist;
        if (org.teleal.cling.support.b.a.e.b_2.c(deviceSource) && NetworkUtils.isNetworkAvailable()) {
            artistName = getString(R.string.title_tune);
        }
        if (singerNameView != null) {
            singerNameView.setText(artistName);
        }
        if (albumView != null) {
            albumView.setText(deviceInfoExt.albumInfo.album);
        }
    }

    /**
     * Non-Spotify icon mapping: 0 loop list, 1 loop single, 2 and 3 shuffle. Mode 3 is rewritten
     * to 2 in local state and any other mode to 0, with no command sent to the device. A Spotify
     * mode such as 4 that reaches here is therefore reset to 0 locally.
     */
    private void updatePlayModeIcon(PlayerState deviceInfoExt) {
        if (songModeButton != null) {
            switch (deviceInfoExt.getPlayMode()) {
                case 0:
                setIcon(songModeButton, R.drawable.select_icon_playtrl_cvtlooplist,
                        "select_icon_playtrl_cvtlooplist");
                    break;
            case 1:
                setIcon(songModeButton, R.drawable.select_icon_playtrl_cvtloopsingle,
                        "select_icon_playtrl_cvtloopsingle");
                break;
            case 2:
                setIcon(songModeButton, R.drawable.select_icon_playtrl_cvtshuffle,
                        "select_icon_playtrl_cvtshuffle");
                break;
                case 3:
                    setIcon(songModeButton, R.drawable.select_icon_playtrl_cvtshuffle,
                            "select_icon_playtrl_cvtshuffle");
                    deviceInfoExt.setPlayMode(2);
                    break;
                default:
                setIcon(songModeButton, R.drawable.select_icon_playtrl_cvtlooplist,
                        "select_icon_playtrl_cvtlooplist");
                deviceInfoExt.setPlayMode(0);
                break;
        }
        }
    }

    private void setIcon(ImageView button, int resId, String bgKey) {
        if (button == null)
            return;
        button.setBackgroundResource(resId);
    }

    /**
     * Spotify icon mapping: 0 loop list, 2 shuffle list, 3 shuffle, 4 loop single. Mode 1 and
     * unknown modes show loop list and are rewritten to 0 in local state.
     */
    private void updateRepeatIcon(
            PlayerState deviceInfoExt) {
        if (songModeButton != null) {
            int mode = deviceInfoExt.getPlayMode();
            switch (mode) {
                case 0:
                    setIcon(songModeButton, R.drawable.select_icon_playtrl_cvtlooplist,
                            "select_icon_playtrl_cvtlooplist");
                    break;
                case 2:
                    setIcon(songModeButton,
                            R.drawable.select_icon_playtrl_cvtloopshufflelist,
                            "select_icon_playtrl_cvtloopshufflelist");
                    break;
                case 3:
                    setIcon(songModeButton,
                            R.drawable.select_icon_playtrl_cvtshuffle,
                            "select_icon_playtrl_cvtshuffle");
                    break;
                case 4:
                    setIcon(songModeButton,
                            R.drawable.select_icon_playtrl_cvtloopsingle_x,
                            "select_icon_playtrl_cvtloopsingle_x");
                    break;
                default:
                    setIcon(songModeButton,
                            R.drawable.select_icon_playtrl_cvtlooplist,
                            "select_icon_playtrl_cvtlooplist");
                    deviceInfoExt.setPlayMode(0);
                    break;
            }
        }
    }

    private void updateVolumeBar(
            PlayerState deviceInfoExt) {
        if (volumeSeekBar != null) {
            // The volume bar takes the device's current volume directly, and broadcasts and
            // observer updates both call it to stay in step with the device.
            volumeSeekBar.setProgress(deviceInfoExt.getVolume());
        }
    }

    private void updateSourceIcon(PlayerState deviceInfoExt) {
        if (sourceIcon == null) {
            return;
        }
        int iconResId = getSourceIcon(deviceInfoExt);
        if (iconResId != R.drawable.icon_source_type_dlna) {
            sourceIcon.setImageResource(iconResId);
        }
        else {
            sourceIcon.setImageResource(iconResId);
        }
    }

    /**
     * Three paths set the favorite icon. When the b_2.h test matches, favoriteFlag of a
     * TrackDetail decides. When b_2.d matches, the vTuner favorites are fetched asynchronously.
     * Otherwise the local or TuneIn store is asked. A disabled button shows the neutral "none"
     * icon in the first and last paths.
     */
    private void updateFavoriteState(
            PlayerState deviceInfoExt) {
        String source = deviceInfoExt.getTrackUri();
        if (org.teleal.cling.support.b.a.e.b_2.h(source)) {
            if (!(deviceInfoExt.albumInfo instanceof TrackDetail)) return;
            TrackDetail track = (TrackDetail) deviceInfoExt.albumInfo;
            if (favoriteButton.isEnabled()) {
                String favoriteFlag = track.favoriteFlag;
                if (favoriteFlag.trim().equals("1")) {
                    setFavoriteState(1);
                } else if (favoriteFlag.trim().equals("0")) {
                    setFavoriteState(0);
                }
            } else {
                setFavoriteState(-1);
            }
        } else if (org.teleal.cling.support.b.a.e.b_2.d(source)) {
            long stationId = deviceInfoExt.albumInfo.songId;
            checkVtunerFavorite(source, stationId);
        } else {
            String trackId = deviceInfoExt.getTrackUri();
            AlbumInfo album = deviceInfoExt.albumInfo;
            // trackId is set from the URI before the lookup, the same assignment the favorite
            // click makes before adding, so lookup and add see the same album data.
            album.trackId = trackId;
            boolean isFavorite;
            if (org.teleal.cling.support.b.a.e.b_2.c(source)) {
                isFavorite = collectManager.isTuneInFavorite(album);
            } else {
                isFavorite = collectManager.isFavorite(album);
            }
            if (favoriteButton.isEnabled()) {
                if (isFavorite) {
                    setFavoriteState(1);
                } else {
                    setFavoriteState(0);
                }
            } else {
                setFavoriteState(-1);
            }
        }
    }

    /**
     * In the global build, no current device clears the title and hides the play-mode button, and
     * a device with a null status leaves both as they are. Otherwise the button replaces the title
     * when isPlmSet reports bit 1 or 2, or an extra source is set. The other build always shows
     * the title and the quality line.
     */
    private void updateTitle() {
        if (titleView == null)
            return;

        if (AppConfig.globalVersion) {
            if (playModeButton == null)
                return;
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem == null) {

                titleView.setText("");
                titleView.setVisibility(View.VISIBLE);
                playModeButton.setVisibility(View.GONE);
                return;
            }

            if (deviceItem.status == null) return;

            int f = deviceItem.status.supportBits;
            int f_out = deviceItem.status.extendedBits;
            int f_out_in = deviceItem.status.featureBits;
            // FeatureFlags takes the three status words in the order featureBits, extendedBits,
            // supportBits, which is the reverse of the order in which they are read.
            FeatureFlags flags = new  FeatureFlags(f_out_in, f_out, f);
            if (BitmaskUtils.isPlmSet(flags, 1) ||
                    BitmaskUtils.isPlmSet(flags, 2) ||
                    !TextUtils.isEmpty(deviceItem.status.extraSource)
                    ) {
                titleView.setVisibility(View.GONE);
                playModeButton.setVisibility(View.VISIBLE);
                return;
            } else {
                titleView.setVisibility(View.VISIBLE);
                playModeButton.setVisibility(View.GONE);
            }

            updateTitleText();
        } else {
            updateTitleText();
            updateQualityText();
        }
    }

    /**
     * The quality line appears only for URIs containing "Qobuz". Values 1 to 4 map to the four
     * quality strings, and any other value keeps whatever text was there before.
     */
    private void updateQualityText() {
        if (qualityView == null) return;
        PlayerState deviceInfo = getCurrentDeviceInfo();
        if (!deviceInfo.getTrackUri().contains("Qobuz")) {
            qualityView.setVisibility(View.GONE);
        }
        else {
            qualityView.setVisibility(View.VISIBLE);
            switch (deviceInfo.albumInfo.quality) {
                case 1:
                    qualityView.setText(resources.getString(R.string.mp3_320kbps));
                    break;

                case 2:
                    qualityView.setText(resources.getString(R.string.cd_16_bits_44kHZ));
                    break;

                case 3:
                    qualityView.setText(resources.getString(R.string.hires_24_bits_to_96));
                    break;

                case 4:
                    qualityView.setText(resources.getString(R.string.hires_24_bits_to_192));
                    break;
            }
        }

    }

    /**
     * Falls back from the alias (else the name) to the SSID and then to an empty title.
     */
    private void updateTitleText() {
        if (titleView != null) {
            if (WAApplication.instance.currentDevice != null) {
                String alias = WAApplication.instance.currentDevice.getAliasOrName();
                // getAliasOrName and ssid must be non-null. An alias of "  " with SSID "Home"
                // shows "Home", and blank values for both show an empty title.
                if (alias.trim().length() == 0) {
                    String ssid = WAApplication.instance.currentDevice.ssid;
                    if (ssid.trim().length() == 0) {
                        titleView.setText("");
                    } else {
                        titleView.setText(ssid);
                    }
                } else {
                    titleView.setText(alias);
                }
            } else {
                titleView.setText("");
            }
        }
    }

    /**
     * Every caller reads the app's current device at the time of the call, so switching devices
     * affects the next read. Null means there is no current device.
     */
    private PlayerState getCurrentDeviceInfo() {
        if (WAApplication.instance.currentDevice != null)
            return WAApplication.instance.currentDevice.playerState;
        return null;
    }

    FavoriteManager collectManager;

    /**
     * Observer entry point. The PlayerState captured here is the one the posted runnables redraw
     * from, except the cover branch, which reads the current device again. Each event type redraws
     * only its own part, and unknown types redraw everything. A ThemeChangedEvent calls
     * onDeviceChanged.
     */
    @Override
    public void update(final Observable observable, Object data) {

        if (uiHandler == null)
            return;

        final PlayerState deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) {
            Log.e("vfrag", "deviceInfoExt==>null ");
            return;
        }

        if (data instanceof PlayStatusEvent) {

            final PlayStatusEvent playStatusEvent = (PlayStatusEvent) data;
            UpdateType t = playStatusEvent.getType();
            if (t.equals(UpdateType.TYPE_UPDATE_COVER)) {
                if (uiHandler == null)
                    return;
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (BottomPlayerFragment.isPanelBusy) {
                            // While the bottom panel is busy, the same runnable posts itself again
                            // every 600 ms. A panel busy for 1.5 seconds delays the cover by about
                            // 1.8 seconds, after three retries.
                            uiHandler.postDelayed(this, 600);
                            return;
                        }

                        DeviceItem deviceItem = WAApplication.instance.currentDevice;
                        if (deviceItem == null)
                            return;
                        PlayerState currentDeviceExt = deviceItem.playerState;

                        // RadioNet covers are loaded by art key into the round image, and the
                        // event's bitmap is not used. sourceType must be non-null.
                        if (currentDeviceExt.albumInfo.sourceType.equalsIgnoreCase("RadioNet")) {
                            String fileName = AlbumArtLoader
                                    .getArtKey(currentDeviceExt.albumInfo);
                            if (fileName != null && fileName.length() > 0) {
                                Log.i("RADIODE load", "3  fileName = " + fileName);
                                imageLoader.display(fileName, circleImage, R.drawable.global_images, null);
                            }
                        } else {
                            showCover(playStatusEvent.getData());
                        }
                    }
                });
            } else if (t.equals(UpdateType.TYPE_UPDATE_ALBUMINFO)) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        updateSongInfo(deviceInfoExt, "from onUpdate");
                    }
                });
            } else if (t.equals(UpdateType.TYPE_UPDATE_SEEKTIME)) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateProgress(deviceInfoExt);
                    }
                });
            } else if (t.equals(UpdateType.TYPE_UPDATE_PLAYSTATUS)) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updatePlayIcon(deviceInfoExt.getPlayStatus());
                    }
                });
            } else if (t.equals(UpdateType.TYPE_UPDATE_VOLUME)) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateVolumeBar(deviceInfoExt);
                    }
                });
            } else if (t.equals(UpdateType.TYPE_UPDATE_ALIAS)) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateTitle();
                    }
                });
            } else {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshPlayerState();
                    }
                });
            }
        } else if (data instanceof ThemeManager.ThemeChangedEvent) {
            onDeviceChanged();
        }

    }

    /**
     * The payload must be a Bitmap or null. On the UI thread, a null cover resets the
     * placeholders, including the Spotify middle image, while a real cover goes into the round and
     * iHeartRadio images and into the middle image on Spotify. The blur then runs on the executor.
     */
    private void showCover(Object payload) {
        final Bitmap cover = (Bitmap) payload;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cover == null) {

                    Log.i("RADIODE load", "4 ");
                    ihrImage.setImageResource(getEmptyBackgroundRes());
                    if (isSpotifySource()) {
                        DeviceItem deviceItem = WAApplication.instance.currentDevice;
                        if (deviceItem == null)
                            return;
                        PlayerState deviceInfoExt = deviceItem.playerState;
                        final String source = deviceInfoExt.getTrackSource();
                        if (source.trim().toUpperCase()
                                .equals("SPOTIFY"))
                            middleImage
                                    .setImageResource(R.drawable.audioplay_playhome_001_spotify);
                    }
                } else {
                    circleImage.setImageBitmap(cover);
                    ihrImage.setImageBitmap(cover);
                    if (isSpotifySource()) {
                        middleImage.setImageBitmap(cover);
                    }
                }

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap blurrBitmap = null;
                        try {
                            if (cover != null) {
                                // The blur source is a square half as wide as the round cover: a
                                // 360-pixel view gives 180 by 180. A width of zero, before layout,
                                // makes createScaledBitmap throw. That error is caught here and
                                // leaves the blur null.
                                int width = circleImage.getWidth() / 2;
                                Bitmap scaledBitmap = Bitmap.createScaledBitmap(cover, width, width, true);
                                blurrBitmap = ImageBlur.blur(scaledBitmap, 7, false);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            // saveCover is reached through finally even for a null cover or a
                            // failed blur, so the shadow image and background listeners always get
                            // an update.
                            saveCover(cover, blurrBitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * The background listener and shadow view get the blur, or, without one, the launch image. The
     * notifier call runs at once on the calling executor thread, before the posted view update,
     * and passes the cover first and the blur second.
     */
    private void saveCover(final Bitmap cover, final Bitmap blurrBitmap) {

        if (uiHandler == null) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int resId = getLaunchImageRes();
                BackgroundNotifier.getInstance().setBackgroundBitmap(blurrBitmap);
                if (shadowView != null) {
                    if (blurrBitmap == null) {
                        ImageResourceLoader.setImageWithFallback(shadowView, getActivity(), resId);
                    } else {
                        shadowView.setImageBitmap(blurrBitmap);
                    }
                }
            }
        });

        PlayerUpdateNotifier.getInstance().notifyCoverCommonBlurBg(new Object[]{cover, blurrBitmap});

    }

    /**
     * Cached pool that runs the cover blurs.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * For iHeartRadio, posts the station layout message and redraws the favorite button. For other
     * sources it sets the favorite state, the mode icon and layout for Spotify or not, clears the
     * source title, and puts back the standard time and volume drawables. That undoes the red
     * iHeartRadio styling left by an earlier station.
     */
    private void updatePlayerUi(PlayerState deviceinfo) {
        if (AppConfig.iHeartEnabled && deviceinfo.getTrackUri().equals("iHeartRadio")) {
            //显示iheartradio相关
            postIheartUpdate(true);
            checkFavorite(false);
        } else {
            updateFavoriteState(deviceinfo);
            if (isSpotifySource()) {
                updateRepeatIcon(deviceinfo);
                showSpotifyLayoutInternal();
            } else {
                updatePlayModeIcon(deviceinfo);
                applyPlayLayout();
            }

            sourceTitle.setText("");
            sourceTitle.setVisibility(View.INVISIBLE);

            //song time
            Rect bound = timeSeekBar.getProgressDrawable().getBounds();

            // Same three-layer build as the iHeartRadio bar, with prog_fg as the progress color,
            // and the old bounds are carried over in the same way.
            ColorDrawable backgroundSource = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable progressSource = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable progressArc = new ColorDrawable(resources.getColor(R.color.prog_fg));
            ScaleDrawable progressArcScalable = new ScaleDrawable(progressArc, Gravity.LEFT, 1, -1);
            LayerDrawable progressDrawble = new LayerDrawable(new Drawable[]{backgroundSource, progressSource, progressArcScalable});
            progressDrawble.setId(0, android.R.id.background);
            progressDrawble.setId(1, android.R.id.secondaryProgress);
            progressDrawble.setId(2, android.R.id.progress);

            timeProgressNoDrag.setVisibility(View.INVISIBLE);
            timeSeekBar.setVisibility(View.VISIBLE);

            timeSeekBar.setProgressDrawable(progressDrawble);
            timeSeekBar.getProgressDrawable().setBounds(bound);
            songTimeBox.setVisibility(View.VISIBLE);

            // volume
            Rect boundVolume = volumeSeekBar.getProgressDrawable().getBounds();
            volumeSeekBar.setProgressDrawable(resources.getDrawable(R.drawable.playprog_seekbar_progress));
            volumeSeekBar.getProgressDrawable().setBounds(boundVolume);
        }
    }

    /**
     * After making sure a vTuner session exists, it fetches the favorites list and looks for a
     * "Station" item with the same id. A found station goes to the removal dialog, with loading
     * dismissed first, and an unknown one is added. Either request failing dismisses loading,
     * shows the unfavorite icon and shows the failure toast.
     */
    private void addVtunerFavorite(final String source, final long stationId) {
        CollectionApi.ensureSession(new ActionCallback() {
            @Override
            public void onSuccess() {
                String url = "http://iriver.vtuner.com/setupapp/iriver/asp/browsexml/FavXML.asp?empty=&mac=";
                String mac = VTunerTokenProvider.getInstance().generateToken();
                CollectionApi.fetchItems(url + mac, new ItemsCallback() {
                    @Override
                    public void onSuccess(List<VTunerItem> items) {
                        int size = items.size();
                        boolean inFavorite = false;
                        for (int i = 0; i < size; i++) {
                            VTunerItem item = items.get(i);
                            // Only items typed "Station" are cast to VTunerStation and compared,
                            // so other item types never match.
                            if (item.type.equals("Station")) {
                                if (((VTunerStation) item).stationId == stationId) {
                                    inFavorite = true;
                                    break;
                                }
                            }
                        }

                        if (inFavorite) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            confirmRemoveFavorite(source, null, stationId);
                        }
                        else {
                            addCollection(stationId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        setFavoriteIcon(false);
                        WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_disable));
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                setFavoriteIcon(false);
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_disable));
            }
        });
    }

    /**
     * Uses the same lookup as addVtunerFavorite but only draws the icon and dismisses loading.
     * Failures show the unfavorite icon.
     */
    private void checkVtunerFavorite(String source, final long stationId) {
        CollectionApi.ensureSession(new ActionCallback() {
            @Override
            public void onSuccess() {
                String url = "http://iriver.vtuner.com/setupapp/iriver/asp/browsexml/FavXML.asp?empty=&mac=";
                String mac = VTunerTokenProvider.getInstance().generateToken();
                CollectionApi.fetchItems(url + mac, new ItemsCallback() {
                    @Override
                    public void onSuccess(List<VTunerItem> items) {
                        int size = items.size();
                        boolean inFavorite = false;
                        for (int i = 0; i < size; i++) {
                            VTunerItem item = items.get(i);
                            if (item.type.equals("Station")) {
                                if (((VTunerStation) item).stationId == stationId) {
                                    inFavorite = true;
                                    break;
                                }
                            }
                        }

                        setFavoriteIcon(inFavorite);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        setFavoriteIcon(false);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                setFavoriteIcon(false);
            }
        });
    }

    /**
     * Posted to uiHandler for the vTuner callbacks. It uses the same icon_favorite_p and
     * icon_favorite_f drawables as setFavoriteState 1 and 0.
     */
    private void setFavoriteIcon(final boolean favorite) {
        if (uiHandler == null) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (favorite) {
                    favoriteButton.setImageResource(R.drawable.icon_favorite_p);
                } else {
                    favoriteButton.setImageResource(R.drawable.icon_favorite_f);
                }
            }
        });
    }

    /**
     * Both this method and addCollection make sure a session exists before calling the collection
     * API. Each callback path dismisses loading and sets the icon, and success and failure show
     * different toasts.
     */
    private void removeCollection(final long collectId) {
        CollectionApi.ensureSession(new ActionCallback() {
            @Override
            public void onSuccess() {
                CollectionApi.removeFromCollection(collectId, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_none));
                        setFavoriteIcon(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        setFavoriteIcon(false);
                        WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_disable));
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                setFavoriteIcon(false);
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_disable));
            }
        });
    }

    private void addCollection(final long collectId) {
        CollectionApi.ensureSession(new ActionCallback() {
            @Override
            public void onSuccess() {
                CollectionApi.addToCollection(collectId, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_ok));
                        setFavoriteIcon(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        setFavoriteIcon(false);
                        WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_disable));
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_disable));
                setFavoriteIcon(false);
            }
        });
    }

    /**
     * Shows loading with a 30-second fallback that hides it if no callback arrives. Success posts
     * the favorite icon and toast, and an error sets the unfavorite icon at once.
     * trackDetail.trackId is the id sent.
     */
    private void likeSong(final TrackDetail trackDetail) {
        SongLikeApi songLikeApi = new SongLikeApi();

        WAApplication.instance.showLoading(getActivity(), true, getActivity().getString(R.string.pleasewait));
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 30000);

        songLikeApi.submit(trackDetail.trackId, "like_song", new SongLikeApi.ResultCallback() {
            @Override
            public void onSuccess() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (uiHandler != null) {
                    // removeCallbacksAndMessages(null) clears every pending callback and message
                    // on uiHandler. That covers the 30-second fallback and also anything else
                    // queued there, such as hidePanelTask or a retrying cover update.
                    uiHandler.removeCallbacksAndMessages(null);
                }
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setFavoriteState(1);
                            WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_ok));
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (uiHandler != null) {
                    uiHandler.removeCallbacksAndMessages(null);
                }

                setFavoriteState(0);
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_disable));
            }
        });
    }

    /**
     * -1 shows the neutral icon, 0 not-favorite and 1 favorite. Any other value leaves the icon as
     * it is.
     */
    public void setFavoriteState(int state) {
        switch (state) {
            case -1:
                favoriteButton.setImageResource(R.drawable.icon_favorite_none);
                break;

            case 0:
                favoriteButton.setImageResource(R.drawable.icon_favorite_f);
                break;

            case 1:
                favoriteButton.setImageResource(R.drawable.icon_favorite_p);
                break;
        }
    }

    /**
     * Mirror of likeSong with "unlike_song". Success shows not-favorite, and an error puts the
     * favorite icon back because the track is still liked.
     */
    private void unlikeSong(final TrackDetail trackDetail) {
        SongLikeApi songLikeApi = new SongLikeApi();

        WAApplication.instance.showLoading(getActivity(), true, getActivity().getString(R.string.pleasewait));
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 30000);

        songLikeApi.submit(trackDetail.trackId, "unlike_song", new SongLikeApi.ResultCallback() {
            @Override
            public void onSuccess() {
                WAApplication.instance.showLoading(getActivity(), false, null);

                if (uiHandler != null) {
                    uiHandler.removeCallbacksAndMessages(null);
                }

                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setFavoriteState(0);
                            WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_none));
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (uiHandler != null) {
                    uiHandler.removeCallbacksAndMessages(null);
                }
                setFavoriteState(1);
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_disable));
            }
        });
    }

    /**
     * Toggles the album in the TuneIn favorites. An absent album is added, with the favorite icon
     * shown only when the add succeeds, and a failure only toasts. A present album goes to the
     * removal dialog.
     */
    private void collectItem(String trackSource, final AlbumInfo albumInfo) {
        boolean isFile = collectManager.isTuneInFavorite(albumInfo);
        if (!isFile) {
            boolean success = collectManager.addTuneInFavorite(albumInfo);
            if (success) {
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_ok));
                setFavoriteState(1);
            } else {
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_disable));
            }
        } else {
            confirmRemoveFavorite(trackSource, albumInfo, 0);
        }
    }

    private void removeFromCollection(final AlbumInfo albumInfo) {
        collectManager.removeTuneInFavorite(albumInfo);
        WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_none));
        setFavoriteState(0);

    }

    /**
     * The same toggle for the general favorites store. Removal goes through confirmRemoveFavorite
     * and then removeFromFavorite.
     */
    private void favoriteItem(String source, final AlbumInfo albumInfo) {
        boolean isFile = collectManager.isFavorite(albumInfo);
        if (!isFile) {
            boolean success = collectManager.addFavorite(albumInfo);
            if (success) {
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_ok));
                setFavoriteState(1);
            } else {
                WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_disable));
            }
        } else {
            confirmRemoveFavorite(source, albumInfo, 0);
        }
    }

    private void removeFromFavorite(final AlbumInfo albumInfo) {
        collectManager.removeFavorite(albumInfo);
        WAApplication.instance.showToast(getActivity(), true, getString(R.string.collect_msc_none));
        setFavoriteState(0);
    }

    /**
     * Runs after the user confirms a removal. The b_2 tests are checked in the same order as the
     * favorite click, so the item is removed from the store it was added to. trackId is used only
     * by the vTuner path, and the like path needs a TrackDetail.
     */
    private void dispatchFavoriteAction(String source, AlbumInfo albumInfo, long trackId) {
        if (org.teleal.cling.support.b.a.e.b_2.a(source)) {
            removeFromFavorite(albumInfo);
        } else if (org.teleal.cling.support.b.a.e.b_2.h(source)) {
            unlikeSong((TrackDetail) albumInfo);
        } else if (org.teleal.cling.support.b.a.e.b_2.c(source)) {
            removeFromCollection(albumInfo);
        } else if (org.teleal.cling.support.b.a.e.b_2.d(source)) {
            removeCollection(trackId);
        } else {
            removeFromFavorite(albumInfo);
        }
    }

    /**
     * The dialog is dismissed before the removal runs, and cancel only dismisses.
     */
    private void confirmRemoveFavorite(final String source, final AlbumInfo albumInfo, final long trackId) {
        final MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage(WAApplication.instance.getString(R.string.remove_favorite_notice));
        dialog.setMessageColor(WAApplication.instance.getResources().getColor(R.color.black));
        dialog.setButtonTexts(WAApplication.instance.getString(R.string.global_cancel), WAApplication.instance.getString(R.string.global_confirm));
        dialog.setListener(new MessageDialog.DialogButtonListener() {
            @Override
            public void onConfirm(Dialog d) {
                dialog.dismiss();
                dispatchFavoriteAction(source, albumInfo, trackId);
            }

            @Override
            public void onCancel(Dialog d) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * The dialog is shown before its texts and listener are set. Confirm dismisses it and opens
     * the subscription page with an ACTION_VIEW intent.
     */
    private void showSubscribeDialog() {
        if (getActivity() == null) return;

        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.messageView.setSingleLine(false);
        dialog.setTitleText(getString(R.string.subscribe_to_premium_to_get_unlimited_skip));
        dialog.setMessage("");
        dialog.setCancelText(getString(R.string.cancel));
        dialog.setConfirmText(getString(R.string.subscribe));
        dialog.setCancelVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri url = Uri.parse("http://dzr.fm/airable");
                intent.setData(url);
                startActivity(intent);
            }
        });
    }

    public void onDeviceChanged() {
    }

    /**
     * Success and failure both call refreshFavorite(false, true), which fetches the favorite list
     * again and redraws the button enabled, so the button ends up matching the server. Only
     * success broadcasts "iHeartRadio Favorite changed" to other screens.
     */
    class DeleteFavoriteCallback extends ResponseHandler {

        @Override
        public void onSuccess(int status, Header[] headers, byte[] body) {

            WAApplication.instance.showToast(getActivity(), true, getString(R.string.ihr_delfavorite_success));
            refreshFavorite(false, true);
            getActivity().sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {

            WAApplication.instance.showToast(getActivity(), true, getString(R.string.ihr_delfavorite_fail));
            refreshFavorite(false, true);
        }

    }

    /**
     * Same shape as DeleteFavoriteCallback, with the add toasts.
     */
    class AddFavoriteCallback extends ResponseHandler {

        @Override
        public void onSuccess(int status, Header[] headers, byte[] body) {

            WAApplication.instance.showToast(getActivity(), true, getString(R.string.ihr_addfavorite_success));
            refreshFavorite(false, true);
            getActivity().sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {

            WAApplication.instance.showToast(getActivity(), true, getString(R.string.ihr_addfavorite_fail));
            refreshFavorite(false, true);
        }

    }

    /**
     * Registered only between onResume and onPause. Every action is ignored while the bottom panel
     * is busy. The hide action collapses the volume panel, and tick and volume updates redraw only
     * their bar. Any other action in the filter, apart from the ignored volume-button one,
     * triggers a full refresh.
     */
    BroadcastReceiver playerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BottomPlayerFragment.isPanelBusy)
                return;

            if (action.equals("play controller volume bar hide")) {
                hidePanel();
                return;
            }

            if (action.equals("volume button open and update infos")) {
                return;
            }

            final PlayerState deviceInfoExt = getCurrentDeviceInfo();
            if (deviceInfoExt == null) {
                Log.e("vfrag", "deviceInfoExt==>null ");
                return;
            }

            if (action.equals("tick time update ")) {
                updateProgress(deviceInfoExt);
            } else if (action.equals("volume update ")) {
                updateVolumeBar(deviceInfoExt);
            } else {
                refreshPlayerState();
            }
        }
    };
}
