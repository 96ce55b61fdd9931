/*
 * Base class for the setup and help pages. It supplies empty hooks (enter, leave, Wi-Fi connected,
 * return, next) that hosting code or subclasses override. It also provides a goBack that walks the
 * activity's fragment back stack, and helpers that style a shared header bar. Each header helper
 * takes the page's inflated root view and looks up fixed ids in it, so a subclass calls them only
 * after inflating its layout.
 */
package com.galsaza.custom.ihome.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;
import com.galsaza.utils.wificonfig.TextViewUtils;

import java.util.List;

public class BaseFragment extends Fragment
{
	public void onEnterPage(){}
	
	
	public void onLeavePage(){}


	/**
	 * Called by the hosting activity when the phone's Wi-Fi connects.
	 */
	public void onWifiConnected(){}


	/**
	 * Called by the hosting activity when the phone's Wi-Fi disconnects.
	 */
	public void onReturn(){}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}


	/**
	 * Pops one entry when the activity's fragment back stack holds any; otherwise it finishes the
	 * activity, so the first page of a flow closes the screen. It does nothing once the fragment
	 * is detached and getActivity() returns null.
	 */
	public void goBack()
	{
		if (null != getActivity())
		{
			if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
			{
				getActivity().getSupportFragmentManager().popBackStack();
			}
			else
			{
				getActivity().finish();
			}
		}
	}
	
	
	/**
	 * Empty by default; pages with a following step override it, as LinkAlternateSetupFragment
	 * does to start its device wait.
	 */
	public void goNext()
	{
	
	}
	
	
	/**
	 * setCompoundDrawables draws with the drawable's own bounds, so they are first set to its
	 * minimum size; with empty bounds the icon would not show. The button is looked up without a
	 * null check, so the layout must contain btn_ezlink_pre.
	 */
	protected void setBackIcon(View v, int resId)
	{
		final Button button = (Button) v.findViewById(R.id.btn_ezlink_pre);
		
		final Drawable drawable =
				WAApplication.instance.getResources().getDrawable(resId);
		drawable.setBounds(0, 0,
				drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		button.setCompoundDrawables(drawable, null, null, null);
	}

	
	/**
	 * Uses INVISIBLE rather than GONE, so the header keeps the button's space when it is hidden.
	 */
	protected void setBackVisible(View v, boolean isVisible)
	{
		final Button button = (Button) v.findViewById(R.id.btn_ezlink_pre);
		button.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}


	protected void setPreText(View v, String input)
	{
		final TextView preText = (TextView) v.findViewById(R.id.tv_ezlink_pre);
		preText.setText(input);
	}
	
	
	protected void setPreTextAndColor(View v, String preTextString, int resId)
	{
		final TextView preText = (TextView) v.findViewById(R.id.tv_ezlink_pre);
		preText.setTextColor(WAApplication.instance.getResources().getColor(resId));
		preText.setText(preTextString);
	}


	protected void setTitle(View v, String text)
	{
		final TextView titleTextView = (TextView) v.findViewById(R.id.tv_ezlink_title);
		TextViewUtils.setText(titleTextView, text);
	}
	
	
	protected void setTitleVisible(View v, boolean isVisible)
	{
		final TextView titleTextView = (TextView) v.findViewById(R.id.tv_ezlink_title);
		titleTextView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}


	protected void setNextVisible(View v, boolean isVisible)
	{
		final Button nextButton = (Button) v.findViewById(R.id.btn_ezlink_next);
		if (isVisible)
		{
			nextButton.setVisibility(View.VISIBLE);
		}
		else
		{
			nextButton.setVisibility(View.INVISIBLE);
		}
	}
	
	
	protected void setNextText(View v, String input)
	{
		final Button nextButton = (Button) v.findViewById(R.id.btn_ezlink_next);
		nextButton.setText(input);
	}


	/**
	 * Unlike the other header helpers, this one accepts layouts without head_line, and hiding uses
	 * GONE so the line takes no space.
	 */
	protected void setHeadLineVisible(View v, boolean isVisible)
	{
		final View headLine = v.findViewById(R.id.head_line);
		if (null != headLine)
		{
			if (isVisible)
			{
				headLine.setVisibility(View.VISIBLE);
			}
			else
			{
				headLine.setVisibility(View.GONE);
			}
		}
	}


	// Returns whether GPS is enabled; true when there is no GPS provider or it can't be checked
	protected boolean isLocationEnabled(Context context)
	{
		// Before Android M the method reports enabled without asking the location service.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			return true;
		}

		final LocationManager locationManager = (LocationManager)
				context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

		if (null == locationManager)
		{
			return true;
		}

		final List<String> providers = locationManager.getAllProviders();
		if (null == providers)
		{
			return true;
		}

		// Only a device that lists a GPS provider gets a real answer; a missing provider is
		// treated the same as an enabled one.
		if (providers.contains(LocationManager.GPS_PROVIDER))
		{
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}

		return true;
	}
}
