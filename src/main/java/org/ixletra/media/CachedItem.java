package org.ixletra.media;

import org.teleal.cling.support.model.item.MusicTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * A served item: the DIDL track, the file it comes from, and (for a folder) the tracks listed
 * under it.
 */
public class CachedItem {

    /** The tracks of a folder and their count, which the scanner keeps by hand. */
    public static class Store {

        private final List<MusicTrack> tracks = new ArrayList<MusicTrack>();

        private int count;

        public void add(MusicTrack track) {
            tracks.add(track);
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    private final String id;

    private final MusicTrack track;

    private final String path;

    private final Store store = new Store();

    public CachedItem(String id, MusicTrack track, String path) {
        this.id = id;
        this.track = track;
        this.path = path;
    }

    /** The file the item comes from. */
    public String getPath() {
        return path;
    }

    /** The MIME type the scanner gave the item's resource, e.g. "audio/mpeg". */
    public String getType() {
        return track.getFirstResource().getMimeType().toString();
    }

    public Store getStore() {
        return store;
    }
}
