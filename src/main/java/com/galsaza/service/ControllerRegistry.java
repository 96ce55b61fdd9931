/*
 * Keeps one shared map from speaker uuid to DeviceController. Every method is synchronized on the
 * single instance, so obtain's lookup and creation happen as one step and two threads asking for
 * the same uuid get the same controller. remove and clear call release on the controllers they
 * drop.
 */
package com.galsaza.service;

import com.galsaza.model.DeviceItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One DeviceController per speaker, by the speaker's uuid.
 */
public class ControllerRegistry {
    private static final ControllerRegistry instance = new ControllerRegistry();

    private final Map<String, DeviceController> controllers = new HashMap<String, DeviceController>();

    public static ControllerRegistry getInstance() {
        return instance;
    }

    /** null when none is registered for this uuid. */
    public synchronized DeviceController getController(String uuid) {
        return controllers.get(uuid);
    }

    /** The speaker's controller, made and registered on first use. */
    public synchronized DeviceController obtain(DeviceItem item) {
        DeviceController controller = controllers.get(item.uuid);
        if (controller == null) {
            // A new controller is made only for a uuid that has none yet; a later DeviceItem with
            // the same uuid reuses it.
            controller = new DeviceController(item);
            controllers.put(item.uuid, controller);
        }
        return controller;
    }

    public synchronized void put(String uuid, DeviceController controller) {
        // Unlike remove, this does not call release on a controller that it replaces.
        controllers.put(uuid, controller);
    }

    public synchronized void remove(String uuid) {
        DeviceController controller = controllers.remove(uuid);
        if (controller != null) controller.release();
    }

    public synchronized void clear() {
        // The releases run while the registry lock is held, so other registry calls wait until all
        // of them have finished.
        for (DeviceController controller : controllers.values()) {
            controller.release();
        }
        controllers.clear();
    }
}
