/*
 * Shows the name of the Wi-Fi network the phone is on, and offers a button that opens
 * IHOMEEzlinkActivity to move the device to another network. The layout is inflated and wired
 * once, while the network name is refreshed on every onResume.
 */
package com.galsaza.custom.ihome.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.activity.IHOMEEzlinkActivity;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.WifiUtils;
import com.galsaza.utils.wificonfig.TextViewUtils;

public class NetworkFragment extends BaseFragment
{
	private View rootView;
	private TextView networkView;
	private Button nextButton;
	
	private DeviceItem device;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState)
	{			
		if (null == rootView)
		{
			rootView = inflater.inflate(R.layout.frag_speaker_network, null);
			
			initViews();
			setBackIcon(rootView, R.drawable.global_back1_ihome);
			setHeadLineVisible(rootView, true);
			setTitle(rootView, WAApplication.instance.getString(R.string.settings_NETWORK));
			bindListeners();
		}
		return rootView;
	}
	
	
	private void initViews()
	{
		networkView = (TextView) rootView.findViewById(R.id.tv_network);
		nextButton = (Button) rootView.findViewById(R.id.btn_next);
		TextViewUtils.setText(nextButton, getString(R.string.adddevice_CHANGE_NETWORK).toUpperCase());
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Read again on each resume from the shared selectedDevice. With no device selected, the
		// method returns early and the network text keeps its previous value.
		device = WAApplication.instance.selectedDevice;
		
		if (null == device)
		{
			return;
		}
		
		// The name shown is the phone's current SSID from WifiUtils, with surrounding quotes
		// stripped, not a field of the selected device.
		String ssid = WAApplication.stripQuotes(WifiUtils.getConnectionInfo().getSSID());
		networkView.setText(ssid);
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
		
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The param extra carries ACTION_CHANGE_NETWORK, the same key
				// DeviceOptionsFragment uses for ACTION_ALEXA. This activity is not finished, so
				// it stays open underneath.
				final Intent intent = new Intent(getActivity(), IHOMEEzlinkActivity.class);
				intent.putExtra("param", "ACTION_CHANGE_NETWORK");
				getActivity().startActivity(intent);
			}
		});
	}
}
