/*
 * Lets the user set bass and treble on the selected device with two 0..100 seek bars that stand
 * for levels -5..5 in steps of one. Releasing a bar snaps it to the nearest multiple of 10. The
 * level is then stored on the shared selected DeviceItem and sent as a formatted command through
 * CommandDispatcher. While the screen lives, a background StatusPollThread sends a status request
 * every 3 seconds and then redraws both bars from the device item's bassLevel and trebleLevel. The
 * thread is started once in onResume and told to stop in onDestroy.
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

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.custom.ihome.command.CommandDispatcher;

public class BassTrebleActivity extends Activity {

	private Button backButton;
	private TextView titleView;
	private SeekBar bassSeekBar;
	private SeekBar trebleSeekBar;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bass_treble);
		resources = WAApplication.instance.getResources();
		bindViews();
		setListeners();
		initialize();
	}

	private void refreshSeekBars() {
		DeviceItem device = WAApplication.instance.selectedDevice;
		if (device == null) {
			return;
		}

		// Without an EQ state on the device the bars are left where they are, so no level is shown
		// until eqState is filled.
		if (device.eqState == null || device.eqState.length() == 0) {
			return;
		}
		int bass = device.bassLevel;
		int treble = device.trebleLevel;

		Log.i("MUZO-UI", "bassValue: " + bass +"   trebleValue: " + treble);
		// Level to progress is level * 10 + 50, so -5 gives 0, 0 gives 50 and 5 gives 100,
		// matching the max of 100 set in bindViews.
		bassSeekBar.setProgress(bass * 10 + 50);
		trebleSeekBar.setProgress(treble * 10 + 50);
	}

	public void bindViews() {
		backButton = (Button) findViewById(R.id.vback);
		titleView = (TextView) findViewById(R.id.vtitle);
		bassSeekBar = (SeekBar) findViewById(R.id.sb_bass);
		trebleSeekBar = (SeekBar) findViewById(R.id.sb_treble);

		titleView.setText(resources.getString(R.string.bass_treble).toUpperCase());
		bassSeekBar.setMax(100);
		trebleSeekBar.setMax(100);
	}

	public void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		bassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = bassSeekBar.getProgress();
				// Snaps to the nearest multiple of 10, rounding a remainder of 5 up: 37 has
				// remainder 7 and becomes 40, 32 becomes 30, and 45 becomes 50. The level sent is
				// progress / 10 - 5, so 40 sends -1 and 100 sends 5.
				int remainder = progress % 10;
				int alignedValue = progress - remainder;
				if (alignedValue != progress) {
					if (remainder >= 5) {
						alignedValue += 10;
					}
					bassSeekBar.setProgress(alignedValue);
				}
				sendBass(alignedValue / 10 - 5);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		trebleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Same snapping and level mapping as the bass bar.
				int progress = trebleSeekBar.getProgress();
				int remainder = progress % 10;
				int alignedValue = progress - remainder;
				if (alignedValue != progress) {
					if (remainder >= 5) {
						alignedValue += 10;
					}
					trebleSeekBar.setProgress(alignedValue);
				}
				sendTreble(alignedValue / 10 - 5);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	private void sendBass(int value) {
		DeviceItem device = WAApplication.instance.selectedDevice;
		if (device == null) {
			return;
		}

		// The new level is written to the shared device item before sending, so the next poll
		// refresh reads this level.
		WAApplication.instance.selectedDevice.bassLevel = value;
		// %02d pads to two characters: level 3 gives B03, 0 gives B00 and -3 gives B-3.
		String command = String.format("MCU+PAS+B%02d&", value);
		Log.i("BASS_TREBLE", "command: " + command);
		CommandDispatcher.getInstance().sendCommand(device.uuid, command);
	}

	private void sendTreble(int value) {
		DeviceItem device = WAApplication.instance.selectedDevice;
		if (device == null) {
			return;
		}

		WAApplication.instance.selectedDevice.trebleLevel = value;
		String command = String.format("MCU+PAS+T%02d&", value);
		Log.i("BASS_TREBLE", "command: " + command);
		CommandDispatcher.getInstance().sendCommand(device.uuid, command);
	}

	public void initialize() {
		refreshSeekBars();
	}

	StatusPollThread pollThread;

	@Override
	protected void onResume() {
		super.onResume();
		// Guarded so that coming back to the screen does not start a second poller; pollThread is
		// cleared only in onDestroy.
		if (pollThread == null) {
			pollThread = new StatusPollThread();
			pollThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pollThread != null) {
			// The loop checks the flag once per pass, so the thread can still send one more
			// request and refresh after this.
			pollThread.setRunning(false);
			pollThread = null;
		}
	}

	class StatusPollThread extends Thread {
		private boolean running = true;
		private final String pollCommand = "MCU+PAS+GET&";

		public void setRunning(boolean value) {
			running = value;
		}

		@Override
		public void run() {
			// Each pass sends the status request, waits 3 seconds, then refreshes the bars; the
			// thread also ends as soon as no device is selected.
			while (running) {
				DeviceItem device = WAApplication.instance.selectedDevice;
				if (device == null) {
					return;
				}
				CommandDispatcher.getInstance().sendCommand(device.uuid, pollCommand);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				refreshSeekBars();
			}
		}
	}
}
