/*
 * Lets the user pick the selected device's time zone from a fixed list of seven zones plus a
 * daylight-saving choice, and writes both to the device. Each onResume fetches the device's
 * properties, checks the DST yes button from daylightSaving, and highlights the zone whose offset
 * equals the device's timeZone. Tapping a row changes the selection, and save sends the offset and
 * DST flag through DeviceApi.setFloatWithFlag. After a successful save the page goes back, or
 * leaves setup when setReturnToMain(true) was called.
 */
package com.galsaza.custom.ihome.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import config.AppConfig;
import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEEzlinkActivity;
import com.galsaza.custom.ihome.activity.IHOMEMainActivity;
import com.galsaza.custom.ihome.adapter.TimeZoneAdapter;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.data.TimeZoneItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.custom.ihome.cloud.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceOptionsFragment extends BaseFragment
{
	/**
	 * Parallel to zoneOffsets: entry i of each array describes one zone, so both must keep the
	 * same order. buildZoneList reads zoneNames.length entries from each.
	 */
	public static String[] zoneNames = new String[]{
			"Atlantic",
			"Eastern",
			"Central",
			"Mountain",
			"Pacific",
			"Alaskan",
			"Hawaiian"
	};
	
	/**
	 * Whole-hour offsets paired with zoneNames by index; for example, index 2 pairs Central with
	 * -6. The device's timeZone property is compared against these values.
	 */
	public static int[] zoneOffsets = new int[]{
			-4,
			-5,
			-6,
			-7,
			-8,
			-9,
			-10
	};
	
	private View rootView;
	private Button saveButton;
	private ListView listView;
	private RadioButton noDstButton;
	private RadioButton yesDstButton;
	private TimeZoneAdapter zoneAdapter;
	
	private List<TimeZoneItem> zones = new ArrayList<>();
	private TimeZoneItem selectedZone;
	
	private Handler handler = new Handler();
	
	/**
	 * When true, a successful save ends the setup flow through finishSetup instead of going back
	 * one page. Callers set it through setReturnToMain before the save happens.
	 */
	private boolean returnToMain = false;
	/**
	 * Decides whether the DST footer is shown; nothing in this class changes it from true.
	 */
	private boolean dstFooterVisible = true;
	
	
	public void setReturnToMain(boolean val)
	{
		this.returnToMain = val;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState)
	{
		if (null == rootView)
		{
			rootView = inflater.inflate(R.layout.frag_ihome_time_zone, null);
			
			initViews();
			bindListeners();

			setBackIcon(rootView, R.drawable.global_back1_ihome);
			setHeadLineVisible(rootView, true);
			setTitle(rootView, WAApplication.instance.getString(R.string.ihome_device_info_039).toUpperCase());
		}
		return rootView;
	}
	
	
	private void initViews()
	{
		saveButton = (Button) rootView.findViewById(R.id.btn_save);
		// Save stays disabled until a zone is selected, either by a tap on a row or by
		// loadDeviceZone matching the device's stored zone.
		saveButton.setEnabled(false);
		listView = (ListView) rootView.findViewById(R.id.list_view);
		
		TextViewUtils.setText(saveButton,
				WAApplication.resources.getString(R.string.ihome_global_save).toUpperCase());
		
		zones = buildZoneList();
		zoneAdapter = new TimeZoneAdapter(getActivity(), zones);
		listView.setAdapter(zoneAdapter);
		
		// The DST radio buttons live in a list footer, so they scroll below the zone rows.
		final View footerView = View.inflate(getActivity(), R.layout.time_zone_dst_footer, null);
		noDstButton = (RadioButton) footerView.findViewById(R.id.rb_no);
		yesDstButton = (RadioButton) footerView.findViewById(R.id.rb_yes);
		listView.addFooterView(footerView);
		
		if (dstFooterVisible)
		{
			footerView.setVisibility(View.VISIBLE);
		}
		else
		{
			footerView.setVisibility(View.GONE);
		}
	}
	
	
	private List<TimeZoneItem> buildZoneList()
	{
		List<TimeZoneItem> out = new ArrayList<>();
		for (int i = 0; i < zoneNames.length; ++i)
		{
			// For index 0 this yields a row named Atlantic Time with offset -4.
			final String name = zoneNames[i] + " Time";
			final int offset = zoneOffsets[i];
			out.add(new TimeZoneItem(name, offset));
		}
		
		return out;
	}
	
	
	private void loadDeviceZone()
	{
		final DeviceItem device = WAApplication.instance.selectedDevice;
		WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));
		DeviceApi.fetchDeviceProperty(device, null, new DeviceApi.PropertyCallback()
		{
			@Override
			public void onProperty(String response, DeviceProperty deviceProperty)
			{
				WAApplication.instance.showLoading(getActivity(), false, null);
				
				// With no property or an empty zone list the page keeps its current state, so save
				// stays disabled if nothing was picked yet.
				if (null == deviceProperty || null == zones || zones.size() <= 0)
				{
					return;
				}
				
				// Any positive daylightSaving value counts as DST on; zero or less leaves the yes
				// button unchecked.
				final boolean yesDST = deviceProperty.daylightSaving > 0;
				yesDstButton.setChecked(yesDST);
				
				for (int i = 0, size = zones.size(); i < size; ++i)
				{
					final TimeZoneItem currentZone = zones.get(i);
					final int offset = currentZone.getOffset();
					// Exact integer match: a device timeZone of -6 selects Central Time, while a
					// value outside the seven offsets selects no row and leaves save as it was.
					if (deviceProperty.timeZone == offset)
					{
						// The selection and list refresh go through the handler post, and the
						// break means only the first zone with a matching offset is used.
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								selectedZone = currentZone;
								saveButton.setEnabled(true);
								zoneAdapter.setSelectedZone(currentZone.getName());
								zoneAdapter.notifyDataSetChanged();
							}
						});
						break;
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error)
			{
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		});
	}
	
	
	private void bindListeners()
	{
		View backButton = rootView.findViewById(R.id.btn_ezlink_pre);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
			{
				saveButton.setEnabled(true);
				
				// Looks the tapped row up in the adapter's list by its position and makes it both
				// the saved choice and the highlighted row.
				final TimeZoneItem item = zoneAdapter.getTimeZones().get(position);
				selectedZone = item;
				zoneAdapter.setSelectedZone(item.getName());
				zoneAdapter.notifyDataSetChanged();
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Save is enabled only after a selection, but the null check still guards a tap
				// without one.
				if (null == selectedZone)
				{
					return;
				}
				
				saveTimeZone();
			}
		});
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so returning to this page fetches the device's settings again and
		// reselects its stored zone.
		loadDeviceZone();
	}
	
	
	private void saveTimeZone()
	{
		final DeviceItem device = WAApplication.instance.selectedDevice;
		if (null == device)
		{
			return;
		}
		
		if (null == selectedZone)
		{
			return;
		}
		
		final int offset = selectedZone.getOffset();
		// Only the yes button is read, so an unchecked yes is sent as no DST.
		final boolean dst = yesDstButton.isChecked();
		
		WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getString(R.string.pleasewait));
		DeviceApi.setFloatWithFlag(device, offset, dst, new NoOpCallback()
		{
			@Override
			public void onSuccess(HttpResponse2 httpResponse2)
			{
				super.onSuccess(httpResponse2);
				WAApplication.instance.showLoading(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(),
						true, WAApplication.instance.getString(R.string.ihome_set_success));
				
				if (returnToMain)
				{
					finishSetup();
				}
				else
				{
					goBack();
				}
			}
			
			@Override
			public void onError(Exception error)
			{
				// On failure the page stays open with the user's selection kept, so save can be
				// tried again.
				super.onError(error);
				WAApplication.instance.showLoading(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(),
						true, WAApplication.instance.getString(R.string.faiied));
			}
		});
	}
	
	
	private void finishSetup()
	{
		final DeviceItem device = WAApplication.instance.selectedDevice;
		if (null == device)
		{
			return;
		}
		
		// A non-empty status.alexaInfo together with AppConfig.alexaEnabled sends the user into
		// IHOMEEzlinkActivity with param ACTION_ALEXA; otherwise setup ends toward the main
		// activity.
		if (!StringUtils.isEmpty(device.status.alexaInfo) && AppConfig.alexaEnabled)
		{
			final Intent intent = new Intent(getActivity(), IHOMEEzlinkActivity.class);
			intent.putExtra("param", "ACTION_ALEXA");
			startActivity(intent);
			getActivity().finish();
		}
		else
		{
			// If IHOMEMainActivity reports it is running, only this activity is finished.
			// Otherwise the main activity is started before this one finishes.
			if (IHOMEMainActivity.running)
			{
				getActivity().finish();
			}
			else
			{
				final Intent intent = new Intent(getActivity(), IHOMEMainActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		}
	}
}
