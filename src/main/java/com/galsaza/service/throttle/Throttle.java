package com.galsaza.service.throttle;

import java.io.Serializable;

/**
 * A hold-off window: after start(), isExpired() stays false for the given milliseconds, so
 * updates arriving meanwhile can be dropped. setBlocked(true) holds the window open until
 * unblocked.
 */
public class Throttle implements Serializable {
    private final int intervalMs;
    private long startedAt = 0;
    private boolean blocked = false;

    public Throttle(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public synchronized void start() {
        startedAt = System.currentTimeMillis();
    }

    public synchronized void reset() {
        startedAt = 0;
    }

    public synchronized void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public synchronized boolean isExpired() {
        return !blocked && System.currentTimeMillis() - startedAt >= intervalMs;
    }

    public boolean isActive() {
        return !isExpired();
    }
}
