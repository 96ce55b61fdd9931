/*
 * Screen that runs a firmware upgrade of the device currently selected in the application and
 * shows three stages: download, upgrade and reboot. On creation it starts a ProgressListener on
 * port 5000. It then passes the selected device to FirmwareUpdater with upgradeCallback, and falls
 * back to VersionChecker with downloadCallback when FirmwareUpdater reports an unknown status.
 * Both callbacks feed updateDownloadProgress and updateUpgradeProgress, which post their UI
 * changes to the main handler. On success, a callback starts RebootCountdownTimer and
 * StatusPollerThread together. Whichever of the two finishes first sets rebootDone and stops the
 * other. Results are shown in a single MessageDialog whose confirm button finishes the Activity.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.firmware.FirmwareListener;
import com.galsaza.firmware.FirmwareUpdater;
import com.galsaza.firmware.UpdateStatus;
import com.galsaza.firmware.VersionChecker;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.UpnpDeviceRegistry;
import com.galsaza.model.action.ActionBroadcaster;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.PlaylistCallbacks;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.FirmwareUpdateWithApp.ProgressListener;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.dlg.MessageDialog;

import config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

/**
 * 设备更新页面
 *
 */
public class DeviceNewUpgradeActivity extends Activity {
    private Button backButton = null;
    private TextView titleView = null;
    private ImageView backgroundView = null;
    private ProgressBar downloadProgressBar = null;
    private ProgressBar upgradeProgressBar = null;
    private ProgressBar rebootProgressBar = null;
    private TextView downloadStepView = null;
    private TextView upgradeStepView = null;
    private TextView rebootStepView = null;
    private TextView downloadPercentView = null;
    private TextView upgradePercentView = null;
    private TextView rebootTimeView = null;
    /**
     * Label for the device. It is filled from the device name, then the SSID, then the literal
     * UNKNOWN, and cleared when no device is selected.
     */
    String firmwareVersion = "";
    /**
     * UUID of the device being upgraded. StatusPollerThread looks the device up by this id after
     * resetDeviceState has removed it from the device lists.
     */
    String deviceId = "";
    private int pollIntervalMs = 2*1000;
    private LoadingDialog progressDialog = null;
    private MessageDialog messageDialog = null;
    /**
     * Set once the user confirms the message dialog. After that, showAlert shows nothing, so late
     * callbacks cannot reopen the dialog while the Activity is finishing.
     */
    boolean confirmed = false;
    /**
     * Counts down the reboot window. It is created in initViews and started only when a callback
     * reports that the upgrade finished.
     */
    RebootCountdownTimer rebootTimer;
    /**
     * Created in initViews but started only alongside rebootTimer; a Java Thread can be started at
     * most once.
     */
    StatusPollerThread statusPoller;
    /**
     * True once the reboot stage has ended, either because the device reported the expected
     * firmware or because the timer ran out. After that, updateRebootCountdown stops redrawing.
     */
    boolean rebootDone = false;

    /**
     * These formats take the coloured status word as their single format argument, and the result
     * is rendered with Html.fromHtml.
     */
    String downloadStepFormat = "";
    String upgradeStepFormat = "";
    String rebootStepFormat = "";
    String rebootStatusText = "";
    /**
     * Bytes the device had already checked before this download, computed from checkedSize and
     * progress in status 1. Status 3 subtracts this amount so those bytes are not counted twice.
     */
    long downloadBaseBytes = 0;
    /**
     * Simulated download percent for the VersionChecker path. Each onRebooting call raises it by
     * 2, up to a cap of 80.
     */
    float downloadPercent = 0.0f;

    /**
     * Bound to the thread that creates the Activity, which is the main thread. The progress
     * helpers post to it, so callbacks on other threads can call them.
     */
    Handler handler = new Handler();

    /**
     * Local listener on port 5000 that works on AppConfig.UPGRADE_FILE_DIR. onDestroy stops it and
     * clears this field.
     */
    private ProgressListener firmwareUpdater = null;

