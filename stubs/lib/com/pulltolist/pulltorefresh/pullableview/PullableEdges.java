// Part of the pull-to-refresh library stand-in: when a list or grid is scrolled to its ends, for its Pullable views.
package com.pulltolist.pulltorefresh.pullableview;

import android.widget.AbsListView;

class PullableEdges {

    /** True when the view is empty or its first row shows whole at the top. */
    static boolean atTop(AbsListView view) {
        return view.getChildCount() == 0
                || (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0);
    }

    /** True when the view is empty or its last row shows whole at the bottom. */
    static boolean atBottom(AbsListView view) {
        int count = view.getChildCount();
        return count == 0 || (view.getLastVisiblePosition() == view.getCount() - 1
                && view.getChildAt(count - 1).getBottom() <= view.getHeight());
    }
}
