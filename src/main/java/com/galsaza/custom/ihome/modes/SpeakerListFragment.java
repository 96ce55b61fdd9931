/*
 * Lists the current device and its slave speakers from DeviceCache so the user can choose which
 * one the colour-mode screen controls. Choosing a row stores it as
 * WAApplication.instance.selectedDevice and pushes ColorModeFragment onto the back stack. When
 * there are no slaves, the list is skipped and the colour-mode screen replaces this fragment
 * directly.
 */
package com.galsaza.custom.ihome.modes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.SpeakerListAdapter;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceCache;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class SpeakerListFragment extends BaseFragment {
    private View rootView;

    private Button backButton;
    private ListView speakerList;
    private String emptyText = "";

    private SpeakerListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once, but the speaker list is rebuilt on every call through
        // bindViews.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_mode_speaker_list, null);
        }

        bindViews();

        bindListeners();

        setPreTextAndColor(rootView, WAApplication.instance.getString(R.string.device_list_txt_003), R.color.ihome_text_gray);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_color_mode_001));

        return rootView;
    }

    private void bindViews() {
        backButton = (Button) rootView.findViewById(R.id.btn_ezlink_pre);
        speakerList = (ListView) rootView.findViewById(R.id.list_view);
        loadSpeakers();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void bindListeners() {
        rootView.findViewById(R.id.tv_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        speakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the adapter's list, where row 0 is the current
                        // device and the slaves follow.
                        DeviceItem speaker = (DeviceItem) adapter.getSpeakers().get(position);
                        WAApplication.instance.selectedDevice = speaker;

                        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new ColorModeFragment(), true);
                    }
                }
        );
    }

    private void loadSpeakers() {
        List<DeviceItem> speakers = new ArrayList<>();
        // The current device goes first; getSpeakers dereferences its uuid, so it must not be
        // null.
        speakers.add(WAApplication.instance.currentDevice);
        List<DeviceItem> foundSpeakers = getSpeakers();
        // With no slaves there is nothing to choose. ColorModeFragment replaces this screen
        // without a back-stack entry, and selectedDevice keeps its earlier value.
        if (foundSpeakers.size() < 1) {
            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new ColorModeFragment(), false);
            return;
        }
        speakers.addAll(foundSpeakers);

        adapter = new SpeakerListAdapter(getActivity(), speakers);
        speakerList.setAdapter(adapter);

        // Adapter clicks and row clicks both lead to the same selection and navigation.
        adapter.setListener(speakerSelectListener);
    }

    private SpeakerListAdapter.OnSpeakerClickListener speakerSelectListener = new SpeakerListAdapter.OnSpeakerClickListener() {
        @Override
        public void onSpeakerClick(DeviceItem speaker) {
            if (speaker == null) {
                return;
            }
            WAApplication.instance.selectedDevice = speaker;
            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new ColorModeFragment(), true);
        }
    };

    /**
     * Returns the slaves that DeviceCache links to the current device's uuid.
     */
    private List<DeviceItem> getSpeakers() {
        List<DeviceItem> list = DeviceCache.getInstance().getSlaves(WAApplication.instance.currentDevice.uuid);
        return list;
    }
}
