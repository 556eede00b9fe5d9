/*
 * Renders a records screen: the best score in large digit images, a rating badge picked from that
 * score, the averages over recent rows and over all plays, a play count, and a ten-row table with
 * a details button on each row. setData splits ten "="-separated rows and derives every statistic,
 * and onDraw draws nothing until setData has run. Touching a row's button selects it and sends
 * that row's card and game-type fields to the detail view of the TopMenu given through
 * setMainActivity, which must be set before any touch. The digit bitmaps sit in static arrays that
 * each new instance reloads.
 */
package com.vallalia.streamsfree.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vallalia.streamsfree.R;
import com.vallalia.streamsfree.StreamsFree;
import com.vallalia.streamsfree.model.ButtonSprite;
import com.vallalia.streamsfree.model.PersistentState;
import com.vallalia.streamsfree.utile.Tools;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordsListView extends View{
	
	private static final int POINT_LEVEL_X = 310;
	private static final int POINT_LEVEL_Y = 15;
	
	private static final int MAX_POINT_X = 389;
	private static final int MAX_POINT_Y = 0;
	private static final int AVG_10_POINT_X = 435;
	private static final int AVG_10_POINT_Y = 58;
	private static final int AVG_ALL_POINT_X = 435;
	private static final int AVG_ALL_POINT_Y = 89;
	private static final int PLAY_TIME_X = 435;
	private static final int PLAY_TIME_Y = 125;
	
	/**
	 * Indexed by digit value 0 to 9 and shared by all instances, so the latest construction's
	 * decoded bitmaps are the ones drawn.
	 */
	public static final Bitmap[] MaxPointNumberImgArray = new Bitmap[10];
	
	/**
	 * Entry 10 is the only one onDraw draws 7 units lower than the digits.
	 */
	public static final Bitmap[] AvgPointNumberImgArray = new Bitmap[11];//最后一个是“.”
	
	/**
	 * Replaced by reference in setData; each entry is split on "=" and its fields are read at the
	 * PersistentState RECORDS_LIST_INDEX positions.
	 */
	private String[] arrStringData = new String[10]; 
	
	private ButtonSprite[] arrStatsButton = new ButtonSprite[10]; 
	
	private TopMenu objTopMenu;
	
	/**
	 * Column x positions in design units, scaled to screen pixels by StreamsFree.getRealX when
	 * drawn.
	 */
	private int iRankX 			= 20; 
	private int iPlaytimeX 		= 55; 
	private int iPointsX 		= 110; 
	private int iDateX 			= 150;
	private int iStatsX 		= 260;
	
	/**
	 * A row's text baseline is i * 18 + 12 design units, so row 3 sits at 66.
	 */
	private int iRowYStart = 12;
	private int iRowSpacing = 18;
	
	private int iMaxPoint = 0;
	
	private String strAvgTotal = "0";
	private String strAvg10 = "0";
	
	private int iPlayTimes = 0;
	
	private Bitmap bmpScoreLevel;
	
	private Bitmap bmpBravo;
	private Bitmap bmpGreat;
	private Bitmap bmpGoodJob;
	private Bitmap bmpJesus;
	private Bitmap bmpNTB;
	private Bitmap bmpGoodLuck;
	
	public RecordsListView(Context context) {
		super(context);
		baseInit(context);
	}

	public RecordsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseInit(context);
	}

	public RecordsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseInit(context);
	}
	
	public void setMainActivity(TopMenu main){
		objTopMenu = main;
	}
	
	private void baseInit(Context context) {
		MaxPointNumberImgArray[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_max_p0);
		MaxPointNumberImgArray[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_max_p1);
		MaxPointNumberImgArray[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_max_p2);
		MaxPointNumberImgArray[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_max_p3);
		MaxPointNumberImgArray[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_max_p4);
		MaxPointNumberImgArray[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_max_p5);
		MaxPointNumberImgArray[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_max_p6);
		MaxPointNumberImgArray[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_max_p7);
		MaxPointNumberImgArray[8] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_max_p8);
		MaxPointNumberImgArray[9] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_max_p9);
		
		AvgPointNumberImgArray[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_num0);
		AvgPointNumberImgArray[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_num1);
		AvgPointNumberImgArray[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_num2);
		AvgPointNumberImgArray[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_num3);
		AvgPointNumberImgArray[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_num4);
		AvgPointNumberImgArray[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_num5);
		AvgPointNumberImgArray[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_num6);
		AvgPointNumberImgArray[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_num7);
		AvgPointNumberImgArray[8] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_num8);
		AvgPointNumberImgArray[9] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_num9);
		AvgPointNumberImgArray[10] = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_num_p);
		
		// Button tops use i * iRowSpacing without iRowYStart, so each 16-unit-tall button covers
		// the row whose text baseline is 12 units lower.
		for(int i = 0; i < 10; i ++) {
			int iRowYTemp = i * iRowSpacing;
			arrStatsButton[i] = new ButtonSprite(context, StreamsFree.getRealX(iStatsX), StreamsFree.getRealY(iRowYTemp), 
					32, 16, R.drawable.ditail_disp_push, R.drawable.ditail_disp);
		}
		
		bmpBravo = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_disp_bravo);
		bmpGreat = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_disp_great);
		bmpGoodJob = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_disp_gj);
		bmpJesus = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_disp_jesus);
		bmpNTB = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_disp_ntb);
		bmpGoodLuck = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_disp_gl);
	}
	
	/**
	 * Expects exactly ten rows; fewer throws on indexing, and a row whose points field is not an
	 * integer throws NumberFormatException.
	 */
	public void setData(String[] arrStringData, int pointTotal, int playTimes) {
		this.arrStringData = arrStringData;
		int iPointTotal10 = 0;
		int iAvg10TimesActual = 0;
		for(int i = 0; i < 10; i ++) {
			String[] arrRow = this.arrStringData[i].split("=");
			if(i == 0) {
				// Set before the break check, so row 0's points become the maximum even when its
				// play-time field is "0".
				iMaxPoint = Integer.valueOf(arrRow[PersistentState.RECORDS_LIST_INDEX_POINTS]);
			}
			// The first row with play time "0" ends the scan, so later rows never count. With
			// points 40 and 30 followed by such a row, two rows total 70 and strAvg10 becomes
			// "35.0".
			if("0".equals(arrRow[PersistentState.RECORDS_LIST_INDEX_PLAYTIME])) {
				break;
			}
			iAvg10TimesActual ++;//实际的记录次数
			iPointTotal10 += Integer.valueOf(arrRow[PersistentState.RECORDS_LIST_INDEX_POINTS]);
			
		}
		
		// One decimal place; with no counted rows or no plays the strings are "0" rather than
		// "0.0".
		NumberFormat formatter = new DecimalFormat("0.0");
		if(iAvg10TimesActual == 0) {
			strAvg10 = "0";
		} else {
			//最近10次平均分
			strAvg10 = formatter.format((double)iPointTotal10 / iAvg10TimesActual); 
		}
		
		iPlayTimes = playTimes;
		
		if(iPlayTimes == 0) {
			strAvgTotal = "0";
		} else {
			//总平均分（总分数除以游戏次数）
			strAvgTotal = formatter.format((double)pointTotal / iPlayTimes); 
		}
		
		// Bands: 0, up to 29 (negatives included), 30 to 49, 50 to 99, 100 to 150, then above 150;
		// a maximum of 75 selects bmpGreat.
		if(iMaxPoint == 0) {
			//"Good Luck!"
			bmpScoreLevel = bmpGoodLuck;
		} else if(iMaxPoint <= 29) {
			//"Not Too Bad!"
			bmpScoreLevel = bmpNTB;
		} else if(iMaxPoint <= 49) {
			//"Good job!"
			bmpScoreLevel = bmpGoodJob;
		} else if(iMaxPoint <= 99) {
			//"Great!"
			bmpScoreLevel = bmpGreat;
		} else if(iMaxPoint <= 150) {
			//"Bravo!"
			bmpScoreLevel = bmpBravo;
		} else {
			//"I am Jesus!"
			bmpScoreLevel = bmpJesus;
		}
		
		// New data clears every row selection.
		for(int i = 0; i < 10; i ++) {
			arrStatsButton[i].showOff();
		}
		
	}
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		
		// Null until setData has run, so the view stays blank before that.
		if(bmpScoreLevel != null) {
			int iRank = 0;
			Paint p = new Paint();
		    p.setColor(Color.BLACK); 
		    Typeface font        = Typeface.create("Droid Sans",Typeface.BOLD); 
		    p.setTypeface(font); 
		    p.setTextSize(12 * TopMenu.REAL_DENSITY);
		    
		    // The array's values index the digit bitmaps; the loop walks it from last to first,
		    // stepping 14 units left and 2 units down per image, giving a right-to-left, slanted
		    // number.
		    int[] iPointImgTemp = Tools.makeNumberToArray(String.valueOf(iMaxPoint));
			int iPosXTemp = MAX_POINT_X;
			int iPosYTemp = MAX_POINT_Y;
			// Centres the digits in a 39-unit box of 13-unit glyphs: one digit starts at 389 - 13
			// = 376, three digits at 389, and four at 389 + 6 since -13 / 2 truncates to -6.
			iPosXTemp -= (39 - iPointImgTemp.length * 13)/2;
			for(int m = iPointImgTemp.length - 1; m >= 0; m --) {
				iPosYTemp += 2;
				iPosXTemp = iPosXTemp - 13 - 1;
				c.drawBitmap(MaxPointNumberImgArray[iPointImgTemp[m]], StreamsFree.getRealX(iPosXTemp), StreamsFree.getRealY(iPosYTemp), p);
			}
			// Centres the chosen badge on the bmpNTB bitmap's size; the offset is in pixels
			// because it is added after getRealX and getRealY.
			c.drawBitmap(bmpScoreLevel, StreamsFree.getRealX(POINT_LEVEL_X) + (bmpNTB.getWidth() - bmpScoreLevel.getWidth())/2, 
					StreamsFree.getRealY(POINT_LEVEL_Y) + (bmpNTB.getHeight() - bmpScoreLevel.getHeight())/2, p);
			
			// Row 0 gets rank 1 whenever its points are below 301.
			int iPrevPoint = 301;
			
			iPointImgTemp = Tools.makeNumberToArray(strAvg10);
			iPosXTemp = AVG_10_POINT_X;
			iPosYTemp = AVG_10_POINT_Y;
			// Each glyph moves 10 units left of the previous one, so the value ends at x 435.
			for(int m = iPointImgTemp.length - 1; m >= 0; m --) {
				iPosXTemp = iPosXTemp - 9 - 1;
				iPosYTemp += 2;
				// Value 10 selects the point image.
				if(iPointImgTemp[m] == 10 ) {
					c.drawBitmap(AvgPointNumberImgArray[iPointImgTemp[m]], StreamsFree.getRealX(iPosXTemp), StreamsFree.getRealY(iPosYTemp + 7), p);	
				} else {
					c.drawBitmap(AvgPointNumberImgArray[iPointImgTemp[m]], StreamsFree.getRealX(iPosXTemp), StreamsFree.getRealY(iPosYTemp), p);
				}
			}
			
			iPointImgTemp = Tools.makeNumberToArray(strAvgTotal);
			iPosXTemp = AVG_ALL_POINT_X;
			iPosYTemp = AVG_ALL_POINT_Y;
			for(int m = iPointImgTemp.length - 1; m >= 0; m --) {
				iPosXTemp = iPosXTemp - 9 - 1;
				iPosYTemp += 2;
				if(iPointImgTemp[m] == 10 ) {
					c.drawBitmap(AvgPointNumberImgArray[iPointImgTemp[m]], StreamsFree.getRealX(iPosXTemp), StreamsFree.getRealY(iPosYTemp + 7), p);	
				} else {
					c.drawBitmap(AvgPointNumberImgArray[iPointImgTemp[m]], StreamsFree.getRealX(iPosXTemp), StreamsFree.getRealY(iPosYTemp), p);
				}
			}
			
			// The play count is an integer string, so no point image is drawn here.
			iPointImgTemp = Tools.makeNumberToArray(String.valueOf(iPlayTimes));
			iPosXTemp = PLAY_TIME_X;
			iPosYTemp = PLAY_TIME_Y;
			for(int m = iPointImgTemp.length - 1; m >= 0; m --) {
				iPosXTemp = iPosXTemp - 9 - 1;
				iPosYTemp += 2;
				c.drawBitmap(AvgPointNumberImgArray[iPointImgTemp[m]], StreamsFree.getRealX(iPosXTemp), StreamsFree.getRealY(iPosYTemp), p);
			}
			
			SimpleDateFormat dateformat = new SimpleDateFormat("yy/MM/dd/HH:mm:ss");
			// Without a ten-row array the table is skipped while the statistics above are still
			// drawn.
			if (arrStringData == null || arrStringData.length != 10) {
				return;	
			}
			
			for(int i = 0; i < 10; i++) {
				String strRow = arrStringData[i];
				
				int iRowYTemp = i*iRowSpacing + iRowYStart;
				
				String[] arrStringRow = strRow.split("=");// 0:玩的次数；1：获得的分数；2:时间；3:plays；4:pointls；
				
				// Rank rises only when points strictly drop, so ties share a rank and ranks stay
				// dense: 50, 50, 40 rank 1, 1, 2.
				if(Integer.valueOf(arrStringRow[PersistentState.RECORDS_LIST_INDEX_POINTS]) < iPrevPoint) {
					iRank ++;
					iPrevPoint = Integer.valueOf(arrStringRow[PersistentState.RECORDS_LIST_INDEX_POINTS]);
				}
				
				// Rows with an empty or "0" date show rank "0" and a zeroed date placeholder.
				if("".equals(arrStringRow[PersistentState.RECORDS_LIST_INDEX_DATE].trim()) || "0".equals(arrStringRow[PersistentState.RECORDS_LIST_INDEX_DATE])) {
					c.drawText("0", StreamsFree.getRealX(iRankX), StreamsFree.getRealY(iRowYTemp), p); 
				} else {
					c.drawText(String.valueOf(iRank), StreamsFree.getRealX(iRankX), StreamsFree.getRealY(iRowYTemp), p);
				}
				
				c.drawText(arrStringRow[PersistentState.RECORDS_LIST_INDEX_PLAYTIME], StreamsFree.getRealX(iPlaytimeX), StreamsFree.getRealY(iRowYTemp), p);
				c.drawText(arrStringRow[PersistentState.RECORDS_LIST_INDEX_POINTS], StreamsFree.getRealX(iPointsX), StreamsFree.getRealY(iRowYTemp), p); 
				
				if("".equals(arrStringRow[PersistentState.RECORDS_LIST_INDEX_DATE].trim()) || "0".equals(arrStringRow[PersistentState.RECORDS_LIST_INDEX_DATE])) {
					c.drawText("00/00/00/00:00:00", StreamsFree.getRealX(iDateX), StreamsFree.getRealY(iRowYTemp), p); 
				} else {
					// The date field is read as epoch milliseconds and formatted in the default
					// time zone.
					c.drawText(dateformat.format(new Date(Long.valueOf(arrStringRow[PersistentState.RECORDS_LIST_INDEX_DATE]))), StreamsFree.getRealX(iDateX), StreamsFree.getRealY(iRowYTemp), p); 
				}
						
				arrStatsButton[i].drawInPos(c, p);
			}
			
			// Runs after the buttons are drawn, so it shows from the next draw on, and every draw
			// turns row 0 back on.
			arrStatsButton[0].showOn();
		}
		
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event returns true so the view keeps receiving the gesture, but only ACTION_DOWN
		// selects a row.
		if(event.getAction() != MotionEvent.ACTION_DOWN) {
			return true; 
		}
		
		ButtonSprite bsTemp = null;
		// Stays 0 when no button is hit, so row 0's date is checked, and with bsTemp null nothing
		// else happens.
		int j = 0;
		for(int i = 0; i < 10; i ++) {
			if(arrStatsButton[i].isContain((int)event.getX(), (int)event.getY())) {
				bsTemp = arrStatsButton[i];
				j = i;
				break;
			}
		}
		
		String[] arrTemp = arrStringData[j].split("=");// 0:玩的次数；1：获得的分数；2:时间；3:plays；4:pointls；
		// Rows with an empty or "0" date have no details and ignore the touch.
		if("".equals(arrTemp[PersistentState.RECORDS_LIST_INDEX_DATE].trim()) || "0".equals(arrTemp[PersistentState.RECORDS_LIST_INDEX_DATE].trim())) {
			return true; 
		}
			
		if(bsTemp != null) {
			for(int i = 0; i < 10; i ++) {
				arrStatsButton[i].showOff();
			}
			
			bsTemp.showOn();
			invalidate();
			
			// The card field is passed trimmed and the game type parsed as an int; objTopMenu must
			// already be set or this throws.
			objTopMenu.recordDetailView.setData(arrTemp[PersistentState.RECORDS_LIST_INDEX_CARD].trim(), Integer.valueOf(arrTemp[PersistentState.RECORDS_LIST_INDEX_GAME_TYPE].trim()), objTopMenu);
			
			if(objTopMenu.lltRecordDetail.getVisibility() != View.VISIBLE) {
				objTopMenu.lltRecordDetail.setVisibility(View.VISIBLE);	
			}
			objTopMenu.recordDetailView.invalidate();
			objTopMenu.lltRecordDetail.invalidate();
		}
		
		return true;
	}

	/**
	 * Clears every selection and redraws, though onDraw turns row 0 back on at the end of that
	 * draw.
	 */
	public void cancelAllSelect() {
		for(int i = 0; i < 10; i ++) {
			arrStatsButton[i].showOff();
		}
		
		invalidate();
	}

}
