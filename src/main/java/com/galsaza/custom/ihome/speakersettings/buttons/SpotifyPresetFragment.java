/*
 * Shows the saved playlists whose e_3 equals "SPOTIFY" as a selectable list, and turns a tap into
 * a preset command on a shared GestureConfig. The caller passes the config through setPresetInfo
 * and the list through setPlaylists. Both must be set before the view is first created, because
 * initViews reads them only once. A tap rewrites the config in place, posts that same object on
 * the default EventBus and pops the back stack, so any GestureConfig subscriber receives the
 * chosen preset.
 */
package com.galsaza.custom.ihome.speakersettings.buttons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.PresetAdapter2;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.cloud.ToneUtils;
import com.galsaza.model.gesture.GestureConfig;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import org.teleal.cling.support.b.a.c.b_2;

import java.util.ArrayList;
import java.util.List;

public class SpotifyPresetFragment extends BaseFragment {

    private View rootView;
    private LinearLayout contentLayout;
    private ListView listView;
    private PresetAdapter2 presetAdapter;
    /**
     * Edited in place when a row is tapped. The same instance is then posted as the event, so the
     * caller sees the changes on its own object.
     */
    private GestureConfig presetInfo;
    private List<b_2> playlists;
    private Button browseButton;

    public SpotifyPresetFragment() {}

    public void setPresetInfo(GestureConfig presetInfo) {
        this.presetInfo = presetInfo;
    }

    /**
     * A null list is ignored and leaves any earlier list in place. Otherwise only entries whose
     * e_3 equals "SPOTIFY" are kept, in their original order. For example, three entries where
     * only the first and third have that value give a two-item list.
     */
    public void setPlaylists(List<b_2> playlists) {
        if(playlists == null) {
            return;
        }
        List<b_2> temps = new ArrayList<>();
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).e_3.equals("SPOTIFY")) {
                temps.add(playlists.get(i));
            }
        }
        this.playlists = temps;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then reused on later calls. Returning to this fragment
        // therefore shows the same adapter and selection instead of rebuilding them from the
        // current fields.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_spotify_preset, null);

            initViews();
            initListeners();

            setHeadLineVisible(rootView, true);
            setTitle(rootView, WAApplication.resources.getString(R.string.settings_saved_spotify_playlists));
            setBackIcon(rootView, R.drawable.global_back1_ihome);
        }
        return rootView;
    }

    private void initViews() {
        contentLayout = (LinearLayout)rootView.findViewById(R.id.ll_content);
        listView = (ListView)rootView.findViewById(R.id.list_view);

        browseButton = (Button)rootView.findViewById(R.id.btn_browse);
        TextViewUtils.setText(browseButton, WAApplication.resources.getString(R.string.browsw_music_spotify));

        presetAdapter = new PresetAdapter2(getActivity());
        presetAdapter.setPresets(playlists);
        // A row is highlighted only when the config already holds a preset command. Any other
        // command leaves no row selected.
        if (presetInfo != null && presetInfo.cmdValue.equals("cmd_preset")) {
            presetAdapter.setSelectedIndex(presetInfo.presetIndex);
        }
        listView.setAdapter(presetAdapter);
        presetAdapter.setOnPresetClickListener(new PresetAdapter2.OnPresetClickListener() {
            @Override
            public void onPresetClick(b_2 preset) {
                if (presetInfo == null || preset == null) {
                    return;
                }
                // The index and the command parameter both come from g, the parameter as its
                // decimal text. So a g of 3 gives presetIndex 3 and cmdParam "3".
                presetInfo.cmdValue = "cmd_preset";
                presetInfo.presetIndex = preset.g;
                presetInfo.cmdParam = "" + preset.g;
                presetInfo.description = WAApplication.resources.getString(R.string.source_spotify);
                presetInfo.commandLabel = preset.a;
                org.greenrobot.eventbus.EventBus.getDefault().post(presetInfo);
                FragmentHelper.popBackStack2(getActivity());
            }
        });
    }

    private void initListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToneUtils.openSpotify(getActivity());
            }
        });
    }
}
