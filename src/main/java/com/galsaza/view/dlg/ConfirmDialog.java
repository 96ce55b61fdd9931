/*
 * Builds the dlg_confirm layout in the constructor and routes each button click through listeners
 * set later. A cancel click goes to ConfirmDialogListener.onCancel, or dismisses when none is set.
 * A confirm click prefers the plain click listener, then onConfirm, and dismisses only when
 * neither is set. So whichever listener handles a click must dismiss the dialog itself.
 * AlertDialog2 and MessageDialog build on these two paths.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.cavalier.R;

/**
 * A dialog with a title, a message and a cancel and a confirm button. The cancel button can be
 * hidden for a one-button notice. Callers style the buttons through the public fields.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmDialogListener {
        void onCancel();

        void onConfirm();
    }

    private TextView titleView;
    public TextView messageView;
    public Button cancelButton;
    public Button confirmButton;
    private ConfirmDialogListener listener;
    private View.OnClickListener confirmClickListener;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dlg_confirm);
        titleView = (TextView) findViewById(R.id.dlg_confirm_title);
        messageView = (TextView) findViewById(R.id.dlg_confirm_message);
        cancelButton = (Button) findViewById(R.id.dlg_confirm_cancel);
        confirmButton = (Button) findViewById(R.id.dlg_confirm_ok);
        // Starts with an empty title, which hides the title line until a caller sets one.
        setTitleText("");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so setListener may be called before or after the dialog is
                // shown.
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
                // Checked first: with both listeners set, a confirm click never reaches onConfirm.
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(v);
                } else if (listener != null) {
                    listener.onConfirm();
                } else {
                    // Only this fallback closes the dialog on confirm.
                    dismiss();
                }
            }
        });
    }

    /**
     * An empty title hides the title line.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    /**
     * color is a colour value, not a resource id, unlike the setters of CreatePlaylistDialog.
     */
    public void setCancelButton(String text, int color) {
        cancelButton.setText(text);
        cancelButton.setTextColor(color);
    }

    public void setConfirmButton(String text, int color) {
        confirmButton.setText(text);
        confirmButton.setTextColor(color);
    }

    /**
     * GONE removes the button from the layout rather than just hiding it.
     */
    public void setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    /**
     * A click listener for the confirm button; it takes the place of the listener's onConfirm.
     */
    public void setOnConfirmClickListener(View.OnClickListener l) {
        this.confirmClickListener = l;
    }
}
