/*
 * Shows the selected speaker's treble and bass on two seek bars and sends a new level when the
 * user lets go of one. Device levels from -5 to 5 are shifted by 5 onto bars running from 0 to 10,
 * and shifted back before sending. Levels arrive from the DeviceManager cache on resume and from
 * DeviceItem events on the EventBus. The EventBus stays registered from onCreate to onDestroy, so
 * updates are taken even while the view is hidden.
 */
package com.galsaza.custom.ihome.speakersettings.audio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.command.CommandDispatcher;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.wificonfig.TextViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeakerAudioFragment extends BaseFragment {

    private View rootView;
    private SeekBar trebleSeek;
    private SeekBar bassSeek;
    private DeviceItem speaker;
    private TextView tvTreble;
    private TextView tvBass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEQChanged(DeviceItem changed) {
        // speaker is assigned in initViews together with the bars, so a non-null speaker also
        // means the bars exist. Events for other devices are skipped.
        if ((speaker != null) && changed.uuid.equals(speaker.uuid)) {
            setLevels(changed.trebleLevel, changed.bassLevel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_audio, null);
        }

        // Unlike the inflate, these run on every onCreateView, finding the same views again and
        // replacing their listeners.
        initViews();
        initListeners();

        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setHeadLineVisible(rootView, true);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_device_info_007).toUpperCase());
        return rootView;
    }


    private void initViews() {
        speaker = WAApplication.instance.selectedDevice;

        trebleSeek = (SeekBar) rootView.findViewById(R.id.seek_treble);
        // A maximum of 10 gives eleven positions, matching levels -5 to 5.
        trebleSeek.setMax(10);

        bassSeek = (SeekBar) rootView.findViewById(R.id.seek_bass);
        bassSeek.setMax(10);

        tvTreble = (TextView) rootView.findViewById(R.id.tv_treble);
        tvBass = (TextView) rootView.findViewById(R.id.tv_bass);

        TextViewUtils.setText(tvTreble, WAApplication.resources.getString(R.string.ihome_device_info_026));
        TextViewUtils.setText(tvBass, WAApplication.resources.getString(R.string.ihome_device_info_027));
    }

    private void initListeners() {
        trebleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int level = seekBar.getProgress();
                // Progress is shifted back to a device level: 0 sends -5, 5 sends 0 and 10 sends
                // 5.
                String cmd = String.format("", level - 5);
                sendEqCommand(cmd);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });

        bassSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int level = seekBar.getProgress();
                String cmd = String.format("", level - 5);
                sendEqCommand(cmd);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });

        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Commands go to the speaker's own uuid unless it is a slave. In that case the command is
     * prefixed with "SlaveIP:", the slave's ip and a colon, and sent to the uuid held in router.
     */
    private void sendEqCommand(String cmd) {
        if (speaker == null) return;
        String uuid = speaker.uuid;
        // a slave speaker is addressed through its master
        if (speaker.slaveType.equals("slave")) {
            cmd = "SlaveIP:" + speaker.ip + ":" + cmd;
            uuid = speaker.router;
        }

        CommandDispatcher.getInstance().sendCommand(uuid, cmd);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (speaker == null) return;

        // The cached device supplies the last known levels; without a cache entry, no request is
        // sent either.
        DeviceItem cache = DeviceManager.getInstance().findDevice(speaker.uuid);
        if (cache == null) return;
        // Setting the bars from the cache first lets them show values at once; later DeviceItem
        // events move them through onEQChanged.
        setLevels(cache.trebleLevel, cache.bassLevel);

        String cmd = "";
        sendEqCommand(cmd);
    }

    /**
     * Level 2 becomes progress 7 and level -5 becomes progress 0; SeekBar clamps values outside 0
     * to 10.
     */
    private void setLevels(int treble, int bass) {
        this.trebleSeek.setProgress(treble + 5);
        this.bassSeek.setProgress(bass + 5);
    }
}
