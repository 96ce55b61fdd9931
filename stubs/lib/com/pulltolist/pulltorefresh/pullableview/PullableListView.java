// Stand-in for the pull-to-refresh library's PullableListView: a ListView that can be pulled at its ends.
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        return PullableEdges.atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return PullableEdges.atBottom(this);
    }
}
