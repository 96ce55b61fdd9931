/*
 * Shows the current device and the slaves DeviceCache lists for it as a vertical list, with one
 * seek bar for the whole group's volume. The list is built in initViews, and the screen closes
 * itself when the group has one member or fewer; when no device can be selected it opens the
 * device search screen instead. Dragging the bar turns each position into a delta from the last
 * shown average, and changeGroupVolume spreads that delta over master and slaves. While the thumb
 * is held, each device's heartbeat throttle is blocked and volumeSyncEnabled stops incoming
 * updates from moving the bar. ActionBroadcaster events rebuild the list on add/remove and rebind
 * a visible row on drag-UI updates.
 */
package com.galsaza.custom.ihome.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.api.DeviceHttpRequest;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.ChannelViewHolder;
import com.galsaza.custom.ihome.adapter.SpeakerAdapter;
import com.galsaza.custom.ihome.command.DeviceSelector;
import com.galsaza.custom.ihome.data.DeviceSelection;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.action.ActionBroadcaster;
import com.galsaza.model.action.ActionEvent;
import com.galsaza.model.action.ActionInfo;
import com.galsaza.model.action.DragData;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.volume.SeekBarListenerAdapter;
import com.galsaza.service.volume.VolumeListener;
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so that ActionBroadcaster notifications reach update() once this instance
 * has been registered in onResume.
 */
public class GroupSettingsActivity extends IHOMEBaseActivity implements Observer {
    RecyclerView deviceList;
    ImageView volumeIcon;
    TextView volumeLabel;
    SeekBar volumeSeekBar;

