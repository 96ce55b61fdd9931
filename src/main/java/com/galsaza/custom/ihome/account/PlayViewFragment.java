/*
 * Drives the now-playing screen for WAApplication.instance.currentDevice: speaker name and image,
 * source icon and label, track title, progress and volume bars, transport buttons and source
 * shortcut icons. State arrives as Observer callbacks from three notifier singletons (onCreate to
 * onDestroy), and as broadcasts to statusReceiver and EventBus String posts (onResume to onPause).
 * Each path ends in refreshAllUi or a narrower update method that reads the device's PlayerState.
 * User actions go to the current device controller, and the expected result is written into
 * PlayerState at once while its throttles are reset or blocked around the change.
 */
package com.galsaza.custom.ihome.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.api.DeviceHttpRequest;
import com.galsaza.api.iheart.IHeartAccountStore;
import com.galsaza.config.flags.IHeartRadioApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEEzlinkActivity;
import com.galsaza.custom.ihome.activity.IHOMEModeActivity;
import com.galsaza.custom.ihome.activity.IHOMESourceActivity;
import com.galsaza.custom.ihome.activity.IHOMESpotifyActivity;
import com.galsaza.custom.ihome.activity.SpeakerSettingsActivity;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.custom.ihome.cloud.ToneUtils;
import com.galsaza.custom.ihome.command.DeviceSelector;
import com.galsaza.custom.ihome.events.SourceNotifier;
import com.galsaza.custom.ihome.events.payload.ButtonEvent;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayerState;
import com.galsaza.model.TimeFormatUtils;
import com.galsaza.model.action.ActionBroadcaster;
import com.galsaza.model.action.ActionEvent;
import com.galsaza.model.action.ActionInfo;
import com.galsaza.model.d.AlexaMedium;
import com.galsaza.model.ext.SpotifyMedium;
import com.galsaza.model.iheart.ExplicitSetting;
import com.galsaza.model.iheart.IHeartSkipLimit;
import com.galsaza.model.iheart.station.StationItem;
import com.galsaza.model.c.PlayStatusEvent;
import com.galsaza.model.c.PlayerUpdateNotifier;
import com.galsaza.model.c.UpdateType;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.PlaylistCallbacks;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.service.volume.SeekBarListenerAdapter;
import com.galsaza.service.volume.VolumeListener;
import com.galsaza.utils.playlist.PlaylistLoader;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.BottomPlayerFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.iheart.IHeartAccountFragment;
import com.galsaza.view.pagesmsccontent.iheart.dialog.ErrorDialogHelper;

