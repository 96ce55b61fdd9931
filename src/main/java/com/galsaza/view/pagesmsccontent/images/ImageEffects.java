/*
 * Builds banner bitmaps: a source is scaled to a height of two fifths of
 * WAApplication.instance.index, centered on a canvas index pixels wide, and the uncovered margins
 * are filled with blurred, darkened stretches of its outermost pixel columns. Both setters do this
 * on the calling thread, then post the view update to the Activity's UI thread. They fall back to
 * the global_banner drawable through ImageResourceLoader when no bitmap was produced.
 */
package com.galsaza.view.pagesmsccontent.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.views.view.images.ImageBlur;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;

public class ImageEffects {
	
	// Centers src on a dstWidth x dstHeight canvas and fills both sides with blurred, darkened edge strips
	public static Bitmap createBlurredEdgesBitmap(Bitmap src, int dstWidth, int dstHeight){
		int heightInput = src.getHeight();
		int widthInput = src.getWidth();
		int edgeWidthInput;
		// The edge strips are one pixel wide whenever dstWidth is at least 1. Only the top 500
		// rows or fewer are taken, matching the 500-row cap on the output.
		if(1 <= dstWidth){
			edgeWidthInput = 1;
		}else{
			edgeWidthInput = dstWidth;
		}
		if(heightInput > 500){
			heightInput = 500;
		}
		
		Bitmap leftEdgeInput = Bitmap.createBitmap(src, 0, 0, edgeWidthInput, heightInput); 
		Bitmap rightEdgeInput = Bitmap.createBitmap(src, widthInput - 1, 0, edgeWidthInput, heightInput);
		
		if(dstHeight > 500){
			dstHeight = 500;
		}
		Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(dst);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
		
		
		// This is the margin on each side, rounded half up. For dstWidth 1080 and widthInput 600
		// it is 480 / 2 + 0.5 = 240.5, so left is 240, the strips cover 0..240 and 840..1080, and
		// src fills 240..840.
		int left = (int)((double)(dstWidth - widthInput) / 2.0 + 0.5);
		
		RectF leftEdgeOutput = new RectF(0, 0, left, dstHeight);
		RectF rightEdgeOutput = new RectF(dstWidth - left, 0, dstWidth, dstHeight);
		Bitmap leftEdgeBmpInput = ImageBlur.blur(leftEdgeInput, 40, false);
		Bitmap rightEdgeBmpInput = ImageBlur.blur(rightEdgeInput, 40, false);
		
		cv.drawBitmap(leftEdgeBmpInput, null, leftEdgeOutput, null);
		cv.drawBitmap(rightEdgeBmpInput, null, rightEdgeOutput, null);
		// The two translucent black fills (alpha 160, then 10) darken everything drawn so far. src
		// is drawn after them, so it keeps its full brightness.
		cv.drawARGB(160, 0, 0, 0);
		cv.drawARGB(10, 0, 0, 0);
		cv.drawBitmap(src, left, 0, null);
		
		// Only the four intermediate strips are recycled here; src stays with the caller, and dst
		// is returned.
		if(!leftEdgeInput.isRecycled()){
			leftEdgeInput.recycle();
		}
		if(!rightEdgeInput.isRecycled()){
			rightEdgeInput.recycle();
		}
		if(!leftEdgeBmpInput.isRecycled()){
			leftEdgeBmpInput.recycle();
		}
		if(!rightEdgeBmpInput.isRecycled()){
			rightEdgeBmpInput.recycle();
		}
		
		return dst;
	}
	
	
	public static void setScaledBitmapAsync(final ImageView view, final Bitmap bitmap){
		Bitmap tmp = bitmap;
		Bitmap dst = null;
		Bitmap result = null;
		try{
			int maxWidth = WAApplication.instance.index;
			
			int maxHeight = WAApplication.instance.index * 2 / 5;
			int heightView = WAApplication.instance.index;
			// This integer width keeps the aspect ratio at the target height. An 800x600 source
			// with index 1080 gets maxHeight 432 and width 800 * 432 / 600 = 576.
			int resultWidth = tmp.getWidth() * maxHeight / tmp.getHeight();

			tmp = Bitmap.createScaledBitmap(tmp, resultWidth, maxHeight, true);
			dst = ImageEffects.createBlurredEdgesBitmap(tmp, heightView, maxHeight);
			result = dst;
			
			if(!tmp.isRecycled()){
				tmp.recycle();
			}
			
			if(view == null){
				return;
			}
		}catch(Throwable t){
			t.printStackTrace();
			if(view == null){
				return;
			}
		}finally{
			// The finally block runs on every path. result stays null if anything above threw,
			// which selects the fallback banner, and the cast requires the view's context to be an
			// Activity.
			if(view != null){
				final Bitmap displayBitmap = result;
				((Activity)view.getContext()).runOnUiThread(new Runnable(){
					public void run() {
						try{
							if (displayBitmap != null) {
								view.setScaleType(ImageView.ScaleType.CENTER);
								view.setImageBitmap(displayBitmap);
							}else{
								ImageResourceLoader.setImageWithFallback(view, null, R.drawable.global_banner);
							}
						}catch(Throwable tt){
							tt.printStackTrace();
							ImageResourceLoader.setImageWithFallback(view, null, R.drawable.global_banner);
						}
					}
					
				});
			}
		}
	}



	public static void setScaledBitmapWithScaleType(final ImageView view, final Bitmap bitmap, final ImageView.ScaleType scaleType){
		Bitmap tmp = bitmap;
		Bitmap dst = null;
		Bitmap result = null;
		try{
			int maxWidth = WAApplication.instance.index;

			int maxHeight = WAApplication.instance.index * 2 / 5;
			// Same pipeline as setScaledBitmapAsync; only the scale type applied in the UI update
			// differs.
			int newWidth = tmp.getWidth() * maxHeight / tmp.getHeight();
			
			int heightView = WAApplication.instance.index;

			tmp = Bitmap.createScaledBitmap(tmp, newWidth, maxHeight, true);
			dst = ImageEffects.createBlurredEdgesBitmap(tmp, heightView, maxHeight);
			result = dst;
			
			if(!tmp.isRecycled()){
				tmp.recycle();
			}
			
			if(view == null){
				return;
			}
		}catch(Throwable t){
			t.printStackTrace();
			if(view == null){
				return;
			}
		}finally{
			if(view != null){
				final Bitmap displayBitmap = result;
				((Activity)view.getContext()).runOnUiThread(new Runnable(){
					public void run() {
						try{
							if (displayBitmap != null) {
								view.setScaleType(scaleType);
								view.setImageBitmap(displayBitmap);
							}else{
								ImageResourceLoader.setImageWithFallback(view, null, R.drawable.global_banner);
							}
						}catch(Throwable tt){
							tt.printStackTrace();
							ImageResourceLoader.setImageWithFallback(view, null, R.drawable.global_banner);
						}
					}
					
				});
			}
		}
	}
}
