package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.galsaza.cavalier.R;

/**
 * Edits a speaker's name, starting from its current one.
 */
public class SpeakerNameDialog extends Dialog {

    public interface Listener {
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog, String name);
    }

    private final EditText input;
    private Listener listener;

    public SpeakerNameDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dlg_input);
        input = (EditText) findViewById(R.id.dlg_input_text);
        findViewById(R.id.dlg_input_title).setVisibility(View.GONE);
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
                    listener.onConfirm(SpeakerNameDialog.this, input.getText().toString());
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setName(String name) {
        input.setText(name);
        input.setSelection(input.getText().length());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
