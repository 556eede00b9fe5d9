/*
 * Sets up a full-screen, title-less base Activity, loads settings and play counters from a private
 * SharedPreferences file into static fields, and records the screen size and density so layout
 * coordinates can be scaled. Because the fields are static, every subclass and every static getter
 * or setter share one copy. The setters change only memory, and saveINI, called from onStop and
 * addPlayTimes, writes the values back. The free-play date and count are stored as
 * DESPlus-encrypted strings and decrypted on load. checkIfCanPlay and addPlayTimes compare them
 * with today's yyyyMMdd integer to allow two free plays per day.
 */
package com.vallalia.streamsfree.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.vallalia.streamsfree.model.PersistentState;
import com.vallalia.util.DESPlus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends Activity {
	private static final String strDesKey = "DES_KEY_PLACEHOLDER";
	
	private static boolean isMusicMute = false;
	private static boolean isSoundMute = false;
	private static int theme = -1; // 2 : ana ; 其他 : mori
	private static int music;
	private static int sound;
	private static int playNumber = 0; // 玩耍的局數
	private static int totalScore = 0; // 所有的局合計
	private static int recordTop10Line = 0; // 記錄文件的位置
	/**
	 * Holds the last free-play day as a yyyyMMdd integer. 0 means nothing was stored, and -1 means
	 * the stored values could not be parsed.
	 */
	private static int iLastFreeDate = 0;
	private static int iLastFreeTimes = 0;
	
    /**
     * Only onCreate assigns this, so saveINI needs some BaseActivity's onCreate to have run first.
     */
    private static SharedPreferences sharedPref;
	
    public static final int ORIGIN_WIDTH = 800;
	public static final int ORIGIN_HEIGHT = 480;
	public static final int ORIGIN_DENSITY_DPI = 240;
	public static final float ORIGIN_DENSITY = 1.5f;
	
	/**
	 * Set in onCreate from the display metrics, then swapped when needed so that REAL_WIDTH is
	 * never less than REAL_HEIGHT.
	 */
	public static int REAL_WIDTH;
	public static int REAL_HEIGHT;
	public static int REAL_DENSITY_DPI;
	public static float REAL_DENSITY;
	public static float SCALE_MORE;
	
	public static boolean isJapanese;
	/**
	 * Starts true for each instance, and subclasses clear it once their first view setup has run.
	 */
	public boolean isLoading = true;
	// ロードイメージ
	public LinearLayout lltLoadingImg;
	
	public static final String PREF_MUSIC = "MUSIC";
	public static final String PREF_MUSIC_IS_MUTE = "MUSIC_IS_MUTE";
	public static final String PREF_SOUND = "SOUND";
	public static final String PREF_SOUND_IS_MUTE = "SOUND_IS_MUTE";
	public static final String PREF_THEME = "THEME";
	public static final String PLAY_NUMBER = "PLAY_NUMBER";
	public static final String TOTAL_SCORE = "TOTAL_SCORE";
	public static final String RECORD_TOP10_LINE = "RECORD_TOP10_LINE";
	public static final String LAST_FREE_PLAY_DATE = "L_F_P_D";
	public static final String LAST_FREE_PLAY_TIMES = "L_F_P_T";
	
	public static final String LANGUAGE_JAPAN = "ja";
	public static final boolean IS_TEST = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 隱藏標題
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 全螢幕顯示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// 確認是否為日文系統
		isJapanese = LANGUAGE_JAPAN.equals(Locale.getDefault().getLanguage());
		
		// 取得 INI資訊
		sharedPref = getSharedPreferences("streams_ini", Context.MODE_PRIVATE);
		// Runs on every subclass's onCreate and replaces all static settings with the stored
		// values, so any in-memory change that has not been saved yet is lost.
		getINI(sharedPref);
		
		// 設定參數
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		
		// 若寬度小於高度，則交換寬高
		REAL_WIDTH = metric.widthPixels; //寬度（PX）  
		REAL_HEIGHT= metric.heightPixels; //高度（PX）  
		// Forces landscape values. For example, a portrait reading of 480x800 becomes REAL_WIDTH
		// 800 and REAL_HEIGHT 480.
		if (REAL_WIDTH < REAL_HEIGHT){
			int iTemp = REAL_WIDTH;
			REAL_WIDTH = REAL_HEIGHT;
			REAL_HEIGHT = iTemp;
		}
		REAL_DENSITY = metric.density;
		REAL_DENSITY_DPI = metric.densityDpi;
		
		SCALE_MORE = 1.11f;
	}
	
	/** 依螢幕密度取得實際 x 軸座標 */
	public static int getRealX (int x) {
		// Rounds to the nearest pixel. For example, x = 11 at density 1.5 gives 16.5 + 0.5 = 17.0,
		// and the floor of that is 17.
		return (int)Math.floor(x * REAL_DENSITY + 0.5f);
	}
	
	/** 依螢幕密度取得實際 y 軸座標 */
	public static int getRealY (int y) {
		return (int)Math.floor(y * REAL_DENSITY + 0.5f);
	}
	
	/** 取得 x 軸座標（不另外縮放） */
	public static int getMoreScaleX (int x) {
		return x;
	}
	
	/** 取得 y 軸座標（不另外縮放） */
	public static int getMoreScaleY (int y) {
		return y;
	}
	
	public static Bitmap scaleBmp(Bitmap bmp, float iScale){
		return bmp;
	}
	
	/** 取得設定值（音量、主題 等）到 程式 */
	private void getINI(SharedPreferences sharedPref){
		// Theme defaults to THEME_MAIN when no value is stored.
		theme = sharedPref.getInt(PREF_THEME, PersistentState.THEME_MAIN);
		// Sound and music levels default to 2 when no value is stored.
		sound = sharedPref.getInt(PREF_SOUND, 2);
		music = sharedPref.getInt(PREF_MUSIC, 2);
		isMusicMute = sharedPref.getBoolean(PREF_MUSIC_IS_MUTE, false);
		isSoundMute = sharedPref.getBoolean(PREF_SOUND_IS_MUTE, false);
		
		playNumber = sharedPref.getInt(PLAY_NUMBER, 0);
		totalScore = sharedPref.getInt(TOTAL_SCORE, 0);
		recordTop10Line = sharedPref.getInt(RECORD_TOP10_LINE, 0);
		
		String strLastFreeDate = sharedPref.getString(LAST_FREE_PLAY_DATE, "");
		String strLastFreeTimes = sharedPref.getString(LAST_FREE_PLAY_TIMES, "");
		
		// If decryption throws, the raw stored strings are kept and are passed to the parsing
		// below.
		try {
			DESPlus des = new DESPlus(strDesKey);
			
			strLastFreeDate = des.decrypt(strLastFreeDate);
			strLastFreeTimes = des.decrypt(strLastFreeTimes);
		} catch (Exception e) {
			Log.v("Encrypt Error:", e.toString());
		}
		
		// An empty date leaves iLastFreeTimes unchanged. A parse failure sets both values to -1,
		// and checkIfCanPlay treats that as an earlier day, so play is allowed.
		if ("".equals(strLastFreeDate)) {
			iLastFreeDate = 0;
		} else {
			try {
				iLastFreeDate = Integer.parseInt(strLastFreeDate);
				iLastFreeTimes = Integer.parseInt(strLastFreeTimes);
			} catch (Exception e) {
				iLastFreeDate = -1;
				iLastFreeTimes = -1;
			}
		}
	}
	
	/** 取得 ini 主題 */
	public static int getIniTheme() {
		return theme;
	}
	
	/** 取得 ini 音效 */
	public static int getIniSound() {
		return sound;
	}
	
	/** 取得 ini 音樂 */
	public static int getIniMusic() {
		return music;
	}
	
	/** 取得 ini 音樂 是否靜音 */
	public static boolean getIniIsMusicMute() {
		return isMusicMute;
	}
	
	/** 取得 ini 音效 是否靜音 */
	public static boolean getIniIsSoundMute() {
		return isSoundMute;
	}
	
	/** 取得 ini 所有的局合計 */
	public static int getIniTotalScore() {
		return totalScore;
	}
	
	/** 取得 ini 記錄文件的位置 */
	public static int getIniRecordTop10Line() {
		return recordTop10Line;
	}
	
	/** 取得 ini 玩耍的局數 */
	public static int getIniPlayNumber() {
		return playNumber;
	}
	
	/** 取得 ini 最後玩耍 日期 */
	public static int getIniLastFreePlayDate() {
		// Reports today instead of the 0 or -1 markers, so callers always get a real yyyyMMdd
		// value.
		return iLastFreeDate <= 0 ? getTodayDateWithInt() : iLastFreeDate;
	}
	
	/** 取得 ini 最後玩耍 次數 */
	public static int getIniLastFreePlayTimes() {
		return iLastFreeTimes;
	}
	
	/** 設定值到 ini<主題> */
	public static void setIniTheme(int value) {
		theme = value;
	}
	
	/** 設定值到 ini<音效> */
	public static void setIniSound(int value) {
		sound = value;
	}
	
	/** 設定值到 ini<音樂> */
	public static void setIniMusic(int value) {
		music = value;
	}
	
	/** 設定值到 ini<音樂> 是否靜音 */
	public static void setIniIsMusicMute(boolean value) {
		isMusicMute = value;
	}
	
	/** 設定值到 ini<音效> 是否靜音 */
	public static void setIniIsSoundMute(boolean value) {
		isSoundMute = value;
	}
	
	/** 設定值到 ini<所有的局合計> */
	public static void setIniTotalScore(int value) {
		totalScore = value;
	}
	
	/** 設定值到 ini<玩耍的局數> */
	public static void setIniPlayNumber(int value) {
		playNumber = value;
	}
	
	/** 設定值到 ini<記錄文件的位置> */
	public static void setIniRecordTop10Line(int value) {
		recordTop10Line = value;
	}
	
	/** 設定值到 ini<最後玩耍日期> */
	public static void setIniLastPlayDate(int value) {
		iLastFreeDate = value;
	}
	
	/** 設定值到 ini<最後玩耍次數> */
	public static void setIniLastPlayTimes(int value) {
		iLastFreeTimes = value;
	}
	
	/** 將設定值 寫回XML */
	public void saveINI(){
		// Uses the sharedPref from the most recent onCreate, and a null value there throws here.
		SharedPreferences.Editor sharedEditor = sharedPref.edit();
		
		sharedEditor.putInt(PREF_THEME, theme);
		sharedEditor.putInt(PREF_MUSIC, music);
		sharedEditor.putInt(PREF_SOUND, sound);
		sharedEditor.putBoolean(PREF_MUSIC_IS_MUTE, isMusicMute);
		sharedEditor.putBoolean(PREF_SOUND_IS_MUTE, isSoundMute);
		
		sharedEditor.putInt(PLAY_NUMBER, playNumber);
		sharedEditor.putInt(TOTAL_SCORE, totalScore);
		sharedEditor.putInt(RECORD_TOP10_LINE, recordTop10Line);
		
		String strLastFreeDate = "";
		String strLastFreeTimes = "";
		// If encryption throws, both free-play keys are written as empty strings.
		try {
			DESPlus des = new DESPlus(strDesKey);
			
			strLastFreeDate = des.encrypt(String.valueOf(iLastFreeDate));
			strLastFreeTimes =des.encrypt(String.valueOf(iLastFreeTimes));
			
		    Log.v("strLastFreeDate=================", strLastFreeDate);
		    Log.v("strLastFreeTimes================", strLastFreeTimes);
		} catch (Exception e) {
			Log.v("Encrypt Error:", e.toString());
		}
		sharedEditor.putString(LAST_FREE_PLAY_DATE, strLastFreeDate);
		sharedEditor.putString(LAST_FREE_PLAY_TIMES, strLastFreeTimes);
		// commit writes synchronously on the calling thread.
		sharedEditor.commit();
	}
	
	@Override
	protected void onStop() {
		// 將設定值 寫回XML
		super.onStop();
		// Saving on every stop keeps changes made through the static setters.
		saveINI();
	}
	
	/** 檢測是否可以玩耍（當日及次數） */
	public static boolean checkIfCanPlay() {
		boolean isCanPlay = false;
		int iToday = getTodayDateWithInt();
		// A stored day before today resets the allowance, and a stored day after today blocks
		// play. On the same day, counts 0 and 1 allow play, while 2 or more do not.
		if (iLastFreeDate < iToday) {
			isCanPlay = true;
		} else if (iLastFreeDate > iToday) {
			isCanPlay = false;
		} else {
			if (iLastFreeTimes < 2) {
				isCanPlay = true;
			}
		}
		
		return isCanPlay;
	}
	
	/** 增加當日玩耍次數並儲存 */
	public void addPlayTimes() {
		int iToday = getTodayDateWithInt();
		
		// The first play on a new day restarts the count at 1.
		if (iLastFreeDate == iToday) {
			iLastFreeTimes++;
		} else {
			iLastFreeDate = iToday;
			iLastFreeTimes = 1;
		}
		
		saveINI();
	}
	
	/** 取得今日日期（yyyyMMdd 整數） */
	public static int getTodayDateWithInt(){
		// The fixed-width yyyyMMdd layout makes integer order match date order, which the
		// comparisons above rely on.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");    
		Date date=new Date();    
		
		return Integer.valueOf(dateFormat.format(date).toString());
	}
}
