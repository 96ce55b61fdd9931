// Stand-in for the speaker SDK's play-queue XML builder (bundled under Cling's package): the queue a smart button or alarm slot ("mode") plays.
package org.teleal.cling.support.b.a;

import java.util.List;

import org.teleal.cling.support.b.a.b.g.a_2;

import com.galsaza.model.AlbumInfo;

public class n {

    /** An iHeartRadio station for the slot. */
    public static String a(a_2 item, String mode, String deviceId) {
        return queue(item, "iHeartRadio", mode, deviceId, track(item.j, item.l));
    }

    /** A Spotify item for the slot. */
    public static String b(a_2 item, String mode, String deviceId) {
        return queue(item, "SPOTIFY", mode, deviceId, track(item.j, item.l));
    }

    /**
     * The tracks of a list (title, artist, album, duration in ms and playUri of each) for the slot;
     * a list whose tracks the speaker reads itself names its URL (item.l) and quality (item.n).
     */
    public static String a(a_2 item, List<AlbumInfo> tracks, String mode) {
        StringBuilder xml = new StringBuilder();
        for (AlbumInfo info : tracks) {
            xml.append("<Track><Title>").append(escape(info.title)).append("</Title><Artist>").append(escape(info.artist))
                    .append("</Artist><Album>").append(escape(info.album)).append("</Album><Duration>").append(info.duration)
                    .append("</Duration><URL>").append(escape(info.playUri)).append("</URL></Track>");
        }
        return queue(item, item.k, mode, "", xml.toString());
    }

    private static String track(String title, String url) {
        return "<Track><Title>" + escape(title) + "</Title><URL>" + escape(url) + "</URL></Track>";
    }

    private static String queue(a_2 item, String source, String mode, String deviceId, String tracks) {
        StringBuilder xml = new StringBuilder("<PlayList><ListName>").append(escape(item.j))
                .append("</ListName><ListInfo><SourceName>").append(escape(source))
                .append("</SourceName><Mode>").append(escape(mode))
                .append("</Mode><DeviceId>").append(escape(deviceId))
                .append("</DeviceId><Index>").append(item.w)
                .append("</Index><SearchUrl>").append(escape(item.l))
                .append("</SearchUrl><Quality>").append(escape(item.n))
                .append("</Quality></ListInfo><Tracks>").append(tracks);
        return xml.append("</Tracks></PlayList>").toString();
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
