package com.galsaza.utils;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;

/**
 * Small HTML snippets for hint texts shown through Html.fromHtml.
 */
public class HtmlUtils {

    /**
     * "#RRGGBB" for a colour int; the alpha is dropped.
     */
    public static String toHexColor(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    /**
     * The Wi-Fi hint of the speaker search and setup screens, in the link colour.
     */
    public static String getWifiHintHtml() {
        return colored(WAApplication.resources.getString(R.string.ihome_wifi_hint));
    }

    /**
     * The underlined "Send feedback" line of the trouble screen.
     */
    public static String getFeedbackHtml() {
        return "<u>" + colored(WAApplication.resources.getString(R.string.ihome_send_feedback)) + "</u>";
    }

    private static String colored(String text) {
        return "<font color=" + toHexColor(WAApplication.resources.getColor(R.color.ihome_text_blue)) + ">"
                + android.text.TextUtils.htmlEncode(text) + "</font>";
    }
}
