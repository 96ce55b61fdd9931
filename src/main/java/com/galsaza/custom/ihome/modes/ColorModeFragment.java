/*
 * Lets the user set the light mode, colour and brightness of the selected speaker by sending text
 * commands through CommandDispatcher, and mirrors the speaker's stored state into the controls.
 * The speaker is read from WAApplication.instance.selectedDevice when views are bound and again on
 * each resume, which also requests a status query. The fragment observes ModeNotifier from
 * onCreate until onDestroy. A SourceEvent with value 1 is routed through a handler to re-read
 * channelMode into the radio buttons. The colour picker panel is shown only while one-color mode
 * is selected.
 */
package com.galsaza.custom.ihome.modes;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.callback.IndexListener;
import com.galsaza.custom.ihome.cloud.ColorHex;
import com.galsaza.custom.ihome.command.CommandDispatcher;
import com.galsaza.custom.ihome.events.ModeNotifier;
import com.galsaza.custom.ihome.events.payload.SourceEvent;
import com.galsaza.custom.ihome.views.SeekBarProgressListener;
import com.galsaza.custom.ihome.views.colorbar.ColorPicker;
import com.galsaza.model.DeviceItem;
import com.galsaza.feedback.upload.log.AppLogger;

import java.util.Observable;
import java.util.Observer;

public class ColorModeFragment extends BaseFragment implements Observer {
    private View rootView;

    /**
     * The device that mode and brightness commands go to; while it is null, sendCommand drops
     * commands.
     */
    private DeviceItem speaker;

    private RelativeLayout colorPickPanel;
    private ColorPicker colorPicker;
    private RadioGroup modeGroup;

    private RadioButton pulseButton;
    private RadioButton oneColorButton;
    private RadioButton fadeButton;
    private RadioButton fastChangeButton;
    private RadioButton randomButton;
    private RadioButton offButton;

