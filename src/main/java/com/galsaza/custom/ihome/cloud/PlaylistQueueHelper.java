/*
 * Starts queued playback of a song list at a position by putting the two strings, an empty string
 * and false into a new a_2 and passing it to PlaybackService.playQueue.
 */
package com.galsaza.custom.ihome.cloud;

import com.galsaza.model.AlbumInfo;
import com.galsaza.service.PlaybackService;

import org.teleal.cling.support.b.a.b.g.a_2;

import java.util.List;

public class PlaylistQueueHelper {
    public static void addItemsToQueue(List<AlbumInfo> songList, String st, String ud, int position) {
        a_2 context = new a_2();
        context.j = st;
        context.k = ud;
        context.l = "";
        context.r = false;
        PlaybackService.playQueue(context, songList, position, new Object[0]);
    }
}
