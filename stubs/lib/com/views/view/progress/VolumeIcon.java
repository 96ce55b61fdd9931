// Stand-in for the widget library's volume icon: an ImageView with a ring around it filled to the volume; only what the app calls.
package com.views.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

public class VolumeIcon extends ImageView {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;

    public VolumeIcon(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
    }

    public void setProgressColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    /** Volume 0 to 100. */
    void setProgress(int value) {
        progress = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, ringPaint);
    }
}
