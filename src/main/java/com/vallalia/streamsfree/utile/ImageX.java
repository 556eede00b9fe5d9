/*
 * Wraps one decoded resource bitmap. It draws the bitmap whole at a point, or draws a source
 * rectangle of it into a destination rectangle, and it can swap the bitmap for a resized copy.
 */
package com.vallalia.streamsfree.utile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Image 변환
 */
public class ImageX{

	public Bitmap bitmap;
	public ImageX(Context context,int resouce_id) {
		// If decoding throws, the trace is printed and bitmap stays null, and every method that
		// draws or scales needs it non-null.
		try
        {
			bitmap  = BitmapFactory.decodeResource(context.getResources(),resouce_id);
        }
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	

	public void draw(Canvas canvas,Paint p,int leftTopx,int leftTopy) {
         canvas.drawBitmap(bitmap, leftTopx,leftTopy,p);    
	}
	public void drawRegion(Canvas canvas,Paint p,Rect src,Rect dst) {
         canvas.drawBitmap(bitmap, src,dst,p);  
	}
	
	
	public void setScale(int destWidth, int destHeight){
		Matrix matrix = new Matrix();

		float w1 = destWidth;
		float h1 = destHeight;
		float w2 = bitmap.getWidth();
		float h2 = bitmap.getHeight();
		// The same 10-pixel tolerance applies on each axis; for example, a 320x480 bitmap aimed at
		// 640x480 gets sx 2.0 and sy 1.0.
		if (Math.abs(w1 - w2) < 10 && Math.abs(h1 - h2) < 10) {
			// 거의 비슷하면 냅둔다.
		}else{
			float sx = w1 / w2;
			float sy = h1 / h2;
			matrix.postScale(sx, sy);
			Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			bitmap = resizeBmp;
			System.gc();
		}
	}
	
	/**
	 * This only drops the reference and does not recycle the bitmap.
	 */
	public void release(){
		bitmap=null;
		
	}
}
