package com.galsaza.api.tidal;

/**
 * The signed-in Tidal session of this run: its token (sent with every Tidal request) and the
 * user's id. Both are null until a sign-in fills them, and the requests then fail.
 */
public class SessionManager {

    public static class Session {
        public String token;
        public String userId;
    }

    private static final SessionManager instance = new SessionManager();

    private final Session session = new Session();

    public static SessionManager getInstance() {
        return instance;
    }

    public Session getSession() {
        return session;
    }
}
