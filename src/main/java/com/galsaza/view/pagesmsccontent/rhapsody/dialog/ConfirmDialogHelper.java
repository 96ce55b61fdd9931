/*
 * Keeps one ConfirmDialog in a static field. show closes any dialog still open before it builds
 * and shows the new one. dismiss closes the dialog and forgets it.
 */
package com.galsaza.view.pagesmsccontent.rhapsody.dialog;

import android.app.Activity;

import com.galsaza.cavalier.R;
import com.galsaza.view.dlg.ConfirmDialog;

/** Shows one confirmation (ConfirmDialog) at a time for the Napster pages, and closes it. */
public class ConfirmDialogHelper {
    private static ConfirmDialog dialog;

    public static void show(Activity activity, String title, String message, String cancel, String confirm,
            ConfirmDialog.ConfirmDialogListener listener) {
        dismiss();
        dialog = new ConfirmDialog(activity, R.style.CustomDialog);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setCancelText(cancel);
        dialog.setConfirmText(confirm);
        dialog.setListener(listener);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was already closed, so a later dismiss does
        // nothing.
        dialog = null;
    }
}
