package com.galsaza.api.rhapsody;

import com.galsaza.model.rhapsody.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The Napster (Rhapsody) accounts the speakers are signed in with, each kept under the speaker's
 * uuid as the speaker reported it; the music-service calls read the token from here.
 */
public class RhapsodyAccountStore {
    private static final RhapsodyAccountStore INSTANCE = new RhapsodyAccountStore();
    private final Map<String, UserInfo> accounts = new HashMap<String, UserInfo>();

    public static RhapsodyAccountStore getInstance() {
        return INSTANCE;
    }

    public synchronized void save(UserInfo info, String uuid) {
        info.userId = uuid;
        accounts.put(uuid, info);
    }

    /** The account kept under this uuid, or null. */
    public synchronized UserInfo getUser(String uuid) {
        return accounts.get(uuid);
    }
}
