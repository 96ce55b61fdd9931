/*
 * Shows the screen reached after the update has been confirmed. It reads the application's
 * selected device, which the poll thread set before the switch, and fills one text line with the
 * release date and the software, DSP and hardware versions. The back button calls goBack.
 */
package com.galsaza.custom.ihome.firmware.update;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.cloud.StringUtils;
import com.galsaza.model.DeviceItem;

public class UpdateSuccessFragment extends BaseFragment {
	private View rootView;
	DeviceItem updatedDevice;
	private TextView lastUpdateText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Views are bound only on the first creation, so later calls reuse the view and do not
		// read the device again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_ihome_update_success, null);
			bindViews();
			bindListeners();
			setBackIcon(rootView, R.drawable.global_back1_ihome);
			setHeadLineVisible(rootView, true);
			setTitle(rootView, WAApplication.resources.getString(R.string.ihome_device_info_010).toUpperCase());
		}

		return rootView;
	}


	private void bindViews() {
		updatedDevice = WAApplication.instance.selectedDevice;
		lastUpdateText = (TextView) rootView.findViewById(R.id.btn_last_update);
		if (updatedDevice != null) {
			String lastUpdateDate = updatedDevice.status.releaseDate;
			// When the device has no DSP version, an empty string fills that slot in the format.
			String dspText = TextUtils.isEmpty(updatedDevice.status.dspVersion) ? "" :
				String.format(WAApplication.instance.getString(R.string.ihome_firmware_dsp_ver), updatedDevice.status.dspVersion);
			lastUpdateText.setText(String.format(WAApplication.instance.getString(R.string.ihome_device_info_034), StringUtils.formatDateForDisplay(lastUpdateDate),
											updatedDevice.status.softwareVersion, dspText, updatedDevice.status.hardwareVersion));
		}
	}

	private void bindListeners() {
		View back = rootView.findViewById(R.id.btn_ezlink_pre);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


}
