/*
 * Opens speaker settings pages in R.id.vfrag according to the "param" extra.
 * ACTION_SPEAKER_MANAGE, as sent by SpeakerListActivity's manage button, shows
 * SpeakerManageFragment, and the group action forwards to GroupSettingsActivity.
 */
package com.galsaza.custom.ihome.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.speakermanage.SpeakerManageFragment;
import com.galsaza.custom.ihome.speakersettings.SpeakerSettingsFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class SpeakerSettingsActivity extends IHOMEBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ihome_speaker);
		Intent intent = getIntent();
		// A null param opens speaker settings, ACTION_SPEAKER_GROUP_MANAGE the group's page; unrecognised
		// values leave the layout empty.
		String param = intent.getStringExtra("param");
		if (param != null) {
			if (param.equals("ACTION_SPEAKER_MANAGE")) {
				FragmentHelper.replaceFragment(this, R.id.vfrag, new SpeakerManageFragment(), false);
			} else if (param.equals("ACTION_SPEAKER_GROUP_MANAGE")) {
				// Finishing straight after the start keeps this empty container out of the back
				// stack, so back from group settings skips it.
				startActivity(new Intent(this, GroupSettingsActivity.class));
				finish();
			}
		} else {
			FragmentHelper.replaceFragment(this, R.id.vfrag, new SpeakerSettingsFragment(), false);
		}
	}

	
}
