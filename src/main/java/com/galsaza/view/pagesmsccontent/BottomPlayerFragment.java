/*
 * Shows the bottom player bar and hosts a PlayControlFragment in a sliding panel that other code
 * opens and closes through static methods. onCreateView reuses a shared static rootView, then
 * binds the views and listeners; binding attaches the control fragment and the panel listener.
 * That listener keeps the static isPanelCollapsed and isPanelBusy flags current. onCreate
 * registers this fragment with three observables and a broadcast receiver, and onDestroy
 * unregisters all of them. update() hands observable events to the UI thread through a Handler.
 * The first instance also starts a background thread that checks memory every 20 seconds.
 */
package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.views.view.slideuplayout.SlidingUpPanelLayout;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.menu.EventMessage;
import com.galsaza.model.menu.EventType;
import com.galsaza.model.menu.MusicSourceManager;
import com.galsaza.model.c.PlayerUpdateNotifier;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.BackgroundNotifier;
import com.galsaza.view.pagesmsccenter.PlayControlFragment;
import com.galsaza.view.pagesmsccontent.images.ImageResourceLoader;

import java.util.Observable;

/**
 * Bottom player bar whose sliding panel holds a PlayControlFragment. rootView and the panel fields
 * are static, so every instance shares them and a recreated view reuses them. onDestroy drops them
 * when the activity that built them goes away.
 */
public class BottomPlayerFragment extends PlayerBarFragment {
    public static View rootView;
    public static RelativeLayout footerLayout2;

    public static SlidingUpPanelLayout slidingLayout;

    /**
     * Static so it survives recreation: onSaveInstanceState stores it and onCreate restores it
     * under the key "isSlidingUpPanelCollapsed"; the panel listener rewrites it as the panel
     * moves.
     */
    public static boolean isPanelCollapsed = true;
    /**
     * The panel listener clears this in both of its single-argument callbacks.
     */
    public static boolean isPanelBusy = false;
    /**
     * Guards startMemoryWatcher so only the first onCreate in the process starts the thread;
     * nothing shown ever resets it.
     */
    public static boolean isSyncStarted = false;
    private ImageView shadowView;

    static RelativeLayout headerLayout;
    private static View emptyClickView;

    ImageView sourceHomeIcon;
    ImageView deviceHomeIcon;
    TextView deviceNameView;

    /**
     * Registered on the activity in onCreate and unregistered in onDestroy, so the two calls must
     * stay paired.
     */
    BroadcastReceiver receiver2;

    public static void setupPanel(FragmentActivity activity) {
    }

    /** Slides the full player up (visible) or folds it away. */
    public static void setPanelVisible(FragmentActivity activity, boolean visible) {
        // slidingLayout is null until initViews has run, and again once onDestroy clears it, so
        // calls made then do nothing.
        if (slidingLayout == null) {
            return;
        }
        if (visible) {
            slidingLayout.expandPanel();
        } else {
            slidingLayout.collapsePanel();
        }
    }

    public static void setPanelState(boolean collapsed) {
    }

