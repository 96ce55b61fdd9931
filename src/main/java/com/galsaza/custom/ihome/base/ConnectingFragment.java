/*
 * Runs the phone side of linking a speaker to Wi-Fi while three rings orbit and pulse on screen.
 * onResume starts a search on a background thread, which passes the stored value for the current
 * SSID to a static SmartLinker and starts a once-a-second timeout check; onPause stops both, along
 * with the animations. Link reports reach update. On the first online report, update stops the
 * search and polls DeviceManager every two seconds for a device with the reported UUID and IP.
 * Success opens LinkSuccessFragment, and failure or timeout opens LinkFailedFragment, both posted
 * through handler. searchLock guards searchStopped and the link client, and stopped blocks any
 * screen change after onDestroy.
 */
package com.galsaza.custom.ihome.base;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.androidwiimusdk.library.smartlinkver2.LinkStatus;
import com.androidwiimusdk.library.smartlinkver2.SmartLinker;
import com.galsaza.easylink.EasyLinkStopThread;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEBaseActivity;
import com.galsaza.custom.ihome.anim.OrbitAnimation;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.storage2.WifiPasswordStore;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.easylink.EasyLinkConfig;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidUpnpService;

/**
 * Implements Observer so update receives link reports. It is registered in onResume and removed
 * only in onDestroy, so reports can still arrive while the fragment is paused.
 */
