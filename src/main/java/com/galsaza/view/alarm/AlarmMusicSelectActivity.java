package com.galsaza.view.alarm;

import android.support.v4.app.FragmentActivity;

import com.galsaza.model.b.ConfigEntry;

/**
 * Host of the music pages while an alarm's music is picked (AlarmMusicSourceFragment starts it with
 * "MusicSourceType"); the music pages see it as their host and hand the chosen source back here.
 * Nothing in the program opens the older alarm pages, so it is not in the manifest.
 */
public class AlarmMusicSelectActivity extends FragmentActivity {

    public void onSourceSelected(ConfigEntry entry) {
        finish();
    }
}
