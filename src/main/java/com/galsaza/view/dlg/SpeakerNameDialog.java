/*
 * Reuses the shared text-input dialog to rename a speaker. The title is hidden and setName
 * preloads the field. OK and cancel report to the Listener, and each falls back to a plain dismiss
 * when no listener is set.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galsaza.cavalier.R;

/**
 * Edits a speaker's name, starting from its current one.
 */
public class SpeakerNameDialog extends InputDialog {

    public interface Listener {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog, String name);
    }

    private Listener listener;

    public SpeakerNameDialog(Context context) {
        super(context);
        titleView.setVisibility(View.GONE);
        findViewById(R.id.dlg_input_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(SpeakerNameDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.dlg_input_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The name is passed untrimmed, so handling an empty name is left to the
                    // listener.
                    listener.onConfirm(SpeakerNameDialog.this, input.getText().toString());
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setName(String name) {
        input.setText(name);
        // Puts the cursor after the last character so typing appends to the current name; e.g.
        // "Kitchen" (7 chars) puts it at 7.
        input.setSelection(input.getText().length());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
