/*
 * Shows and edits one alarm for the selected device, keeping every edit on the DeviceStatus in
 * alarmInfo and sending it to the device only when save is pressed. On resume it either displays
 * an alarm passed in through setAlarmInfo or sends a get request and waits for a DeviceStatus
 * event from EventBus, which it shows only while a request is pending and the device id matches.
 * Each control writes into alarmInfo: the switch into power, the seek bar into volume, the seven
 * day boxes into a repeat bit mask, the time picker into hour and minute, and the tone screen into
 * source and mode. Saving turns alarmInfo into a command string, sends it through
 * CommandDispatcher, and after 500 ms hides the loading indicator and pops the back stack.
 */
package com.galsaza.custom.ihome.alarm;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.command.CommandDispatcher;
import com.galsaza.custom.ihome.data.DeviceStatus;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both listener interfaces so the seven day boxes and the tone screen call back into
 * this fragment.
 */
public class AlarmSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, ToneSelectFragment.OnToneSelectedListener {
    private View fragmentView;
    private DeviceItem deviceInfo;
    /**
     * The alarm being edited; it stays null until a caller sets it or the device answers, and
     * every handler returns early while it is null, so edits made before that are dropped.
     */
    private DeviceStatus alarmInfo;

    private Button saveButton;
    private TextView alarmTime;
    private TextView alarmSetLabel;
    private CheckBox alarmSetCheckBox;
    private TextView toneHint;
    private TextView toneView;
    private TextView volumeHint;
    private SeekBar volumeSeekBar;
    private TextView repeatHint;
    private CheckBox sundayCheckBox;
    private CheckBox mondayCheckBox;
    private CheckBox tuesdayCheckBox;
    private CheckBox wednesdayCheckBox;
    private CheckBox thursdayCheckBox;
    private CheckBox fridayCheckBox;
    private CheckBox saturdayCheckBox;
    private TextView alarmHint;

    /**
     * Used only to close the screen a fixed time after save.
     */
    Handler handler = new Handler();

    /**
     * true - 24 hour format
     * false - 12 hour format
     */
    private boolean use24HourFormat = false;

    public void setAlarmInfo(DeviceStatus alarmInfo) {
        this.alarmInfo = alarmInfo;
    }

