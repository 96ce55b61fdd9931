/*
 * Wraps a plain Dialog on the dlg_options layout instead of extending Dialog, so callers reach it
 * only through these methods. The setters for cancelling and title style, and reset, return this
 * for chaining; setTitle, addOption, setOnDismissListener and show do not. Options are buttons
 * appended in call order, each remembering its index at the time it was added. A tap dismisses the
 * dialog and then reports that index.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.cavalier.R;

/**
 * A list of options, each a coloured button, under a title (picking the speaker's language, for
 * example). Picking an option closes the list and reports the option's position.
 */
public class LanguageDialog {

    public interface OptionListener {
        void onOption(int which);
    }

    public interface DismissListener {
        void onDismiss();
    }

    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final LinearLayout options;

    public LanguageDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.dlg_options);
        titleView = (TextView) dialog.findViewById(R.id.dlg_options_title);
        options = (LinearLayout) dialog.findViewById(R.id.dlg_options_list);
    }

    /**
     * Removes every option and the title, so the dialog can be filled again.
     */
    public LanguageDialog reset() {
        // Removing the buttons also restarts the indices, since the next addOption counts children
        // from zero.
        options.removeAllViews();
        // The empty title also hides the title line.
        setTitle("");
        return this;
    }

    public LanguageDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public LanguageDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public LanguageDialog setTitleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public LanguageDialog setTitleBold(boolean bold) {
        // A null typeface keeps the default family and applies only the style.
        titleView.setTypeface(null, bold ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        return this;
    }

    /**
     * An empty title hides the title line.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void addOption(String text, int color, final OptionListener listener) {
        // The child count before adding is the new option's index: the first option added gets 0
        // and the third gets 2.
        final int which = options.getChildCount();
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(color);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the option listener need not close the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onOption(which);
                }
            }
        });
        options.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setOnDismissListener(final DismissListener listener) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Runs however the dialog closes: after an option tap, a back press, or an outside
                // touch when that is allowed.
                listener.onDismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
