/*
 * Holds the views of one channel row for a RecyclerView: name, brand and count labels, a settings
 * icon, a volume bar and seek bar, and a radio group with left, right and both buttons. The
 * constructor looks each view up once by id, so binding code can reach them later without repeated
 * findViewById calls.
 */
package com.galsaza.custom.ihome.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.cavalier.R;

public class ChannelViewHolder extends RecyclerView.ViewHolder {

    public ChannelViewHolder(View view) {
        super(view);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        brandText = (TextView) view.findViewById(R.id.tv_brand);
        countText = (TextView) view.findViewById(R.id.tv_count);
        settingsIcon = (ImageView) view.findViewById(R.id.img_settings);
        volumeBar = (ImageView) view.findViewById(R.id.vvolume_bar);
        volumeSeek = (SeekBar) view.findViewById(R.id.vseek_vol);
        channelGroup = (RadioGroup) view.findViewById(R.id.rg_channel);
        leftButton = (RadioButton) view.findViewById(R.id.rb_left);
        rightButton = (RadioButton) view.findViewById(R.id.rb_right);
        bothButton = (RadioButton) view.findViewById(R.id.rb_both);
    }

    public TextView nameText;
    public TextView brandText;
    public TextView countText;
    public ImageView settingsIcon;

    public ImageView volumeBar;
    public SeekBar volumeSeek;

    public RadioGroup channelGroup;
    public RadioButton leftButton;
    public RadioButton rightButton;
    public RadioButton bothButton;

    /**
     * Starts empty rather than null, so callers can compare it without a null check.
     */
    public String tag = "";
}
