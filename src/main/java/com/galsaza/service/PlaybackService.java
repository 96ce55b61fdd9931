package com.galsaza.service;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.utils.DeviceUtils;

import org.teleal.cling.support.b.a.b.c.c_2;
import org.teleal.cling.support.b.a.b.g.a_2;
import org.teleal.cling.support.b.a.n;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Plays lists of tracks on the current speaker and works on its current queue. The speaker holds
 * a queue as the XML the app handed it (see org.teleal.cling.support.b.a.n):
 * {@code <PlayList><ListName/><ListInfo>..<Index/></ListInfo><Tracks><Track><Title/><URL/></Track>..</Tracks></PlayList>}.
 */
public class PlaybackService {
    private static final String CURRENT_QUEUE = "CurrentQueue";

    /**
     * Hands the speaker the list as a queue named queue.j from source queue.k (the phone's own
     * songs with the phone's address in their URL, as convertItem gives them), then plays it from
     * this position (from 0; the speaker counts from 1).
     */
    public static void playQueue(final a_2 queue, List<AlbumInfo> songs, final int position, Object[] extras) {
        final DeviceController controller = currentController();
        if (controller == null) return;
        String address = DeviceUtils.getIpAddress(WAApplication.instance);
        List<AlbumInfo> playable = new ArrayList<AlbumInfo>();
        for (AlbumInfo song : songs) {
            playable.add(convertItem(song.sourceType, address, song));
        }
        controller.sendXml(n.a(queue, playable, "0"), new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                controller.playQueue(queue.j, position + 1);
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Hands the speaker a queue whose tracks it reads from the source's list URL (one entry a
     * track), then plays it from this position (from 0).
     */
    public static void loadQueue(org.teleal.cling.support.b.a.d.b_2 source, List<org.teleal.cling.support.b.a.c.b_2> items,
                                 final int startIndex, final DlnaCallback callback) {
        final DeviceController controller = currentController();
        if (controller == null) {
            callback.onFailure(new IllegalStateException("no speaker selected"));
            return;
        }
        final a_2 queue = new a_2();
        queue.j = CURRENT_QUEUE;
        queue.l = source.c;
        List<AlbumInfo> entries = new ArrayList<AlbumInfo>();
        for (org.teleal.cling.support.b.a.c.b_2 item : items) {
            queue.k = item.e_3;
            entries.add(new AlbumInfo());
        }
        controller.sendXml(n.a(queue, entries, "0"), new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                controller.playQueue(queue.j, startIndex + 1);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /** Plays this row (from 0) of the named queue; the speaker counts from 1. */
    public static void playSong(String queueName, int position) {
        DeviceController controller = currentController();
        if (controller != null) controller.playQueue(queueName, position + 1);
    }

    /**
     * The current queue's tracks, name and playing position. The app keeps no copy of the queue,
     * so the speaker is asked whatever fromCache says.
     */
    public static void fetchQueue(boolean fromCache, final DeviceController.PlaylistCallback callback) {
        DeviceController controller = currentController();
        if (controller == null) {
            callback.onError(new IllegalStateException("no speaker selected"));
            return;
        }
        controller.browseQueue(CURRENT_QUEUE, new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                c_2 queue;
                try {
                    queue = parseQueue(result.get("QueueContext"));
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(queue);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /** Takes the tracks from rangeStart to rangeEnd (from 1, inclusive) out of the current queue. */
    public static void removeQueueItems(int rangeStart, int rangeEnd, DlnaCallback callback) {
        DeviceController controller = currentController();
        if (controller == null) {
            callback.onFailure(new IllegalStateException("no speaker selected"));
            return;
        }
        controller.removeQueueItems(CURRENT_QUEUE, rangeStart, rangeEnd, callback);
    }

    /**
     * Adds the song to the end of the speaker's queue named queue.j, as a one-track queue of source
     * queue.k in this mode.
     */
    public static void addToQueue(a_2 queue, AlbumInfo song, int mode, DlnaCallback callback) {
        DeviceController controller = currentController();
        if (controller == null) {
            callback.onFailure(new IllegalStateException("no speaker selected"));
            return;
        }
        controller.appendQueueItems(n.a(queue, Collections.singletonList(song), String.valueOf(mode)), callback);
    }

    /**
     * The song as the speaker can play it. The phone's own music is served by the phone, and its
     * playUri holds "##" where the phone's address goes: the copy returned has address there.
     * Songs of other sources come back as they are.
     */
    public static AlbumInfo convertItem(String sourceType, String address, AlbumInfo song) {
        if (!org.teleal.cling.support.b.a.e.b_2.e(sourceType) || song.playUri == null) {
            return song;
        }
        AlbumInfo copy = new AlbumInfo();
        copy.copyFrom(song);
        copy.playUri = song.playUri.replace("##", address);
        return copy;
    }

    private static DeviceController currentController() {
        DeviceItem device = WAApplication.instance.currentDevice;
        return device == null ? null : ControllerRegistry.getInstance().obtain(device);
    }

    /** null for an empty answer (the speaker has no current queue). */
    private static c_2 parseQueue(Object context) throws Exception {
        if (context == null || context.toString().trim().length() == 0) return null;
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(context.toString().getBytes("UTF-8")));
        c_2 queue = new c_2();
        queue.j = text(doc.getDocumentElement(), "ListName");
        queue.p = text(doc.getDocumentElement(), "Index");
        NodeList tracks = doc.getElementsByTagName("Track");
        for (int i = 0; i < tracks.getLength(); i++) {
            Element track = (Element) tracks.item(i);
            AlbumInfo info = new AlbumInfo();
            info.title = text(track, "Title");
            info.artist = text(track, "Artist");
            info.album = text(track, "Album");
            String duration = text(track, "Duration");
            if (duration.length() > 0) info.duration = Long.parseLong(duration);
            info.playUri = text(track, "URL");
            queue.a.add(info);
        }
        return queue;
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }
}
