/*
 * Shows the music sources the user can turn on or off and saves the choice when the screen closes.
 * onCreate runs initViews, which calls loadServices to build a single group from the saved user
 * sources or the bundled asset list, then initListeners wires the buttons and the adapter
 * callbacks. A toggle flips the open flag of a SourceInfo in place and records that list in
 * pendingSources. saveAndExit writes that list through appConfig and refreshes MusicSourceManager
 * only when a toggle happened, then finishes.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.adapter.source.SourceAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.menu.MusicSourceManager;
import com.galsaza.model.source.SourceGroup;
import com.galsaza.model.source.SourceInfo;
import com.galsaza.view.pagesdevcenter.local.FeedbackFragment;
import com.galsaza.view.pagesmsccontent.mymusic.localmusic.LocalMusicFragment;
import com.galsaza.custom.ihome.localmusic.PlaylistFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class AddMoreServicesActivity extends FragmentActivity {
    private ListView listView;
    private SourceAdapter sourceAdapter;
    private ImageView moreButton;
    private RelativeLayout feedbackItem;
    private TextView feedbackNameView;
    private TextView titleView = null;
    private ImageView backButton = null;
    private Resources resources = null;
    RelativeLayout backgroundLayout = null;
    /**
     * Holds the single group added by loadServices; it stays empty when the asset list is empty or
     * missing.
     */
    List<SourceGroup> serviceList = new ArrayList<>();
    /**
     * Set by any toggle and never cleared, so toggling a source twice still counts as a change and
     * triggers a save.
     */
    private boolean changed = false;
    /**
     * The list from the last toggle. The SourceInfo objects in it are the same ones the adapter
     * shows, so their flags already carry every flip.
     */
    private List<SourceInfo> pendingSources = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_more_services);
        // initViews must run before initListeners because it creates sourceAdapter; when no
        // services load, the adapter stays null and no toggle or header listener is attached.
        initViews();
        initListeners();
        loadData();
    }

    public void initViews() {
        // Must be assigned before loadServices runs, because both the source names and the group
        // title are read from it.
        resources = WAApplication.instance.getResources();
        titleView = (TextView) findViewById(R.id.vtitle);
        backgroundLayout = (RelativeLayout) findViewById(R.id.vbglayout);
        listView = (ListView) findViewById(R.id.vlist);
        backButton = (ImageView) findViewById(R.id.vback);
        moreButton = (ImageView) findViewById(R.id.vmore);
        feedbackNameView = (TextView) findViewById(R.id.feedback_name);
        feedbackItem = (RelativeLayout) findViewById(R.id.feedback_item);

        loadServices();

        // The title switches to the edit text only when every source in the first group is open;
        // for example, flags [true, true] give the edit title, while [true, false] stops at the
        // second entry and keeps the default title.
        if (serviceList != null && !serviceList.isEmpty()) {
            boolean allEnabled = true;
            List<SourceInfo> sources = this.serviceList.get(0).sources;
            for (int i = 0; i < sources.size(); i++) {
                if (sources.get(i).open == false) {
                    allEnabled = false;
                    break;
                }
            }

            if (allEnabled) {
                titleView.setText(R.string.edit_music_service);
            }

            this.sourceAdapter = new SourceAdapter(this);
            this.sourceAdapter.setGroups(this.serviceList);
            this.listView.setAdapter(sourceAdapter);
        }
    }

    public void initListeners() {
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackFragment fragment = new FeedbackFragment();
                FragmentHelper.addFragment(AddMoreServicesActivity.this, R.id.vcontent, fragment, true);
            }
        });

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });

        if (sourceAdapter != null) {
            sourceAdapter.setItemListener(new SourceAdapter.Listener() {
                @Override
                public void onHeaderClick(int position) {
                    // Header position 0 opens the local music fragment and position 1 the playlist
                    // fragment; any other header position does nothing.
                    if (position == 0) {
                        LocalMusicFragment fragment = new LocalMusicFragment();
                        FragmentHelper.addFragment(AddMoreServicesActivity.this, R.id.vcontent, fragment, true);
                    } else if (position == 1) {
                        PlaylistFragment fragment = new PlaylistFragment();
                        FragmentHelper.addFragment(AddMoreServicesActivity.this, R.id.vcontent, fragment, true);
                    }
                }

                @Override
                public void onToggle(int position, List<SourceInfo> sourceList, ImageView switchView) {
                    // The icon is set from the state before the flip, so an open source gets the
                    // closed icon and then its flag becomes false.
                    changed = true;
                    SourceInfo source = sourceList.get(position);
                    if (source.open == true) {
                        switchView.setBackgroundResource(R.drawable.icon_alarm_close);
                    } else {
                        switchView.setBackgroundResource(R.drawable.icon_alarm_open);
                    }
                    source.open = !source.open;
                    pendingSources = sourceList;
                }
            });
        }
    }

    public void loadData() {
        setupEmptyState();
    }

    private void loadServices() {
        // The asset list is checked first, so when it is empty the saved user sources are never
        // read and the screen shows no services.
        List<SourceInfo> items = WAApplication.instance.appConfig.loadAssetList();
        if (items == null || items.size() == 0) {
            return;
        }

        if (WAApplication.instance.appConfig.hasUserSource()) {
            // A saved user list replaces the asset list as a whole, which keeps the user's on and
            // off choices.
            items = WAApplication.instance.appConfig.loadUserSources();
        }
        // Names are assigned before moveVtunerLast because that method finds the entry by its
        // localized name.
        for (int i = 0; i < items.size(); i++) {
            applySourceInfo(items.get(i));
        }

        // search VTuner item and move to bottom
        items = moveVtunerLast(items);

        // The group always gets id 0, starts expanded and pinned, and takes the whole source list.
        SourceGroup localGroup = new SourceGroup();
        localGroup.id = 0;
        localGroup.expanded = true;
        localGroup.pinned = true;
        localGroup.title = resources.getString(R.string.local_setting_001);
        localGroup.sources = items;

        this.serviceList.add(localGroup);
    }

    /**
     * Builds a new list in the original order with the entry named like the vtuner string moved to
     * the end; for example, [A, vTuner, B] becomes [A, B, vTuner]. A null or empty input gives an
     * empty list, and a list without that entry comes back unchanged in order.
     */
    private List<SourceInfo> moveVtunerLast(List<SourceInfo> list) {
        List<SourceInfo> result = new ArrayList<SourceInfo>();

        if (list != null && list.size() > 0) {
            int i = 0;
            int size = list.size();
            int vtunerIndex = -1;

            for (i = 0; i < size; i++) {
                SourceInfo info = list.get(i);
                // Both sides are upper-cased, so the match ignores case.
                if (info.name.toUpperCase().equals(resources.getString(R.string.vtuner).toUpperCase())) {
                    vtunerIndex = i;
                } else {
                    result.add(info);
                }
            }

            if (vtunerIndex == -1) {
                return result;
            }

            result.add(list.get(vtunerIndex));
        }
        return result;
    }

    /**
     * Gives each known numeric source id its localized name and icon; ids not listed here keep the
     * name and icon they already had.
     */
    private void applySourceInfo(SourceInfo source) {
        switch (source.id) {
        case 3:
            source.name = resources.getString(R.string.sourcemanage_qqplayer_001);
            source.iconRes = R.drawable.sourcemanage_sourcehome_012_selected;
            break;
        case 17:
            source.name = resources.getString(R.string.title_iheart);
            source.iconRes = R.drawable.sourcemanage_sourcehome_008_selected;
            break;
        case 16:
            source.name = resources.getString(R.string.title_tune);
            source.iconRes = R.drawable.sourcemanage_sourcehome_006_selected;
            break;
        case 21:
            source.name = resources.getString(R.string.title_pandora);
            source.iconRes = R.drawable.sourcemanage_sourcehome_005_selected;
            break;
        case 14:
            source.name = resources.getString(R.string.audioplayer_sourcemanage_001);
            source.iconRes = R.drawable.sourcemanage_sourcehome_011_selected;
            break;
        case 15:
            source.name = resources.getString(R.string.title_ximalaya);
            source.iconRes = R.drawable.sourcemanage_sourcehome_009_selected;
            break;
        case 11:
            source.name = resources.getString(R.string.title_douban);
            source.iconRes = R.drawable.sourcemanage_sourcehome_007_selected;
            break;
        case 10:
            source.name = resources.getString(R.string.title_ttpod);
            source.iconRes = R.drawable.sourcemanage_sourcehome_004_selected;
            break;
        case 22:
            source.name = resources.getString(R.string.title_spotify);
            source.iconRes = R.drawable.sourcemanage_sourcehome_010_selected;
            break;
        case 18:
            source.name = resources.getString(R.string.sourcemanage_tidal_001);
            source.iconRes = R.drawable.sourcemanage_sourcehome_013_selected;
            break;
        case 23:
            source.name = resources.getString(R.string.Napster);
            source.iconRes = R.drawable.sourcemanage_sourcehome_016_selected;
            break;
        case 101:
            source.name = resources.getString(R.string.vtuner);
            source.iconRes = R.drawable.sourcemanage_sourcehome_018_selected;
            break;
        case 27:
            source.name = resources.getString(R.string.Qobuz);
            source.iconRes = R.drawable.sourcemanage_sourcehome_022_selected;
            break;
        case 28:
            source.name = resources.getString(R.string.deezer);
            source.iconRes = R.drawable.sourcemanage_sourcehome_024_selected;
            break;
        case 29:
            source.name = resources.getString(R.string.sourcemanage_radionet_001);
            source.iconRes = R.drawable.sourcemanage_sourcehome_025_selected;
            break;

        }
    }

    /**
     * Called by the back arrow, the more button and the hardware Back key, so every way out saves
     * the changes.
     */
    public void saveAndExit() {
        if (changed) {
            // Handlers run on the UI thread, where runOnUiThread executes the runnable at once, so
            // the save and refresh finish before finish() is called.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.appConfig.saveUserSources(getPendingSources());
                    MusicSourceManager.getInstance().refresh();
                }
            });
        }

        finish();
    }

    /**
     * Returns an empty list when no toggle has stored a list yet, so saveUserSources is never
     * given null.
     */
    private List<SourceInfo> getPendingSources() {
        List<SourceInfo> result = new ArrayList<SourceInfo>();
        if (pendingSources == null) {
            return result;
        }

        return pendingSources;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through saveAndExit instead of the default handling, so a change made before
        // pressing Back is still saved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setupEmptyState() {
    }
}
