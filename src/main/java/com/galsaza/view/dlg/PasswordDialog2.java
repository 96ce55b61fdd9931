/*
 * Builds a standalone password prompt from R.layout.dlg_password. The constructor fills the field
 * with the given password, titles the dialog with name and wires the OK and cancel buttons. Both
 * buttons report to the PasswordDialogListener when one is set and otherwise just dismiss, so with
 * a listener it is the listener's job to close the dialog. setMessage and setListener work any
 * time after construction, because the views are looked up once in the constructor.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.cavalier.R;

/**
 * Asks for a Wi-Fi password, filled in with the one remembered for the network, with a
 * "remember" box.
 */
public class PasswordDialog2 extends Dialog {

    public interface PasswordDialogListener {
        void onConfirm(boolean remember, String password);

        void onCancel();
    }

    /**
     * These views are found only after setContentView, since findViewById before the content view
     * is set would return null.
     */
    private final TextView messageView;
    private final EditText input;
    private final CheckBox remember;
    private PasswordDialogListener listener;

    /**
     * name is the speaker (or network) the password is for; it titles the dialog.
     */
    public PasswordDialog2(Context context, String password, String name) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dlg_password);
        setTitle(name);
        messageView = (TextView) findViewById(R.id.dlg_password_message);
        input = (EditText) findViewById(R.id.dlg_password_input);
        remember = (CheckBox) findViewById(R.id.dlg_password_remember);
        // A null password shows an empty field rather than the text "null".
        input.setText(password == null ? "" : password);
        findViewById(R.id.dlg_password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.dlg_password_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The box is read at the moment of the click, so the listener gets its state
                    // then, not at construction.
                    listener.onConfirm(remember.isChecked(), input.getText().toString());
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }
}
