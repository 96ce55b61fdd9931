/*
 * Base fragment for pages holding a pull-to-refresh layout. After inflating, a subclass calls
 * initViews, which finds the layout and the content view, applies the shared refresh styling and a
 * content_bg background, and exposes the content as listView or gridView depending on its type. At
 * most one of listView and gridView is non-null, and both stay null when the content view is some
 * other kind of view.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableGridView;
import com.pulltolist.pulltorefresh.pullableview.PullableListView;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;

import java.util.Observable;
import java.util.Observer;

//========================================================
// Base for fragments that hold a pull-to-refresh ListView or GridView
//========================================================
public class RefreshFragment extends Fragment implements  Observer {
    private Handler handler;
    protected PullToRefreshLayout refreshLayout = null;
    protected PullableListView listView = null;
    protected PullableGridView gridView = null;
    protected View contentView = null;

    public RefreshFragment() {
        // new Handler() binds to the Looper of the thread that constructs the fragment and throws
        // on a thread without one.
        handler = new Handler();
    }

    /**
     * rootView must be non-null. It must contain refresh_view and content_view for the fields to
     * be set; if either is missing, its field stays null.
     */
    protected void initViews(View rootView) {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        contentView = rootView.findViewById(R.id.content_view);
        FragmentHelper.styleRefreshLayout(rootView);
        // Enabling the scrolling cache applies to lists and grids alike, since both extend
        // AbsListView.
        if (contentView != null && contentView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) contentView;
            absListView.setScrollingCacheEnabled(true);
            absListView.setSmoothScrollbarEnabled(true);
        }

        listView = getListViewOrNull();
        gridView = getGridViewOrNull();
        if (refreshLayout != null)
            refreshLayout.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.content_bg));
        if (listView != null)
            listView.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.content_bg));
        if (gridView != null)
            gridView.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.content_bg));
    }

    private PullableListView getListViewOrNull() {
        if (contentView instanceof PullableListView) {
            return (PullableListView) contentView;
        }

        return null;
    }

    private PullableGridView getGridViewOrNull() {
        if (contentView instanceof PullableGridView) {
            return (PullableGridView) contentView;
        }

        return null;
    }

    /**
     * Finds the view carrying tag, then searches its parent for imageViewResID. This reaches a
     * sibling of the tagged view, for example the image in the same list row after an async load.
     * Returns null when nothing matches or the found view is not an ImageView, and the cast throws
     * if the parent is not a ViewGroup.
     */
    public static ImageView findImageViewByTag(View rootView, Object tag, int imageViewResID) {
        if (rootView == null || tag == null)
            return null;

        View view = rootView.findViewWithTag(tag);
        if (view == null) {
            return null;
        }

        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            View child = p.findViewById(imageViewResID);
            if (child != null && child instanceof ImageView)
                return (ImageView) child;
        }
        return null;
    }

    /**
     * Ends the load-more state; it does nothing before initViews has found the refresh layout.
     */
    protected void onLoadMoreCompleted() {
        if (refreshLayout != null) {
            refreshLayout.loadmoreCompleted();
        }
    }

    public void onDataChanged() {
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