    private SeekBar brightnessBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ModeNotifier.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once, but views are looked up and listeners attached on every call,
        // which also reapplies the speaker's stored state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_color_mode, null);
        }

        bindViews();
        bindListeners();

        setPreTextAndColor(rootView, WAApplication.instance.getString(R.string.device_list_txt_003), R.color.ihome_text_gray);
        setTitle(rootView, WAApplication.instance.getString(R.string.ihome_color_mode_002));
        return rootView;
    }

    private void bindViews() {
        speaker = WAApplication.instance.selectedDevice;
        colorPickPanel = (RelativeLayout) rootView.findViewById(R.id.rl_color_pick);
        colorPicker = (ColorPicker) rootView.findViewById(R.id.color_picker);
        colorPicker.setShowOldCenterColor(false);

        modeGroup = (RadioGroup) rootView.findViewById(R.id.rg_color_mode);

        pulseButton = (RadioButton) rootView.findViewById(R.id.rb_pulse);
        oneColorButton = (RadioButton) rootView.findViewById(R.id.rb_one_color);
        fadeButton = (RadioButton) rootView.findViewById(R.id.rb_fade);
        fastChangeButton = (RadioButton) rootView.findViewById(R.id.rb_fast_change);
        randomButton = (RadioButton) rootView.findViewById(R.id.rb_random);
        offButton = (RadioButton) rootView.findViewById(R.id.rb_off);

        brightnessBar = (SeekBar) rootView.findViewById(R.id.vseek_light);
        // Brightness runs from 0 to 7, which keeps the value a single digit in the BRN command.
        brightnessBar.setMax(7);

        syncModeSelection();
        syncBrightnessAndColor();
    }

    private void bindListeners() {
        rootView.findViewById(R.id.tv_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        colorPicker.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // ColorHex converts the picked colour, which is then wrapped in an RGB command.
                // The command goes to the device selected at the moment of the pick, not to the
                // cached speaker field.
                String command = String.format("MCU+PAS+RGB+VAL%s&", ColorHex.colorToHex(color));
                AppLogger.log("MUZO-UI", "cmdBuffer onColorSelected: " + color + " cmd: " + command);

                DeviceItem device = WAApplication.instance.selectedDevice;
                if (device == null) {
                    return;
                }
                CommandDispatcher.getInstance().sendCommand(device.uuid, command);
            }
        });

        fadeButton.setOnClickListener(modeClickListener);
        oneColorButton.setOnClickListener(modeClickListener);
        pulseButton.setOnClickListener(modeClickListener);
        fastChangeButton.setOnClickListener(modeClickListener);
        randomButton.setOnClickListener(modeClickListener);
        offButton.setOnClickListener(modeClickListener);

        brightnessBar.setOnSeekBarChangeListener(new SeekBarProgressListener(brightnessListener));
    }

    private View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The panel is hidden first and shown again only for one-color, so choosing any other
            // mode removes it.
            colorPickPanel.setVisibility(View.INVISIBLE);
            // These CLM codes must match the speaker.channelMode values in syncModeSelection: 0
            // off, 1 fade, 2 fast change, 3 one color, 4 pulse, 5 random.
            switch (v.getId()) {
                case R.id.rb_pulse:
                    sendCommand("MCU+PAS+CLM+004&");
                    break;
                case R.id.rb_one_color:
                    sendCommand("MCU+PAS+CLM+003&");
                    colorPickPanel.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_fade:
                    sendCommand("MCU+PAS+CLM+001&");
                    break;
                case R.id.rb_fast_change:
                    sendCommand("MCU+PAS+CLM+002&");
                    break;
                case R.id.rb_random:
                    sendCommand("MCU+PAS+CLM+005&");
                    break;
                case R.id.rb_off:
                    sendCommand("MCU+PAS+CLM+000&");
                    break;
            }
        }
    };

    /**
     * Commands are dropped without notice while no speaker is known.
     */
    private void sendCommand(String command) {
        if (speaker == null) {
            return;
        }
        CommandDispatcher.getInstance().sendCommand(speaker.uuid, command);
    }

    /**
     * onSelected is left empty; commands go out from onChanged, as forwarded by
     * SeekBarProgressListener.
     */
    private IndexListener brightnessListener = new IndexListener() {
        @Override
        public void onSelected(int index) {

        }

        @Override
        public void onChanged(int index) {
            AppLogger.log("MUZO-UI", "onLightChange: " + index);

            // The index is padded to three digits with a fixed "00". For example, index 5 gives
            // "MCU+PAS+BRN+005&"; this works because the bar's maximum is 7.
            sendCommand(String.format("MCU+PAS+BRN+00%d&", index));
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Re-reading the selection picks up a speaker chosen while this fragment was paused, then
        // asks for its current status.
        speaker = WAApplication.instance.selectedDevice;
        if (speaker != null) {
            CommandDispatcher.getInstance().queryStatus(speaker.uuid);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering balances the registration in onCreate, so the notifier stops calling a
        // destroyed fragment.
        ModeNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data == null) {
            return;
        }

        // The event value becomes the message code, and only code 1 has an effect. Posting through
        // the handler runs the UI update on the handler's thread, which is the thread that created
        // this fragment.
        if (data instanceof SourceEvent) {
            SourceEvent event = (SourceEvent) data;
            handler.sendEmptyMessage(event.value);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                syncModeSelection();
            }
        }
    };

    /**
     * Hides the colour panel, then checks the button for the reported mode. An unknown mode leaves
     * the current check unchanged and the panel hidden.
     */
    private void syncModeSelection() {
        if (speaker != null) {
            colorPickPanel.setVisibility(View.INVISIBLE);
            if (speaker.channelMode == 1) {
                fadeButton.setChecked(true);
            } else if (speaker.channelMode == 3) {
                oneColorButton.setChecked(true);
                colorPickPanel.setVisibility(View.VISIBLE);
            } else if (speaker.channelMode == 4) {
                pulseButton.setChecked(true);
            } else if (speaker.channelMode == 2) {
                fastChangeButton.setChecked(true);
            } else if (speaker.channelMode == 5) {
                randomButton.setChecked(true);
            } else if (speaker.channelMode == 0) {
                offButton.setChecked(true);
            }
        }
    }

    private void syncBrightnessAndColor() {
        if (speaker != null) {
            // A null brightness leaves the bar where it is.
            Integer speakerBrightness = speaker.brightness;
            if (speakerBrightness != null) {
                brightnessBar.setProgress(speakerBrightness);
            }

            // rgbValue is stored without a leading '#'; for example, "FF8800" is parsed as
            // "#FF8800". A value that Color.parseColor rejects is ignored, and the picker keeps
            // its colour.
            String colorHex = speaker.rgbValue;
            if (colorHex != null) {
                try {
                    int color = Color.parseColor("#" + colorHex);
                    colorPicker.setColor(color);
                } catch (Exception e) {
                }
            }
        }
    }
}
