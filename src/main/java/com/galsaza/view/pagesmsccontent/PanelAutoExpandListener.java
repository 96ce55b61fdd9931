/*
 * A footer click expands the shared BottomPlayerFragment panel when one exists, and a control
 * click does nothing.
 */
package com.galsaza.view.pagesmsccontent;

import android.view.View;

class PanelAutoExpandListener extends PlayerBarFragment.PlayerBarClickListener {

    PanelAutoExpandListener(BottomPlayerFragment fragment) {
        // The qualified super call supplies the fragment as the enclosing instance that the inner
        // PlayerBarClickListener needs.
        fragment.super();
    }

    @Override
    public void onFooterClick(View view) {
        if (BottomPlayerFragment.slidingLayout != null) {
            BottomPlayerFragment.slidingLayout.expandPanel();
        }
    }

    @Override
    public void onControlClick(View view) {
    }
}
