package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.cavalier.R;

/**
 * Base of the dialogs that ask for one line of text: the dlg_input layout, its title and its field.
 */
public abstract class InputDialog extends Dialog {

    protected final TextView titleView;

    protected final EditText input;

    protected InputDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dlg_input);
        titleView = (TextView) findViewById(R.id.dlg_input_title);
        input = (EditText) findViewById(R.id.dlg_input_text);
    }
}
