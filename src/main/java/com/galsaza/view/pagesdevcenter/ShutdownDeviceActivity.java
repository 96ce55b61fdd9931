/*
 * Sleep timer screen: one seek bar picks a delay. The finish button in the title bar sends the
 * bar's raw progress to the selected device through DeviceApi.getIndexedValue and reports the
 * outcome with a toast. Back closes without sending; nothing is read from the device, so the bar
 * always opens at its default.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;

public class ShutdownDeviceActivity extends Activity {

	private Button backButton;
	private TextView titleView;
	private Button moreButton;
	private SeekBar timeSeekBar;
	private TextView offHintView;
	private TextView min30View;
	private TextView min60View;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shutdown_option);
		resources = WAApplication.instance.getResources();
		bindViews();
		setListeners();
		initialize();
	}

	public void bindViews() {
		backButton = (Button) findViewById(R.id.vback);
		titleView = (TextView) findViewById(R.id.vtitle);
		moreButton = (Button) findViewById(R.id.vmore);
		timeSeekBar = (SeekBar) findViewById(R.id.sb_time);
		offHintView = (TextView) findViewById(R.id.vtxt1);
		min30View = (TextView) findViewById(R.id.vtxt2);
		min60View = (TextView) findViewById(R.id.vtxt3);

		titleView.setText(resources.getString(R.string.sleep_timer).toUpperCase());
		offHintView.setText(resources.getString(R.string.dev_password_status_off));
		min30View.setText(resources.getString(R.string.min30));
		min60View.setText(resources.getString(R.string.min60));

		// The title bar's spare button serves as the finish action, with a transparent background
		// and white text.
		moreButton.setText(resources.getString(R.string.global_finish));
		moreButton.setTextColor(resources.getColor(R.color.white));
		moreButton.setBackgroundResource(R.drawable.transparent);
		moreButton.setVisibility(View.VISIBLE);

		// Range and default are written as minutes times 60: 0 to 3600, starting at 1800, in line
		// with the 30 and 60 minute labels.
		timeSeekBar.setMax(60 * 60);
		timeSeekBar.setProgress(30 * 60);
	}

	public void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The progress is sent unscaled, so the default position sends 1800.
				int max = timeSeekBar.getProgress();
				scheduleShutdown(max);
			}
		});

	}

	private void scheduleShutdown(int max) {
		DeviceApi.getIndexedValue(WAApplication.instance.selectedDevice, max, new DeviceApi.StringCallback() {
			@Override
			public void onSuccess(String response) {
				Log.i("makeDeviceShutdownAt", "onSuccess: " + response);
				WAApplication.instance.showToast(ShutdownDeviceActivity.this, true, resources.getString(R.string.successfully_set));
			}

			@Override
			public void onFailure(Throwable error) {
				Log.i("makeDeviceShutdownAt", "onSuccess: " + error.getMessage());
				WAApplication.instance.showToast(ShutdownDeviceActivity.this, true, resources.getString(R.string.feedback_txt_012));
			}
		});
	}

	public void initialize() {

	}
}
