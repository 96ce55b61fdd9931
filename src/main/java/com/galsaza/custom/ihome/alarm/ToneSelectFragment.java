/*
 * Lets the user pick an alarm tone from five fixed entries and hands the chosen level back to a
 * listener. The caller must call setSelectedTone before the view is created, because the level is
 * read once in initViews to mark the adapter's selection. Tapping an entry moves the selection;
 * for entries whose id is 1 it also sends that entry's index to the selected device through
 * DeviceApi.setIntValue at once, and the result is ignored. Save reports the selected item's level
 * to the listener and pops the back stack, while back leaves without calling the listener.
 */
package com.galsaza.custom.ihome.alarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.AlarmToneAdapter;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.data.MenuItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class ToneSelectFragment extends BaseFragment {
    /**
     * AlarmSettingFragment treats level 0 as one tone source and any other level as the other.
     */
    public interface OnToneSelectedListener {
        void onToneSelected(int level);
    }

    private View fragmentView;
    private Button saveButton;
    private ListView toneListView;
    private AlarmToneAdapter adapter;
    OnToneSelectedListener listener;
    /**
     * Read only in initViews, so later calls to setSelectedTone have no effect on the list.
     */
    private int selectedTone = 0;

    public void setSelectedTone(int level) {
        selectedTone = level;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once; later calls return the cached view.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.frag_speaker_alarm_tones, null);
            initViews();
            bindListeners();
            setBackIcon(fragmentView, R.drawable.global_back1_ihome);
            setBackVisible(fragmentView, true);
            setTitle(fragmentView, WAApplication.instance.getString(R.string.ihome_alexa_alarm_018).toUpperCase());
        }
        return fragmentView;
    }

    private void initViews() {
        saveButton = fragmentView.findViewById(R.id.btn_save);
        TextViewUtils.setText(saveButton, WAApplication.resources.getString(R.string.ihome_global_save).toUpperCase());

        toneListView = fragmentView.findViewById(R.id.list_view);
        // The list is fixed here in this order and is not read from the device.
        List<MenuItem> data = new ArrayList<>();
        data.add(new MenuItem(0, WAApplication.resources.getString(R.string.ihome_alexa_alarm_016), 0, -1));
        data.add(new MenuItem(1, WAApplication.resources.getString(R.string.ihome_alexa_alarm_017) + " Sound1", 1, 0));
        data.add(new MenuItem(1, WAApplication.resources.getString(R.string.ihome_alexa_alarm_017) + " Sound2", 2, 1));
        data.add(new MenuItem(1, WAApplication.resources.getString(R.string.ihome_alexa_alarm_017) + " Sound3", 3, 2));
        data.add(new MenuItem(1, WAApplication.resources.getString(R.string.ihome_alexa_alarm_017) + " Sound4", 4, 3));
        adapter = new AlarmToneAdapter(data);
        // The selection is kept by level; a level that matches no entry leaves nothing matched.
        adapter.setSelectedId(selectedTone);
        toneListView.setAdapter(adapter);
    }

    private void bindListeners() {
        fragmentView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(v -> goBack());

        saveButton.setOnClickListener(v -> {
            if (adapter == null) return;
            if (listener != null) {
                // The level comes from the adapter's current selection, which item taps update.
                MenuItem item = adapter.getSelectedTone();
                listener.onToneSelected(item.getLevel());
            }
            // The screen closes even when no listener is set.
            FragmentHelper.popBackStack2(getActivity());
        });

        toneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null || adapter.getItem(position) == null) return;
                MenuItem item = (MenuItem) adapter.getItem(position);
                // The selection is stored by level, not by list position.
                adapter.setSelectedId(item.getLevel());
                // Only entries whose id is 1 reach the device; the first entry only changes the
                // selection.
                if (1 == item.getId()) {
                    DeviceItem deviceItem = WAApplication.instance.selectedDevice;
                    if (deviceItem == null) {
                        return;
                    }
                    // Sent on each tap, before save; both callbacks only call super, so a failure
                    // leaves the selection unchanged.
                    DeviceApi.setIntValue(deviceItem, item.getIndex(), new NoOpCallback() {
                        @Override
                        public void onSuccess(HttpResponse2 obj) {
                            super.onSuccess(obj);
                        }

                        @Override
                        public void onError(Exception e) {
                            super.onError(e);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must be set before save is tapped, or save only closes the screen.
     */
    public void setToneListener(OnToneSelectedListener listener) {
        this.listener = listener;
    }

}
