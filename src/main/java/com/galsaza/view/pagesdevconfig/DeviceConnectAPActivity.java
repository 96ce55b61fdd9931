/*
 * Lets the user pick a Wi-Fi access point for the currently selected device to join, then drives
 * the device configuration and the phone's reconnection. On resume, loadApList asks the device for
 * its properties and then its scan list, filters and sorts the results, and shows them with the
 * device's current network marked. Tapping an entry goes through connectToAp, which asks for a
 * password unless encryption is "NONE", and then configureDevice sends the request and checks the
 * phone's Wi-Fi two seconds later. If the phone is not on the chosen network it tries to join it,
 * falling back to the device's own network; finishIfConfigured closes the screen only while the
 * static headerVisible flag is set.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.api.DeviceApConfigurator;
import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.adapter.ApListAdapter;
import com.galsaza.storage2.WifiPasswordStore;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.StatusBarHelper;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.WifiConnectionMonitor;
import com.galsaza.utils.WifiNameFormatter;
import com.galsaza.view.dlg.PasswordDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceConnectAPActivity extends Activity {
	
	RelativeLayout headerLayout;
	
	ListView deviceList;
	
	TextView deviceNameHint;
	
	/**
	 * Created during field initialization, so it posts to the looper of the thread that constructs
	 * the activity; onResume clears everything queued on it.
	 */
	Handler handler = new Handler();
	
	com.galsaza.storage2.WifiPasswordStore passwordStore;
	
	WifiConnectionMonitor wifiMonitor;
	
	ImageView backButton;
	
	Button refreshButton;
	/**
	 * Static, so its value is shared by every instance and outlives a single launch; it decides
	 * both header visibility and whether finishIfConfigured closes the screen.
	 */
	public static boolean headerVisible = false;
	ApListAdapter adapter;
	
	DeviceProperty deviceProperty;
	
	/**
	 * initViews must run before bindListeners, because the listeners are attached to the views it
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wifi_config_ap);
		initViews();
		bindListeners();
		initManagers();
	}
	
	public void initViews() {
		deviceList = (ListView) findViewById(R.id.vlist);
		deviceNameHint = (TextView) findViewById(R.id.vdevice_select_namedhint);
		refreshButton = (Button) findViewById(R.id.device_add_refresh);
		headerLayout = (RelativeLayout) findViewById(R.id.vheader);
		backButton = (ImageView) findViewById(R.id.vback);
		
		if(headerVisible){
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			headerLayout.setVisibility(View.GONE);
		}
	}
	
	public void bindListeners() {
		
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped position indexes the adapter's item list, which loadApList fills in
				// sorted order.
				DeviceInfo info = (DeviceInfo) ((ApListAdapter)deviceList.getAdapter()).getItems().get(position);
				connectToAp(info, DeviceConnectAPActivity.this);
			}
		});
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadApList();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void initManagers() {
		passwordStore = new WifiPasswordStore(this);
		wifiMonitor = new WifiConnectionMonitor(this);
		StatusBarHelper.apply(this);
	}
	
	private  void connectToAp(final DeviceInfo info, final Activity activity) {

		// Any value other than exactly "NONE", including an empty string, requires a password;
		// encryption must be non-null here.
		boolean isPasswordRequired = ! info.encryption.equals("NONE");
		
		final DeviceItem device = WAApplication.instance.selectedDevice;
		
		if (isPasswordRequired) {

			final String ssid = WifiNameFormatter.format(info.ssid);
			String password = passwordStore.getPassword(ssid);
			// A missing stored password becomes an empty prefill instead of null.
			password = (password == null ? "" : password);

			final PasswordDialog2 passwordDialog = new PasswordDialog2(this, password, device.ssid);
			passwordDialog.setMessage(getString(R.string.connectap) + ":\n\n" + getString(R.string.wifi_link_appwd_inputer) + ssid + getString(R.string.wifi_link_appwd_inputer_end));
			passwordDialog.setListener(new PasswordDialog2.PasswordDialogListener() {
				
				@Override
				public void onConfirm(boolean isRemPw, String pwd) {
					// Passwords shorter than five characters are rejected, e.g. "abcd" shows the
					// error toast and nothing is sent or saved.
					if (pwd == null || pwd.length() == 0 || pwd.length() < 5) {
						WAApplication.instance.showToast(activity, true, getString(R.string.ap_pwd_error));
					} else {
						passwordStore.savePassword(ssid, pwd);
	
						configureDevice(info, pwd);
					}
					// The dialog closes in both branches, so after a rejected password the user
					// must tap the entry again.
					passwordDialog.dismiss();
				}
				
				@Override
				public void onCancel() {
					passwordDialog.dismiss();
				}
			});

			passwordDialog.show();
		
		} else {
			configureDevice(info, "");
		}
	}
	
	private  void configureDevice(final DeviceInfo info,final String pwd) {

		WAApplication.instance.showLoading(this, true, getString(R.string.ap_config_going));
		
		// No callback is passed, so the outcome is not reported back; the fixed 2000 ms delay
		// below stands in for waiting on it.
		DeviceApConfigurator.connectAp(WAApplication.instance.selectedDevice,info, pwd, null);
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {	
				WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
				
				final String ssid = WifiNameFormatter.format(info.ssid);
				// Success is judged only by whether the phone itself is now on the formatted
				// network name.
				if (WifiConnectionMonitor.isConnectedTo(getApplication(), ssid)) {
					WAApplication.instance.showToast(DeviceConnectAPActivity.this, true, getString(R.string.ap_config_ok));

					finishIfConfigured();
				
				} else {
					String str = WAApplication.instance.getString(R.string.wifi_switch_to_start) + "\n" + ssid + ", " + WAApplication.instance.getString(R.string.wifi_switch_to_end);
					// The short hint drops the network name and keeps only the closing text.
					if (NetworkUtils.useShortWifiHint()) {
						str = WAApplication.instance.getString(R.string.wifi_switch_to_end);
					}
					WAApplication.instance.showLoading(DeviceConnectAPActivity.this, true, str);

					// Joining the target network is tried without reconnecting; monitorListener
					// decides what happens on timeout or failure.
					wifiMonitor.setReconnect(false);
					wifiMonitor.setListener(DeviceConnectAPActivity.this.monitorListener);
					
					// A throwaway item carrying only the formatted name is enough for the monitor
					// to join the target network.
					DeviceItem deviceItem = new DeviceItem();
					deviceItem.name = ssid;
					deviceItem.ssid = ssid;
					
					wifiMonitor.connect(deviceItem);
				}
			}
		}, 2000);
	}

	/**
	 * Posting through the handler runs the switch on its looper thread whichever thread the
	 * monitor callback arrives on.
	 */
	private void switchToDeviceWifi() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				DeviceItem deviceItem = WAApplication.instance.selectedDevice;
				
				String str = WAApplication.instance.getString(R.string.wifi_switch_to_start) + "\n" + deviceItem.ssid + ", " + WAApplication.instance.getString(R.string.wifi_switch_to_end);
				WAApplication.instance.showLoading(DeviceConnectAPActivity.this, true, str);

				// Unlike the first attempt, reconnect is enabled and fallbackListener ends the
				// flow whatever happens.
				wifiMonitor.setReconnect(true);
				wifiMonitor.setListener(fallbackListener);
				wifiMonitor.connect(deviceItem);
			}
		});
	}
	
	/**
	 * With the header hidden, the screen stays open after any outcome.
	 */
	private void finishIfConfigured() {
		if (headerVisible) {
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		}
	}
	
	/**
	 * Any failure to reach the chosen network falls back to rejoining the device's own network.
	 */
	private WifiConnectionMonitor.WifiStateListener monitorListener = new WifiConnectionMonitor.WifiStateListener() {
		
		@Override
		public void onTimeout(DeviceItem deviceItem) {
			switchToDeviceWifi();
		}
		
		@Override
		public void onFailed(DeviceItem deviceItem) {
			switchToDeviceWifi();
		}
		
		@Override
		public void onConnected(DeviceItem deviceItem) {
			finishIfConfigured();
		}
		
	};
	
	/**
	 * Every outcome ends in finishIfConfigured, so there is no second fallback.
	 */
	private WifiConnectionMonitor.WifiStateListener fallbackListener = new WifiConnectionMonitor.WifiStateListener() {
		
		@Override
		public void onTimeout(DeviceItem deviceItem) {
			finishIfConfigured();
		}
		
		@Override
		public void onFailed(DeviceItem deviceItem) {
			finishIfConfigured();
		}
		
		@Override
		public void onConnected(DeviceItem deviceItem) {
			finishIfConfigured();
		}
	};
	
	  /**
	   * Only hides the loading indicator; onResume removes it from the handler before reloading.
	   */
	  Runnable timeoutTask = new Runnable() {
	        @Override
	        public void run() {
	        	WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
	        }
	    };
	 
	private void showLinkedSsid(final String ssid){
		
		// Runs on the UI thread because it is called from inside the property callback.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (ssid == null || ssid.equals("")) {
					deviceNameHint.setText(getString(R.string.wifi_link_none));
				} else {
					
					deviceNameHint.setText(getString(R.string.wifi_link_ok) + " " + ssid);
				}
			}
		});
		
	}
	
	private void loadApList() {

		WAApplication.instance.showLoading(this, true, getString(R.string.pleasewait));
		
		deviceNameHint.setText("");
		// An empty adapter clears the previous list while the new one loads.
		deviceList.setAdapter(new ApListAdapter(this));
		
		DeviceApi.getDeviceProperty(WAApplication.instance.selectedDevice, new DeviceApi.PropertyCallback() {

			@Override
			public void onProperty(String aIP, DeviceProperty aInfo) {

				deviceProperty = aInfo;
				System.out.println("deviceProperty:" +aInfo);
				
				// The raw name is kept for comparison with scan results, whose ssids are
				// unformatted; only the display uses the formatted form.
				final String rawSsid = aInfo.essid;
				String ssid = WifiNameFormatter.format(rawSsid);
				
				showLinkedSsid(ssid);

				DeviceApi.getApList(WAApplication.instance.selectedDevice, new DeviceApi.ApListCallback() {
					
					@Override
					public void onApList(String aIP, List<DeviceInfo> list) {
						
						adapter = new ApListAdapter(DeviceConnectAPActivity.this);
						
						System.out.println("aplist:"+aIP);
						boolean isLinkedSsidIncluded = false;
						for (int i = 0; i < list.size(); i++) {
							if (rawSsid == null || rawSsid.length() <= 0) {
								continue;
							}
							if (rawSsid.equals(list.get(i).ssid)) {
								isLinkedSsidIncluded = true;
								break;
							}
						}
						
						// When the device's current network is missing from the scan, a
						// placeholder with rssi 100 is added so it normally sorts near the top;
						// its empty encryption is not "NONE", so tapping it asks for a password.
						if (!isLinkedSsidIncluded && rawSsid != null && rawSsid.length() > 0) {
							DeviceInfo deviceInfo = new DeviceInfo();
							deviceInfo.ssid = rawSsid;
							deviceInfo.bssid = "00:00:00:00:00:01";
							deviceInfo.rssi = 100;
							deviceInfo.channel = 1;
							deviceInfo.auth = "OPEN";
							deviceInfo.encryption = "";
							list.add(deviceInfo);
						}
						
		                //filter out empty names and excluded addresses
		                DeviceInfo[] items;
		                List<DeviceInfo> listNew = new ArrayList<DeviceInfo>();
		                   
		                for (int i = 0; i < list.size(); i++) {
		                	DeviceInfo deviceInfo = list.get(i);
		                	// Drops entries with an empty name, a name containing a colon, or a
		                	// bssid or name starting with one of the listed prefixes.
		                	if (!deviceInfo.ssid.equals("")
		                		&& !deviceInfo.ssid.contains(":")
		                		&& !deviceInfo.bssid.startsWith("00:22:6c")
		                		&& !deviceInfo.bssid.startsWith("00:25:92")
		                		&& !deviceInfo.ssid.toLowerCase().trim().startsWith("0:22:6c")
		                		&& !deviceInfo.ssid.toLowerCase().trim().startsWith("0:25:92")) {
		                		listNew.add(deviceInfo);
		                	}
		                }
		                items = listNew.toArray(new DeviceInfo[0]);
		             
		                //sort by signal
		    
		                for (int i = 0; i < items.length; i++) {
		                	for (int j = i; j <= items.length  - 1; j++) {
								if (items[i].rssi < items[j].rssi) {
									DeviceInfo teminfo = items[i];
									items[i] = items[j];
									items[j] = teminfo;
									
								} else if (items[i].rssi == items[j].rssi) {
									if (items[i].ssid.compareTo(items[j].ssid) < 0) {
										DeviceInfo teminfo = items[j];
										items[j] = items[i];
										items[i] = teminfo;
									}
								}
							}
						}
		            
		                adapter.setItems(Arrays.asList(items));
						// The adapter receives the unformatted name, matching the ssids in its
						// items.
						adapter.setLinkedSsid(rawSsid);
		                deviceList.setAdapter(adapter);
		                
		                WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
					}
					
					@Override
					public void onFailure(Throwable error) {
						// A failed scan leaves the empty adapter set at the start in place.
						WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
					}
				});

			}
			
			@Override
			public void onFailure(Throwable error) {
				// Without properties the scan list is never requested.
				WAApplication.instance.showLoading(DeviceConnectAPActivity.this, false, null);
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// select device
		if(!WAApplication.instance.selectedDevice.ip.equals("unkown")){
			// Drops any pending delayed check from configureDevice before loading afresh.
			handler.removeCallbacksAndMessages(null);
			handler.removeCallbacks(timeoutTask);
			loadApList();	
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
