/*
 * Shows the dlg_create_playlist layout with a title, a message, a text field and two buttons, and
 * hands the trimmed input to CreatePlaylistListener.onConfirm. Both buttons dismiss only when no
 * listener is set. With a listener set, neither click closes the dialog, so the listener decides
 * when, for example after checking the name. Each change to the text is passed with the confirm
 * button to OnInputListener, which can enable or disable the button as the user types. Button
 * colours are resource ids resolved through the context's resources.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.cavalier.R;

/**
 * Asks for a playlist name (new or changed). Button colours are colour resources.
 */
public class CreatePlaylistDialog extends Dialog {

    public interface CreatePlaylistListener {
        void onCancel();

        void onConfirm(String name);
    }

    /**
     * Follows the typing; gets the confirm button so it can be enabled or not.
     */
    public interface OnInputListener {
        void onTextChanged(CharSequence text, Button confirmButton);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final EditText input;
    private final Button cancelButton;
    private final Button confirmButton;
    private CreatePlaylistListener listener;
    private OnInputListener inputListener;

    public CreatePlaylistDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dlg_create_playlist);
        titleView = (TextView) findViewById(R.id.dlg_playlist_title);
        messageView = (TextView) findViewById(R.id.dlg_playlist_message);
        input = (EditText) findViewById(R.id.dlg_playlist_input);
        cancelButton = (Button) findViewById(R.id.dlg_playlist_cancel);
        confirmButton = (Button) findViewById(R.id.dlg_playlist_ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Trimmed before handing over: "  Road trip " becomes "Road trip", and a field
                    // of only spaces gives an empty string, which the listener must check for
                    // itself.
                    listener.onConfirm(input.getText().toString().trim());
                } else {
                    dismiss();
                }
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Looked up on every change, so an input listener set after construction still
                // gets events; changes before one is set go unreported.
                if (inputListener != null) {
                    // s already holds the new text at this point.
                    inputListener.onTextChanged(s, confirmButton);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setInputText(String text) {
        // setText also fires the text watcher, so the input listener sees the preset name and can
        // set the button state for it.
        input.setText(text);
        // Puts the cursor after the last character so typing extends the preset name.
        input.setSelection(input.getText().length());
    }

    public void setCancelButton(String text, int colorRes) {
        cancelButton.setText(text);
        // colorRes must be a colour resource id; Resources throws NotFoundException for an id it
        // does not know.
        cancelButton.setTextColor(getContext().getResources().getColor(colorRes));
    }

    public void setConfirmButton(String text, int colorRes) {
        confirmButton.setText(text);
        confirmButton.setTextColor(getContext().getResources().getColor(colorRes));
    }

    public void setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setListener(CreatePlaylistListener listener) {
        this.listener = listener;
    }

    public void setOnInputListener(OnInputListener inputListener) {
        this.inputListener = inputListener;
    }
}
