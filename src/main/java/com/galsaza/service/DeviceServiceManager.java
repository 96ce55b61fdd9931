/*
 * Starts Cling discovery once, publishes the running service through WAApplication so other code
 * can reach its registry and control point, and shuts it down on stop. start, refresh and stop
 * share upnpService under this object's lock, and refresh and stop do nothing until start has run.
 * The listener is handed to UpnpServiceImpl at start and is called by refresh for each known
 * speaker.
 */
package com.galsaza.service;

import android.content.Context;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Runs speaker discovery: starts Cling with the app's DeviceServiceListener, searches, and on each
 * refresh searches again and brings every found speaker's state up to date.
 */
public class DeviceServiceManager {
    private DeviceServiceListener listener;
    private UpnpService upnpService;

    public DeviceServiceManager(Context context) {
    }

    public void setListener(DeviceServiceListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        // A second start returns here, so each manager runs one Cling instance until stop.
        if (upnpService != null) return;
        final UpnpService service = new UpnpServiceImpl(listener);
        upnpService = service;
        WAApplication.instance.upnpService = new AndroidUpnpService() {
            @Override
            public UpnpService get() {
                return service;
            }

            @Override
            public Registry getRegistry() {
                return service.getRegistry();
            }

            @Override
            public ControlPoint getControlPoint() {
                return service.getControlPoint();
            }
        };
        // Speakers that answer the search arrive later through the listener's remoteDeviceAdded.
        service.getControlPoint().search();
    }

    /** Searches again, and re-reads the state of every speaker found so far. */
    public synchronized void refresh() {
        if (upnpService == null) return;
        upnpService.getControlPoint().search();
        // getDevices returns a copy, so discovery may change the list while this loop runs.
        for (DeviceItem item : DeviceManager.getInstance().getDevices()) {
            listener.refreshStatus(item);
        }
    }

    public synchronized void stop() {
        if (upnpService == null) return;
        upnpService.shutdown();
        upnpService = null;
        // Cleared so the rest of the app sees no running service after shutdown.
        WAApplication.instance.upnpService = null;
    }
}
