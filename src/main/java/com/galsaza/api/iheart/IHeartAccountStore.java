package com.galsaza.api.iheart;

import com.galsaza.app.WAApplication;
import com.galsaza.model.iheart.ExplicitSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * The iHeartRadio account of each speaker, by speaker uuid, as last read from the speaker.
 */
public class IHeartAccountStore {

    private static final IHeartAccountStore instance = new IHeartAccountStore();

    private final Map<String, ExplicitSetting> settings = new HashMap<String, ExplicitSetting>();

    private IHeartAccountStore() {
    }

    public static IHeartAccountStore getInstance() {
        return instance;
    }

    public synchronized void save(ExplicitSetting setting, String uuid) {
        settings.put(uuid, setting);
    }

    /** null when nothing is saved for the speaker. */
    public synchronized ExplicitSetting find(String uuid) {
        return settings.get(uuid);
    }

    /** The account of the current speaker, or null. */
    public ExplicitSetting getExplicitSetting() {
        if (WAApplication.instance.currentDevice == null)
            return null;
        return find(WAApplication.instance.currentDevice.uuid);
    }
}
