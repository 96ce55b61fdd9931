/*
 * Lets the user choose the Wi-Fi network that the selected speaker should join, and then follows
 * the phone and speaker onto that network. Each time the page is resumed or pulled down,
 * refreshWifiList reads the device's current ESSID and its scanned access-point list, sorts the
 * list and installs a new adapter. Tapping an entry goes to onWifiSelected, which asks for a
 * password when needed. connectDevice then sends the network to the device, and pollPhoneConnect
 * moves the phone onto the same SSID. The shared WAApplication.instance.selectedDevice is read
 * throughout and is replaced once the device reappears on the new network.
 */
package com.galsaza.custom.ihome.base;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galsaza.api.DeviceApConfigurator;
import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.WifiListAdapter;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceManager;
import com.galsaza.storage2.WifiPasswordStore;
import com.galsaza.utils.StatusBarHelper;
import com.galsaza.utils.WifiConnectionMonitor;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiNameFormatter;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.dlg.PasswordDialog2;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.RefreshLayout;
import com.wiimusoftapsdklibrary.WifiSecurityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LinkConnectNetworkFragment extends BaseFragment {
    private View rootView = null;
    private Button speakerNameButton;
    public RefreshLayout refreshLayout;

    private ListView listView = null;
    private WifiListAdapter listAdapter;
    /**
     * True while a pull-to-refresh is running, so refreshWifiList does not also show the blocking
     * loading dialog; refreshHandler sets it back to false.
     */
    private boolean refreshing = false;

    /**
     * Set from the selected device's uuid in onWifiSelected.
     */
    String deviceId = "";
    DeviceItem device = null;
    /**
     * Handler created with the fragment, used to run delayed work and to bring Timer-thread
     * results back to its looper.
     */
    private Handler handler = new Handler();

    private WifiPasswordStore passwordStore;
    private WifiConnectionMonitor wifiUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, but initViews and bindListeners still run on
        // every onCreateView, so views are looked up and listeners attached again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_link_connect_network, null);
        }
        initViews();
        bindListeners();

        setBackIcon(rootView, R.drawable.global_back1_ihome);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_ezlink_txt_025));
        return rootView;
    }

    private void initViews() {
        speakerNameButton = (Button) rootView.findViewById(R.id.btn_name_speaker);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        passwordStore = new WifiPasswordStore(getActivity());
        wifiUtils = new WifiConnectionMonitor(getActivity());
        StatusBarHelper.apply(getActivity());
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                // Waits 500 ms before fetching, and passes false so only the swipe spinner shows,
                // not the loading dialog.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshWifiList(false);
                    }
                }, 500);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the entry from the adapter currently attached to the list, which holds the
                // sorted array, so the position matches what the user sees.
                DeviceInfo wifi = (DeviceInfo) ((WifiListAdapter) listView.getAdapter()).getWifiList().get(position);
                onWifiSelected(wifi, getActivity());
            }
        });

        speakerNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new RenameFragment(), true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes true so the first load, when no swipe is active, shows the loading dialog.
        refreshWifiList(true);
    }

    /**
     * Ends any refresh, whether it succeeded or failed: it clears the refreshing flag and stops
     * the swipe spinner. It runs on the looper of the thread that created the fragment, so
     * callbacks can post to it from any thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshing = false;

            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        }
    };


    /**
     * Runs two device requests in a chain: the property request gives the ESSID the device is on
     * now, then the AP list request gives the networks it can see. With no selected device it only
     * hides the loading dialog and returns, leaving any swipe spinner running.
     */
    private void refreshWifiList(boolean loading) {
        if (!refreshing && loading) {
            WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.Please_wait));
        }
        if (WAApplication.instance.selectedDevice == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }
        DeviceApi.getDeviceProperty(WAApplication.instance.selectedDevice, new DeviceApi.PropertyCallback() {
            @Override
            public void onProperty(String uuid, DeviceProperty property) {
                final String connectedWifi = WifiNameFormatter.format(property.essid);
                DeviceApi.getApList(WAApplication.instance.selectedDevice, new DeviceApi.ApListCallback() {
                    // Lives in the callback object that is reused for retries, so the count
                    // carries across attempts.
                    private int attemptCount = 0;

                    @Override
                    public void onApList(String uuid, List<DeviceInfo> wifiList) {
                        // A success resets the retry budget for this callback.
                        attemptCount = 0;
                        refreshHandler.sendEmptyMessage(0);
                        listAdapter = new WifiListAdapter(getActivity());

                        boolean deviceHasPresentedInList = false;
                        // Compares names only after both pass through WifiNameFormatter, so the
                        // device's ESSID and the scanned SSIDs are matched in the same form.
                        for (int index = 0; index < wifiList.size(); index++) {
                            final DeviceInfo info = wifiList.get(index);
                            String apName = WifiNameFormatter.format(info.ssid);
                            if (connectedWifi.equals(apName)) {
                                deviceHasPresentedInList = true;
                                break;
                            }
                        }

                        // The network the device is on goes first when the scan missed it
                        if (!deviceHasPresentedInList) {
                            if (connectedWifi != null && connectedWifi.length() > 0) {
                                DeviceInfo newApInfo = new DeviceInfo();
                                newApInfo.ssid = connectedWifi;
                                newApInfo.bssid = "";
                                newApInfo.rssi = 100;
                                newApInfo.channel = 1;
                                newApInfo.auth = "OPEN";
                                newApInfo.encryption = "";
                                wifiList.add(0, newApInfo);
                            }
                        }

                        List<DeviceInfo> _list = new ArrayList<DeviceInfo>();
                        for (int i = 0; i < wifiList.size(); i++) {
                            final DeviceInfo info = wifiList.get(i);
                            WifiNameFormatter.format(wifiList.get(i).ssid);
                            String bssid = wifiList.get(i).bssid;
                            if (StringUtils.isEmpty(bssid)
                                    || bssid.startsWith("")
                                    || bssid.startsWith("")
                                    || bssid.startsWith("")
                                    || bssid.startsWith("0:25:92"))
                                continue;
                            _list.add(info);
                        }

                        // Sort by signal strength, then by SSID, both descending
                        DeviceInfo currentWifi = null;
                        // Selection-style exchange sort in place: each position i is compared with
                        // every later j and swapped when j should come first. For example, rssi
                        // values 40, 70, 70 with SSIDs "a", "b", "c" end up as 70 "c", 70 "b", 40
                        // "a".
                        DeviceInfo _infos[] = (DeviceInfo[]) _list.toArray(new DeviceInfo[0]);
                        for (int i = 0; i < _infos.length; i++) {
                            for (int j = i; j <= _infos.length - 1; j++) {
                                if (_infos[i].rssi < _infos[j].rssi) {
                                    currentWifi = _infos[i];
                                    _infos[i] = _infos[j];
                                    _infos[j] = currentWifi;
                                } else if (_infos[i].rssi == _infos[j].rssi && _infos[i].ssid.compareTo(_infos[j].ssid) < 0) {
                                    currentWifi = _infos[j];
                                    _infos[j] = _infos[i];
                                    _infos[i] = currentWifi;
                                }
                            }
                        }

                        // A fresh adapter is built on every refresh, and the device's current
                        // network is passed in so the adapter can mark it.
                        listAdapter.setWifiList(Arrays.asList(_infos));
                        listAdapter.setCurrentSsid(connectedWifi);

                        ((Activity) listView.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setAdapter is posted to the UI thread, because list views must
                                // be changed only there.
                                listView.setAdapter(listAdapter);
                            }
                        });
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Retry a few times before giving up
                        if (attemptCount <= 3) {
                            attemptCount++;
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {}
                            DeviceApi.getApList(WAApplication.instance.selectedDevice, this);
                            return;
                        }
                        refreshHandler.sendEmptyMessage(0);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                refreshHandler.sendEmptyMessage(0);
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });

    }


    /**
     * Networks whose encryption is exactly "NONE" connect at once with an empty password. Any
     * other value opens a password dialog, filled in advance with the password last saved for that
     * formatted SSID.
     */
    private void onWifiSelected(final DeviceInfo info, final Activity activity) {
        final boolean _b = !info.encryption.equals("NONE");
        final DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        deviceId = selectedDevice.uuid;

        if (_b) {
            final String ssid = WifiNameFormatter.format(info.ssid);
            String lastPassword = passwordStore.getPassword(ssid);

            if (lastPassword == null) {
                lastPassword = "";
            }
            final PasswordDialog2 dialog = new PasswordDialog2(activity, lastPassword, selectedDevice.name);
            dialog.setMessage(getString(R.string.connectap) + ":\n\n" + getString(R.string.Please_enter) + " " + ssid + getString(R.string.wifi_link_appwd_inputer_end));
            dialog.setListener(new PasswordDialog2.PasswordDialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(boolean isChecked, String password) {
                    // Any password shorter than 5 characters, null and empty included, only shows
                    // an error toast. Nothing is saved or sent, and the dialog closes either way,
                    // so the user must tap the network again.
                    if (password == null || password.length() == 0 || password.length() < 5) {
                        WAApplication.instance.showToast(activity, true, getString(R.string.ap_pwd_error));
                    } else {
                        // The password is stored before the request is sent, so it is offered
                        // again next time even if the connection fails.
                        passwordStore.savePassword(ssid, password);
                        connectDevice(info, password);
                    }
                    dialog.dismiss();
                }

            });
            dialog.show();
        } else {
            connectDevice(info, "");
        }

    }

    /**
     * Keeps the loading dialog up from the request through polling. The uuid is captured now
     * because selectedDevice is replaced later in pollPhoneConnect, and the device is then found
     * again by this uuid.
     */
    private void connectDevice(final DeviceInfo info, final String password) {
        WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.ap_config_going));
        final String deviceUuid = WAApplication.instance.selectedDevice.uuid;

        Log.i("MUZO-UI", "connectAp " + deviceUuid + " " + WAApplication.instance.selectedDevice.ip);
        DeviceApConfigurator.connectAp(WAApplication.instance.selectedDevice, info, password, new NoOpCallback() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
                // On failure the dialog is hidden and the same message is also shown as a toast;
                // no polling starts.
                WAApplication.instance.showLoading(getActivity(), false, WAApplication.instance.getString(R.string.ezlink_config_wifi_rollback_failure));
                WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.ezlink_config_wifi_rollback_failure));
            }

            @Override
            public void onSuccess(HttpResponse2 httpResponse2) {
                super.onSuccess(httpResponse2);

                // Waits 5 s after the device accepts the request before polling the phone's
                // connection.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pollPhoneConnect(deviceUuid, info, password);
                    }
                }, 5000);
            }
        });
    }

    /**
     * Polls on a Timer thread, first after 3 s and then every 4 s. Counted from connectDevice's
     * success, the first check comes about 8 s later, and polling gives up 60 s after this method
     * starts. Each tick either stops, reports a match, or tries once more to join the SSID with
     * the same password the device was given.
     */
    private void pollPhoneConnect(final String deviceUuid, final DeviceInfo info, final String password) {
        Log.i("MUZO-UI", "phoneConnectAp " + deviceUuid);

        final String ssid = WifiNameFormatter.format(info.ssid);
        final WifiConnector conn = new WifiConnector(WAApplication.instance);
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        // Moves the phone onto the same network and waits until the device shows up there
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Once the page is left there is nothing to wait for.
                if (getActivity() == null) {
                    timer.cancel();
                    return;
                }
                // After 60 s without success the dialog is hidden, a toast is shown and the back
                // stack is popped. The pop is posted through handler because fragment transactions
                // must not run on the Timer thread.
                if (System.currentTimeMillis() - startTime > 1000 * 60) {
                    timer.cancel();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, getActivity().getString(R.string.wifi_switch_forbidden));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    });
                    return;
                }
                // The phone being on the SSID is not enough: the timer keeps running until
                // DeviceManager also knows the device uuid. Until then, each tick returns early
                // here without trying to reconnect.
                boolean isConnected = WifiConnectionMonitor.isConnectedTo(getActivity().getApplication(), ssid);
                if (isConnected) {
                    Log.i("MUZO-UI", "isConnected2SSID: " + ssid + " " + deviceUuid);
                    DeviceItem selectedDevice = DeviceManager.getInstance().findDevice(deviceUuid);
                    if (selectedDevice != null) {
                        timer.cancel();
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        // The device object that DeviceManager found on the new network replaces
                        // the shared selection, so later requests use its current address.
                        WAApplication.instance.selectedDevice = selectedDevice;
                        Log.i("MUZO-UI", "device id = " + selectedDevice.uuid + " , device ip = " + selectedDevice.ip + " , device uart_port = " + selectedDevice.status.uartPort);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Marks the new SSID as current in the list that is already shown,
                                // without fetching the list again.
                                listAdapter.setCurrentSsid(ssid);
                                listAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    return;
                }

                // A saved phone configuration for the SSID is reused. If none exists, one is built
                // from the matching scan result and its security type. When the scan has no such
                // SSID, this tick does nothing and the next tick tries again.
                WifiConfiguration existing = WifiSecurityUtils.findConfiguration(WAApplication.instance, ssid);
                if (existing == null) {
                    ScanResult scanResult = wifiUtils.findScanResult(ssid);
                    if (scanResult != null) {
                        int securityIndex = WifiSecurityUtils.getSecurity(scanResult);
                        WifiConfiguration configuration = conn.buildConfiguration(ssid, password, securityIndex);
                        conn.connect(configuration);
                    }
                } else {
                    conn.connectExisting(existing);
                }
            }
        }, 3000, 4000);
    }
}
