/*
 * Hosts AddToPlaylistFragment, taking the source item and its tracks from two intent extras. A
 * missing extra reaches the fragment as null, and an extra of another type makes its cast throw.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galsaza.cavalier.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.qobuz.catalog.AlarmSchedule;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.AddToPlaylistFragment;

import java.util.List;

/** Hosts the add-to-playlist page for the item and tracks its extras name. */
public class TabQobuzMgtActivity extends FragmentActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qobuz_host);
        AddToPlaylistFragment fragment = new AddToPlaylistFragment();
        fragment.setSource((AlarmSchedule) getIntent().getSerializableExtra("TabQobuzMgtActivity_data_item"));
        // The extra must have been put as a serializable list of ListItem, which this unchecked
        // cast cannot check.
        fragment.setTracks((List<ListItem>) getIntent().getSerializableExtra("TabQobuzMgtActivity_tracks"));
        FragmentHelper.replaceFragment(this, R.id.vfrag, fragment, false);
    }
}
