/*
 * Shows one of two pages in the frmlayout_bt container, picked by the "bt history" boolean extra:
 * the history page, which is given the device list from the "bt history array" extra, or the
 * discovery page. When the activity is recreated with saved state, the fragment manager has
 * already restored the page, so no new fragment is added. In that case only a restored history
 * page is handed the list again from the intent.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.galsaza.cavalier.R;
import com.galsaza.view.pagesdevconfig.bt_transmitter.fragment.BTDiscoveryFragment;
import com.galsaza.view.pagesdevconfig.bt_transmitter.fragment.BTHistoryFragment;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDevice;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BTSpeakersSettingActivity extends FragmentActivity {
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_btspeakerssetting);

        // The launching intent is kept in a field and read both on first creation and on
        // recreation.
        intent = getIntent();

        // A non-null bundle means the container already holds the restored fragment, so nothing
        // new is added here.
        if (savedInstanceState != null) {
            // The restored history page gets its list again; it is not kept in the saved state.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.frmlayout_bt);
            if (restored instanceof BTHistoryFragment) {
                ((BTHistoryFragment) restored).setHistory((ArrayList<BTDevice>) intent.getSerializableExtra("bt history array"));
            }
            // Returning here keeps a second fragment from being added on top of the restored one.
            return;
        }

        // The default false means a missing extra opens the discovery page.
        if (intent.getBooleanExtra("bt history", false)) {

            Fragment f = new BTHistoryFragment();
            // The list comes straight from the extra; Intent.getSerializableExtra gives null when
            // the extra is absent, and that null is what the fragment receives.
            ArrayList<BTDevice> list = (ArrayList<BTDevice>) intent.getSerializableExtra("bt history array");
            ((BTHistoryFragment) f).setHistory(list);
            Fragment fragment = new WeakReference<Fragment>(f).get();
            FragmentHelper.addFragment(BTSpeakersSettingActivity.this, R.id.frmlayout_bt, fragment, false);
            System.gc();
        } else {
            Fragment fragment = new WeakReference<Fragment>(new BTDiscoveryFragment()).get();
            FragmentHelper.addFragment(BTSpeakersSettingActivity.this, R.id.frmlayout_bt, fragment, false);
            System.gc();
        }


    }
}
