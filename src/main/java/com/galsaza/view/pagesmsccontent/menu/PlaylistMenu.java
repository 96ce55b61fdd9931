/*
 * Opens a one-entry popup menu at the queue's anchor view. When the entry is picked, it asks
 * PlaylistLoader to save a preset and reports the outcome in a toast.
 */
package com.galsaza.view.pagesmsccontent.menu;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.PlayQueueRequest;
import com.galsaza.service.PlaylistCallbacks.DlnaCallback;
import com.galsaza.utils.playlist.PlaylistLoader;

import java.util.Map;

/**
 * The menu of a play queue, shown at the queue's list: it keeps what the speaker plays as a new
 * preset of the speaker.
 */
public class PlaylistMenu {

    public void show(PlayQueueRequest req) {
        // req.context must be an Activity; any other context fails this cast.
        final Activity activity = (Activity) req.context;
        PopupMenu menu = new PopupMenu(activity, req.anchorView);
        menu.getMenu().add(R.string.title_preset);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                savePreset(activity);
                // The menu has one entry, so any click saves; returning true marks the click
                // handled.
                return true;
            }
        });
        menu.show();
    }

    private void savePreset(final Activity activity) {
        // Both outcomes are only shown as a toast; nothing is retried.
        PlaylistLoader.savePreset(activity, new DlnaCallback() {
            @Override
            public void onSuccess(Map result) {
                WAApplication.instance.showToast(activity, true, activity.getString(R.string.ihome_set_success));
            }

            @Override
            public void onFailure(Throwable error) {
                WAApplication.instance.showToast(activity, true, activity.getString(R.string.faiied));
            }
        });
    }
}
