/*
 * An abstract View holding a bitmap and a screen rectangle. drawInPos paints the bitmap at the
 * rectangle's top-left, isContain hit-tests a point against the same rectangle, and subclasses
 * supply the three touch handlers. setScale replaces the bitmap with a resized copy unless it is
 * already close to the target size.
 */
package com.vallalia.streamsfree.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public abstract class Sprite extends View {

	public boolean hidden;
	public Rect frame;
	public Bitmap image;

	public Sprite(Context context, int px, int py, int widht, int height) {
		super(context);
		// Rect stores right and bottom edges, so width and height are added to the origin; for
		// example (10, 20, 50, 30) gives right 60 and bottom 50.
		frame = new Rect(px, py, px + widht, py + height);
	}

	public void setImage(Bitmap _image) {
		this.image = _image;
	}

	public void setImage(Context context,int id){
		image = BitmapFactory.decodeResource(context.getResources(),id);
	}
	public void setFrame_2(int x, int y, int w, int h) {
		frame.set(x, y, x + w, y + h);
	}
	
	public void drawInPos(Canvas canvas,Paint paint) {
		if (image != null) {
			canvas.drawBitmap(image, frame.left,frame.top,paint);  

		}
	}

	public boolean isContain(int x, int y) {
		return frame.contains(x, y);
	}

	public void release() {
		image = null;
	}
	
	/**
	 * image must be non-null here, since its width and height are read at once.
	 */
	public void setScale(int destWidth,int destHeight){
		Matrix matrix = new Matrix();

		float w1 = destWidth;
		float h1 = destHeight;
		float w2 = image.getWidth();
		float h2 = image.getHeight();
		// Both sides must be within 10 pixels to keep the original; 100x100 aimed at 105x95 stays
		// unchanged, while 100x100 aimed at 200x100 scales by sx 2.0 and sy 1.0.
		if (Math.abs(w1 - w2) < 10 && Math.abs(h1 - h2) < 10) {
			// 거의 비슷하면 냅둔다.
		}else{
			float sx = w1 / w2;
			float sy = h1 / h2;
			matrix.postScale(sx, sy);
			Bitmap resizeBmp = Bitmap.createBitmap(image, 0, 0,
					image.getWidth(), image.getHeight(), matrix, true);
			image = resizeBmp;
			System.gc();
		}
	}

	abstract public void OnTouchDown(int x,int y);

	abstract public void OnTouchMove(int x,int y);

	abstract public void OnTouchUp(int x,int y);


	@Override
	protected void onDraw(Canvas canvas) {
		Paint mPaint=new Paint();
		// Unlike drawInPos, this draws at 0,0 in the view's own coordinates and ignores frame.
		if (image != null) {
            canvas.drawBitmap(image, 0,0,mPaint);
		}
	}
}
