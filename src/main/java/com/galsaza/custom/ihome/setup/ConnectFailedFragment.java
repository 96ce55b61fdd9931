/*
 * Shows the screen that follows a failed speaker connection: a hint sentence that names the
 * phone's current Wi-Fi network and the speaker's network in blue, with a tappable phrase that
 * opens system Wi-Fi settings, plus retry, cancel and help controls. Call setSpeaker and
 * setDeviceInfo before the view is created, because the hint is built only once, inside
 * onCreateView. Retry starts the link activity again and closes this one, and help swaps in
 * ConnectHelpFragment. When the user comes back and the phone is now on the speaker's network,
 * onResume swaps in ConnectResearchFragment to look for the device again.
 */
package com.galsaza.custom.ihome.setup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEEzlinkActivity;
import com.galsaza.custom.ihome.data.SpeakerItem;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceInfo;
import com.galsaza.utils.WifiNameFormatter;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class ConnectFailedFragment extends BaseFragment {
    private View rootView;
    private TextView hint1Text;
    private TextView hint2Text;
    private TextView helpText;

    private Button retryButton;
    private Button cancelButton;

    /**
     * Passed on unchanged to the help and research screens.
     */
    private SpeakerItem speaker;
    /**
     * Source of the speaker's network name. When it is null, the hint uses an empty name and
     * onResume never starts a new search.
     */
    private DeviceInfo deviceInfo;

    public void setSpeaker(SpeakerItem speaker) {
        this.speaker = speaker;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Makes onResume skip its network check on the first resume after creation, so the check runs
     * only when the user returns to this screen. Setting it back to false means the next resume is
     * skipped as well.
     */
    boolean firstResumeDone = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so the views, the listeners and the
        // hint text are set up only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_connect_failed, null);
            initViews();
            bindListeners();
        }
        return rootView;
    }

    private void initViews() {
        hint1Text = (TextView) rootView.findViewById(R.id.tv_hint1);
        hint2Text = (TextView) rootView.findViewById(R.id.tv_hint2);
        helpText = (TextView) rootView.findViewById(R.id.tv_help);
        retryButton = (Button) rootView.findViewById(R.id.btn_retry);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);

        TextViewUtils.setText(retryButton, getResources().getString(R.string.global_retry));
        TextViewUtils.setText(cancelButton, getResources().getString(R.string.device_list_txt_008));
        // Paint.setFlags replaces every paint flag, which clears anti-aliasing, so the next line
        // turns it back on.
        helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpText.getPaint().setAntiAlias(true);

        updateHintText();
    }

    private void bindListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                // The extra asks the new link activity to connect to a speaker. The current
                // activity is finished right after, so it does not stay beneath the new one.
                Intent intent = new Intent(getActivity(), IHOMEEzlinkActivity.class);
                intent.putExtra("param", "ACTION_CONNECT_SPEAKER");
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().finish();
            }
        });

        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page is about to replace this screen, so the next resume is treated
                // like a first one and does not run the network check.
                firstResumeDone = false;

                ConnectHelpFragment fragment = new ConnectHelpFragment();
                fragment.setSpeaker(speaker);
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    /**
     * Fills the template: "XXXX" becomes the phone's current SSID and "YYYY" becomes the formatted
     * speaker network name. Highlight offsets are then found by searching the result for those
     * substituted strings. For example, with the template "Phone on XXXX, join YYYY ... YYYY ...
     * Wi-Fi settings", the SSID "Home" and the speaker name "Spk", the first span covers the first
     * "Spk" after "Home" and the second span covers the last "Spk". If the name occurs only once,
     * both spans cover the same range.
     */
    private void updateHintText() {
        String connectedSpeakerName;
        if (deviceInfo == null) {
            connectedSpeakerName = "";
        } else {
            connectedSpeakerName = WifiNameFormatter.format(deviceInfo.ssid);
        }
        // The SSID comes back wrapped in quotes and is stripped before use. A stripped value of
        // exactly "0x" is replaced with a fixed placeholder word.
        String restoredSSID = WifiUtils.getConnectionInfo().getSSID();
        String restoredSSIDStripped = WAApplication.stripQuotes(restoredSSID);
        if (restoredSSIDStripped.equals("0x")) {
            restoredSSIDStripped = "unkown";
        }
        String restoredSSIDString = restoredSSIDStripped;

        String link_hint_res = WAApplication.resources.getString(R.string.adddevice_connect_failed_txt_001);
        String link_wifi_setting = WAApplication.resources.getString(R.string.adddevice_connect_failed_txt_001_1);
        link_hint_res = link_hint_res.replace("XXXX", restoredSSIDString).replace("YYYY", connectedSpeakerName);

        // Each span below is added only when its offset is greater than zero. A string that is
        // missing (-1) or that sits at the very start of the hint gets no highlight.
        int location_network_ssid = link_hint_res.indexOf(restoredSSIDString);
        // The search starts at the network name's offset, so this finds the first occurrence of
        // the speaker name at or after it.
        int location_speaker_ssid1 = link_hint_res.indexOf(connectedSpeakerName, location_network_ssid);
        int location_speaker_ssid2 = link_hint_res.lastIndexOf(connectedSpeakerName);
        int location_wifi_setting = link_hint_res.indexOf(link_wifi_setting);

        SpannableString ss = new SpannableString(link_hint_res);
        // This span and the two speaker-name spans below only recolor their text: blue and not
        // underlined. Their click handlers have no body.
        if (location_network_ssid > 0) {
            ClickableSpan chanegRouterStatus = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(WAApplication.resources.getColor(R.color.ihome_text_blue)); // 设置颜色
                    ds.setUnderlineText(false); // 设置下划线
                }

                public void onClick(View widget) {
                }
            };
            ss.setSpan(chanegRouterStatus, location_network_ssid, location_network_ssid + restoredSSIDString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (location_speaker_ssid1 > 0) {
            ClickableSpan chanegRouterStatus = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(WAApplication.resources.getColor(R.color.ihome_text_blue)); // 设置颜色
                    ds.setUnderlineText(false); // 设置下划线
                }

                public void onClick(View widget) {

                }
            };
            ss.setSpan(chanegRouterStatus, location_speaker_ssid1, location_speaker_ssid1 + connectedSpeakerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (location_speaker_ssid2 > 0) {
            ClickableSpan chanegRouterStatus = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(WAApplication.resources.getColor(R.color.ihome_text_blue)); // 设置颜色
                    ds.setUnderlineText(false); // 设置下划线
                }

                public void onClick(View widget) {

                }
            };
            ss.setSpan(chanegRouterStatus, location_speaker_ssid2, location_speaker_ssid2 + connectedSpeakerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The Wi-Fi settings phrase is the only span that is underlined and acts on a tap, by
        // opening the system Wi-Fi settings screen.
        if (location_wifi_setting > 0) {
            ClickableSpan chanegRouterStatus = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(WAApplication.resources.getColor(R.color.ihome_text_blue)); // 设置颜色
                    ds.setUnderlineText(true); // 设置下划线
                }

                public void onClick(View widget) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            };
            ss.setSpan(chanegRouterStatus, location_wifi_setting, location_wifi_setting + link_wifi_setting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        hint1Text.setText(ss);
        // A transparent highlight stops the tapped span from flashing. LinkMovementMethod is what
        // routes taps to ClickableSpans at all.
        hint1Text.setHighlightColor(Color.TRANSPARENT);
        hint1Text.setMovementMethod(LinkMovementMethod.getInstance());

        // The second hint is plain resource text with no substitution.
        String link_hint_res2 = WAApplication.resources.getString(R.string.adddevice_connect_failed_txt_002);
        hint2Text.setText(link_hint_res2);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null) {
            return;
        }
        if (!firstResumeDone) {
            firstResumeDone = true;
            return;
        }
        // Without device info there is no speaker network name to compare with the phone's current
        // one.
        if (deviceInfo == null) {
            return;
        }

        String connectedSpeakerName = WifiNameFormatter.format(deviceInfo.ssid);
        String restoredSSID = WifiUtils.getConnectionInfo().getSSID();
        String restoredSSIDStripped = WAApplication.stripQuotes(restoredSSID);
        // Both sides are compared after the same treatment they get in the hint: the formatted
        // speaker name against the phone's SSID with quotes removed. Only an exact match moves on
        // to the search screen.
        if (connectedSpeakerName.equals(restoredSSIDStripped)) {
            AppLogger.log("DIRECT-LINK", " FragConnectSpeakerFailed onResume connected to " + connectedSpeakerName + " ready to research...");

            ConnectResearchFragment fragment = new ConnectResearchFragment();
            fragment.setSpeaker(speaker);
            fragment.setDeviceInfo(deviceInfo);
            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        } else {
            AppLogger.log("DIRECT-LINK", " FragConnectSpeakerFailed onResume connected to " + restoredSSIDStripped);
        }
    }

    @Override
    public void goBack() {

    }
}