import config.AppConfig;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayViewFragment extends Fragment implements Observer
{
    /**
     * Source-kind codes returned by resolveSourceKind and compared by value in updateSourceInfo
     * and highlightSource. Any code that matches none of the highlight branches, such as
     * sourceKindOther, gets the expanded default icon row.
     */
    private final int sourceKindNone = 0;
    private final int sourceKindRemote = 1;
    private final int sourceKindLocal = 1;
    private final int sourceKindAlexa = 2;
    private final int sourceKindSpotify = 3;
    private final int sourceKindIHeart = 4;
    private final int sourceKindOther = 6;
    /**
     * Model kind last drawn by updateSpeakerImage: 1 for the alternate image, 0 for the default.
     * The starting -1 matches neither, so the first call always sets an image.
     */
    private int speakerKind = -1;
    /**
     * Source kind last highlighted by updateSourceInfo. Starting at -1 makes the first call
     * highlight; later calls highlight only when the kind changes.
     */
    private int lastSourceKind = -1;

    // UI owned by this fragment
    private View rootView;
    private TextView headerText;
    private TextView tickTimeText, totalTimeText;
    private TextView sourceText;
    private TextView speakerNameText;
    private TextView albumText;
    private TextView numberText;
    private Button browseButton;
    private Button saveButton;
    private RelativeLayout speakerLayout;
    private ImageView logoImage;
    private ImageView manageImage;
    private ImageView modeButton;
    private ImageView moreButton;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView volumeBarImage;
    private LinearLayout playControlLayout;
    private LinearLayout browseSaveLayout;
    private ImageView speakerImage;
    private ImageView sourceImage;
    private ImageView settingsImage;
    private ImageView moreSourceImage;
    private ImageView localSourceImage;
    private ImageView alexaSourceImage;
    private ImageView spotifySourceImage;
    private ImageView iheartSourceImage;
    private ImageView amazonImage;
    /**
     * Stays null until initViews runs; the label, toast and dialog string lookups below read it.
     */
    private Resources resources = null;
    private SeekBar progressSeekBar;
    private SeekBar volumeSeekBar;

    /**
     * Held so showFirmwareDialog can dismiss a still-showing instance before creating the next
     * one, leaving at most one from this path on screen.
     */
    ConfirmDialog firmwareDialog;

    // UI refresh
    Handler uiHandler = new Handler()
    {
        // The no-argument Handler binds to the looper of the thread that constructs the fragment;
        // the Runnables posted from update(), setSaveEnabled and setUserVisibleHint all run there.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Message codes reach this switch only through update(), which forwards a
                // ButtonEvent's value as msg.what; code 11 refreshes the speaker name and every
                // other code is ignored.
                case 11:
                    updateDeviceName();
                    break;
            }
        }
    };

    /**
     * Tracks whether statusReceiver is registered, because onResume can return before registering
     * it (no device) and onPause must not unregister a receiver that was never registered, which
     * Android rejects with an exception.
     */
    boolean receiverRegistered = false;


    // Lifecycle

    private boolean paused = false;

    /**
     * Observers are attached here and detached in onDestroy, so update() keeps being called while
     * the fragment is paused or stopped, unlike statusReceiver and the EventBus subscription.
     */
    @Override
    public void onCreate(Bundle sis)
    {
        super.onCreate(sis);
        PlayerUpdateNotifier.getInstance().addObserver(this);
        SourceNotifier.getInstance().addObserver(this);
        ActionBroadcaster.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        PlayerUpdateNotifier.getInstance().deleteObserver(this);
        SourceNotifier.getInstance().deleteObserver(this);
        ActionBroadcaster.getInstance().deleteObserver(this);
    }

    /**
     * The inflated view is kept in rootView and returned on later calls, so views are found,
     * listeners bound and hints set up once per fragment instance. initViews must run first
     * because bindListeners and initLayoutHints use the fields it fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b)
    {
        if (rootView == null)
        {
            // Inflated with a null parent, so layout params from the container are not applied to
            // the root view.
            rootView = inflater.inflate(R.layout.frag_play_view, null);
            initViews();
            bindListeners();
            initLayoutHints();
        }
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        paused = false;
        // Registered before the device check, so the early return below still leaves a
        // registration for onPause to undo.
        EventBus.getDefault().register(this);


        // isDeviceReady may select the first known device as a side effect; only when no device
        // exists at all does the screen hand off to device search and skip the rest of resume.
        if (!isDeviceReady())
        {
            // We have no devices. Switch to device search.
            openSearchDevice();
            return;
        }
        if (!receiverRegistered)
        {
            // IntentFilter matches actions by exact string, so these literals, trailing and
            // doubled spaces included, must stay identical to the ones the senders broadcast and
            // the ones compared in statusReceiver.
            IntentFilter f = new IntentFilter();
            f.addAction("play medium update ");
            f.addAction("volume update ");
            f.addAction("album info update ");
            f.addAction("album cover update ");
            f.addAction("tracksource update ");
            f.addAction("total time update ");
            f.addAction("tick time update ");
            f.addAction("play status update");
            f.addAction("play mode update ");
            f.addAction("alias   update");
            f.addAction("all status   update");
            f.addAction("mute update ");
            f.addAction("play controller volume bar hide");
            f.addAction("volume button open and update infos");
            getActivity().registerReceiver(statusReceiver, f);
            receiverRegistered = true;
        }

        // A current device whose status reports needsUpgrade gets the blocking firmware dialog on
        // every resume while that flag stays set.
        DeviceItem firmware_device = currentDevice();
        if (firmware_device != null && firmware_device.status != null && firmware_device.status.needsUpgrade())
            showFirmwareDialog(firmware_device);

        refreshAllUi();

        // Highlight the source.
        PlayerState state = currentPlayer();
        if (state == null)
            return;
        // Highlighted unconditionally because updateSourceInfo re-highlights only when the kind
        // changes; this collapses an icon row that showMoreSources expanded before the fragment
        // was paused.
        int kind = resolveSourceKind(state);
        highlightSource(kind);
    }

    /**
     * Shows a dialog with only a confirm button that back and outside touches cannot cancel, so
     * confirming into the upgrade flow of IHOMEModeActivity is the way out. The device is stored
     * as selectedDevice first, since the intent carries only the param extra.
     */
    private void showFirmwareDialog(DeviceItem d)
    {
        if (d == null)
            return;

        WAApplication.instance.selectedDevice = d;

        // A dialog still visible from an earlier resume is dismissed and dropped rather than
        // stacked under the new one.
        if (firmwareDialog != null && firmwareDialog.isShowing())
        {
            firmwareDialog.dismiss();
            firmwareDialog = null;
        }

        firmwareDialog = new ConfirmDialog(getActivity(), R.style.CustomDialog);
        firmwareDialog.show();
        firmwareDialog.setTitleText("");
        firmwareDialog.setMessage(WAApplication.resources.getString(R.string.ihome_firmware_error));
        firmwareDialog.setConfirmText(WAApplication.resources.getString(R.string.ihome_firmware_txt_006));
        firmwareDialog.setMessageColor(WAApplication.resources.getColor(R.color.ihome_text_blue));
        firmwareDialog.setCancelVisible(false);

        firmwareDialog.setCanceledOnTouchOutside(false);
        firmwareDialog.setCancelable(false);
        firmwareDialog.setOnConfirmClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closed before navigating so it is not left showing over this screen.
                firmwareDialog.dismiss();
                Intent intent = new Intent(getActivity(), IHOMEModeActivity.class);
                intent.putExtra("param", "ACIONT_UPGRADE_FIRMWARE");
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pairs with the register call in onResume; the flag check below covers the case where
        // onResume returned before registering the receiver.
        EventBus.getDefault().unregister(this);

        // Cleared again in onResume; redirectIfUnavailable reads it so observer callbacks arriving
        // in the background do not launch device search.
        paused = true;
        if (receiverRegistered)
        {
            getActivity().unregisterReceiver(statusReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Receives every String posted on the default EventBus, delivered on the main thread. Only a
     * value that reads SPOTIFY after trimming and upper-casing, e.g. " spotify ", refreshes the
     * browse/save row; others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayingSpotify(String source)
    {
        if (source.trim().toUpperCase().equals("SPOTIFY"))
        {
            PlayerState state = currentPlayer();
            updateBrowseSaveVisibility(state);
        }
    }

    // Device access

    private boolean isDeviceReady()
    {
        // With no current device but at least one known to DeviceManager, DeviceSelector picks the
        // first and true is returned without re-reading currentDevice; false comes only when the
        // manager has no devices.
        if (WAApplication.instance.currentDevice == null)
        {
            if (DeviceManager.getInstance().getDeviceCount() < 1)
                return false;

            new DeviceSelector().selectFirstDevice();
        }
        return true;
    }

    private void openSearchDevice()
    {
        // The hosting activity is finished right after launching the search screen, so it leaves
        // the back stack.
        Intent intent = new Intent(getActivity(), IHOMEEzlinkActivity.class);
        intent.putExtra("param", "ACTION_SEARCH_DEVICE");
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    private void redirectIfUnavailable()
    {
        // While paused nothing is launched; the next onResume repeats the device check anyway.
        if (paused)
        {
            return;
        }

        if (!isDeviceReady())
        {
            openSearchDevice();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        // The refresh is posted 200 ms later on uiHandler rather than run inline; a false hint,
        // hiding the page, changes nothing.
        if (visible)
        {
            uiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshAllUi();
                }
            }, 200);
        }
    }

    private void refreshAllUi()
    {
        // Every part needs a player state, so nothing is touched when the current device or its
        // playerState is missing.
        PlayerState state = currentPlayer();
        if (state == null)
            return;

        // Order matters: updateSeekBar reads progressSeekBar.isEnabled() as left by the previous
        // refresh, updateControlEnabledState then re-enables the bar, and updateSpotifyLayout runs
        // last so it can disable the bar and hide buttons after updateControlImages made them
        // visible.
        updateDeviceName();
        updateSourceInfo(state);
        updateTrackTitle(state, "updateUIAll");
        updateSeekBar(state);
        updateVolumeIfEnabled(state);
        updateControlEnabledState(state);
        updatePlayPauseIcon(state.getPlayStatus());
        updateBrowseSaveVisibility(state);
        updateAmazonIcon(state);
        updateSpeakerImage();
        updateControlImages(state);
        updateSpotifyLayout(state);
    }

    private void updateSpotifyLayout(PlayerState state)
    {
        // For the SPOTIFY source with SpotifyMedium album info, index 0 shows the four side
        // buttons and enables seeking; any other index, e.g. 2, hides mode, more, prev and next
        // (INVISIBLE keeps their space) and disables the progress bar. Other states keep what the
        // earlier update methods set.
        if (state.isSpotify() && state.albumInfo instanceof SpotifyMedium)
        {
            final SpotifyMedium m = (SpotifyMedium) state.albumInfo;
            progressSeekBar.setEnabled(true);
            moreButton.setVisibility(View.VISIBLE);
            modeButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);

            if (m.index != 0)
            {
                progressSeekBar.setEnabled(false);
                modeButton.setVisibility(View.INVISIBLE);
                moreButton.setVisibility(View.INVISIBLE);
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateControlImages(PlayerState state)
    {
        // isSpotifyShow wins over the plain SPOTIFY case: mode and more then act as fast-forward
        // and rewind, matching controlClickListener; otherwise they show play-mode icons, and
        // every other source gets the repeat icon with more hidden.
        if (state.isSpotify())
        {
            if (state.isSpotifyShow())
                updateFastSeekIcons(state);
            else
                updateSpotifyModeIcons(state);
        }
        else
        {
            updateRepeatButtonsDefault(state);
        }
    }

    private void updateSpeakerImage()
    {
        DeviceItem d = currentDevice();
        if (d == null)
            return;

        // Kind 1 when the model name starts with the prefix tested here, 0 otherwise; the same
        // prefix test appears in the layout listener in setupHints. A second refresh for the same
        // device returns at the equality check without resetting the image.
        int kind = d.model.startsWith("iHome_CAV5") ? 1 : 0;
        if (speakerKind == kind)
            return;
        speakerKind = kind;

        switch (kind)
        {
            case 1:
                showSpeakerImageAlt();
                break;
            case 0:
            default:
                showSpeakerImageDefault();
                break;
        }
    }

    private void showSpeakerImageDefault()
    {
        speakerImage.setImageResource(R.drawable.paly_002);
    }

    private void showSpeakerImageAlt()
    {
        speakerImage.setImageResource(R.drawable.paly_003);
    }

    private void updateAmazonIcon(PlayerState state)
    {
        if (state == null)
            return;

        // Both conditions are needed: an ALEXA state and the stored hint preference. Tapping the
        // icon turns the preference off, so after that it stays hidden for every source.
        if (state.isAlexa() && PrefsStore.isAlexaUsageHintOn(WAApplication.instance))
        {
            amazonImage.setVisibility(View.VISIBLE);
        }
        else
        {
            amazonImage.setVisibility(View.GONE);
        }
    }

    private void updateBrowseSaveVisibility(PlayerState state)
    {
        if (state == null)
            return;

        // Visible only for the SPOTIFY source; checkPresetState then enables or disables Save,
        // possibly after an asynchronous preset lookup.
        if (state.isSpotify())
        {
            browseSaveLayout.setVisibility(View.VISIBLE);
            checkPresetState();
        }
        else
        {
            browseSaveLayout.setVisibility(View.GONE);
        }
    }

    // Init & bookkeeping

    public void initViews()
    {
        // Resources come from the application object, so later lookups do not depend on
        // getActivity() being non-null.
        resources = WAApplication.instance.getResources();

        logoImage = (ImageView) rootView.findViewById(R.id.img_logo);
        manageImage = (ImageView) rootView.findViewById(R.id.img_manage);
        headerText = (TextView) rootView.findViewById(R.id.tv_header);

        TextViewUtils.setText(headerText, resources.getString(R.string.app_title));

        speakerNameText = (TextView) rootView.findViewById(R.id.tv_speaker_name);
        sourceImage = (ImageView) rootView.findViewById(R.id.vsource);
        speakerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_speaker);
        speakerImage = (ImageView) rootView.findViewById(R.id.img_speaker);
        numberText = (TextView) rootView.findViewById(R.id.tv_num);
        settingsImage = (ImageView) rootView.findViewById(R.id.img_settings);
        sourceText = (TextView) rootView.findViewById(R.id.tv_source);
        moreSourceImage = (ImageView) rootView.findViewById(R.id.img_source_more);
        localSourceImage = (ImageView) rootView.findViewById(R.id.img_source_local);
        alexaSourceImage = (ImageView) rootView.findViewById(R.id.img_source_alexa);
        spotifySourceImage = (ImageView) rootView.findViewById(R.id.img_source_spotify);
        iheartSourceImage = (ImageView) rootView.findViewById(R.id.img_source_iheart);

        tickTimeText = (TextView) rootView.findViewById(R.id.vsong_timetick);
        totalTimeText = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        progressSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        amazonImage = (ImageView) rootView.findViewById(R.id.vimg_amazon);

        playControlLayout = (LinearLayout) rootView.findViewById(R.id.ll_play_control);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
        modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
        volumeBarImage = (ImageView) rootView.findViewById(R.id.vvolume_bar);

        browseSaveLayout = (LinearLayout) rootView.findViewById(R.id.ll_browse_save);
        browseButton = (Button) rootView.findViewById(R.id.btn_browse);
        saveButton = (Button) rootView.findViewById(R.id.btn_save);

        TextViewUtils.setText(browseButton, resources.getString(R.string.browsw_music_spotify));
        TextViewUtils.setText(saveButton, resources.getString(R.string.save_music_spotify));

        albumText = (TextView) rootView.findViewById(R.id.tv_album);
    }

    private void openSpotifyApp()
    {
        // Launches the installed app through its package launch intent; getLaunchIntentForPackage
        // returns null when the package is not installed, and an ACTION_VIEW intent for the store
        // listing URL is used instead.
        PackageManager packageManager = WAApplication.instance.getApplicationContext().getPackageManager();
        Intent it = packageManager.getLaunchIntentForPackage("com.spotify.music");
        if (it != null)
        {
            startActivity(it);
        }
        else
        {
            Intent it_play = new Intent();
            it_play.setAction(Intent.ACTION_VIEW);

            Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music");
            it_play.setData(content_url);
            startActivity(it_play);
        }
    }

    public void bindListeners()
    {
        // Tapping the title opens the external app only while the current device plays the SPOTIFY
        // source; with no device or another source the tap does nothing.
        albumText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DeviceItem d = currentDevice();
                if (d == null || v == null)
                    return;

                PlayerState state = d.playerState;
                if (state == null || !state.isSpotify())
                    return;

                openSpotifyApp();
            }
        });

        amazonImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Persisted off, so updateAmazonIcon keeps the icon hidden on later refreshes too.
                PrefsStore.setAlexaUsageHintOn(WAApplication.instance, false);
                amazonImage.setVisibility(View.GONE);
            }
        });

        logoImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), IHOMEEzlinkActivity.class);
                intent.putExtra("param", "ACTION_USER_ACCOUNT");
                startActivity(intent);
            }
        });

        manageImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), SpeakerSettingsActivity.class);
                intent.putExtra("param", "ACTION_SPEAKER_MANAGE");
                startActivity(intent);
            }
        });

        speakerLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DeviceItem d = currentDevice();
                if (d == null)
                    return;

                // Unlike the manage icon above, this path stores the device as selectedDevice and
                // starts SpeakerSettingsActivity without a param extra.
                WAApplication.instance.selectedDevice = currentDevice();
                Intent intent = new Intent(getActivity(), SpeakerSettingsActivity.class);
                startActivity(intent);
            }
        });

        saveButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                savePreset();
            }
        });

        // click listeners for the source images
        localSourceImage.setOnClickListener(sourceClickListener);
        // One listener serves all five source icons and dispatches on view identity in
        // sourceClickListener.
        alexaSourceImage.setOnClickListener(sourceClickListener);
        spotifySourceImage.setOnClickListener(sourceClickListener);
        iheartSourceImage.setOnClickListener(sourceClickListener);
        moreSourceImage.setOnClickListener(sourceClickListener);

        // click listeners for the control buttons
        modeButton.setOnClickListener(controlClickListener);
        // controlClickListener likewise dispatches on the tapped view; what mode and more do
        // depends on the current source.
        moreButton.setOnClickListener(controlClickListener);
        nextButton.setOnClickListener(controlClickListener);
        playButton.setOnClickListener(controlClickListener);
        prevButton.setOnClickListener(controlClickListener);

        browseButton.setOnClickListener(browseClickListener);

        progressSeekBar.setOnSeekBarChangeListener(seekListener);

        // The adapter is given volumeCallback, whose tracking-start and tracking-stop hooks switch
        // volumeUpdatesEnabled off and on.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBarListenerAdapter(volumeCallback));
    }

    public void initLayoutHints()
    {
        setupHints();
    }

    private void setupHints()
    {
        // The first-run overlay appears only while the stored first-run flag is set; tapping it
        // clears the flag, so it does not return on later view creations.
        if (PrefsStore.isMainPageFirstRun(WAApplication.instance))
        {
            final ImageView hintView = (ImageView) rootView.findViewById(R.id.img_first_hint);
            hintView.setImageResource(R.mipmap.sourcemanage_hints_001);
            hintView.setVisibility(View.VISIBLE);
            hintView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PrefsStore.setMainPageFirstRun(getActivity(), false);
                    // The bitmap is recycled to free its memory at once, and the drawable is
                    // removed from the view in the same step so the view never draws the recycled
                    // bitmap.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) hintView.getDrawable();
                    if (bitmapDrawable != null)
                    {
                        bitmapDrawable.getBitmap().recycle();
                        hintView.setImageDrawable(null);
                        hintView.setVisibility(View.GONE);
                    }
                }
            });
        }

        // One-shot: waits for the first layout pass, picks the speaker image from the model
        // prefix, then removes itself. It does not update speakerKind, so the next
        // updateSpeakerImage may set the same image again.
        speakerImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                DeviceItem d = currentDevice();
                if (d != null)
                {
                    if (d.model.startsWith("iHome_CAV5"))
                    {
                        showSpeakerImageAlt();
                    }
                    else
                    {
                        showSpeakerImageDefault();
                    }
                }
                speakerImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private DeviceItem currentDevice()
    {
        return WAApplication.instance.currentDevice;
    }

    private PlayerState currentPlayer()
    {
        DeviceItem device = currentDevice();
        // Null when there is no current device; the update methods rely on this single check
        // rather than testing the device themselves.
        return device != null ? device.playerState : null;
    }

    // Updating

    private void updateDeviceName()
    {
        DeviceItem d = currentDevice();
        if (d == null)
            return;

        String name = d.getDisplayName();
        TextViewUtils.setText(speakerNameText, name);
    }

    private void updateSourceInfo(PlayerState state)
    {
        // A null sourceText means initViews has not run yet, so the update is skipped instead of
        // touching unset views.
        if (sourceText == null)
            return;

        if (state == null)
            return;

        int resId = resolveSourceIcon(state);
        sourceImage.setImageResource(resId);

        String text = resolveSourceLabel(state);
        TextViewUtils.setText(sourceText, text);

        int kind = resolveSourceKind(state);
        // Icon and label refresh every time, but highlighting happens only on a kind change, so
        // routine updates do not collapse an expanded icon row.
        if (lastSourceKind == kind)
            return;

        lastSourceKind = kind;
        highlightSource(kind);
    }

    private int resolveSourceIcon(PlayerState state)
    {
        // Defaults to a transparent image, so unknown sources show no icon. The first three source
        // checks ignore case; the ALEXA check is exact and then takes the first listed name found
        // in the track URI, where the first test is case-sensitive and the rest compare
        // upper-cased, so a lowercase spelling of a later name still matches.
        int resId = R.drawable.transparent;
        String source = state.getTrackSource();
        if (source.toUpperCase().equals("ALEXA_PANDORA"))
            resId = R.drawable.sourcemanage_sourcehome_pandora_026;
        else if (source.toUpperCase().equals("ALEXA_AUDIBLE"))
            resId = R.drawable.sourcemanage_sourcehome_audible;
        else if (source.toUpperCase().equals("SPOTIFY"))
            resId = R.drawable.spotify_logo;

        else if (source.toString().equals("ALEXA"))
        {
            String uri = state.getTrackUri();
            if (uri.contains("iHeartRadio"))
                resId = R.drawable.sourcemanage_sourcehome_iheartradio;
            else if (uri.toUpperCase().contains("SIRIUSXM"))
                resId = R.drawable.sourcemanage_sourcehome_siriusxm;
            else if (uri.toUpperCase().contains("TuneIn".toUpperCase()))
                resId = R.drawable.sourcemanage_sourcehome_006_selected;
            else if (uri.toUpperCase().contains("Amazon Music".toUpperCase()))
                resId = R.drawable.sourcemanage_sourcehome_031_selected;
            else if (uri.toUpperCase().contains("Kindle Books".toUpperCase()))
                resId = R.drawable.sourcemanage_sourcehome_032;
            else if (uri.toUpperCase().contains("SAAVN".toUpperCase()))
                resId = R.drawable.sourcemanage_sourcehome_033;
            else if (uri.toUpperCase().contains("Deezer".toUpperCase()))
                resId = R.drawable.deezer_logo;
        }

        return resId;
    }

    private String resolveSourceLabel(PlayerState state)
    {
        if (state == null)
            return "";

        String status = state.getPlayStatus();
        String uri = state.getTrackUri();
        String source = state.getTrackSource();

        // Checked in order, first match wins: BLUETOOTH, the two ALEXA sources, SPOTIFY, then NONE
        // or a NO_MEDIA_PRESENT status, and finally the URI. E.g. source SONGLIST-NETWORK with a
        // URI containing _RemoteLocal yields the device-info label, and a URI matching nothing
        // asks the user to pick a source.
        if (source.toUpperCase().equals("BLUETOOTH"))
        {
            return resources.getString(R.string.Bluetooth);
        }
        else if (source.toUpperCase().equals("ALEXA_PANDORA") || source.toUpperCase().equals("ALEXA"))
        {
            return resources.getString(R.string.source_alexa);
        }
        else if (source.toUpperCase().equals("SPOTIFY"))
        {
            return resources.getString(R.string.source_spotify);
        }
        else if (source.toUpperCase().equals("NONE") || status.equals("NO_MEDIA_PRESENT"))
        {
            return resources.getString(R.string.select_your_audio_source);
        }
        else
        {
            if (uri.contains("_RemoteLocal"))
                return resources.getString(R.string.ihome_device_info_022);
            else if (uri.contains("iHeartRadio"))
                return resources.getString(R.string.source_iheart);
            else
                return resources.getString(R.string.select_your_audio_source);
        }
    }

    /**
     * Maps a state to a source-kind code with the same tests as resolveSourceLabel, minus
     * BLUETOOTH and NONE. ALEXA_AUDIBLE is not an Alexa kind here: it falls through to the URI
     * tests and, with neither _RemoteLocal nor iHeartRadio in the URI, becomes sourceKindOther.
     */
    private int resolveSourceKind(PlayerState state)
    {
        String uri = state.getTrackUri();

        String source = state.getTrackSource();
        if (source.toUpperCase().equals("ALEXA_PANDORA") || source.toUpperCase().equals("ALEXA"))
        {
            return sourceKindAlexa;
        }
        else if (source.toUpperCase().equals("SPOTIFY"))
        {
            return sourceKindSpotify;
        }
        else
        {
            if (uri.contains("_RemoteLocal"))
                return sourceKindLocal;
            else if (uri.contains("iHeartRadio"))
                return sourceKindIHeart;
            else
                return sourceKindOther;
        }
    }

    private void highlightSource(int sourceKind)
    {
        // Every icon is hidden first, so each branch only has to show what it wants visible.
        localSourceImage.setVisibility(View.GONE);
        alexaSourceImage.setVisibility(View.GONE);
        spotifySourceImage.setVisibility(View.GONE);
        iheartSourceImage.setVisibility(View.GONE);
        moreSourceImage.setVisibility(View.GONE);

        // A recognised kind collapses the row to its own highlighted icon plus the more icon; e.g.
        // sourceKindSpotify (3) leaves exactly spotifySourceImage and moreSourceImage visible.
        if (sourceKind == sourceKindLocal)
        {
            // Local
            localSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_007_highlighted_ihome);
            alexaSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_005_default_ihome);
            spotifySourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_008_default_ihome);
            iheartSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_006_default_ihome);

            localSourceImage.setVisibility(View.VISIBLE);
            moreSourceImage.setVisibility(View.VISIBLE);
        }
        else if (sourceKind == sourceKindAlexa)
        {
            // Alexa
            localSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_007_default_ihome);
            alexaSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_005_highlighted_ihome);
            spotifySourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_008_default_ihome);
            iheartSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_006_default_ihome);

            alexaSourceImage.setVisibility(View.VISIBLE);
            moreSourceImage.setVisibility(View.VISIBLE);
        }
        else if (sourceKind == sourceKindSpotify)
        {
            // Spotify
            localSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_007_default_ihome);
            alexaSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_005_default_ihome);
            spotifySourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_008_highlighted_ihome);
            iheartSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_006_default_ihome);

            spotifySourceImage.setVisibility(View.VISIBLE);
            moreSourceImage.setVisibility(View.VISIBLE);
        }
        else if (sourceKind == sourceKindIHeart)
        {
            // iHeartRadio
            localSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_007_default_ihome);
            alexaSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_005_default_ihome);
            spotifySourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_008_default_ihome);
            iheartSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_006_highlighted_ihome);

            iheartSourceImage.setVisibility(View.VISIBLE);
            moreSourceImage.setVisibility(View.VISIBLE);
        }
        else
        {
            // Unrecognised kinds show the expanded row in default images with no more icon; the
            // alexa icon is added only when the device status carries non-empty alexaInfo.
            localSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_007_default_ihome);
            alexaSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_005_default_ihome);
            spotifySourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_008_default_ihome);
            iheartSourceImage.setImageResource(R.mipmap.sourcemanage_sourcehome_006_default_ihome);

            localSourceImage.setVisibility(View.VISIBLE);
            spotifySourceImage.setVisibility(View.VISIBLE);
            iheartSourceImage.setVisibility(View.VISIBLE);

            alexaSourceImage.setVisibility(View.GONE);
            DeviceItem d = currentDevice();
            if (d != null)
            {
                if (d.status != null && !TextUtils.isEmpty(d.status.alexaInfo))
                    alexaSourceImage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openSpotifyHelp()
    {
        // Acts only when the current track source is SPOTIFY in any letter case.
        DeviceItem device = currentDevice();
        if (device == null)
            return;

        String source = device.playerState.getTrackSource();
        if (source.equalsIgnoreCase("SPOTIFY"))
        {
            ToneUtils.openSpotify(getActivity());
        }
    }

    private void openAlexaSetup()
    {
        // The device is published as selectedDevice before launching, since the intent carries
        // only the param extra.
        WAApplication.instance.selectedDevice = currentDevice();
        Intent intent = new Intent(getActivity(), IHOMEEzlinkActivity.class);
        intent.putExtra("param", "ACTION_ALEXA");
        startActivity(intent);
    }

    private void showMoreSources()
    {
        // Expands the row to every offered source and hides the more icon itself. lastSourceKind
        // is untouched, so the row stays expanded until the source kind changes or onResume
        // re-highlights.
        localSourceImage.setVisibility(View.VISIBLE);
        spotifySourceImage.setVisibility(View.VISIBLE);
        iheartSourceImage.setVisibility(View.VISIBLE);
        moreSourceImage.setVisibility(View.GONE);

        DeviceItem d = currentDevice();
        if (d != null && d.status != null && !TextUtils.isEmpty(d.status.alexaInfo))
            alexaSourceImage.setVisibility(View.VISIBLE);
        else
            alexaSourceImage.setVisibility(View.GONE);
    }

    private void openIHeartSource()
    {
        // This launcher and the two below differ only in target activity and param string.
        Intent intent = new Intent(getActivity(), IHOMESourceActivity.class);
        intent.putExtra("param", "ACTION_OPEN_IHEART_SOURCE");
        getActivity().startActivity(intent);
    }

    private void openLocalSource()
    {
        Intent intent = new Intent(getActivity(), IHOMESourceActivity.class);
        intent.putExtra("param", "ACTION_OPEN_LOCAL_SOURCE");
        getActivity().startActivity(intent);
    }

    private void openSpotifyInstruction()
    {
        Intent intent = new Intent(getActivity(), IHOMESpotifyActivity.class);
        intent.putExtra("param", "ACTION_SPOTIFY_INSTRUCTION");
        getActivity().startActivity(intent);
    }

    // Volume

    private void broadcastVolume(final int volume)
    {
        // Nothing is sent unless the current device's slaveType is exactly "master"; then every
        // slave returned by DeviceCache is updated, followed by the master itself.
        final DeviceItem current = currentDevice();
        if (current == null)
            return;

        DeviceController controller = WAApplication.instance.getCurrentService();

        if (current.slaveType.equals("master"))
        {
            List<DeviceItem> slaves = DeviceCache.getInstance().getSlaves(current.uuid);
            for (final DeviceItem device : slaves)
            {
                // When wifiAvailable is false, each slave's own controller from ControllerRegistry
                // is used directly and slaves without one are skipped; otherwise the change goes
                // through DeviceHttpRequest.setSlaveVolume via the master, posted to the UI
                // thread.
                if (!WAApplication.instance.wifiAvailable)
                {
                    DeviceController slaveController = ControllerRegistry.getInstance().getController(device.uuid);
                    if (slaveController != null)
                    {
                        device.playerState.applyVolume(volume);
                        // Each local volume write is paired with a reset of heartbeatThrottle, the
                        // same throttle onVolumeChanging blocks during a drag.
                        device.playerState.heartbeatThrottle.reset();
                        slaveController.setVolume(volume);
                    }
                    continue;
                }

                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        device.playerState.applyVolume(volume);
                        device.playerState.heartbeatThrottle.reset();
                        DeviceHttpRequest.setSlaveVolume(current, device, volume);
                    }
                });
            }
            // The master's state takes the value even when no controller is available, so
            // refreshVolumeBar shows the dragged level.
            current.playerState.heartbeatThrottle.reset();
            current.playerState.applyVolume(volume); // also apply volume on master

            if (controller != null)
                controller.setVolume(volume);
        }
    }

    // SeekBar (progress)

    private boolean progressFollowEnabled = true;

    /**
     * While the user drags, progressFollowEnabled is false so updateSeekBar stops moving the
     * thumb, and the tick and track throttles are blocked; fresh play info and position are
     * requested at drag start. Blocking happens only when a controller exists, while
     * onStopTrackingTouch always unblocks.
     */
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            setTrackingState(false);

            DeviceController dc = WAApplication.instance.getCurrentDeviceService();
            if (dc != null)
            {
                dc.requestPlayInfo();
                dc.requestPosition();

                PlayerState state = currentPlayer();
                if (state != null)
                {
                    state.tickThrottle.setBlocked(true);
                    state.trackThrottle.setBlocked(true);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Read once so the same value drives the command and the finally block. Releasing at
            // the maximum skips ahead, e.g. max 240 and release at 240 calls next(), 239 calls
            // seek(239); the val != 0 test turns a release on a zero-length bar into seek(0).
            final long val = progressSeekBar.getProgress();
            try
            {
                DeviceController dc = WAApplication.instance.getCurrentDeviceService();
                if (dc != null)
                {
                    // dragging to the very end skips to the next track
                    if ((val == progressSeekBar.getMax()) && val != 0)
                    {
                        dc.next();
                    }
                    else
                    {
                        dc.seek((int) val);
                    }
                    dc.requestPlayInfo();
                    dc.requestPosition();
                }
            }
            catch (Exception ex)
            {
            }
            finally
            {
                // Runs even if the controller call threw, since the exception is swallowed: the
                // shown time and forced tick jump to the released position, following resumes and
                // both throttles are reset or unblocked, so a failing command cannot leave the bar
                // frozen.
                tickTimeText.setText(TimeFormatUtils.formatTime(val));

                PlayerState state = currentPlayer();
                setTrackingState(true);

                if (state != null)
                {
                    state.setTickTimeForced(val);
                    state.trackThrottle.reset();
                    state.trackThrottle.setBlocked(false);
                    state.tickThrottle.setBlocked(false);
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
        }
    };

    private void setTrackingState(boolean trackingState)
    {
        progressFollowEnabled = trackingState;
    }

    /**
     * Cancel only closes the dialog; confirm adds IHeartAccountFragment to the R.id.vfrag
     * container of the host activity and then closes it.
     */
    private void showExplicitDialog(String status, String error, String cancel, String ok)
    {
        ErrorDialogHelper.show(getActivity(), status, error, cancel, ok, new ConfirmDialog.ConfirmDialogListener()
        {

            @Override
            public void onCancel()
            {
                ErrorDialogHelper.dismiss();
            }

            @Override
            public void onConfirm()
            {
                IHeartAccountFragment fIHeartAccountFragment = new IHeartAccountFragment();

                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fIHeartAccountFragment, true);
                ErrorDialogHelper.dismiss();
            }
        });
    }

    private void savePreset()
    {
        // The loading indicator is cleared in both callbacks; success disables Save because the
        // item is now a preset, failure re-enables it so the user can try again.
        WAApplication.instance.showLoading(getActivity(), true,
                WAApplication.instance.getString(R.string.pleasewait));

        PlaylistLoader.savePreset(getActivity(), new DlnaCallback()
        {
            @Override
            public void onSuccess(Map result)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, WAApplication.instance
                        .getString(R.string.ihome_set_success));
                setSaveEnabled(false);
            }

            @Override
            public void onFailure(Throwable ex)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, WAApplication.instance
                        .getString(R.string.faiied));
                setSaveEnabled(true);
            }
        });
    }

    /**
     * Posts through uiHandler, so the button changes on the handler's thread whatever thread the
     * preset callbacks run on.
     */
    private void setSaveEnabled(final boolean saveEnabled)
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                saveButton.setEnabled(saveEnabled);
            }
        });
    }

    private void checkPresetState()
    {
        DeviceItem device = currentDevice();
        if (device == null || device.playerState == null || device.playerState.albumInfo == null)
            return;

        // The preset name comes from the album info's extra field; an empty one leaves nothing to
        // compare, so Save is disabled without a lookup.
        String presetName = device.playerState.albumInfo.extra;
        if (TextUtils.isEmpty(presetName))
        {
            setSaveEnabled(false);
            return;
        }

        checkPresetSaved(presetName);
    }

    private boolean presetLoading = false;

    /**
     * presetLoading drops calls made while a load is in flight, so refreshes start one request at
     * a time, and a dropped call is not retried with its name. Both callbacks clear the flag; on
     * failure Save keeps its current enabled state.
     */
    private void checkPresetSaved(final String presetName)
    {
        Log.i("FragPlayView", "222222222222222     presetName:" + presetName);
        if (presetLoading)
            return;
        presetLoading = true;


        PlaylistLoader.loadPresets(new PlaylistCallbacks.PlaylistCallback()
        {

            @Override
            public void onSuccess(List<org.teleal.cling.support.b.a.c.b_2> pptResult)
            {
                presetLoading = false;
                // A missing or empty preset list means nothing is saved yet, so Save is enabled.
                if (pptResult == null || pptResult.size() == 0)
                {
                    setSaveEnabled(true);
                    return;
                }

                for (org.teleal.cling.support.b.a.c.b_2 item : pptResult)
                {
                    if (TextUtils.isEmpty(presetName))
                        continue;
                    // This is an exact match. For example, presetName "Jazz" does not disable Save
                    // when an entry's a is "My Jazz".
                    if (presetName.equals(item.a))
                    {
                        Log.i("FragPlayView", "3333333333333333     item.Name:" + item.a + "       presetName: " + presetName);
                        setSaveEnabled(false);
                        return;
                    }
                }
                Log.i("FragPlayView", "4444444444444444444      presetName: " + presetName);
                setSaveEnabled(true);
            }

            @Override
            public void onFailure(Throwable error)
            {
                Log.i("FragPlayView", "555555555555      onFailed: " + error.getLocalizedMessage());
                presetLoading = false;
            }
        });
    }

    private boolean volumeUpdatesEnabled = true;

    /**
     * Roles while the volume bar is dragged: onTrackingStarted stops refreshVolumeBar from moving
     * the thumb, onVolumeChanging blocks and resets the heartbeat throttle, onVolumeChanged sends
     * the level through broadcastVolume, and onTrackingStopped unblocks the throttle and
     * re-enables bar updates.
     */
    VolumeListener volumeCallback = new VolumeListener()
    {
        @Override
        public void onVolumeChanged(int volume)
        {
            broadcastVolume(volume);
        }

        @Override
        public void onTrackingStopped()
        {
            DeviceItem d = currentDevice();
            if (d != null)
            {
                d.playerState.heartbeatThrottle.setBlocked(false);
                d.playerState.heartbeatThrottle.reset();
            }

            volumeUpdatesEnabled = true;
        }

        @Override
        public void onTrackingStarted()
        {
            volumeUpdatesEnabled = false;
        }

        @Override
        public void onVolumeChanging()
        {
            DeviceItem d = currentDevice();
            if (d != null)
            {
                d.playerState.heartbeatThrottle.setBlocked(true);
                d.playerState.heartbeatThrottle.reset();
            }
        }
    };

    // Mode Button

    synchronized void cycleRepeatMode()
    {
        // Repeat cycle for non-SPOTIFY sources: 0 -> 2 -> 1 -> 0, with the mode icon set for the
        // new mode, e.g. 0 becomes 2 with the shuffle icon. Any other mode is sent back unchanged
        // and the icon is left alone. The result goes to the device and into local state, with the
        // throttle reset around the change.
        DeviceItem d = currentDevice();
        if (d == null)
            return;

        PlayerState state = d.playerState;

        state.playModeThrottle.reset();

        int mode = state.getPlayMode();
        switch (mode)
        {
            case 0:
                mode = 2;
                modeButton.setImageResource(R.drawable.select_icon_playtrl_cvtshuffle);
                break;
            case 1:
                mode = 0;
                modeButton.setImageResource(R.drawable.select_icon_playtrl_cvtlooplist);
                break;
            case 2:
                mode = 1;
                modeButton.setImageResource(R.drawable.select_icon_playtrl_cvtloopsingle);
                break;
            default:
                break;
        }

        state.playModeThrottle.reset();

        WAApplication.instance.getCurrentService().setPlayMode(mode);
        state.applyPlayMode(mode);
    }

    /**
     * Swaps mode pairs 0<->2, 1<->5 and 3<->4. In updateSpotifyModeIcons each pair shares its
     * mode-button icon and differs only in the shuffle icon, e.g. 1 and 5 both show
     * loopsingle_spotify, so the tap changes only the shuffle icon. Unknown modes are re-sent
     * unchanged.
     */
    synchronized void cycleShuffleMode()
    {
        PlayerState state = currentPlayer();
        if (state == null)
            return;

        state.playModeThrottle.reset();

        int mode = state.getPlayMode();
        switch (mode)
        {
            case 0:
                mode = 2;
                break;
            case 1:
                mode = 5;
                break;
            case 2:
                mode = 0;
                break;
            case 3:
                mode = 4;
                break;
            case 4:
                mode = 3;
                break;
            case 5:
                mode = 1;
                break;
            default:
                break;
        }

        state.playModeThrottle.reset();

        WAApplication.instance.getCurrentService().setPlayMode(mode);
        state.applyPlayMode(mode);
        updateSpotifyModeIcons(state);
    }

    /**
     * Cycles 0 -> 1 -> 4 -> 0 among modes with the plain shuffle icon and 2 -> 5 -> 3 -> 2 among
     * those with the _spotify shuffle icon, per updateSpotifyModeIcons; e.g. 2 becomes 5, keeping
     * the shuffle icon while the mode icon moves from looplist_spotify to loopsingle_spotify.
     */
    synchronized void cycleSpotifyMode()
    {
        PlayerState state = currentPlayer();
        if (state == null)
            return;

        state.playModeThrottle.reset();

        int mode = state.getPlayMode();
        switch (mode)
        {
            case 0:
                mode = 1;
                break;
            case 1:
                mode = 4;
                break;
            case 2:
                mode = 5;
                break;
            case 3:
                mode = 2;
                break;
            case 4:
                mode = 0;
                break;
            case 5:
                mode = 3;
                break;
            default:
                break;
        }

        state.playModeThrottle.reset();

        WAApplication.instance.getCurrentService().setPlayMode(mode);
        state.applyPlayMode(mode);
        updateSpotifyModeIcons(state);
    }

    // Forward & back buttons

    private void seekForward()
    {
        // The device is told to fast-forward, then the shown time and forced tick advance 15
        // progress units locally without waiting for a report; e.g. progress 100 with max 240
        // shows 115, while 230 would give 245, not below the max, so the display is left as is.
        WAApplication.instance.getCurrentService().fastForward();

        long val = progressSeekBar.getProgress() + 15;
        if (val < progressSeekBar.getMax() || (val == 0))
        {
            tickTimeText.setText(TimeFormatUtils.formatTime(val));

            PlayerState state = currentPlayer();
            if (state != null)
                state.setTickTimeForced(val);
        }
    }

    private void seekBackward()
    {
        // Mirror of seekForward: progress 40 shows 25, while progress 10 would give -5, so the
        // display is left as is even though rewind was sent.
        WAApplication.instance.getCurrentService().rewind();

        long val = progressSeekBar.getProgress() - 15;
        if (val >= 0)
        {
            tickTimeText.setText(TimeFormatUtils.formatTime(val));

            PlayerState state = currentPlayer();
            if (state != null)
                state.setTickTimeForced(val);
        }
    }

    OnClickListener browseClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            openSpotifyHelp();
        }
    };

    OnClickListener sourceClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            // Matches by reference against the five icons; any other view is ignored.
            if (arg0 == localSourceImage)
            {
                openLocalSource();
            }
            else if (arg0 == alexaSourceImage)
            {
                openAlexaSetup();
            }
            else if (arg0 == spotifySourceImage)
            {
                openSpotifyInstruction();
            }
            else if (arg0 == iheartSourceImage)
            {
                openIHeartSource();
            }
            else if (arg0 == moreSourceImage)
            {
                showMoreSources();
            }
        }
    };

    View.OnClickListener controlClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            DeviceItem d = currentDevice();
            if (d == null || v == null)
                return;

            PlayerState state = d.playerState;
            // Mode has three roles (fast-forward when isSpotifyShow, the SPOTIFY cycle, otherwise
            // the repeat cycle) and more has two (rewind or the shuffle swap).
            if (v == modeButton)
            {
                if (state.isSpotifyShow())
                    seekForward();
                else if (state.isSpotify())
                    cycleSpotifyMode();
                else
                    cycleRepeatMode();
            }
            else if (v == moreButton)
            {
                if (state.isSpotifyShow())
                    seekBackward();
                else
                    cycleShuffleMode();
            }
            else if (v == prevButton)
            {
                // Taps arriving before volumeThrottle has expired are dropped, and an accepted tap
                // restarts it, which rate-limits previous().
                if (!state.volumeThrottle.isExpired())
                    return;
                state.volumeThrottle.reset();

                WAApplication.instance.getCurrentService().previous();
            }
            else if (v == nextButton)
            {
                // The station path runs only when the track URI equals iHeartRadio exactly and
                // AppConfig.iHeartEnabled is set; otherwise next() is sent directly. Album info
                // that is not a StationItem cancels the tap.
                if (state.getTrackUri().equals("iHeartRadio") && AppConfig.iHeartEnabled)
                {
                    if (!(state.albumInfo instanceof StationItem))
                        return;

                    StationItem item = (StationItem) state.albumInfo;
                    // CUSTOM stations ask for skip limits first, passing the item's genre, its
                    // songId and a fixed format string. next() follows only for an IHeartSkipLimit
                    // with both counts above zero; e.g. dailyLimit 0 shows the daily-limit toast
                    // even with stationLimit 5. Errors and other result types do nothing.
                    if (item.description.toUpperCase().equals("CUSTOM"))
                    {
                        String priUrl = item.genre;
                        String id = "" + state.albumInfo.songId;
                        String format = "182";
                        IHeartRadioApi.getStreamUrl(priUrl, id, format, new IHeartRadioApi.ObjectCallback()
                        {

                            @Override
                            public void onSuccess(Object result)
                            {
                                if (result instanceof IHeartSkipLimit)
                                {
                                    IHeartSkipLimit limits = (IHeartSkipLimit) result;

                                    if (limits.dailyLimit <= 0)
                                    {
                                        String text = resources.getString(R.string.Sorry_you_have_reached_your_daily_skip_limit__Want_to_know_more);
                                        WAApplication.instance.showToastWithDuration(getActivity(), true, text, Gravity.CENTER);
                                    }
                                    else if (limits.stationLimit <= 0)
                                    {
                                        String text = resources.getString(R.string.Sorry_you_have_reached_your_skip_limit_for_this_station__Want_to_know_more);
                                        WAApplication.instance.showToastWithDuration(getActivity(), true, text, Gravity.CENTER);
                                    }
                                    else
                                    {
                                        WAApplication.instance.getCurrentService().next();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable error)
                            {
                            }
                        });
                    }
                    else if (item.description.toUpperCase().equals("LIVE"))
                    {
                        // LIVE stations browse the current queue and skip only after that
                        // succeeds; a failed browse drops the tap.
                        WAApplication.instance.getCurrentDeviceService().browseQueue("CurrentQueue", new DlnaCallback()
                        {

                            @Override
                            public void onSuccess(Map result)
                            {
                                WAApplication.instance.getCurrentService().next();
                            }

                            @Override
                            public void onFailure(Throwable error)
                            {

                            }
                        });

                    }
                    else
                    {
                        WAApplication.instance.getCurrentService().next();
                    }
                }
                else
                {
                    WAApplication.instance.getCurrentService().next();
                }
            }
            else if (v == playButton)
            {
                // Resetting statusThrottle here and, at the end, writing newStatus with
                // setPlayStatusForced and redrawing the icon makes the button reflect the tap
                // before the device reports it.
                state.statusThrottle.reset();

                String status = state.getPlayStatus();
                String newStatus = status;
                // LIVE stations stop or restart the current queue instead of pausing: PLAYING
                // becomes STOPPED via stop(), any other status becomes TRANSITIONING via
                // playQueue.
                if (AppConfig.iHeartEnabled && state.getTrackUri().equals("iHeartRadio") && state.albumInfo instanceof StationItem && ((StationItem) state.albumInfo).description.toUpperCase().equals("LIVE"))
                {
                    if (status.equals("PLAYING"))
                    {
                        newStatus = "STOPPED";
                        WAApplication.instance.getCurrentService().stop();
                    }
                    else
                    {
                        newStatus = "TRANSITIONING";
                        WAApplication.instance.getCurrentService().playQueue("CurrentQueue", 0);
                    }
                }
                else if (status.equals("STOPPED"))
                {
                    // From STOPPED, non-live stations consult the explicit-content setting: "0"
                    // shows the restriction dialog and returns without sending or changing state,
                    // "1" restarts the queue, and for null or another value nothing is sent and
                    // STOPPED is written back.
                    if (AppConfig.iHeartEnabled && state.getTrackUri().equals("iHeartRadio") && state.albumInfo instanceof StationItem && !((StationItem) state.albumInfo).description.toUpperCase().equals("LIVE"))
                    {
                        ExplicitSetting explictSetting = IHeartAccountStore.getInstance().getExplicitSetting();
                        if (explictSetting != null && explictSetting.value.equals("0"))
                        {
                            Log.i("IHEART_NEW", "播放时判断Explicit Content的设置");
                            showExplicitDialog(resources.getString(R.string.explicit_content_restricted), resources.getString(R.string.explicit_content_restricted_detaile), resources.getString(R.string.cancel), resources.getString(R.string.settings_item_002));
                            return;
                        }
                        else if (explictSetting != null && explictSetting.value.equals("1"))
                        {
                            newStatus = "PLAYING";
                            WAApplication.instance.getCurrentService().playQueue("CurrentQueue", 0);
                        }
                    }
                    else
                    {
                        newStatus = "PLAYING";
                        WAApplication.instance.getCurrentService().play();
                    }
                }
                else if (status.equals("PLAYING"))
                {
                    newStatus = "PAUSED_PLAYBACK";
                    WAApplication.instance.getCurrentService().pause();
                }
                else if (status.equals("PAUSED_PLAYBACK"))
                {
                    // Resuming a non-live station applies the same "0" check; any other value,
                    // null included, resumes with play().
                    if (AppConfig.iHeartEnabled && state.getTrackUri().equals("iHeartRadio") && state.albumInfo instanceof StationItem && !((StationItem) state.albumInfo).description.toUpperCase().equals("LIVE"))
                    {
                        ExplicitSetting explictSetting = IHeartAccountStore.getInstance().getExplicitSetting();
                        if (explictSetting != null && explictSetting.value.equals("0"))
                        {
                            Log.i("IHEART_NEW", "播放时判断Explicit Content的设置");
                            showExplicitDialog(resources.getString(R.string.explicit_content_restricted), resources.getString(R.string.explicit_content_restricted_detaile), resources.getString(R.string.cancel), resources.getString(R.string.settings_item_002));
                            return;
                        }
                    }
                    newStatus = "PLAYING";
                    WAApplication.instance.getCurrentService().play();
                }

                // For statuses none of the branches handle, e.g. TRANSITIONING outside a LIVE
                // station, nothing is sent and the current status is written back unchanged.
                state.setPlayStatusForced(newStatus);
                updatePlayPauseIcon(newStatus);
            }
        }
    };

    // Modes & Settings

    private void updateControlEnabledState(PlayerState state)
    {
        if (state == null)
            return;

        // Enabled controls follow the track source, and for SONGLIST-NETWORK, RADIO-NETWORK and
        // STATION-NETWORK the track URI as well. The progress bar starts enabled and only the
        // LINE-IN, BLUETOOTH and OPTICAL branch disables it; moreButton is touched only in the
        // SPOTIFY branch, and an unknown source disables all four buttons.
        String trackSource = state.getTrackSource();
        progressSeekBar.setEnabled(true);

        // Source comparisons are exact and case-sensitive; only the SPOTIFY test trims and
        // upper-cases.
        if (trackSource.equals("ALEXA_PANDORA"))
        {
            modeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
        }
        else if ((trackSource.equals("ALEXA")) || (trackSource.equals("ALEXA_AUDIBLE")))
        {
            modeButton.setEnabled(false);
            // Alexa media carries a bit mask: bit 0 enables play, bit 2 prev, bit 4 next, and a
            // negative mask disables all three; e.g. flags 20 (binary 10100) enables prev and next
            // but not play. Album info of another type leaves these buttons as they were.
            if (state.albumInfo instanceof AlexaMedium)
            {
                AlexaMedium alexa = (AlexaMedium) state.albumInfo;
                if (alexa.flags >= 0)
                {
                    playButton.setEnabled(hasBitFlag(alexa.flags, 0));
                    prevButton.setEnabled(hasBitFlag(alexa.flags, 2));
                    nextButton.setEnabled(hasBitFlag(alexa.flags, 4));
                }
                else
                {
                    playButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                }

                if (trackSource.equals("ALEXA_AUDIBLE") ||
                        state.getTrackUri().toUpperCase().contains("Kindle Books".toUpperCase()) || trackSource.equals("ALEXA"))
                {
                    playButton.setEnabled(true);
                }
            }
        }
        else if (trackSource.equals("AIRPLAY"))
        {
            modeButton.setEnabled(false);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
        }
        else if (trackSource.equals("SONGLIST-LOCAL"))
        {
            modeButton.setEnabled(true);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
        }
        else if (trackSource.equals("SONGLIST-LOCAL_TF"))
        {
            modeButton.setEnabled(true);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
        }
        else if (trackSource.equals("SONGLIST-NETWORK"))
        {
            // The URI tests run in order and the first match wins; a URI matching none of them
            // disables all four buttons.
            String uri = state.getTrackUri();
            if (org.teleal.cling.support.b.a.e.b_2.c(uri))
            {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
            }
            else if (org.teleal.cling.support.b.a.e.b_2.a(uri))
            {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
            }
            else if (org.teleal.cling.support.b.a.e.b_2.e(uri))
            {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
            }
            else if (uri.contains("Ximalaya"))
            {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
            }
            else if (uri.contains("Qingtingfm"))
            {
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                modeButton.setEnabled(true);
            }
            else if (uri.contains("Tidal"))
            {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
            }
            else if (uri.contains("_RemoteLocal"))
            {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
            }
            else if (uri.contains("Rhapsody"))
            {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
            else if (uri.contains("Qobuz"))
            {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
            else if (uri.contains("Deezer"))
            {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
            else if (uri.contains("iHomeTone"))
            {
                nextButton.setEnabled(false);
                prevButton.setEnabled(false);
                modeButton.setEnabled(false);
                playButton.setEnabled(true);
            }
            else
            {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(false);
            }
        }
        else if (trackSource.equals("THIRD-DLNA"))
        {
            modeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(true);
        }
        else if (trackSource.equals("LINE-IN") || trackSource.equals("BLUETOOTH") ||
                trackSource.equals("OPTICAL"))
        {
            modeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            // Input sources get mode, prev and next off, play only when media is present, and a
            // disabled progress bar reset to 0.
            if (state.getPlayStatus().equals("NO_MEDIA_PRESENT"))
            {
                playButton.setEnabled(false);
            }
            else
            {
                playButton.setEnabled(true);
            }
            progressSeekBar.setEnabled(false);
            progressSeekBar.setProgress(0);
        }
        else if (trackSource.trim().toUpperCase().equals("SPOTIFY"))
        {
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            modeButton.setEnabled(true);
            moreButton.setEnabled(true);
        }
        else if (org.teleal.cling.support.b.a.e.b_2.j(trackSource))
        {
            modeButton.setEnabled(false);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
        }
        else if (org.teleal.cling.support.b.a.e.b_2.k(trackSource))
        {
            modeButton.setEnabled(false);
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
        }
        else if (trackSource.contains("iHomeTone"))
        {
            nextButton.setEnabled(false);
            prevButton.setEnabled(false);
            modeButton.setEnabled(false);
            playButton.setEnabled(true);
        }
        else if (trackSource.equals("RADIO-NETWORK"))
        {
            // A null URI returns early and leaves every button as the previous refresh set it, as
            // does a URI matching none of the tests, since this chain has no final else. RadioNet
            // must equal the whole URI, case ignored, while the other names only need to be
            // contained.
            String uri = state.getTrackUri();
            if (uri == null)
                return;

            if (uri.contains("Douban"))
            {
                prevButton.setEnabled(false);
                modeButton.setEnabled(false);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
            }
            else if (uri.contains("Pandora"))
            {
                prevButton.setEnabled(false);
                nextButton.setEnabled(true);
                modeButton.setEnabled(false);
                playButton.setEnabled(true);
            }
            else if (uri.contains("TuneIn"))
            {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
            }
            else if (uri.contains("vTuner"))
            {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
            }
            else if (uri.contains("iHeartRadio"))
            {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                nextButton.setEnabled(false);
            }
            else if (uri.equalsIgnoreCase("RadioNet"))
            {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                nextButton.setEnabled(false);
            }
            else if (uri.contains("Qingtingfm"))
            {
                modeButton.setEnabled(false);
                playButton.setEnabled(true);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
            }
            else if (org.teleal.cling.support.b.a.e.b_2.l(uri))
            {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
            }
            else if (trackSource.contains("iHomeTone"))
            {
                nextButton.setEnabled(false);
                prevButton.setEnabled(false);
                modeButton.setEnabled(false);
                playButton.setEnabled(true);
            }
        }
        else if (trackSource.equals("STATION-NETWORK"))
        {
            // Handled like RADIO-NETWORK: a null or unmatched URI leaves the buttons unchanged,
            // but here an iHeartRadio URI keeps next enabled.
            String uri = state.getTrackUri();
            if (uri == null)
                return;

            if (uri.contains("Douban"))
            {
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                modeButton.setEnabled(false);
                nextButton.setEnabled(true);
            }
            else if (uri.contains("Pandora"))
            {
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                modeButton.setEnabled(false);
            }
            else if (uri.contains("iHeartRadio"))
            {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
            }
            else if (uri.contains("TuneIn"))
            {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
                playButton.setEnabled(true);
            }
            else if (uri.contains("Qingtingfm"))
            {
                modeButton.setEnabled(false);
                playButton.setEnabled(true);
                prevButton.setEnabled(false);
                nextButton.setEnabled(false);
            }
            else if (uri.contains("Rhapsody"))
            {
                modeButton.setEnabled(false);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
            else if (uri.contains("Qobuz"))
            {
                modeButton.setEnabled(true);
                prevButton.setEnabled(true);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
            else if (uri.contains("Deezer"))
            {
                modeButton.setEnabled(true);
                prevButton.setEnabled(false);
                playButton.setEnabled(true);
                nextButton.setEnabled(true);
                modeButton.setEnabled(true);
            }
            else if (trackSource.contains("iHomeTone"))
            {
                nextButton.setEnabled(false);
                prevButton.setEnabled(false);
                modeButton.setEnabled(false);
                playButton.setEnabled(true);
            }

        }
        else
        {
            modeButton.setEnabled(false);
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(false);
        }
    }

    private void updateSeekBar(PlayerState state)
    {
        if (totalTimeText == null || tickTimeText == null || progressSeekBar == null)
            return;

        // Repairs inconsistent times before drawing: when tick equals duration, the tick shown on
        // screen is reused if it is more than one unit short of the end and is pushed back into
        // state, otherwise both become 0. E.g. tick = duration = 200 with 90 shown keeps 90; 199
        // shown (199 + 1 is not below 200), or tick text equal to total text, resets to 0.
        long tickUnsafe = state.getTickTime();
        long longTime = state.getDuration();
        String tickString = tickTimeText.getText().toString();
        String totalString = totalTimeText.getText().toString();

        if (tickUnsafe == longTime)
        {
            boolean differentTime = !tickString.trim().equals(totalString.trim());
            if (differentTime)
            {
                tickUnsafe = TimeFormatUtils.parseTime(tickString);
                if (tickUnsafe + 1 < longTime)
                {
                    state.updateTickTime(tickUnsafe);
                }
                else
                {
                    tickUnsafe = longTime = 0;
                }
            }
            else
            {
                tickUnsafe = longTime = 0;
            }
        }
        // A tick past the duration also resets both to 0, e.g. tick 250 with duration 200.
        if (tickUnsafe > longTime)
        {
            tickUnsafe = longTime = 0;
        }

        // begin updating
        boolean updateSeekUI = true;
        // isEnabled() still reflects the previous refresh here. For a disabled bar on ALEXA or
        // ALEXA_PANDORA the on-screen times stay frozen unless the shown tick is exactly one unit
        // below the shown total.
        if (!progressSeekBar.isEnabled())
        {
            String source = state.getTrackSource();
            Log.e("PLAYER-UI", "ALEXA_PANDORA---1: " + tickUnsafe + " playMedium: " + source);
            if (source != null && (source.trim().toUpperCase().equals("ALEXA") || source.trim().toUpperCase().equals("ALEXA_PANDORA")))
            {
                long real = TimeFormatUtils.parseTime(tickString);
                long temp = TimeFormatUtils.parseTime(totalString);
                if (real + 1 != temp)
                {
                    updateSeekUI = false;
                }
            }
        }

        if (updateSeekUI)
        {
            totalTimeText.setText(TimeFormatUtils.formatDuration(longTime));
            progressSeekBar.setMax((int) longTime);
            tickTimeText.setText(TimeFormatUtils.formatTime(tickUnsafe));
            // Only while the user is not dragging. A thumb one or two units ahead of the tick is
            // left where it is and other gaps snap it: progress 102 with tick 100 stays, progress
            // 100 with tick 101 (diff -1) or 105 with 100 moves.
            if (progressFollowEnabled)
            {
                int diff = (int) (progressSeekBar.getProgress() - tickUnsafe);
                if (diff <= 0 || diff > 2)
                {
                    progressSeekBar.setProgress((int) tickUnsafe);
                }
            }
        }
    }

    private void updatePlayPauseIcon(String playStatus)
    {
        if (playButton == null)
            return;

        // Only PLAYING shows the playing image; any other status, null or empty included, shows
        // the paused one.
        if (playStatus != null && playStatus.length() > 0)
        {
            if (playStatus.equals("PLAYING"))
                playButton.setImageResource(R.drawable.select_icon_playtrl_cvtplay);
            else
                playButton.setImageResource(R.drawable.select_icon_playtrl_cvtpaused);
        }
        else
        {
            playButton.setImageResource(R.drawable.select_icon_playtrl_cvtpaused);
        }
    }

    private void updateTrackTitle(PlayerState state, String method)
    {
        if (state == null || state.albumInfo == null)
            return;

        String titleString = state.albumInfo.title;
        String artistString = state.albumInfo.artist;

        // Needs both title and artist; if either is empty the no-songs text is shown instead.
        // setText is skipped when the combined text is already displayed.
        if (!TextUtils.isEmpty(titleString) && !TextUtils.isEmpty(artistString))
        {
            String combined = titleString + " - " + artistString;
            final String oldCombined = albumText.getText().toString();
            if (oldCombined == null || !oldCombined.equals(combined))
            {
                albumText.setText(titleString + " - " + artistString);
            }
        }
        else
        {
            albumText.setText(resources.getString(R.string.no_songs));
        }
    }

    private void updateRepeatButtonsDefault(PlayerState state)
    {
        if (moreButton == null || modeButton == null)
            return;
        // Non-SPOTIFY sources hide more, INVISIBLE keeping its slot. Mode 3 shows as shuffle and
        // local state becomes 2; any unknown mode, e.g. 5, shows as list loop and becomes 0. These
        // rewrites only call applyPlayMode; nothing is sent to the device here.
        moreButton.setVisibility(View.INVISIBLE);

        int mode = state.getPlayMode();
        switch (mode)
        {
            case 0:
                setIconResource(modeButton, R.drawable.select_icon_playtrl_cvtlooplist, "select_icon_playtrl_cvtlooplist");
                break;
            case 1:
                setIconResource(modeButton, R.drawable.select_icon_playtrl_cvtloopsingle, "select_icon_playtrl_cvtloopsingle");
                break;
            case 2:
                setIconResource(modeButton, R.drawable.select_icon_playtrl_cvtshuffle, "select_icon_playtrl_cvtshuffle");
                break;
            case 3:
                setIconResource(modeButton, R.drawable.select_icon_playtrl_cvtshuffle, "select_icon_playtrl_cvtshuffle");
                state.applyPlayMode(2);
                break;
            default:
                setIconResource(modeButton, R.drawable.select_icon_playtrl_cvtlooplist, "select_icon_playtrl_cvtlooplist");
                state.applyPlayMode(0);
                break;
        }
    }

    /**
     * Tolerates a null button; resId alone chooses the image.
     */
    private void setIconResource(ImageView button, int resId, String resName)
    {
        if (button == null)
            return;
        button.setImageResource(resId);
    }

    private void updateFastSeekIcons(PlayerState state)
    {
        if (moreButton == null || modeButton == null)
            return;

        // Fast-seek layout: more becomes rewind and mode becomes fast-forward, matching
        // seekBackward and seekForward in controlClickListener.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setImageResource(R.drawable.select_icon_playtrl_fastback);
        modeButton.setImageResource(R.drawable.select_icon_playtrl_fastforward);
    }

    private void updateSpotifyModeIcons(PlayerState state)
    {
        if (moreButton == null || modeButton == null)
            return;
        // Icon table for SPOTIFY play modes: moreButton shows the _spotify shuffle icon for 2, 3
        // and 5 and the plain one for 0, 1 and 4; modeButton shows looplist_spotify for 0 and 2,
        // loopsingle_spotify for 1 and 5, and plain looplist for 3 and 4. An unknown mode is reset
        // to 0 locally and drawn as 0.
        moreButton.setVisibility(View.VISIBLE);

        int mode = state.getPlayMode();
        switch (mode)
        {
            case 0:
                setIconResource(moreButton, R.drawable.icon_playtrl_cvtshuffle, "icon_playtrl_cvtshuffle");
                setIconResource(modeButton, R.drawable.icon_playtrl_cvtlooplist_spotify, "icon_playtrl_cvtlooplist_spotify");
                break;
            case 1:
                setIconResource(moreButton, R.drawable.icon_playtrl_cvtshuffle, "icon_playtrl_cvtshuffle");
                setIconResource(modeButton, R.drawable.icon_playtrl_cvtloopsingle_spotify, "icon_playtrl_cvtloopsingle_spotify");
                break;
            case 2:
                setIconResource(moreButton, R.drawable.icon_playtrl_cvtshuffle_spotify, "icon_playtrl_cvtshuffle_spotify");
                setIconResource(modeButton, R.drawable.icon_playtrl_cvtlooplist_spotify, "icon_playtrl_cvtlooplist_spotify");
                break;
            case 4:
                setIconResource(moreButton, R.drawable.icon_playtrl_cvtshuffle, "icon_playtrl_cvtshuffle");
                setIconResource(modeButton, R.drawable.icon_playtrl_cvtlooplist, "icon_playtrl_cvtlooplist");
                break;
            case 5:
                setIconResource(moreButton, R.drawable.icon_playtrl_cvtshuffle_spotify, "icon_playtrl_cvtshuffle_spotify");
                setIconResource(modeButton, R.drawable.icon_playtrl_cvtloopsingle_spotify, "icon_playtrl_cvtloopsingle_spotify");
                break;
            case 3:
                setIconResource(moreButton, R.drawable.icon_playtrl_cvtshuffle_spotify, "icon_playtrl_cvtshuffle_spotify");
                setIconResource(modeButton, R.drawable.icon_playtrl_cvtlooplist, "icon_playtrl_cvtlooplist");
                break;
            default:
                state.applyPlayMode(0);
                setIconResource(moreButton, R.drawable.icon_playtrl_cvtshuffle, "icon_playtrl_cvtshuffle");
                setIconResource(modeButton, R.drawable.icon_playtrl_cvtlooplist_spotify, "icon_playtrl_cvtlooplist_spotify");
                break;
        }
    }

    private void updateVolumeIfEnabled(PlayerState state)
    {
        // Skipped while the volume bar is dragged, so device reports do not move the thumb under
        // the finger.
        if (!volumeUpdatesEnabled)
            return;

        refreshVolumeBar();
    }

    private void refreshVolumeBar()
    {
        DeviceItem d = currentDevice();
        if (d == null)
            return;

        PlayerState state = d.playerState;
        // The bar image switches to its zero variant at volume 0 or below, e.g. 0 gives the zero
        // image and 1 the normal one.
        int volume = state.getVolume();
        if (volumeSeekBar != null)
        {
            volumeSeekBar.setProgress(volume);
            if(volume<=0)
                volumeBarImage.setImageResource(R.mipmap.paly_020_0);
            else
                volumeBarImage.setImageResource(R.mipmap.paly_020);
        }

    }

    BroadcastReceiver statusReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Registered through Context.registerReceiver without a handler, so onReceive runs on
            // the main thread and updates views directly. Nothing happens while
            // BottomPlayerFragment.isPanelBusy is set, and the volume-button action is ignored.
            final String action = intent.getAction();
            if (BottomPlayerFragment.isPanelBusy)
            {
                return;
            }

            if (action.equals("volume button open and update infos"))
                return;

            final PlayerState state = currentPlayer();
            if (state == null)
            {
                Log.e("vfrag", "deviceInfoExt==>null ");
                return;
            }

            // Tick and volume actions redraw only their bar; every other registered action
            // triggers a full refresh.
            if (action.equals("tick time update "))
            {
                updateSeekBar(state);
            }
            else if (action.equals("volume update "))
            {
                updateVolumeIfEnabled(state);
            }
            else
            {
                refreshAllUi();
            }
        }
    };

    @Override
    public void update(Observable observable, Object data)
    {
        // Runs on whichever thread called notifyObservers, so view work is posted to uiHandler;
        // added devices call redirectIfUnavailable directly instead.
        if (uiHandler == null)
            return;

        final PlayerState state = currentPlayer();
        if (state == null)
        {
            Log.e("vfrag", "deviceInfoExt==>null ");
            return;
        }

        if (data instanceof ActionEvent)
        {
            ActionEvent e = (ActionEvent) data;
            ActionInfo info = e.getInfo();

            // Additions need only the readiness check; removals also run a full refresh, so the
            // screen follows any change to the current device.
            if (info.action.equals("Action_Slave_Added") || info.action.equals("Action_Device_Added"))
            {
                redirectIfUnavailable();
            }
            else if (info.action.equals("Action_Slave_Removed") || info.action.equals("Action_Device_Removed"))
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        redirectIfUnavailable();
                        refreshAllUi();
                    }
                });
            }
            else if (info.action.equals("Action_Update_DragUI_Volume"))
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateVolumeIfEnabled(state);
                    }
                });
            }
        }

        // Tested separately from ActionEvent rather than as an else-if; ButtonEvent is reached
        // only when data is not a PlayStatusEvent.
        if (data instanceof PlayStatusEvent)
        {
            UpdateType type = ((PlayStatusEvent) data).getType();
            if (type.equals(UpdateType.TYPE_UPDATE_COVER))
            {
                // cover updates are ignored here
            }
            else if (type.equals(UpdateType.TYPE_UPDATE_ALBUMINFO))
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateTrackTitle(state, "from onUpdate");
                        updateSourceInfo(state);
                    }
                });
            }
            else if (type.equals(UpdateType.TYPE_UPDATE_SEEKTIME))
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateSeekBar(state);
                    }
                });
            }
            else if (type.equals(UpdateType.TYPE_UPDATE_PLAYSTATUS))
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updatePlayPauseIcon(state.getPlayStatus());
                    }
                });
            }
            else if (type.equals(UpdateType.TYPE_UPDATE_VOLUME))
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateVolumeIfEnabled(state);
                    }
                });
            }
            else if (type.equals(UpdateType.TYPE_UPDATE_ALIAS))
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateDeviceName();
                    }
                });
            }
            else
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshAllUi();
                    }
                });
            }
        }
        else if (data instanceof ButtonEvent)
        {
            ButtonEvent event = (ButtonEvent) data;
            // The event value becomes the message code; handleMessage acts only on 11.
            uiHandler.sendEmptyMessage(event.value);
        }
    }

    // true if bit n (0..5) is set in flags
    private boolean hasBitFlag(int flags, int n)
    {
        // Requires n below 6 and bit n set; e.g. flags 5 (binary 101) gives true for n 0 and 2 and
        // false for n 1, and n 6 gives false for any flags.
        return n < 6 && (flags & (1 << n)) == 1 << n;
    }
}
