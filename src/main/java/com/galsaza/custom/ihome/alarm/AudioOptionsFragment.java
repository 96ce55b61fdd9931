/*
 * Shows the audio sources that can be assigned to one button or action slot and lets the user
 * change that source. pressType picks the slot: "1" to "4" are the input and output pairs in
 * SmartButtonsFragment.state, "5" is the sleep media in SleepActionFragment and "6" is the alarm
 * in AlarmActionFragment. On each resume the slot's current object is read into selectedSource,
 * and updateLabels turns it into a notice text and one visible checkmark. Tapping a row either
 * opens a further screen, passing pressType along, or clears the slot in that shared static state
 * and sends pressType to MuzoPlayHelper. setPressType must be called before the fragment resumes,
 * because pressType is dereferenced without a null check.
 */
package com.galsaza.custom.ihome.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMESourceActivity;
import com.galsaza.custom.ihome.audiotones.ToneSettingsFragment;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.callback.SimpleListener;
import com.galsaza.custom.ihome.cloud.MuzoPlayHelper;
import com.galsaza.model.DeviceItem;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import org.teleal.cling.support.b.a.b.g.a_2;

public class AudioOptionsFragment extends BaseFragment {
    private View rootView;
    private Button backButton;
    private RelativeLayout spotifyRow;
    private RelativeLayout iheartRow;
    private RelativeLayout tonesRow;
    private RelativeLayout localRow;
    private RelativeLayout noneRow;
    private ImageView spotifyCheck;
    private ImageView iheartCheck;
    private ImageView tonesCheck;
    private ImageView localCheck;
    private ImageView noneCheck;
    private TextView noticeText;
    private DeviceItem device;
    /**
     * Values "1" to "6" select a slot. Any other value leaves selectedSource unchanged, produces
     * an empty press text and makes clearSelection change nothing.
     */
    private String pressType;
    /**
     * Refers to the same object held in the static slot, not to a copy. It is set to null only by
     * clearSelection.
     */
    private a_2 selectedSource;

