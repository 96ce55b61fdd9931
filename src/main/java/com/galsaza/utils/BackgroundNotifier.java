package com.galsaza.utils;

import android.graphics.Bitmap;

import java.util.Observable;

/**
 * Tells the player screens when the now-playing background picture changes.
 */
public class BackgroundNotifier extends Observable {
    private static final BackgroundNotifier instance = new BackgroundNotifier();

    public enum BackgroundType {
        FULL_BACKGROUD
    }

    public static class BackgroundEvent {
        public final BackgroundType type;
        // null means "no picture": observers show their fallback.
        public final Bitmap bitmap;

        BackgroundEvent(BackgroundType type, Bitmap bitmap) {
            this.type = type;
            this.bitmap = bitmap;
        }
    }

    public static BackgroundNotifier getInstance() {
        return instance;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        setChanged();
        notifyObservers(new BackgroundEvent(BackgroundType.FULL_BACKGROUD, bitmap));
    }
}
