/*
 * Step three of setup: the user joins the speaker's own Wi-Fi network, and the screen then finds
 * the matching speaker. Each onResume first shows either the Wi-Fi panel or the location panel. If
 * the phone is on the speaker's access point, it builds a placeholder selectedDevice from the
 * phone's IP and the current SSID. startSpeakerSearch then polls DeviceManager every 2 s, for up
 * to 15 s, for a device whose SSID matches. On a match it swaps that device into the global
 * selection and opens step four. step4Opened and searchTimer are shared between onResume, onPause
 * and the timer thread.
 */
package com.galsaza.custom.ihome.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.data.SpeakerItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 连接到Speaker
 */
public class ConnectStep3Fragment extends BaseFragment {

    private View rootView;
    private TextView statusText;
    private ImageView ssidImage;
    private Button wifiSettingsButton;
    private Button gpsSettingsButton;

    private SpeakerItem device;

    /**
     * Holds the running search timer so that onPause, or a new search, can cancel it. It is null
     * when no search is running.
     */
    private Timer searchTimer;

    /** Set once step 4 is opened, so coming back from it stays here; cleared for the Wi-Fi settings. */
    private boolean step4Opened = false;

    public void setDevice(SpeakerItem device) {
        this.device = device;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_connect_step3, null);
            initViews();

            this.setBackIcon(rootView, R.drawable.global_back1_ihome);
            this.setBackVisible(rootView, true);
            this.setTitle(rootView, WAApplication.instance.getString(R.string.ihome_ezlink_txt_008));

