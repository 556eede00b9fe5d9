/*
 * A target slot on the board shaped as a four-cornered polygon, kept both as a Path for drawing
 * and as a Region for hit tests. The static tables give the corner points and an angle for each of
 * 20 slots. isContain tests a touch against the region, and drawInPos paints the path with the
 * given Paint. After release both fields are null, so neither method may be called again.
 */
package com.vallalia.streamsfree.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

public class MassSprite {

	public int RightBottomX;
	public int RightBottomY;
	public int iAngle;
	public int LeftBottomX;
	public int LeftBottomY;
	public int RightTopX;
	public int RightTopY;
	public int LeftTopX;
	public int LeftTopY;

	public boolean isMusicPlayed = false;
	
	public int iCardIndex = -1;

	public Region frame;

	public Path path;

	/**
	 * One angle per slot index 0 to 19, rising from 0 to 90 at slot 9 and falling back to 0.
	 */
	public static int[] arrAngle = new int[] {0,0,0,10,24,35,51,67,77,90,
		81,67,48,30,15,7,0,0,0,0};
	
	// Corner coordinates of the 20 mass slots.

	public static int[][] arrMassPosLeftTop = new int[][] {
		{2, 2}, {32, 2}, {62, 2}, {96, 3}, {132, 10},
		{165, 27}, {194, 50}, {217, 80}, {229, 113}, {235, 148},
		{236, 176}, {241, 201}, {251, 225}, {270, 243}, {293, 256},
		{320, 262}, {347, 264}, {377, 263}, {408, 263}, {438, 263}};
	public static int[][] arrMassPosRightBottom = new int[][] {
		{29, 43}, {58, 43}, {86, 43}, {110, 47}, {137, 60},
		{160, 75}, {179, 96}, {181, 122}, {189, 148}, {190, 179},
		{196, 211}, {210, 246}, {240, 275}, {274, 298}, {313, 306},
		{346, 309}, {377, 308}, {406, 308}, {434, 308}, {464, 308}};
	public static int[][] arrMassPosLeftBottom = new int[][] {
		{1, 43}, {30, 43}, {59, 46}, {88, 43}, {114, 49},
		{139, 64}, {158, 80}, {176, 101}, {185, 126}, {192, 150},
		{189, 185}, {195, 221}, {220, 256}, {251, 285}, {284, 300},
		{317, 307}, {350, 310}, {379, 310}, {407, 303}, {438, 303}};
	public static int[][] arrMassPosRightTop = new int[][] {
		{28, 3}, {57, 3}, {88, 3}, {123, 9}, {154, 23},
		{185, 45}, {210, 73}, {226, 109}, {235, 143}, {235, 175},
		{240, 202}, {249, 225}, {268, 245}, {292, 256}, {321, 262},
		{347, 264}, {378, 264}, {404, 264}, {433, 264}, {464, 265}};

	public MassSprite(Context mContext, int x, int y, int iAngle, int RightBottomX,
			int RightBottomY, int RightTopX, int RightTopY,
			int LeftBottomX, int LeftBottomY) {
		super();
		
		this.iAngle = iAngle;
		this.LeftTopX = x;
		this.LeftTopY = y;
		this.RightBottomX = RightBottomX;
		this.RightBottomY = RightBottomY;
		this.LeftBottomX = LeftBottomX;
		this.LeftBottomY = LeftBottomY;
		this.RightTopX = RightTopX;
		this.RightTopY = RightTopY;

		// The corners are traced left-top, right-top, right-bottom, left-bottom, which is not the
		// constructor's argument order of right-bottom, right-top, left-bottom.
		path = new Path();
		path.moveTo(LeftTopX, LeftTopY);
		path.lineTo(RightTopX, RightTopY);
		path.lineTo(RightBottomX, RightBottomY);
		path.lineTo(LeftBottomX, LeftBottomY);
		path.close();

		RectF rf = new RectF();
		// The region is the quadrilateral's area clipped to its bounding box; for slot 0 that box
		// runs from 1 to 29 across and from 2 to 43 down.
		path.computeBounds(rf, true);
		frame = new Region();
		frame.setPath(path, new Region((int) rf.left, (int) rf.top,
				(int) rf.right, (int) rf.bottom));

	}

	/**
	 * Drops the path and region; isContain and drawInPos dereference them, so they must not be
	 * called afterwards.
	 */
	public void release() {

		frame = null;
		path = null;
	}

	public void OnTouchDown(int x, int y) {
	}

	public void OnTouchMove(int x, int y) {
	}

	public void OnTouchUp(int x, int y) {
	}

	public boolean isContain(int x, int y) {
		return frame.contains(x, y);
	}

	public void drawInPos(Canvas can,Paint p) {
		can.drawPath(path, p);
	}

}
