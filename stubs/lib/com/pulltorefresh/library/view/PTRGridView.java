// Stand-in for the pull-to-refresh library's PTRGridView: a PullToRefreshBase around a GridView; only what the app calls.
package com.pulltorefresh.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

public class PTRGridView extends PullToRefreshBase<GridView> {

    public PTRGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        GridView view = getRefreshableView();
        return view.getChildCount() == 0 || (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        GridView view = getRefreshableView();
        int count = view.getChildCount();
        return count == 0 || (view.getLastVisiblePosition() == view.getCount() - 1
                && view.getChildAt(count - 1).getBottom() <= view.getHeight());
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
