/*
 * Shows the troubleshooting page for when no device is found. A button restarts setup at
 * PoweredOnFragment, and a feedback link opens SendDebugLogFragment. While resumed, the page
 * listens for Wi-Fi state broadcasts. When Wi-Fi becomes enabled, it reads the current connection,
 * looks the SSID up in WifiPasswordStore and shows the SSID without quotes. The receiver is
 * registered in onResume and unregistered in onPause, so broadcasts are handled only while the
 * page is in front.
 */
package com.galsaza.custom.ihome.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.storage2.WifiPasswordStore;
import com.galsaza.utils.HtmlUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class TroubleConnectFragment extends BaseFragment {
    private View rootView;

    private Button addDeviceButton = null;
    private TextView feedbackText = null;
    private TextView ssidText;

    private String ssid = null;
    private String ssidLabel = "";

    private WifiPasswordStore wifiNameHelper = null;

    private IntentFilter wifiFilter;

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(context == null || intent == null)
                return;
            // A missing extra falls back to 0, which is not WIFI_STATE_ENABLED, so nothing is
            // updated.
            int current = intent.getIntExtra("wifi_state", 0);
            if (current == WifiManager.WIFI_STATE_ENABLED) {
                WifiInfo connectionInfo = WifiUtils.getConnectionInfo();
                if (connectionInfo == null) return;
                // getSSID returns a UTF-8 name wrapped in double quotes. The store lookup uses
                // that raw value, and only the displayed text goes through stripQuotes.
                ssid = connectionInfo.getSSID();
                if (ssid == null) return;
                ssidLabel = wifiNameHelper.getPassword(ssid);
                ssid = WAApplication.stripQuotes(ssid);
                if (ssidText != null)
                    ssidText.setText(ssid);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter and store are built once per fragment instance, before onResume first
        // registers the receiver with them.
        wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiNameHelper = new WifiPasswordStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_trouble_connect, null);
        }

        // initViews and bindListeners run on every onCreateView, even when the cached view is
        // reused, so the feedback text is rebuilt each time.
        initViews();
        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_not_search_device_title));
        bindListeners();

        return rootView;
    }

    private void initViews() {
        addDeviceButton = (Button) rootView.findViewById(R.id.btn_dev_add);

        feedbackText = (TextView) rootView.findViewById(R.id.tv_feedback);
        // The feedback link's text is HTML from HtmlUtils, rendered into styled text by
        // Html.fromHtml.
        feedbackText.setText(Html.fromHtml(HtmlUtils.getFeedbackHtml()));
        ssidText = (TextView) rootView.findViewById(R.id.tv_ssid);
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                }
        );


        addDeviceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new PoweredOnFragment(), true);
            }
        });


        feedbackText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            FragmentHelper.replaceFragment(getActivity(), R.id.vfrag,
                    new com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment(), true);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering and unregistering must stay paired across onResume and onPause, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(wifiStateReceiver, wifiFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
