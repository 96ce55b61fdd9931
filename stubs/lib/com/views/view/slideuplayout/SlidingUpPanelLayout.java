// Stand-in for the sliding-up-panel library's SlidingUpPanelLayout: its second child is a panel over the first, out of sight while collapsed to height 0; only what the app calls.
package com.views.view.slideuplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingUpPanelLayout extends FrameLayout {
    private int panelHeight = 0;
    private boolean expanded = false;
    private c_2 listener;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        placePanel();
    }

    public void setPanelSlideListener(c_2 listener) {
        this.listener = listener;
    }

    /** Slides the panel up over the whole layout; false when there is no panel. */
    public boolean expandPanel() {
        if (getChildCount() < 2) {
            return false;
        }
        expanded = true;
        placePanel();
        View panel = getChildAt(1);
        if (listener != null) {
            listener.a(panel, 1f);
            listener.b(panel);
        }
        return true;
    }

    /** Slides the panel back down; false when there is no panel. */
    public boolean collapsePanel() {
        if (getChildCount() < 2) {
            return false;
        }
        expanded = false;
        placePanel();
        View panel = getChildAt(1);
        if (listener != null) {
            listener.a(panel, 0f);
            listener.a(panel);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placePanel();
    }

    private void placePanel() {
        if (getChildCount() < 2) {
            return;
        }
        getChildAt(1).setTranslationY(expanded ? 0 : Math.max(0, getHeight() - panelHeight));
        getChildAt(1).setVisibility(expanded || panelHeight > 0 ? VISIBLE : INVISIBLE);
    }

    /** SimplePanelSlideListener: does nothing unless overridden. */
    public static class c_2 {
        /** onPanelSlide: slideOffset 0 collapsed, 1 expanded. */
        public void a(View panel, float slideOffset) {
        }

        /** onPanelCollapsed */
        public void a(View panel) {
        }

        /** onPanelExpanded */
        public void b(View panel) {
        }
    }
}
