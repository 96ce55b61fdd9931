/*
 * Edits a device's display schedule: a dim time and a brighten time, a brightness level from 0 to
 * 7 for each, and one on/off switch. On first view creation it reads the current values with
 * DeviceApi.getDeviceInfo and parses the JSON reply into the time fields, the sliders and the
 * radio buttons. Save builds JSON with the same keys through toTimeString and buildLcdJson, sends
 * it with setNamedValue, and goes back on success. The four hour and minute fields hold the chosen
 * times; the time pickers and the parser both update them through setDimTime and setBrightenTime.
 * These fields are initialized before onCreateView, so 22:00 and 06:30 show until the device
 * answers.
 */
package com.galsaza.custom.ihome.alarm;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.wificonfig.TextViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BrightnessFragment extends BaseFragment
{
    private View rootView;

    private Button saveButton;

    private RadioButton offRadio;
    private RadioButton onRadio;
    private View contentLayout;

    private TextView dimTimeText;
    private SeekBar dimSeekBar;

    private TextView brightenTimeText;
    private SeekBar brightenSeekBar;

    private DeviceItem device;

    /**
     * Affects only how times are shown and how the pickers open. Values sent to the device always
     * use the 24-hour "HH:mm" form from toTimeString.
     */
    private boolean use24Hour = false;

    /**
     * Must be called before the view is created to affect the first display; later calls only
     * change times formatted afterwards.
     */
    public void setUse24Hour(boolean use24Hour) {
        this.use24Hour = use24Hour;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view, bindings and listeners are set up once; later calls return the same view, so
        // loadLcdValues runs only on first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_ihome_action_brightness, null);
            bindViews();
            setListeners();

            setBackIcon(rootView, R.drawable.global_back1_ihome);
            setTitle(rootView, WAApplication.instance.getString(R.string.ihome_device_info_brightness).toUpperCase());
            setHeadLineVisible(rootView, true);
        }

        return rootView;
    }

    private void bindViews() {
        saveButton = (Button) rootView.findViewById(R.id.btn_next);
        TextViewUtils.setText(saveButton, WAApplication.resources
                .getString(R.string.ihome_global_save)
                .toUpperCase());

        offRadio = (RadioButton) rootView.findViewById(R.id.rb_off);
        onRadio  = (RadioButton) rootView.findViewById(R.id.rb_on);
        contentLayout = rootView.findViewById(R.id.ll_content);

        dimTimeText = (TextView) rootView.findViewById(R.id.tv_dim_time);

        brightenTimeText = (TextView) rootView.findViewById(R.id.tv_brighten_time);

        this.device = WAApplication.instance.selectedDevice;

        dimSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_dim);
        // Both sliders allow levels 0 to 7, and the level is sent unchanged as the brightness
        // value.
        dimSeekBar.setMax(7);

        brightenSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_brighten);
        brightenSeekBar.setMax(7);

        // Shows the default times until loadLcdValues replaces them with the device's values.
        setBrightenTime(brightenHour, brightenMinute);
        setDimTime(dimHour, dimMinute);

        loadLcdValues();
    }

    private void setListeners() {
        rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLcdValues();
            }
        });

        dimSeekBar.setOnSeekBarChangeListener(dimSeekListener);
        brightenSeekBar.setOnSeekBarChangeListener(brightenSeekListener);

        dimTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the stored dim time and in the current 12-hour or 24-hour
                // mode; the chosen value returns through dimTimeListener.
                new TimePickerDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog,
                        dimTimeListener, dimHour, dimMinute, use24Hour).show();
            }
        });

        brightenTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog,
                        brightenTimeListener, brightenHour, brightenMinute, use24Hour).show();
            }
        });

        // Only the on button hides or shows the settings, and its checked state is what save sends
        // as both enable flags.
        onRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                contentLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    TimePickerDialog.OnTimeSetListener dimTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Log.i("Brightness", "Dim Time: " + hourOfDay + " " + minute);

            setDimTime(hourOfDay, minute);
        }
    };

    private int dimHour = 22;
    private int dimMinute = 0;

    /**
     * Updates the field and its label together. The picker and the parser both come through here,
     * so save always sends the time that is shown.
     */
    private void setDimTime(int hour, int minute) {
        this.dimHour = hour;
        this.dimMinute = minute;

        dimTimeText.setText(formatTime(hour, minute));
    }

    private void setDimBrightness(int progress) {
        dimSeekBar.setProgress(progress);
    }

    /**
     * Only logs the change; save reads the progress straight from the slider.
     */
    private SeekBar.OnSeekBarChangeListener dimSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i("ACME-UI", "onLightChange: " + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private int brightenHour = 6;
    private int brightenMinute = 30;

    TimePickerDialog.OnTimeSetListener brightenTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Log.i("Brightness", "Dim Time: " + hourOfDay + " " + minute);

            setBrightenTime(hourOfDay, minute);
        }
    };

    private void setBrightenTime(int hour, int minute) {
        this.brightenHour = hour;
        this.brightenMinute = minute;

        brightenTimeText.setText(formatTime(hour, minute));
    }

    private void setBrightenBrightness(int progress) {
        brightenSeekBar.setProgress(progress);
    }

    private SeekBar.OnSeekBarChangeListener brightenSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i("ACME-UI", "onLightChange: " + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Worked examples in 24-hour mode: (7, 5) gives "07:05". In 12-hour mode: (0, 15) gives "12 :
     * 15 AM", (12, 0) gives "12 : 00 PM", (9, 30) gives "09 : 30 AM" and (18, 45) gives "06 : 45
     * PM". "%2d" pads with a space, which is then replaced by "0".
     */
    private String formatTime(int hours, int minutes) {
        if(use24Hour) {
            return String.format("%2d", hours).replace(" ", "0") + ":" +
                    String.format("%2d", minutes).replace(" ", "0");
        }

        String stringForm;
        String amPM;
        if(hours == 0) {
            stringForm = "12";
            amPM = "AM";
        } else if(hours == 12) {
            stringForm = "12";
            amPM = "PM";
        } else if(hours < 12) {
            stringForm = String.format("%2d", hours).replace(" ", "0");
            amPM = "AM";
        } else {
            stringForm = String.format("%2d", hours - 12).replace(" ", "0");
            amPM = "PM";
        }

        return stringForm + " : " + String.format("%2d", minutes).replace(" ", "0") + " " + amPM;
    }

    private void loadLcdValues() {
        // Without a selected device nothing is requested, and the widgets keep their defaults.
        if(device == null) return;

        WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));

        DeviceApi.getDeviceInfo(device, new NoOpCallback(){
            @Override
            public void onError(Exception e) {
                super.onError(e);
                WAApplication.instance.showLoading(getActivity(), false, null);
                Log.i("Brightness", "getLCDValue onFailure: " + e.getLocalizedMessage());
            }

            @Override
            public void onSuccess(HttpResponse2 httpResponse2) {
                super.onSuccess(httpResponse2);

                if (httpResponse2 == null)
                    return;

                String lcdValues = httpResponse2.text;
                Log.i("Brightness", "getLCDValue onSuccess:" + lcdValues);
                WAApplication.instance.showLoading(getActivity(), false, null);

                // Malformed JSON is caught here. Keys parsed before the failure keep their new
                // values, because parseLcdValues applies each key in turn.
                try {
                    parseLcdValues(lcdValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each key is optional. A time must split on ":" into exactly two parts: "22:00" sets 22 and
     * 0, while "22:00:00" or "2200" is ignored.
     */
    private void parseLcdValues(String lcdValues) throws JSONException {
        JSONObject object = new JSONObject(lcdValues);

        if(object.has("dim_time")) {
            String dimTimeString = object.getString("dim_time");
            String[] parts = dimTimeString.split(":");
            if(parts != null && parts.length == 2) {
                int dimHours = Integer.parseInt(parts[0]);
                int dimMinutes = Integer.parseInt(parts[1]);
                setDimTime(dimHours, dimMinutes);
            }
        }

        if(object.has("dim_brightness")) {
            int dimBrightness = object.getInt("dim_brightness");
            setDimBrightness(dimBrightness);
        }

        if(object.has("brighten_time")) {
            String brightenTimeString = object.getString("brighten_time");
            String[] parts = brightenTimeString.split(":");
            if(parts != null && parts.length == 2) {
                int brightenHours = Integer.parseInt(parts[0]);
                int brightenMinutes = Integer.parseInt(parts[1]);
                setBrightenTime(brightenHours, brightenMinutes);
            }
        }

        if(object.has("brighten_brightness")) {
            int brightenBrightness = object.getInt("brighten_brightness");
            setBrightenBrightness(brightenBrightness);
        }

        // Both enable keys must be present, or the radios are left as they were.
        if(object.has("dim_enable") && object.has("brighten_enable")) {
            int dimEnabled = object.getInt("dim_enable");
            int brightenEnabled = object.getInt("brighten_enable");

            setEnabledState(dimEnabled, brightenEnabled);
        }
    }

    private void setEnabledState(int dimEnabled, int brightenEnabled) {
        // The switch counts as on only when both flags are 1; for example dim 1 with brighten 0
        // shows off. The visibility is set here directly, so it matches the state without relying
        // on the radio listener firing.
        if(dimEnabled == 1 && brightenEnabled == 1) {
            onRadio.setChecked(true);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            offRadio.setChecked(true);
            contentLayout.setVisibility(View.GONE);
        }
    }

    private void saveLcdValues() {
        if(device == null) return;

        // Brightness is read from the sliders, and the single on/off state is sent as both enable
        // flags.
        String lcdString = buildLcdJson(toTimeString(dimHour, dimMinute), dimSeekBar.getProgress(),
                toTimeString(brightenHour, brightenMinute), brightenSeekBar.getProgress(), onRadio.isChecked());

        Log.i("Brightness", lcdString);

        WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));

        DeviceApi.setNamedValue(device, lcdString, new NoOpCallback(){
            @Override
            public void onError(Exception e) {
                super.onError(e);
                Log.i("Brightness", "setLCDValue onFailure:" + e.getLocalizedMessage());
                WAApplication.instance.showLoading(getActivity(), false, null);
            }

            @Override
            public void onSuccess(HttpResponse2 httpResponse2) {
                super.onSuccess(httpResponse2);

                if (httpResponse2 == null)
                    return;

                Log.i("Brightness", "setLCDValue onSuccess:" + httpResponse2.text);
                WAApplication.instance.showLoading(getActivity(), false, null);
                // The screen closes only after a successful save; on error it stays open with the
                // dialog hidden.
                goBack();
            }
        });
    }

    /**
     * Always gives the 24-hour form with no spaces, unlike formatTime. For example, (6, 5) gives
     * "06:05" and (22, 30) gives "22:30".
     */
    private String toTimeString(int hours, int minutes) {
        String hoursString = "" + hours;
        String minuteString = "" + minutes;

        if(hours < 10) {
            hoursString = "0" + hoursString;
        }

        if(minutes < 10) {
            minuteString = "0" + minuteString;
        }

        String timeString = hoursString + ":" + minuteString;
        return timeString;
    }

    /**
     * Uses the same keys that parseLcdValues reads, so saved values come back the same on the next
     * load. For example:
     * {"dim_time":"22:00","dim_brightness":3,"brighten_time":"06:30","brighten_brightness":7,"dim_enable":1,"brighten_enable":1}.
     */
    private String buildLcdJson(String dimTime, int dimBrightness, String brightenTime, int brightenBrightness, boolean enable) {
        JSONObject object = new JSONObject();

        try {
            object.put("dim_time", dimTime);
            object.put("dim_brightness", dimBrightness);
            object.put("brighten_time", brightenTime);
            object.put("brighten_brightness", brightenBrightness);
            object.put("dim_enable", enable ? 1 : 0);
            object.put("brighten_enable", enable ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
