/*
 * Shows the privacy policy. Tapping accept records the acceptance through PrivacyPrefs and
 * finishes the activity.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galsaza.api.PrivacyPrefs;
import com.galsaza.cavalier.R;

public class PrivacyPolicyActivity extends Activity  {
	private TextView acceptView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_privacy_policy);

		this.acceptView = (TextView) this.findViewById(R.id.accept);
		this.acceptView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View e) {
				PrivacyPrefs.setPolicyAccepted(true);
				PrivacyPolicyActivity.this.finish();
			}
		});
	}
	
	/**
	 * The empty override swallows the back press, so accepting is the only way shown to leave this
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
