/*
 * Lets the user pick one of the device's presets as the alarm sound. When the view is built,
 * loadPresets asks PlaylistLoader for the presets. A main-thread runnable then turns each returned
 * item into an AlbumInfo row. A row tap toggles a single selection, stored both in the rows'
 * position field and in selectedItem. The more button sends the selection to
 * AlarmSettingMainActivity as a ConfigEntry, notifies listeners, and closes the fragment.
 */
package com.galsaza.view.alarm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import config.AppConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.b.ConfigEntry;
import com.galsaza.model.c.PlayerUpdateNotifier;
import com.galsaza.service.PlaylistCallbacks;
import com.galsaza.utils.playlist.PlaylistLoader;
import com.galsaza.view.alarm.adapter.PresetAdapter;
import com.galsaza.view.dlg.ListPaginator;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import org.teleal.cling.support.b.a.c.b_2;

import java.util.ArrayList;
import java.util.List;

public class AlarmPresetFragment extends BaseContentFragment {
    Context context;
    Activity activity;
    View rootView;
    View headerView = null;
    ListView listView;
    TextView titleView, moreText;
    Button backButton;
    RelativeLayout emptyLayout;
    ImageView iconView = null, iconView2 = null, iconView3 = null;
    PresetAdapter presetAdapter;
    String title = "";
    List<AlbumInfo> presetItems;
    AlbumInfo selectedItem;

    Handler handler = new Handler();

    List<b_2> sourceItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because loadPresets and the more button use these fields; onCreate runs
        // before onCreateView, so they are set by the time initViews calls loadPresets.
        context = this.getContext();
        activity = this.getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated view; when it is reused, it is first detached from its old parent so
        // it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_favorite, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        initViews();
        bindListeners();
        initData();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.vlist1);
        titleView = (TextView) rootView.findViewById(R.id.vtitle1);
        backButton = (Button) rootView.findViewById(R.id.vback1);
        moreText = (TextView) rootView.findViewById(R.id.vmore1);
        title = this.getString(R.string.title_preset);
        titleView.setText(title.toUpperCase());
        moreText.setVisibility(View.VISIBLE);

        setEmptyText(rootView, getString(R.string.empty_place_holder));
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        presetAdapter = new PresetAdapter(this.getActivity());
        listView.setAdapter(presetAdapter);
        // Starts the asynchronous load; rows appear only when its success runnable calls setItems.
        this.loadPresets();
        emptyLayout.setVisibility(View.INVISIBLE);

        if (AppConfig.themeEnabled) {
            rootView.findViewById(R.id.vheader1).setBackgroundColor(getResources().getColor(R.color.bg_theme));
            rootView.findViewById(R.id.vcontent1).setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        backButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(AlarmPresetFragment.this.getActivity());
            }
        });

        moreText.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected row is stored as a "PresetSongs" entry whose level is the 1-based
                // row number saved by the item click. For example, the third row gives level 3.
                if (selectedItem != null) {
                    ConfigEntry entry = new ConfigEntry("PresetSongs", "");
                    entry.setTitle(selectedItem.title);
                    entry.setLevel(selectedItem.totalCount);
                    ((AlarmSettingMainActivity) activity).setConfigEntry(entry);
                    PlayerUpdateNotifier.getInstance().notifyAlarmContextChanged(entry);
                    FragmentHelper.popBackStack2(getActivity());
                } else {
                    FragmentHelper.popBackStack2(getActivity());
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position field of each AlbumInfo serves as the selected flag, so every row
                // is cleared first to keep at most one selected.
                for (int i = 0; i < presetItems.size(); i++) {
                    presetItems.get(i).position = 0;
                }
                AlbumInfo item = presetItems.get(position);
                // Because every flag was just reset, this branch depends only on the title. A row
                // with a title becomes selected, while a row with an empty title clears the
                // selection.
                if (item.position == 0 && !TextUtils.isEmpty(item.title)) {
                    item.position = 1;
                    selectedItem = item;
                    // Stores the 1-based row number, so a tap on position 0 records 1.
                    item.totalCount = position + 1;
                } else {
                    item.position = 0;
                    selectedItem = null;
                }
                presetAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean isEditable() {
        return false;
    }


    /**
     * The indicator is hidden on failure, on success, or 10000 ms later by the delayed runnable,
     * whichever comes first.
     */
    public void loadPresets() {
        WAApplication.instance.showLoading(activity, true, activity.getString(R.string.pleasewait));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(activity, false, null);
            }
        }, 10000);

        PlaylistLoader.loadPresets(new PlaylistCallbacks.PlaylistCallback() {
            @Override
            public void onSuccess(final List<b_2> items) {
                WAApplication.instance.showLoading(activity, false, null);

                if (handler == null) return;
                // Removes everything queued on the handler, including the 10000 ms fallback,
                // before posting the row build.
                handler.removeCallbacksAndMessages(null);

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Skips the build if the adapter no longer exists.
                        if (presetAdapter == null)
                            return;

                        int presetLimit = WAApplication.instance.selectedDevice.status.presetLimit;
                        // The count is the smaller of the device's preset limit and
                        // AppConfig.maxPresets. For example, a limit of 12 with a maximum of 10
                        // gives 10.
                        int presetCount = presetLimit > AppConfig.maxPresets ? AppConfig.maxPresets : presetLimit;

                        List<b_2> pagedItems = ListPaginator.paginate(items, presetCount);
                        sourceItems = pagedItems;

                        // Builds a new list each time, so an earlier selection is lost when
                        // presets load again.
                        presetItems = new ArrayList<>();
                        for (b_2 item : pagedItems) {
                            AlbumInfo albumInfo = new AlbumInfo();
                            albumInfo.setTitle(item.a);
                            albumInfo.playUri = item.b;
                            albumInfo.imageUrl = item.e_3;
                            albumInfo.sourceType = item.e_3;

                            presetItems.add(albumInfo);
                        }
                        presetAdapter.setItems(presetItems);
                    }
                });

            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.showLoading(activity, false, null);
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

}
