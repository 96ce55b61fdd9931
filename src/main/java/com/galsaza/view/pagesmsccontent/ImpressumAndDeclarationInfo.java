/*
 * Shows either the impressum or the declaration page, chosen by the int extra "type" in the
 * launching intent, with a back button that finishes the activity.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.cavalier.R;

public class ImpressumAndDeclarationInfo extends Activity {

	private int infoType = -1;
	
	private Button backButton;
	private TextView titleView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the extra is missing this defaults to 1: a value of 1 loads the impressum layout
		// and title, and 2 loads the declaration layout and title.
		infoType = this.getIntent().getIntExtra("type", 1);
		if(this.infoType == 1) {
			this.setContentView(R.layout.layout_impressum);
		} else if (this.infoType == 2) {
			this.setContentView(R.layout.layout_declaration);
		}

		// Must run after setContentView, because the views are looked up in the layout chosen
		// above.
		this.bindViews();

		this.setupBackButton();
		this.setupContent();
	}
	
	public void bindViews() {
		this.backButton = (Button) this.findViewById(R.id.vback);
		this.titleView = (TextView) this.findViewById(R.id.vtitle);
		
		if(this.infoType == 1) {
			this.titleView.setText(this.getString(R.string.IMPRESSUM));
		} else if (this.infoType == 2) {
			this.titleView.setText(R.string.DECLARATION);
		}
		
	}
	
	public void setupBackButton() {
		this.backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View e) {
				ImpressumAndDeclarationInfo.this.finish();
			}
		});
	}
	
	public void setupContent() {
		
	}
}
