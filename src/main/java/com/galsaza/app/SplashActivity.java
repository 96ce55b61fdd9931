/*
 * Shows a full-screen splash screen, makes sure storage and coarse location permissions are
 * granted, then after a fixed delay opens IHOMEEzlinkActivity in login mode or in device-search
 * mode. Which mode is used depends on whether saved credentials with an API key exist. Control
 * enters through onCreate and, when permissions are missing, passes through the system permission
 * request and onRequestPermissionsResult before reaching scheduleNavigation. A denied storage or
 * location permission shows a blocking dialog whose two buttons both end the app. The delayed
 * navigation is posted to a static Handler and removed again in onDestroy.
 */
package com.galsaza.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.menucontroller.drawermenu.library.MenuDrawer;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEEzlinkActivity;
import com.galsaza.custom.ihome.data.Credentials;
import com.galsaza.custom.ihome.cloud.PrefsStore;
import com.galsaza.feedback.upload.log.AppLogger;
import com.galsaza.view.dlg.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

    /**
     * Delay before navigation, in milliseconds, so 3000 gives a three-second splash.
     */
    private final int splashDelay = 3000;
    /**
     * Static, so one Handler is shared by every instance of this activity, and onDestroy removes
     * only this instance's runnables from it.
     */
    private static Handler handler = new Handler();

    /**
     * Created on first scheduling and kept, so that onDestroy can pass the same object to
     * removeCallbacks.
     */
    private Runnable searchRunnable;
    private Runnable loginRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.act_splash);

        // The logger is started here only when storage access is already granted; otherwise it
        // starts in onRequestPermissionsResult once the write permission is granted.
        if (hasAllPermissions()) {
            AppLogger.init(SplashActivity.this);
            scheduleNavigation();
        } else {
            requestMissingPermissions();
        }
    }

    @Override
    protected void onResume() {
        // Each resume overwrites the three application fields below, so they reflect the latest
        // return to the foreground rather than only the first launch.
        super.onResume();

        // The Activity and Context overloads of the drawer helper are both needed here
        WAApplication.instance.counter =  MenuDrawer.a_2.a(this);
        WAApplication.instance.index =  MenuDrawer.a_2.a((Context) this);
        WAApplication.instance.pollCount =  MenuDrawer.a_2.b(this);
    }

    private boolean hasCachedDevice() {
        Credentials userInfo = PrefsStore.loadUserInfo(this);
        // The loaded value is stored on the application even when it is null or lacks an API key,
        // so later screens see the same result this check used.
        WAApplication.ihomeDevice = userInfo;
        return userInfo != null && userInfo.getApiKey() != null;
    }

    /**
     * Returns true only when all three permissions are granted; any single missing one makes it
     * false.
     */
    private boolean hasAllPermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests only the permissions still missing; for example, if only coarse location is
     * missing, the array holds one entry.
     */
    private void requestMissingPermissions() {
        List<String> missing = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!missing.isEmpty()) {
            String[] permsList = new String[missing.size()];
            missing.toArray(permsList);
            // Request code 1 is the value handled by the switch in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permsList, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("PermissionPermission", "onRequestPermissionsResult");
        switch (requestCode) {
            case 1: {
                // permissions and grantResults are parallel arrays matched by index; if the
                // request was cancelled both are empty, the loop does nothing, and no navigation
                // is scheduled.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    Log.i("PermissionPermission", permission + " " + grantResult);
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            AppLogger.init(SplashActivity.this);
                        } else {
                            // One dialog is shown per denied permission, so denying both storage
                            // and location stacks two dialogs.
                            showPermissionDenied("Exit Harbor App if not open Storage permission, please go to Settings to open Storage permission for Harbor App.");
                        }
                    } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                        // Read access is covered by the write permission prompt
                    } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            showPermissionDenied("Exit Harbor App if not open Location permission, please go to Settings to open Location permission for Harbor App.");
                        }
                    }
                }

                // Rechecks the real permission state instead of the loop results, so navigation
                // starts only when all three permissions, including read, are granted.
                if (hasAllPermissions()) {
                    scheduleNavigation();
                }
            }
        }
    }

    /**
     * Picks the target mode: saved credentials with a non-null API key lead to
     * ACTION_SEARCH_DEVICE after 3000 ms, and anything else leads to ACTION_LOGIN.
     */
    private void scheduleNavigation() {
        if (!hasCachedDevice()) {
            if (loginRunnable == null) {
                loginRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(SplashActivity.this, IHOMEEzlinkActivity.class);
                        mainIntent.putExtra("param", "ACTION_LOGIN");
                        SplashActivity.this.startActivity(mainIntent);
                        // Finishing removes the splash from the back stack, so Back from the next
                        // screen does not return here.
                        SplashActivity.this.finish();
                    }
                };
            }
            handler.postDelayed(loginRunnable, splashDelay);
        } else {
            if (searchRunnable == null) {
                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(SplashActivity.this, IHOMEEzlinkActivity.class);
                        mainIntent.putExtra("param", "ACTION_SEARCH_DEVICE");
                        SplashActivity.this.startActivity(mainIntent);
                        SplashActivity.this.finish();
                    }
                };
            }
            handler.postDelayed(searchRunnable, splashDelay);
        }
    }

    private void showPermissionDenied(String message) {
        // The dialog is made non-cancelable below, so only its two buttons close it, and both of
        // them call exitApp.
        final ConfirmDialog dialog = new ConfirmDialog(this, R.style.CustomDialog);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleText("");
        dialog.setMessage(message);
        dialog.setCancelText("Cancel");
        dialog.setConfirmText("Settings");
        dialog.setCancelVisible(true);
        dialog.cancelButton.setTextColor(Color.BLACK);
        dialog.confirmButton.setTextColor(Color.RED);

        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                WAApplication.instance.exitApp();
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Settings.ACTION_SETTINGS opens the general system Settings screen, where the
                // user can grant the permission.
                startActivity(new Intent(Settings.ACTION_SETTINGS));
                WAApplication.instance.exitApp();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending callbacks stops a navigation that is still waiting from running
        // after this activity is destroyed, since the static Handler outlives it.
        if (loginRunnable != null) {
            handler.removeCallbacks(loginRunnable);
        }
        if (searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }
    }
}
