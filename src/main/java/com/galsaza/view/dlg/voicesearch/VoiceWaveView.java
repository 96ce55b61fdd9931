/*
 * Shows a level meter made from a single bitmap: the dialog's energy callback feeds
 * setVoiceStrength, which stores the value and its maximum and invalidates, and draw() then
 * reveals a bottom strip of the bitmap whose height is proportional to strength over maxStrength.
 * The view always measures to the bitmap's own size, so drawing coordinates and the offscreen
 * layer match the bitmap exactly.
 */
package com.galsaza.view.dlg.voicesearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.galsaza.cavalier.R;

public class VoiceWaveView extends View {

	Bitmap mWaveBitmap = null;
	int mWaveWidth = 30;
	int mWaveHeight = 30;

	int mVoiceStrength = 0;
	/**
	 * Starts at 1, which keeps the divisor in getPercentHeight non-zero until setVoiceStrength
	 * supplies a maximum.
	 */
	int mMaxVoiceStrength = 1;

	Paint mWavePainter = null;
	RectF mWaveRect = new RectF();

	/**
	 * Flags for the saveLayer in drawWave; the offscreen layer lets SRC_OUT clear pixels without
	 * cutting into what is already drawn beneath the view.
	 */
	final int saveFlags = Canvas.MATRIX_SAVE_FLAG
			| Canvas.CLIP_SAVE_FLAG
			| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
			| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
			| Canvas.CLIP_TO_LAYER_SAVE_FLAG;

	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	public VoiceWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VoiceWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VoiceWaveView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The drawable is cast to BitmapDrawable, so the resource must be a bitmap; its size replaces
	 * the 30 by 30 defaults of mWaveWidth and mWaveHeight.
	 */
	@SuppressWarnings("deprecation")
	private void init(Context context) {
		mWaveBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				R.drawable.global_audiosearch_003)).getBitmap();
		mWaveWidth = mWaveBitmap.getWidth();
		mWaveHeight = mWaveBitmap.getHeight();

		mWavePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
		mWavePainter.setColor(Color.RED);
		mWavePainter.setStrokeJoin(Paint.Join.ROUND);
		mWavePainter.setStrokeCap(Paint.Cap.ROUND);
		mWavePainter.setStyle(Paint.Style.FILL_AND_STROKE);
		mWavePainter.setStrokeWidth(5);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWaveWidth, mWaveHeight);
	}

	/**
	 * 0 <= strength <= maxStrength
	 */
	public void setVoiceStrength(int strength, int maxStrength) {
		mVoiceStrength = strength;
		if (mMaxVoiceStrength != maxStrength) {
			mMaxVoiceStrength = maxStrength;
		}
		invalidate();
	}

	/**
	 * Integer division truncates: with a 60-pixel bitmap and maximum 30, strength 7 gives 7*60/30
	 * = 14 rows, and strength 1 gives 2.
	 */
	private int getPercentHeight(int strength) {
		return (strength * mWaveHeight) / mMaxVoiceStrength;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawWave(canvas);
	}

	/**
	 * Works in an offscreen layer: a top rectangle of height H minus the revealed rows is drawn
	 * first, then the bitmap is drawn with SRC_OUT, which keeps bitmap pixels only where the layer
	 * is still empty and leaves the rectangle transparent. Example: height 30, maximum 30 and
	 * strength 10 give a 20-row rectangle, so only the bottom 10 rows show; strength 0 hides
	 * everything and strength 30 shows the whole bitmap.
	 */
	private void drawWave(Canvas canvas) {
		canvas.saveLayer(0, 0, mWaveWidth, mWaveHeight, null, saveFlags);
		Paint p = new Paint();
		int upMaskHeight = getPercentHeight(mVoiceStrength);
		mWaveRect.set(0, 0, mWaveWidth, mWaveHeight - upMaskHeight);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		canvas.drawRect(mWaveRect, p);
		canvas.drawBitmap(mWaveBitmap, new Matrix(), p);
		p.setXfermode(null);
		// restore() composites the layer onto the view's canvas.
		canvas.restore();
	}
}
