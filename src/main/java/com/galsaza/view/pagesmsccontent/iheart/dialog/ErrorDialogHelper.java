package com.galsaza.view.pagesmsccontent.iheart.dialog;

import android.app.Activity;

import com.galsaza.cavalier.R;
import com.galsaza.view.dlg.ConfirmDialog;

/**
 * The one iHeartRadio notice on screen (e.g. explicit content restricted): a title, a text and
 * two buttons. Showing a new one closes the previous one.
 */
public class ErrorDialogHelper {

    private static ConfirmDialog dialog;

    public static void show(Activity activity, String title, String text, String cancel, String ok,
                            ConfirmDialog.ConfirmDialogListener listener) {
        if (activity == null || activity.isFinishing())
            return;
        dismiss();
        dialog = new ConfirmDialog(activity, R.style.CustomDialog);
        dialog.setTitleText(title);
        dialog.setMessage(text);
        dialog.setCancelText(cancel);
        dialog.setConfirmText(ok);
        dialog.setCancelVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(listener);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }
}
