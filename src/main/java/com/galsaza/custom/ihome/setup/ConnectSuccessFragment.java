/*
 * Shows the success page at the end of device setup: a hint and a next button that replaces this
 * page in the vfrag container with RenameFragment. The view is inflated and wired once and then
 * reused on later onCreateView calls.
 */
package com.galsaza.custom.ihome.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.custom.ihome.base.RenameFragment;
import com.galsaza.utils.wificonfig.TextViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class ConnectSuccessFragment extends BaseFragment
{
	private View rootView;
	private TextView hintView;
	private Button nextButton;
	
	
	/**
	 * The empty override makes any goBack call on this page do nothing. BaseFragment's version
	 * would instead pop the back stack or finish the activity.
	 */
	@Override
	public void goBack() {}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState)
	{
		if (null == rootView)
		{
			rootView = inflater.inflate(R.layout.frag_connect_success, null);
			initViews();
			bindListeners();
		}
		return rootView;
	}
	
	
	private void initViews()
	{
		hintView = (TextView) rootView.findViewById(R.id.tv_hint);
		nextButton = (Button) rootView.findViewById(R.id.btn_next);

		TextViewUtils.setText(hintView, getResources().getString(R.string.ihome_ezlink_txt_015));
		TextViewUtils.setText(nextButton, getResources().getString(R.string.ihome_global_next).toUpperCase());
	}
	
	
	private void bindListeners()
	{
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, new RenameFragment(), true);
			}
		});
	}
}
