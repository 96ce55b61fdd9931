package com.galsaza.custom.ihome.views.colorbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the ring shows every hue, the centre the chosen colour. Touching the ring picks
 * the hue under the finger; the listener hears the colour when the finger lifts.
 */
public class ColorPicker extends View {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final int[] HUES = new int[]{
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
    };

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF centerBox = new RectF();

    private int color = Color.RED;
    private int oldColor = Color.RED;
    private boolean showOldCenterColor = true;
    private OnColorSelectedListener listener;

    public ColorPicker(Context context) {
        super(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * When shown, the left half of the centre keeps the colour given by setColor and the right
     * half follows the finger.
     */
    public void setShowOldCenterColor(boolean show) {
        showOldCenterColor = show;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        this.oldColor = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float ringWidth = radius / 4f;

        ringPaint.setShader(new SweepGradient(cx, cy, HUES, null));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        canvas.drawCircle(cx, cy, radius - ringWidth / 2f, ringPaint);

        float centerRadius = radius / 2f;
        centerBox.set(cx - centerRadius, cy - centerRadius, cx + centerRadius, cy + centerRadius);
        if (showOldCenterColor) {
            centerPaint.setColor(oldColor);
            canvas.drawArc(centerBox, 90, 180, true, centerPaint);
            centerPaint.setColor(color);
            canvas.drawArc(centerBox, 270, 180, true, centerPaint);
        } else {
            centerPaint.setColor(color);
            canvas.drawCircle(cx, cy, centerRadius, centerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                color = colorAt(dx, dy);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                color = colorAt(dx, dy);
                invalidate();
                if (listener != null) {
                    listener.onColorSelected(color);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The hue of the ring at the angle of (dx, dy) from the centre, at full saturation and value.
     */
    private int colorAt(float dx, float dy) {
        // The sweep runs clockwise from 3 o'clock through the HUES, whose hue falls from 360 to 0.
        double angle = Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        float hue = (float) (360 - angle) % 360;
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }
}
