package com.galsaza.api.ui;

import android.view.View;

/** Gives a screen's window its background colour (a colour resource) and padding. */
public class WindowStyler {

    public static void apply(View decorView, int colorRes, int padding) {
        decorView.setBackgroundColor(decorView.getResources().getColor(colorRes));
        decorView.setPadding(padding, padding, padding, padding);
    }
}
