// Stand-in for the widget library's CircleImageView: a plain ImageView whose rotation can be stopped and reset; only what the app calls.
package com.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Stops the rotation where it is. */
    public void roatatePause() {
        animate().cancel();
    }

    /** Turns the image back upright. */
    public void resetRoatate() {
        setRotation(0f);
    }
}
