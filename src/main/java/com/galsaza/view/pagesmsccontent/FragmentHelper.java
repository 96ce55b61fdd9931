/*
 * Static helpers for support-library fragment transactions: replace, add, hide until Back, popping
 * and clearing the back stack, plus colouring of a pull-to-refresh layout. Every transaction is
 * committed with commitAllowingStateLoss, so calls made after the activity saved its state do not
 * throw, but such a change can be lost when the activity is restored. Most helpers return silently
 * on a null activity, manager or transaction instead of failing.
 */
package com.galsaza.view.pagesmsccontent;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.cavalier.R;

public class FragmentHelper {
    /**
     * isDestroyed exists only from API 17 (JELLY_BEAN_MR1). The annotation silences the lint check
     * but does not add a runtime guard, so this method must only run on API 17 or later.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void replaceFragment(final FragmentActivity activity, int containerViewId, final Fragment fragment, boolean addToBackStack) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null) {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        if (transaction == null) {
            return;
        }

        // replace removes every fragment currently in the container before adding the new one.
        transaction.replace(containerViewId, fragment);

        if (addToBackStack) {
            // The entry is unnamed, so Back undoes this transaction and brings back the replaced
            // fragments.
            transaction.addToBackStack(null);
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Unlike replaceFragment it does not check isDestroyed. add stacks the new fragment above
     * whatever the container already holds.
     */
    public static void addFragment(final FragmentActivity activity, int containerViewId, Fragment fragment, boolean addToBackStack) {
        if (activity == null) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null) {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        if (transaction == null) {
            return;
        }

        transaction.add(containerViewId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides fragment under the page just put on the back stack, and shows it again once that page
     * is popped, so Back returns to it.
     */
    public static void hideFragment(FragmentActivity activity, final Fragment fragment) {
        if (activity == null || fragment == null) {
            return;
        }

        final FragmentManager manager = activity.getSupportFragmentManager();
        // The page above was committed just before; run it so the depth counts it.
        manager.executePendingTransactions();
        // Example: the new page made the count 3, so depth is 3, and the listener acts only once a
        // pop brings the count to 2 or lower.
        final int depth = manager.getBackStackEntryCount();
        manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Counts at or above depth mean the covering page is still there, or that more
                // pages were pushed on top of it.
                if (manager.getBackStackEntryCount() >= depth) {
                    return;
                }
                // Removing the listener first makes it run once. Otherwise every later back-stack
                // change would re-show the fragment.
                manager.removeOnBackStackChangedListener(this);
                // The fragment may have been removed while it was hidden, and a show transaction
                // on a fragment that is no longer added is skipped.
                if (fragment.isAdded()) {
                    manager.beginTransaction().show(fragment).commitAllowingStateLoss();
                }
            }
        });
    }

    public static void popBackStack2(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        if (activity.getSupportFragmentManager() == null) {
            return;
        }

        activity.getSupportFragmentManager().popBackStack();
    }

    /**
     * activity must be non-null, since it is dereferenced before any check. The first loop pops
     * entries one at a time and synchronously until the stack is empty or a pop throws. The second
     * loop runs at most once because of its break; after a failure it queues an asynchronous pop
     * of everything left.
     */
    public static synchronized void clearBackStack(final FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null)
            return;

        boolean canGo = true;
        while (null != fm && canGo && fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
                canGo = false;
                break;
            }
        }

        canGo = true;
        while (null != fm && canGo && fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            } catch (Exception e) {
                e.printStackTrace();
                canGo = false;
                break;
            }
        }
    }

    public static void popBackStackQuietly(FragmentActivity activity) {
        // Pops nothing itself; the call is handed entirely to BottomPlayerFragment.setupPanel.
        BottomPlayerFragment.setupPanel(activity);
    }

    public static void onFragmentAttached(final FragmentActivity activity, Fragment fragment) {

    }

    public static void onFragmentDetached(final FragmentActivity activity) {
    }

    /**
     * A view with id refresh_view must be a PullToRefreshLayout, or the cast throws
     * ClassCastException. The status texts become white and the refresh and load-more backgrounds
     * become content_bg.
     */
    public static void styleRefreshLayout(final View rootView) {
        if (rootView != null) {
            View child = rootView.findViewById(R.id.refresh_view);
            if (child != null) {
                PullToRefreshLayout refreshLayout = (PullToRefreshLayout) child;
                int bg = refreshLayout.getContext().getResources().getColor(R.color.content_bg);
				int fg = refreshLayout.getContext().getResources().getColor(R.color.white);
				refreshLayout.setLoadStateTextViewColor(fg);
				refreshLayout.setRefreshStateTextViewColor(fg);
				refreshLayout.setLoadmoreViewBackground(new ColorDrawable(bg));
                refreshLayout.setRefreshingViewBackground(new ColorDrawable(bg));
                // Asks for a new layout pass so the changed header and footer backgrounds are
                // applied.
                refreshLayout.requestLayout();
            }
        }
    }
}
