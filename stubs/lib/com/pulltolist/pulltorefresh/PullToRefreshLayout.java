// Stand-in for the pull-to-refresh library's PullToRefreshLayout: a pull at either end of its Pullable content refreshes or loads more; only what the app calls.
package com.pulltolist.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.pullableview.Pullable;

public class PullToRefreshLayout extends FrameLayout {
    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final TextView refreshStateView;
    private final TextView loadStateView;
    private final float pullDistance;
    private b_2 listener;
    private int state = IDLE;
    private float downY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = 60 * getResources().getDisplayMetrics().density;
        refreshStateView = stateView(context, "Refreshing…");
        loadStateView = stateView(context, "Loading…");
    }

    private static TextView stateView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the content so that they show above it.
        addView(refreshStateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(loadStateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(b_2 listener) {
        this.listener = listener;
    }

    public void setRefreshStateTextViewColor(int color) {
        refreshStateView.setTextColor(color);
    }

    public void setLoadStateTextViewColor(int color) {
        loadStateView.setTextColor(color);
    }

    public void setRefreshingViewBackground(Drawable background) {
        refreshStateView.setBackground(background);
    }

    public void setLoadmoreViewBackground(Drawable background) {
        loadStateView.setBackground(background);
    }

    public void refreshCompleted() {
        refreshStateView.setVisibility(View.GONE);
        if (state == REFRESHING) {
            state = IDLE;
        }
    }

    public void loadmoreCompleted() {
        loadStateView.setVisibility(View.GONE);
        if (state == LOADING) {
            state = IDLE;
        }
    }

    // Watches every touch on its way to the content, which scrolls as usual.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && state == IDLE && listener != null) {
            Pullable content = pullableContent();
            float pulled = event.getY() - downY;
            // A pull starts the refresh or load as soon as one move passes 60dp at the matching
            // end, and the content does not follow the finger. The library's layout drags the
            // content with the pull and calls the listener only when the finger is released past
            // the refresh distance.
            if (content != null && pulled > pullDistance && content.canPullDown()) {
                state = REFRESHING;
                refreshStateView.setVisibility(View.VISIBLE);
                listener.a(this);
            } else if (content != null && pulled < -pullDistance && content.canPullUp()) {
                state = LOADING;
                loadStateView.setVisibility(View.VISIBLE);
                listener.b(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private Pullable pullableContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                return (Pullable) getChildAt(i);
            }
        }
        return null;
    }

    /** OnRefreshListener */
    public interface b_2 {
        /** onRefresh: the content was pulled down at its top. */
        void a(PullToRefreshLayout layout);

        /** onLoadMore: the content was pulled up at its bottom. */
        void b(PullToRefreshLayout layout);
    }
}
