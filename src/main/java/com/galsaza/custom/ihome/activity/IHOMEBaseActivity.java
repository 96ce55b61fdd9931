/*
 * Base activity for the iHome screens that builds a VolumeController overlay in onCreate and turns
 * its volume up/down callbacks into volume commands for WAApplication's current device.
 * handleVolumeChange chooses the path. With the config enabled, a master sets its own level
 * through its registered controller and moves each slave by IHOMEMainActivity.volumeStep, while a
 * slave is set directly or through its master depending on wifiAvailable. With the config
 * disabled, only the current device is set, through getCurrentService. Subclasses call
 * handleVolumeKey from their key handling so the overlay starts from the device's real level.
 */
package com.galsaza.custom.ihome.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.views.view.progress.VolumeController;
import com.galsaza.api.DeviceHttpRequest;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.config.ConfigManager;
import com.galsaza.service.ControllerRegistry;
import com.galsaza.service.DeviceCache;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;

import java.util.List;

public class IHOMEBaseActivity extends FragmentActivity {

    /**
     * Written by setCurrentDevice, while all the volume code in this class reads
     * WAApplication.instance.currentDevice instead.
     */
    protected DeviceItem currentDevice;
    protected VolumeController volumeController;

    public void setCurrentDevice(DeviceItem device) {
        currentDevice = device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVolumeController();
    }

    /**
     * Inflates the overlay into R.id.volumeView with a white progress color and its icon. Both
     * callbacks return true, which reports the key as consumed.
     */
    private void initVolumeController() {
        volumeController = new VolumeController(this);
        volumeController.inflate(R.layout.volume_controller, R.id.volumeView);
        volumeController.getIcon().setProgressColor(WAApplication.instance.getResources().getColor(R.color.white));
        volumeController.getIcon().setImageResource(R.drawable.icon_ling);
        volumeController.setListener(new VolumeController.VolumeKeyListener() {
            @Override
            public boolean onVolumeDown(int newVolume, int oldVolume) {
                // Volume down passes true, so slaves step down; volume up passes false, so they
                // step up.
                handleVolumeChange(newVolume
                        , true);
                return true;
            }

            @Override
            public boolean onVolumeUp(int newVolume, int oldVolume) {
                handleVolumeChange(newVolume, false);
                return true;
            }
        });
    }