public class ConnectingFragment extends BaseFragment
        implements Observer {

    /**
     * Static, so every instance shares it. startSearch stops any client left from an earlier
     * search before making a new one, and onDestroy clears it.
     */
    public static SmartLinker smartLinkClient;

    private View rootView;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment. Timer and search-thread callbacks go through it before touching views or
     * fragments.
     */
    private Handler handler = new Handler();

    private ImageView ringOne, ringTwo, ringThree;

    private IntentFilter wifiFilter;
    private String ssid = null;
    /**
     * Receives what ssidResolver.getPassword returns for the quoted SSID when Wi-Fi turns on.
     */
    private String resolvedName = "";
    private WifiPasswordStore ssidResolver = null;

    /**
     * Refreshes ssid whenever Wi-Fi reaches WIFI_STATE_ENABLED. Any other state, a missing
     * connection or a null SSID leaves the fields as they were.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (context == null)
                return;
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    WifiInfo wifiInfo = WifiUtils.getConnectionInfo();
                    if (wifiInfo == null)
                        return;
                    ssid = wifiInfo.getSSID();
                    if (ssid == null) return;
                    // The lookup uses the SSID exactly as WifiInfo reports it, quotes included,
                    // because stripQuotes only runs on the next line.
                    resolvedName = ssidResolver.getPassword(ssid);
                    ssid = WAApplication.stripQuotes(ssid);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wifiFilter = new IntentFilter();
        // Only Wi-Fi on/off state changes are delivered. This action is a sticky broadcast, so
        // registering in onResume also delivers the current state at once.
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        ssidResolver = new WifiPasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept across onCreateView calls, but its views and
        // listeners are bound again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_connecting_speaker, null);
        }
        bindViews();
        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_ezlink_txt_021));
        bindButtons();

        return rootView;
    }

    private void bindViews() {
        ringOne = (ImageView) rootView.findViewById(R.id.iv_anim1);
        ringTwo = (ImageView) rootView.findViewById(R.id.iv_anim2);
        ringThree = (ImageView) rootView.findViewById(R.id.iv_anim3);
    }

    private void bindButtons() {

        View imgBtn = (View) rootView.findViewById(R.id.btn_ezlink_pre);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().registerReceiver(wifiStateReceiver, wifiFilter);
        org.teleal.cling.android.a_2.a().addObserver(this);
        // startSearch hands its work to a new thread, so this call returns at once.
        startSearch();
        startAnimations();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the search but leaves pollTimer running, so a device that has already reported
        // online can still be waited for while the fragment is paused.
        getActivity().unregisterReceiver(wifiStateReceiver);
        stopAnimations();
        stopSearch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.teleal.cling.android.a_2.a().deleteObserver(this);
        stopSearch();
        smartLinkClient = null;
        // stopped is set before pollTimer is cancelled, so a tick that is already running skips
        // onDeviceReady and showLinkFailed.
        stopped = true;
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    private void startAnimations() {
        // Start angles 0, 120 and 240 space the three rings evenly around the orbit.
        startRotation(ringOne, 0);
        startRotation(ringTwo, 120);
        startRotation(ringThree, 240);
        startScaleAnimation();
    }

    private void startRotation(ImageView imageView, int locationAngle) {
        OrbitAnimation animation = new OrbitAnimation(180, locationAngle, true);
        animation.setRepeatMode(-1);
        animation.setFillAfter(false);
        // Loops forever at constant speed with a 6000 ms period, the same period as
        // rotateAnimator.
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.setDuration(6000);
        animation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(animation);
    }

    private ValueAnimator rotateAnimator;
    private float angle = 0;

    /**
     * Maps each 6000 ms cycle to an angle from 0 to 360 and splits it into thirds. In each third
     * one ring pulses above its base scale while the other two rest at theirs. The order is
     * ringOne (base 0.7), then ringThree (base 1.1), then ringTwo (base 0.9).
     */
    public void startScaleAnimation() {
        rotateAnimator = ValueAnimator.ofFloat(0.0f, 1f);
        rotateAnimator.setDuration(6000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {

                angle = 360 * (float) animation.getAnimatedValue();
                float offset = 0;

                // An angle of exactly 0 matches no branch, so the scales from the previous frame
                // stay.
                if (angle > 0 && angle < 120) {
                    // offset grows by 0.005 per degree, peaks at 0.3 sixty degrees into the third,
                    // then folds back as 0.6 - offset. For example, angle 30 gives 0.15 and scale
                    // 0.85; angle 60 gives scale 1.0; angle 90 gives 0.45, folded to 0.15, and
                    // scale 0.85 again.
                    offset = (float) (angle * 0.005);
                    if (offset >= 0.3) {
                        offset = (float) (0.6 - offset);
                    }
                    ringOne.setScaleX((float) (0.7 + offset));
                    ringOne.setScaleY((float) (0.7 + offset));
                    ringTwo.setScaleX(0.9f);
                    ringTwo.setScaleY(0.9f);
                    ringThree.setScaleX(1.1f);
                    ringThree.setScaleY(1.1f);
                } else if (angle >= 120 && angle < 240) {
                    offset = (float) ((angle - 120) * 0.005);
                    if (offset >= 0.3) {
                        offset = (float) (0.6 - offset);
                    }
                    ringThree.setScaleX((float) (1.1 + offset));
                    ringThree.setScaleY((float) (1.1 + offset));
                    ringOne.setScaleX(0.7f);
                    ringOne.setScaleY(0.7f);
                    ringTwo.setScaleX(0.9f);
                    ringTwo.setScaleY(0.9f);
                } else if (angle >= 240) {
                    offset = (float) ((angle - 240) * 0.005);
                    if (offset >= 0.3) {
                        offset = (float) (0.6 - offset);
                    }
                    ringTwo.setScaleX((float) (0.9 + offset));
                    ringTwo.setScaleY((float) (0.9 + offset));
                    ringOne.setScaleX(0.7f);
                    ringOne.setScaleY(0.7f);
                    ringThree.setScaleX(1.1f);
                    ringThree.setScaleY(1.1f);
                }
            }
        });

        rotateAnimator.start();
    }

    /**
     * Called from onPause, after onCreateView has bound the rings. It cancels both the orbit
     * animations and the pulse animator.
     */
    private void stopAnimations() {
        if (ringOne.getAnimation() != null) {
            ringOne.getAnimation().cancel();
        }
        if (ringTwo.getAnimation() != null) {
            ringTwo.getAnimation().cancel();
        }
        if (ringThree.getAnimation() != null) {
            ringThree.getAnimation().cancel();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    /**
     * Replaces the static client, clears searchStopped under searchLock and hands the rest to
     * searchTask on a new thread.
     */
    private void startSearch() {

        if (smartLinkClient != null) {
            smartLinkClient.stop();
            smartLinkClient = null;
        }

        smartLinkClient = new SmartLinker(getActivity());

        // ssid is only refreshed here; searchTask reads the connection again before it uses it.
        WifiInfo wifiInfo = WifiUtils.getConnectionInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }

        synchronized (searchLock) {
            searchStopped = false;
        }

        new Thread(searchTask).start();
    }

    private Timer timeoutTimer = null;
    private long startTime = 0;
    /**
     * Guards searchStopped and the steps that start the timer and the link client, so stopSearch
     * cannot run halfway through either step.
     */
    private final Object searchLock = new Object();
    private boolean searchStopped = false;
    /**
     * Reset at the start of each search. update sets it on the first online or failed report so
     * that later reports are ignored.
     */
    private AtomicBoolean deviceFound = new AtomicBoolean(false);

    /**
     * Runs on its own thread. It checks searchStopped under searchLock before scheduling the
     * timeout and again before starting the link client, so a stopSearch in between keeps either
     * one from starting.
     */
    final Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            // Cancels a timer from an earlier run so that run's timeout check stops ticking.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }

            searchDevices();

            synchronized (searchLock) {
                if (searchStopped) {
                    return;
                }
                startTime = System.currentTimeMillis();
                timeoutTimer = new Timer();
                // The first check runs at once, then every 1000 ms on the Timer thread, until
                // stopSearch or update cancels the timer.
                timeoutTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        checkTimeout();
                    }
                }, 0, 1000);
            }

            deviceFound.set(false);

            WifiInfo wifiInfo = WifiUtils.getConnectionInfo();
            // With no connection the link client is never started, but the timeout timer is
            // already running and will still end the search.
            if (wifiInfo == null) {
                return;
            }
            ssid = wifiInfo.getSSID();
            String pwd = ssidResolver.getPassword(ssid);

            synchronized (searchLock) {
                if (searchStopped || smartLinkClient == null) {
                    return;
                }

                smartLinkClient.setMode(com.androidwiimusdk.library.smartlinkver2.core.type.LinkMode.MAINMUZO);
                smartLinkClient.setListener(new com.androidwiimusdk.library.smartlinkver2.SmartLinkListener() {
                    @Override
                    public void onResult(Map map) {
                        org.teleal.cling.android.a_2.a().a(map);
                    }
                });

                // A missing stored value is sent as an empty string rather than null.
                pwd = pwd == null ? "" : pwd;
                smartLinkClient.start(pwd);
            }
        }
    };

    /**
     * Runs once a second on the timeout Timer thread. Once more than
     * EasyLinkConfig.CONNECT_TIMEOUT ms have passed since startTime, it refreshes the device list
     * and stops the search, which also cancels this timer. It then shows a toast if the fragment
     * is still attached and opens the failure page.
     */
    private void checkTimeout() {
        if (System.currentTimeMillis() - startTime > EasyLinkConfig.CONNECT_TIMEOUT) {

            WAApplication.instance.deviceService.refresh();
            stopSearch();

            if (getActivity() != null) {
                String str = WAApplication.instance.getString(R.string.deviceaddflow_wpstips_003);
                WAApplication.instance.showToast(getActivity(), true, str);
            }

            showFailedPage();
        }
    }

    private void searchDevices() {
        AndroidUpnpService service = WAApplication.instance.upnpService;
        if (service != null) {
            service.c().a(new org.teleal.cling.model.c.d.f());
        }
    }

    /**
     * Can be called repeatedly: it only sets the flag, cancels the timer and releases the client.
     * smartLinkClient is left non-null, and startSearch stops it again before replacing it.
     */
    private void stopSearch() {
        synchronized (searchLock) {
            searchStopped = true;
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }

            if (smartLinkClient != null) {
                smartLinkClient.stop();
                smartLinkClient.stopSender();
                smartLinkClient.stopReceiver();
                smartLinkClient.release();
            }
        }
    }

    private void showFailedPage() {
        showLinkFailed();
    }

    /**
     * Acts on b_2 payloads reporting DEVICE_ON_LINE or LINK_FAILED, and deviceFound limits this to
     * the first one per search. The map supplies the "UUID" and "IP" keys.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof org.teleal.cling.android.a_2.b_2) {
            org.teleal.cling.android.a_2.b_2 obj = (org.teleal.cling.android.a_2.b_2) data;
            LinkStatus status = obj.a();
            boolean isFound = deviceFound.get();
            if (status == LinkStatus.DEVICE_ON_LINE && isFound == false) {
                Map<String, String> map = obj.b();
                String uuid = map.get("UUID");
                Log.i("MUZO-UI", "bigmo_uuid: " + uuid);
                final String ip = map.get("IP");

                deviceFound.set(true);
                stopSearch();
                EasyLinkStopThread.sendStop(ip);

                // stopSearch has already cancelled this timer; clearing the field means the next
                // searchTask run finds nothing to cancel.
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                startConnect(ip, uuid);
            } else if (status == LinkStatus.LINK_FAILED && deviceFound.compareAndSet(false, true)) {
                stopSearch();
                showFailedPage();
            }
        }
    }

    /**
     * Posts pollDevice to handler. Any exception from it shows a toast and finishes the activity
     * if the fragment is still attached. One example is the NullPointerException thrown when the
     * report had no UUID.
     */
    private void startConnect(final String ip, final String uuid) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                try {
                    pollDevice(uuid, ip);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (getActivity() != null) {
                        String str = WAApplication.instance.getString(R.string.deviceaddflow_wpstips_004);
                        WAApplication.instance.showToast(getActivity(), true, str);
                        getActivity().finish();
                    }
                }
            }
        };
        handler.post(run);
    }

    String uuidString = "";
    private volatile boolean stopped = false;
    private Timer pollTimer = null;

    /**
     * Normalises the UUID, then checks every 2000 ms on a Timer thread whether DeviceManager knows
     * a device with that UUID at the reported IP. A match opens the success screen through
     * handler; passing EasyLinkConfig.SEARCH_TIMEOUT opens the failure screen.
     */
    private void pollDevice(final String uuid, final String ip) {

        WAApplication.instance.deviceService.refresh();

        if (stopped)
            return;

        // This is a contains test, not a prefix test: ABC becomes uuid:ABC, while any value that
        // already holds uuid: anywhere is kept as is.
        if (!uuid.contains("uuid:")) {
            uuidString = "uuid:" + uuid;
        } else {
            uuidString = uuid;
        }

        final long begin = System.currentTimeMillis();
        pollTimer = new Timer();
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();

                if (time - begin > EasyLinkConfig.SEARCH_TIMEOUT) {
                    if (pollTimer != null) pollTimer.cancel();
                    showLinkFailed();
                    return;
                }

                final DeviceItem deviceItem = DeviceManager.getInstance().findDevice(uuidString);
                // The IP must match as well, so a device known under the same UUID at another
                // address is not accepted; a null IP never matches.
                if (deviceItem != null && deviceItem.ip.equals(ip)) {
                    if (pollTimer != null) pollTimer.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the handler thread because onDestroy may run
                            // between the match and this post.
                            if (stopped)
                                return;
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            onDeviceReady(deviceItem);
                        }
                    });
                }
                // Runs on every tick, including the one that found a match.
                WAApplication.instance.deviceService.refresh();
            }
        }, 0, 2000);
    }

    /**
     * The host activity must be an IHOMEBaseActivity, or the cast fails.
     */
    private void onDeviceReady(DeviceItem item) {
        if (stopped)
            return;
        if (handler == null) return;

        WAApplication.instance.selectedDevice = item;
        ((IHOMEBaseActivity) getActivity()).setCurrentDevice(item);

        FragmentHelper.replaceFragment(getActivity(),
                R.id.vfrag,
                new LinkSuccessFragment(),
                true);
    }

    /**
     * Posts the replacement through handler so that Timer threads can call this. It does nothing
     * after onDestroy.
     */
    private void showLinkFailed() {
        if (stopped)
            return;
        if (handler == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentHelper.replaceFragment(getActivity(),
                        R.id.vfrag,
                        new LinkFailedFragment(),
                        true);
            }
        });
    }

}
