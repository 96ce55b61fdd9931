/*
 * Runs a three-stage firmware upgrade screen (download, update, reboot) for the currently selected
 * device, and gives each stage one third of a single progress wheel. initViews works out the
 * upgrade type from the device status and starts FirmwareUpdater with updateListener; if that
 * reports an unknown status, VersionChecker takes over with downloadListener. Both listeners feed
 * setDownloadProgress and setUpdateProgress, which post to progressHandler so the views change on
 * the main thread. Near the end of the update a 130-second countdown and a polling thread start
 * together: the countdown animates the reboot stage and reports a problem if it runs out, while
 * the thread waits for the device to come back at the target version and then drives the wheel to
 * 100.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.views.view.progress.ProgressWheel;
import com.galsaza.firmware.FirmwareListener;
import com.galsaza.firmware.FirmwareUpdater;
import com.galsaza.firmware.UpdateStatus;
import com.galsaza.firmware.VersionChecker;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.UpnpDeviceRegistry;
import com.galsaza.model.action.ActionBroadcaster;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateState;
import com.galsaza.utils.FirmwareUpdateWithApp.ProgressListener;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.view.dlg.MessageDialog;

import config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.teleal.cling.model.meta.Device;

/**
 *
 * 升级流程主页: FW update 3 steps
 *
 */
public class DeviceUpgradeActivity extends Activity {

    /**
     * Holds the wheel and per-stage rows; it is hidden and replaced by finishButton once
     * progressHandler reaches 100.
     */
    private LinearLayout progressLayout = null;
    //Text
    private TextView titleText = null;
    private TextView downloadText = null;
    private TextView updateText = null;
    private TextView rebootText = null;

    //Percent text
    private TextView downloadPercentText = null;
    private TextView updatePercentText = null;
    private TextView rebootPercentText = null;

    //Images
    private ImageView downloadImage = null;
    private ImageView updateImage = null;
    private ImageView rebootImage = null;

    private ProgressWheel progressWheel = null;

    private Button finishButton = null;

    /**
     * Created fresh in each onResume; showDialog does nothing while it is null or already showing.
     */
    private MessageDialog dialog = null;
    boolean dialogDisabled = false;

    /**
     * Set either by the poll thread on success or by the countdown on expiry; once true,
     * setRebootProgress stops changing the reboot row.
     */
    boolean upgradeDone = false;

    private Resources resources = null;

    /**
     * Built in onCreate on port 5000 over the upgrade file directory, and stopped and released in
     * onDestroy.
     */
    ProgressListener firmwareUpdater = null;

    String deviceTitle = "";
    String deviceKey = "";
    /**
     * Expected software version after the upgrade; StatusPollThread compares it for upgrade types
     * 1 and 3.
     */
    String targetVersion = "";
    /**
     * Expected hardware version; StatusPollThread compares it for upgrade types 2 and 3.
     */
    String targetFirmware = "";
    /**
     * Chosen in initViews: 1 software only, 2 hardware only, 3 both, 4 device in "backup" mode, 0
     * when none of these apply, which the poll thread treats as done as soon as the device is
     * found.
     */
    int upgradeType = 0;

    /**
     * Guards the single start of statusThread and timeoutTimer; a Thread can only be started once,
     * so every start site checks and sets this flag.
     */
    boolean timersStarted = false;

    /**
     * Bytes already counted as checked during the download stage, so the update stage can subtract
     * them from downloadedSize.
     */
    long offset = 0;
    /**
     * Running fake download percentage used while the device gives no real figure.
     */
    float fakeProgress = 0;

    UpgradeCountDownTimer timeoutTimer;
    StatusPollThread statusThread;

    /**
     * Runs on the main thread. Besides the Runnables posted by the set*Progress methods, it
     * receives messages whose what field is a wheel percentage; each message reschedules itself
     * one point higher every 350 ms until 100. Starting from 80 this takes 20 steps, about 7
     * seconds.
     */
    Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message code doubles as the percentage to display.
            int progress = msg.what;
            progressWheel.setProgressStardard(progress);
            progressWheel.setText(progress + "%");

            rebootPercentText.setText(progress + "%");

