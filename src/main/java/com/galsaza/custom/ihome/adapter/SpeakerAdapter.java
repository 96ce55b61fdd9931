/*
 * Binds a RecyclerView with one speaker row per DeviceSelection, using only its selected device,
 * with a brand label that depends on whether that device is a master. Each row wires three channel
 * radio buttons, a volume seek bar and a settings icon. Changes are written into the device's
 * playerState and sent either through its own DeviceController from ControllerRegistry or, for a
 * slave while wifi is available, through its master with DeviceHttpRequest. A master's volume
 * change is sent to the master alone.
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
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.List;

public class SpeakerAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until the first setDevices call, and getItemCount reports zero rows while it is
     * null.
     */
    private List<DeviceSelection> devices;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a ChannelViewHolder.
        bindHolder((ChannelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The first call keeps the caller's list. Later calls clear it and copy the new entries in,
     * changing the first list in place. No notification is sent, so the caller must refresh the
     * RecyclerView.
     */
    public void setDevices(List<DeviceSelection> devices) {
        if(this.devices == null){
            this.devices = devices;
        }else{
            this.devices.clear();
            this.devices.addAll(devices);
        }

    }



    public SpeakerAdapter(Context context) {
        this.context = context;
    }

    public ChannelViewHolder createHolder(ViewGroup group, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.speakers_item_layout, group, false);
        return new ChannelViewHolder(view);
    }

    public void bindHolder(ChannelViewHolder holder, int index) {
        // Only the selected device is bound, and the selection's other devices do not appear in
        // this row.
        final DeviceItem device = devices.get(index).selected;
        holder.tag = device.uuid;
        Log.i("StatusStatus", " SpeakersAdapter updateStatus");
        bindInfo(holder, device);
        bindChannelButton(holder.bothButton, device);
        bindChannelButton(holder.leftButton, device);
        bindChannelButton(holder.rightButton, device);
        bindVolumeControl(holder, device);
        holder.settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to DeviceCache when DeviceManager no longer has the uuid, and does
                // nothing if neither has it. The result reaches the settings screen through the
                // application-wide selectedDevice field.
                DeviceItem findDevice = DeviceManager.getInstance().findDevice(device.uuid);
                if (findDevice == null) {
                    findDevice = DeviceCache.getInstance().get(device.uuid);
                }
                if (findDevice == null) {
                    return;
                }
                WAApplication.instance.selectedDevice = findDevice;
                Intent intent = new Intent(context, SpeakerSettingsActivity.class);
                context.startActivity(intent);
            }
        });
    }

    private void bindVolumeControl(ChannelViewHolder holder, final DeviceItem device) {
        // Each bind creates a new listener tied to this row's device. Drag start and value changes
        // block its heartbeatThrottle and release unblocks it, each also calling start. Release
        // sends no broadcast here.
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
     * Uses the bound object as given, with no DeviceManager lookup. A master changes only its own
     * volume through its controller, and any role other than master or slave is ignored. For
     * example, a slave at progress 40 with wifi available posts one setSlaveVolume request to the
     * master found by router.
     */
    private void applyVolume(final DeviceItem item, final int progress) {

        final String devId = item.uuid;
        final DeviceItem seeked = item;
        if (seeked != null) {
            Log.v("slaveVolume", "seekvol entry:" + seeked);

            if (seeked.slaveType.equals("master")) {
                DeviceController controller = ControllerRegistry.getInstance().getController(devId);
                // Local state and throttle are updated only when a controller exists, so without
                // one the bar moves but playerState keeps the old volume.
                if (controller != null) {
                    seeked.playerState.heartbeatThrottle.start();
                    seeked.playerState.applyVolume(progress);
                    controller.setVolume(progress);
                }
            } else if (seeked.slaveType.equals("slave")) {
                // With wifi unavailable, the slave's own controller is used. Otherwise the context
                // must be an Activity, or the cast below throws, and the work is posted to the UI
                // thread.
                if (!WAApplication.instance.wifiAvailable){
                    DeviceController controller = ControllerRegistry.getInstance().getController(devId);
                    if (controller != null) {
                        seeked.playerState.applyVolume(progress);
                        controller.setVolume(progress);
                        seeked.playerState.heartbeatThrottle.start();
                    }
                }else{
                    // Slave volume is set through its master
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This lookup and the local update both run inside the posted
                            // Runnable, so if no master is found nothing changes, not even local
                            // state.
                            DeviceItem master = DeviceManager.getInstance().findDevice(item.router);
                            if (master != null) {
                                seeked.playerState.applyVolume(progress);
                                DeviceHttpRequest.setSlaveVolume(master, item, progress);
                            }
                        }
                    });
                }
            }
        }
    }

    public void bindInfo(ChannelViewHolder holder, DeviceItem device){
        TextViewUtils.setText(holder.nameText,device.getDisplayName());
        // The count is always hidden because each row here stands for a single device.
        holder.countText.setVisibility(View.GONE);
        // Assumes slaveType is not null. Every role other than master gets the plain speaker label.
        if(device.slaveType.equals("master")){
            holder.brandText.setText(WAApplication.resources.getString(R.string.devicelist_Cavalier_Master_Speaker));
        }else{
            holder.brandText.setText(WAApplication.resources.getString(R.string.devicelist_Cavalier_Speaker));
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

    public void bindVolume(ChannelViewHolder holder, DeviceItem device){
        int volume = device.playerState.getVolume();
        // A zero volume picks paly_020_0 and any positive volume picks paly_020. Progress is set
        // to the raw volume.
        holder.volumeBar.setImageResource(volume > 0 ? R.mipmap.paly_020 : R.mipmap.paly_020_0);
        holder.volumeSeek.setProgress(volume);
    }

    private void bindChannelButton(RadioButton button, final DeviceItem device) {
        if (button == null) {
            return;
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
                // A view id outside the three cases leaves selected at 0.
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
                // Local state changes first and stays changed even if nothing is sent. Roles other
                // than master or slave send nothing.
                device.playerState.setChannel(selected);

                if (device.slaveType.equals("master")) {
                    DeviceController controller = ControllerRegistry.getInstance().getController(device.uuid);
                    if (controller != null) {
                        controller.setChannel(selected);
                    }
                } else if (device.slaveType.equals("slave")) {
                    // With wifi unavailable the slave's own controller is used. Otherwise the
                    // request goes through the master found by router, and nothing is sent if
                    // none is found.
                    if (!WAApplication.instance.wifiAvailable){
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
        return devices == null ? 0 : devices.size();
    }
}
