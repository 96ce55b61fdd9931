/*
 * SwipeRefreshLayout that decides for itself whether its content can scroll up, which determines
 * when a pull starts a refresh. Setting isDrag forces "can scroll"; otherwise a list passed to
 * setViewGroup is checked, and anything else falls back to the default check.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class RefreshLayout extends SwipeRefreshLayout {
	public boolean isDrag = false;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshLayout(Context context) {
		super(context);
	}

	private View view;

	public void setViewGroup(View view) {
		this.view = view;
	}

	@Override
	public boolean canChildScrollUp() {
		// While isDrag is true the content always counts as scrollable, so pulling down never
		// starts a refresh.
		if (isDrag) {
			return true;
		}
		if (view != null) {
			if (view instanceof AbsListView) {
				final AbsListView absListView = (AbsListView) view;
				// An empty list returns false, which allows a refresh. Otherwise the list can
				// scroll up when its first visible position is past 0, or when that row's top lies
				// above the top padding; for example, position 0 with a top of -20 and padding 0
				// returns true.
				return (absListView.getChildCount() > 0)
						&& ((absListView.getFirstVisiblePosition() > 0) || (absListView
								.getChildAt(0).getTop() < absListView
								.getPaddingTop()));
			}
		}
		return super.canChildScrollUp();
	}

}