    /**
     * newVolume is the absolute level for the addressed device, and lowerSlaves only chooses the
     * direction in which each slave moves by one step.
     */
    private void handleVolumeChange(final int newVolume, boolean lowerSlaves) {
        boolean configEnabled = ConfigManager.getInstance().getConfig().isEnabled();
        if (configEnabled) {
            DeviceItem currentDevice = WAApplication.instance.currentDevice;
            if (currentDevice != null) {
                String devID = currentDevice.uuid;//device id
                Log.v("slaveVolume", "seekvol entry:" + currentDevice);
                if (currentDevice.slaveType.equals("master")) {
                    // A master needs a registered controller; without one neither the master nor
                    // any slave is changed.
                    DeviceController controller = ControllerRegistry.getInstance().getController(devID);
                    if (controller != null) {
                        controller.setVolume(newVolume);
                        currentDevice.playerState.heartbeatThrottle.start();

                        currentDevice.playerState.applyVolume(newVolume);
                        final List<DeviceItem> slaves = DeviceCache.getInstance().getSlaves(devID);
                        for (int i = 0; i < slaves.size(); i++) {
                            DeviceItem itemDeviceItem = slaves.get(i);
                            if (itemDeviceItem != null) {
                                int oldVolumeInt = itemDeviceItem.playerState.getVolume();

                                final int vol;
                                if (true == lowerSlaves) {
                                    // Each slave moves one volumeStep from its own level and is
                                    // clamped to 0..100. For example, with a step of 5, a slave at
                                    // 97 going up ends at 100 and one at 3 going down ends at 0.
                                    if ((oldVolumeInt - IHOMEMainActivity.volumeStep) < 0) {
                                        oldVolumeInt = 0;
                                    } else {
                                        oldVolumeInt = oldVolumeInt - IHOMEMainActivity.volumeStep;
                                    }
                                    vol = oldVolumeInt;
                                } else {
                                    if ((oldVolumeInt + IHOMEMainActivity.volumeStep) > 100) {
                                        oldVolumeInt = 100;
                                    } else {
                                        oldVolumeInt = oldVolumeInt + IHOMEMainActivity.volumeStep;
                                    }
                                    vol = oldVolumeInt;
                                }

                                final DeviceItem slaveDev = itemDeviceItem;
                                // With Wi-Fi the slave is set through the master by HTTP; without
                                // it, through the slave's own controller, and it is skipped when
                                // none is registered.
                                if (WAApplication.instance.wifiAvailable) {
                                    slaveDev.playerState.heartbeatThrottle.start();
                                    DeviceHttpRequest.setSlaveVolume(currentDevice, slaveDev, vol);

                                    slaveDev.playerState.heartbeatThrottle.start();
                                    slaveDev.playerState.applyVolume(vol);
                                } else {
                                    DeviceController controller3 = ControllerRegistry.getInstance().getController(slaveDev.uuid);
                                    if (controller3 != null) {
                                        slaveDev.playerState.heartbeatThrottle.start();
                                        controller3.setVolume(vol);
                                        slaveDev.playerState.applyVolume(vol);
                                        slaveDev.playerState.heartbeatThrottle.start();
                                    }
                                }
                            }
                        }
                    }
                } else if (currentDevice.slaveType.equals("slave")) {
                    // For a slave without Wi-Fi the command goes to its own controller. With Wi-Fi
                    // it goes through the master found by the slave's router field, and nothing is
                    // sent if that master is not known to DeviceManager.
                    if (!WAApplication.instance.wifiAvailable) {
                        DeviceController controller = ControllerRegistry.getInstance().getController(devID);
                        if (controller != null) {
                            controller.setVolume(newVolume);
                            currentDevice.playerState.heartbeatThrottle.start();
                            currentDevice.playerState.applyVolume(newVolume);
                            currentDevice.playerState.heartbeatThrottle.start();
                        }
                    } else {
                        DeviceItem masterDev = DeviceManager.getInstance().findDevice(currentDevice.router);
                        Log.v("slaveVolume", "masterDev=" + masterDev);
                        if (masterDev != null) {
                            DeviceHttpRequest.setSlaveVolume(masterDev, currentDevice, newVolume);
                        }
                    }
                    // Whatever the path, the DeviceCache entry with the same uuid is updated too,
                    // so slave lists read from the cache show the new level.
                    DeviceItem foundInCache = DeviceCache.getInstance().get(currentDevice.uuid);
                    if (foundInCache != null) {
                        foundInCache.playerState.heartbeatThrottle.start();
                        foundInCache.playerState.applyVolume(newVolume);
                    }
                }
            }
        } else {
            // With the config disabled, a master is set through getCurrentService and its local
            // state is updated even if that service is null. A slave is changed only when Wi-Fi is
            // unavailable, so with Wi-Fi a slave ignores the key.
            DeviceItem currentdevice = WAApplication.instance.currentDevice;
            if (currentdevice != null) {
                DeviceController controller = WAApplication.instance.getCurrentService();
                if (currentdevice.slaveType.equals("master")) {
                    if (controller != null) {
                        controller.setVolume(newVolume);
                    }
                    currentdevice.playerState.heartbeatThrottle.start();
                    currentdevice.playerState.applyVolume(newVolume);
                } else {
                    if (!WAApplication.instance.wifiAvailable) {
                        if (controller != null) {
                            controller.setVolume(newVolume);
                        }
                        currentdevice.playerState.heartbeatThrottle.start();
                        currentdevice.playerState.applyVolume(newVolume);
                    }
                }
            }
        }
    }

    /**
     * Loads the device's current level into the overlay before it handles the key, so the new
     * level is computed from the real volume. Returns false when there is no current device or no
     * overlay, leaving the key unhandled.
     */
    protected boolean handleVolumeKey(int volumeUpValue, int volumeDownValue, KeyEvent event) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null) {
            int level = device.playerState.getVolume();
            if (volumeController != null) {
                volumeController.setProgress(level);
                return volumeController.handleKey(volumeUpValue, volumeDownValue, event);
            }
        }
        return false;
    }
}
