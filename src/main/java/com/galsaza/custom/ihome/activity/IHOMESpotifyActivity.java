/*
 * Shows one Spotify tutorial page in R.id.vfrag, picked by the "param" extra: how to play, how to
 * save, connect (the long intro) or instruction. Without the extra the how-to-save page is shown.
 * An extra with an unrecognised value leaves the container empty.
 */
package com.galsaza.custom.ihome.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.spotify.tutorial.SpotifyHowToPlayFragment;
import com.galsaza.custom.ihome.spotify.tutorial.SpotifyHowToSaveFragment;
import com.galsaza.custom.ihome.spotify.tutorial.SpotifyInstructionFragment;
import com.galsaza.custom.ihome.spotify.tutorial.SpotifyIntroLongFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class IHOMESpotifyActivity extends IHOMEBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ihome_spotify);
		Intent intent = getIntent();
		if (intent.hasExtra("param")) {
			String param = intent.getStringExtra("param");
			if (param.equals("ACTION_SPOTIFY_HOW_TO_PLAY")) {
				showHowToPlay();
			} else if (param.equals("ACTION_SPOTIFY_HOW_TO_SAVE")) {
				showHowToSave();
			} else if (param.equals("ACTION_SPOTIFY_CONNECT")) {
				showConnect();
			} else if (param.equals("ACTION_SPOTIFY_INSTRUCTION")) {
				showInstruction();
			}
		} else {
			showHowToSave();
		}
	}
	
	/**
	 * Each show method replaces the container's content with a new fragment, passing false to
	 * FragmentHelper, as every first page in these activities does.
	 */
	private void showHowToPlay() {
		
		FragmentHelper.replaceFragment(this, R.id.vfrag, new SpotifyHowToPlayFragment(), false);
	}
	
	private void showHowToSave() {
		
		FragmentHelper.replaceFragment(this, R.id.vfrag, new SpotifyHowToSaveFragment(), false);
	}
	
	private void showConnect() {
		
		FragmentHelper.replaceFragment(this, R.id.vfrag, new SpotifyIntroLongFragment(), false);
	}
	
	private void showInstruction() {
		
		FragmentHelper.replaceFragment(this, R.id.vfrag, new SpotifyInstructionFragment(), false);
	}
}
