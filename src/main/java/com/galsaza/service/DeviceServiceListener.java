package com.galsaza.service;

import android.content.Context;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.command.DeviceCommands;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.UpnpDeviceRegistry;
import com.galsaza.model.action.ActionBroadcaster;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

/**
 * Turns the media renderers Cling finds into DeviceItems in DeviceManager, fills them from the
 * speaker's getStatusEx answer, and forgets them when Cling loses them.
 */
public class DeviceServiceListener extends DefaultRegistryListener {
    private static final String RENDERER_TYPE = "MediaRenderer";

    public DeviceServiceListener(Context context) {
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        if (!RENDERER_TYPE.equals(device.getType().getType())) return;
        String uuid = uuidOf(device);
        UpnpDeviceRegistry.getInstance().put(uuid, device);

        DeviceItem item = DeviceManager.getInstance().findDevice(uuid);
        boolean isNew = item == null;
        if (isNew) item = new DeviceItem();
        item.uuid = uuid;
        item.ip = device.getIdentity().getDescriptorURL().getHost();
        item.name = device.getDetails().getFriendlyName();
        item.model = device.getDetails().getModelDetails().getModelName();
        item.lastSeen = System.currentTimeMillis();
        item.stale = false;
        item.playerState.setUuid(uuid);
        // The speaker the app holds as current, found again (after a firmware update), is read from its new item,
        // once the item is filled: the screens read the current speaker's name and model at any time.
        DeviceItem current = WAApplication.instance.currentDevice;
        if (isNew && current != null && uuid.equals(current.uuid)) WAApplication.instance.currentDevice = item;
        DeviceManager.getInstance().addDevice(item);
        if (isNew) ActionBroadcaster.getInstance().notifyDeviceAdded();
        refreshStatus(item);
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        removeDevice(uuidOf(device));
    }

    /** Forgets the speaker and its controller, and tells the screens. */
    public void removeDevice(String uuid) {
        boolean known = DeviceManager.getInstance().findDevice(uuid) != null;
        DeviceManager.getInstance().clearDevice(uuid);
        ControllerRegistry.getInstance().remove(uuid);
        UpnpDeviceRegistry.getInstance().remove(uuid);
        if (known) ActionBroadcaster.getInstance().notifyDeviceRemoved();
    }

    /**
     * Keeps a group member's play state current: gives it a controller when its speaker is known
     * over UPnP, and asks it for its state.
     */
    public void subscribe(String uuid) {
        if (UpnpDeviceRegistry.getInstance().getDevice(uuid) == null) return;
        DeviceItem item = DeviceManager.getInstance().findDevice(uuid);
        if (item == null) item = DeviceCache.getInstance().get(uuid);
        if (item == null) return;
        ControllerRegistry.getInstance().obtain(item).requestPlayInfo();
    }

    /** Reads getStatusEx into the item, a master's slave list, and the play state over UPnP. */
    public void refreshStatus(final DeviceItem item) {
        DeviceApi.getDeviceProperty(item, new DeviceApi.PropertyCallback() {
            @Override
            public void onProperty(String raw, DeviceProperty property) {
                if (property.ssid.length() > 0) item.ssid = property.ssid;
                if (property.deviceName.length() > 0) item.name = property.deviceName;
                item.version = property.softwareVersion;
                item.release = property.releaseDate;
                // A group slave names its master; a speaker on its own leads its own group.
                item.slaveType = property.group == 1 ? "slave" : "master";
                String master = property.masterUuid;
                if (master.length() > 0 && !master.startsWith("uuid:")) master = "uuid:" + master;
                item.router = property.group == 1 ? master : "";
                item.lastSeen = System.currentTimeMillis();
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
        if (!"slave".equals(item.slaveType)) {
            // A group's master lists its slaves; PlayerState keeps DeviceCache in step with it.
            HttpClient2.getClientForDevice(item).getAsync(DeviceCommands.rawCommand(item, "multiroom:getSlaveList"), new NoOpCallback() {
                @Override
                public void onSuccess(HttpResponse2 result) {
                    if (result != null) item.playerState.updateSlaves(result.text);
                }
            });
        }
        DeviceController controller = ControllerRegistry.getInstance().obtain(item);
        controller.requestPlayInfo();
        controller.requestPosition();
    }

    static String uuidOf(Device device) {
        return "uuid:" + device.getIdentity().getUdn().getIdentifierString();
    }
}