    SpeakerAdapter groupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_settings);
        // initViews must run before bindListeners, because bindListeners attaches a listener to
        // volumeSeekBar, which initViews looks up.
        initViews();
        bindListeners();
        setupData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume but removed only in onDestroy, so events also arrive while
        // the screen is paused; java.util.Observable ignores an observer that is already
        // registered, so repeated resumes add no duplicates.
        ActionBroadcaster.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActionBroadcaster.getInstance().deleteObserver(this);
    }

    /**
     * Returns false only when there is no current device and DeviceManager reports zero devices.
     * If some device exists, it asks DeviceSelector to pick the first one and returns true without
     * re-reading getCurrentDevice().
     */
    private boolean ensureConnected() {
        if (getCurrentDevice() == null) {
            int count = DeviceManager.getInstance().getDeviceCount();
            if (count >= 1) {
                DeviceSelector refresher = new DeviceSelector();
                refresher.selectFirstDevice();
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * The master comes first, followed by its slaves in DeviceCache order, each wrapped with a
     * null second argument. The result is empty when there is no current device, and
     * refreshGroupList treats any size of 1 or less as "no group".
     */
    private List<DeviceSelection> buildDeviceItems() {
        List<DeviceSelection> deviceItems = new ArrayList<>();
        DeviceItem masterDevice = getCurrentDevice();
        if (masterDevice != null) {
            DeviceSelection item = new DeviceSelection(masterDevice, null);
            deviceItems.add(item);
            List<DeviceItem> slaveDevices = DeviceCache.getInstance().getSlaves(masterDevice.uuid);
            if (slaveDevices != null && slaveDevices.size() > 0) {
                for (DeviceItem slave : slaveDevices) {
                    DeviceSelection slaveItem = new DeviceSelection(slave, null);
                    deviceItems.add(slaveItem);
                }
            }
            return deviceItems;
        } else {
            return deviceItems;
        }
    }

    /**
     * Looks up the volume widgets, dresses the header, wires the RecyclerView to a fresh
     * SpeakerAdapter, then fills the list and the group volume bar.
     */
    public void initViews() {
        volumeIcon = (ImageView) findViewById(R.id.vvolume_bar);
        volumeSeekBar = (SeekBar) findViewById(R.id.pb_group_volume);
        volumeLabel = (TextView) findViewById(R.id.tv_group_volume);

        TextViewUtils.setText(volumeLabel, WAApplication.resources.getString(R.string.Group_Volume));

        View lineView = findViewById(R.id.head_line);
        if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
        }

        TextView tvTitle = (TextView) findViewById(R.id.tv_ezlink_title);
        TextViewUtils.setText(tvTitle, getDeviceName());

        Button backButton = (Button) findViewById(R.id.btn_ezlink_pre);
        if (backButton != null) {
            Drawable backDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.global_back1_ihome);
            // setCompoundDrawables draws with the drawable's existing bounds, so the back icon is
            // given its own minimum size here; without bounds it would not show.
            backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
            backButton.setCompoundDrawables(backDrawable, null, null, null);
        }

        Button doneButton = (Button) findViewById(R.id.btn_ezlink_next);
        if (doneButton != null) {
            Drawable doneDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_device_manage);
            // The done icon is forced to a square of the width_20 dimension, whatever the
            // drawable's intrinsic size.
            doneDrawable.setBounds(0, 0, WAApplication.resources.getDimensionPixelOffset(R.dimen.width_20),
                    WAApplication.resources.getDimensionPixelOffset(R.dimen.width_20));
            doneButton.setCompoundDrawables(null, null, doneDrawable, null);
        }

        deviceList = (RecyclerView) findViewById(R.id.recyclerView);
        groupAdapter = new SpeakerAdapter(this);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        deviceList.setLayoutManager(llm);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        deviceList.setAdapter(groupAdapter);
        deviceList.setItemAnimator(new DefaultItemAnimator());

        // refreshGroupList may already have called finish() or started the search screen;
        // updateGroupVolume still runs and simply returns if there is no current device.
        refreshGroupList();
        updateGroupVolume();
    }

    private String getDeviceName() {
        DeviceItem masterDevice = getCurrentDevice();
        if (masterDevice == null) {
            return "";
        } else {
            return masterDevice.getAliasOrName();
        }
    }

    /**
     * Baseline for the seek bar deltas: the last average shown or the last position sent. It stays
     * -1 only when no average was ever computed, in which case moving the bar to 30 yields a delta
     * of 31.
     */
    private int lastVolume = -1;
    /**
     * Cleared while the user holds the seek bar, so device updates do not yank the thumb away; it
     * is restored in onTrackingStopped.
     */
    private boolean volumeSyncEnabled = true;

    /**
     * Shows the integer average of the master's and each slave's volume. For example, master 30
     * and slaves 45 and 50 give 125 / 3 = 41, because the division truncates. It also stores that
     * average as the delta baseline in lastVolume, and a value of 0 or below selects the muted
     * icon.
     */
    private void updateGroupVolume() {
        if (!volumeSyncEnabled) {
            return;
        }

        DeviceItem currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        int count = 1;
        int total = currentDevice.playerState.getVolume();
        List<DeviceItem> slaves = DeviceCache.getInstance().getSlaves(currentDevice.uuid);
        if (slaves != null && slaves.size() > 0) {
            for (DeviceItem slave : slaves) {
                count += 1;
                total += slave.playerState.getVolume();
            }
        }

        int aveVolume = total / count;
        volumeSeekBar.setProgress(aveVolume);

        if (aveVolume <= 0) {
            volumeIcon.setImageResource(R.mipmap.paly_020_0);
        } else {
            volumeIcon.setImageResource(R.mipmap.paly_020);
        }

        lastVolume = aveVolume;
    }

    /**
     * Order matters: first make sure a device is selected, then build the list, and only hand it
     * to the adapter when it holds at least two devices.
     */
    private void refreshGroupList() {
        boolean hasConnected = ensureConnected();
        if (!hasConnected) {
            openEzlinkSearch();
            return;
        }

        List<DeviceSelection> allItems = buildDeviceItems();
        if (allItems.size() <= 1) {
            finish();
            return;
        }

        groupAdapter.setDevices(allItems);

        // The adapter refresh is posted to the RecyclerView's queue instead of being called
        // inline, so it runs after the current pass, including the case where this runs from
        // onCreate.
        deviceList.post(new Runnable() {
            @Override
            public void run() {
                groupAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setupData() {
        // nothing to do here
    }

    /**
     * The back button closes the screen, the right button opens SpeakerSettingsActivity in
     * "ACTION_SPEAKER_MANAGE" mode, and seek bar events go through SeekBarListenerAdapter to
     * volumeListener.
     */
    public void bindListeners() {
        Button preBtn = (Button) findViewById(R.id.btn_ezlink_pre);
        if (preBtn != null) {
            preBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        Button nextBtn = (Button) findViewById(R.id.btn_ezlink_next);
        if (nextBtn != null) {
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent manageView = new Intent(GroupSettingsActivity.this, SpeakerSettingsActivity.class);
                    manageView.putExtra("param", "ACTION_SPEAKER_MANAGE");
                    startActivity(manageView);
                }
            });
        }

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBarListenerAdapter(volumeListener));
    }

    /**
     * Converts the absolute seek bar position into a relative change for the whole group. For
     * example, with lastVolume 40 and the bar at 55, changeGroupVolume receives +15.
     */
    VolumeListener volumeListener = new VolumeListener() {
        @Override
        public void onVolumeChanged(int volume) {
            int delta = volume - lastVolume;
            Log.i("GroupSettingsActivity", "sendVolume: " + volume + "    " + delta);
            // At the ends of the bar the delta is forced to -100 or +100, so after clamping every
            // device lands exactly on 0 or 100, whatever its own level was.
            if (volume == 0) {
                delta = -100;
            } else if (volume == 100) {
                delta = 100;
            }
            changeGroupVolume(delta);
            // Moving the baseline to the bar position makes the next callback send only the
            // further movement, not the total since the drag began.
            lastVolume = volume;
        }

        @Override
        public void onTrackingStopped() {
            Log.i("GroupSettingsActivity", "onSeekStop");
            // Releasing the thumb unblocks the heartbeat throttles and lets updateGroupVolume move
            // the bar again.
            setVolumeSeeking(false);
            volumeSyncEnabled = true;
        }

        @Override
        public void onTrackingStarted() {
            Log.i("GroupSettingsActivity", "onSeekStart");
            setVolumeSeeking(true);
            volumeSyncEnabled = false;
        }

        @Override
        public void onVolumeChanging() {
            Log.i("GroupSettingsActivity", "onSeekChanged");
            // Re-asserts the block on every move but leaves volumeSyncEnabled unchanged.
            setVolumeSeeking(true);
        }
    };

    /**
     * Sets the blocked state on the heartbeat throttle of the current device and of each cached
     * slave, restarting each throttle after the change.
     */
    private void setVolumeSeeking(boolean isSeeking) {
        DeviceItem masterDeivce = getCurrentDevice();
        if (masterDeivce != null) {
            masterDeivce.playerState.heartbeatThrottle.setBlocked(isSeeking);
            masterDeivce.playerState.heartbeatThrottle.start();

            List<DeviceItem> slaves = DeviceCache.getInstance().getSlaves(masterDeivce.uuid);
            for (DeviceItem slaveDevice : slaves) {
                slaveDevice.playerState.heartbeatThrottle.setBlocked(isSeeking);
                slaveDevice.playerState.heartbeatThrottle.start();
            }
        }
    }

    private DeviceItem getCurrentDevice() {
        return WAApplication.instance.currentDevice;
    }

    /**
     * Acts only when the current device's slaveType is "master"; for any other type nothing is
     * sent. Each device moves by delta / scale from its own level, truncated to int and clamped to
     * 0..100. The scale is computed once, before any volume is changed.
     */
    private void changeGroupVolume(int deltaVolume) {
        DeviceItem masterDevice = getCurrentDevice();
        if (masterDevice == null) {
            return;
        }
        final DeviceController controller = WAApplication.instance.getCurrentService();

        //Master
        if (masterDevice.slaveType.equals("master")) {
            final DeviceItem currentDev = masterDevice;
            List<DeviceItem> allDevices = DeviceCache.getInstance().getSlaves(masterDevice.uuid);
            float volumeScale = getVolumeScale(deltaVolume);
            for (DeviceItem device : allDevices) {
                final DeviceItem slave = device;
                // The int delta is divided by a float, so the step is fractional before
                // truncation. For example, delta 10 with scale 0.5 gives a step of 20, and a slave
                // at 85 becomes 105, which is then clamped to 100.
                int newVolumeSlave = (int) (slave.playerState.getVolume() + deltaVolume / volumeScale);
                if ((newVolumeSlave) < 0) {
                    newVolumeSlave = 0;
                }
                if ((newVolumeSlave) > 100) {
                    newVolumeSlave = 100;
                }
                // Without Wi-Fi each slave is addressed through its own controller from
                // ControllerRegistry and is skipped if none is registered. With Wi-Fi the level is
                // sent through the master via DeviceHttpRequest.
                if (!WAApplication.instance.wifiAvailable) {
                    final DeviceController sController = ControllerRegistry.getInstance().getController(slave.uuid);
                    if (sController != null) {
                        slave.playerState.applyVolume(newVolumeSlave);
                        slave.playerState.heartbeatThrottle.start();
                        sController.setVolume(newVolumeSlave);
                    }
                } else {
                    final int level = newVolumeSlave;
                    // runOnUiThread runs the block immediately when already on the UI thread and
                    // queues it otherwise; the level is copied into a final local for the
                    // anonymous class.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            slave.playerState.applyVolume(level);
                            slave.playerState.heartbeatThrottle.start();
                            DeviceHttpRequest.setSlaveVolume(currentDev, slave, level);
                        }
                    });
                }
            }
            // The master is updated last, with the same scaled step and clamping, through the
            // service from getCurrentService; its local state is applied even when that service is
            // null.
            int newVolumeMaster = (int) (masterDevice.playerState.getVolume() + deltaVolume / volumeScale);
            if ((newVolumeMaster) < 0) {
                newVolumeMaster = 0;
            }
            if ((newVolumeMaster) > 100) {
                newVolumeMaster = 100;
            }
            masterDevice.playerState.heartbeatThrottle.start();
            masterDevice.playerState.applyVolume(newVolumeMaster);
            if (controller != null) {
                controller.setVolume(newVolumeMaster);
            }
        }
    }

    /**
     * Returns the fraction of group members that can still move in the delta's direction: below
     * 100 for raising, above 0 for lowering. For example, with the master at 100 and slaves at 60
     * and 100, raising gives 1 / 3 ≈ 0.33, so a +10 delta becomes a +30 step for the one movable
     * device. Dividing by this fraction keeps the group average moving by about the delta when
     * some devices are pinned at a limit.
     */
    private float getVolumeScale(int deltaVolume) {
        DeviceItem masterDevice = getCurrentDevice();
        if (masterDevice == null) {
            return 1.0f;
        }
        float total = 0.0f;
        float groupVolume = 0.0f;
        List<DeviceItem> allDevices = DeviceCache.getInstance().getSlaves(masterDevice.uuid);

        total = allDevices.size() + 1.0f;
        if (deltaVolume >= 0) {
            if (masterDevice.playerState.getVolume() < 100) {
                groupVolume = 1.0f;
            }
            for (DeviceItem device : allDevices) {
                if (device.playerState.getVolume() < 100) {
                    groupVolume += 1.0f;
                }
            }
        } else {
            if (masterDevice.playerState.getVolume() > 0) {
                groupVolume = 1.0f;
            }
            for (DeviceItem device : allDevices) {
                if (device.playerState.getVolume() > 0) {
                    groupVolume += 1.0f;
                }
            }
        }

        float scale = groupVolume / total;
        Log.i("GroupSettingsActivity", "scale: " + scale);
        return scale;
    }

    /**
     * Replaces this screen with IHOMEEzlinkActivity in search mode, which shows
     * SearchSpeakerFragment.
     */
    private void openEzlinkSearch() {
        Intent intent = new Intent(this, IHOMEEzlinkActivity.class);
        intent.putExtra("param", "ACTION_SEARCH_DEVICE");
        startActivity(intent);
        finish();
    }

    /**
     * Created together with the activity, so it is bound to the UI thread's looper and its posted
     * runnables touch views safely.
     */
    private Handler handler = new Handler();

    @Override
    public void update(Observable observable, Object data) {
        if (data == null) {
            return;
        }

        if (data instanceof ActionEvent) {
            ActionEvent event = (ActionEvent) data;
            ActionInfo action = event.getInfo();
            if (action.action.equals("Action_Slave_Added") ||
                    action.action.equals("Action_Device_Added")) {
                refreshGroupList();
            } else if (action.action.equals("Action_Slave_Removed") ||
                    action.action.equals("Action_Device_Removed")) {
                refreshGroupList();
            } else if (action.action.equals("Action_Update_DragUI_Channel") ||
                    action.action.equals("Action_Update_DragUI_Volume") ||
                    action.action.equals("Action_Update_DragUI_All")) {
                // For these three actions the event payload is cast to DragData without a type
                // check.
                DragData dragData = (DragData) event.getData();
                String devUUID = dragData.uuid;
                if (TextUtils.isEmpty(devUUID)) {
                    return;
                }

                DeviceItem device = DeviceManager.getInstance().findDevice(devUUID);
                if (device == null) {
                    device = DeviceCache.getInstance().get(devUUID);
                }
                if (device == null) {
                    return;
                }

                int itemCount = deviceList.getChildCount();
                if (itemCount <= 0) {
                    return;
                }

                for (int i = 0; i < itemCount; ++i) {
                    View childView = deviceList.getChildAt(i);
                    RecyclerView.ViewHolder holder = deviceList.getChildViewHolder(childView);
                    if (holder instanceof ChannelViewHolder) {
                        ChannelViewHolder itemHolder = (ChannelViewHolder) holder;
                        if (itemHolder.tag.equals(devUUID)) {
                            Log.i("StatusStatus", " SpeakerListActivity devUUID:" + devUUID + "  Name:" + device.name);
                            updateItemFromEvent(action.action, itemHolder, device);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the binding to the UI thread handler, because observer notifications may come from any
     * thread. Volume and full-status updates also recompute the group average, which does nothing
     * while the user is dragging.
     */
    private void updateItemFromEvent(final String action, final ChannelViewHolder holder, final DeviceItem device) {
        if(groupAdapter == null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (action.equals("Action_Update_DragUI_Channel")) {
                    Log.i("StatusStatus", " SpeakerListActivity updateChannel");
                    groupAdapter.bindChannelMode(holder, device);
                } else if (action.equals("Action_Update_DragUI_Volume")) {
                    Log.i("StatusStatus", " SpeakerListActivity updateVolum");
                    groupAdapter.bindVolume(holder, device);

                    updateGroupVolume();
                } else if (action.equals("Action_Update_DragUI_All")) {
                    Log.i("StatusStatus", " SpeakerListActivity updateStatus");
                    groupAdapter.bindInfo(holder, device);

                    updateGroupVolume();
                }
            }
        });
    }
}
