/*
 * Lists the selected speaker's smart button settings and saves any change back to the device.
 * initViews shows a loading indicator and calls loadButtons, which parses the device's reply into
 * GestureConfig entries kept in PresetStore. loadPresets then fetches playlists, and applyPresets
 * turns each preset button's 1-based presetIndex into a name and source label. refreshList hands
 * the stored buttons to the adapter and hides the indicator. Tapping a row opens
 * AudioOptionsFragment, whose edit comes back as a GestureConfig event that is merged into the
 * store and uploaded as JSON.
 */
package com.galsaza.custom.ihome.speakersettings.buttons;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.SmartButtonAdapter;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.gesture.GestureConfig;
import com.galsaza.service.PlaylistCallbacks;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.playlist.PlaylistLoader;
import com.galsaza.utils.preset.PresetStore;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.teleal.cling.support.b.a.c.b_2;

public class SmartButtonFragment extends BaseFragment {

    private View rootView;
    private ListView listView;
    private DeviceItem speaker;
    private SmartButtonAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy rather than with the view, so edits posted by
        // AudioOptionsFragment while it covers this page are still received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSmartButtonChanged(GestureConfig changedButton) {
        // 更新内部button值
        boolean isValidButton = PresetStore.getInstance().updateButton(changedButton);
        // A button the store rejects stops here, so nothing is refreshed or uploaded.
        if (!isValidButton) return;

        // 获取最新的preset信息
        List<b_2> presets = PresetStore.getInstance().getPresets();
        // Names come from the presets already cached, with no network call; with none cached, the
        // list is refreshed as it is.
        if (presets != null && presets.size() > 0) {
            applyPresets(presets);
        }
        refreshList();
        // 更新所有button值
        uploadButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loading starts inside this check, so it happens once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_smart_button, null);
            initViews();
            bindListeners();
            setHeadLineVisible(rootView, true);
            setTitle(rootView, WAApplication.resources.getString(R.string.ihome_alexa_smartbutton_001));
            setBackIcon(rootView, R.drawable.global_back1_ihome);
        }

        return rootView;
    }

    private void initViews() {
        speaker = WAApplication.instance.selectedDevice;
        listView = (ListView) rootView.findViewById(R.id.list_view);
        adapter = new SmartButtonAdapter(getActivity());
        listView.setAdapter(adapter);

        WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));
        loadButtons();

        adapter.setOnItemClickListener(new SmartButtonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GestureConfig button) {
                if (button == null) return;
                AudioOptionsFragment optionsFragment = new AudioOptionsFragment();
                optionsFragment.setSmartButton(button);
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, optionsFragment, true);
            }
        });
    }

    private void loadButtons() {
        // Without a speaker, nothing is requested.
        if (speaker == null) return;

        DeviceApi.getNetworkInfo(speaker, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                super.onSuccess(result);
                if (result == null) return;
                String response = result.text;
                // An empty reply or a missing adapter ends here, with the store unchanged.
                if (TextUtils.isEmpty(response) || adapter == null) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    return;
                }

                GestureConfig parser = new GestureConfig();
                try {
                    List<GestureConfig> buttons = parser.parseList(response);
                    // 保存button配置
                    PresetStore.getInstance().setButtons(buttons);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that fails to parse falls back to the default set, which is stored
                    // instead.
                    PresetStore.getInstance().setButtons(parser.createDefaults());
                }

                List<GestureConfig> buttons = PresetStore.getInstance().getButtons();
                // With no preset buttons there are no names to wait for, so the list is shown now.
                // With any, showing waits so rows appear with their names. loadPresets runs in
                // both cases and refreshes again.
                if (!hasPreset(buttons)) {
                    refreshList();
                }
                loadPresets();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
}

/**
 * True at the first button whose cmdValue is "cmd_preset"; an empty list gives false.
 */
private boolean hasPreset(List<GestureConfig> buttons) {
    for (GestureConfig button : buttons) {
        if (button.cmdValue.equals("cmd_preset")) {
            return true;
        }
    }
    return false;
}

private void loadPresets() {
    List<GestureConfig> buttons = PresetStore.getInstance().getButtons();
    // With no buttons stored, the playlists are not fetched and the list is not refreshed here.
    if (buttons == null || buttons.size() == 0) return;
    PlaylistLoader.loadPresets(new PlaylistCallbacks.PlaylistCallback() {
        @Override
        public void onSuccess(List<b_2> items) {
            // An empty or failed fetch still refreshes, so the stored buttons appear with their
            // existing labels and the indicator is hidden.
            if (items == null || items.size() == 0) {
                refreshList();
                return;
            }
            PresetStore.getInstance().setPresets(items);
            applyPresets(items);
        }

        @Override
        public void onFailure(Throwable err) {
            refreshList();
        }
    });
}

private void applyPresets(List<b_2> playlists) {
    List<GestureConfig> buttons = PresetStore.getInstance().getButtons();
    for (int j = 0; j < buttons.size(); ++j) {
        GestureConfig button = buttons.get(j);
        // With five playlists, presetIndex 3 reads playlists.get(2), while 0 or 6 leave the button
        // unchanged. An item whose a is empty is skipped too. Only "SPOTIFY" and "iHeartRadio" set
        // a description; other sources keep the previous one.
        if (button.cmdValue.equals("cmd_preset") && button.presetIndex >= 1 && button.presetIndex <= playlists.size()) {
            b_2 item = playlists.get(button.presetIndex - 1); // index is 1 based
            if (null != item && !TextUtils.isEmpty(item.a)) {
                // name
                button.commandLabel = item.a;
                if (item.e_3.equals("SPOTIFY"))
                    button.description = WAApplication.resources.getString(R.string.source_spotify);
                else if (item.e_3.equals("iHeartRadio"))
                    button.description = WAApplication.resources.getString(R.string.source_iheart);
            }
        }
    }

    // The edited list is written back before the refresh, which reads the buttons from the store.
    PresetStore.getInstance().setButtons(buttons);
    refreshList();
}

private void refreshList() {
    // When the adapter or activity is gone, nothing is shown and the indicator is left as it is.
    if (adapter == null || getActivity() == null) return;
    final List<GestureConfig> data = PresetStore.getInstance().getButtons();
    // The list is captured first. runOnUiThread runs the update at once on the UI thread and posts
    // it otherwise, so callers on any thread can use this.
    getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
            adapter.setItems(data);
        }
    });
    WAApplication.instance.showLoading(getActivity(), false, null);
}

private void bindListeners() {
    rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    });
}

/**
 * The whole list is sent, not only the edited button, so the device's copy matches the store. If
 * serialising fails, the error is printed and nothing is sent; replies are left to NoOpCallback.
 */
private void uploadButtons() {
    if (speaker == null) return;
    List<GestureConfig> buttons = PresetStore.getInstance().getButtons();

    try {
        // save to device
        String configString = GestureConfig.toJsonString(buttons);
        DeviceApi.setNameValue(speaker, configString, new NoOpCallback() {
            @Override
            public void onSuccess(HttpResponse2 result) {
                super.onSuccess(result);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
        });
    } catch (JSONException e) {
        e.printStackTrace();
    }
}


}
