// Stand-in for the drawer-menu library's MenuDrawer: only its screen-size helpers, which are all the app calls.
package com.menucontroller.drawermenu.library;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class MenuDrawer {

    private MenuDrawer() {
    }

    /** Screen-size helpers, in pixels. */
    public static class a_2 {

        /** Width of the activity's display. */
        public static int a(Activity activity) {
            return displayMetrics(activity).widthPixels;
        }

        /** Width of the screen, from the context's resources. */
        public static int a(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }

        /** Height of the activity's display. */
        public static int b(Activity activity) {
            return displayMetrics(activity).heightPixels;
        }

        private static DisplayMetrics displayMetrics(Activity activity) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics;
        }
    }
}
