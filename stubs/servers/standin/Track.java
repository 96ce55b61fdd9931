// Speaker stand-in (test support): one track of a stand-in speaker's queue.
package standin;

public class Track {

    public final String title;
    public final String artist;
    public final String album;
    public final long durationMillis;
    public final String url;

    public Track(String title, String artist, String album, long durationMillis, String url) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.durationMillis = Math.max(1000, durationMillis);
        this.url = url;
    }

    @Override
    public String toString() {
        return title + " - " + artist;
    }
}
