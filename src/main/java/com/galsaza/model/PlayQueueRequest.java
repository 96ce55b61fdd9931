package com.galsaza.model;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A list of songs handed on to be played or kept as a queue of the speaker, with where it came
 * from (the context and the view a menu for it is shown at) and the names it is kept under.
 */
public class PlayQueueRequest {
    private static final AtomicLong last = new AtomicLong();

    public Context context;
    public View anchorView;
    public long albumId;
    /** Where the list's songs are read from; empty when the list is all in tracks. */
    public String url;
    public String title;
    public int startIndex;
    public int totalCount;
    public String coverUrl;
    public List<AlbumInfo> tracks;
    /** The queue's name on the speaker: the title with a suffix from createId. */
    public String key;
    public String source;
    public boolean editable;
    // What the Napster pages also tell of a list kept as a preset.
    public int offset;
    public String artist;
    public String album;
    public Object tag;
    public Object payload;
    public boolean isLocal;
    /** The service account the list is read with. */
    public String userName;

    /** A suffix no earlier call of this run returned, so each queue gets its own name. */
    public static String createId() {
        long now = System.currentTimeMillis();
        long prev;
        long id;
        do {
            prev = last.get();
            id = Math.max(prev + 1, now);
        } while (!last.compareAndSet(prev, id));
        return "_" + id;
    }
}
