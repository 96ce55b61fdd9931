/*
 * Adds a button listener whose callbacks receive this dialog, plus setters for both button texts,
 * one shared colour for both buttons and the confirm button's visibility. Its setListener
 * overloads the inherited one and wraps the given listener as a ConfirmDialogListener, so clicks
 * follow the parent's rules. Once a listener is set, neither button dismisses the dialog on its
 * own.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galsaza.cavalier.R;

/**
 * A message with a cancel and a confirm button whose listener gets the dialog back.
 */
public class MessageDialog extends ConfirmDialog {

    public interface DialogButtonListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    public MessageDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Texts of the cancel and the confirm button.
     */
    public void setButtonTexts(String cancelText, String confirmText) {
        setCancelText(cancelText);
        setConfirmText(confirmText);
    }

    public void setButtonColor(int color) {
        cancelButton.setTextColor(color);
        confirmButton.setTextColor(color);
    }

    public void setConfirmVisible(boolean visible) {
        // Hiding confirm leaves cancel as the only button.
        confirmButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setListener(final DialogButtonListener listener) {
        // The parent keeps one listener, so calling this again replaces the earlier wrapper.
        setListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                listener.onCancel(MessageDialog.this);
            }

            @Override
            public void onConfirm() {
                listener.onConfirm(MessageDialog.this);
            }
        });
    }
}