            // At 100 the chain stops: the reboot stage is marked done, its percent is cleared and
            // the finish button replaces the progress layout.
            if (progressWheel.currentProgress() < 100) {
                sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350);
            }else {
                progressWheel.setProgressStardard(100);

                rebootImage.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_010);

                rebootPercentText.setText("");

                finishButton.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Order matters: the ProgressListener is set up first, initViews then assigns resources and
     * the views that bindListeners and onResume use, and initViews also starts the update.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_device_upgrade);
        try
        {
            if (firmwareUpdater == null)
            {
                // An IOException here is only logged; the screen still opens with firmwareUpdater
                // left null.
                firmwareUpdater = new ProgressListener(5000, new File(AppConfig.UPGRADE_FILE_DIR));
                Log.i("DeviceUpgradeActivity", DeviceUtils.getIpAddress(this) + ":5000");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        initViews();
        bindListeners();
        initData();
    }

    /**
     * Clears the static update flags, stops both the countdown and the poll loop, and drops every
     * pending handler message, so no callback can touch the views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirmwareUpdater.updateEnabled = false;
        FirmwareUpdateState.upgrading = false;
        timeoutTimer.cancel();
        // The poll thread only checks this flag between iterations, so it may finish its current
        // pass before it exits.
        statusThread.running = false;
        progressHandler.removeCallbacksAndMessages(null);

        if (firmwareUpdater != null) {
            firmwareUpdater.stop();
            firmwareUpdater = null;
        }
    }

    /**
     * Builds a new confirm/cancel dialog on every resume; confirm ends the upgrade screen through
     * finishUpgrade, and cancel only closes the dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();;
        dialog = new MessageDialog(this);
        dialog.setTitle("");
        dialog.setMessage("");
        dialog.setMessageColor(resources.getColor(R.color.blue_txt_normal));
        dialog.setButtonTexts(resources.getString(R.string.ihome_firmware_txt_007), resources.getString(R.string.ihome_firmware_txt_006));
        dialog.setListener(new MessageDialog.DialogButtonListener() {

            @Override
            public void onConfirm(Dialog d) {
                if(d != null) d.dismiss();
                finishUpgrade();
            }

            @Override
            public void onCancel(Dialog d) {
                dialog.cancel();
                if(d != null) d.dismiss();
            }
        });
    }

    public void initData() {
    }

    /**
     * Callable from any thread; the message is applied and shown on the UI thread, and only when
     * no dialog is already visible and dialogs are not disabled, so repeated error callbacks do
     * not stack dialogs.
     */
    private void showDialog(final String message)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (DeviceUpgradeActivity.this == null)
                    return;
                if ((dialog != null) && (!dialog.isShowing()) && (!DeviceUpgradeActivity.this.dialogDisabled)) {
                    dialog.setMessage(message);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Shows or hides the application-wide "please wait" indicator on the UI thread; nearly every
     * listener callback hides it first.
     */
    private void setLoading(final boolean loading)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (loading)
                    WAApplication.instance.showLoading(DeviceUpgradeActivity.this, true, resources.getString(R.string.Please_wait));
                else
                {
                    WAApplication.instance.showLoading(DeviceUpgradeActivity.this, false, null);
                }
            }
        });
    }

    /**
     * Drops the selected device by uuid from the service listener and DeviceManager and announces
     * the removal. The poll thread later looks the device up again by deviceKey. Does nothing when
     * no device is selected.
     */
    private void clearDeviceCache() {
        DeviceItem dev = WAApplication.instance.selectedDevice;
        if (dev == null)
            return;
        String uuid = dev.uuid;
        WAApplication.serviceListener.removeDevice(uuid);
        DeviceManager.getInstance().clearDevice(uuid);
        ActionBroadcaster.getInstance().notifyDeviceRemoved();
    }

    /**
     * Callbacks from FirmwareUpdater. onStatusChanged maps numeric status codes to stages: 1
     * download progress, 3 update progress, 6 finished; 2, 5 and stalls show an error and clear
     * the device cache. Callbacks may arrive off the main thread, so all UI work goes through
     * setLoading, showDialog or the progress methods.
     */
    final FirmwareListener updateListener = new FirmwareListener()
    {

        @Override
        public void onStarted() {
        }

        // Falls back to VersionChecker: it refreshes deviceKey and deviceTitle from the selected
        // device (name, then ssid, then empty) and restarts the process with downloadListener.
        // With no device it shows the not-found message.
        @Override
        public void onUnknownStatus() {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    DeviceItem oriDev = WAApplication.instance.selectedDevice;
                    if (oriDev != null)
                    {
                        deviceKey = oriDev.uuid;
                        deviceTitle = oriDev.name;
                        if (deviceTitle.trim().length() == 0)
                        {
                            deviceTitle = oriDev.ssid;
                            if (deviceTitle.trim().length() == 0)
                            {
                                deviceTitle = "";
                            }
                        }
                        VersionChecker.startVersionUpdate(oriDev, downloadListener);
                    }
                    else
                    {
                        setLoading(false);
                        deviceTitle = "";
                        String msg = resources.getString(R.string.ihome_firmware_txt_009);
                        showDialog(msg);
                    }
                }

            });

        }

        @Override
        public void onStatusChanged(UpdateStatus status, String ip) {
            if (status.status == 0) {

            } else if (status.status == 1) {
                setLoading(false);
                // Example: checkedSize 400 at progress 50 gives offset 200.
                offset = (long) ((status.checkedSize * status.progress) * 1.0 / 100);
                String msg = "" + resources.getString(R.string.ihome_firmware_downloading) + ")";

                // Percent is (downloadedSize + checked part) / totalSize × 100; with
                // downloadedSize 200, checked part 200 and totalSize 1000 this gives 40.
                setDownloadProgress((int) ((int) (status.downloadedSize + (status.checkedSize * status.progress) * 1.0 / 100) * 1.0 / status.totalSize * 100), msg);

            } else if (status.status == 2) {
                String msg = resources.getString(R.string.ihome_firmware_download_failed);
                setLoading(false);
                clearDeviceCache();
                showDialog(msg);

            } else if (status.status == 3) {
                setLoading(false);
                String msg = "" + resources.getString(R.string.ihome_firmware_upgrading) + ")";
                // Only bytes downloaded beyond the checked offset count toward the update stage;
                // the value is clamped at 0, and forced to 0 when no offset was recorded.
                long downloaded = status.downloadedSize - offset;
                if (downloaded <= 0)
                    downloaded = 0;
                if (offset == 0)
                    downloaded = 0;
                // Example: downloadedSize 600, offset 200, writtenSize 100, totalSize 1000 gives
                // (400 + 100) × 100 / 1000 = 50.
                setUpdateProgress((int) ((downloaded + status.writtenSize) * 100 * 1.0 / status.totalSize), msg);
            } else if (status.status == 4) {
                setLoading(false);
            } else if (status.status == 5) {
                setLoading(false);
                String msg = resources.getString(R.string.ihome_firmware_txt_009);
                clearDeviceCache();
                showDialog(msg);

            } else if (status.status == 6) {
                setLoading(false);
                String msg = "" + resources.getString(R.string.ihome_firmware_txt_013) + ")";
                setUpdateProgress(100, msg);
                clearDeviceCache();
                showDialog(msg);
            }

        }

        // Treated like a 100 percent update: the device cache is cleared and the countdown and
        // poll thread start once, if setUpdateProgress has not already started them.
        @Override
        public void onCompleted() {
            setLoading(false);
            String msg = "" + resources.getString(R.string.ihome_firmware_txt_013) + ")";
            setUpdateProgress(100, msg);
            clearDeviceCache();
            if (!timersStarted)
            {
                statusThread.start();
                timeoutTimer.start();
                timersStarted = true;
            }

        }

        @Override
        public void onFailed() {
            setLoading(false);
            String msg = resources.getString(R.string.ihome_firmware_select_connect);
            showDialog(msg);

        }

        @Override
        public void onTimeout() {
            setLoading(false);
            String msg = resources.getString(R.string.ihome_firmware_timeout);
            showDialog(msg);

        }

        @Override
        public void onStalled(UpdateStatus status, String ip) {
            setLoading(false);
            String msg = resources.getString(R.string.ihome_firmware_upgrade_failure);
            clearDeviceCache();
            showDialog(msg);

        }

    };

    /**
     * Callbacks from VersionChecker, used after onUnknownStatus. onPreparing and onWriting fill
     * the download stage, while onStart and onPercent fill the update stage; onPercent uses 100
     * for success and -100 for failure.
     */
    final VersionChecker.VersionListener downloadListener = new VersionChecker.VersionListener()
    {
        public void onInstalling()
        {
            setLoading(false);
            // Installing means the download stage is over, so it is pinned at 100.
            String msg = "" + resources.getString(R.string.ihome_firmware_txt_013) + ")";
            setDownloadProgress(100, msg);
        }

        public void onWriting()
        {
            setLoading(false);
            String msg = "" + resources.getString(R.string.ihome_firmware_downloading) + ")";
            setDownloadProgress(100, msg);
        }

        // Shows the restart notice and clears the cache so the poll thread has to find the device
        // again after it reboots.
        public void onRebooting()
        {
            setLoading(false);
            String msg = resources.getString(R.string.ihome_firmware_will_restart);
            clearDeviceCache();
            showDialog(msg);
        }

        public void onPreparing()
        {
            setLoading(false);
            String msg = "" + resources.getString(R.string.ihome_firmware_downloading) + ")";
            // no real percentage here: advance by 2 on each call, capped at 80
            fakeProgress += 2;
            if (fakeProgress > 80)
            {
                fakeProgress = 80;
            }
            int progress = (int) fakeProgress;
            setDownloadProgress(progress, msg);
        }

        @Override
        public void onFailedPercent()
        {
            setLoading(false);
            String msg = resources.getString(R.string.ihome_firmware_download_failed);
            clearDeviceCache();
            showDialog(msg);
        }

        public void onStart()
        {
            setLoading(false);
            String message = "" + resources.getString(R.string.ihome_firmware_upgrading) + ")";
            setUpdateProgress(0, message);
        }

        @Override
        public void onPercent(int progress)
        {
            setLoading(false);
            if (progress == 100)
            {
                String msg = "" + resources.getString(R.string.ihome_firmware_txt_013) + ")";
                setUpdateProgress(100, msg);
                clearDeviceCache();
                // Same single-start guard as onCompleted, since both paths can report completion.
                if (!timersStarted)
                {
                    statusThread.start();
                    timeoutTimer.start();
                    timersStarted = true;
                }
            }
            else if (progress == -100)
            {
                String msg = resources.getString(R.string.ihome_firmware_download_failed);
                clearDeviceCache();
                showDialog(msg);
            }
            else
            {
                String msg = "" + resources.getString(R.string.ihome_firmware_upgrading) + ")";
                setUpdateProgress(progress, msg);
            }
        }

        @Override
        public void onSuccess()
        {
            onDownloadStart();
        }

        // Reuses the onFailedPercent path, so errors also clear the device cache.
        @Override
        public void onError()
        {
            setLoading(false);
            onFailedPercent();
        }

        @Override
        public void onFailed()
        {
            setLoading(false);
            String msg = resources.getString(R.string.ihome_firmware_upgrade_failure);
            showDialog(msg);
        }

        @Override
        public void onFinished()
        {
            setLoading(false);
            String msg = resources.getString(R.string.ihome_firmware_upgrade_failure);
            showDialog(msg);
        }

        @Override
        public void onVerifying()
        {
            setLoading(false);
            String msg = resources.getString(R.string.ihome_device_info_033);
            showDialog(msg);
        }

        @Override
        public void onDownloadStart()
        {
        }

    };

    /**
     * Posted to the handler so the wheel changes on the main thread. It only moves forward within
     * 1 to 100; a lower or zero value is ignored, which keeps late or out-of-order callbacks from
     * pulling the wheel back.
     */
    private void setWheelProgress(final int progress)
    {
        progressHandler.post(new Runnable() {

            @Override
            public void run() {
                if (progress > 0 && progressWheel.currentProgress() <= progress && progress <= 100) {
                    progressWheel.setProgressStardard(progress);
                    progressWheel.setText(progress + "%");
                }

            }
        });
    }

    /**
     * Maps the download stage onto the first third of the wheel. The percent already shown is
     * parsed back from its TextView and used as a floor, so the text never goes down.
     */
    private void setDownloadProgress(final int progress, final String message)
    {
        progressHandler.post(new Runnable() {

            @Override
            public void run() {
                int d = 0;
                String prog = downloadPercentText.getText().toString();
                if (!StringUtils.isEmpty(prog)) {
                    d = Integer.parseInt(prog.replace("%", ""));
                }
                if (progress > 0 && d <= progress && progress <= 100) {
                    downloadPercentText.setText(progress + "%");
                }
                // d is reused here: below 100 it becomes the wheel value, for example progress 60
                // gives wheel 20. Otherwise the stage is marked done and the wheel gets 33.
                if ((d < 100) && (progress < 100)) //0-33
                {
                    d = progress/3;
                    downloadImage.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_003);
                } else {
                    d = 33; //download end
                    downloadImage.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_004);
                    downloadPercentText.setText("");
                }
                setWheelProgress(d);

            }
        });
    }

    /**
     * Maps the update stage onto the middle third of the wheel (33 to 66).
     */
    private void setUpdateProgress(final int progress, final String message)
    {
        // This runs before the Runnable is posted, so a value of 95 or more also makes the
        // Runnable below take the finished branch.
        if (!timersStarted && progress >= 95)
        {
            statusThread.start();
            timeoutTimer.start();
            timersStarted = true;
        }
        progressHandler.post(new Runnable() {

            @Override
            public void run() {
                // sure download complete
                downloadImage.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_004);
                downloadPercentText.setText("");

                int d = 0;
                // As with the download row, the shown percent is parsed back and acts as a floor
                // for new values.
                String prog = updatePercentText.getText().toString();
                if (!StringUtils.isEmpty(prog)) {
                    d = Integer.parseInt(prog.replace("%", ""));
                }
                if (progress > 0 && d <= progress && progress <= 100) {
                    updatePercentText.setText(progress + "%");

                    int step;
                    // Example: progress 45 before the timers start gives 45/3 + 33 = 48. A value
                    // of 100, or any value once the timers are running, pins the wheel at 66.
                    if ((progress < 100) && !timersStarted) //33-66
                    {
                        step = progress/3 + 33;
                        updateImage.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_006);
                    } else {
                        step = 66;
                        updateImage.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_007);
                        updatePercentText.setText("");
                    }
                    setWheelProgress(step);
                } else if (progress == 0 && d < 33) {
                    downloadImage.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_004);
                    downloadPercentText.setText("");
                    setWheelProgress(33);
                }
            }
        });
    }

    /**
     * Maps the reboot stage onto the last third of the wheel. The argument is the seconds left on
     * the 130-second countdown, and the elapsed share becomes the reboot percent.
     */
    private void setRebootProgress(final int progress)
    {
        progressHandler.post(new Runnable() {

            @Override
            public void run() {
                // sure download and update are complete
                downloadImage.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_004);
                downloadPercentText.setText("");
                updateImage.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_007);
                updatePercentText.setText("");
                // Once the upgrade has succeeded or timed out, countdown ticks still in the queue
                // no longer change the reboot row.
                if (upgradeDone) return;

                rebootImage.setBackgroundResource(R.drawable.fwupdateflow_updateprocess_009);
                // Example: 65 seconds left gives round(65 × 100 / 130) = 50 percent, which the
                // lines below turn into a wheel value of 50/3 + 66 = 82.
                int percent = Math.round((130-progress)*100.0f/130.0f);
                rebootPercentText.setText(percent + "%");
                String prog = rebootPercentText.getText().toString();
                if (!StringUtils.isEmpty(prog)) {
                    int d = Integer.parseInt(prog.replace("%", ""));
                    d = d/3 + 66;
                    setWheelProgress(d);
                }
                else setWheelProgress(66);
            }
        });
    }

    /**
     * Posted so the cleanup and finish() run on the main thread whether the call comes from a
     * dialog or a button. It stops the countdown and the poll loop before the activity closes.
     */
    private void finishUpgrade()
    {
        progressHandler.post(new Runnable() {

            @Override
            public void run() {
                WAApplication.keepMulticastLock = false;
                timeoutTimer.cancel();
                statusThread.running = false;
                finish();
            }
        });
    }

    /**
     * Returns false for every key, so this activity handles no keys here and leaves them to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    /**
     * Key events with code 3 are consumed here and go no further; all other keys are dispatched
     * normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == 3)
            return true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * Created in initViews for 130 seconds with 1-second ticks and started together with the poll
     * thread. Each tick advances the reboot stage; running out means the device never showed the
     * target state.
     */
    class UpgradeCountDownTimer extends CountDownTimer
    {
        public UpgradeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Setting upgradeDone first freezes the reboot row against any ticks still queued.
            upgradeDone = true;
            statusThread.running = false;
            DeviceItem newDev = DeviceManager.getInstance().findDevice(deviceKey);
            // Which message appears depends on whether the device was found again at all: not
            // found gives the timeout message, found but never matching the target gives the
            // failure message.
            if (newDev == null)
            {
                // device could not be contacted
                String msg = resources.getString(R.string.ihome_firmware_timeout);
                showDialog(msg);
            }
            else
            {
                String msg = resources.getString(R.string.ihome_firmware_upgrade_failure);
                showDialog(msg);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // seconds
            setRebootProgress((int) (millisUntilFinished/1000));
        }

    }

    /**
     * Background loop started once with the countdown. It waits one second between lookups while
     * the device is absent. Once the device is found, it asks the device for fresh status and
     * checks that status against the upgrade type, pausing half a second between checks. It ends
     * on success, when running is cleared, or when the countdown expires.
     */
    class StatusPollThread extends Thread
    {
        public boolean running = true;
        @Override
        public void run() {
            super.run();
            DeviceItem newDev;
            while (this.running)
            {
                newDev = DeviceManager.getInstance().findDevice(deviceKey);
                if (newDev == null)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
                else
                {
                    Device upnpDev = UpnpDeviceRegistry.getInstance().getDevice(newDev.uuid);
                    if (upnpDev != null)
                    {
                        final DeviceItem finalDev = newDev;
                        // The status request is asynchronous: its result replaces finalDev.status
                        // on success, so the checks below may still see the previous status until
                        // a later pass. Failures are ignored and the loop simply tries again.
                        DeviceController.getControlDeviceInfo(upnpDev, new DlnaCallback()
                        {
                            @Override
                            public void onFailure(Throwable error) {}
                            @Override
                            @SuppressWarnings("rawtypes")
                            public void onSuccess(Map event)
                            {
                                if (event.containsKey("Status"))
                                {
                                    DeviceProperty ret = DeviceProperty.parse(event.get("Status").toString());
                                    finalDev.status = ret;
                                }
                            }
                        });
                    }
                    boolean upgraded = false;
                    if (upgradeType == 1)
                    {
                        if (!newDev.status.softwareVersion.equals(targetVersion))
                        {
                            // upgrade not complete
                            try
                            {
                                Thread.sleep(500);
                            }catch (InterruptedException e){
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            upgraded = true;
                        }
                    }
                    else if (upgradeType == 2)
                    {
                        if (newDev.status.hardwareVersion.equals(targetFirmware))
                            upgraded = true;
                        else
                        {
                            // upgrade not complete
                            try
                            {
                                Thread.sleep(500);
                            }catch (InterruptedException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    else if (upgradeType == 3)
                    {
                        if (newDev.status.hardwareVersion.equals(targetFirmware) && newDev.status.softwareVersion.equals(targetVersion))
                            upgraded = true;
                        else
                        {
                            // upgrade not complete
                            try
                            {
                                Thread.sleep(500);
                            }catch (InterruptedException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    else if (upgradeType == 4)
                    {
                        // done once the device has left "backup" mode
                        if (!newDev.status.mode.equals("backup"))
                            upgraded = true;
                        else
                        {
                            // upgrade not complete
                            try
                            {
                                Thread.sleep(500);
                            }catch (InterruptedException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        upgraded = true;
                    }
                    // On success the rediscovered device becomes the selected one, with its
                    // expected software version copied in when one is given. The countdown is
                    // cancelled and progressHandler animates the wheel from its current value up
                    // to 100.
                    if (upgraded)
                    {
                        WAApplication.instance.selectedDevice = newDev;
                        if (!TextUtils.isEmpty(newDev.status.updateSoftwareVersion)) {
                            WAApplication.instance.selectedDevice.status.softwareVersion = newDev.status.updateSoftwareVersion;
                        }
                        upgradeDone = true;
                        this.running = false;
                        timeoutTimer.cancel();

                        progressHandler.sendEmptyMessageDelayed(progressWheel.currentProgress() + 1, 350);
                        try{
                            Thread.sleep(20);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    /**
     * Both the back-style button and the finish button leave through finishUpgrade, so the
     * countdown and the poll loop are always stopped.
     */
    public void bindListeners()
    {
        findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finishUpgrade();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishUpgrade();
            }
        });
    }

    /**
     * Besides binding views, this creates the countdown and poll thread and works out upgradeType;
     * it then starts FirmwareUpdater, or shows the not-found message when no device is selected.
     */
    public void initViews()
    {
        this.resources = WAApplication.instance.getResources();

        timeoutTimer = new UpgradeCountDownTimer(1000 * 130, 1000);
        statusThread = new StatusPollThread();

        // init views of activity
        this.titleText = (TextView) findViewById(R.id.tv_ezlink_title);
        this.downloadText = (TextView) findViewById(R.id.id_txt_download);
        this.updateText = (TextView) findViewById(R.id.id_txt_update);
        this.rebootText = (TextView) findViewById(R.id.id_txt_reboot);

        this.downloadImage = (ImageView) findViewById(R.id.id_img_download);
        this.updateImage = (ImageView) findViewById(R.id.id_img_update);
        this.rebootImage = (ImageView) findViewById(R.id.id_img_reboot);

        this.finishButton = (Button) findViewById(R.id.id_btn_finish);
        this.progressWheel = (ProgressWheel) findViewById(R.id.id_progresswheel);

        this.progressLayout = (LinearLayout) findViewById(R.id.vlayout4_1);

        this.downloadPercentText = (TextView) findViewById(R.id.id_txt_download_precent);
        this.updatePercentText = (TextView) findViewById(R.id.id_txt_update_precent);
        this.rebootPercentText = (TextView) findViewById(R.id.id_txt_reboot_precent);

        finishButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        progressWheel.setMaxProgressStandard(100);

        titleText.setText(resources.getString(R.string.ihome_firmware_txt_008).toUpperCase());

        DeviceItem dev = WAApplication.instance.selectedDevice;
        if(dev != null)
        {
            FirmwareUpdater.updateEnabled = true;

            // Checks run in order and later matches overwrite earlier ones. For example, a
            // software update plus a hardware version not starting with "0" ends as type 3, and
            // "backup" mode overrides everything as type 4.
            if (dev.status.needsUpgrade())
            {
                upgradeType = 1;
                targetVersion = dev.status.updateSoftwareVersion;
            }
            if (!dev.status.updateHardwareVersion.startsWith("0"))
            {
                upgradeType = 2;
                targetFirmware = dev.status.updateHardwareVersion;
            }
            if (dev.status.needsUpgrade() && !dev.status.updateHardwareVersion.startsWith("0"))
            {
                upgradeType = 3;
                targetVersion = dev.status.updateSoftwareVersion;
                targetFirmware = dev.status.updateHardwareVersion;
            }
            if (dev.status.mode.equals("backup"))
            {
                upgradeType = 4;
                // In "backup" mode the static update flag is cleared again, even though
                // startUpdate below is still called.
                FirmwareUpdater.updateEnabled = false;
            }
            deviceKey = dev.uuid;
            deviceTitle = dev.name;
            // The title falls back from name to ssid, and is left empty when both are blank.
            if (deviceTitle.trim().length() == 0)
            {
                deviceTitle = dev.ssid;
                if (deviceTitle.trim().length() == 0)
                {
                    deviceTitle = "";
                }
            }
            setLoading(true);
            FirmwareUpdater.startUpdate(dev, updateListener);
            return;

        }
        setLoading(false);
        deviceTitle = "";
        String msg = resources.getString(R.string.ihome_firmware_txt_009);
        showDialog(msg);
    }
}
