/*
 * Binds a RecyclerView with one speaker row per DeviceSelection, and labels a row as master with a
 * member count when its selection has members. Each row wires three channel radio buttons, a
 * volume seek bar and a settings icon. User changes are written into the device's playerState and
 * then sent through its DeviceController from ControllerRegistry, or through DeviceHttpRequest to
 * a master. A master's volume is also pushed to every slave listed in DeviceCache.
 */
package com.galsaza.custom.ihome.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.galsaza.api.DeviceHttpRequest;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.SpeakerSettingsActivity;
import com.galsaza.custom.ihome.data.DeviceSelection;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.volume.SeekBarListenerAdapter;
import com.galsaza.service.volume.VolumeListener;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.List;

public class GroupSpeakerAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until the first updateDevices call, and getItemCount reports zero rows while it
     * is null.
     */
    private List<DeviceSelection> devices ;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder, the only factory here, always returns a
        // ChannelViewHolder.
        bindHolder((ChannelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * The first call keeps the caller's list itself. Later calls clear that same list and copy the
     * new entries in, so the first list passed is changed in place. Nothing notifies the
     * RecyclerView, so the caller must.
     */
    public void updateDevices(List<DeviceSelection> devices){
        if(this.devices == null){
            this.devices = devices;
        }else{
            this.devices.clear();
            this.devices.addAll(devices);
        }
    }

    public GroupSpeakerAdapter(Context context){
        this.context =context;
    }

    public ChannelViewHolder createHolder(ViewGroup group, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.speakers_item_layout, group, false);
        return new ChannelViewHolder(view);
    }

    public void bindHolder(ChannelViewHolder holder, int index){
        DeviceSelection deviceSelection = devices.get(index);
        final DeviceItem device = deviceSelection.selected;
        List<DeviceItem> group = deviceSelection.devices;
        // Records which device uuid this recycled holder is bound to now.
        holder.tag = device.uuid;
        Log.i("StatusStatus", " SpeakersAdapter updateStatus");
        bindGroupInfo(holder,device,group);
        bindChannelButton(holder.bothButton, device);
        bindChannelButton(holder.leftButton, device);
        bindChannelButton(holder.rightButton, device);
        bindVolumeControl(holder, device);
        holder.settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the uuid up again so the settings screen gets DeviceManager's current
                // instance. If the device is no longer there, the click does nothing.
                DeviceItem findDevice = DeviceManager.getInstance().findDevice(device.uuid);
                if(findDevice == null){
                    return ;
                }
                // The chosen device is handed over through the application-wide selectedDevice
                // field, not as an Intent extra.
                WAApplication.instance.selectedDevice = findDevice;
                Intent intent = new Intent(context, SpeakerSettingsActivity.class);
                context.startActivity(intent);
            }
        });
    }

    private void bindVolumeControl(ChannelViewHolder holder, final DeviceItem device) {
        // Each bind creates a new listener for this row's device. Starting a drag or changing the
        // value blocks the device's heartbeatThrottle, and releasing unblocks it. Every one of
        // these callbacks also calls start on the throttle.
        VolumeListener volumeListener = new VolumeListener() {
            @Override
            public void onVolumeChanged(int progress) {
                applyVolume(device, progress);
            }

            @Override
            public void onTrackingStopped() {
                if (device != null) {
                    device.playerState.heartbeatThrottle.setBlocked(false);
                    device.playerState.heartbeatThrottle.start();
                }

                // After release, two broadcasts go out through the application object so
                // components registered for these actions can refresh.
                WAApplication.instance.sendBroadcast(new Intent("volume update "));
                WAApplication.instance.sendBroadcast(new Intent("volume button open and update infos"));
            }

            @Override
            public void onTrackingStarted() {
                if (device != null) {
                    device.playerState.heartbeatThrottle.setBlocked(true);
                    device.playerState.heartbeatThrottle.start();
                }
            }

            @Override
            public void onVolumeChanging() {
                if (device != null) {
                    device.playerState.heartbeatThrottle.setBlocked(true);
                    device.playerState.heartbeatThrottle.start();
                }
            }


        };
        holder.volumeSeek.setOnSeekBarChangeListener(new SeekBarListenerAdapter(volumeListener));
    }

    /**
     * Works on the DeviceManager entry for the uuid rather than the bound object, and sends
     * nothing if that entry is gone. For example, progress 30 on a master with two slaves gives
     * one setVolume call and two setSlaveVolume requests. Any other role is handled only when
     * wifiAvailable is false.
     */
    private void applyVolume( final DeviceItem device,final int progress) {
        final String devId = device.uuid;
        DeviceItem __item = DeviceManager.getInstance().findDevice(devId);
        if (__item != null) {
            AppLogger.debug("slaveVolume", "seekvol entry:" + __item);

            // Assumes slaveType is not null.
            if (__item.slaveType.equals("master")) {
                DeviceController controller = ControllerRegistry.getInstance().getController(devId);
                if (controller != null) {
                    // The master's local volume and throttle are updated only when a controller
                    // exists. The slaves below are still sent the new value without one.
                    __item.playerState.heartbeatThrottle.start();
                    __item.playerState.applyVolume(progress);
                    controller.setVolume(progress);
                }

                // The master also pushes the new volume to each of its group members
                List<DeviceItem> members = DeviceCache.getInstance().getSlaves(__item.uuid);
                for (final DeviceItem member : members) {
                    // The context must be an Activity, or the cast below throws. Each request is
                    // posted to the UI thread, while the member's local state just after it is
                    // updated at once, before the request runs.
                    final DeviceItem current = __item;
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DeviceHttpRequest.setSlaveVolume(current,member,progress);
                        }
                    });

                    member.playerState.applyVolume(progress);
                    member.playerState.heartbeatThrottle.start();
                }
            }else {
                // Here the local volume is updated even without a controller, unlike the master
                // branch. With wifi available, a non-master's change is not applied at all.
                if(!WAApplication.instance.wifiAvailable){
                    DeviceController controller = ControllerRegistry.getInstance().getController(devId);
                    if (controller != null) {
                        controller.setVolume(progress);
                    }
                    __item.playerState.heartbeatThrottle.start();
                    __item.playerState.applyVolume(progress);
                }
            }
        }
    }

    public void bindGroupInfo(ChannelViewHolder holder, DeviceItem device,List<DeviceItem> group){

        // A null or empty group marks a standalone speaker: only its name shows and the count is
        // hidden. Otherwise the count is the members plus one for the master, so three members
        // show 4.
        if (group == null || group.size() == 0) {
            TextViewUtils.setText(holder.nameText, device.getDisplayName());
            holder.countText.setVisibility(View.GONE);
        } else {
            TextViewUtils.setText(holder.nameText,WAApplication.resources.getString(R.string.devicelist_Master)+ " "+device.getDisplayName());
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(String.format(WAApplication.instance.getString(R.string.device_count), "" + (group.size() + 1)));
        }
        bindChannelMode(holder, device);
        bindVolume(holder, device);
    }

    public void bindChannelMode(ChannelViewHolder holder, DeviceItem device){
        // A channel value other than 0, 1 or 2 leaves all three buttons as they are.
        int channelMode = device.playerState.getChannel();
        if (channelMode == 0) {//全立体声
            holder.bothButton.setChecked(true);
        } else if (channelMode == 1) {//左频道
            holder.leftButton.setChecked(true);
        } else if (channelMode == 2) {
            holder.rightButton.setChecked(true);
        }
    }

    public void bindVolume(ChannelViewHolder holder,DeviceItem device){
        int volume = device.playerState.getVolume();
        // A zero volume picks paly_020_0 and any positive volume picks paly_020. The seek bar then
        // takes the raw volume as its progress.
        holder.volumeBar.setImageResource(volume > 0 ? R.mipmap.paly_020 : R.mipmap.paly_020_0);
        holder.volumeSeek.setProgress(volume);
    }

    private void bindChannelButton(RadioButton button, final DeviceItem device) {
        if(button==null){
            return ;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the locally stored channel, so clicking the channel already
                // recorded sends nothing.
                int mode = device.playerState.getChannel();

                // 0 = both, 1 = left, 2 = right
                int selected = 0;
                int id = v.getId();
                switch (id) {
                    case R.id.rb_both:
                        selected = 0;
                        break;
                    case R.id.rb_left:
                        selected = 1;
                        break;
                    case R.id.rb_right:
                        selected = 2;
                        break;
                }
                if (mode == selected) {
                    return;
                }
                // Local state changes before any request and stays changed even if no controller
                // or master is found. For a role other than master or slave, nothing is sent.
                device.playerState.setChannel(selected);

                if (device.slaveType.equals("master")) {
                    DeviceController controller = ControllerRegistry.getInstance().getController(device.uuid);
                    if (controller != null) {
                        controller.setChannel(selected);
                    }
                } else if (device.slaveType.equals("slave")) {
                    // With wifi unavailable the slave is reached through its own controller.
                    // Otherwise the request goes through its master, and nothing is sent if
                    // router finds no device.
                    if(!WAApplication.instance.wifiAvailable){
                        DeviceController controller = ControllerRegistry.getInstance().getController(device.uuid);
                        if (controller != null) {
                            controller.setChannel(selected);
                        }
                    }else{
                        DeviceItem master = DeviceManager.getInstance().findDevice(device.router);
                        if (master != null) {
                            DeviceHttpRequest.setSlaveChannel(master, device, selected);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices == null?0:devices.size();
    }
}
