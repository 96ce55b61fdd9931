package com.galsaza.utils.wificonfig;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Puts texts on the screens' labels and buttons. A null text shows as empty.
 */
public class TextViewUtils {

    public static void setText(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text == null ? "" : text);
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    public static void setTextOrHide(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (text == null || text.trim().length() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the text underlined, as a link-like label.
     */
    public static void setUnderlinedText(TextView view, String text) {
        if (view == null) {
            return;
        }
        String value = text == null ? "" : text;
        SpannableString underlined = new SpannableString(value);
        underlined.setSpan(new UnderlineSpan(), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(underlined);
    }
}
