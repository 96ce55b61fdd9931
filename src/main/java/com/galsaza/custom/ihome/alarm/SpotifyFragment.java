/*
 * A screen that lists presets browsed from the selected device and lets the user pick one for one
 * of six slots, chosen by sourceIndex. Slots 1 to 4 are held in SmartButtonsFragment.state, slot 5
 * in SleepActionFragment and slot 6 in AlarmActionFragment. Each resume browses the device, and
 * the result reaches showContainer through handler, which builds the list adapter. A click runs
 * selectTrack, which stores and streams the item. A seek bar edits a stored level for the same
 * slot. setSourceIndex must be called before the view is created, because bindViews reads
 * sourceIndex through syncVolumeBar.
 */
package com.galsaza.custom.ihome.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMESourceActivity;
import com.galsaza.custom.ihome.activity.IHOMESpotifyActivity;
import com.galsaza.custom.ihome.adapter.SpotifyItemAdapter;
import com.galsaza.custom.ihome.callback.SimpleListener;
import com.galsaza.custom.ihome.cloud.MuzoPlayHelper;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.custom.ihome.data.AudioSettings;
import com.galsaza.custom.ihome.data.BandSetting;
import com.galsaza.custom.ihome.events.ButtonNotifier;
import com.galsaza.custom.ihome.events.ToneNotifier;
import com.galsaza.custom.ihome.events.payload.TextEvent;
import com.galsaza.custom.ihome.events.payload.ToneEvent;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.c.PlayerUpdateNotifier;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceController;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.service.volume.SeekBarListenerAdapter;
import com.galsaza.service.volume.VolumeListener;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Observes three notifiers between onCreate and onDestroy. Only TextEvent and ToneEvent payloads
 * are turned into handler messages.
 */
public class SpotifyFragment extends BaseFragment implements Observer {

    /**
     * Inflated once and reused when the view is created again. Views and listeners are still
     * looked up and attached afresh on each onCreateView.
     */
    private View rootView;

    private RelativeLayout miniBar;
    private SeekBar volumeSeekBar;
    private ListView listView;
    private SpotifyItemAdapter listAdapter;

    /**
     * The last parsed browse result. It is written in the browse callback and read on handler's
     * thread by showContainer.
     */
    private org.teleal.cling.support.b.a.b.f.b_2 containerInfo;
    /**
     * The item chosen earlier. showContainer uses it to preselect a row only when its k equals
     * "SPOTIFY".
     */
    private org.teleal.cling.support.b.a.b.g.a_2 sourceItem;

    private RelativeLayout tutorialGroup;
    TextView tutorialLabel;
    Button tutorialButton;

    /**
     * A string from "1" to "6" that picks which stored slot and level this screen edits. Any other
     * value stores nothing and leaves the bar at 0.
     */
    private String sourceIndex;
    /**
     * The setting object that applyVolume writes. syncVolumeBar sets it for sources 1 to 5; source
     * 6 and any early return leave it unchanged.
     */
    private BandSetting volumeState = null;

    public void setSourceIndex(String sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    public void setSourceItem(org.teleal.cling.support.b.a.b.g.a_2 sourceItem) {
        this.sourceItem = sourceItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the deleteObserver calls in onDestroy, so events arrive only while the
        // fragment exists.
        ButtonNotifier.getInstance().addObserver(this);
        PlayerUpdateNotifier.getInstance().addObserver(this);
        ToneNotifier.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is created on the first call only, with no parent passed to inflate.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_audio_spotify, null);
        }

        bindViews();
        bindListeners();

        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setTitle(rootView, WAApplication.instance.getString(R.string.source_spotify).toUpperCase());

