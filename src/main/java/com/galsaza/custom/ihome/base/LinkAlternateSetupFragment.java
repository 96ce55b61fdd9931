/*
 * Guides the user to join the device's network by hand in system Wi-Fi settings, then waits for
 * the device to be found. On each resume it shows the next button only while the phone is on
 * Wi-Fi, and it seeds WAApplication's selectedDevice from the phone's IP address and SSID.
 * Pressing next shows a loading dialog and polls DeviceManager until a device appears. It then
 * makes the first found device the selected one and opens LinkConnectNetworkFragment.
 */
package com.galsaza.custom.ihome.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.WifiUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LinkAlternateSetupFragment extends BaseFragment
{
	private View rootView;
	private Button goToSettingsButton;
	private Handler handler = new Handler();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState)
	{
		// Only inflation is cached here: lookups, listeners and header setup run again on every
		// onCreateView against the same view, replacing the listeners set earlier.
		if (null == rootView)
		{
			rootView = inflater.inflate(R.layout.frag_ihome_link_alternate_setup, null);
		}
		
		initViews();
		bindListeners();
		
		setBackIcon(rootView, R.drawable.global_back1_ihome);
		setTitle(rootView, WAApplication.instance.getString(R.string.ihome_ezlink_txt_039));
		
		return rootView;
	}
	
	
	private void initViews()
	{
		goToSettingsButton = (Button) rootView.findViewById(R.id.btn_go_to_setting);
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
		
		goToSettingsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Leaves the app for system Wi-Fi settings; coming back triggers onResume, which
				// checks the connection again.
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		
		final Button nextButton = (Button) rootView.findViewById(R.id.btn_ezlink_next);
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goNext();
			}
		});
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (WifiUtils.isWifiConnected())
		{
			setNextVisible(rootView, true);
			setNextText(rootView, getString(R.string.global_continue));
	
			// A fresh DeviceItem replaces any earlier selection each time the page resumes on
			// Wi-Fi. The selected device then describes the current network until polling finds a
			// real device.
			WAApplication.instance.selectedDevice = new DeviceItem();
			final String ip = DeviceUtils.getIpAddress(getActivity());
			WAApplication.instance.selectedDevice.ip = ip;
			// Android can report the SSID wrapped in double quotes, which stripQuotes removes
			// before the name is stored in both ssid and status.essid.
			String ssid = WAApplication.stripQuotes(WifiUtils.getConnectionInfo().getSSID());
			WAApplication.instance.selectedDevice.ssid = ssid;
			WAApplication.instance.selectedDevice.status.essid = ssid;
		}
		else
		{
			setNextVisible(rootView, false);
		}
	}
	
	
	@Override
	public void goNext()
	{
		WAApplication.instance.showLoading(getActivity(), true, getString(R.string.pleasewait));
		waitForDevice();
	}
	
	
	// Polls every 2 s for a found device; reports offline after 15 s
	private void waitForDevice()
	{
		// The first poll runs at once and later ones every 2000 ms. About eight polls happen, at
		// 0, 2, ... 14 s, before the run at about 16 s sees more than 15000 ms elapsed and gives
		// up.
		final long startTime = System.currentTimeMillis();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				long now = System.currentTimeMillis();
				long diff = now - startTime;
				if (diff > 15000)
				{
					// Cancelling from inside the task stops future runs, and the return skips the
					// device check on this last run.
					timer.cancel();
					WAApplication.instance.showLoading(getActivity(), false, null);
					final String offline = WAApplication.instance.getString(R.string.ezlink_config_wifi_offline);
					WAApplication.instance.showToast(getActivity(), true, offline);
					return;
				}
				
				final List<DeviceItem> devices = DeviceManager.getInstance().getDevices();
				if (devices != null && devices.size() > 0)
				{
					timer.cancel();
					WAApplication.instance.showLoading(getActivity(), false, null);
					
					// The task runs on the Timer's background thread, so the selection and page
					// change are posted through the Handler created with the fragment.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Only the first device in the manager's list is taken, even when
							// several were found.
							WAApplication.instance.selectedDevice = devices.get(0);
							FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new LinkConnectNetworkFragment(), true);
						}
					});
				}
			}
		}, 0, 2000);
	}
}
