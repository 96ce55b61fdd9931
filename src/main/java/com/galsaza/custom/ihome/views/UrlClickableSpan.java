/*
 * Opens a link from inside text when tapped.
 */
package com.galsaza.custom.ihome.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link inside a text: a tap opens the URL in the browser.
 */
public class UrlClickableSpan extends ClickableSpan {
    private Context context;
    private String url;

    public UrlClickableSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        // Without a context the tap does nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // With no app to open the URL, the error is printed and the tap has no other effect.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
