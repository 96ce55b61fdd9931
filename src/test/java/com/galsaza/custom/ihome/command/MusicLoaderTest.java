/*
 * Checks the lists MusicLoader builds from the phone's media store over the default songs: all
 * songs, artists, albums and folders, and opening an artist or an album by keyword. Results arrive
 * on callbacks, so each test waits on a blocking queue that the callback fills. The @Before step
 * writes the songs into a temporary folder and points the media store at it before any load.
 */
package com.galsaza.custom.ihome.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galsaza.custom.ihome.callback.ListCallback;
import com.galsaza.custom.ihome.callback.ListLoadCallback;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.status.DeviceStatus;
import com.galsaza.start.StandIns;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.PhoneMusic;

/** The phone-music lists (songs, artists, albums, folders) as MusicLoader reads them from the phone's media store. */
@RunWith(RobolectricTestRunner.class)
public class MusicLoaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * getInstance hands out a shared loader, so its state can carry over from one test to the
     * next.
     */
    private final MusicLoader loader = MusicLoader.getInstance();
    /**
     * Callbacks may run off the test thread, so the blocking queue hands each finished list across
     * and lets poll wait with a time limit.
     */
    private final LinkedBlockingQueue<List<AlbumInfo>> loaded = new LinkedBlockingQueue<>();
    private final ListCallback callback = new ListCallback() {
        @Override
        public void onListLoaded(List<AlbumInfo> items) {
            loaded.add(items);
        }

        @Override
        public void onError(String message) {
            // An error queues an empty list, so the waiting test gets a result at once and fails
            // on the content instead of waiting out the limit.
            loaded.add(new ArrayList<AlbumInfo>());
        }
    };

    @Before
    public void phoneSongs() throws Exception {
        File folder = temp.newFolder();
        PhoneMusic.writeDefaultSongs(folder);
        StandIns.phoneMusic(folder);
    }

    /**
     * Takes the next list delivered, failing if none arrives within 10 seconds, and maps each item
     * to its artist or its title.
     */
    private List<String> next(boolean byArtist) throws InterruptedException {
        List<AlbumInfo> items = loaded.poll(10, TimeUnit.SECONDS);
        assertNotNull("no list in 10 s", items);
        List<String> names = new ArrayList<>();
        for (AlbumInfo item : items) names.add(byArtist ? item.artist : item.title);
        return names;
    }

    @Test
    public void songsComeByTitleWithTheirArtists() throws Exception {
        loader.loadDefault(callback);
        List<AlbumInfo> songs = loaded.poll(10, TimeUnit.SECONDS);
        assertNotNull(songs);
        assertEquals("Beta Tune", songs.get(1).title);
        assertEquals("Bee Band", songs.get(1).artist);
        // Durations are in milliseconds, so any value from 201000 to 201999 passes: for example
        // 201500 / 1000 = 201.
        assertEquals(201, songs.get(1).duration / 1000);
        assertEquals(4, songs.size());
    }

    @Test
    public void anArtistWithAnApostropheOpensItsSongs() throws Exception {
        loader.loadArtists(callback);
        assertEquals(Arrays.asList("Bee Band", "Guns N' Roses", "Quiet Owls"), next(true));
        // The artist name contains an apostrophe and must still match, and only Gamma Ray comes
        // back for it.
        loader.loadByKeyword("Guns N' Roses", 2, callback);
        assertEquals(Arrays.asList("Gamma Ray"), next(false));
    }

    @Test
    public void anAlbumOpensItsSongs() throws Exception {
        loader.loadFolders(callback);
        List<String> albums = new ArrayList<>();
        // The items in this list carry their album names, which come back sorted.
        for (AlbumInfo album : loaded.poll(10, TimeUnit.SECONDS)) albums.add(album.album);
        assertEquals(Arrays.asList("Cold Album", "Desert Days", "Night Drive"), albums);
        loader.loadByKeyword("Cold Album", 3, callback);
        assertEquals(Arrays.asList("Alpha Song", "Beta Tune"), next(false));
    }

    @Test
    public void foldersComeWithTheirSongCounts() throws Exception {
        final LinkedBlockingQueue<List<AlbumInfo>> folders = new LinkedBlockingQueue<>();
        loader.loadPlaylists(new ListLoadCallback() {
            @Override
            public void onLoaded(List<AlbumInfo> newItems, List<AlbumInfo> oldItems) {
                folders.add(newItems);
            }

            @Override
            public void onError(String message) {
            }
        });
        List<String> rows = new ArrayList<>();
        // The cast shows these items are DeviceStatus objects, with title2 holding the folder name
        // and volume the song count, as the expected rows such as "Music 2" show.
        for (AlbumInfo folder : folders.poll(10, TimeUnit.SECONDS)) rows.add(((DeviceStatus) folder).title2 + " " + ((DeviceStatus) folder).volume);
        // Natural order makes the comparison independent of the order in which the loader returns
        // the folders.
        rows.sort(null);
        assertEquals(Arrays.asList("Download 1", "Music 2", "Podcasts 1"), rows);
    }
}
