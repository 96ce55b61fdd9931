/*
 * Shows the selected device's Wi-Fi network name and signal strength as a percentage. onResume
 * first draws from the status already held on the selected DeviceItem. It then starts a thread
 * that every 5 seconds asks DeviceApi for fresh properties, and each reply replaces the device
 * field and redraws. The polling flag ties the thread to the screen's lifecycle: onResume sets it
 * and onStop clears it.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.WifiNameFormatter;

public class WiFiStrengthActivity extends Activity {
	private Button backButton = null;
	private TextView titleView = null;
	private ProgressBar strengthBar = null;
	private TextView networkView = null;
	private TextView strengthView = null;
	private Resources resources = null;
	/**
	 * Last known properties, taken first from the device item's status and then from each poll
	 * reply; refreshViews draws nothing while it is null.
	 */
	private DeviceProperty device;
	private boolean polling = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wifi_strength);
		resources = WAApplication.instance.getResources();
		bindViews();
		setListeners();
		initialize();
	}

	public void bindViews() {
		backButton = (Button) findViewById(R.id.vback);
		titleView = (TextView) findViewById(R.id.vtitle);
		networkView = (TextView) findViewById(R.id.vtxt);
		strengthView = (TextView) findViewById(R.id.vtxt1);
		strengthBar = (ProgressBar) findViewById(R.id.pb_strength);

		titleView.setText(resources.getString(R.string.wifi_strength).toUpperCase());
	}

	public void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public void initialize() {
		onInitViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
		if (selectedDevice == null) {
			return;
		}

		device = selectedDevice.status;
		refreshViews();

		// Set before the thread starts so that its loop runs; each resume starts a new thread.
		polling = true;
		startPolling();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The thread sees this only after its current sleep, so one more request can still follow.
		polling = false;
	}

	private void startPolling() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// The sleep comes before the request, so the first poll happens 5 seconds after
				// resume; the values shown until then come from onResume.
				while (polling) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}

					WiFiStrengthActivity.this.requestStrength();
				}
			}
		}.start();
	}

	private void requestStrength() {
		final DeviceItem target = WAApplication.instance.selectedDevice;
		if (target == null) {
			return;
		}

		// The API call is posted to the UI thread rather than made from the polling thread.
		WiFiStrengthActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DeviceApi.getDeviceProperty(target, new DeviceApi.PropertyCallback() {
					@Override
					public void onProperty(String response, DeviceProperty property) {
						device = property;
						refreshViews();
					}

					@Override
					public void onFailure(Throwable error) {
					}
				});
			}
		});
	}

	private void refreshViews() {
		if (device == null) {
			return;
		}

		int strength = rssiToPercent(device.rssi);
		strengthBar.setProgress(strength);
		strengthView.setText(resources.getString(R.string.strength) + ":" + strength + "%");
		Log.i("STRENGTH", "strength:" + strength);

		String wifi = WifiNameFormatter.format(device.essid);
		networkView.setText(resources.getString(R.string.wifi_network) + ":" + wifi);
	}

	private int rssiToPercent(String rssi) {
		int rssiValue = Integer.parseInt(rssi);
		// Values from -40 up count as full strength when negative; 0 or above is returned
		// unchanged.
		if (rssiValue >= -40) {
			return (rssiValue < 0) ? 100 : rssiValue;
		}
		if (rssiValue <= -80) {
			return 0;
		}

		// Linear map from -80..-40 onto 0..100: -60 gives 20 / 40 * 100 = 50, and -50 gives 75.
		int dBm = 80 + rssiValue;
		return (int) ((double) dBm / 40 * 100);
	}

	private void onInitViews() {

	}

}
