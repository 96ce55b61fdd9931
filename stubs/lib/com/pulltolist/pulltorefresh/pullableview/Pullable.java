// Stand-in for the pull-to-refresh library's Pullable: a content view says when it may be pulled.
package com.pulltolist.pulltorefresh.pullableview;

public interface Pullable {
    /** True when the content is scrolled to its top. */
    boolean canPullDown();

    /** True when the content is scrolled to its bottom. */
    boolean canPullUp();
}
