/*
 * Waits for the device chosen in the application to come back online after the phone rejoins a
 * network. A background SpeakerSearchThread polls DeviceManager every 2.5 s, shows
 * ConnectSuccessFragment once the device reports network status 2, and shows ConnectFailedFragment
 * with the same speaker and device info if 60 s pass first. Each pass that finds the device also
 * requests its properties on the UI thread and writes them into that item's status. onDestroyView
 * stops the loop through the thread's running flag.
 */
package com.galsaza.custom.ihome.setup;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.api.DeviceApi;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.data.SpeakerItem;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class ConnectResearchFragment extends BaseFragment {
    private final String tag = "FragConnectSpeakerResearch";
    private View rootView;
    private ImageView loadingImage;
    private TextView statusText;

    private SpeakerItem speaker;
    private DeviceInfo deviceInfo;
    private DeviceItem connectedDevice;

    public void setSpeaker(SpeakerItem speaker) {
        this.speaker = speaker;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_connect_step5, null);
            initViews();
            bindListeners();

            // The device is captured once, at creation. If none is selected, startSearch returns
            // and the spinner runs with no search behind it.
            connectedDevice = WAApplication.instance.selectedDevice;
            startSearch();
        }
        return rootView;
    }

    private void initViews() {
        loadingImage = (ImageView) rootView.findViewById(R.id.img_connecting);
        statusText = (TextView) rootView.findViewById(R.id.tv_connecting);
        TextViewUtils.setText(statusText, getResources().getString(R.string.Searching_for_Wi_Fi_connection));

        // The layout's image must hold an AnimationDrawable, or this cast throws.
        AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
        drawable.start();
    }

    private void bindListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startSearch() {
        if (connectedDevice == null) {
            return;
        }
        // Guarded so a single thread runs per fragment, even though the view guard above already
        // limits this to one call.
        if (searchThread == null) {
            searchThread = new SpeakerSearchThread();
            searchThread.start();
        }
    }

    SpeakerSearchThread searchThread;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The flag is read only at the top of each loop pass, so a pass already under way,
        // including its sleep, completes before the thread ends.
        if (searchThread != null) {
            searchThread.setRunning(false);
        }
    }

    class SpeakerSearchThread extends Thread {
        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // Services are stopped and the thread waits 2.5 s before polling starts. Together with
            // the loop's own sleep, the first check comes about 5 s after start.
            WAApplication.stopAllServices();

            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Stays -1 until the first pass sets it, so the 60 s window counts from the first
            // poll. Example: first poll at 5 s, then passes about every 2.5 s. The timeout fires
            // on the first pass, checked after its sleep, where more than 60,000 ms have passed,
            // which is about 62.5 s after that first poll plus the time spent working.
            long startTime = -1;
            while (running) {
                try {
                    sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (startTime > 0) {
                    long passTime = System.currentTimeMillis() - startTime;
                    if (passTime > 60 * 1000) {
                        // With no activity there is nothing to show, so the thread simply ends
                        // without the failure screen.
                        if (getActivity() == null) {
                            return;
                        }
                        AppLogger.log("DIRECT-LINK", "FragConnectSpeakerResearch连接失败");
                        showSetupFailed();
                        return;
                    }
                }

                String currentSSID = WifiUtils.getConnectionInfo().getSSID();
                String currentSSIDStripped = WAApplication.stripQuotes(currentSSID);

                if (startTime < 0) {
                    startTime = System.currentTimeMillis();
                }
                long passTime = System.currentTimeMillis() - startTime;

                AppLogger.log("DIRECT-LINK", "FragConnectSpeakerResearch SpeakerSearchThread--- connected to wifi: " + currentSSIDStripped + "  pass " + passTime + "ms");
                // Looks up the device by the UUID of the device captured at creation. Until the
                // device manager lists it again, the pass is skipped.
                DeviceItem deviceItem = DeviceManager.getInstance().findDevice(connectedDevice.uuid);

                if (deviceItem == null) {
                    AppLogger.log("DIRECT-LINK", "FragConnectSpeakerResearch SpeakerSearchThread--- device not online, go on...");
                    continue;
                }

                int netStat = deviceItem.status.netStatus;
                AppLogger.log("DIRECT-LINK", "FragConnectSpeakerResearch SpeakerSearchThread--- netstat: " + netStat + " ip: " + deviceItem.ip);

                // Network status 2 counts as success. The found item becomes the application's
                // selected device and the loop is told to stop after this pass.
                if (netStat == 2) {
                    AppLogger.log("DIRECT-LINK", "FragConnectSpeakerResearch SpeakerSearchThread--- device online success: " + deviceItem.ssid + " netstat: " + netStat + "   ip:" + deviceItem.ip);

                    WAApplication.instance.selectedDevice = deviceItem;
                    running = false;
                    AppLogger.log("DIRECT-LINK", "FragConnectSpeakerResearch连接成功");
                    showSetupSuccess();
                } else {
                    AppLogger.log("DIRECT-LINK", "FragConnectSpeakerResearch SpeakerSearchThread--- device online success: " + deviceItem.ssid + " has not connected to internet");
                }
                // Runs on every pass that finds the device, including the successful one, so the
                // item's status keeps getting refreshed for the next check.
                queryDeviceProperty(deviceItem);
            }
            AppLogger.log("DIRECT-LINK", "FragConnectSpeakerResearch SpeakerSearchThread--- finished");
        }
    }

    /**
     * Posts the property request to the UI thread. On success it replaces the status of the item
     * passed in; on failure it only logs. It returns at once if the fragment has no activity.
     */
    private void queryDeviceProperty(final DeviceItem device) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceApi.getDeviceProperty(device, new DeviceApi.PropertyCallback() {
                    @Override
                    public void onProperty(String uuid, DeviceProperty deviceProperty) {
                        AppLogger.log("DIRECT-LINK", tag + " SpeakerSearchThread--- requestDeviceProperty onSuccess netstat:" + deviceProperty.netStatus);
                        device.status = deviceProperty;
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        AppLogger.log("DIRECT-LINK", tag + " SpeakerSearchThread--- requestDeviceProperty onFailed: " + error.getLocalizedMessage());
                        AppLogger.log("DIRECT-LINK", tag + " SpeakerSearchThread--- requestDeviceProperty onFailed: " + error.getLocalizedMessage());
                    }
                });
            }
        });
    }

    @Override
    public void goBack() {

    }

    private void showSetupSuccess() {
        ConnectSuccessFragment successFragment = new ConnectSuccessFragment();
        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, successFragment, false);
    }

    /**
     * Carries the speaker and device info forward, so the failure screen can name both networks
     * and later start this search again.
     */
    private void showSetupFailed() {
        ConnectFailedFragment failedFragment = new ConnectFailedFragment();
        failedFragment.setSpeaker(speaker);
        failedFragment.setDeviceInfo(deviceInfo);
        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, failedFragment, false);
    }
}
