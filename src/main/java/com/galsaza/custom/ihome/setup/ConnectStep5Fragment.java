/*
 * Step five of setup: sends the chosen network and password to the speaker, then waits for the
 * speaker to come back online. connectToNetwork calls DeviceApConfigurator.connectAp. On success a
 * SpeakerSearchThread stops the app's services and then looks up the speaker by uuid in
 * DeviceManager every 2.5 s. A netStatus of 2 opens the success screen. No success within 60 s of
 * the first check opens the failure screen, as does an error from connectAp. Each pass also
 * requests fresh properties, and their netStatus is what the next pass reads. Back is disabled,
 * and onDestroyView stops the thread.
 */
package com.galsaza.custom.ihome.setup;

import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.api.DeviceApi;
import com.galsaza.api.DeviceApConfigurator;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.data.SpeakerItem;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

/**
 * 数据传输并且连接
 */
public class ConnectStep5Fragment extends BaseFragment {

    private View rootView;
    private ImageView connectingImage;
    private TextView statusText;

    /**
     * The global selection at view creation, which step three set to the discovered device. Its ip
     * and uuid come from that device.
     */
    private DeviceItem speaker;

    private SpeakerItem device;
    private DeviceInfo selectedNetwork;
    private String password;

    public void setDevice(SpeakerItem device) {
        this.device = device;
    }

    public void setNetwork(DeviceInfo selectedNetwork, String password) {
        this.selectedNetwork = selectedNetwork;
        this.password = password;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_connect_step5, null);

            initViews();
            initListeners();

            // The speaker is captured before connectToNetwork, which returns without doing
            // anything when it is null.
            this.speaker = WAApplication.instance.selectedDevice;

