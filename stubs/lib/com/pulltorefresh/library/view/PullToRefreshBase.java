// Stand-in for the pull-to-refresh library's PullToRefreshBase: a pull at an allowed end of its refreshable view starts a refresh shown by a loading line until completed; only what the app calls.
package com.pulltorefresh.library.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    private final T refreshableView;
    private final LoadingLayout loadingLayout;
    private final float pullDistance;
    private Mode mode = Mode.DISABLED;
    private boolean justScrolling = false;
    private boolean refreshing = false;
    private OnRefreshListener<T> listener;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 60 * getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingLayout = new LoadingLayout(context);
        addView(loadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view is scrolled to its start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view is scrolled to its end. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final LoadingLayout getLoadingLayoutProxy() {
        return loadingLayout;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    /** With justScrolling on, pulls are ignored and the view only scrolls. */
    public final void setJustScrolling(boolean justScrolling) {
        this.justScrolling = justScrolling;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        loadingLayout.setVisibility(View.GONE);
    }

    // Watches every touch on its way to the refreshable view, which scrolls as usual.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !justScrolling && listener != null) {
            float pulled = event.getY() - downY;
            boolean fromStart = mode == Mode.BOTH && pulled > pullDistance && isReadyForPullStart();
            boolean fromEnd = (mode == Mode.BOTH || mode == Mode.PULL_FROM_END) && pulled < -pullDistance && isReadyForPullEnd();
            if (fromStart || fromEnd) {
                refreshing = true;
                ((LayoutParams) loadingLayout.getLayoutParams()).gravity = fromStart ? Gravity.TOP : Gravity.BOTTOM;
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.requestLayout();
                listener.onRefresh(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /** Which ends of the view can be pulled. */
    public enum Mode {
        DISABLED,
        PULL_FROM_END,
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The line shown at the pulled end while refreshing. */
    public static class LoadingLayout extends TextView {
        LoadingLayout(Context context) {
            super(context);
            setText("Loading…");
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            setVisibility(View.GONE);
        }

        public void setLoadingTextColor(ColorStateList color) {
            setTextColor(color);
        }
    }
}
