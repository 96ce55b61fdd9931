/*
 * Edits a device's sleep action: a grid of timer lengths, a volume bar and a light bar, plus rows
 * for audio source, control and color mode. On start it fetches the stored action group,
 * subscribes to the device's ActionQueue for its queue context, and starts a property fetcher. Any
 * user change writes the timer, light, color mode and volume into the group's loudnessSetting and
 * sends the whole group back. Public static fields hold pending selections beyond the instance's
 * lifetime: onCreate clears them, and onResume copies them back into the views when something
 * changed.
 */
package com.galsaza.custom.ihome.alarm;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.SleepActionAdapter;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.custom.ihome.cloud.ThingJsonParser;
import com.galsaza.custom.ihome.command.PropertyFetcher;
import com.galsaza.custom.ihome.data.AudioSettings;
import com.galsaza.custom.ihome.data.BandSetting;
import com.galsaza.custom.ihome.data.TokenInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import org.teleal.cling.support.b.a.b.a.b_2;
import org.teleal.cling.support.b.a.b.g.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SleepActionFragment extends BaseFragment
{
    private View rootView;
    private Button backButton;
    private GridView gridView;
    private SleepActionAdapter timerAdapter;
    private SeekBar volumeSeekBar;
    private SeekBar lightSeekBar;
    private RelativeLayout audioLayout;
    private RelativeLayout controlLayout;
    private RelativeLayout colorModeLayout;
    private TextView audioText;
    private TextView controlText;
    private TextView colorModeText;

    private DeviceItem device;
    private PropertyFetcher statusLoader;
    /**
     * Filled from the QueueContext value of the ActionQueue subscription.
     */
    private b_2 queueContext;
    /**
     * Points at the same object as actionGroup.loudnessSetting, so a write through either one ends
     * up in the next JSON that saveSleepAction sends.
     */
    private BandSetting currentSetting;

    /**
     * Minutes for each grid option, index for index with the adapter's items.
     */
    private int[] timerMinutes;
    /**
     * Set in the sendAction success callback, even when the reply is null; while it is false,
     * onActivityCreated shows the wait dialog.
     */
    private boolean actionLoaded = false;
    /**
     * hasChanges treats any difference between this and selectedTimerIndex as a pending change.
     */
    private int savedTimerIndex;
    /**
     * Survives view recreation, so initGrid reselects the same cell; it is 0 on a fresh instance.
     */
    private int selectedTimerIndex;

    /**
     * These statics belong to the class, so a new fragment sees the last values until resetState
     * runs in onCreate.
     */
    public static boolean audioSourceChanged = false;
    public static a_2 previousMedia = new a_2();
    public static int volume = 0;
    public static a_2 selectedMedia = new a_2();
    public static String colorModeName = null;
    public static String colorValue = null;
    /**
     * Set to -1 by resetState; that value means no level has been chosen.
     */
    public static int lightLevel;
    public static AudioSettings actionGroup = null;
    public static boolean settingsChanged = false;
    private Handler handler;
    // The audio row picks the sleep action's source (press type "5"); no page here edits the
    // control or the color mode, so their rows open nothing.
    private View.OnClickListener rowClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == audioLayout)
            {
                AudioOptionsFragment audioFragment = new AudioOptionsFragment();
                audioFragment.setPressType("5");
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, audioFragment, true);
            }
        }
    };
    private Runnable timeoutRunnable;
    private PropertyFetcher.PropertyCallback loaderListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created without a looper argument, so it binds to the looper of the thread running
        // onCreate, which is the main thread.
        handler = new Handler();

        // Clears the shared statics so that selections left from an earlier visit do not count as
        // changes in onResume.
        resetState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the inflation is guarded: initViews and bindListeners run on every view creation,
        // rebuilding the grid and reattaching all listeners.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_ihome_action_sleep_action, null);
        }

        initViews();
        bindListeners();
        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_device_info_005).toUpperCase());

        return rootView;
    }

    private void initViews()
    {
        backButton = (Button) rootView.findViewById(R.id.btn_ezlink_pre);
        device = WAApplication.instance.currentDevice;

        gridView = (GridView) rootView.findViewById(R.id.grid_view);

        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vvol_seek);
        lightSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_light);
        // Light levels run from 0 to 7, the range that saveSleepAction stores in minValue.
        lightSeekBar.setMax(7);
        audioLayout = (RelativeLayout) rootView.findViewById(R.id.rl_audio);
        controlLayout = (RelativeLayout) rootView.findViewById(R.id.rl_control);
        colorModeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_color_mode);
        audioText = (TextView) rootView.findViewById(R.id.tv_audio);
        controlText = (TextView) rootView.findViewById(R.id.tv_control);
        colorModeText = (TextView) rootView.findViewById(R.id.tv_color_mode);

        initGrid();
    }

    private void initGrid()
    {
        List<TokenInfo> list = new ArrayList<TokenInfo>();
        String[] array = WAApplication.instance.getResources().getStringArray(R.array.ihome_sleep_action_array);
        // Each option's minutes are the number its label starts with ("15 min").
        timerMinutes = new int[array.length];
        for (int i = 0; i < array.length; i++)
        {
            TokenInfo group = new TokenInfo(array[i], false);
            list.add(group);
            // parseInt throws if the first word is not an integer, so every entry of
            // ihome_sleep_action_array must begin with digits followed by a space.
            timerMinutes[i] = Integer.parseInt(array[i].split(" ")[0]);
        }

        timerAdapter = new SleepActionAdapter(getActivity(), list);
        // Reselects the last chosen cell when the view is rebuilt.
        timerAdapter.setSelected(selectedTimerIndex);
        gridView.setAdapter(timerAdapter);
    }

    private void bindListeners()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBack();
            }
        });

        audioLayout.setOnClickListener(rowClickListener);
        controlLayout.setOnClickListener(rowClickListener);
        colorModeLayout.setOnClickListener(rowClickListener);

        timerAdapter.setListener(new SleepActionAdapter.OnActionSelectedListener()
        {
            @Override
            public void onSelected(int postion)
            {
                // selectedTimerIndex feeds hasChanges and the grid rebuild, but saveSleepAction
                // reads the timer from timerAdapter.getSelected().
                selectedTimerIndex = postion;
                saveSleepAction();
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // settingsChanged and volume update on every change, including setProgress calls
                // from restoreSelections. Only a user drag sends a save.
                settingsChanged = true;
                volume = progress;

                if (fromUser)
                {
                    saveSleepAction();
                }
            }
        });

        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // As with volume, a programmatic setProgress records the level but does not save
                // it.
                settingsChanged = true;
                lightLevel = progress;

                if (fromUser)
                {
                    saveSleepAction();
                }
            }
        });
    }

    /**
     * Copies timer, light, color mode and volume from the views into actionGroup.loudnessSetting, then
     * sends the whole group as JSON, so the other actions go back unchanged. Nothing happens until
     * the group has loaded or while no device is selected. The reply is not checked.
     */
    private void saveSleepAction()
    {
        // The device is read again on each save, so if the current device changed after the view
        // was built, the write goes to the new one.
        device = WAApplication.instance.currentDevice;
        if (device == null)
            return;
        if (actionGroup != null && actionGroup.loudnessSetting != null)
        {
            BandSetting temp = actionGroup.loudnessSetting;

            // selected timer option in minutes, stored in seconds
            int timeout = timerMinutes[timerAdapter.getSelected()] * 60;
            if (timeout != temp.value)
                temp.value = timeout;

            // a level of 0 is kept as "unset" (-1) until a real level was stored
            int intensity = lightSeekBar.getProgress();
            // For example, with minValue at -1, a level of 0 leaves it at -1 and a level of 3
            // stores 3; once minValue is 3, moving back to 0 stores 0.
            if (intensity != 0 || temp.minValue != -1)
            {
                if (intensity != temp.minValue)
                    temp.minValue = intensity;
            }

            // The mode is derived from the shown label text, so that label must be one
            // StringUtils.getColorModeIndex understands.
            int mode = StringUtils.getColorModeIndex(colorModeText.getText().toString());
            // The color mode index goes in maxValue and the volume in defaultValue, next to the
            // timer in value and the light in minValue.
            temp.maxValue = mode;

            int vol = volumeSeekBar.getProgress();
            temp.defaultValue = vol;

            String json = ThingJsonParser.toJson(actionGroup);

            DeviceApi.setTextValue(device, json, new NoOpCallback()
            {
                @Override
                public void onSuccess(HttpResponse2 response)
                {
                    super.onSuccess(response);
                }

                @Override
                public void onError(Exception e)
                {
                    super.onError(e);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // With no current device, none of the three loads starts and no timeout is posted.
        device = WAApplication.instance.currentDevice;
        if (device == null)
            return;

        if (!actionLoaded)
            WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));

        loadSleepAction();
        loadQueueContext();
        startStatusLoader();
        // give up waiting after 20 seconds
        handler.postDelayed(timeoutRunnable, 20 * 1000);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // hasChanges also sets audioSourceChanged when selectedMedia is non-null, and
        // updateAudioSource needs that flag.
        if (hasChanges())
        {
            // restoreSelections runs first. Its setProgress calls fire the seek-bar listeners with
            // fromUser false, so they mark settingsChanged but send nothing.
            restoreSelections();
            updateAudioSource();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Removes the pending timeout so it cannot run after the fragment is gone.
        handler.removeCallbacks(timeoutRunnable);
    }

    private boolean hasChanges()
    {
        // selectedMedia is null after resetState, so on the first resume this branch is skipped
        // and the timer and settings checks decide.
        if (selectedMedia != null)
        {
            audioSourceChanged = true;
            return true;
        }

        if (savedTimerIndex != selectedTimerIndex)
            return true;

        if (settingsChanged == true)
            return true;

        return false;
    }

    /**
     * A reply of "Failed" yields a fresh group of empty settings, and any other text is parsed. A
     * null reply or null text leaves actionGroup as it was, which is null after resetState.
     */
    private void loadSleepAction()
    {
        DeviceApi.sendAction(device, new NoOpCallback()
        {
            @Override
            public void onSuccess(HttpResponse2 response)
            {
                super.onSuccess(response);
                actionLoaded = true;

                if (response == null)
                    return;
                String str = response.text;
                if (str != null)
                {
                    // "Failed" means the device has no actions stored yet
                    if (str.equals("Failed"))
                    {
                        // Every slot gets an empty setting, so saveSleepAction finds loudnessSetting
                        // non-null and can write into it.
                        actionGroup = new AudioSettings();
                        actionGroup.bassSetting = new BandSetting();
                        actionGroup.trebleSetting = new BandSetting();
                        actionGroup.balanceSetting = new BandSetting();
                        actionGroup.surroundSetting = new BandSetting();
                        actionGroup.loudnessSetting = new BandSetting();

                    }
                    else
                    {
                        actionGroup = ThingJsonParser.parseButtonConfig(str);

                    }
                    // If parsing returns null, currentSetting is null as well, and saveSleepAction
                    // does nothing until a later load produces a group.
                    currentSetting = actionGroup == null ? null : actionGroup.loudnessSetting;

                    handler.sendEmptyMessage(3);
                }

            }

            @Override
            public void onError(Exception e)
            {
                super.onError(e);
            }
        });
    }

    private void loadQueueContext()
    {
        // If there is no controller for the device's uuid, no subscription is made and
        // queueContext stays null.
        DeviceController im = ControllerRegistry.getInstance().getController(device.uuid);
        if (im != null)
        {
            im.subscribe("ActionQueue", new DlnaCallback()
            {
                @Override
                public void onFailure(Throwable error)
                {
                    AppLogger.log("MUZO-UI", "map: " + error);
                }

                @Override
                public void onSuccess(Map map)
                {
                    AppLogger.log("MUZO-UI", "map: " + map);
                    // A reply without QueueContext is only logged.
                    if (map.containsKey("QueueContext"))
                    {
                        queueContext = org.teleal.cling.support.b.a.b.a.a_2.a(map.get("QueueContext").toString());
                        handler.sendEmptyMessage(1);
                    }
                }
            });
        }
    }

    private void startStatusLoader()
    {
        // Every onActivityCreated builds a new fetcher and stores it in statusLoader, replacing
        // any earlier one.
        statusLoader = new PropertyFetcher(getActivity(), device);
        statusLoader.setCallback(loaderListener);
        statusLoader.start();
    }

    /**
     * Sets every shared static back to its empty value. lightLevel becomes -1 rather than 0 to
     * mark it as unset, and actionLoaded goes back to false so the wait dialog shows again.
     */
    private void resetState()
    {
        actionGroup = null;
        settingsChanged = false;
        selectedMedia = null;
        actionLoaded = false;
        previousMedia = null;
        colorModeName = null;
        colorValue = null;
        lightLevel = -1;
        volume = 0;
    }

    private void restoreSelections()
    {
        // The color mode label and both seek bars take the stored values only when settingsChanged
        // is set; otherwise the views keep what they show.
        if (settingsChanged == true)
        {
            if (!TextUtils.isEmpty(colorModeName))
            {
                String val = colorModeName;
                // Only the one-color mode carries a color value. It is copied into the shared
                // loudnessSetting's name, so the next save sends it along.
                if (val.equals(WAApplication.instance.getString(R.string.ihome_color_mode_one_color)) && currentSetting != null)
                    currentSetting.name = colorValue;
                colorModeText.setText(val);
            }

            // SeekBar.setProgress clamps to the 0 to 7 range, so a lightLevel of -1 shows as 0.
            lightSeekBar.setProgress(lightLevel);
            volumeSeekBar.setProgress(volume);
        }
    }

    private void updateAudioSource()
    {
        // The label follows the source key; a key that matches none of the cases leaves the
        // current text unchanged.
        if (audioSourceChanged && selectedMedia!=null)
        {
            if (selectedMedia.k.equals("SPOTIFY"))
            {
                audioText.setText(WAApplication.instance.getString(R.string.source_spotify));
            }
            else if (selectedMedia.k.equals("iHeartRadio"))
            {
                audioText.setText("iHeartRadio");
            }
            else if (TextUtils.isEmpty(selectedMedia.k))
            {
                audioText.setText(WAApplication.instance.getString(R.string.ihome_device_info_018));
            }
            else if (selectedMedia.k.equals("iHomeTone"))
            {
                audioText.setText(WAApplication.instance.getString(R.string.ihome_tones));
            }

        }
    }
    
}
