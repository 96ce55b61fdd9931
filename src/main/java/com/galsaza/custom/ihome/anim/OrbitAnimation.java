/*
 * Moves a view along a circle: each frame turns interpolated time into an angle, rotatePoint maps
 * that angle to a point at the given radius, and the point becomes the frame's translation.
 */
package com.galsaza.custom.ihome.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class OrbitAnimation extends Animation {
	private int radius;
	private int startAngle;
	private boolean mirrored;

	public OrbitAnimation(int r, int start, boolean mirror) {
		radius = r;
		startAngle = start;
		mirrored = mirror;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// One full turn per run, wrapped only once: startAngle 270 at time 0.5 gives 450, then 90.
		float angle = startAngle + interpolatedTime * 360;
		if (angle > 360) {
			angle -= 360;
		}
		int[] coord = rotatePoint((int) angle, radius, 0, 0);
		if (mirrored) {
			// Subtracting radius puts the circle's center radius above the view, so angle 180,
			// point (0, r), gives no offset; unmirrored flips x and reverses the direction.
			t.getMatrix().setTranslate(coord[0], coord[1] - radius);
		} else {
			t.getMatrix().setTranslate(-coord[0], coord[1] - radius);
		}
	}

	/**
	 * Offsets (x, y) by r times the sine and minus r times the cosine, with y pointing down,
	 * truncated to int: angle 60, r 100 gives (86, -50); negative angles return (0, 0).
	 */
	public int[] rotatePoint(int angle, int r, int x, int y) {
		if (angle == 0) {
			y = y - r;
		} else if (angle == 90) {
			x = x + r;
		} else if (angle == 180) {
			y = y + r;
		} else if (angle == 270) {
			x = x - r;
		} else if (angle == 360) {
			y = y - r;
		} else if (angle > 360) {
			y = y - r;
		} else if (angle > 0 && angle < 90) {
			x = (int) (x + r * Math.sin(angle * Math.PI / 180));
			y = (int) (y - r * Math.cos(angle * Math.PI / 180));
		} else if (angle > 90 && angle < 180) {
			x = (int) (x + r * Math.sin((180 - angle) * Math.PI / 180));
			y = (int) (y + r * Math.cos((180 - angle) * Math.PI / 180));
		} else if (angle > 180 && angle < 270) {
			x = (int) (x - r * Math.cos((270 - angle) * Math.PI / 180));
			y = (int) (y + r * Math.sin((270 - angle) * Math.PI / 180));
		} else if (angle > 270 && angle < 360) {
			x = (int) (x - r * Math.sin((360 - angle) * Math.PI / 180));
			y = (int) (y - r * Math.cos((360 - angle) * Math.PI / 180));
		} else {
			y = 0;
			x = 0;
		}
		;
		int[] coord = new int[2];
		coord[0] = x;
		coord[1] = y;
		return coord;// coord[0]==x,coord[1]==y
	}
}