        return rootView;
    }

    private void bindViews() {
        miniBar = (RelativeLayout) rootView.findViewById(R.id.rl_minibar);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
        listView = (ListView) rootView.findViewById(R.id.list_view);

        tutorialGroup = (RelativeLayout) rootView.findViewById(R.id.rl_tutorial_group);
        tutorialLabel = (TextView) rootView.findViewById(R.id.tv_label1);
        tutorialButton = (Button) rootView.findViewById(R.id.btn_tutorial);

        // The tutorial stays hidden until a load fails or yields no presets.
        tutorialGroup.setVisibility(View.GONE);

        // The label's format string receives the tutorial title as its argument; the button shows
        // the same title in capitals.
        tutorialLabel.setText(String.format(WAApplication.instance.getResources().getString(R.string.It_looks_like_you_have_not_saved_any_Spotify), WAApplication.instance.getResources().getString(R.string.Spotify_Tutorial)));
        tutorialButton.setText(WAApplication.instance.getResources().getString(R.string.Spotify_Tutorial).toUpperCase());

        // Runs after volumeSeekBar is found, so the bar opens at the stored level of the current
        // source.
        syncVolumeBar();
    }

    private void bindListeners() {
        // Starts the tutorial activity with home_enter false. It finishes the host activity on a
        // later handler turn, after startActivity has returned.
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IHOMESpotifyActivity.class);
                intent.putExtra("home_enter", false);
                getActivity().startActivity(intent);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                });
            }
        });

        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // Closes the host activity and broadcasts button six through ButtonNotifier.
        miniBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                ButtonNotifier.getInstance().sendButtonSix();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter only ever holds the c_2 items built by showContainer, so the
                // position indexes straight into that list.
                org.teleal.cling.support.b.a.b.f.c_2 selectedItem = (org.teleal.cling.support.b.a.b.f.c_2) listAdapter.getItems().get(i);
                selectTrack(selectedItem);
            }
        });

        // The adapter forwards seek bar events to volumeListener, which splits them into drag
        // updates and a final commit.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBarListenerAdapter(volumeListener));
    }

    private void selectTrack(org.teleal.cling.support.b.a.b.f.c_2 selectedItem) {
        // Copies field a into j before the item is stored anywhere; a is also the name used to
        // highlight the row below.
        selectedItem.j = selectedItem.a;

        // Sources 1 and 2 fill the two slots of inputPair, 3 and 4 those of outputPair; an
        // unknown index stores nothing but still marks the row and streams.
        if (sourceIndex.equals("1")) {
            SmartButtonsFragment.state.inputPair.first = selectedItem;
            SmartButtonsFragment.triangleLoaded = true;
        } else if (sourceIndex.equals("2")) {
            SmartButtonsFragment.state.inputPair.second = selectedItem;
            SmartButtonsFragment.triangleLoaded = true;
        } else if (sourceIndex.equals("3")) {
            SmartButtonsFragment.state.outputPair.first = selectedItem;
            SmartButtonsFragment.squareLoaded = true;
        } else if (sourceIndex.equals("4")) {
            SmartButtonsFragment.state.outputPair.second = selectedItem;
            SmartButtonsFragment.squareLoaded = true;
        } else if (sourceIndex.equals("5")) {
            SleepActionFragment.selectedMedia = selectedItem;
        } else if (sourceIndex.equals("6")) {
            selectedItem.w = 6;
            AlarmActionFragment.currentAlarm = selectedItem;            
        }

        // The highlight is matched by name, so the adapter must redraw to move it to the clicked
        // row.
        listAdapter.setSelectedName(selectedItem.a);
        listAdapter.notifyDataSetChanged();

        // The stream request goes out for every index, including unknown ones. Both listener
        // callbacks are empty, so nothing on screen follows playback.
        MuzoPlayHelper.sendMuzoStream(sourceIndex, selectedItem, new SimpleListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list reflects the device's presets after returning from
        // another screen.
        loadSpotifyData();
    }

    private void loadSpotifyData() {
        // With no selected device or no controller, nothing loads, no loading indicator appears
        // and the tutorial stays hidden.
        DeviceItem dev = WAApplication.instance.selectedDevice;
        if (dev == null) return;

        DeviceController controller = ControllerRegistry.getInstance().getController(dev.uuid);
        if (controller != null) {
            // Both browse callbacks hide this indicator before doing anything else.
            WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));

            controller.browseSpotifyPresets(new DlnaCallback() {
                @Override
                public void onSuccess(Map paramMap) {
                    WAApplication.instance.showLoading(getActivity(),false,null);
                    AppLogger.log("MUZO-UI", String.valueOf(paramMap));

                    // A null map, or one without "Result", leaves the list unchanged and the
                    // tutorial hidden.
                    if (paramMap != null) {
                        if (paramMap.containsKey("Result")) {
                            // The "Result" value is parsed as a string by a_2.a. View changes are
                            // then posted to handler, which runs them on the thread that created
                            // the fragment.
                            containerInfo = org.teleal.cling.support.b.a.b.f.a_2.a(paramMap.get("Result").toString());

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showContainer(containerInfo);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(Throwable paramThrowable) {
                    AppLogger.log("MUZO-UI", "error: " + paramThrowable);
                    WAApplication.instance.showLoading(getActivity(),false,null);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed browse shows the tutorial in place of the list.
                            tutorialGroup.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the tutorial for a null container or an empty or null item list. Otherwise it rewrites
     * each item's j with getPlaylistDisplayName, casts every item to c_2 and installs a new
     * adapter, which drops any earlier highlight.
     */
    private void showContainer(org.teleal.cling.support.b.a.b.f.b_2 containerInfo) {
        if (containerInfo != null) {
            if (containerInfo.c != null && containerInfo.c.size() > 0) {
                List<org.teleal.cling.support.b.a.b.f.c_2> list = new ArrayList<org.teleal.cling.support.b.a.b.f.c_2>();

                List<org.teleal.cling.support.b.a.b.g.a_2> items = containerInfo.c;
                int len = items.size();  
                for (int i = 0; i < len; i++) {
                    org.teleal.cling.support.b.a.b.g.a_2 item = items.get(i);
                    item.j = StringUtils.getPlaylistDisplayName(item.j);
                    list.add((org.teleal.cling.support.b.a.b.f.c_2) item);
                }
                
                if (list.size() > 0) {
                    tutorialGroup.setVisibility(View.GONE);
                } else {
                    tutorialGroup.setVisibility(View.VISIBLE);
                }

                listAdapter = new SpotifyItemAdapter(getActivity(), list);
                // The stored item's j goes through the same display conversion as the list
                // entries, so the names can match for the highlight.
                if (sourceItem != null && sourceItem.k.equals("SPOTIFY")) {
                    listAdapter.setSelectedName(StringUtils.getPlaylistDisplayName(sourceItem.j));
                } else {
                    listAdapter.setSelectedName("");
                }

                listView.setAdapter(listAdapter);
            } else {
                tutorialGroup.setVisibility(View.VISIBLE);
            }
        } else {
            tutorialGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ButtonNotifier.getInstance().deleteObserver(this);
        PlayerUpdateNotifier.getInstance().deleteObserver(this);
        ToneNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Null payloads and any other event types are ignored.
        if (data == null) {
            return;
        }

        if (data instanceof TextEvent) {
            TextEvent evt = (TextEvent) data;
            // A TextEvent travels as what = value and obj = text. For example, value 5 with text
            // "Kitchen" makes handler set the title to "Kitchen".
            Message message = Message.obtain();
            message.what = evt.value;
            message.obj = evt.text;
            handler.sendMessage(message);
        } else if (data instanceof ToneEvent) {
            ToneEvent evt = (ToneEvent) data;
            // A ToneEvent carries only its value. handler acts on what 5 alone, so other values
            // have no effect.
            handler.sendEmptyMessage(evt.value);
        }
    }

    /**
     * Created with the fragment and bound to the creating thread's looper. Every view change from
     * callbacks and observers goes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 5) {
                String text = (String) message.obj;
                setTitle(rootView, text);
            }
        }
    };

    // Restores the volume bar from the stored setting of the current source.
    private void syncVolumeBar() {
        // Stays 0 for an unknown index, so the bar is reset to 0 in that case.
        int volume = 0;

        // For sources 1 to 4, a null anywhere along state, settings and the setting returns early.
        // The bar then keeps its previous progress and volumeState keeps its old value; for
        // example, "2" with a null trebleSetting changes nothing.
        if (sourceIndex.equals("1")) {
            if (SmartButtonsFragment.state == null) {
                return;
            }
            if (SmartButtonsFragment.state.settings == null) {
                return;
            }
            if (SmartButtonsFragment.state.settings.bassSetting == null) {
                return;
            }

            volumeState = SmartButtonsFragment.state.settings.bassSetting;
            volume = SmartButtonsFragment.state.settings.bassSetting.defaultValue;
        } else if (sourceIndex.equals("2")) {
            if (SmartButtonsFragment.state == null) {
                return;
            }
            if (SmartButtonsFragment.state.settings == null) {
                return;
            }
            if (SmartButtonsFragment.state.settings.trebleSetting == null) {
                return;
            }

            volumeState = SmartButtonsFragment.state.settings.trebleSetting;
            volume = SmartButtonsFragment.state.settings.trebleSetting.defaultValue;
        } else if (sourceIndex.equals("3")) {
            if (SmartButtonsFragment.state == null) {
                return;
            }
            if (SmartButtonsFragment.state.settings == null) {
                return;
            }
            if (SmartButtonsFragment.state.settings.balanceSetting == null) {
                return;
            }

            volumeState = SmartButtonsFragment.state.settings.balanceSetting;
            volume = SmartButtonsFragment.state.settings.balanceSetting.defaultValue;
        } else if (sourceIndex.equals("4")) {
            if (SmartButtonsFragment.state == null) {
                return;
            }
            if (SmartButtonsFragment.state.settings == null) {
                return;
            }
            if (SmartButtonsFragment.state.settings.surroundSetting == null) {
                return;
            }

            volumeState = SmartButtonsFragment.state.settings.surroundSetting;
            volume = SmartButtonsFragment.state.settings.surroundSetting.defaultValue;
        } else if (sourceIndex.equals("5")) {
            // Source 5 takes the bar value from SleepActionFragment.volume, not from loudnessSetting.defaultValue;
            // onVolumeChanged keeps the two equal.
            volumeState = SleepActionFragment.actionGroup.loudnessSetting;
            volume = SleepActionFragment.volume;
        } else if (sourceIndex.equals(String.valueOf(6))) {
            // Source 6 keeps its level only in AlarmActionFragment.volume and does not set
            // volumeState.
            volume = AlarmActionFragment.volume;
        }

        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(volume);
        }
    }

    /**
     * Created with the fragment. Drags update stored values through onVolumeChanged; release
     * commits through onTrackingStopped.
     */
    VolumeListener volumeListener = new VolumeListener() {
        @Override
        public void onTrackingStopped() {
            // The committed level is the bar's progress when the finger lifts, not the last value
            // passed to onVolumeChanged.
            int value = volumeSeekBar.getProgress();
            AudioSettings settings = null;
            // The source comes from IHOMESourceActivity.currentSourceTag, not this fragment's
            // sourceIndex, which onVolumeChanged and syncVolumeBar use, so the two must name the
            // same source or the drag and the commit update different settings.
            String sourceIndex = IHOMESourceActivity.currentSourceTag;

            if (sourceIndex.equals("1")) {
                // Sources 1 to 4 all pass the shared state.settings object to applyVolume. 1 and 2
                // raise queueLoaded, while 3 and 4 raise modeLoaded.
                settings = SmartButtonsFragment.state.settings;
                SmartButtonsFragment.state.settings.bassSetting.defaultValue = value;
                SmartButtonsFragment.queueLoaded = true;
            } else if (sourceIndex.equals("2")) {
                settings = SmartButtonsFragment.state.settings;
                SmartButtonsFragment.state.settings.trebleSetting.defaultValue = value;
                SmartButtonsFragment.queueLoaded = true;
            } else if (sourceIndex.equals("3")) {
                settings = SmartButtonsFragment.state.settings;
                SmartButtonsFragment.state.settings.balanceSetting.defaultValue = value;
                SmartButtonsFragment.modeLoaded = true;
            } else if (sourceIndex.equals("4")) {
                settings = SmartButtonsFragment.state.settings;
                SmartButtonsFragment.state.settings.surroundSetting.defaultValue = value;
                SmartButtonsFragment.modeLoaded = true;
            } else if (sourceIndex.equals("5")) {
                // Source 5 sends SleepActionFragment.actionGroup and keeps its loudness setting
                // and SleepActionFragment.volume equal.
                settings = SleepActionFragment.actionGroup;
                SleepActionFragment.actionGroup.loudnessSetting.defaultValue = value;
                SleepActionFragment.volume = value;
            } else if (sourceIndex.equals(String.valueOf(6))) {
                // Source 6 skips applyVolume. It stores the level and sends it to the device
                // through setDeviceVolume.
                AlarmActionFragment.volume = value;
                setDeviceVolume(value);
                return;
            }

            // Example: source 3 released at 30 writes 30 to balanceSetting here, and again through
            // volumeState in applyVolume, then sends all of state.settings.
            applyVolume(value, settings);
        }

        // Called while dragging; it only updates stored values and change flags, and nothing
        // reaches the device until onTrackingStopped.
        @Override
        public void onVolumeChanged(int i) {
            String sourceIndex = SpotifyFragment.this.sourceIndex;

            if (sourceIndex.equals("1")) {
                SmartButtonsFragment.state.settings.bassSetting.defaultValue = i;
                SmartButtonsFragment.queueLoaded = true;
            } else if (sourceIndex.equals("2")) {
                SmartButtonsFragment.state.settings.trebleSetting.defaultValue = i;
                SmartButtonsFragment.queueLoaded = true;
            } else if (sourceIndex.equals("3")) {
                SmartButtonsFragment.state.settings.balanceSetting.defaultValue = i;
                SmartButtonsFragment.modeLoaded = true;
            } else if (sourceIndex.equals("4")) {
                SmartButtonsFragment.state.settings.surroundSetting.defaultValue = i;
                SmartButtonsFragment.modeLoaded = true;
            } else if (sourceIndex.equals("5")) {
                SleepActionFragment.actionGroup.loudnessSetting.defaultValue = i;
                SleepActionFragment.volume = i;
            } else if (sourceIndex.equals(String.valueOf(6))) {
                // Only source 6 raises a change flag of its own here; sources 1 and 2 share
                // queueLoaded, 3 and 4 share modeLoaded.
                AlarmActionFragment.volume = i;
                AlarmActionFragment.volumeChanged = true;
            }
        }

        @Override
        public void onTrackingStarted() {
        }

        @Override
        public void onVolumeChanging() {
        }
    };

    /**
     * Sends the level with DeviceApi.setIndexedValue. Both callback overrides only defer to
     * NoOpCallback, so success or error is not shown to the user.
     */
    private void setDeviceVolume(int level) {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        // With no selected device the level is kept in AlarmActionFragment but never sent.
        if (deviceItem != null) {
            DeviceApi.setIndexedValue(deviceItem, level, new NoOpCallback() {
                @Override
                public void onSuccess(HttpResponse2 response) {
                    super.onSuccess(response);
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                }
            });
        }
    }

    /**
     * Writes the value into the setting chosen by syncVolumeBar, then sends the whole settings
     * object through sendDeviceCommand. The empty listener means the result is not tracked.
     */
    private void applyVolume(int value, AudioSettings settings) {
        volumeState.defaultValue = value;

        MuzoPlayHelper.sendDeviceCommand(settings, new SimpleListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }
        });
    }
}
