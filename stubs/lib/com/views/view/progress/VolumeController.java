// Stand-in for the widget library's VolumeController: the volume keys step a volume shown for a moment over the activity; only what the app calls.
package com.views.view.progress;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class VolumeController {
    private static final long SHOW_MILLIS = 1500;

    private final Activity activity;
    private final VolumeIcon icon;
    private PopupWindow popup;
    private VolumeKeyListener listener;
    private int progress = 0;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
    };

    public VolumeController(Activity activity) {
        this.activity = activity;
        this.icon = new VolumeIcon(activity);
    }

    /** Makes layoutId the overlay, with the icon put into its view viewId (a ViewGroup). */
    public void inflate(int layoutId, int viewId) {
        View content = LayoutInflater.from(activity).inflate(layoutId, null);
        ((ViewGroup) content.findViewById(viewId)).addView(icon);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public VolumeIcon getIcon() {
        return icon;
    }

    public void setListener(VolumeKeyListener listener) {
        this.listener = listener;
    }

    /** Volume 0 to 100. */
    public void setProgress(int value) {
        progress = value;
        icon.setProgress(value);
    }

    /**
     * A volume key moves the volume by step (kept within 0..100), shows it and tells the listener;
     * returns whether the listener took the key.
     */
    public boolean handleKey(int keyCode, int step, KeyEvent event) {
        boolean up = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        if (!up && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        int oldVolume = progress;
        int newVolume = Math.max(0, Math.min(100, up ? oldVolume + step : oldVolume - step));
        setProgress(newVolume);
        show();
        if (listener == null) {
            return false;
        }
        return up ? listener.onVolumeUp(newVolume, oldVolume) : listener.onVolumeDown(newVolume, oldVolume);
    }

    private void show() {
        if (popup == null) {
            return;
        }
        View anchor = activity.getWindow().getDecorView();
        if (!popup.isShowing() && anchor.getWindowToken() != null) {
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
        anchor.removeCallbacks(hideRunnable);
        anchor.postDelayed(hideRunnable, SHOW_MILLIS);
    }

    public interface VolumeKeyListener {
        boolean onVolumeDown(int newVolume, int oldVolume);

        boolean onVolumeUp(int newVolume, int oldVolume);
    }
}
