// Stand-in for the drag-sort list library's DragSortListView: while dragging is on, a row pressed and let go over another row moves there, and a row swiped sideways past half the width is removed; only what the app calls.
package com.views.view.dslv.back;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragSortListView extends ListView {
    private boolean dragEnabled = false;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private int dragFrom = INVALID_POSITION;
    private float downX;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** While dragging is on, touches move or remove rows instead of scrolling and clicking. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        dragFrom = INVALID_POSITION;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled) {
            return super.onTouchEvent(event);
        }
        int item = itemAt(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = item;
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                int from = dragFrom;
                dragFrom = INVALID_POSITION;
                if (from == INVALID_POSITION) {
                    break;
                }
                if (Math.abs(event.getX() - downX) > getWidth() / 2) {
                    if (removeListener != null) {
                        removeListener.remove(from);
                    }
                } else if (item != INVALID_POSITION && dropListener != null) {
                    dropListener.drop(from, item);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragFrom = INVALID_POSITION;
                break;
            default:
                break;
        }
        return true;
    }

    // The adapter item under the touch, counted without the header rows; INVALID_POSITION if none.
    private int itemAt(MotionEvent event) {
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        int item = position - getHeaderViewsCount();
        int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return position == INVALID_POSITION || item < 0 || item >= items ? INVALID_POSITION : item;
    }

    public interface DropListener {
        /** The item at from was dropped at to; both count adapter items only. */
        void drop(int from, int to);
    }

    public interface RemoveListener {
        /** The item at which was removed by a swipe. */
        void remove(int which);
    }
}
