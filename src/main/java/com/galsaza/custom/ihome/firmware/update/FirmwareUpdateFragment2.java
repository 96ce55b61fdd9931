/*
 * Runs the firmware update screen for the application's selected device. It starts the update,
 * takes progress from two listener objects and maps the download, install and reboot phases onto
 * one wheel split into thirds: 0–33, 33–66 and 66–100. Each progress setter posts a Runnable to
 * progressHandler, so view changes run in order on that handler's looper. When install progress
 * reaches 95, or completion is reported, a polling thread and a 130-second countdown start
 * together. The thread looks the device up until its reported versions or mode match what was
 * expected, then makes the handler animate the wheel to 100 and finish the page. If the countdown
 * ends first, a dialog reports a timeout or a failure.
 */
package com.galsaza.custom.ihome.firmware.update;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.views.view.progress.ProgressWheel;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.firmware.FirmwareListener;
import com.galsaza.firmware.FirmwareUpdater;
import com.galsaza.firmware.UpdateStatus;
import com.galsaza.firmware.VersionChecker;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.UpnpDeviceRegistry;
import com.galsaza.model.action.ActionBroadcaster;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.utils.FirmwareUpdateWithApp.ProgressListener;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

public class FirmwareUpdateFragment2 extends BaseFragment {

	private View rootView;
	private Button backButton;
	private LinearLayout progressLayout = null;
	private TextView titleText = null;
	private TextView downloadText = null;
	private TextView updateText = null;
	private TextView rebootText = null;
	private TextView downloadPercentText = null;
	private TextView updatePercentText = null;
	private TextView rebootPercentText = null;
	private ImageView downloadIcon = null;
	private ImageView updateIcon = null;
	private ImageView rebootIcon = null;
	private ProgressWheel progressWheel = null;
	private Button finishButton = null;

