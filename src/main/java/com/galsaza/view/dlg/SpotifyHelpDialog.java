package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galsaza.cavalier.R;

/**
 * Explains how to play Spotify on the speaker from the Spotify app.
 */
public class SpotifyHelpDialog extends Dialog {

    public SpotifyHelpDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dlg_spotify_help);
        findViewById(R.id.dlg_spotify_help_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
