/*
 * Shows a help page with support contacts: tapping the support, phone or email text opens a
 * viewer, the dialer or a mail composer through implicit intents. The feedback button would swap
 * in a debug-log page. onCreateView inflates and wires the layout only on its first call and
 * returns the cached root view after that, so fields and listeners are set up once per fragment
 * instance.
 */
package com.galsaza.custom.ihome.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class HelpFragment extends BaseFragment
{
	private View rootView;
	private TextView supportText;
	private TextView telText;
	private TextView emailText;
	private TextView hintText1;
	private TextView hintText2;
	private TextView hintText3;
	private Button feedbackButton;
	
	private final String supportUrl = "https://www.vendor.example/support";
	private final String supportEmail = "support@vendor.example";
	private final String telNumber = "tel:5550100199";

	
	/**
	 * One listener serves all four clickable views and tells them apart by comparing the clicked
	 * view to the stored fields by reference, so those fields must be filled before any click can
	 * arrive.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view == supportText)
			{
				openUrl(supportUrl);
			}
			else if (view == telText)
			{
				dialSupport();
			}
			else if (view == emailText)
			{
				// ACTION_SENDTO with a mailto: URI limits the choice to mail apps and fills in the
				// recipient.
				final Uri uri = Uri.parse("mailto:" + supportEmail);
				final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent);
			}
			else if (view == feedbackButton)
			{
				// Replaces whatever fragment currently sits in the vfrag container with the
				// debug-log page.
				FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new SendDebugLogFragment(), true);
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState)
	{
		// A fragment returned to from the back stack keeps its fields, so the cached view is
		// reused instead of being inflated and wired again.
		if (null == rootView)
		{
			rootView = inflater.inflate(R.layout.frag_ihome_help, null);
			
			// initViews must run first, because bindListeners attaches listeners to the fields it
			// fills.
			initViews();
			bindListeners();
			
			setBackIcon(rootView, R.drawable.global_back1_ihome);
			setHeadLineVisible(rootView, true);
			setTitle(rootView, WAApplication.instance.getString(R.string.ihome_help_txt_001).toUpperCase());
		}
		return rootView;
	}
	
	
	private void initViews()
	{
		supportText = (TextView) rootView.findViewById(R.id.tv_support);
		telText = (TextView) rootView.findViewById(R.id.tv_tel);
		emailText = (TextView) rootView.findViewById(R.id.tv_email);
		hintText1 = (TextView) rootView.findViewById(R.id.tv_hint1);
		hintText2 = (TextView) rootView.findViewById(R.id.tv_hint2);
		hintText3 = (TextView) rootView.findViewById(R.id.tv_hint3);


		TextViewUtils.setText(hintText1,
				WAApplication.resources.getString(R.string.ihome_help_txt_002));
		TextViewUtils.setText(hintText2,
				WAApplication.resources.getString(R.string.ihome_help_txt_004));
		TextViewUtils.setText(hintText3,
				WAApplication.resources.getString(R.string.ihome_help_txt_006));
		
		feedbackButton = (Button) rootView.findViewById(R.id.btn_feedback);
		
		TextViewUtils.setText(feedbackButton,
				WAApplication.resources.getString(R.string.ihome_send_feedback));
		
		// The feedback button gets its text and a listener but starts hidden, so it cannot be
		// tapped unless something makes it visible.
		feedbackButton.setVisibility(View.GONE);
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
		
		supportText.setOnClickListener(clickListener);
		telText.setOnClickListener(clickListener);
		emailText.setOnClickListener(clickListener);
		feedbackButton.setOnClickListener(clickListener);
	}
	
	
	/**
	 * Hands the URI to whichever app handles ACTION_VIEW for it.
	 */
	private void openUrl(String url)
	{
		final Uri uri = Uri.parse(url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		getActivity().startActivity(intent);
	}
	
	
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
	 */
	private void dialSupport()
	{
		final Intent intent = new Intent(Intent.ACTION_DIAL);
		final Uri data = Uri.parse(telNumber);
		intent.setData(data);
		getActivity().startActivity(intent);
	}
}
