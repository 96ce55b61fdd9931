/*
 * Gives the local music screens a shared search button: a tap on ib_search adds a new
 * LocalMusicSearchFragment into the vfrag container.
 */
package com.galsaza.custom.ihome.localmusic;

import android.view.View;
import android.widget.ImageButton;

import com.galsaza.cavalier.R;
import com.galsaza.custom.ihome.base.BaseFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class LocalMusicBaseFragment extends BaseFragment {

	protected void setupSearchButton(final View rootView) {
		final ImageButton searchButton = (ImageButton) rootView.findViewById(R.id.ib_search);
		// Layouts without ib_search are left without a search listener.
		if(searchButton != null) {
			searchButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap after the fragment has left its activity does nothing.
					if(getActivity() != null) {
						FragmentHelper.addFragment(getActivity(), R.id.vfrag, new LocalMusicSearchFragment(), true);
					}
				}
			});
		}
	}
}
