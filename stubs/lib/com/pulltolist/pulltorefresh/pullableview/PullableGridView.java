// Stand-in for the pull-to-refresh library's PullableGridView: a GridView that can be pulled at its ends.
package com.pulltolist.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context) {
        super(context);
    }

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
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
