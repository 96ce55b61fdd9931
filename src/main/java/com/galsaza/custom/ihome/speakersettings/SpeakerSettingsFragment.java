/*
 * Builds the settings menu for the device currently selected in WAApplication and sends each tap
 * to the page it names. initListView fills an ActionAdapter with NamedValue entries whose number
 * is the dispatch code, and openMenuItem maps that code either to a fragment placed in R.id.vfrag
 * or to an activity. Which entries appear depends on whether the device is a master. Two values
 * gathered while the fragment runs are handed on at tap time: the 24-hour setting, read on a
 * background thread in onResume, and the last DeviceStatus received on the EventBus, which is
 * registered from onResume to onPause.
 */
package com.galsaza.custom.ihome.speakersettings;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEEzlinkActivity;
import com.galsaza.custom.ihome.activity.IHOMEModeActivity;
import com.galsaza.custom.ihome.adapter.ActionAdapter;
import com.galsaza.custom.ihome.command.CommandDispatcher;
import com.galsaza.custom.ihome.data.DeviceStatus;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.base.RenameFragment;
import com.galsaza.custom.ihome.alarm.AlarmSettingFragment;
import com.galsaza.custom.ihome.alarm.BrightnessFragment;
import com.galsaza.custom.ihome.firmware.update.FirmwareUpdateFragment;
import com.galsaza.custom.ihome.setup.DeviceOptionsFragment;
import com.galsaza.custom.ihome.setup.NetworkFragment;
import com.galsaza.custom.ihome.speakersettings.audio.SpeakerAudioFragment;
import com.galsaza.custom.ihome.speakersettings.buttons.SmartButtonFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.gesture.NamedValue;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesdevcenter.AddMoreServicesActivity;
import com.galsaza.view.pagesdevcenter.BassTrebleActivity;
import com.galsaza.view.pagesdevcenter.ChooseLanguageActivity;
import com.galsaza.view.pagesdevcenter.ShutdownDeviceActivity;
import com.galsaza.view.pagesdevcenter.WiFiStrengthActivity;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesdevconfig.bt_transmitter.BTSpeakersSettingActivity;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTSpeakerHttpApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDevice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeakerSettingsFragment extends BaseFragment {

    private View rootView;
    private ListView listView;
    private ActionAdapter adapter;
    /**
     * Written by the background thread started in onResume and read when the brightness (8) or
     * alarm (9) entry is tapped. It stays false until that thread finishes, and also when the
     * thread never runs because the device is not a master.
     */
    boolean use24HourFormat = false;
    /**
     * Latest DeviceStatus posted for the selected device; null until one arrives, and passed as-is
     * to AlarmSettingFragment.
     */
    private DeviceStatus alarmStatus;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so statuses posted while the
        // fragment is paused are not received; alarmStatus keeps the last one seen.
        EventBus.getDefault().register(this);

        DeviceItem curDevice = WAApplication.instance.selectedDevice;
        // Without a selected device, neither the command is sent nor the time format read.
        if (curDevice == null) return;

        CommandDispatcher.getInstance().sendCommand(curDevice.uuid, "");

        if (curDevice.slaveType.equals("master") && curDevice.model.startsWith("")) {
            // Settings are read off the main thread, and the field is set whenever the thread
            // finishes, so a tap that comes first still sees the earlier value.
            new Thread() {
                @Override
                public void run() {
                    use24HourFormat = is24HourFormat();
                }
            }.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once per fragment instance. When the fragment
        // returns from the back stack, the same view, menu and title come back, so the menu
        // reflects the device as it was when the view was first created.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_settins, null);
            initListView();
            initListeners();
            setHeadLineVisible(rootView, true);
            setTitle(rootView, getDeviceName());
            setBackIcon(rootView, R.drawable.global_back1_ihome);
        }

        return rootView;
    }

    private String getDeviceName() {
        DeviceItem speaker = WAApplication.instance.selectedDevice;
        if (speaker == null) return "";
        return speaker.getDisplayName();
    }

    /**
     * Adds entries in display order, each tagged with the code that openMenuItem switches on.
     * Rename (5), network (7) and about (11) are added for every device; all the others need a
     * master, so a non-master device gets just those three rows.
     */
    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        List<NamedValue> menuItems = new ArrayList<>();
        DeviceItem device = WAApplication.instance.selectedDevice;
        // With no selected device, the method returns before an adapter is set, leaving the list
        // empty.
        if (device == null) return;
        // Master is decided by slaveType alone. For a master with Alexa info that also passes the
        // model check, the order is 2, 3, 4, 5, 6, 7, 8, 9, 10, 18, 11, then 12 through 17, so
        // code 18 sits before about.
        boolean isMaster = device.slaveType.equals("master");
        if (isMaster) {
            menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.ihome_alexa_smartbutton_001), 2));
            menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.ihome_device_info_007).toUpperCase(), 3));
            // The Alexa entry (4) needs a status whose alexaInfo is non-empty; a null status also
            // leaves it out.
            if (device.status != null && !TextUtils.isEmpty(device.status.alexaInfo)) {
                menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.ihome_alexa_music_alexa), 4));
            }
        }

        menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.settings_rename), 5));
        if (isMaster) {
            menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.ihome_device_info_010).toUpperCase(), 6));
        }
        menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.settings_NETWORK), 7));
        if (isMaster && device.model.startsWith("")) {
            menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.ihome_device_info_brightness).toUpperCase(), 8));
            menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.ihome_device_info_008).toUpperCase(), 9));
            menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.ihome_device_info_039).toUpperCase(), 10));
            menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.ihome_color_mode_002).toUpperCase(), 18));
        }
        menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.settings_about).toUpperCase(), 11));
        if (isMaster) {
            menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.settings_language).toUpperCase(), 12));
            menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.sleep_timer).toUpperCase(), 13));
            menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.wifi_strength).toUpperCase(), 14));
            menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.bass_treble).toUpperCase(), 15));
            menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.settings_bt_speakers).toUpperCase(), 16));
            menuItems.add(new NamedValue(WAApplication.resources.getString(R.string.settings_music_services).toUpperCase(), 17));
        }
        adapter = new ActionAdapter(getActivity(), menuItems);
        listView.setAdapter(adapter);
    }


    private void initListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (parent == null) return;
                // position indexes the list handed to the adapter, so the item is the NamedValue
                // built in initListView and its value picks the page.
                NamedValue argument = (NamedValue) adapter.getItem(position);
                openMenuItem(argument);
            }
        });
    }


    /**
     * Codes match those set in initListView; a code with no branch does nothing. Fragment targets
     * replace the content of R.id.vfrag with the last argument true, while the other codes start
     * activities.
     */
    private void openMenuItem(NamedValue argument) {
        if (argument.value == 2) {
            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new SmartButtonFragment(), true);
        } else if (argument.value == 3) {
            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new SpeakerAudioFragment(), true);
        } else if (argument.value == 5) {
            RenameFragment fragment = new RenameFragment();
            fragment.setNextMode(false);
            // When the name is saved, the title of this cached view is updated and the rename page
            // is popped, so coming back shows the new name without rebuilding the view.
            fragment.setOnNameSavedListener(new RenameFragment.OnNameSavedListener() {
                @Override
                public void onNameSaved(String name) {
                    setTitle(rootView, name);
                    FragmentHelper.popBackStack2(getActivity());
                }
            });
            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        } else if (argument.value == 4) {
            Intent intent1 = new Intent(getActivity(), IHOMEEzlinkActivity.class);
            intent1.putExtra("param", "ACTION_ALEXA");
            startActivity(intent1);
        } else if (argument.value == 6) {
            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new FirmwareUpdateFragment(), true);
        } else if (argument.value == 7) {
            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new NetworkFragment(), true);
        } else if (argument.value == 8) {
            BrightnessFragment fragment = new BrightnessFragment();
            // Passes whatever the background read has produced so far.
            fragment.setUse24Hour(use24HourFormat);
            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        } else if (argument.value == 9) {
            AlarmSettingFragment fragment2 = new AlarmSettingFragment();
            fragment2.setUse24HourFormat(use24HourFormat);
            // alarmStatus may still be null if no status has been posted since the fragment was
            // first resumed.
            fragment2.setAlarmInfo(alarmStatus);
            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment2, true);
        } else if (argument.value == 10) {
            DeviceOptionsFragment fragment = new DeviceOptionsFragment();
            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        } else if (argument.value == 11) {
            startActivity(new Intent(getActivity(), AboutDeviceActivity.class));
        } else if (argument.value == 12) {
            // ChooseLanguageActivity reads the device status from this static field, so it has to
            // be assigned before the activity starts.
            ChooseLanguageActivity.currentProperty = WAApplication.instance.selectedDevice.status;
            startActivity(new Intent(getActivity(), ChooseLanguageActivity.class));
        } else if (argument.value == 13) {
            startActivity(new Intent(getActivity(), ShutdownDeviceActivity.class));
        } else if (argument.value == 14) {
            startActivity(new Intent(getActivity(), WiFiStrengthActivity.class));
        } else if (argument.value == 15) {
            startActivity(new Intent(getActivity(), BassTrebleActivity.class));
        } else if (argument.value == 16) {
            openBluetoothSpeakers();
        } else if (argument.value == 17) {
            startActivity(new Intent(getActivity(), AddMoreServicesActivity.class));
        } else if (argument.value == 18) {
            Intent intent = new Intent(getActivity(), IHOMEModeActivity.class);
            intent.putExtra("param", "ACTION_OPEN_COLOR_MODE");
            startActivity(intent);
        }
    }

    /** Reads the speaker's Bluetooth history first: its page, with the history, or the search. */
    private void openBluetoothSpeakers() {
        new BTSpeakerHttpApi().getHistory(WAApplication.instance.selectedDevice, null, new BTSpeakerCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Object data) {
                // The reply can arrive after the fragment has left its activity; without an
                // activity there is nothing to start the page from.
                if (getActivity() == null) return;
                // The result is copied into an ArrayList so it can travel as one Serializable
                // extra. The flag tells the page whether any device came back: two entries give
                // true, none gives false.
                ArrayList<BTDevice> history = new ArrayList<BTDevice>((List<BTDevice>) data);
                Intent intent = new Intent(getActivity(), BTSpeakersSettingActivity.class);
                intent.putExtra("bt history", !history.isEmpty());
                intent.putExtra("bt history array", history);
                startActivity(intent);
            }

            @Override
            public void onError(Object error, Exception e) {
                if (getActivity() == null) return;
                // On failure, the page opens with neither extra.
                startActivity(new Intent(getActivity(), BTSpeakersSettingActivity.class));
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmInfoChanged(DeviceStatus info) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null) return;
        // Only a status whose deviceId matches the selected device's uuid is kept.
        if (!info.deviceId.equals(device.uuid)) return;
        if (info != null) {
            this.alarmStatus = info;
        }
    }

    /**
     * 提取系统的设置,是否使用24小时制
     */
    private boolean is24HourFormat() {
        ContentResolver cv = getActivity().getContentResolver();
        String strTimeFormat = Settings.System.getString(cv, Settings.System.TIME_12_24);
        // Putting the literal first keeps a null setting, which Settings returns when nothing is
        // stored, from throwing. Any value but "24", null included, means 12-hour.
        return "24".equals(strTimeFormat);
    }
}
