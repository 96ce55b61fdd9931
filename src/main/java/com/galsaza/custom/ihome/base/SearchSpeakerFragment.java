/*
 * Shows an animated searching page while a background thread checks DeviceManager's device count
 * about every 500 ms. The thread is started in each onResume and told to stop in onPause, so
 * leaving the page ends the search at its next check. Once at least one device is present and more
 * than two seconds have passed, it selects the first device and opens IHOMEMainActivity. After
 * more than ten seconds with no device, it moves to NoSpeakerFragment. onReturn replaces the page
 * with NoWifiFragment.
 */
package com.galsaza.custom.ihome.base;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.command.DeviceSelector;
import com.galsaza.service.DeviceManager;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class SearchSpeakerFragment extends BaseFragment {
    private View rootView;

    /**
     * Both limits are measured from SearchThread's start time. For example, a device found at 1.5
     * s is acted on at the first poll after 2 s, roughly 2 to 2.5 s in.
     */
    private final long timeoutMillis = 10000;
    private final long minWaitMillis = 2000;

    private TextView searchingText;
    private ImageView connectingIcon;

    private SearchThread searchThread = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_search_speaker, null);
            initViews();

            setupListeners();

        }
        return rootView;
    }

    private void initViews() {
        searchingText = (TextView) rootView.findViewById(R.id.tv_searching);
        connectingIcon = (ImageView) rootView.findViewById(R.id.img_connecting);
        // The image's drawable must be an AnimationDrawable for this cast. It is started once, on
        // first inflation.
        AnimationDrawable frameAnimation = (AnimationDrawable)connectingIcon.getDrawable();
        frameAnimation.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new thread is made on each resume. Any earlier thread, stopped in onPause, exits after
        // its current sleep without acting.
        searchThread = new SearchThread();
        searchThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (searchThread != null) {
            // This stops the loop at its next check, made right after each sleep.
            searchThread.setRunning(false);
        }
    }

    private void goToMain() {
        // This skips navigation when the fragment is no longer attached by the time the thread
        // acts.
        if (getActivity() == null) return;

        new DeviceSelector().selectFirstDevice();
        Intent intent = new Intent(getActivity(), IHOMEMainActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    private void goToTroubleshoot() {
        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new NoSpeakerFragment(), true);
    }

    private int countDevices() {
        return DeviceManager.getInstance().getDevices().size();
    }

    @Override
    public void onEnterPage() {
        super.onEnterPage();
    }

    @Override
    public void onReturn() {
        super.onReturn();

        // With no activity, the call is only logged and no fragment replacement is attempted.
        if(getActivity() == null) {
            AppLogger.log("FragLinkNoWiFi", "from search speaker return");
            return;
        }
        AppLogger.log("FragLinkNoWiFi", "from search speaker");

        NoWifiFragment noWifi = new NoWifiFragment();
        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, noWifi, false);
    }

    private void setupListeners() {
    }

    // Polls the device list: goes to main once a device shows up after the minimum wait,
    // or to troubleshooting when none is found before the timeout.
    private class SearchThread extends Thread {
        private long startTime = -1;

        private volatile boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            startTime = System.currentTimeMillis();
            while (running) {
                try {
                    // InterruptedException is only logged, so an interrupt does not end the loop;
                    // setRunning(false) is the only way out.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!running) {
                    break;
                }

                int deviceCount = countDevices();
                long currentTime = System.currentTimeMillis();
                // For example, with no devices the polls continue until more than 10000 ms have
                // passed, and then NoSpeakerFragment is shown.
                if (currentTime - startTime > minWaitMillis && deviceCount > 0) {
                    goToMain();
                    break;
                }
                else if (currentTime - startTime > timeoutMillis) {
                    if (deviceCount > 0) {
                        goToMain();
                    } else {
                        goToTroubleshoot();
                    }
                    break;
                }
            }
        }
    }
}
