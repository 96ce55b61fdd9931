/*
 * Checks the address of a MOOD station built from an ArtistItem. The profile id saved in
 * IHeartAccountStore under a speaker's uuid goes into the playlist path. StandIns is started once
 * before the test.
 */
package com.galsaza.model.iheart.station;

import static org.junit.Assert.assertEquals;

import com.galsaza.api.iheart.IHeartAccountStore;
import com.galsaza.config.flags.IHeartRadioApi;
import com.galsaza.model.iheart.ExplicitSetting;
import com.galsaza.start.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationItemTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void aRecentMoodStationIsAddressedThroughTheSpeakersProfile() {
        ExplicitSetting account = new ExplicitSetting();
        account.profileId = "profile-9";
        IHeartAccountStore.getInstance().save(account, "uuid-mood");
        ArtistItem mood = new ArtistItem();
        mood.type = "MOOD";
        mood.id = "mood-3";
        StationItem station = (StationItem) StationItem.fromArtistItem(mood, "uuid-mood");
        // With profile-9 and mood-3 the address is BASE_URL plus
        // /api/v2/playlists/profile-9/FEATUREDSTATION/mood-3. The uuid given to save and to
        // fromArtistItem must be the same.
        assertEquals(IHeartRadioApi.BASE_URL + "/api/v2/playlists/profile-9/FEATUREDSTATION/mood-3", station.stationUrl);
    }
}
