/*
 * Hosts one fragment in R.id.vfrag, chosen by the "param" intent extra, for the login, account,
 * Alexa, setup, trouble and search screens; when the extra is missing it falls back to device
 * search. A connectivity receiver registered at the end of onCreate and removed in onDestroy
 * forwards Wi-Fi connect and disconnect to the hosted fragment when it is a BaseFragment. The back
 * key first unwinds the fragment back stack. At the root it delegates to the known fragments,
 * ignores the login screen, and otherwise needs two presses within two seconds to release
 * resources and exit the app.
 */
package com.galsaza.custom.ihome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.data.SpeakerItem;
import com.galsaza.custom.ihome.account.LoginFragment;
import com.galsaza.custom.ihome.alexa.AlexaSignOutFragment;
import com.galsaza.custom.ihome.base.AccountFragment;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.base.PoweredOnFragment;
import com.galsaza.custom.ihome.base.SearchSpeakerFragment;
import com.galsaza.custom.ihome.base.TroubleConnectFragment;
import com.galsaza.custom.ihome.setup.ConnectStep2Fragment;
import com.galsaza.custom.ihome.setup.ConnectStepFragment;
import com.galsaza.custom.ihome.setup.DeviceSelectFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class IHOMEEzlinkActivity extends IHOMEBaseActivity {

    private boolean pendingFlag = false;

    /**
     * Set once the receiver is registered, so onDestroy only unregisters a receiver that really
     * was registered; unregisterReceiver throws IllegalArgumentException for an unknown receiver.
     */
    private boolean receiverRegistered = false;

    /**
     * Reacts only to CONNECTIVITY_ACTION and reads the Wi-Fi network's state. Only CONNECTED and
     * DISCONNECTED are forwarded, so intermediate states such as connecting are ignored.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                NetworkInfo.State wifi = networkInfo.getState();
                if (wifi == NetworkInfo.State.CONNECTED) {
                    //connection finished
                    onNetworkConnected();
                } else if (wifi == NetworkInfo.State.DISCONNECTED) {
                    //connection broken
                    onNetworkDisconnected();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ihome_account);

        // A non-null value that matches none of the branches below leaves the container empty,
        // although the receiver is still registered.
        actionName = getIntent().getStringExtra("param");

        if (actionName != null) {
            if (actionName.equals("ACTION_EZLINK")) {
                PoweredOnFragment fragment = new PoweredOnFragment();
                FragmentHelper.replaceFragment(this, R.id.vfrag, fragment, false);
            } else if (actionName.equals("ACTION_ALEXA")) {
                AlexaSignOutFragment fragment = new AlexaSignOutFragment();
                FragmentHelper.replaceFragment(this, R.id.vfrag, fragment, false);
            } else if (actionName.equals("ACTION_LOGIN")) {
                LoginFragment fragment = new LoginFragment();
                FragmentHelper.replaceFragment(this, R.id.vfrag, fragment, false);
            } else if (actionName.equals("ACTION_SEARCH_DEVICE")) {
                SearchSpeakerFragment searchView = new SearchSpeakerFragment();
                FragmentHelper.replaceFragment(this, R.id.vfrag, searchView, false);
            } else if (actionName.equals("ACTION_USER_ACCOUNT")) {
                AccountFragment fragment = new AccountFragment();
                FragmentHelper.replaceFragment(this, R.id.vfrag, fragment, false);
            } else if (actionName.equals("ACTION_TROUBLE_CONNECT")) {
                TroubleConnectFragment fragment = new TroubleConnectFragment();
                FragmentHelper.replaceFragment(this, R.id.vfrag, fragment, false);
            } else if (actionName.equals("ACTION_CONNECT_SPEAKER")) {
                DeviceSelectFragment fragment = new DeviceSelectFragment();
                FragmentHelper.replaceFragment(this, R.id.vfrag, fragment, false);
            } else if (actionName.equals("ACTION_CHANGE_NETWORK")) {
                // Change-network mode needs a selected device. If there is none, onCreate returns
                // before any fragment is added and before the receiver is registered.
                DeviceItem item = WAApplication.instance.selectedDevice;
                if (item == null) {
                    return;
                }

                SpeakerItem device = new SpeakerItem(0, 0, "");
                // Models whose name starts with "iHome_CAV5" get a SpeakerItem with 1 as its first
                // argument instead of 0; the item is passed to ConnectStep2Fragment.
                if (item.model.startsWith("iHome_CAV5")) {
                    device = new SpeakerItem(1, 0, "");
                }
                ConnectStep2Fragment fragment = new ConnectStep2Fragment();
                fragment.setDevice(device);
                FragmentHelper.replaceFragment(this, R.id.vfrag, fragment, false);
            }
        } else {
            //default action
            SearchSpeakerFragment fragment = new SearchSpeakerFragment();
            FragmentHelper.replaceFragment(this, R.id.vfrag, fragment, false);
        }
        registerConnectivityReceiver();
    }

    private void registerConnectivityReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);

            receiverRegistered = true;
        }
    }

    private void unregisterConnectivityReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    /**
     * Forwarded only when a fragment is present and it is a BaseFragment; other fragments get no
     * notice.
     */
    public void onNetworkConnected() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vfrag);
        if (fragment == null) {
            return;
        }
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onWifiConnected();
        }
    }

    /**
     * A dropped Wi-Fi connection is reported to a BaseFragment through onReturn.
     */
    public void onNetworkDisconnected() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vfrag);
        if (fragment == null) {
            return;
        }
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onReturn();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterConnectivityReceiver();
    }

    private String actionName;

    /**
     * Time of the first back press at the root, or 0 when no exit is pending. Starting at 0 makes
     * the very first press always count as the first of the pair.
     */
    long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While fragments remain on the back stack, a BaseFragment decides for itself how to
            // go back; otherwise the top entry is popped.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vfrag);
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).goBack();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
                return false;
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vfrag);
                // At the root each known fragment type gets its own goBack. LoginFragment matches
                // none of the branches and does nothing, and any other fragment, or none, goes to
                // the double-press exit.
                if (fragment instanceof AlexaSignOutFragment) {
                    ((AlexaSignOutFragment) fragment).goBack();
                } else if (fragment instanceof PoweredOnFragment) {
                    ((PoweredOnFragment) fragment).goBack();
                } else if (fragment instanceof AccountFragment) {
                    ((AccountFragment) fragment).goBack();
                } else if (fragment instanceof TroubleConnectFragment) {
                    ((TroubleConnectFragment) fragment).goBack();
                } else if (fragment instanceof ConnectStepFragment) {
                    ((ConnectStepFragment) fragment).goBack();
                } else if (fragment instanceof DeviceSelectFragment) {
                    ((DeviceSelectFragment) fragment).goBack();
                } else if (fragment instanceof ConnectStep2Fragment) {
                    ((ConnectStep2Fragment) fragment).goBack();
                } else if (!(fragment instanceof LoginFragment)) {
                    long time = System.currentTimeMillis();
                    // For example, a first press at time t stores t and shows the toast. A second
                    // press at t + 1500 ms is within 2000 ms and exits, while one at t + 2500 ms
                    // counts as a new first press.
                    if (time - lastBackPressTime <= (2 * 1000)) {
                        lastBackPressTime = 0;
                        WAApplication.instance.releaseResources();
                        WAApplication.instance.exitApp();
                        return true;
                    } else {
                        lastBackPressTime = time;
                        WAApplication.instance.showToast(this, true, getString(R.string.app_exit_twice_clicked));
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
