/*
 * Turns the shared text-input dialog into a hotspot password prompt. The constructor hides the
 * title and masks the field. It relabels the inherited cancel button as remove and shows the extra
 * skip button. Each of the three buttons then goes to one Listener method. The caller sets the
 * listener after construction and decides when to dismiss. Only the skip button closes the dialog
 * by itself, and only when no listener is set.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.galsaza.cavalier.R;

/**
 * Sets the password of the speaker's hotspot: confirm sets the typed one, "Remove password"
 * (onCancel) clears it, and the cancel button (onSkip) leaves it as it is.
 */
public class PasswordDialog extends InputDialog {

    public interface Listener {
        void onConfirm(Dialog dialog, String password);

        void onCancel(Dialog dialog);

        void onSkip(Dialog dialog);
    }

    private Listener listener;

    public PasswordDialog(Context context) {
        super(context);
        titleView.setVisibility(View.GONE);
        // The password variation masks the typed characters, and it only applies together with
        // TYPE_CLASS_TEXT.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The inherited cancel button is reused as the remove button, so its click reports
        // onCancel instead of closing the dialog.
        Button remove = (Button) findViewById(R.id.dlg_input_cancel);
        remove.setText(R.string.password_remove);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(PasswordDialog.this);
                }
            }
        });
        Button skip = (Button) findViewById(R.id.dlg_input_skip);
        skip.setText(R.string.global_cancel);
        skip.setVisibility(View.VISIBLE);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSkip(PasswordDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.dlg_input_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text goes out as typed, not trimmed, so an empty field reaches onConfirm
                    // as "".
                    listener.onConfirm(PasswordDialog.this, input.getText().toString());
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
