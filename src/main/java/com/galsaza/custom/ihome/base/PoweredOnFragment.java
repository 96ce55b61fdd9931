/*
 * Shows the powered-on step with the name of the connected Wi-Fi network, and its button leads to
 * WifiSetupFragment. A Wi-Fi state receiver is registered only between onResume and onPause. When
 * it sees Wi-Fi enabled, it reads the current connection and writes the SSID, without quotes, to
 * ssidText. ssidText changes only through that receiver.
 */
package com.galsaza.custom.ihome.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.storage2.WifiPasswordStore;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class PoweredOnFragment extends BaseFragment {
    private View rootView;
    private Button setupButton;
    private TextView ssidText;

    private String ssid = null;
    private WifiPasswordStore ssidResolver = null;
    private IntentFilter wifiFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wifiFilter = new IntentFilter();
        // This action is a sticky broadcast, so registering in onResume delivers the current Wi-Fi
        // state at once and the SSID label fills in without waiting for a change.
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        ssidResolver = new WifiPasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, but views and listeners are bound again on each
        // call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_powered_on, null);
        }
        bindViews();
        bindListeners();
        setBackIcon(rootView, R.drawable.global_back1_ihome);

        return rootView;
    }

    private void bindViews() {
        setupButton = (Button) rootView.findViewById(R.id.btn_setup_wifi);
        ssidText = (TextView) rootView.findViewById(R.id.tv_ssid);
    }

    private void bindListeners() {
        View imgBtn = (View) rootView.findViewById(R.id.btn_ezlink_pre);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        setupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentHelper.replaceFragment(getActivity(),
                        R.id.vfrag,
                        new WifiSetupFragment(),
                        true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the unregister in onPause, because unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        getActivity().registerReceiver(wifiReceiver, wifiFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(wifiReceiver);
    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (context == null)
                return;
            // Only WIFI_STATE_ENABLED updates the label; other states leave the last shown SSID in
            // place.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    WifiInfo wifiInfo = WifiUtils.getConnectionInfo();
                    if (wifiInfo == null)
                        return;
                    ssid = wifiInfo.getSSID();
                    if (ssid == null) return;
                    ssidResolver.getPassword(ssid);
                    // WifiInfo reports UTF-8 SSIDs wrapped in double quotes, and stripQuotes
                    // removes them for display.
                    String formattedSsid = com.galsaza.app.WAApplication.stripQuotes(ssid);
                    ssidText.setText(formattedSsid);
                    break;
                default:
                    break;
            }
        }
    };
}
