/*
 * Edits which weekdays an alarm repeats on, working on a private AlarmRateSettings copy until the
 * user confirms. Each list row is a weekday name from R.array.alarm_rate_weeks. Row 0 maps to day
 * 6 and rows 1 to 6 map to days 0 to 5. Tapping rows toggles days, and an empty day set switches
 * the settings to the once mode, while the header row clears all days. The more button copies the
 * result into AlarmSettingMainActivity's settings, pops the fragment, and notifies listeners.
 */
package com.galsaza.view.alarm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.galsaza.cavalier.R;
import com.galsaza.model.c.PlayerUpdateNotifier;
import com.galsaza.view.alarm.adapter.RateAdapter;
import com.galsaza.view.alarm.bean.AlarmRateSettings;
import com.galsaza.view.alarm.bean.WeekRateItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class AlarmRateFragment extends Fragment {

    private View rootView;

    private ListView listView;
    private ImageView onceCheck;
    private ImageView backImage;
    private RelativeLayout headerLayout;
    private List<WeekRateItem> weekItems = new ArrayList<>();
    private String[] weekNames = null;
    private Button moreButton = null;

    RateAdapter rateAdapter;
    /**
     * The local working copy; it changes only through setRateSettings and taps, and reaches the
     * activity only when more is pressed.
     */
    AlarmRateSettings rateSettings = new AlarmRateSettings();

    public void setRateSettings(AlarmRateSettings settings) {
        // Copies into the existing object rather than replacing it, so the reference held by this
        // field stays the same.
        rateSettings.copyFrom(settings.copy());
    }

    public AlarmRateFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated view, detaching it from any old parent first because a view can have
        // only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_rate, null);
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


    public void initViews() {
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        listView = (ListView) rootView.findViewById(R.id.frg_rate_listview);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.relative_rate_0);
        onceCheck = (ImageView) rootView.findViewById(R.id.alarm_rate_once);
        backImage = (ImageView) rootView.findViewById(R.id.alarm_rate_back);

        weekNames = getActivity().getResources().getStringArray(R.array.alarm_rate_weeks);
        // Cleared before refilling so a repeated onCreateView does not append a second set of
        // weekdays.
        weekItems.clear();
        for (int i = 0; i < weekNames.length; i++) {
            WeekRateItem item = new WeekRateItem();
            item.weekName = weekNames[i];
            weekItems.add(item);
        }

        rateAdapter = new RateAdapter(this.getActivity());
        listView.setAdapter(rateAdapter);
        rateAdapter.setItems(weekItems);

        // In once mode no row is checked; otherwise stored days are mapped back to rows. For
        // example, day 0 checks row 1, day 5 checks row 6, and day 6 checks row 0.
        if (rateSettings.isOnce()) {
            onceCheck.setVisibility(View.VISIBLE);
        } else {
            onceCheck.setVisibility(View.GONE);
            for (int i = 0; i < weekNames.length; i++) {
                // Every index from 6 upward is mapped to row 0.
                if (i < 6) {
                    if (rateSettings.containsDay(i)) {
                        weekItems.get(i + 1).checked = 1;
                    }
                } else {
                    if (rateSettings.containsDay(i)) {
                        weekItems.get(0).checked = 1;
                    }
                }
            }
        }
        rateAdapter.notifyDataSetChanged();

        rootView.findViewById(R.id.vheader).setBackgroundColor(getResources().getColor(R.color.bg_theme));
        rootView.findViewById(R.id.line_container).setBackgroundColor(getResources().getColor(R.color.white));
        ((TextView) rootView.findViewById(R.id.tv_once)).setTextColor(getResources().getColor(R.color.black));
        // Shown with the checked image because the once row is always displayed as checked
        // whenever it is visible.
        onceCheck.setImageResource(R.drawable.global_choice_an);
    }


    public void bindListeners() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                WeekRateItem item = weekItems.get(position);

                // Converts the row to a day before toggling. For example, tapping row 3 adds or
                // removes day 2.
                if (position != 0) {        // list items 1..6 map to days 0..5
                    if (item.checked == 0) {
                        item.checked = 1;
                        rateSettings.addDay((position - 1));
                    } else {
                        item.checked = 0;
                        rateSettings.removeDay((position - 1));
                    }
                } else {                    // list item 0 maps to day 6
                    if (item.checked == 0) {
                        item.checked = 1;
                        rateSettings.addDay(6);
                    } else {
                        item.checked = 0;
                        rateSettings.removeDay(6);
                    }
                }

                rateAdapter.notifyDataSetChanged();
                // Keeps once and the day set consistent: any checked day turns once off, and
                // unchecking the last day turns it back on.
                if (rateSettings.hasSelectedDays()) {     //选中的时候
                    onceCheck.setVisibility(View.GONE);
                    rateSettings.setOnce(false);
                } else {                                    //没选中的时候
                    onceCheck.setVisibility(View.VISIBLE);
                    rateSettings.setOnce(true);
                }
            }
        });


        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when some day is selected; tapping the header in once mode changes
                // nothing.
                if (rateSettings.hasSelectedDays()) {//选中状态才会进入该逻辑
                    onceCheck.setVisibility(View.VISIBLE);
                    rateSettings.setOnce(true);

                    for (int i = 0; i < weekItems.size(); i++) {
                        weekItems.get(i).checked = 0;
                        // Removes days 0 to size minus 1, which covers days 0 to 6 when the array
                        // has seven names.
                        rateSettings.removeDay(i);
                    }
                    rateAdapter.notifyDataSetChanged();
                }
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack2(getActivity());
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes the host is AlarmSettingMainActivity. The result is copied into that
                // activity's settings object, so holders of the same reference see the change.
                AlarmSettingMainActivity activity = (AlarmSettingMainActivity) getActivity();
                AlarmRateSettings settings = activity.getRateSettings();
                settings.copyFrom(rateSettings.copy());
                FragmentHelper.popBackStack2(activity);
                PlayerUpdateNotifier.getInstance().notifyAlarmContextChanged(settings);
            }
        });

    }


    public void initData() {

    }
}
