package com.galsaza.custom.ihome.views;

import android.widget.SeekBar;

import com.galsaza.custom.ihome.callback.IndexListener;

/**
 * Passes a SeekBar's moves on to an IndexListener: onChanged while the user drags, onSelected
 * with the position where the user lets go.
 */
public class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    private IndexListener listener;

    public SeekBarProgressListener(IndexListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code (a device report) is not sent back.
        if (fromUser && listener != null) {
            listener.onChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onSelected(seekBar.getProgress());
        }
    }
}
