/*
 * Draws iShowIndex red 10x10 squares in a row at y 10 to 20, starting at x 10 and stepping 3
 * pixels each time, so neighbouring squares overlap.
 */
package com.vallalia.streamsfree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/** 遊戲結束的View */
public class GameOverView extends View {
	// 間隔
	public static final int iSpaceBreak = 10;
	// 連續數間隔
	public static final int iSpaceContinue = 3;
	
	public Paint paint;
	
    /** 記錄左端坐標 */
    public int iLeft;
    public int iShowIndex;
    public int[] arrAnswer;

    public GameOverView(Context context) {
        super(context);
        init();
    }

    public GameOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameOverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public void init() {
        paint = new Paint();
        paint.setColor(Color.RED);
        
        iLeft = iSpaceBreak;
        // With these defaults the squares start at x 10, 13 and 16.
        iShowIndex = 3;
        arrAnswer = new int[]{0,1,2};
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset on every draw so that repeated onDraw calls start again from the left edge.
        iLeft = iSpaceBreak;
        Log.v("GameOverView", "");
        // arrAnswer only gates drawing, while iShowIndex alone sets how many squares are drawn.
        if (arrAnswer != null && arrAnswer.length > 0){
	        for (int i=0; i<iShowIndex; i++){
	        	canvas.drawRect(iLeft, iSpaceBreak, iLeft + iSpaceBreak, iSpaceBreak * 2, paint);
	        	iLeft += iSpaceContinue;
	        }
        }
    }
}
