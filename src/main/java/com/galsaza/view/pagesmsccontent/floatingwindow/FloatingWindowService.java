package com.galsaza.view.pagesmsccontent.floatingwindow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galsaza.app.WAApplication;

/**
 * The service behind the floating voice-search window: the window is up while the service runs.
 */
public class FloatingWindowService extends Service {

    public static void setVisible(boolean visible) {
        Intent intent = new Intent(WAApplication.instance, FloatingWindowService.class);
        if (visible) {
            WAApplication.instance.startService(intent);
        } else {
            WAApplication.instance.stopService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