    public void setPressType(String pressType) {
        this.pressType = pressType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused. The view lookups and listeners are still
        // rebound on every call, so the fields always point into the current rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_new_audio_options, null);
        }
        bindViews();
        bindClickListeners();
        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_device_info_024));
        return rootView;
    }

    private void bindViews() {
        backButton = rootView.findViewById(R.id.btn_ezlink_pre);
        // The device is read here. onResume relies on it to decide whether to refresh at all.
        device = WAApplication.instance.selectedDevice;

        spotifyRow = rootView.findViewById(R.id.rl_spotify);
        iheartRow = rootView.findViewById(R.id.rl_iheart);
        tonesRow = rootView.findViewById(R.id.rl_tones);
        localRow = rootView.findViewById(R.id.rl_local);
        noneRow = rootView.findViewById(R.id.rl_none);

        spotifyCheck = rootView.findViewById(R.id.iv_check_spotify);
        iheartCheck = rootView.findViewById(R.id.iv_check_iheart);
        tonesCheck = rootView.findViewById(R.id.iv_check_tones);
        localCheck = rootView.findViewById(R.id.iv_check_local);
        noneCheck = rootView.findViewById(R.id.iv_check_none);

        noticeText = rootView.findViewById(R.id.tv_audio_notice);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        spotifyRow.setOnClickListener(clickListener);
        iheartRow.setOnClickListener(clickListener);
        tonesRow.setOnClickListener(clickListener);
        localRow.setOnClickListener(clickListener);
        noneRow.setOnClickListener(clickListener);
    }

    @Override

    public void onResume() {
        super.onResume();
        // Without a selected device the checkmarks and notice keep their layout defaults.
        if (device == null)
            return;
        refreshSelection();
    }

    private void refreshSelection() {
        // In every branch selectedSource is overwritten only when the slot holds an object. A
        // missing pair or element keeps whatever was selected before. For "5" and "6" the fallback
        // field may itself be null, and updateLabels then shows none.
        if (pressType.equals("1")) {
            if (SmartButtonsFragment.state.inputPair != null && SmartButtonsFragment.state.inputPair.first != null) {
                selectedSource = SmartButtonsFragment.state.inputPair.first;
            }
        } else if (pressType.equals("2")) {
            if (SmartButtonsFragment.state.inputPair != null && SmartButtonsFragment.state.inputPair.second != null) {
                selectedSource = SmartButtonsFragment.state.inputPair.second;
            }
        } else if (pressType.equals("3")) {
            if (SmartButtonsFragment.state.outputPair != null && SmartButtonsFragment.state.outputPair.first != null) {
                selectedSource = SmartButtonsFragment.state.outputPair.first;
            }
        } else if (pressType.equals("4")) {
            if (SmartButtonsFragment.state.outputPair != null && SmartButtonsFragment.state.outputPair.second != null) {
                selectedSource = SmartButtonsFragment.state.outputPair.second;
            }
        } else if (pressType.equals("5")) {
            if (SleepActionFragment.selectedMedia != null) {
                selectedSource = SleepActionFragment.selectedMedia;
            } else {
                selectedSource = SleepActionFragment.previousMedia;
            }
        } else if (pressType.equals("6")) {
            if (AlarmActionFragment.currentAlarm != null) {
                selectedSource = AlarmActionFragment.currentAlarm;
            } else {
                selectedSource = AlarmActionFragment.pendingAlarm;
            }
        }
        refresh();
    }

    /**
     * Chooses the checkmark and text from selectedSource.k. Null or empty means none (index 0).
     * Any other unknown value also checks index 0. Index 4 is never picked here.
     */
    private void updateLabels() {
        int checkIndex = 0;
        String topText = WAApplication.instance.getString(R.string.ihome_device_info_023);
        // Worked example: with pressType "3" and k equal to "iHomeTone", checkIndex becomes 3 and
        // topText comes from ihome_device_info_021. pressText comes from
        // ihome_action_button_txt_003. Only the tones checkmark is then shown.
        if (selectedSource == null || TextUtils.isEmpty(selectedSource.k)) {
            checkIndex = 0;
        } else if (selectedSource.k.equals("SPOTIFY")) {
            checkIndex = 1;
            topText = WAApplication.instance.getString(R.string.ihome_device_info_019);
        } else if (selectedSource.k.equals("iHeartRadio")) {
            checkIndex = 2;
            topText = WAApplication.instance.getString(R.string.ihome_device_info_020);
        } else if (selectedSource.k.equals("iHomeTone")) {
            checkIndex = 3;
            topText = WAApplication.instance.getString(R.string.ihome_device_info_021);
        }

        // Stays empty for any pressType outside "1" to "6", so the format receives an empty first
        // argument.
        String pressText = "";
        if (pressType.equals("1") || pressType.equals("2")) {
            pressText = WAApplication.instance.getString(R.string.ihome_action_button_txt_002);
        } else if (pressType.equals("3") || pressType.equals("4")) {
            pressText = WAApplication.instance.getString(R.string.ihome_action_button_txt_003);
        } else if (pressType.equals("5")) {
            pressText = WAApplication.instance.getString(R.string.ihome_device_info_005);
        } else if (pressType.equals("6")) {
            pressText = WAApplication.instance.getString(R.string.ihome_action_button_txt_004);
        }
        // The format string receives pressText as its first argument and topText as its second, in
        // that order.
        String msg = WAApplication.instance.getString(R.string.ihome_device_info_025);
        noticeText.setText(String.format(msg, pressText, topText));
        updateCheckmarks(checkIndex);
    }

    /**
     * For index 0 to 4 exactly one checkmark is visible. Any other value hides all five.
     */
    private void updateCheckmarks(int index) {
        spotifyCheck.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        iheartCheck.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        tonesCheck.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
        localCheck.setVisibility(index == 4 ? View.VISIBLE : View.GONE);
        noneCheck.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows are matched by identity against the views bound in bindViews.
            if (v == spotifyRow) {
                SpotifyFragment spotifyFragment = new SpotifyFragment();
                spotifyFragment.setSourceItem(selectedSource);
                // The static tag is set before the new fragment is shown so the source screens
                // know which slot they are editing.
                IHOMESourceActivity.currentSourceTag = pressType;
                spotifyFragment.setSourceIndex(pressType);
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, spotifyFragment, true);
            } else if (v == iheartRow) {
                // Opening the next screen starts a separate activity, so the selection and slot
                // are handed over through static fields on IHOMESourceActivity plus the "param"
                // extra rather than through setters.
                IHOMESourceActivity.sourceItem = selectedSource;
                IHOMESourceActivity.currentSourceTag = pressType;
                AppLogger.log("APP-UI", "pressType: " + pressType);
                Intent it = new Intent(getActivity(), IHOMESourceActivity.class);
                it.putExtra("param", "ACTION_OPEN_IHEART_AUDIO");
                getActivity().startActivity(it);
            } else if (v == tonesRow) {
                // The tone screen receives only pressType, not the current selection.
                ToneSettingsFragment toneSettingsFragment = new ToneSettingsFragment();
                toneSettingsFragment.setSource(pressType);
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, toneSettingsFragment, true);
            } else if (v == localRow) {
                // The local row has no action.
            } else if (v == noneRow) {
                clearSelection();
            }
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 recomputes the labels from the current selectedSource without reading the
            // static slots again.
            switch (msg.what) {
                case 2:
                    refresh();
                    break;
            }
        }
    };

    private void refresh() {
        updateLabels();
    }

    /**
     * For "1" to "4" the pair object itself must already exist; only the element inside it is
     * created on demand. An empty k is what updateLabels treats as none.
     */
    private void clearSelection() {
        if (pressType.equals("1")) {
            if (SmartButtonsFragment.state.inputPair.first == null) {
                SmartButtonsFragment.state.inputPair.first = new a_2();
            }
            SmartButtonsFragment.state.inputPair.first.k = "";
        } else if (pressType.equals("2")) {
            if (SmartButtonsFragment.state.inputPair.second == null) {
                SmartButtonsFragment.state.inputPair.second = new a_2();
            }
            SmartButtonsFragment.state.inputPair.second.k = "";
        } else if (pressType.equals("3")) {
            if (SmartButtonsFragment.state.outputPair.first == null) {
                SmartButtonsFragment.state.outputPair.first = new a_2();
            }
            SmartButtonsFragment.state.outputPair.first.k = "";
        } else if (pressType.equals("4")) {
            if (SmartButtonsFragment.state.outputPair.second == null) {
                SmartButtonsFragment.state.outputPair.second = new a_2();
            }
            SmartButtonsFragment.state.outputPair.second.k = "";
        } else if (pressType.equals("5")) {
            // With "5" and no selectedMedia, a new object is created here and previousMedia is
            // left untouched. Because selectedMedia is now non-null, the next refreshSelection
            // picks it and still shows none.
            if (SleepActionFragment.selectedMedia == null) {
                SleepActionFragment.selectedMedia = new a_2();
            }
            SleepActionFragment.selectedMedia.k = "";
        } else if (pressType.equals("6")) {
            if (AlarmActionFragment.currentAlarm == null) {
                AlarmActionFragment.currentAlarm = new a_2();
            }
            AlarmActionFragment.currentAlarm.k = "";
            // Only the alarm slot also sets its w field, to 1.
            AlarmActionFragment.currentAlarm.w = 1;
        }
        // Nulling the reference makes the labels show none immediately, even when selectedSource
        // was pointing at a fallback object that this method did not change.
        selectedSource = null;
        updateLabels();
        // The listener's callbacks are empty, so the result of this call has no effect on the
        // screen.
        MuzoPlayHelper.sendPlayIndex(pressType, new SimpleListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }
        });
    }
}