	/**
	 * Created again on every resume. Its confirm button finishes the page, and its cancel button
	 * only closes the dialog.
	 */
	private MessageDialog confirmDialog = null;
	/**
	 * While true, showMessage shows nothing.
	 */
	boolean dialogSuppressed = false;
	/**
	 * Set to true by the poll thread once the device reports the expected state. After that,
	 * reboot ticks stop drawing, and finishPage opens the success screen instead of closing the
	 * activity.
	 */
	boolean timedOut = false;
	private Resources resources = null;
	ProgressListener firmwareListener = null;
	String deviceIp = "";
	String deviceUdn = "";
	/**
	 * The firmware key of the device being updated. findDevice matches on this key, not on the
	 * uuid.
	 */
	String firmwareKey = "";
	String expectedHardwareVersion = "";
	String expectedSoftwareVersion = "";
	int updateMode = 0; // 1: hardware update, 2: software update, 3: both, 4: device in backup mode
	/**
	 * Makes sure the poll thread and the timer start at most once, because calling start twice on
	 * the same Thread throws IllegalThreadStateException.
	 */
	boolean pollStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation happens only once, but initViews runs on every call, so each new view builds a
		// new timer and poll thread and calls startUpdate again.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_ihome_new_update_firmware, null);
		}
		initViews();
		bindListeners();
		setTitle(rootView, WAApplication.instance.getString(R.string.ihome_firmware_txt_008).toUpperCase());
		setHeadLineVisible(rootView, true);
		return rootView;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared static flags set for the update and stops the poll loop at its next
		// check. It also drops every queued progress Runnable and animation message, so nothing
		// touches the views afterwards.
		FirmwareUpdater.updateEnabled = false;
		FirmwareUpdateState.upgrading = false;
		timeoutTimer.cancel();
		pollThread.keepPolling = false;
		progressHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		//MessageDialog
		confirmDialog = new MessageDialog(getActivity());
		confirmDialog.setTitle("");
		confirmDialog.setMessage("");
		confirmDialog.setButtonColor(resources.getColor(R.color.blue_txt_normal));
		confirmDialog.setButtonTexts(resources.getString(R.string.ihome_firmware_txt_007), resources.getString(R.string.ihome_firmware_txt_006));
		confirmDialog.setListener(new MessageDialog.DialogButtonListener() {
			@Override
			public void onConfirm(Dialog dlg) {
				if (dlg != null)
					dlg.dismiss();
				finishPage();
			}

			@Override
			public void onCancel(Dialog dlg) {
				confirmDialog.cancel();
				if (dlg != null)
					dlg.dismiss();
			}
		});
	}


	/**
	 * Looks up the views, works out updateMode and the expected versions from the selected
	 * device's status, and then starts FirmwareUpdater with upgradeCallback.
	 */
	public void initViews() {

		resources = WAApplication.instance.getResources();
		// 130000 ms counted down in 1000 ms ticks. Each tick passes the remaining whole seconds to
		// setRebootProgress. The timer is only started later, together with the poll thread.
		timeoutTimer = new UpdateCountdownTimer(130000, 1000);
		pollThread = new DevicePollThread();

		backButton = (Button) rootView.findViewById(R.id.btn_ezlink_pre);
		titleText = (TextView) rootView.findViewById(R.id.tv_ezlink_title);
		downloadText = (TextView) rootView.findViewById(R.id.id_txt_download);
		updateText = (TextView) rootView.findViewById(R.id.id_txt_update);
		rebootText = (TextView) rootView.findViewById(R.id.id_txt_reboot);
		downloadIcon = (ImageView) rootView.findViewById(R.id.id_img_download);
		updateIcon = (ImageView) rootView.findViewById(R.id.id_img_update);
		rebootIcon = (ImageView) rootView.findViewById(R.id.id_img_reboot);
		finishButton = (Button) rootView.findViewById(R.id.id_btn_finish);
		progressWheel = (ProgressWheel) rootView.findViewById(R.id.id_progresswheel);
		progressLayout = (LinearLayout) rootView.findViewById(R.id.vlayout4_1);
		downloadPercentText = (TextView) rootView.findViewById(R.id.id_txt_download_precent);
		updatePercentText = (TextView) rootView.findViewById(R.id.id_txt_update_precent);
		rebootPercentText = (TextView) rootView.findViewById(R.id.id_txt_reboot_precent);

		backButton.setEnabled(false);
		finishButton.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);

		progressWheel.setMaxProgressStandard(100.0F);
		titleText.setText(resources.getString(R.string.ihome_firmware_txt_008).toUpperCase());

		DeviceItem updateDevice = WAApplication.instance.selectedDevice;
		if (updateDevice != null) {

			FirmwareUpdater.updateEnabled = true;
			// The checks run in order and each one overwrites the last. If both kinds of update
			// exist, the result is 3, and backup mode turns it into 4. With none of them, the mode
			// stays 0 and the poll accepts the first device it matches.
			if (updateDevice.status.hasHardwareUpdate()) {
				updateMode = 1;
				expectedHardwareVersion = updateDevice.status.updateHardwareVersion;
			}

			// A software version that begins with "0" counts as no software update.
			if (updateDevice.status.updateSoftwareVersion.startsWith("0") == false) {
				updateMode = 2;
				expectedSoftwareVersion = updateDevice.status.updateSoftwareVersion;
			}

			if (updateDevice.status.hasHardwareUpdate() && updateDevice.status.updateSoftwareVersion.startsWith("0") == false) {
				updateMode = 3;
				expectedHardwareVersion = updateDevice.status.updateHardwareVersion;
				expectedSoftwareVersion = updateDevice.status.updateSoftwareVersion;
			}

			// In backup mode the poll waits only for the device to leave "backup", and
			// FirmwareUpdater.updateEnabled is turned back off.
			if (updateDevice.status.mode.equals("backup")) {
				updateMode = 4;
				FirmwareUpdater.updateEnabled = false;
			}

			deviceUdn = updateDevice.uuid;
			firmwareKey = updateDevice.status.firmwareKey;
			// Uses the device name, falling back to ssid when the name is blank.
			deviceIp = updateDevice.name;
			if (deviceIp.trim().length() == 0) {
				deviceIp = updateDevice.ssid;
				if (deviceIp.trim().length() == 0)
					deviceIp = "";
			}
			// The spinner stays up until the first status callback hides it.
			showLoading(true);
			FirmwareUpdater.startUpdate(updateDevice, upgradeCallback);
		} else {
			// With no selected device, no update starts and the confirm dialog, once created,
			// offers to finish the page.
			showLoading(false);
			deviceIp = "";
			String message = resources.getString(R.string.ihome_firmware_txt_009);
			showMessage(message);
		}

	}

	/**
	 * Runs on the UI thread. The message is dropped when the fragment is detached, when the dialog
	 * does not exist yet, when it is already showing or when dialogs are suppressed. A second
	 * message that arrives while one is shown is therefore lost.
	 */
	private void showMessage(final String msg) {
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
						if (getActivity() == null)
							return;

						if (confirmDialog != null && !confirmDialog.isShowing() && !dialogSuppressed) {
							confirmDialog.setMessage(msg);
							confirmDialog.show();
						}

				}
			});
	}


	private void showLoading(final boolean show) {
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
						if (show)
							WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
						else
							WAApplication.instance.showLoading(getActivity(), false, null);
				}
			});
	}


	/**
	 * Removes the selected device by uuid from the service listener and from DeviceManager, then
	 * broadcasts the removal. It does nothing if there is no selected device.
	 */
	private void clearDeviceCache() {
		DeviceItem item = WAApplication.instance.selectedDevice;
		if (item == null)
			return;
		String udn = item.uuid;
		WAApplication.instance.serviceListener.removeDevice(udn);
		DeviceManager.getInstance().clearDevice(udn);
		ActionBroadcaster.getInstance().notifyDeviceRemoved();
	}


	/**
	 * Moves the wheel forward only, within 1..100. For example, with the wheel at 40,
	 * setProgress(35) is ignored and setProgress(0) is ignored too.
	 */
	private void setProgress(int progress) {
		final int fprg = progress;
		Runnable r = new Runnable() {
			public void run() {
				if (fprg > 0 && progressWheel.currentProgress() <= fprg && fprg <= 100) {
						progressWheel.setProgressStardard(fprg);
						progressWheel.setText(fprg + "%");
					}

			}
		};

		progressHandler.post(r);
	}


	/**
	 * The download covers the first third of the wheel, and the last shown percent is read back
	 * from the label text. For example, fprg 60 gives a label of "60%" and a wheel value of 20. At
	 * 100 the icon switches to done, the label is cleared and the wheel gets 33.
	 */
	private void setDownloadProgress(int progress, String status) {
		final int fprg = progress;
		Runnable r = new Runnable() {
			public void run() {
				int mainProgress = 33;

				// check progress wheel done.
				int wheelProgress = progressWheel.getCurrentStandardProgress();
				// Once the wheel is past the download third, late download reports must not pull
				// the label or the icon back.
				if (wheelProgress > 33)
					return;

				//check current percent
				int prePercent = 0;
				String prevDlPercent = downloadPercentText.getText().toString();
				if (StringUtils.isBlank(prevDlPercent) == false) {
					// The label is cleared to "" when a phase ends, so it parses as 0 and the next
					// report starts fresh.
					prePercent = Integer.parseInt(prevDlPercent.replace("%", ""));
				}

				if (fprg > 0 && prePercent <= fprg && fprg <= 100) {
						downloadPercentText.setText(fprg + "%");
					}

				if (prePercent < 100 && fprg < 100) {
					downloadIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_003);
					mainProgress = fprg / 3;
				} else {
					downloadIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_004);
					downloadPercentText.setText("");
				}

				setProgress(mainProgress);
			}
		};

		progressHandler.post(r);
	}


	private void setUpdateProgress(int progress, String status) {
		// Polling starts at 95 rather than 100, so the watch for the rebooted device begins before
		// the final write report arrives.
		if (pollStarted == false && progress >= 95) {
			pollThread.start();
			timeoutTimer.start();
			pollStarted = true;
		}

		final int fprg = progress;
		Runnable r = new Runnable() {
			public void run() {
				int mainProgress = 0;

				// Install progress means the download is over, so the download row is always shown
				// as done.
				downloadIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_004);
				downloadPercentText.setText("");

				int prePercent = 0;
				String prevUpPercent = updatePercentText.getText().toString();
				if (StringUtils.isBlank(prevUpPercent) == false) {
					prePercent = Integer.parseInt(prevUpPercent.replace("%", ""));
				}

				if (fprg > 0 && prePercent <= fprg && fprg <= 100) {
						// Once the update reaches 100 or polling has started, the row is shown as
						// done and the wheel is pinned at 66. Otherwise it maps to 33 + fprg/3, so
						// fprg 45 gives 48. The label changes only when that value has not fallen
						// behind the wheel.
						if (fprg >= 100 || pollStarted) {
							updateIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_007);
							updatePercentText.setText("");
							mainProgress = 66;
						} else {
							updateIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_006);
							mainProgress = 33 + fprg / 3;
							if (mainProgress >= progressWheel.getCurrentStandardProgress())
								updatePercentText.setText(fprg + "%");
						}

						setProgress(mainProgress);
					} else if (fprg == 0 && prePercent < 33) {
					downloadIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_004);
					downloadPercentText.setText("");
					setProgress(33);
				}


			}
		};

		progressHandler.post(r);
	}


	/**
	 * sec is the countdown's remaining time in seconds. For example, 65 left gives
	 * (130-65)*100/130 = 50, so the label shows "50%". That value is parsed back and gives 66 +
	 * 50/3 = 82 on the wheel.
	 */
	private void setRebootProgress(int second) {
		final int sec = second;
		Runnable r = new Runnable() {
			public void run() {

				downloadIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_004);
				downloadPercentText.setText("");

				updateIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_007);
				updatePercentText.setText("");

				// Once the device is confirmed, the handler animation owns the wheel and the
				// reboot ticks are ignored.
				if (!timedOut) {
						rebootIcon.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_009);
						// the reboot phase lasts 130 seconds
						int rebootPercent = Math.round((130 - sec) * 100.0F / 130.0F);
						rebootPercentText.setText(rebootPercent + "%");


						String prevReboPercent = rebootPercentText.getText().toString();
						int mainProgress = 0;
						if (StringUtils.isBlank(prevReboPercent)) {
							mainProgress = 66;
						} else {
							int prePercent = Integer.parseInt(prevReboPercent.replace("%", ""));
							mainProgress = 66 + prePercent / 3;
						}

						setProgress(mainProgress);

					}
			}
		};

		progressHandler.post(r);
	}


	/**
	 * msg.what is the next percent. Each message sets the wheel and the reboot label, then
	 * schedules the current value plus 1 after 350 ms, until the wheel reaches 100 and the page
	 * finishes. For example, from 82 this takes about 18 steps, or roughly 6.3 s. The progress
	 * Runnables go through this same handler.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int value = msg.what;
			progressWheel.setProgressStardard(value);
			progressWheel.setText(value + "%");
			rebootPercentText.setText(value + "%");
			if (progressWheel.currentProgress() < 100) {
				progressHandler.sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350);
			} else {
				progressWheel.setProgressStardard(100);

				finishPage();

			}
		}
	};


	/**
	 * Posted to the handler, so it runs after any progress already queued. It stops the timer and
	 * the poll loop, then shows UpdateSuccessFragment if the device was confirmed, or finishes the
	 * activity otherwise. The back button, the finish button and the dialog's confirm button all
	 * end up here.
	 */
	private void finishPage() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				WAApplication.keepMulticastLock = false;
				timeoutTimer.cancel();
				pollThread.keepPolling = false;
				if (timedOut) {
					FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new UpdateSuccessFragment(), false);
				} else if (getActivity() != null) {
					getActivity().finish();
				}
			}
		};
		progressHandler.post(runnable);
	}


	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishPage();
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishPage();
			}
		});

	}


	/**
	 * Left empty, so a call to goBack does nothing on this screen.
	 */
	@Override
	public void goBack() {
	}


	/**
	 * Returns null for an empty or missing list, for a blank firmwareKey, or when nothing matches.
	 * Entries with a null status or a blank key are skipped. On a match it records the device's
	 * uuid in deviceUdn, which the timer's onFinish later uses for its lookup.
	 */
	private DeviceItem findDevice() {

		// Check devices in list.
		List<DeviceItem> lstDevice = DeviceManager.getInstance().getDevices();
		if (lstDevice == null || lstDevice.size() <= 0) {
			return null;
		}

		if (TextUtils.isEmpty(firmwareKey))
			return null;

		for (DeviceItem item : lstDevice) {
			if (item == null || item.status == null) {
			} else if (TextUtils.isEmpty(item.status.firmwareKey)) {
			} else if (item.status.firmwareKey.equals(firmwareKey)) {
					deviceUdn = item.uuid;
					return item;
				}
		}

		return null;

	}


	class DevicePollThread extends Thread {
		/**
		 * Cleared by finishPage, onDestroy, the timer's onFinish and the loop itself. The loop
		 * sees the change at its next check.
		 */
		public boolean keepPolling = true;

		@Override
		public void run() {
			super.run();
			while (keepPolling) {
				// Check for our device
				final DeviceItem foundDevice = findDevice();
				if (foundDevice != null) {

					// Lookup device info
					Device dev = UpnpDeviceRegistry.getInstance().getDevice(foundDevice.uuid);
					if (dev != null) {
						DlnaCallback callback = new DlnaCallback() {

							@Override
							public void onSuccess(Map values) {
								Log.i("MUZO-UI", "isSearching  makeDlnaGetControlDeviceInfo  onSuccess");
								if (values.containsKey("Status")) {
										DeviceProperty property = DeviceProperty.parse(values.get("Status").toString());
										foundDevice.status = property;
									}
							}

							@Override
							public void onFailure(Throwable error) {
							}

						};

						DeviceController.getControlDeviceInfo(dev, callback);
					}


					// Each mode retries every 500 ms until its condition holds. Mode 1 compares
					// the hardware version, mode 2 the software version, mode 3 both, and mode 4
					// waits for the mode to stop being "backup". Mode 0 goes straight through.
					if (updateMode == 1) {
						if (!foundDevice.status.hardwareVersion.equals(expectedHardwareVersion)) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
					} else if (updateMode == 2) {
						if (!foundDevice.status.softwareVersion.equals(expectedSoftwareVersion)) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
					} else if (updateMode == 3) {
						if (!foundDevice.status.softwareVersion.equals(expectedSoftwareVersion) || !foundDevice.status.hardwareVersion.equals(expectedHardwareVersion)) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
					} else if (updateMode == 4)
					{
						if (foundDevice.status.mode.equals("backup")) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
					}

					// finish the UI
					WAApplication.instance.selectedDevice = foundDevice;
					timedOut = true;
					keepPolling = false;
					timeoutTimer.cancel();
					progressHandler.sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return;
				}

				// If the device is not listed yet, the loop tries again after 1 s.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	UpdateCountdownTimer timeoutTimer;
	DevicePollThread pollThread;

	/**
	 * Acts as the reboot clock and the overall limit. onFinish stops polling and shows the timeout
	 * message if no device with deviceUdn is listed, or the failure message if the device is
	 * listed but never matched.
	 */
	class UpdateCountdownTimer extends CountDownTimer {


		public UpdateCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			pollThread.keepPolling = false;

			DeviceItem item = DeviceManager.getInstance().findDevice(deviceUdn);
			if (item == null) {
				final String message1 = resources.getString(R.string.ihome_firmware_timeout);
				showMessage(message1);
			} else {
				final String message2 = resources.getString(R.string.ihome_firmware_upgrade_failure);
				showMessage(message2);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			setRebootProgress((int) (millisUntilFinished / 1000));
		}
	}

	/**
	 * The listener passed to FirmwareUpdater.startUpdate. An unknown status falls back to
	 * VersionChecker on the UI thread, using downloadCallback.
	 */
	final FirmwareListener upgradeCallback = new FirmwareListener() {

		@Override
		public void onUnknownStatus() {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {

					DeviceItem item = WAApplication.instance.selectedDevice;
					if (item != null) {
						deviceUdn = item.uuid;
						deviceIp = item.name;
						if (deviceIp.trim().length() == 0) {
							deviceIp = item.ssid;
							if (deviceIp.trim().length() == 0)
								deviceIp = "";
						}
						VersionChecker.startVersionUpdate(item, downloadCallback);
					} else {
						showLoading(false);
						deviceIp = "";
						String message = resources.getString(R.string.ihome_firmware_txt_009);
						showMessage(message);
					}
				}
			};

			if (getActivity() != null)
				getActivity().runOnUiThread(runnable);

		}

		@Override
		public void onStatusChanged(UpdateStatus status, String urlOrStatus) {
			Log.i("MUZO-UI", "status: " + status + " progressStatus: " + urlOrStatus);
			// Codes handled: 0 is ignored, 1 is download progress, 2 is download failure, 3 is
			// write progress, 4 only hides the spinner, 5 is an error and 6 is completion with a
			// message.
			if (status.status == 0) {
			} else if (status.status == 1) {
				showLoading(false);
				// totalBytes keeps the checked portion, checkedSize*progress/100. Overall percent
				// = (downloaded + checked) / totalSize * 100. For example, with total 1000,
				// downloaded 300, checkedSize 200 and progress 50, that is 400/1000 = 40.
				totalBytes = (long) ((double) (status.checkedSize * status.progress) / 100);
				final String dlstatus = "" + resources.getString(R.string.ihome_firmware_downloading) + ")";
				final int progess = (int) ((int) (status.downloadedSize + (double) (status.checkedSize * status.progress) / 100) / (double) status.totalSize * 100);
				setDownloadProgress(progess, dlstatus);
			} else if (status.status == 2) {
				final String message = resources.getString(R.string.ihome_firmware_download_failed);
				showLoading(false);
				clearDeviceCache();
				showMessage(message);
			} else if (status.status == 3) {
				showLoading(false);
				final String updatestatus = "" + resources.getString(R.string.ihome_firmware_upgrading) + ")";
				// Counts the downloaded bytes beyond the checked part, clamped at 0, or 0 when
				// nothing was checked, plus the written bytes. For example, downloaded 500,
				// totalBytes 100, written 200 and total 1000 give 600, which is 60.
				long current = status.downloadedSize - totalBytes;
				current = current > 0 ? current : 0;
				current = (totalBytes == 0) ? 0 : current;
				current = current + status.writtenSize;
				final int progress = (int) (((double) (current * 100)) / status.totalSize);
				setUpdateProgress(progress, updatestatus);
			} else if (status.status == 4) {
				showLoading(false);
			} else if (status.status == 5) {
				showLoading(false);
				final String message = resources.getString(R.string.ihome_firmware_txt_009);
				clearDeviceCache();
				showMessage(message);
			} else if (status.status == 6) {
				showLoading(false);
				final String updatestatus = "" + resources.getString(R.string.ihome_firmware_txt_013) + ")";
				setUpdateProgress(100, updatestatus);
				clearDeviceCache();
				showMessage(updatestatus);
			}
		}

		@Override
		public void onTimeout() {
			showLoading(false);
			final String message = resources.getString(R.string.ihome_firmware_timeout);
			showMessage(message);
		}

		@Override
		public void onStarted() {

		}

		@Override
		public void onFailed() {
			showLoading(false);
			final String message = resources.getString(R.string.ihome_firmware_select_connect);
			showMessage(message);
		}

		// Marks the install as done, then starts polling and the countdown unless they were
		// already started.
		@Override
		public void onCompleted() {
			showLoading(false);
			final String updatestatus = "" + resources.getString(R.string.ihome_firmware_txt_013) + ")";
			setUpdateProgress(100, updatestatus);
			clearDeviceCache();
			if (pollStarted == false) {
				pollThread.start();
				timeoutTimer.start();
				pollStarted = true;
			}
		}

		@Override
		public void onStalled(UpdateStatus status, String urlOrStatus) {
			showLoading(false);
			final String message = resources.getString(R.string.ihome_firmware_upgrade_failure);
			clearDeviceCache();
			showMessage(message);
		}

	};


	/**
	 * The listener used by the VersionChecker path that onUnknownStatus starts.
	 */
	final VersionChecker.VersionListener downloadCallback = new VersionChecker.VersionListener() {

		@Override
		public void onWriting() {
			showLoading(false);
			final String uptatestatus = "" + resources.getString(R.string.ihome_firmware_downloading) + ")";
			final int progress = 100;
			setDownloadProgress(progress, uptatestatus);
		}


		@Override
		public void onError() {
			showLoading(false);
			// Calls this listener's own onFailed, not the one in upgradeCallback.
			onFailed();
		}


		@Override
		public void onInstalling() {
				showLoading(false);
				final String uptatestatus = "" + resources.getString(R.string.ihome_firmware_txt_013) + ")";
				final int progress = 100;
				setDownloadProgress(progress, uptatestatus);
			}

		@Override
		public void onStart() {
				showLoading(false);
				final String updatestatus = "" + resources.getString(R.string.ihome_firmware_upgrading) + ")";
				final int progress = 0;
				setUpdateProgress(progress, updatestatus);
			}

		@Override
		public void onPercent(int progress) {
				final int fprogress = progress;
				showLoading(false);
				// 100 completes the install and starts polling, -100 means the download failed,
				// and any other value is install progress.
				if (fprogress == 100) {
					final String updatestatus = "" + resources.getString(R.string.ihome_firmware_txt_013) + ")";
					setUpdateProgress(100, updatestatus);
					clearDeviceCache();
					if (pollStarted == false) {
						pollThread.start();
						timeoutTimer.start();
						pollStarted = true;
					}
				} else if (fprogress == -100) {
					final String message = resources.getString(R.string.ihome_firmware_download_failed);
					clearDeviceCache();
					showMessage(message);
				} else {
					final String updatestatus = "" + resources.getString(R.string.ihome_firmware_upgrading) + ")";
					setUpdateProgress(fprogress, updatestatus);
				}
			}

		@Override
		public void onFailedPercent() {
				showLoading(false);
				final String message = resources.getString(R.string.ihome_firmware_upgrade_failure);
				showMessage(message);
			}

		@Override
		public void onFinished() {
			showLoading(false);
			final String updatestatus = resources.getString(R.string.ihome_firmware_upgrade_failure);
			showMessage(updatestatus);
		}

		@Override
		public void onPreparing() {

			}

		// No real percent arrives here. Each call adds 2 to simulatedProgress, capped at 80, so
		// the third call shows 6% and moves the wheel to 2.
		@Override
		public void onDownloadStart() {
			showLoading(false);
			final String dlstatus = "" + resources.getString(R.string.ihome_firmware_downloading) + ")";
			simulatedProgress += 2;
			if (simulatedProgress > 80) simulatedProgress = 80;
			final int progess = (int) simulatedProgress;
			setDownloadProgress(progess, dlstatus);
		}

		@Override
		public void onFailed() {
			showLoading(false);
			final String message = resources.getString(R.string.ihome_firmware_download_failed);
			clearDeviceCache();
			showMessage(message);
		}

		@Override
		public void onVerifying() {
			showLoading(false);
			final String message = resources.getString(R.string.ihome_device_info_033);
			showMessage(message);
		}

		// onPreparing is empty, so success does nothing here.
		@Override
		public void onSuccess() {
			onPreparing();
		}

		@Override
		public void onRebooting() {
			showLoading(false);
			final String updatestatus = resources.getString(R.string.ihome_firmware_will_restart);
			clearDeviceCache();
			showMessage(updatestatus);
		}
	};

	/**
	 * Written at status 1 and read at status 3 to subtract the checked bytes.
	 */
	long totalBytes = 0;
	/**
	 * Only ever grows, up to 80, over the life of the fragment.
	 */
	float simulatedProgress = 0;
}
