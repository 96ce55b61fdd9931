/*
 * Shows a firmware-check page for the device selected in the app. It builds its view once, then
 * shows the release date and version details. Three seconds after each resume it checks the device
 * status once. If the device is updating or needs an upgrade, the page shows the update layout.
 * Otherwise it calls goBack and puts UpdateSuccessFragment into R.id.vfrag. The update button
 * starts IHOMEModeActivity with an upgrade request. The pending check is removed on pause and on
 * destroy, so it never fires while the fragment is paused.
 */
package com.galsaza.custom.ihome.firmware.update;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEModeActivity;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class FirmwareUpdateFragment extends BaseFragment {
    private View rootView;
    private ImageView connectingImage;
    private LinearLayout hasUpdateLayout;
    private Button updateButton;
    private TextView hintText;
    private TextView lastUpdateText;
    DeviceItem device;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so checkRunnable
     * runs on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached rootView means inflation, view lookup and listener setup happen once per
        // fragment instance, and any later onCreateView returns the same hierarchy.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_ihome_checking_update, null);
            initViews();
            initListeners();
            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setBackVisible(rootView, true);
            setTitle(rootView, WAApplication.resources.getString(R.string.ihome_device_info_010).toUpperCase());
        }
        return this.rootView;
    }

    private void initViews() {
        // The device is read once, when the view is first built; a later change of selectedDevice
        // is not seen by this fragment.
        device = WAApplication.instance.selectedDevice;
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        connectingImage = (ImageView) rootView.findViewById(R.id.img_connecting);
        hasUpdateLayout = (LinearLayout) rootView.findViewById(R.id.line_has_update);
        updateButton = (Button) rootView.findViewById(R.id.btn_update);
        lastUpdateText = (TextView) rootView.findViewById(R.id.btn_last_update);
        TextViewUtils.setText(updateButton, WAApplication.resources.getString(R.string.ihome_device_info_013));
        if (device != null) {
            String firmwareTimeText = device.status.releaseDate;
            String dspText = "";
            // When dspVersion is empty, dspText stays "", so that slot of the info string is
            // blank.
            if (!TextUtils.isEmpty(device.status.dspVersion)) {
                dspText = String.format(WAApplication.instance.getString(R.string.ihome_firmware_dsp_ver), device.status.dspVersion);
            }
            // The four arguments go in this order: formatted date, software version, DSP text,
            // hardware version; the format resource must take them in the same order.
            lastUpdateText.setText(String.format(WAApplication.instance.getString(R.string.ihome_device_info_034),
                    StringUtils.formatDateForDisplay(firmwareTimeText), device.status.softwareVersion, dspText, device.status.hardwareVersion));
        }
    }

    private void initListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no device selected the button does nothing.
                if (device != null) {
                    Intent it = new Intent(getActivity(), IHOMEModeActivity.class);
                    // The request is passed as a string value under the key "param", so changing
                    // either literal changes what IHOMEModeActivity receives.
                    it.putExtra("param", "ACIONT_UPGRADE_FIRMWARE");
                    getActivity().startActivity(it);
                    goBack();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Drawable connectingdrawable = connectingImage.getDrawable();
        if (connectingdrawable != null && connectingdrawable instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) connectingdrawable;
            anim.start();
        }
        // The check is posted once per resume and is not posted again, so the status is read a
        // single time until the next pause and resume.
        handler.postDelayed(checkRunnable, 3000);
    }

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            refreshStatus();
        }
    };

    private void refreshStatus() {
        if (device != null) {
            // An update in progress or one the speaker offers keeps this page showing; any other
            // state leads to the success page.
            if (device.status.isUpdating()) {
                showChecking();
            } else if (device.status.needsUpgrade()) {
                showChecking();
            } else {
                openNextPage();
            }
        }
    }

    private void showChecking() {
        hintText.setText(WAApplication.resources.getString(R.string.ihome_device_info_012));
        // INVISIBLE hides the image but keeps its space in the layout, unlike GONE.
        connectingImage.setVisibility(View.INVISIBLE);
        showUpdateLayout();
    }

    private void openNextPage() {
        // goBack runs before the replacement, so the success page is added after the back step.
        goBack();
        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new UpdateSuccessFragment(), true);
    }

    private void showUpdateLayout() {
        hasUpdateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callback here keeps the check from firing while paused; onResume posts it
        // again.
        handler.removeCallbacks(checkRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(checkRunnable);
    }
}