            connectToNetwork();
        }

        return rootView;
    }

    private void initViews() {
        connectingImage = (ImageView)rootView.findViewById(R.id.img_connecting);
        statusText = (TextView)rootView.findViewById(R.id.tv_connecting);
        
        TextViewUtils.setText(statusText, getResources().getString(R.string.Searching_for_Wi_Fi_connection));
        
        // The image in the layout must be an AnimationDrawable, or this cast throws. The animation
        // runs until the fragment is replaced.
        AnimationDrawable d = (AnimationDrawable) connectingImage.getDrawable();
        d.start();
    }

    private void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private final String tag = "FragConnectSpeakerStep5";
    
    
    // connect the speaker to specified network
    private void connectToNetwork() {
        // A missing speaker or network leaves the screen animating with nothing sent and no
        // failure screen.
        if (this.speaker == null) {
            return;
        }

        if (this.selectedNetwork == null) {
            return;
        }

        if (this.password == null) {
            this.password = "";
        }

        final String ip = this.speaker.ip;

        // The configuration request goes to the global selectedDevice, the same device captured in
        // speaker.
        DeviceApConfigurator.connectAp(WAApplication.instance.selectedDevice, selectedNetwork, password, new NoOpCallback() {
            @Override
            public void onError(Exception error) {
                super.onError(error);

                AppLogger.log("DIRECT-LINK", tag + "  ApcliConfigAction.connectAp onFailure:" + error.getLocalizedMessage());

                // The failure screen opens only while the fragment is still attached.
                if (getActivity() != null) {
                    showConnectFailed();
                }
            }

            @Override
            public void onSuccess(HttpResponse2 res) {
                super.onSuccess(res);
                
                AppLogger.log("DIRECT-LINK", tag + "  ApcliConfigAction.connectAp onSuccess:");

                // The search thread is started only once, even if onSuccess is called again.
                if (searchThread == null) {
                    searchThread = new SpeakerSearchThread();
                    searchThread.start();
                }
            }
        });
    }

    SpeakerSearchThread searchThread;
    class SpeakerSearchThread extends Thread {
        /**
         * volatile so that setRunning, called from onDestroyView on the UI thread, is seen by the
         * loop on this thread.
         */
        private volatile boolean running = true;

        public void setRunning(boolean b) {
            this.running = b;
        }

        @Override
        public void run() {

            // -1 means the timeout clock has not started. It starts on the first pass, about 5 s
            // after the thread begins, after the initial 2.5 s sleep and the first loop sleep.
            long connectStartTime = -1;

            // tell the app to stop all services
            WAApplication.stopAllServices();

            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            while(running) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Example: with the clock set at 5 s, a pass at about 67.5 s is the first with
                // more than 60000 ms gone, so the failure screen opens.
                if (connectStartTime > 0 && (System.currentTimeMillis() - connectStartTime) > 60*1000) {
                    if (getActivity() == null) {
                        return;
                    }
                    
                    AppLogger.log("DIRECT-LINK", tag + "连接失败");

                    showConnectFailed();
                    return;
                }

                WifiInfo wifi = WifiUtils.getConnectionInfo();

                String ssid = WAApplication.stripQuotes(wifi.getSSID());

                if (connectStartTime < 0) {
                    connectStartTime = System.currentTimeMillis();
                }
                
                
                AppLogger.log("DIRECT-LINK", tag + " SpeakerSearchThread--- connected to wifi: " + ssid + "  pass " + (System.currentTimeMillis()-connectStartTime) +"ms");

                
                // Matching is by the uuid of the speaker captured at view creation. A missing
                // entry just means another pass.
                DeviceItem dev = DeviceManager.getInstance().findDevice(ConnectStep5Fragment.this.speaker.uuid);
                if (dev == null) {
                    
                    AppLogger.log("DIRECT-LINK", tag + " SpeakerSearchThread--- device not online, go on...");

                } else {
                    final DeviceItem deviceItem = dev;

                    int netStatus = dev.status.netStatus;
                    
                    AppLogger.log("DIRECT-LINK", tag + " SpeakerSearchThread--- netstat: " + netStatus + " ip: " + deviceItem.ip);

                    // netStatus 2 is the only value that counts as success. The device is made the
                    // global selection and running is cleared, so the loop ends after this pass.
                    if (netStatus == 2) {
                        
                        AppLogger.log("DIRECT-LINK", tag + " SpeakerSearchThread--- device online success: " + deviceItem.ssid + " netstat: " + netStatus + "   ip:" + dev.ip);
                            
                        WAApplication.instance.selectedDevice = deviceItem;
                        running = false;

                        AppLogger.log("DIRECT-LINK", tag + "连接成功");

                        openMainScreen();

                    } else {
                        
                        AppLogger.log("DIRECT-LINK", tag + " SpeakerSearchThread--- device online success: " + dev.ssid + " has not connected to internet");
                    }

                    // request the info to determine if the device has connected to internet
                    queryDeviceInfo(dev);
                }
            }

            
            AppLogger.log("DIRECT-LINK", tag + " SpeakerSearchThread--- finished");
        }
    }

    /**
     * Posts a property request to the UI thread and stores the reply in the device's status, which
     * the search loop reads as netStatus. It does nothing when the fragment is detached.
     */
    private void queryDeviceInfo(DeviceItem dev) {
        if (getActivity() == null) {
            return;
        }

        final DeviceItem deviceItem = dev;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceApi.getDeviceProperty(deviceItem, new DeviceApi.PropertyCallback() {
                    @Override
                    public void onProperty(String dev, DeviceProperty prop) {
                        AppLogger.log("DIRECT-LINK", tag + " SpeakerSearchThread--- requestDeviceProperty onSuccess netstat:" + prop.netStatus);

                        deviceItem.status = prop;
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        
                        AppLogger.log("DIRECT-LINK", tag + " SpeakerSearchThread--- requestDeviceProperty onFailed: " + error.getLocalizedMessage());
                    }
                });
            }
        });
    }

    private void openMainScreen() {
        ConnectSuccessFragment f = new ConnectSuccessFragment();
        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, f, false);
    }
    
    /**
     * The failure screen gets the original SpeakerItem and the chosen network.
     */
    private void showConnectFailed() {
        ConnectFailedFragment f = new ConnectFailedFragment();
        f.setSpeaker(device);
        f.setDeviceInfo(selectedNetwork);

        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, f, false);
    }

    /**
     * Empty on purpose in effect: the back button does nothing while the speaker is being
     * configured.
     */
    @Override
    public void goBack() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the search loop. The thread checks the flag after its current 2.5 s sleep and
        // exits then.
        if (searchThread != null) {
            searchThread.setRunning(false);
        }
    }
}
