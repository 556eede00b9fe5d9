/*
 * Shows an info screen whose panel scrolls automatically, with a return button and two image links
 * that open web pages through ACTION_VIEW intents. onCreate sets the layout and link listeners,
 * and onStart starts the background music and posts ScrollRunnable on a main-thread Handler. The
 * first run of ScrollRunnable binds the views and picks the background by theme, and later runs
 * hide the loading image. While isShow is true, it scrolls 1 px and reposts itself every 100 ms.
 * onStop removes pending runs, and Back, Menu or the return button finishes the screen and opens
 * TopMenu.
 */
package com.vallalia.streamsfree.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.vallalia.streamsfree.R;
import com.vallalia.streamsfree.model.PersistentState;

public class InfoActivity extends BaseActivity  {
	/**
	 * Static flag that onCreate sets and goToTopMenu clears. A tick that sees it false returns
	 * without reposting, which ends the scroll loop.
	 */
	public static boolean isShow = false;
    /**
     * Created during construction on the UI thread, so posted runnables run on the main thread
     * where touching views is allowed.
     */
    private final Handler mHandler = new Handler();

    private ScrollView scvMain;
    private LinearLayout llvInfo;
    
    /** 自動捲動資訊畫面 */
    private Runnable ScrollRunnable = new Runnable() {
        public void run() {
            // The first tick binds scvMain and llvInfo, so they are non-null before any scroll
            // below.
            if(isLoading) {
                iniByTheme();
                isLoading = false;
            }else if(lltLoadingImg != null && lltLoadingImg.getVisibility() == View.VISIBLE){
                lltLoadingImg.setVisibility(View.GONE);
            }

            if (!isShow) {
                return;
            }

            // 到底部的剩餘高度
            int diff = llvInfo.getMeasuredHeight() - scvMain.getHeight();
            try{
                // Reposts itself every tick, about 10 px per second. removeCallbacks in onStop,
                // or a tick after the screen is left, ends the loop.
                scvMain.scrollBy(0, 1);
	            //Handler的延遲Thread：postDelayed
	            mHandler.postDelayed(this, 100);
            }catch(Exception e){
            	
            }
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be true before onStart posts the first tick, or the loop would stop after view
		// setup.
		isShow = true;
		// 準備顯示
		setContentView(R.layout.info_view);
		
        ImageView imvTemp = findViewById(R.id.imvLinkStreamsDigi);
        // Neither link listener checks the event action, so startActivity runs for every touch
        // event it receives. Both return false, so they do not consume the touch.
        imvTemp.setOnTouchListener(streamsDigiButtonListener);
        ImageView imvTemp1 = findViewById(R.id.imvLinkSugorokuya);
        imvTemp1.setOnTouchListener(sugorokuyaButtonListener);
	}
	
    private void iniByTheme(){
        // 取得畫面上傳資源
        scvMain = findViewById(R.id.scvMain);
        llvInfo = findViewById(R.id.llvInfo);
        ImageView imvGoHome = findViewById(R.id.imvReturnButton);
        imvGoHome.setOnTouchListener(goHomeButtonInPauseWindowTouchListener);
        lltLoadingImg = findViewById(R.id.lltLoadingImg);
        
        // 取得畫面上傳資源
        LinearLayout lltMainMenu = findViewById(R.id.lltBackGround);
        // PersistentState.THEME_MAIN selects one background, and any other stored theme selects
        // the other.
        if(PersistentState.THEME_MAIN == getIniTheme()){
        	lltMainMenu.setBackgroundResource(R.drawable.ana_top);
        }else{
        	lltMainMenu.setBackgroundResource(R.drawable.mori_top);
        }
    }
	
  /** 返回主畫面 */
  private View.OnTouchListener goHomeButtonInPauseWindowTouchListener = new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
          // Acts only on ACTION_DOWN. Returning true consumes the gesture, so later events reach
          // this listener but are ignored.
          if(event.getAction() == MotionEvent.ACTION_DOWN){
        	  // 按下去
              goToTopMenu();
          }
          return true;
      }
  };
  
    /** 跳到TopMenu */
    private void goToTopMenu() {
        Intent intent = new Intent(getBaseContext(), TopMenu.class);
        // Clearing the flag before finish makes any tick that is still pending return without
        // rescheduling.
        isShow = false;
        finish();

        startActivity(intent);
    }
    
    private View.OnTouchListener streamsDigiButtonListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
        	Uri uri = Uri.parse("http://www.maker-site.example"); 
        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);  

        	startActivity(intent); 
            return false;
        }
    };
    
    private View.OnTouchListener sugorokuyaButtonListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
        	Uri uri = Uri.parse("http://www.partner-site.example"); 
        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);  

        	startActivity(intent); 
            return false;
        }
    };
    
    /** 取得按下的按鈕 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While isLoading is true, every key, including Back, is reported as handled and does
        // nothing.
        boolean isProcessed = true;  // 是否已處理 request key（載入中時全部攔截）

        if (!isLoading) {
	        // 返回鍵
	        if(keyCode==KeyEvent.KEYCODE_BACK
	        || keyCode==KeyEvent.KEYCODE_MENU){
	        	goToTopMenu();
	        }else{
	        	isProcessed = false;
	        }
        }
        
        return isProcessed;
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Passes the stored mute flag and music level, and the final true is passed through to
		// play.
		if(PersistentState.soundMusic !=null) PersistentState.soundMusic.play(getIniIsMusicMute(), getIniMusic(), true); //播放背景音樂
		
		// Posted on every onStart, and onStop removes it, so coming back to the screen restarts
		// scrolling. isLoading stays false, so the views are not bound again.
		mHandler.post(ScrollRunnable); // 開始捲動
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        if(PersistentState.soundMusic !=null) PersistentState.soundMusic.pause();
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// 取消 callbacks 和 messages
        mHandler.removeCallbacks(ScrollRunnable);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests a garbage collection after the activity's views are released.
		System.gc();  
	}
}
