package com.galsaza.adapter;

import android.widget.AbsListView;

/**
 * Scroll listener of the image lists: while the list moves, onScrollBusy; once it stops,
 * onItemVisible for each row on screen, so their images are loaded only then.
 */
public abstract class AbsScrollListener implements AbsListView.OnScrollListener {

    public abstract void onScrollBusy(AbsListView view, int scrollState);

    public abstract void onItemVisible(AbsListView view, int position);

    public abstract void onScrollChanged(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            onScrollBusy(view, scrollState);
            return;
        }
        int first = view.getFirstVisiblePosition();
        int last = view.getLastVisiblePosition();
        for (int position = first; position <= last; position++)
            onItemVisible(view, position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScrollChanged(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
