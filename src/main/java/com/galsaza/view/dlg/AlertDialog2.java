/*
 * Turns ConfirmDialog into a one-button notice by hiding cancel when it is built.
 * setOnConfirmListener wraps the listener so it receives this dialog, which it must dismiss
 * itself, because the parent then skips its own dismiss.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galsaza.cavalier.R;

/**
 * A one-button notice: a title, a message and a confirm button.
 */
public class AlertDialog2 extends ConfirmDialog {

    public interface AlertDialogListener {
        void onClick(Dialog dialog);
    }

    public AlertDialog2(Context context) {
        super(context, R.style.CustomDialog);
        setCancelVisible(false);
    }

    public void setOnConfirmListener(final AlertDialogListener listener) {
        setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(AlertDialog2.this);
            }
        });
    }
}
