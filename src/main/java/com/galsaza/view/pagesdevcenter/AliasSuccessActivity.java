/*
 * Shows that a device rename succeeded, with the name of the selected device placed in the success
 * message each time the screen resumes. The back and next buttons and the hardware Back key all
 * just close the screen. The fromWPS extra is read in onCreate and only logged.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;

public class AliasSuccessActivity extends Activity {

    private TextView titleView = null;
    private ImageView backButton;
    private ImageView nextButton;
    private TextView successText = null;
    public static DeviceItem currentDevice;

    String fromWps = "";
    /**
     * One listener serves both buttons, and both branches only finish the activity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                AliasSuccessActivity.this.finish();
            } else if (v == nextButton) {
                AliasSuccessActivity.this.finish();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_rename_success);
        initViews();
        initListeners();
        initContent();
        // The extra is read after the views are set up; it only feeds the log line below.
        Intent intent = this.getIntent();
        if (intent != null && intent.hasExtra("fromWPS")) {
            this.fromWps = intent.getStringExtra("fromWPS");
        }
        Log.i("ALIAS", "SUCCESS fromWPS: " + this.fromWps);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The name is read on every resume, so the message shows the renamed device, because the
        // rename writes the new name onto the selected device object. When no device is selected
        // the message keeps its layout text.
        currentDevice = WAApplication.instance.selectedDevice;
        if (currentDevice != null) {
            successText.setText(String.format(getString(R.string.rename_success_and_added), currentDevice.name));
        }
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.vtitle);
        backButton = (ImageView) findViewById(R.id.iv_back);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        successText = (TextView) findViewById(R.id.tv_suc_txt);

        titleView.setText(R.string.deviceaddflow_search_001);
    }

    public void initListeners() {
        backButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    public void initContent() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only finishes this screen, as the on-screen buttons do.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
