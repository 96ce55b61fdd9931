package com.galsaza.view.pagesmsccontent.qobuz;

import android.app.Activity;
import android.view.View;

import com.galsaza.cavalier.R;
import com.galsaza.view.dlg.ConfirmDialog;

/** The one Qobuz notice on screen: a title, a text and one button. Showing a new one closes the previous one. */
public class DialogUtils {

    private static ConfirmDialog dialog;

    public static void showDialog(Activity activity, String title, String text, String button, View.OnClickListener listener) {
        if (activity == null || activity.isFinishing())
            return;
        dismissDialog();
        dialog = new ConfirmDialog(activity, R.style.CustomDialog);
        dialog.setTitleText(title);
        dialog.setMessage(text);
        dialog.setConfirmText(button);
        dialog.setCancelVisible(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnConfirmClickListener(listener);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }
}