    public static void expandPanelFor(FragmentActivity activity, boolean expandOrNot) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Writes the static flag through an instance reference, so the restored value applies
            // to every instance.
            this.isPanelCollapsed = savedInstanceState.getBoolean("isSlidingUpPanelCollapsed");
        }

        // Created in onCreate on the main thread, so runnables posted from update() run on the UI
        // thread even when observers fire elsewhere.
        handler = new Handler();
        BackgroundNotifier.getInstance().addObserver(this);
        MusicSourceManager.getInstance().addObserver(this);
        PlayerUpdateNotifier.getInstance().addObserver(this);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("expand slide");
        filter2.addAction("expand slide and navigate middle");
        filter2.addAction("ct header alias");

        // A classic page asks for the full player ("expand slide", BaseFragment.showPlayerPanel).
        receiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both "expand slide" actions match this prefix and open the panel; any other
                // registered action passes through with no effect.
                if (intent.getAction().startsWith("expand slide")) {
                    setPanelVisible(getActivity(), true);
                }
            }
        };
        getActivity().registerReceiver(receiver2, filter2);

        // The flag is checked and set without locking, which relies on onCreate running on the
        // main thread.
        if (!isSyncStarted) {
            isSyncStarted = true;
            // Periodically checks memory use while devices are known
            startMemoryWatcher();
        }
    }

    private static void startMemoryWatcher() {
        Thread thread = new Thread() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                while (true) {
                    try {
                        // Waits 20000 ms between checks; an interrupt is only printed, and the
                        // loop goes on.
                        sleep(20000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Memory is checked only while DeviceManager exists and reports at least one
                    // device.
                    if (DeviceManager.getInstance() != null) {
                        if (DeviceManager.getInstance().getDevices() != null
                                && DeviceManager.getInstance().getDevices().size() > 0) {
                            init();
                        }
                    }
                }
            }
        };
        thread.start();
    }

    private static void init() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) WAApplication.instance
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);

        if (mActivityManager == null) {
            return;
        }

        // The request passes a single pid, so memInfo holds exactly one entry at index 0.
        android.os.Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(new int[]{
                pid
        });
        // dalvikPrivateDirty is in kilobytes, so dividing by 1024 gives whole megabytes; for
        // example 90112 kB gives 88, which is above 85 and triggers System.gc().
        int totalPss = memInfo[0].dalvikPrivateDirty / 1024;
        if (totalPss > 85) {
            System.gc();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before the fragment is attached, and then there is no activity whose
        // fragment manager could be searched.
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
        if (fragment == null) {
            return;
        }
        // Passes the visibility hint on to whatever fragment sits in R.id.vfrag.
        fragment.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("isSlidingUpPanelCollapsed", this.isPanelCollapsed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load UI resource from layout and match controls
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_bottom_play_pager_layout, null);
        } else {
            // A View can have only one parent, so the reused static rootView has to be detached
            // from its old container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Order matters: initViews sets emptyClickView and slidingLayout, and bindListeners uses
        // emptyClickView without a null check.
        this.bindViews(rootView);
        this.initViews();
        this.bindListeners();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.registerPlaybackReceiver();
    }

    private void getCurrentPlayerItem() {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // The control fragment is created and committed only when R.id.vplayctrl is empty, so a
        // recreated view keeps the existing one. commitAllowingStateLoss lets the commit go
        // through even after the state has been saved.
        Fragment collapseFragment = fm.findFragmentById(R.id.vplayctrl);

        fm.findFragmentById(R.id.vfrag);
        if (collapseFragment == null) {
            collapseFragment = new PlayControlFragment();
            fm.beginTransaction().replace(R.id.vplayctrl, collapseFragment, "sliding up")
                    .commitAllowingStateLoss();

        }

        slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        slidingLayout.setPanelHeight(0);

        // Both single-argument overrides mark the panel as idle. a(View) records it as collapsed,
        // broadcasts "play controller volume bar hide" and notifies MusicSourceManager; b(View)
        // records it as not collapsed and calls expandPanelFor.
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.c_2() {
            @Override
            public void a(View panel, float slideOffset) {
                super.a(panel, slideOffset);
            }

            @Override
            public void a(View panel) {
                super.a(panel);

                isPanelCollapsed = true;
                isPanelBusy = false;

                WAApplication.instance
                        .sendBroadcast(new Intent("play controller volume bar hide"));
                MusicSourceManager.getInstance().notifyFragmentHide();
            }

            @Override
            public void b(View panel) {
                super.b(panel);
                isPanelCollapsed = false;
                isPanelBusy = false;
                BottomPlayerFragment.expandPanelFor(getActivity(), true);
            }
        });
    }

    /**
     * Find controls from layout
     */
    @Override
    public void initViews() {
        BottomPlayerFragment.footerLayout2 = (RelativeLayout) rootView.findViewById(R.id.vfooter);

        emptyClickView = rootView.findViewById(R.id.iv_empty_click);

        shadowView = (ImageView) rootView.findViewById(R.id.vshadow);

        BottomPlayerFragment.headerLayout = (RelativeLayout) rootView
                .findViewById(R.id.item_ct_header);

        sourceHomeIcon = (ImageView) rootView.findViewById(R.id.iv_sourcehome);
        deviceNameView = (TextView) rootView.findViewById(R.id.tv_dev_name);
        deviceHomeIcon = (ImageView) rootView.findViewById(R.id.iv_devicehome);

        // Runs last because it reads rootView and sets slidingLayout, which setPanelVisible and
        // PanelAutoExpandListener depend on.
        getCurrentPlayerItem();
    }

    /**
     * Setup listeners.
     */
    @Override
    public void bindListeners() {
        if (sourceHomeIcon != null) {
            sourceHomeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
        }

        if (deviceHomeIcon != null) {
            deviceHomeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
        }

        // Footer taps on the player bar go to PanelAutoExpandListener, which expands the shared
        // panel.
        PlayerBarClickListener listener = new PanelAutoExpandListener(BottomPlayerFragment.this);
        this.setClickListener(listener);

        // Giving the view a listener makes it clickable, so while it is visible it takes taps;
        // setEmptyClickVisible switches it on and off from TYPE_CT_TMPTY_CHANGED events.
        BottomPlayerFragment.emptyClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (WAApplication.pendingCount > 0) {
                    return;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        this.registerPlaybackReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.unregisterPlaybackReceiver();
        getActivity().unregisterReceiver(receiver2);
        BackgroundNotifier.getInstance().deleteObserver(this);
        MusicSourceManager.getInstance().deleteObserver(this);
        PlayerUpdateNotifier.getInstance().deleteObserver(this);
        // The statics are dropped only when rootView was inflated for this fragment's own
        // activity, so a view built for another live activity is left in place.
        if (rootView != null && rootView.getContext() == getActivity()) {
            rootView = null;
            footerLayout2 = null;
            slidingLayout = null;
            headerLayout = null;
            emptyClickView = null;
        }
    }

    private void setEmptyClickVisible(boolean visible) {
        if (BottomPlayerFragment.emptyClickView != null) {
            BottomPlayerFragment.emptyClickView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof EventMessage) {
            final EventMessage message = (EventMessage) data;
            // The payload must be a Boolean; it is unboxed here, before posting, so the posted
            // runnable uses the value as it was when the event arrived.
            if (message.getType().equals(EventType.TYPE_CT_TMPTY_CHANGED)) {
                final boolean visible = (Boolean) message.getPayload();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setEmptyClickVisible(visible);
                    }
                });
            }
        } else if (data instanceof BackgroundNotifier.BackgroundEvent) {
            final BackgroundNotifier.BackgroundEvent bkgEvent = (BackgroundNotifier.BackgroundEvent) data;
            switch (bkgEvent.type) {
                case FULL_BACKGROUD:
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = bkgEvent.bitmap;

                            // A null bitmap falls back to the bundled launch image instead of
                            // clearing shadowView.
                            if (bmp == null) {
                                ImageResourceLoader.setImageWithFallback(shadowView,
                                        getActivity(), R.drawable.launchflow_launchimage_001_an);
                            } else {
                                shadowView.setImageBitmap(bmp);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
