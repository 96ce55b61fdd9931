package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galsaza.cavalier.R;

/**
 * Asks for a name. Cancel only closes the dialog; confirming hands the typed text to the listener,
 * which decides whether to close it.
 */
public class NameDialog extends InputDialog {

    public interface Listener {
        void onConfirm(Dialog dialog, String name);
    }

    private Listener listener;

    public NameDialog(Context context) {
        super(context);
        findViewById(R.id.dlg_input_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dlg_input_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(NameDialog.this, input.getText().toString());
                } else {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    /**
     * Empties the input before the dialog is shown again.
     */
    public void reset() {
        input.setText("");
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
