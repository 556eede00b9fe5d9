/*
 * Draws one saved record as groups of card images, with each group's point value drawn beneath it
 * as digit images preceded by a plus sign. setData parses the record string and caches the card
 * bitmaps, and it must be called before a draw with data. The record string uses '/' between
 * groups and ',' between card ids. onDraw lays the groups out left to right, centred within the
 * view, and looks up each group's points in Game.POINT by group size. The digit and plus images
 * live in a static array that every constructor refills.
 */
package com.vallalia.streamsfree.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vallalia.streamsfree.R;
import com.vallalia.streamsfree.StreamsFree;
import com.vallalia.streamsfree.model.Game;
import com.vallalia.streamsfree.utile.Tools;

import java.util.HashMap;

public class RecordsDetailView extends View {
	// 卡片「大」尺寸
	public static final int CARD_WIDTH = 20;
	
	// 卡片開始X坐標
	public static final int CARD_START_X = 5;
	// 卡片開始Y坐標
	public static final int CARD_START_Y = 1;
	
	// 同類卡間隔
	public static final int CARD_SPACE_X = 2;
	// 組數Y坐標
	public static final int POINT_START_Y = CARD_START_Y + 32;
	
	// 點數 數字圖片
	public static final Bitmap[] GroupPointNumberImgArray	= new Bitmap[11];
	
	
	/**
	 * Maps each card id string to its decoded bitmap. It is never cleared, so each call to setData
	 * adds entries.
	 */
	private HashMap<String, Bitmap> hashCard = new HashMap<String, Bitmap>();
	
	private int iType;
	private String strCardList;
	
	public RecordsDetailView(Context context) {
		super(context);
		baseInit(context);
	}
	
	public RecordsDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseInit(context);
	}
	
	public RecordsDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseInit(context);
	}
	
	private void baseInit(Context context) {
		GroupPointNumberImgArray[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num0);  
		GroupPointNumberImgArray[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num1);  
		GroupPointNumberImgArray[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num2);  
		GroupPointNumberImgArray[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num3);  
		GroupPointNumberImgArray[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num4);  
		GroupPointNumberImgArray[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num5);  
		GroupPointNumberImgArray[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num6);  
		GroupPointNumberImgArray[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num7);  
		GroupPointNumberImgArray[8] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num8);  
		GroupPointNumberImgArray[9] = BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_num9);  
		GroupPointNumberImgArray[10]= BitmapFactory.decodeResource(context.getResources(), R.drawable.pc_plus);  
	}
	
	/**
	 * Every comma-separated token must parse as an int and index Game.MAKE_POINT_CARD_IMAGE,
	 * otherwise valueOf or the array lookup throws. A repeated card id decodes again and
	 * overwrites its entry.
	 */
	public void setData(String data, int type, TopMenu objTopMenu) {
		iType = type;
		strCardList = data;
		// 將卡片圖片記錄到 hashCard
		String[] arrGroup = strCardList.split("/");    
		for (int i=0; i<arrGroup.length; i++) {
			String[] arrCard = arrGroup[i].split(",");
			for (int j=0; j<arrCard.length; j++) {
				hashCard.put(arrCard[j], BitmapFactory.decodeResource(objTopMenu.getResources(), Game.MAKE_POINT_CARD_IMAGE[Integer.valueOf(arrCard[j])]));
			}
		}
		
		// 是否顯示遊戲類型圖示
		if (iType == Game.TYPE_MULTI) {
    		objTopMenu.imvRecordGameType.setVisibility(View.VISIBLE);
    	} else {
    		objTopMenu.imvRecordGameType.setVisibility(View.INVISIBLE);
    	}
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        
        // The view stays blank until setData has supplied a card list.
        if (strCardList != null) {
        	drawCardList(canvas, paint);
        }
    }
    
    /** 抽出 卡顯示函數 */
    private void drawCardList(Canvas canvas, Paint paint){
    	// 如果沒有組，則不做
    	if (strCardList != null && !strCardList.trim().isEmpty()) {
    		String[] arrGroup = strCardList.split("/");
    		int iCardX = CARD_START_X;
    		
    		// 居中
    		iCardX += (65 - (arrGroup.length - 1)*3)/2;
    		
    		for (int i=0; i<arrGroup.length; i++){
    			String[] arrCard = arrGroup[i].split(",");
    			// Keeps the group's left edge so its point label can be centred under it.
    			int iLastGroupStartXTemp = iCardX;
    			
    			for (int j=0; j<arrCard.length; j++){
    	            // Depends on setData having cached every token in this record, since a missing
    	            // key returns null.
    	            canvas.drawBitmap(hashCard.get(arrCard[j]), StreamsFree.getRealX(iCardX), StreamsFree.getRealY(CARD_START_Y), paint);
    	        	iCardX += CARD_WIDTH;
    	        }
    			iCardX += CARD_SPACE_X;
    			
    			// 計算組點數，去掉0的點數組，無需顯示
    			if(Game.POINT[arrCard.length -1] > 0){
    				// Each entry is used as an index into GroupPointNumberImgArray and drawn from
    				// last to first.
    				int[] iGroupPointIMG = Tools.makeNumberToArray(String.valueOf(Game.POINT[arrCard.length -1]));
    				int iGroupPointPos = iCardX - CARD_SPACE_X;
    				// Finds the centre of the group from its right edge, before scaling. For
    				// example, 2 cards starting at 34 end at 74, so the centre is 74 - 20 = 54.
    				iGroupPointPos = TopMenu.getRealX(iGroupPointPos -(iGroupPointPos -iLastGroupStartXTemp)/2);
    	    		
    	    		// 設置開始X坐標
    	    		iGroupPointPos = iGroupPointPos +(iGroupPointIMG.length*(GroupPointNumberImgArray[10].getWidth()+TopMenu.getRealX(1)) +GroupPointNumberImgArray[10].getWidth())/2;
    	    		
    	    		
    	    		// Works right to left, so each digit is placed just before the one already
    	    		// drawn to its right.
    	    		for(int j=iGroupPointIMG.length -1; j >=0; j--){
    	    			iGroupPointPos = iGroupPointPos -TopMenu.getRealX(1) -GroupPointNumberImgArray[iGroupPointIMG[j]].getWidth();
    	    			// 減去不是正常寬度 的 數字
    	    			if(j != iGroupPointIMG.length -1 && iGroupPointIMG[j+1] ==0){
    	    				// 有 0
    	    				switch(iGroupPointIMG[j]){
    	    				case 0:
    	    					iGroupPointPos = iGroupPointPos -TopMenu.getRealX(3);
    	    					break;
    	    				case 1:
    	    					iGroupPointPos = iGroupPointPos +TopMenu.getRealX(1);
    	    					break;
    	    				case 5:
    	    					iGroupPointPos = iGroupPointPos -TopMenu.getRealX(3);
    	    					break;
    	    				default:
    	    					iGroupPointPos = iGroupPointPos -TopMenu.getRealX(1);
    	    					break;
    	    				}
    	    			}
    	    			
    	    			// 判斷數字
    	    			canvas.drawBitmap(GroupPointNumberImgArray[iGroupPointIMG[j]], iGroupPointPos, StreamsFree.getRealY(POINT_START_Y + 1), paint);
    	    		}
    	    		// 設定＋圖片
    	    		iGroupPointPos = iGroupPointPos -TopMenu.getRealX(1) -GroupPointNumberImgArray[10].getWidth();
    	    		canvas.drawBitmap(GroupPointNumberImgArray[10], iGroupPointPos, StreamsFree.getRealY(POINT_START_Y), paint);
    			}
    		}
    	}
    }
}
