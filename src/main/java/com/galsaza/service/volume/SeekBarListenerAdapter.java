/*
 * Forwards a SeekBar's touch start and stop to a VolumeListener. For each user-made progress
 * change it calls onVolumeChanging and then onVolumeChanged with the new progress as the volume.
 */
package com.galsaza.service.volume;

import android.widget.SeekBar;

/**
 * Turns a SeekBar's events into VolumeListener calls. Only changes made by the user count.
 */
public class SeekBarListenerAdapter implements SeekBar.OnSeekBarChangeListener {
    private final VolumeListener listener;

    public SeekBarListenerAdapter(VolumeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, for example through setProgress, is dropped here, so a move made
        // by the program never reaches the listener.
        if (!fromUser) return;
        listener.onVolumeChanging();
        listener.onVolumeChanged(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        listener.onTrackingStarted();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onTrackingStopped();
    }
}
