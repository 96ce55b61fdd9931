/*
 * Lets the user pick one of eight named time zones and writes its offset to the current device.
 * Each resume fetches the device properties and preselects the zone whose offset equals the
 * reported one. Tapping a row only moves the selection. Save sends the offset as text, unless it
 * already matches the device, and then returns to the previous screen.
 */
package com.galsaza.custom.ihome.alarm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.adapter.TimeZoneAdapter;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.data.TimeZoneItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneFragment extends BaseFragment {
	private View rootView;
	private Button saveButton;
	private ListView listView;

	private TimeZoneAdapter adapter;
	private List<TimeZoneItem> timeZones = new ArrayList<TimeZoneItem>();
	/**
	 * Null until a row is tapped or the load finds a matching offset.
	 */
	private TimeZoneItem selectedTimeZone;

	/**
	 * Names and offsets pair by index: initTimeZones walks timeZoneNames and reads timeZoneOffsets
	 * at the same index, so the offsets array must be at least as long. For example, index 1 gives
	 * Eastern with -5.
	 */
	public static String[] timeZoneNames = {"Atlantic Standard", "Eastern", "Central", "Mountain", "Pacific", "Arizona-Specific", "Alaskan", "Hawaiian"};
	public static int[] timeZoneOffsets = {-4,-5,-6,-7,-8,-70,-9,-10};
	public static String[] shortTimeZoneNames = {"Eastern","Central","Mountain", "Pacific","Arizona", "Alaska", "Hawaii"};

	/**
	 * Bound to the main looper, so runnables posted here touch the adapter and selection on the UI
	 * thread, whatever thread the callbacks arrive on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the last fetched properties; saveTimeZone uses it to skip a write that would change
	 * nothing. It stays null until a fetch returns a status.
	 */
	private DeviceProperty deviceStatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initTimeZones appends to timeZones, so running it only while rootView is null keeps the
		// list from filling twice.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_ihome_time_zone, null);
			initViews();
			bindListeners();
			setBackIcon(rootView, R.drawable.global_back1_ihome);
			setNextVisible(rootView, true);
			setTitle(rootView, WAApplication.instance.getString(R.string.ihome_device_info_039).toUpperCase());
		}
		return rootView;
	}

	private void initViews() {
		saveButton = (Button) rootView.findViewById(R.id.btn_save);
		TextViewUtils.setText(saveButton, WAApplication.instance.getString(R.string.ihome_global_save).toUpperCase());
		initTimeZones();

		listView = (ListView) rootView.findViewById(R.id.list_view);
		adapter = new TimeZoneAdapter(getActivity(), timeZones);
		listView.setAdapter(adapter);
	}

	private void initTimeZones() {
		for (int i = 0; i < timeZoneNames.length; i++) {
			// Adds " Time" to each name, so index 4 becomes "Pacific Time" with offset -8.
			TimeZoneItem timeZone = new TimeZoneItem(timeZoneNames[i]+" Time", timeZoneOffsets[i]);
			timeZones.add(timeZone);
		}
	}

	private void loadDeviceStatus() {
		final DeviceItem deivce = WAApplication.instance.currentDevice;
		WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));

		DeviceApi.fetchDeviceProperty(deivce, null, new DeviceApi.PropertyCallback() {

			@Override
			public void onProperty(final String response, DeviceProperty status) {
				// A null status only hides the dialog: deviceStatus keeps its old value and
				// nothing is preselected.
				if (status == null) {
					WAApplication.instance.showLoading(getActivity(), false, null);
					return;
				}
				WAApplication.instance.showLoading(getActivity(), false, null);

				deviceStatus = status;

				// preselect the zone whose offset matches the device's
				int size = timeZones.size();
				for(int i=0; i<size;i++){
					final TimeZoneItem t = timeZones.get(i);
					// Offsets are compared as numbers (the device reports hours as a float). The
					// first match wins, so two names with one offset would always preselect the
					// earlier one.
					if(deviceStatus.timeZone == t.getOffset()){
						// Only the selection update is posted to the handler; the dialog is hidden
						// and deviceStatus is set directly on the callback's thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								selectedTimeZone = t;
								adapter.setSelectedZone(selectedTimeZone.getName());
								adapter.notifyDataSetChanged();
							}
						});
						break;
					}
				}

			}

			@Override
			public void onFailure(Throwable error) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		});
	}

	private void bindListeners() {
		rootView.findViewById(R.id.btn_ezlink_pre).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goBack();
					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The choice stays local until Save; nothing is sent here.
				selectedTimeZone = adapter.getTimeZones().get(position);
				adapter.setSelectedZone(selectedTimeZone.getName());
				adapter.notifyDataSetChanged();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTimeZone();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches again on every resume, so the preselection follows the device after another
		// screen has changed it.
		loadDeviceStatus();
	}

	private void saveTimeZone() {
		final DeviceItem deivce = WAApplication.instance.currentDevice;
		if (deivce == null) {
			return;
		}

		// With no selection, because nothing matched on load and no row was tapped, Save does
		// nothing.
		if (selectedTimeZone == null) {
			return;
		}

		// nothing to send when the device already uses this zone
		if(deviceStatus!= null && deviceStatus.timeZone == selectedTimeZone.getOffset()){
			WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.ihome_set_success));
			goBack();
			return;
		}
		WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));

		// The offset is sent as decimal text, so -7 becomes "-7".
		DeviceApi.setFloatValue(deivce, "" + selectedTimeZone.getOffset(), new NoOpCallback() {
			@Override
			public void onSuccess(HttpResponse2 response) {
				super.onSuccess(response);

				// The success path posts the dialog, toast and goBack to the main thread, while
				// the error path below calls its dialog and toast directly from the callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.ihome_set_success));
						goBack();
					}
				});

			}

			@Override
			public void onError(Exception e) {
				super.onError(e);
				WAApplication.instance.showLoading(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(), true, WAApplication.instance.getString(R.string.faiied));
			}
		});
	}


}
