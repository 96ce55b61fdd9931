/*
 * Sets an image or background from a resource on an Activity's UI thread. If setting the resource
 * throws, it decodes the raw resource as an RGB_565 bitmap and sets that instead; a second failure
 * is only logged.
 */
package com.galsaza.view.pagesmsccontent.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

public class ImageResourceLoader {
	
	public static void setImageWithFallback(final ImageView view, final Context context, final int resId){
		// A non-null context must be an Activity. When it is null the view's own context is used,
		// and that cast likewise requires an Activity.
		Activity activity = (Activity)context;
		if(activity == null){
			activity = (Activity)view.getContext();
		}
		if(activity == null){
			return;
		}
		
		activity.runOnUiThread(new Runnable(){
			public void run() {
				try{
					view.setImageResource(resId);
				}catch(Throwable t){
					t.printStackTrace();
					// Decode a lighter RGB_565 bitmap when the resource cannot be set directly
					BitmapFactory.Options opt = new BitmapFactory.Options();  
					opt.inPreferredConfig = Bitmap.Config.RGB_565;   
					opt.inPurgeable = true;  
					opt.inInputShareable = true;  
					
					try{
						// The resource lookup uses the same context choice as the Activity above.
						Context source = context != null ? context : view.getContext();
						InputStream in = source.getResources().openRawResource(resId);
						try{
							Bitmap bmp = BitmapFactory.decodeStream(in, null, opt);
							view.setImageBitmap(bmp);
						}finally{
							// Closing in finally releases the resource stream even when decoding
							// or setting the bitmap throws.
							in.close();
						}
					}catch(Throwable t2){
						t2.printStackTrace();
					}
				}
			}
		});
	}
	
	public static void setBackgroundWithFallback(final View view, final int resId){
		Activity activity = (Activity)view.getContext();
		if(activity == null){
			return;
		}
		
		activity.runOnUiThread(new Runnable(){
			public void run() {
				try{
					view.setBackgroundResource(resId);
				}catch(Throwable t){
					t.printStackTrace();
					// Decode a lighter RGB_565 bitmap when the resource cannot be set directly
					BitmapFactory.Options opt = new BitmapFactory.Options();  
					opt.inPreferredConfig = Bitmap.Config.RGB_565;   
					opt.inPurgeable = true;  
					opt.inInputShareable = true;  
					
					try{
						InputStream in = activity.getResources().openRawResource(resId);
						try{
							Bitmap bmp = BitmapFactory.decodeStream(in, null, opt);
							// The decoded bitmap is wrapped in a BitmapDrawable because the
							// background setter takes a Drawable.
							view.setBackgroundDrawable(new BitmapDrawable(bmp));
						}finally{
							in.close();
						}
					}catch(Throwable t2){
						t2.printStackTrace();
					}
				}
			}
		});
	}
}