    public void setUse24HourFormat(boolean use24HourFormat) {
        this.use24HourFormat = use24HourFormat;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once; later calls return the same view, so the fields and listeners
        // set up below stay bound to it.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.frag_speaker_alarm, null);
            initViews();
            bindListeners();
            setBackIcon(fragmentView, R.drawable.global_back1_ihome);
            setBackVisible(fragmentView, true);
            setTitle(fragmentView, WAApplication.instance.getString(R.string.ihome_device_info_008).toUpperCase());
        }
        return fragmentView;
    }

    private void initViews() {
        // Read once here; if it is null, no request or save command is ever sent.
        deviceInfo = WAApplication.instance.selectedDevice;

        saveButton = fragmentView.findViewById(R.id.btn_save);
        TextViewUtils.setText(saveButton, WAApplication.resources.getString(R.string.ihome_global_save).toUpperCase());

        alarmTime = fragmentView.findViewById(R.id.tv_alarm_time);
        // Placeholder shown until an alarm is displayed.
        TextViewUtils.setText(alarmTime, "00 : 00");

        alarmSetLabel = fragmentView.findViewById(R.id.tv_alarm_set);
        TextViewUtils.setText(alarmSetLabel, WAApplication.resources.getString(R.string.ihome_alexa_alarm_012));
        alarmSetCheckBox = fragmentView.findViewById(R.id.cb_alarm_set);

        toneHint = fragmentView.findViewById(R.id.tv_tone_hint);
        TextViewUtils.setText(toneHint, WAApplication.resources.getString(R.string.ihome_alexa_alarm_013));
        toneView = fragmentView.findViewById(R.id.tv_tone);

        volumeHint = fragmentView.findViewById(R.id.tv_volume_hint);
        TextViewUtils.setText(volumeHint, WAApplication.resources.getString(R.string.alarm_volume));
        volumeSeekBar = fragmentView.findViewById(R.id.vseek_vol);

        repeatHint = fragmentView.findViewById(R.id.tv_repeat_hint);
        TextViewUtils.setText(repeatHint, WAApplication.resources.getString(R.string.ihome_alexa_alarm_014));

        sundayCheckBox = fragmentView.findViewById(R.id.cb_sunday);
        TextViewUtils.setText(sundayCheckBox, "S");
        mondayCheckBox = fragmentView.findViewById(R.id.cb_monday);
        TextViewUtils.setText(mondayCheckBox, "M");
        tuesdayCheckBox = fragmentView.findViewById(R.id.cb_tuesday);
        TextViewUtils.setText(tuesdayCheckBox, "T");
        wednesdayCheckBox = fragmentView.findViewById(R.id.cb_wednesday);
        TextViewUtils.setText(wednesdayCheckBox, "W");
        thursdayCheckBox = fragmentView.findViewById(R.id.cb_thursday);
        TextViewUtils.setText(thursdayCheckBox, "T");
        fridayCheckBox = fragmentView.findViewById(R.id.cb_friday);
        TextViewUtils.setText(fridayCheckBox, "F");
        saturdayCheckBox = fragmentView.findViewById(R.id.cb_saturday);
        TextViewUtils.setText(saturdayCheckBox, "S");

        alarmHint = fragmentView.findViewById(R.id.tv_alarm_hint);
        // The hint text depends on whether the device status has a non-empty alexaInfo.
        if (deviceInfo != null && deviceInfo.status != null && !TextUtils.isEmpty(deviceInfo.status.alexaInfo)) {
            alarmHint.setText(R.string.ihome_alexa_alarm_011);
        } else {
            alarmHint.setText("Set your Cavalier Air alarm below. ");
        }
    }

    private void bindListeners() {
        fragmentView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(v -> goBack());
        toneView.setOnClickListener(v -> {
            if (alarmInfo == null) return;
            ToneSelectFragment frag = new ToneSelectFragment();
            frag.setSelectedTone(alarmInfo.getSoundMode());
            frag.setToneListener(this);
            FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);
        });
        // Passes whatever alarmInfo holds at click time, so a tap before any alarm is loaded does
        // nothing.
        saveButton.setOnClickListener(v -> saveAlarm(alarmInfo));
        alarmSetCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (alarmInfo == null) return;
            // Also runs when showAlarmInfo calls setChecked and the state changes, writing back
            // the displayed value.
            alarmInfo.setPower(isChecked ? 1 : 0);
        });
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are stored; setProgress from showAlarmInfo does not write back.
                // Position 0 stores volume 5, so position 10 stores 15.
                if (fromUser) {
                    if (alarmInfo == null) return;
                    alarmInfo.setVolume(progress + 5);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }
        });
        alarmTime.setOnClickListener(v -> {
            if (alarmInfo == null) return;
            // The dialog opens at the stored hour and minute and reports back through
            // timeSetListener.
            new TimePickerDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog,
                    timeSetListener, alarmInfo.getHour(), alarmInfo.getMinute(),
                    use24HourFormat).show();
        });
        // All seven boxes share onCheckedChanged, which rebuilds the whole mask from every box.
        sundayCheckBox.setOnCheckedChangeListener(this);
        mondayCheckBox.setOnCheckedChangeListener(this);
        tuesdayCheckBox.setOnCheckedChangeListener(this);
        wednesdayCheckBox.setOnCheckedChangeListener(this);
        thursdayCheckBox.setOnCheckedChangeListener(this);
        fridayCheckBox.setOnCheckedChangeListener(this);
        saturdayCheckBox.setOnCheckedChangeListener(this);
    }

    //used to save alarm when saveButton was clicked
    private void saveAlarm(DeviceStatus alarm) {
        // With no alarm or device, nothing is sent and no loading indicator is shown.
        if (alarm == null || deviceInfo == null) return;
        WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));
        String command = alarm.toCommand();
        CommandDispatcher.getInstance().sendCommand(deviceInfo.uuid, command);
        // The screen closes after a fixed 500 ms, without waiting for any reply from the device.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
                FragmentHelper.popBackStack2(getActivity());
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so events posted while the fragment is paused do not
        // reach it.
        EventBus.getDefault().register(this);

        // With an alarm already held, its values are shown again on every resume.
        if (alarmInfo == null) {
            requestAlarmInfo();
        } else {
            showAlarmInfo(alarmInfo);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void requestAlarmInfo() {
        if (deviceInfo == null) return;
        // Set before sending so the reply event is accepted by onAlarmInfoChanged.
        waitingForAlarmInfo = true;
        CommandDispatcher.getInstance().sendCommand(deviceInfo.uuid, "MCU+PAS+ALM+GET&");
    }

    private boolean waitingForAlarmInfo = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmInfoChanged(DeviceStatus alarm) {
        // Events for other devices are ignored.
        if (deviceInfo == null || !alarm.deviceId.equals(deviceInfo.uuid)) return;
        if (alarm == null) return;
        // Only the first matching event after a request is shown; later events are ignored until
        // another request, so they don't overwrite edits in progress.
        if (waitingForAlarmInfo) {
            waitingForAlarmInfo = false;
            showAlarmInfo(alarm);
        }
    }

    //used to show alarm info
    private void showAlarmInfo(DeviceStatus alarm) {
        WAApplication.instance.showLoading(getActivity(), false, null);
        // The received object becomes the alarm that all controls edit and save sends.
        alarmInfo = alarm;
        TextViewUtils.setText(alarmTime, formatAlarmTime(alarm));
        // setChecked fires the check listeners when the state changes, so the power and repeat
        // mask get rewritten from the boxes as they are set.
        alarmSetCheckBox.setChecked(alarm.getPower() > 0);
        toneView.setText(alarm.getSourceName());
        volumeSeekBar.setProgress(alarm.getVolumeIndex());
        setRepeatDays(alarm.getEffect());
    }

    //used to set repeat days of alarm
    private void setRepeatDays(int bits) {
        // Bit 0 is Sunday through bit 6 Saturday, the same order onCheckedChanged uses; for
        // example, 0x3E checks Monday to Friday. As each box changes, onCheckedChanged rebuilds
        // the mask, and after the last change it equals bits 0 to 6 of the input.
        sundayCheckBox.setChecked(isDayBitSet(bits, 0));
        mondayCheckBox.setChecked(isDayBitSet(bits, 1));
        tuesdayCheckBox.setChecked(isDayBitSet(bits, 2));
        wednesdayCheckBox.setChecked(isDayBitSet(bits, 3));
        thursdayCheckBox.setChecked(isDayBitSet(bits, 4));
        fridayCheckBox.setChecked(isDayBitSet(bits, 5));
        saturdayCheckBox.setChecked(isDayBitSet(bits, 6));
    }

    @Override
    public void onToneSelected(int level) {
        if (alarmInfo == null) return;
        // Level 0 stores source 0 and mode 0; any other level stores source 1 with the level as
        // mode, so level 2 gives (1, 2).
        if (level == 0) {
            alarmInfo.setSourceAndMode(0, 0);
        } else {
            alarmInfo.setSourceAndMode(1, level);
        }
        toneView.setText(alarmInfo.getSourceName());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (alarmInfo == null) return;
        // Built from all seven boxes no matter which one changed; Sunday and Saturday alone give
        // 0x01 | 0x40 = 0x41.
        int flags = 0;
        if (sundayCheckBox.isChecked()) {
            flags |= 0x01;
        }
        if (mondayCheckBox.isChecked()) {
            flags |= 0x02;
        }
        if (tuesdayCheckBox.isChecked()) {
            flags |= 0x04;
        }
        if (wednesdayCheckBox.isChecked()) {
            flags |= 0x08;
        }
        if (thursdayCheckBox.isChecked()) {
            flags |= 0x10;
        }
        if (fridayCheckBox.isChecked()) {
            flags |= 0x20;
        }
        if (saturdayCheckBox.isChecked()) {
            flags |= 0x40;
        }
        alarmInfo.setEffect(flags);
    }


    //applies the picked time to the alarm
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (alarmInfo == null) return;
            alarmInfo.setHour(hourOfDay);
            alarmInfo.setMinute(minute);
            TextViewUtils.setText(alarmTime, formatAlarmTime(alarmInfo));
        }
    };

    //used to format alarm info
    private String formatAlarmTime(DeviceStatus alarm) {
        if (use24HourFormat) return alarm.toDisplayString();
        int hour = alarm.getHour();
        int minute = alarm.getMinute();

        String suffix = "AM";
        // Hour 0 shows as 12 AM, 12 as 12 PM, 1 to 11 as AM, and 13 to 23 drop 12 and show PM;
        // 18:05 becomes "06 : 05 PM".
        if (hour == 0) {
            hour = 12;
            suffix = "AM";
        } else if (hour == 12) {
            suffix = "PM";
        } else if (hour < 12) {
            suffix = "AM";
        } else if (hour > 12) {
            hour -= 12;
            suffix = "PM";
        }
        // %2d pads single digits with a space, which is swapped for a zero: 6 gives " 6" and then
        // "06".
        String hourString = String.format("%2d", hour).replace(" ", "0");
        String minuteString = String.format("%2d", minute).replace(" ", "0");
        return hourString + " : " + minuteString + " " + suffix;
    }

    //checks whether the bit of the given day is set
    private boolean isDayBitSet(int bitmap, int day) {
        // Days 7 and above are never set.
        if (day >= 7) return false;
        final int mask = 1 << day;
        // The mask has one bit, so equality means that day's bit is set.
        return (bitmap & mask) == mask;
    }
}
