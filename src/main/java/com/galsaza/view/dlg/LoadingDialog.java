package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galsaza.cavalier.R;

/**
 * A spinner with a line of text, shown while the app waits for a speaker or a server.
 */
public class LoadingDialog extends Dialog {
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dlg_loading);
        messageView = (TextView) findViewById(R.id.dlg_loading_message);
    }

    public void setMessage(String message) {
        messageView.setText(message == null ? "" : message);
    }
}
