/*
 * Checks that ImageLoader shows a picture embedded in a song's tags, and keeps a view's
 * placeholder when the song has none. Loading runs on the loader's executor and results reach the
 * views through the main looper. The test therefore drains the executor first and then the looper
 * before looking at the views.
 */
package com.galsaza.custom.ihome.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.start.StandIns;

import org.ixletra.media.MediaScanner;
import org.ixletra.media.TrackQuery;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.PhoneMusic;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aSongWithAPictureInItsTagsShowsItAndOneWithoutKeepsThePlaceholder() throws Exception {
        File folder = temp.newFolder();
        PhoneMusic.writeDefaultSongs(folder);
        StandIns.phoneMusic(folder);
        Map<String, AlbumInfo> songs = new HashMap<>();
        // Songs are keyed by title so each view gets a known song: Alpha Song has a picture in its
        // tags and Gamma Ray does not.
        for (AlbumInfo song : MediaScanner.browseTracks(new TrackQuery(true, 10, 1, 2))) songs.put(song.title, song);
        ImageView withPicture = new ImageView(RuntimeEnvironment.getApplication());
        ImageView without = new ImageView(RuntimeEnvironment.getApplication());
        // The placeholder is set first, so a load that leaves the view alone keeps this resource.
        without.setImageResource(R.drawable.global_images);

        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        loader.load(withPicture, songs.get("Alpha Song"));
        loader.load(without, songs.get("Gamma Ray"));
        // Shutting down and then awaiting termination waits for both loads to finish. After
        // shutdown the executor takes no new work, so this loader is not used again.
        loader.executor.shutdown();
        assertTrue(loader.executor.awaitTermination(10, TimeUnit.SECONDS));
        // Results are posted to the main thread, and idling its looper applies them before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(withPicture.getDrawable() instanceof BitmapDrawable);
        // Robolectric records which resource a drawable was made from, which shows the placeholder
        // was not replaced.
        assertEquals(R.drawable.global_images, shadowOf(without.getDrawable()).getCreatedFromResId());
    }
}