    /*
     * mode: 1.model 2.series 3.model + series 4.backup
     */
    String deviceModel = "";
    /**
     * Series the device must report after rebooting when upgradeMode is 2 or 3.
     */
    String expectedSeries = "";
    /**
     * Selects which check StatusPollerThread applies. initViews sets 1 when the device reports a
     * new model and 4 in backup mode; 4 wins when both hold. A value of 0 matches no check, so the
     * reboot stage can only end by timeout.
     */
    int upgradeMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_new_upgrade);

        // If the constructor throws, the exception is only printed and the field stays null. The
        // Activity carries on, and onDestroy's null check covers this case.
        try {
            if (firmwareUpdater == null) {
                firmwareUpdater = new ProgressListener(5000, new File(AppConfig.UPGRADE_FILE_DIR));
                Log.i("DeviceUpgradeActivity", DeviceUtils.getIpAddress(this) + ":" + 5000);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // initViews also reads the selected device and starts the upgrade, so it must run after
        // setContentView.
        initViews();
        setupListeners();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared upgrading flag and stops the timer, the poller and the listener so
        // none of them act on this Activity afterwards. The poller only notices at its next loop
        // check, which can be up to 5 seconds later.
        FirmwareUpdateState.upgrading = false;
        if (rebootTimer != null) {
            rebootTimer.cancel();
        }
        if (statusPoller != null) {
            statusPoller.running = false;
        }
        if (firmwareUpdater != null) {
            firmwareUpdater.stop();
            firmwareUpdater = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog is built once, on the first resume. Any showAlert call made before then shows
        // nothing.
        if (messageDialog == null) {
            messageDialog = new MessageDialog(this);
            messageDialog.setTitleText("");
            messageDialog.setMessage("");
            messageDialog.setCancelVisible(false);
            messageDialog.setConfirmVisible(true);
            messageDialog.setListener(new MessageDialog.DialogButtonListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    // confirmed is set before exitActivity runs, so any alert arriving during
                    // shutdown is suppressed.
                    confirmed = true;
                    exitActivity();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    messageDialog.cancel();

                    if (null != dialog) {
                        dialog.dismiss();
                    }

                }
            });
        }
    }

    public void initViews() {
        backgroundView = (ImageView) findViewById(R.id.vbg);
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        downloadStepView = (TextView) findViewById(R.id.vdownload_step);
        upgradeStepView = (TextView) findViewById(R.id.vupgrade_step);
        rebootStepView = (TextView) findViewById(R.id.vreboat_step);
        downloadProgressBar = (ProgressBar) findViewById(R.id.vprogressbar_download);
        upgradeProgressBar = (ProgressBar) findViewById(R.id.vprogressbar_upgrade);
        rebootProgressBar = (ProgressBar) findViewById(R.id.vprogressbar_reboat);
        downloadPercentView = (TextView) findViewById(R.id.vdownload_percent);
        upgradePercentView = (TextView) findViewById(R.id.vupgrade_percent);
        rebootTimeView = (TextView) findViewById(R.id.vreboat_time);

        titleView.setText(getString(R.string.title_dev_update).toUpperCase());
        backButton.setVisibility(View.INVISIBLE);

        downloadStepFormat = getString(R.string.dev_download_step);
        upgradeStepFormat = getString(R.string.dev_upgrade_step);
        rebootStepFormat = getString(R.string.dev_reboat_step);
        rebootStatusText = getString(R.string.dev_reboat_status_start);
        rebootTimer = new RebootCountdownTimer(130 * 1000, 1000); // 130s timeout @1s interval
        statusPoller = new StatusPollerThread();

        // All three steps start in their not-begun state, each showing its status word in red.
        downloadStepView.setText(Html.fromHtml(String.format(downloadStepFormat, "<font color=#FF0000>" + getResources().getString(R.string.dev_download_status_unbegin) + "</font>")));
        upgradeStepView.setText(Html.fromHtml(String.format(upgradeStepFormat, "<font color=#FF0000>" + getResources().getString(R.string.dev_upgrade_status_unbegin) + "</font>")));
        rebootStepView.setText(Html.fromHtml(String.format(rebootStepFormat, "<font color=#FF0000>" + getResources().getString(R.string.dev_reboat_status_unbegin) + "</font>")));

        progressDialog = new LoadingDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        // Everything below depends on the application-wide selection having been set before this
        // screen opened.
        final DeviceItem uiDevice = WAApplication.instance.selectedDevice;

        if (uiDevice != null) {
            // Updating is enabled by default and turned off again for backup mode, before
            // startUpdate is called.
            FirmwareUpdater.updateEnabled = true;

            if (uiDevice.status.hasNewModel()) {
                upgradeMode = 1;
                // The name is lower-cased and the same prefix is removed, matching how the poller
                // normalises the model name it compares against.
                deviceModel = uiDevice.status.newModel.toLowerCase().replace("wiimu.", "");
            }

            if (uiDevice.status.mode.equals("backup")) {
                upgradeMode = 4;
                FirmwareUpdater.updateEnabled = false;
            }

            deviceId = uiDevice.uuid;
            firmwareVersion = uiDevice.name;

            // Falls back from name to SSID to UNKNOWN. A value made only of spaces counts as
            // empty.
            if (firmwareVersion.trim().length() == 0) {
                firmwareVersion = uiDevice.ssid;

                if (firmwareVersion.trim().length() == 0) {
                    firmwareVersion = "UNKNOWN";
                }
            }

            // The loading overlay stays up until a callback hides it.
            showProgress(true);
            FirmwareUpdater.startUpdate(uiDevice, upgradeCallback);
        } else {
            showProgress(false);
            firmwareVersion = "";
            final String message = getString(R.string.dev_offline_hint);
            // Posted so that it runs after onResume has built the dialog.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showAlert(message);
                }
            });
        }


    }

    public void setupListeners() {

    }

    public void loadData() {

    }

    /**
     * Runs on the UI thread, so callbacks on any thread may call it. The message is dropped if the
     * dialog does not exist yet, is already showing, or has been confirmed. While one message is
     * on screen, later ones are lost.
     */
    private void showAlert(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageDialog != null && !messageDialog.isShowing() && !confirmed) {
                    messageDialog.setMessage(message);
                    messageDialog.show();
                }
            }
        });
    }

    /**
     * Stops the countdown and the poller before finishing, and clears the application's
     * multicast-lock flag.
     */
    private void exitActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WAApplication.keepMulticastLock = false;
                rebootTimer.cancel();
                statusPoller.running = false;
                DeviceNewUpgradeActivity.this.finish();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Home is consumed here; every other key goes through normal dispatch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling the superclass, so the Activity's default key-down
        // handling is skipped.
        return false;
    }

    /**
     * Listener for FirmwareUpdater. Status 1 reports download progress, 2 a download failure, 3
     * transfer and write progress, 4 only hides the overlay, 5 a failure and 6 the finish.
     */
    private FirmwareListener upgradeCallback = new FirmwareListener() {
        @Override
        public void onStarted() {
            String message = getResources().getString(R.string.backup_mode_upgrade_preparing);
            WAApplication.instance.showToast(DeviceNewUpgradeActivity.this, true, message);
        }

        @Override
        public void onStatusChanged(UpdateStatus status, String message) {
            if (status.status == 1) {
                showProgress(false);

                // Example: checkedSize 1000 at progress 40 gives a base of 400 bytes.
                downloadBaseBytes = (long) ((double) (status.checkedSize * status.progress) * 1.0 / 100.0);
                String prompt = getResources().getString(R.string.dev_download_status_loading);
                int downloaded = (int) (status.downloadedSize + (double) (status.checkedSize * status.progress) * 1.0 / 100.0);
                // Continuing the example: downloadedSize 600 plus the base gives 1000 bytes, which
                // over totalSize 2000 is 50%. If totalSize is 0, the cast yields a value that
                // updateDownloadProgress ignores.
                int percent = (int) (downloaded * 1.0 / status.totalSize * 100.0);
                updateDownloadProgress(percent, prompt);
            } else if (status.status == 2) {
                String text = getResources().getString(R.string.backup_mode_download_failed);
                showProgress(false);
                // The device is removed from the lists on every terminal outcome, success or
                // failure, so it must be discovered again afterwards.
                resetDeviceState();
                showAlert(text);
            }

            // This chain is separate from the one above, but codes 1 and 2 cannot match here, so
            // at most one branch runs per call.
            if (status.status == 3) {
                showProgress(false);

                String prompt = getResources().getString(R.string.dev_upgrade_status_start);

                // Counts only bytes beyond the pre-checked base. The result is clamped at 0 if the
                // device reports fewer bytes than the base.
                long uploadedSize = status.downloadedSize - downloadBaseBytes;

                if (uploadedSize < 0) {
                    uploadedSize = 0;
                }

                // Example: downloadedSize 1400 minus a base of 400 gives 1000. Adding writtenSize
                // 500 and dividing by totalSize 2000 gives 75%. If totalSize is 0, the int cast
                // gives Integer.MAX_VALUE or 0, and updateUpgradeProgress ignores both.
                int percent = (int) ((double) ((uploadedSize + status.writtenSize) * 100L) * 1.0 / status.totalSize);
                updateUpgradeProgress(percent, prompt);
            } else if (status.status == 4) {
                showProgress(false);
            } else if (status.status == 5) {
                showProgress(false);
                String text = getResources().getString(R.string.backup_mode_upgrade_failed);
                resetDeviceState();
                showAlert(text);
            } else if (status.status == 6) {
                showProgress(false);
                String msg = getResources().getString(R.string.dev_upgrade_status_finish);
                // Unlike onCompleted, code 6 shows the finish text in the dialog and does not
                // start the reboot countdown or the poller.
                updateUpgradeProgress(100, msg);
                resetDeviceState();
                showAlert(msg);
            }
        }

        @Override
        public void onUnknownStatus() {
            // Falls back to VersionChecker on the UI thread. It first refreshes deviceId and the
            // label from the current selection; progress then arrives through downloadCallback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceItem uiDevice = WAApplication.instance.selectedDevice;

                    if (uiDevice != null) {
                        deviceId = uiDevice.uuid;
                        firmwareVersion = uiDevice.name;

                        if (firmwareVersion.trim().length() == 0) {
                            firmwareVersion = uiDevice.ssid;

                            if (firmwareVersion.trim().length() == 0) {
                                firmwareVersion = "UNKNOWN";
                            }
                        }

                        VersionChecker.startVersionUpdate(uiDevice, downloadCallback);
                    } else {
                        showProgress(false);
                        firmwareVersion = "";
                        String message = getString(R.string.dev_offline_hint);
                        showAlert(message);
                    }
                }
            });
        }

        @Override
        public void onTimeout() {
            showProgress(false);
            String text = getResources().getString(R.string.backup_mode_upgrade_timeout);
            showAlert(text);
        }

        @Override
        public void onFailed() {
            showProgress(false);
            String text = getResources().getString(R.string.backup_mode_upgrade_startfailed);
            showAlert(text);
        }

        @Override
        public void onCompleted() {
            showProgress(false);
            String msg = getResources().getString(R.string.dev_upgrade_status_finish);
            updateUpgradeProgress(100, msg);
            resetDeviceState();

            // Starts the reboot stage: the 130-second timer and the poller run together, and
            // whichever ends first stops the other.
            rebootTimer.start();
            statusPoller.start();
        }

        @Override
        public void onStalled(UpdateStatus status, String message) {
            showProgress(false);
            String text = getResources().getString(R.string.backup_mode_upgrade_failed);
            resetDeviceState();
            showAlert(text);
        }
    };

    /**
     * Listener for the VersionChecker path. The text shown for each callback comes from the string
     * resource it loads.
     */
    final VersionChecker.VersionListener downloadCallback = new VersionChecker.VersionListener() {
        final private Activity activity = DeviceNewUpgradeActivity.this;

        @Override
        public void onSuccess() {
            showProgress(false);
            String prompt = getString(R.string.dev_download_status_loading);
            updateDownloadProgress(100, prompt);
        }

        @Override
        public void onPreparing() {

        }

        @Override
        public void onWriting() {
            // Delegates to onPreparing, which does nothing.
            onPreparing();
        }

        @Override
        public void onRebooting() {
            showProgress(false);
            String prompt = getString(R.string.dev_download_status_loading);
            // Each call adds 2, so the bar reaches its 80% cap after 40 calls and stays there
            // until onFinished or onSuccess sets it to 100.
            downloadPercent += 2.0f;

            if (downloadPercent > 80.0f) {
                downloadPercent = 80.0f;
            }

            int percent = (int) downloadPercent;
            updateDownloadProgress(percent, prompt);
        }

        @Override
        public void onFinished() {
            showProgress(false);
            String prompt = getString(R.string.dev_download_status_ok);
            updateDownloadProgress(100, prompt);
        }

        @Override
        public void onVerifying() {
            showProgress(false);
            String prompt = getString(R.string.dev_update_msg_20_nover);
            showAlert(prompt);
        }

        @Override
        public void onInstalling() {
            showProgress(false);
            String prompt = getString(R.string.dev_update_msg_31_firmware_error);
            resetDeviceState();
            showAlert(prompt);
        }

        @Override
        public void onFailed() {
            showProgress(false);
            String prompt = getString(R.string.dev_update_msg_22_download_fail);
            resetDeviceState();
            showAlert(prompt);
        }

        @Override
        public void onError() {
            showProgress(false);
            onFailed();
        }

        @Override
        public void onStart() {
            showProgress(false);
            String prompt = getString(R.string.dev_upgrade_status_start);
            updateUpgradeProgress(0, prompt);
        }

        @Override
        public void onPercent(final int percent) {
            showProgress(false);

            // 100 finishes the upgrade and starts the reboot stage, and -100 is treated as a
            // download failure. Any other value is passed on, and updateUpgradeProgress ignores
            // values at or below 0.
            if (percent == 100) {
                String prompt = getString(R.string.dev_upgrade_status_finish);
                updateUpgradeProgress(100, prompt);
                resetDeviceState();
                rebootTimer.start();
                statusPoller.start();
            } else if (percent == -100) {
                String prompt = getString(R.string.dev_update_msg_22_download_fail);
                resetDeviceState();
                showAlert(prompt);
            } else {
                String prompt = getString(R.string.dev_upgrade_status_start);
                updateUpgradeProgress(percent, prompt);
            }
        }

        @Override
        public void onFailedPercent() {
            showProgress(false);
            String prompt = getString(R.string.backup_mode_upgrade_failed);
            showAlert(prompt);
        }

        @Override
        public void onDownloadStart() {
            showProgress(false);
            String prompt = getString(R.string.backup_mode_upgrade_failed);
            showAlert(prompt);
        }
    };

    /**
     * Shows or hides the application's shared loading overlay from the UI thread. Callbacks call
     * this with false before they update the page.
     */
    private void showProgress(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    WAApplication.instance.showLoading(DeviceNewUpgradeActivity.this, true, getString(R.string.pleasewait));
                } else {
                    WAApplication.instance.showLoading(DeviceNewUpgradeActivity.this, false, null);
                }
            }
        });
    }

    /**
     * Removes the selected device from the service listener and from DeviceManager, then
     * broadcasts the removal. The selection itself is left as it was. Nothing happens when no
     * device is selected.
     */
    private void resetDeviceState() {
        DeviceItem uiDevice = WAApplication.instance.selectedDevice;

        if (uiDevice != null) {
            String uuid = uiDevice.uuid;

            WAApplication wa = WAApplication.instance;
            WAApplication.serviceListener.removeDevice(uuid);

            DeviceManager.getInstance().clearDevice(uuid);
            ActionBroadcaster.getInstance().notifyDeviceRemoved();
        }
    }

    /**
     * The bar only moves forward. Values of 0 or less, above 100, or below the current progress
     * leave it unchanged, but the status text is still updated. Once the bar is at 100, the label
     * shows the finished word whatever status is passed.
     */
    private void updateDownloadProgress(final int percent, final String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String formatted = downloadStepFormat;

                if (percent > 0) {
                    if (downloadProgressBar.getProgress() <= percent && percent <= 100) {
                        downloadProgressBar.setProgress(percent);
                        downloadPercentView.setText(percent + "%");
                    }
                }

                if (downloadProgressBar.getProgress() == 100) {
                    downloadStepView.setText(Html.fromHtml(String.format(formatted, "<font color=#FF0000>" + getResources().getString(R.string.dev_download_status_ok) + "</font>")));
                } else {
                    downloadStepView.setText(Html.fromHtml(String.format(formatted, "<font color=#FF0000>" + status + "</font>")));
                }
            }
        });
    }

    /**
     * The step text always updates. An accepted upgrade percent also fills the download bar, so
     * the download stage shows complete once the upgrade advances.
     */
    private void updateUpgradeProgress(final int percent, final String status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String formatted = upgradeStepFormat;
                upgradeStepView.setText(Html.fromHtml(String.format(formatted, "<font color=#FF0000>" + status + "</font>")));

                if (percent > 0) {
                    if (upgradeProgressBar.getProgress() <= percent && percent <= 100) {

                        if (downloadProgressBar.getProgress() < 100) {
                            downloadProgressBar.setProgress(100);
                            downloadPercentView.setText("100%");
                        }

                        upgradeProgressBar.setProgress(percent);
                        upgradePercentView.setText(percent + "%");
                    }
                }
            }
        });
    }

    /**
     * Example: with 65 seconds left, the bar shows round(65 × 100 / 130) = 50. A tick that was
     * queued before rebootDone was set does nothing, so it cannot overwrite the final result.
     */
    private void updateRebootCountdown(final int seconds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rebootDone) {
                    return;
                }

                String formatted = rebootStepFormat;
                rebootStepView.setText(Html.fromHtml(String.format(formatted, "<font color=#FF0000>" + rebootStatusText + "</font>")));

                rebootProgressBar.setProgress(Math.round((130 - seconds) * 100.0f / 130.0f));
                rebootTimeView.setText(seconds + getString(R.string.txt_msg_second));
            }
        });
    }

    /**
     * While running, this thread looks the upgraded device up by deviceId every 5 seconds and
     * requests its info through its UPnP device. A device that has not been rediscovered yet, or
     * has no UPnP entry, is simply tried again next round.
     */
    class StatusPollerThread extends Thread {
        /**
         * Volatile because the UI thread, the timer and the reply callback all write this flag,
         * and the loop reads it.
         */
        volatile boolean running = true;

        @Override
        public void run() {
            super.run();

            while (running) {
                final DeviceItem item = DeviceManager.getInstance().findDevice(deviceId);

                if (item != null) {
                    Device upnpDevice = UpnpDeviceRegistry.getInstance().getDevice(item.uuid);

                    if (upnpDevice != null) {
                        DeviceController.getControlDeviceInfo(upnpDevice, new PlaylistCallbacks.DlnaCallback() {
                            @Override
                            public void onSuccess(Map response) {
                                boolean firmwareOk = false;

                                // The reply's Status value is parsed and stored on the device
                                // item. Replies without it, and failed requests, leave everything
                                // unchanged until the next round.
                                if (response.containsKey("Status")) {
                                    DeviceProperty status = DeviceProperty.parse(response.get("Status").toString());
                                    item.status = status;

                                    // Each mode compares the refreshed status with what the
                                    // upgrade expects. Model names are normalised the same way as
                                    // in initViews.
                                    if (upgradeMode == 1) {
                                        if (item.status.modelName.toLowerCase().replace("wiimu.", "").equals(deviceModel)) {
                                            firmwareOk = true;
                                        }
                                    }

                                    if (upgradeMode == 2) {
                                        if (item.status.series.equals(expectedSeries)) {
                                            firmwareOk = true;
                                        }
                                    }

                                    if (upgradeMode == 3) {
                                        if (item.status.series.equals(expectedSeries) && item.status.modelName.toLowerCase().replace("wiimu.", "").equals(deviceModel)) {
                                            firmwareOk = true;
                                        }
                                    }

                                    if (upgradeMode == 4) {
                                        if (item.status.mode.equals("release")) {
                                            firmwareOk = true;
                                        }
                                    }

                                    // On a match, the refreshed item becomes the selection, then
                                    // the poller loop and the countdown both stop. rebootDone also
                                    // freezes the countdown display.
                                    if (firmwareOk == true) {
                                        WAApplication.instance.selectedDevice = item;
                                        ActionBroadcaster.getInstance().notifyDeviceStatusUpdated();

                                        String msg = getString(R.string.dev_update_msg_upgrade_ok);
                                        showAlert(msg);
                                        rebootDone = true;
                                        running = false;
                                        rebootTimer.cancel();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {

                            }
                        });
                    }
                }

                try {
                    // Pause between queries. An interruption only cuts this pause short.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ticks once a second, redrawing the reboot bar and the seconds left. When time runs out
     * without a match, it stops the poller and reports the timeout.
     */
    class RebootCountdownTimer extends CountDownTimer {

        public RebootCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining milliseconds are truncated to whole seconds; for example, 129400 ms shows
            // 129.
            updateRebootCountdown((int) (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            rebootDone = true;
            statusPoller.running = false;
            String msg = getString(R.string.dev_reboat_timeout);
            showAlert(msg);
        }
    }
}
