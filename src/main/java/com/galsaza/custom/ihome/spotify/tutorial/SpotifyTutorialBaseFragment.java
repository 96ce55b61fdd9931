/*
 * Base for the tutorial screens. It supplies empty initViews, initListeners and loadData hooks,
 * which subclasses in this package override and call from onCreateView.
 */
package com.galsaza.custom.ihome.spotify.tutorial;

import android.os.Bundle;

import com.galsaza.custom.ihome.base.BaseFragment;

public class SpotifyTutorialBaseFragment extends BaseFragment {

    public SpotifyTutorialBaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initViews() {

    }

    public void initListeners() {}

    public void loadData() {}
}