            bindListeners();
        }

        return rootView;
    }

    private void initViews() {
        statusText = (TextView)rootView.findViewById(R.id.tv_hint);
        ssidImage = (ImageView)rootView.findViewById(R.id.img_ssid);
        wifiSettingsButton = (Button)rootView.findViewById(R.id.btn_wifi);
        gpsSettingsButton = (Button)rootView.findViewById(R.id.btn_gps);
        
        TextViewUtils.setText(wifiSettingsButton, getString(R.string.GO_TO_WI_FI_SETTINGS));
        TextViewUtils.setText(gpsSettingsButton, "TURN ON GPS");

        // Type 1 and type 0 each get their own image and instruction text. A null device, or any
        // other type, keeps what the layout sets.
        if (device != null && device.getType() == 1) {
            ssidImage.setImageResource(R.drawable.setup_004);
            statusText.setText(WAApplication.resources.getString(R.string.Tap__Go_to_Wi_Fi_settings__and_then_choose_the_network_named_CAV5_Speaker));
        } else if (device != null && device.getType() == 0){
            ssidImage.setImageResource(R.drawable.setup_003);
            statusText.setText(WAApplication.resources.getString(R.string.Tap__Go_to_Wi_Fi_settings__and_then_choose_the_network));
        }
    }

    private void bindListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared so that when the user comes back from the system Wi-Fi
                // settings, onResume searches again.
                step4Opened = false;
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
        
        gpsSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The location state is refreshed before the Wi-Fi check, so the panels and title match it
        // even when the phone is already on the speaker network.
        boolean gpsEnable = refreshGpsState();

        // 连接到音箱的wifi
        if (WifiUtils.isSpeakerApConnected()) {
            // When step four has already been opened from here, returning to this screen does not
            // rebuild the selection or start another search.
            if (step4Opened) return;
            // A fresh DeviceItem replaces the global selection. Only ip, ssid and name are filled,
            // and ssid is the key the search matches on.
            WAApplication.instance.selectedDevice = new DeviceItem();
            
            String ip = DeviceUtils.getIpAddress(getActivity());
            WAApplication.instance.selectedDevice.ip = ip;

            // WifiInfo.getSSID can return the name wrapped in double quotes, so the quotes are
            // removed before it is stored and compared. The device SSIDs are stripped the same way
            // later.
            String ssid = WAApplication.stripQuotes(WifiUtils.getConnectionInfo().getSSID());
            WAApplication.instance.selectedDevice.ssid = ssid;
            WAApplication.instance.selectedDevice.name = ssid;

            startSpeakerSearch();
        }else if(!gpsEnable){
        	Toast.makeText(getContext(), "Please Turn On GPS.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is cancelled and the loading dialog hidden only when a search was running.
        // searchTimer is set to null so a later onPause does nothing.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    private void startSpeakerSearch() {
    	WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
        // start is captured once, and every tick measures its 15 s timeout from this moment.
        final long start = System.currentTimeMillis();
        // Any earlier timer is cancelled, so only one search polls at a time.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        // The task holds its own Timer in t, so it cancels the timer it runs on even after
        // searchTimer has been replaced or set to null.
        final Timer t = new Timer();
        searchTimer = t;
        
        // The zero delay and 2000 ms period give ticks at about 0, 2, 4 … 14 s, which poll. The
        // tick at about 16 s finds more than 15000 ms gone, hides the loading dialog and shows the
        // offline message.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
            	if((System.currentTimeMillis() - start) > 15 * 1000){
            		t.cancel();
            		WAApplication.instance.showLoading(getActivity(), false, null);
            		String message = WAApplication.instance.getString(R.string.ezlink_config_wifi_offline);
            		WAApplication.instance.showToast(getActivity(), true, message);
            		return;
            	}
               List<DeviceItem> lst = DeviceManager.getInstance().getDevices();

                // An empty or null device list is not a failure: the tick just waits for the next
                // one.
                if (lst == null || lst.size() <= 0) {
                    return;
                }

                for (DeviceItem item : lst) {
                    String ssid = WAApplication.stripQuotes(item.ssid);

                    // Discovered devices are matched to the placeholder by SSID, with quotes
                    // removed from both sides.
                    if (WAApplication.instance.selectedDevice.ssid.equals(ssid)) {
                        // The discovered item replaces the placeholder, so step four queries the
                        // real device.
                        WAApplication.instance.selectedDevice = item;

                        t.cancel();
                        WAApplication.instance.showLoading(getActivity(), false, null);

                        // The fragment can be detached while the timer thread runs. In that case
                        // nothing is opened.
                        if (getActivity() == null) {
                            return;
                        }

                        // The TimerTask runs on the Timer's background thread, so the fragment
                        // change is posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is set before step four replaces this screen, so the
                                // onResume after coming back returns early.
                                step4Opened = true;
                                ConnectStep4Fragment f = new ConnectStep4Fragment();
                                // Step four gets the SpeakerItem from step two. The discovered
                                // DeviceItem travels only through
                                // WAApplication.instance.selectedDevice.
                                f.setDevice(device);
                                FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, f, true);
                            }
                        });
                    }
                }
            }
        }, 0, 2000);
    }
    
    /**
     * Uses isLocationEnabled to show either the select panel with the Wi-Fi button or the GPS
     * panel with the location button, and sets a matching title. It returns the location state for
     * onResume.
     */
    private boolean refreshGpsState(){
    	boolean ret = isLocationEnabled(getActivity());
    	View ll_select = rootView.findViewById(R.id.ll_select);
    	View ll_gps = rootView.findViewById(R.id.ll_gps);
    	
		if(ret){
			ll_select.setVisibility(View.VISIBLE);
			ll_gps.setVisibility(View.GONE);
			wifiSettingsButton.setVisibility(View.VISIBLE);
			gpsSettingsButton.setVisibility(View.GONE);
	    	
	    	this.setTitle(rootView, WAApplication.instance.getString(R.string.ihome_ezlink_txt_008));
		}else{
			ll_select.setVisibility(View.GONE);
			ll_gps.setVisibility(View.VISIBLE);
			wifiSettingsButton.setVisibility(View.GONE);
			gpsSettingsButton.setVisibility(View.VISIBLE);
	    	
	    	this.setTitle(rootView, "TURN ON GPS");
		}
		return ret;
    }
}
