/*
 * Shows the alarm action settings for the selected device: a pre-wake checkbox, a volume slider,
 * an audio tone row and a notice with a tappable link. Each user change is sent to the device at
 * once through DeviceApi (setOnOff for the checkbox, setIndexedValue for the volume), so leaving
 * the screen does not need a save step. The public static fields outlive any one instance:
 * onCreate clears them, and onResume reads them through hasPendingChanges to decide whether
 * refreshUi redraws the tone text and the slider. The lifecycle order matters: onCreate resets the
 * state, onCreateView binds views, onActivityCreated sends a one-time play-state request, and
 * onResume refreshes.
 */
package com.galsaza.custom.ihome.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import org.teleal.cling.support.b.a.b.g.a_2;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class AlarmActionFragment extends BaseFragment
{
    private View rootView;

    /**
     * Created with no looper argument, so it uses the looper of the creating thread; refreshUi
     * sends message 6 to it instead of drawing tone text for that value.
     */
    private Handler handler = new Handler();
    /**
     * Shared by the one-time play-state request; it only hides the loading dialog opened in
     * onActivityCreated, on both success and error, and ignores the response body.
     */
    private NoOpCallback responseCallback = new NoOpCallback() {
        @Override
        public void onSuccess(HttpResponse2 httpResponse2) {
            super.onSuccess(httpResponse2);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    private Button previewButton;
    private TextView audioText;
    private ListView alarmListView;
    private TextView noticeText;

    private DeviceItem device;
    private CheckBox preWakeCheck;
    private SeekBar volumeSeekBar;

    /**
     * dataRequested makes onActivityCreated send its request only once per instance, even when the
     * view is created again.
     */
    private boolean dataRequested;
    /**
     * Set only by hasPendingChanges when currentAlarm is non-null; refreshUi redraws the tone text
     * only while this is set.
     */
    private boolean needsRefresh;
    private boolean pendingSave;
    private boolean timeZonesLoaded;
    private View alarmsLine;
    private List<TimeZone> timeZones = new ArrayList<TimeZone>();

    /**
     * Public static, so one value is shared by every instance; resetState sets both fields to
     * null, so any reader must handle null.
     */
    public static a_2 pendingAlarm = new a_2();
    public static a_2 currentAlarm = new a_2();

    public static boolean alarmsLoaded = false;

    /**
     * Last volume chosen on the slider; refreshUi puts the slider back to this value when
     * volumeChanged is set.
     */
    public static boolean volumeChanged = false;
    public static int volume = 0;

    BroadcastReceiver updateReceiver;

    boolean initialized;

    /**
     * Clears the static alarm and volume state and the per-instance change flags, so
     * hasPendingChanges returns false until the user changes something or currentAlarm is assigned
     * again.
     */
    private void resetState() {
        volumeChanged = false;
        volume = 0;
        pendingSave = false;
        needsRefresh = false;
        pendingAlarm = null;
        currentAlarm = null;
        alarmsLoaded = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the first onResume sees the cleared state.
        resetState();
        // The receiver is registered at most once per instance. It is unregistered in
        // onDestroy.
        if(!initialized){
            registerUpdateReceiver();
        }
        initialized = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUpdateReceiver();
    }

    private void unregisterUpdateReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    /**
     * Listens only for the local "update alarm list" action, and only inside this app's process;
     * onDestroy removes the registration.
     */
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update alarm list");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated once and reused when the fragment is shown again, for example after
        // returning from AudioOptionsFragment. bindViews and setListeners still run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_action_alarms, null);
        }

        bindViews();
        setListeners();

        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_device_info_008).toUpperCase());

        return rootView;
    }

    private
    void bindViews() {
        previewButton = (Button) rootView.findViewById(R.id.btn_ezlink_pre);

        // The device is read from the application at bind time; it may be null, and then the slave
        // check and both save methods do nothing.
        this.device = WAApplication.instance.selectedDevice;

        preWakeCheck = (CheckBox)rootView.findViewById(R.id.cb_prewake);

        audioText = (TextView)rootView.findViewById(R.id.tv_audio);

        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.seek_vol);
        volumeSeekBar.setMax(100);

        alarmsLine = rootView.findViewById(R.id.line_alarms);
        noticeText = (TextView) rootView.findViewById(R.id.tv_alarm_notice);
        alarmListView = (ListView) rootView.findViewById(R.id.list_view);

        // For a device whose slaveType is "slave", the audio row and its divider are hidden, so
        // the tone screen cannot be opened.
        if(device != null && device.slaveType.equals("slave"))
        {
            rootView.findViewById(R.id.line_audio).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_audio).setVisibility(View.GONE);
        }

        // The link text is put into the notice through the format string. Its position is then
        // found with indexOf, so only that part of the sentence becomes clickable.
        String appLink = WAApplication.instance.getString(R.string.ihome_alarm_txt_011);
        noticeText.setText(String.format(WAApplication.instance.getResources().getString(R.string.ihome_alarm_txt_004),appLink));

        int pos = noticeText.getText().toString().indexOf(appLink);
        SpannableString ss = new SpannableString(noticeText.getText().toString());
        ClickableSpan amazonLink = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(WAApplication.instance.getResources().getColor(R.color.ihome_text_blue));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // The first call only checks whether the app is installed (launch=false). If it
                // is, the second call starts it; if not, the store page opens.
                if(launchAmazonApp(false)) {
                    launchAmazonApp(true);
                } else {
                    openAmazonStore();
                }
            }
        };

        ss.setSpan(amazonLink, pos, pos + appLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noticeText.setText(ss);
        // A highlight color of 0 is fully transparent, so tapping the link leaves no colored box.
        // LinkMovementMethod is needed for ClickableSpan to receive taps at all.
        noticeText.setHighlightColor(0);
        noticeText.setMovementMethod(LinkMovementMethod.getInstance());

        if(!timeZonesLoaded) loadTimeZones();
    }

    // Collects, for every known region, the first time zone whose city part matches it.
    private
    void loadTimeZones() {
        // Every region is checked against every available ID. For "America/New_York" the compared
        // part is "New_York", and for an ID without a slash such as "UTC" it is the whole ID. For
        // a three-part ID such as "America/Argentina/Buenos_Aires" it is only "Argentina".
        // Matching ignores case, and regions with no match add nothing.
        String[] all = TimeZone.getAvailableIDs();
        for(int i = 0; i < TimeZoneFragment.shortTimeZoneNames.length; i++) {
            String region = TimeZoneFragment.shortTimeZoneNames[i];
            if(!StringUtils.isBlank(region)) {
                for(int j = 0; j < all.length; j++) {
                    TimeZone timeZone = TimeZone.getTimeZone(all[j]);
                    String timeZoneId = timeZone.getID();
                    if(!StringUtils.isBlank(timeZoneId)) {
                        String[] parts = timeZoneId.split("/");
                        if(parts != null && parts.length != 0)  {
                            String targetRegion;
                            if(parts.length > 1) {
                                targetRegion = parts[1];
                            } else {
                                targetRegion = parts[0];
                            }

                            if(!StringUtils.isBlank(targetRegion)) {
                                if(region.toUpperCase().equals(targetRegion.toUpperCase())) {
                                    timeZones.add(TimeZone.getTimeZone(all[j]));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private
    boolean launchAmazonApp(boolean launch) {
        // The method returns true when the package has a launch intent, meaning it is installed
        // with a launcher activity; it starts the activity only when launch is true.
        Context context = WAApplication.instance.getApplicationContext();
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage("com.amazon.dee.app");
        if (i != null) {
            if(launch) {
                startActivity(i);
            }

            return true;
        }

        return false;
    }

    private
    void openAmazonStore() {
        // An ACTION_VIEW intent with an https URI opens whatever app handles that link, such as a
        // store app or a browser.
        Intent goToMarket = new Intent();
        goToMarket.setAction(Intent.ACTION_VIEW);
        goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.amazon.dee.app"));
        startActivity(goToMarket);
    }

    private void setListeners() {
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back saves nothing, because every setting was already sent when it
                // changed.
                goBack();
            }
        });

        preWakeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pendingSave makes the next onResume call refreshUi; the checkbox state is sent
                // right away.
                pendingSave = true;
                saveAlarmSettings();
            }
        });

        rootView.findViewById(R.id.rl_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioOptionsFragment audioFragment = new AudioOptionsFragment();
                audioFragment.setPressType("6");

                // This screen is replaced inside R.id.vfrag. When the user returns, onResume runs
                // again and hasPendingChanges decides what to redraw.
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, audioFragment, true);
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user send the volume. The setProgress in refreshUi reports
                // fromUser as false, so restoring the slider does not send it again. Each step of
                // a drag sends its own request.
                if(fromUser) {
                    volumeChanged = true;
                    volume = progress;

                    saveVolume();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Besides answering, this method sets needsRefresh when currentAlarm exists. For example, if
     * only the volume changed to 40, it returns true with needsRefresh false, so refreshUi only
     * sets the slider to 40.
     */
    private boolean hasPendingChanges() {
        if(currentAlarm  != null) {
            needsRefresh = true;
            return true;
        }

        if(pendingSave) return true;

        if(volumeChanged) return true;

        return false;
    }

    private void saveAlarmSettings() {
        // The device is read again so a save goes to the device selected now. If none is selected,
        // no request is sent and no dialog is shown.
        this.device = WAApplication.instance.selectedDevice;

        if (device != null) {
            WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));

            // The loading dialog is hidden on both outcomes, but the success toast is shown only
            // on success.
            DeviceApi.setOnOff(device, preWakeCheck.isChecked(), new NoOpCallback() {
                @Override
                public void onSuccess(HttpResponse2 httpResponse2) {
                    super.onSuccess(httpResponse2);
                    WAApplication.instance.showLoading(getActivity(), false, null);

                    WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.ihome_set_success));
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    }

    private void saveVolume() {
        this.device = WAApplication.instance.selectedDevice;

        if (device != null) {
            // The slider's current progress is sent, not the static volume field. No dialog is
            // shown and the result is not reported to the user.
            DeviceApi.setIndexedValue(device, volumeSeekBar.getProgress(), new NoOpCallback() {
                @Override
                public void onSuccess(HttpResponse2 httpResponse2) {
                    super.onSuccess(httpResponse2);
                }

                @Override
                public void onError(Exception e) {
                    super.onError(e);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(!dataRequested) {
            dataRequested = true;

            // The dialog opened here is closed by responseCallback.
            WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));

            DeviceApi.getPlayState(device, responseCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(hasPendingChanges()) {
            refreshUi();
        }
    }

    private void updateToneText(int currentTone) {
        String[] tones = WAApplication.instance.getResources().getStringArray(R.array.tones_array_alarm);
        String toneText;
        // Values 0 to 3 pick the matching entry of the tones array, which must hold at least four
        // entries. Any other value uses the default label, which shares case 0; for example 5
        // shows tones[0].
        switch (currentTone) {
        default:
        case 0:
            toneText = tones[0];
            break;
        case 1:
            toneText = tones[1];
            break;
        case 2:
            toneText = tones[2];
            break;
        case 3:
            toneText = tones[3];
            break;
        }

        audioText.setText(toneText);

        // Once alarms are loaded, the label is replaced by the fixed string when currentAlarm is
        // null or its k field is blank.
        if(alarmsLoaded && (currentAlarm == null || StringUtils.isBlank(currentAlarm.k))) {
            audioText.setText(WAApplication.instance.getResources().getString(R.string.ihome_device_info_018));
        }
    }

    private void refreshUi() {
        if(needsRefresh && currentAlarm != null) {
            // The starting value 1 is always overwritten, because the outer condition already
            // requires currentAlarm to be non-null.
            int currentTone = 1;
            if(currentAlarm != null) {
                currentTone = currentAlarm.w;
            }

            // Tone 6 is not drawn as text; it is handed to the handler as message 6.
            if(currentTone == 6) {
                handler.sendEmptyMessage(6);
            } else {
                updateToneText(currentTone);
            }
        }

        // The slider is restored from the static volume, because the view may be re-bound with its
        // old progress.
        if(volumeChanged) {
            volumeSeekBar.setProgress(volume);
        }
    }
}
