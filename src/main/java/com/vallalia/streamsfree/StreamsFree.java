/*
 * Runs one round of the card game and manages its pause window, replay code panel, sounds and
 * score file. onCreate only sets the layout and the deck listener. Fields such as btxPause,
 * lltMultiCodeSelect, _refresh and adLayout stay null until initControls runs. Each tap on the
 * deck moves game.iCardIndex forward through the card sprite states. When the last card is
 * reached, it flies to the first empty mass, and setGameOver scores the layout, writes a top-ten
 * record and starts the refresh loop. While the code selection panel is visible, the pause, home,
 * replay and mute handlers do nothing.
 */
package com.vallalia.streamsfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.vallalia.streamsfree.model.CardSprite;
import com.vallalia.streamsfree.model.Game;
import com.vallalia.streamsfree.model.MassSprite;
import com.vallalia.streamsfree.model.PersistentState;
import com.vallalia.streamsfree.utile.ButtonX;
import com.vallalia.streamsfree.utile.SoundEffect;
import com.vallalia.streamsfree.utile.SoundMusic;
import com.vallalia.streamsfree.view.BaseActivity;
import com.vallalia.streamsfree.view.GameView;
import com.vallalia.streamsfree.view.TopMenu;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class StreamsFree extends BaseActivity  {
	/**
	 * Drawable ids chosen by setDrawImgId from the language and the theme. iDrawPointTableFin
	 * replaces the point table image when setGameOver calls setGameOverImg.
	 */
	private int iDrawCardType,iDrawPointTable,iDrawPointTableFin;
	private LinearLayout adLayout;
    private AdView adView;
	private ButtonX btxPause,btxGoHomeInPause,btxReplayInPause,btxMuteInPause;
	/**
	 * initControls sets blIsFirstSleepAfterGameOver to true and onDestroy sets isCanSleep to
	 * false. Neither is read in this class.
	 */
	public boolean isCanSleep=true,blIsFirstSleepAfterGameOver;
	private ImageView ivPauseBackGround,imgCardBase;
	private LinearLayout lltPauseWindow,lltMultiCodeSelect;
	private Animation anmPauseWindow;
	public GameView gameView;
	private RefreshHandler _refresh;
	/**
	 * Five code strings and their matching seeds, both filled by Game.initSeed. iCodeSelectedIndex
	 * picks the seed that startButtonListener passes to replay. It falls back to 2, the middle
	 * option.
	 */
	private String[] arrCodeOptions=new String[5];
	private long[] arrSeedOptions=new long[5];
	private int iCodeSelectedIndex=2;
	/**
	 * Static flag set true in onCreate and false just before this instance finishes in goToTopMenu
	 * or replay.
	 */
	public static boolean isShow=false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // 画面設定
		StreamsFree.isShow=true;
        // The layout must be inflated before any findViewById call, or the lookups return null.
        setContentView(R.layout.game_view);
        gameView = findViewById(R.id.GameView);
        gameView.setMainActivity(this);
        
        // lltLoadingImg is a field inherited from BaseActivity.
        lltLoadingImg=findViewById(R.id.lltLoadingImg);
        
        imgCardBase=findViewById(R.id.st_c_base);
        // The card base image acts as the deck. Every card advance in the game goes through
        // cardBackTouchListener.
        imgCardBase.setOnTouchListener(cardBackTouchListener);
	}
	
	
    /**
     * 开始运行时被调用。播放音乐
     */
	@Override
    protected void onStart() {
        super.onStart();
		// Starts background music with the saved mute flag and volume, unless the base activity is
		// still loading. onResume does the same, and also checks that the shared player exists.
		if(!isLoading)PersistentState.soundMusic.play(getIniIsMusicMute(),getIniMusic(),true);
    }
	@Override
    protected void onResume() {
        super.onResume();
    	if((PersistentState.soundMusic!=null)&&(!isLoading))
    		PersistentState.soundMusic.play(getIniIsMusicMute(),getIniMusic(),true);
	}
	
	//程序失去焦点时暂停音乐
	@Override
    protected void onPause() {
        super.onPause();
        
    	// Music pauses whenever the activity leaves the foreground, and onResume starts it again.
    	if(PersistentState.soundMusic!=null)PersistentState.soundMusic.pause();
    }
	
	//返回键和菜单键切换暂停状态
	@Override
    public boolean onKeyDown(int keyCoder,KeyEvent event){
		// Back and menu keys are consumed and toggle pause. Other keys return false so the system
		// still handles them. While loading, every key is consumed and ignored.
		boolean blReturn=true;
		if(!isLoading){
			if((keyCoder==KeyEvent.KEYCODE_BACK)||(keyCoder==KeyEvent.KEYCODE_MENU))
			{
				pauseOrResumeGame();
			}else blReturn=false;
		}
		return blReturn;
	}
	
	/*
     * 不处理屏幕触摸事件
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches on the activity unhandled. All game input comes through
        // the listeners set on individual views.
        return false;
    }

	/**
	 * Acts only on ACTION_DOWN while the game is in STATE_PLAYING. A card advances only from
	 * STATE_SMALL: it becomes STATE_FIXED, iCardIndex goes up by one, and the next card becomes
	 * STATE_BIG_SHOWING. A tap in any other state returns early with no sound and no redraw.
	 */
	private View.OnTouchListener cardBackTouchListener=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if((gameView.game.state==Game.STATE_PLAYING)&&(event.getAction()==MotionEvent.ACTION_DOWN)){
				// Once iCardIndex has reached 19, a tap changes no card but still plays the tap
				// sound and redraws.
				if(gameView.game.iCardIndex<19){
					if(gameView.game.iCardIndex==0){
						// Only card 0 needs a tap to leave STATE_BACK. Every later card is set to
						// STATE_BIG_SHOWING by the tap that fixed the card before it.
						if(gameView.arrCardSprite[0].state==CardSprite.STATE_BACK)gameView.arrCardSprite[0].setState(CardSprite.STATE_BIG_SHOWING);
						else if(gameView.arrCardSprite[0].state==CardSprite.STATE_SMALL)
						{
							gameView.arrCardSprite[0].setState(CardSprite.STATE_FIXED);
							gameView.game.iCardIndex++;
							gameView.arrCardSprite[gameView.game.iCardIndex].setState(CardSprite.STATE_BIG_SHOWING);
						}else return true;
					}
					else {
						if(gameView.arrCardSprite[gameView.game.iCardIndex].state==CardSprite.STATE_SMALL)
						{
							gameView.arrCardSprite[gameView.game.iCardIndex].setState(CardSprite.STATE_FIXED);
							gameView.game.iCardIndex++;
							if(gameView.game.iCardIndex>=19){
								// Example: card 18 is SMALL, so the tap fixes it and iCardIndex
								// becomes 19. Card 19 is not shown big. Instead the loop finds the
								// first of the 20 masses whose iCardIndex is negative, that is,
								// still empty. The mass and the card are then linked to each
								// other, and the card is sent flying there.
								int tmpIndex=-1;
								MassSprite tmpMass = null;
								for(int i=0;i<20;i++){
									if(gameView.arrMassSprite[i].iCardIndex<0){
										tmpMass=gameView.arrMassSprite[i];
										tmpIndex=i;break;
									}
								}
								tmpMass.iCardIndex=gameView.game.iCardIndex;
								//隐藏最后一张大卡片
								CardSprite tmpBigCard=gameView.arrCardSprite[gameView.game.iCardIndex];
								tmpBigCard.iMassIndex=tmpIndex;
								tmpBigCard.setState(CardSprite.STATE_FLYING);
								// The sprite switches to its mass-sized image, and its frame is
								// set at the target mass's top-left corner with that image's size.
								tmpBigCard.setImage(tmpBigCard.imgInMass);
								tmpBigCard.setFrame_2(tmpMass.LeftTopX, tmpMass.LeftTopY,tmpBigCard.image.getWidth(),tmpBigCard.image.getHeight());

								//显示最后一张小卡片，并启动动画
								gameView.initAndStartCardFly(gameView.iCardFlyStartX/2,gameView.iCardFlyStartY/2,tmpMass.LeftTopX-gameView.iCardFlyStartX/2,tmpMass.LeftTopY-gameView.iCardFlyStartY/2,tmpMass);
							}else gameView.arrCardSprite[gameView.game.iCardIndex].setState(CardSprite.STATE_BIG_SHOWING);
						}else return true;
					}//end if else 普通卡片
				}//end 19 else
				// The tap sound plays only for taps that moved a card, because the early returns
				// skip it.
				PersistentState.soundEffect.play(StreamsFree.getIniIsSoundMute(), StreamsFree.getIniSound(), SoundEffect.CARD_TAP, 0);
				gameView.invalidate();
			}//end touch
			return true;
		}
	};
	

    
	/**
	 * Must run after initControls, since it uses adLayout, btxPause and _refresh, which are
	 * created there.
	 */
	public void setGameOver(){
		// 游戏结束
		this.addPlayTimes();
		adLayout.setVisibility(View.VISIBLE);
		
		btxPause.setVisibility(View.INVISIBLE);
		setGameOverImg();
		
		//设置解答字符串和总分
		int[] arrAnwserTemp=new int[20];
		// Gathers the card index held by each of the 20 masses. makePoints turns these into
		// strAnwser and iTotalPoints, which saveScore then reads.
		for(int i=0;i<20;i++)arrAnwserTemp[i]=gameView.arrMassSprite[i].iCardIndex;
		gameView.game.makePoints(arrAnwserTemp);

		//获取解法卡片序列
		gameView.arrAnswerCardId=gameView.game.getArrayAnwser();
		
		this.saveScore(gameView.game.strAnwser,gameView.game.iTotalPoints,gameView.game.iType);

		// The state becomes STATE_OVER only after scoring and saving, so pause toggling stops
		// working from here on.
		gameView.game.state=Game.STATE_OVER;
		this.startLoopRefresh(RefreshHandler.DELAY_MILLIS);
	}

	/**
	 * Switches between STATE_PLAYING and STATE_PAUSE, showing or hiding the pause window. It
	 * always returns true, so onKeyDown consumes the key.
	 */
	private boolean pauseOrResumeGame(){
		if(gameView.game.state==Game.STATE_PLAYING){
			gameView.game.state=Game.STATE_PAUSE;
			btxPause.showOnImage();
			
	    	// The alpha runs from 0 to 255, so 100 leaves the background dim and partly
	    	// see-through.
	    	ivPauseBackGround.setAlpha(100);
			ivPauseBackGround.setVisibility(View.VISIBLE);

	    	lltPauseWindow.setVisibility(View.VISIBLE);	    	
			// The window slides up from 150 px below its place over 300 ms.
			anmPauseWindow= new TranslateAnimation(0, 0, 150, 0);
			anmPauseWindow.setInterpolator(new LinearInterpolator());
			anmPauseWindow.setDuration(300);
			lltPauseWindow.startAnimation(anmPauseWindow);
		}
		else if((gameView.game.state==Game.STATE_PAUSE)&&(lltMultiCodeSelect.getVisibility()!=View.VISIBLE)){
		    // Resuming happens only while the code selection panel is hidden. Otherwise the press
		    // is ignored and the game stays paused.
		    btxPause.showOffImage();
		    ivPauseBackGround.setVisibility(View.INVISIBLE);
		    
		    anmPauseWindow= new TranslateAnimation(0, 0, 0, 150);
		    anmPauseWindow.setInterpolator(new LinearInterpolator());
		    anmPauseWindow.setDuration(300);
		    lltPauseWindow.startAnimation(anmPauseWindow);
		    lltPauseWindow.setVisibility(View.INVISIBLE);
		    // The state returns to playing only after the window has been hidden.
		    gameView.game.state=Game.STATE_PLAYING;
		}
		return true;
	}
	private View.OnTouchListener pauseButtonTouchListener=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN)pauseOrResumeGame();
			return true;
		}
	};

	
	/**
	 * Goes to the top menu only while the code panel is hidden. The touch listener checks the same
	 * condition before calling this.
	 */
	public boolean doGoBackHomeTouched(){
		if(lltMultiCodeSelect.getVisibility()!=View.VISIBLE)goToTopMenu();
		return true;
	}
	
	private View.OnTouchListener goHomeButtonInPauseWindowTouchListener=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if((event.getAction()==MotionEvent.ACTION_DOWN)&&(lltMultiCodeSelect.getVisibility()!=View.VISIBLE))doGoBackHomeTouched();
			return true;
		}
	};
	
	/**
	 * If checkIfCanPlay fails, goes back to the top menu. A single game restarts at once; its seed
	 * of 0 is never used, because replay adds extras only for multi games. A multi game instead
	 * opens the code panel with freshly generated options, and pressing start there restarts the
	 * game.
	 */
	public boolean doReplayTouched(){
		if(!this.checkIfCanPlay())goToTopMenu();
		else {
			if(gameView.game.iType==Game.TYPE_SINGLE)this.replay(Game.TYPE_SINGLE,0);
			else {
				if(lltMultiCodeSelect.getVisibility()!=View.VISIBLE){
					iCodeSelectedIndex=Game.initSeed(arrSeedOptions,arrCodeOptions);
					((Button)findViewById(R.id.ibCodeOption1_InGameView)).setText(arrCodeOptions[0]);
					((Button)findViewById(R.id.ibCodeOption2_InGameView)).setText(arrCodeOptions[1]);
					((Button)findViewById(R.id.ibCodeOption3_InGameView)).setText(arrCodeOptions[2]);
					((Button)findViewById(R.id.ibCodeOption4_InGameView)).setText(arrCodeOptions[3]);
					((Button)findViewById(R.id.ibCodeOption5_InGameView)).setText(arrCodeOptions[4]);
					((Button)findViewById(R.id.ibCodeAnswerSlected_InGameView)).setText(arrCodeOptions[2]);
					// Replaces the default selected text with the option at the index initSeed
					// returned, and highlights that button.
					setCodeSelectText();
					
					// Grows the panel from 1% to full size around its own centre over 200 ms. It
					// is made visible just before the animation starts.
					Animation am = new ScaleAnimation(0.01f, 1.0f, 0.01f, 1.0f, lltMultiCodeSelect.getWidth()/2,lltMultiCodeSelect.getHeight()/2); // current view, not its parent
					am.setDuration(200);
					lltMultiCodeSelect.setVisibility(View.VISIBLE);
			        lltMultiCodeSelect.startAnimation(am);
				}
			}//if random code
		}//if times
		return true;
	}
	private View.OnTouchListener replayButtonInPauseWindowTouchListener=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if((event.getAction()==MotionEvent.ACTION_DOWN)&&(lltMultiCodeSelect.getVisibility()!=View.VISIBLE))doReplayTouched();
			return true;
		}
	};

	/**
	 * If music and sound are both muted, both are unmuted. In any other case both are muted: for
	 * example, music muted and sound on leads to both muted. The settings are saved and the new
	 * volumes are applied to the shared players right away.
	 */
	private View.OnTouchListener muteButtonInPauseWindowTouchListener=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if((lltMultiCodeSelect.getVisibility()!=View.VISIBLE)&&(event.getAction()==MotionEvent.ACTION_DOWN)){
				if(getIniIsMusicMute()&&getIniIsSoundMute()){
					setIniIsMusicMute(false);
					setIniIsSoundMute(false);
					btxMuteInPause.showOnImage();  
				}else{
					setIniIsMusicMute(true);
					setIniIsSoundMute(true);
					btxMuteInPause.showOffImage();
				}
				saveINI();
				PersistentState.soundEffect.setAllVolume(StreamsFree.getIniIsSoundMute(), StreamsFree.getIniSound());
				PersistentState.soundMusic.setVolume(StreamsFree.getIniIsMusicMute(),StreamsFree.getIniMusic());
			}
			return true;
		}
	};
	
	
    /**
     * Resets the choice to the middle code and hides the panel. Returning false lets the button
     * keep its own touch handling.
     */
    private View.OnTouchListener cancelButtonListener=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				iCodeSelectedIndex = 2;
				lltMultiCodeSelect.setVisibility(View.INVISIBLE);
			}
			return false;
		}
    };
    /**
     * Plays the button sound and restarts as a multi game, using the seed paired with the
     * highlighted code.
     */
    private View.OnTouchListener startButtonListener=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				PersistentState.soundEffect.play(StreamsFree.getIniIsSoundMute(), StreamsFree.getIniSound(), SoundEffect.BUTTON_TAP, 0);
				replay(Game.TYPE_MULTI,arrSeedOptions[iCodeSelectedIndex]);
			}
			return false;
		}
    };
	/**
	 * Each of the five option listeners sets its own index, 0 to 4, then refreshes the selection
	 * display.
	 */
	private View.OnTouchListener codeOption1ButtonListener=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				iCodeSelectedIndex = 0;
				setCodeSelectText();
			}
			return false;
		}
	};
	private View.OnTouchListener codeOption2ButtonListener=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				iCodeSelectedIndex = 1;
				setCodeSelectText();
			}
			return false;
		}
	};
	
	private View.OnTouchListener codeOption3ButtonListener=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				iCodeSelectedIndex = 2;
				setCodeSelectText();
			}
			return false;
		}
	};
	private View.OnTouchListener codeOption4ButtonListener=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				iCodeSelectedIndex = 3;
				setCodeSelectText();
			}
			return false;
		}
	};

	private View.OnTouchListener codeOption5ButtonListener=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				iCodeSelectedIndex = 4;
				setCodeSelectText();
			}
			return false;
		}
	};
	
	/**
	 * Puts the chosen code in the answer button and gives only the button at iCodeSelectedIndex
	 * the pushed background.
	 */
	private void setCodeSelectText(){
		int[] arrButtonId={R.id.ibCodeOption1_InGameView,R.id.ibCodeOption2_InGameView,R.id.ibCodeOption3_InGameView,R.id.ibCodeOption4_InGameView,R.id.ibCodeOption5_InGameView};
		Button ibTemp=findViewById(R.id.ibCodeAnswerSlected_InGameView);
		ibTemp.setText(arrCodeOptions[iCodeSelectedIndex]);
		for(int i=0;i<5;i++){
			Button ibTemp1=findViewById(arrButtonId[i]);
			if(i==iCodeSelectedIndex)ibTemp1.setBackgroundResource(R.drawable.codedisp_back_push);
			else ibTemp1.setBackgroundResource(R.drawable.codedisp_back);
		}
	}
	
	/**
	 * Opens the top menu, clears isShow, then finishes this instance.
	 */
	private void goToTopMenu(){
		Intent i = new Intent(getBaseContext(),TopMenu.class); 
		startActivity(i); 
		StreamsFree.isShow=false;
		finish();
	}
	
	/**
	 * Starts a fresh instance of this activity. Only multi games carry type and seed extras.
	 * Without them, initControls falls back to TYPE_SINGLE with a time-based seed.
	 */
	private void replay(int type,long seed){
		Intent i =new Intent(getBaseContext(),StreamsFree.class);
		if(type==Game.TYPE_MULTI){
			i.putExtra("type",type);
			i.putExtra("seed",seed);
		}
		StreamsFree.isShow=false;
		finish();
		startActivity(i); 
		
	}

	
	/**
	 * The order of steps matters here. Image ids are chosen before they are applied, and the Game
	 * must exist before RefreshHandler is built from gameView. The shared sound pool is released
	 * before the current theme's sounds are loaded. Music is created before it is played.
	 */
	public void initControls(){
		setDrawImgId();
		lltMultiCodeSelect=findViewById(R.id.lltMultiCodeSelect_InGameView);
		
		ImageView imvTemp=findViewById(R.id.ivCardType);
		imvTemp.setImageResource(iDrawCardType);
		imvTemp=findViewById(R.id.ivPointTable);
		imvTemp.setImageResource(iDrawPointTable);

		ivPauseBackGround=findViewById(R.id.pause_backgroud);

		lltPauseWindow=findViewById(R.id.pause_window);
		lltPauseWindow.setVisibility(View.INVISIBLE);
		
		btxPause=findViewById(R.id.pause_button);
		btxPause.set_Button_off_Drawable(R.drawable.pause_button);
		btxPause.set_Button_on_Drawable(R.drawable.pause_button_push);
		btxPause.setOnTouchListener(pauseButtonTouchListener);
		btxPause.showOffImage();  
		
		btxGoHomeInPause=findViewById(R.id.go_home_in_pause_window);
		btxGoHomeInPause.set_Button_off_Drawable(R.drawable.menu_button);
		btxGoHomeInPause.set_Button_on_Drawable(R.drawable.menu_button_push);
		btxGoHomeInPause.showOffImage();  
		btxGoHomeInPause.setOnTouchListener(goHomeButtonInPauseWindowTouchListener);
	                
		btxReplayInPause=findViewById(R.id.replay_in_pause_window);
		btxReplayInPause.set_Button_off_Drawable(R.drawable.retry_button);
		btxReplayInPause.set_Button_on_Drawable(R.drawable.retry_button_push);
		btxReplayInPause.showOffImage();  
		btxReplayInPause.setOnTouchListener(replayButtonInPauseWindowTouchListener);

		btxMuteInPause=findViewById(R.id.mute_in_pause_window);
		btxMuteInPause.set_Button_off_Drawable(R.drawable.sound_off);
		btxMuteInPause.set_Button_on_Drawable(R.drawable.sound_on);
		// ミュートボタンを押したときの処理
		btxMuteInPause.setOnTouchListener(muteButtonInPauseWindowTouchListener); 
		// The mute button shows its off image when both sounds are muted, or when both volumes are
		// zero.
		if((getIniIsMusicMute()&&getIniIsSoundMute())||((getIniSound()==0)&&(getIniMusic()==0))){
			btxMuteInPause.showOffImage();
		}else{
			btxMuteInPause.showOnImage();
		}
		
		findViewById(R.id.ibCodeOption1_InGameView).setOnTouchListener(codeOption1ButtonListener);
		findViewById(R.id.ibCodeOption2_InGameView).setOnTouchListener(codeOption2ButtonListener);
		findViewById(R.id.ibCodeOption3_InGameView).setOnTouchListener(codeOption3ButtonListener);
		findViewById(R.id.ibCodeOption4_InGameView).setOnTouchListener(codeOption4ButtonListener);
		findViewById(R.id.ibCodeOption5_InGameView).setOnTouchListener(codeOption5ButtonListener);
		findViewById(R.id.ibCodeSelectCancel_InGameView).setOnTouchListener(cancelButtonListener);
		findViewById(R.id.ibCodeSleStart_InGameView).setOnTouchListener(startButtonListener);
		
		
		long lSeed;
		// A missing type extra means a single game seeded from the clock. A multi game with no
		// seed extra also falls back to the clock.
		int iType=this.getIntent().getIntExtra("type",Game.TYPE_SINGLE);
		if(iType==Game.TYPE_SINGLE){
			lSeed=System.currentTimeMillis();
		}else lSeed=this.getIntent().getLongExtra("seed",System.currentTimeMillis());
		gameView.init(getBaseContext(),new Game(lSeed,iType));
		
		_refresh = new RefreshHandler(gameView,this);
		
		
		// 构造声音管理对象
		if (PersistentState.soundEffect==null)PersistentState.soundEffect=new SoundEffect(this.getApplicationContext());
		
		// Creates the shared effect player once per process, then releases its pool before this
		// theme's sounds are loaded into it.
		PersistentState.soundEffect.releasePool();
		
		LinearLayout lltBackground=findViewById(R.id.lltBackground);
		if(PersistentState.THEME_MAIN==this.getIniTheme()){
			lltBackground.setBackgroundResource(R.drawable.ana_play);

			PersistentState.soundEffect.loadSound(R.raw.ana_btap, SoundEffect.BUTTON_TAP);
			for(int i=0;i<20;i++){
				// Each of the 20 mass sounds is loaded under its own index, 0 to 19, as the key.
				PersistentState.soundEffect.loadSound(SoundEffect.ANA_MASS_SOUND_ID[i], i);
			}
			PersistentState.soundEffect.loadSound(R.raw.ana_cardtap, SoundEffect.CARD_TAP);
	        PersistentState.soundEffect.loadSound(R.raw.ana_end1, SoundEffect.END1);
	        PersistentState.soundEffect.loadSound(R.raw.ana_end2, SoundEffect.END2);
	        PersistentState.soundEffect.loadSound(R.raw.ana_end3, SoundEffect.END3);
	        
	        //构造音乐。播放音乐
			if((System.currentTimeMillis()%2)==1)PersistentState.soundMusic = new SoundMusic (this.getApplicationContext(),R.raw.ana_1);
			else PersistentState.soundMusic = new SoundMusic (this.getApplicationContext(),R.raw.ana_2);
		}else{
			lltBackground.setBackgroundResource(R.drawable.mori_play);
						
			// 载入声音文件
			PersistentState.soundEffect.loadSound(R.raw.mori_btap, SoundEffect.BUTTON_TAP);
	        //加载不同的卡片音效
			for(int i=0;i<20;i++){
				PersistentState.soundEffect.loadSound(SoundEffect.MORI_MASS_SOUND_ID[i], i);
			}
	        PersistentState.soundEffect.loadSound(R.raw.mori_cardtap, SoundEffect.CARD_TAP);
	        PersistentState.soundEffect.loadSound(R.raw.mori_ending1, SoundEffect.END1);
	        PersistentState.soundEffect.loadSound(R.raw.mori_ending2, SoundEffect.END2);
	        PersistentState.soundEffect.loadSound(R.raw.mori_ending3, SoundEffect.END3);
	        
	        // Picks one of two music tracks by the parity of the current time in milliseconds: an
	        // odd value gives the first track.
	        if((System.currentTimeMillis()%2)==1)PersistentState.soundMusic = new SoundMusic (this.getApplicationContext(),R.raw.mori_1);
			else PersistentState.soundMusic = new SoundMusic (this.getApplicationContext(),R.raw.mori_2);
		}

		// Music starts here. onStart and onResume only play it when loading is not in progress.
		PersistentState.soundMusic.play(getIniIsMusicMute(),getIniMusic(),true);
		
		blIsFirstSleepAfterGameOver=true;
		
		// prepare ad mob
    	// create the adView
        adView = new AdView(this, AdSize.BANNER, getString(R.string.MY_AD_UNIT_ID));

        // add adview to the lltAdMobInGameView
        adLayout=findViewById(R.id.lltAdMobInGameView);
        // The banner is added now. setGameOver makes its layout visible once the game ends.
        adLayout.addView(adView);
        // start loading the ad
        adView.loadAd(new AdRequest());
        
	}
	
	/**
	 * Each line of the score file reads playNumber=points=timeMillis=type=cardList, sorted from
	 * highest to lowest score, with at most 10 lines. The file is rewritten only when the score
	 * beats the stored tenth-place score. The new row goes before the first row with a strictly
	 * lower score. Example: scores 90, 70, 50 and a new 60 become 90, 70, 60, 50. A new 70 would
	 * land after the existing 70.
	 */
	public void saveScore(String cardList, int points, int gameType) {
		boolean blIsSaved=false;
		if(points>this.getIniRecordTop10Line()){
			String[] arrRecords=new String[10], arrRowTemp;
			String strRow;
			InputStream inStream=null;
			InputStreamReader insReader;
			BufferedReader bufReader;
			int indTemp=0;
			try{
				inStream=this.openFileInput(PersistentState.SCORE_FILE);
				if(inStream!=null){
					insReader=new InputStreamReader(inStream);
					bufReader=new BufferedReader(insReader);
					// Reading stops after 10 rows have been collected, so the lowest row drops out
					// once a new one is inserted.
					while(((strRow=bufReader.readLine())!=null)&&(indTemp<10)){
						arrRowTemp=strRow.split("=");
						if((!blIsSaved)&&(Integer.valueOf(arrRowTemp[PersistentState.SCORE_INDEX_SCORE])<points)){
							arrRecords[indTemp]=String.valueOf(this.getIniPlayNumber()+1)+"="+String.valueOf(points)+"="+String.valueOf(System.currentTimeMillis())+"="+String.valueOf(gameType)+"="+cardList;
							indTemp++;
							blIsSaved=true;
						}
						if(indTemp<10){
							arrRecords[indTemp]=strRow;
							indTemp++;
						}
					}
					// If no lower score was found and there is room, the new row is added at the
					// end.
					if(!blIsSaved)
						if(indTemp<10)
							arrRecords[indTemp++]=String.valueOf(this.getIniPlayNumber()+1)+"="+String.valueOf(points)+"="+String.valueOf(System.currentTimeMillis())+"="+String.valueOf(gameType)+"="+cardList;
				}else arrRecords[0]="1="+String.valueOf(points)+"="+String.valueOf(System.currentTimeMillis())+"="+String.valueOf(gameType)+"="+cardList;

			}catch(Exception ex){} finally{
				try{
					if(inStream!=null)inStream.close();
				}catch(Exception ex){}
			}
			
			OutputStreamWriter out=null;
			int iRecordNumbers=0,iRecordTop10Line=0;
			try{
				out=new OutputStreamWriter(this.openFileOutput(PersistentState.SCORE_FILE, MODE_PRIVATE));
				// If nothing was read, for example when the file could not be opened, the list
				// holds only the new row, numbered 1.
				if(arrRecords[0]==null)arrRecords[0]="1="+String.valueOf(points)+"="+String.valueOf(System.currentTimeMillis())+"="+String.valueOf(gameType)+"="+cardList;
				// Writing stops at the first null or blank entry. iRecordTop10Line ends up holding
				// the last row written, which is the lowest score.
				for(int i=0;(i<arrRecords.length)&&(arrRecords[i]!=null)&&(!"".equals(arrRecords[i].trim()));i++){
					iRecordNumbers++;
					iRecordTop10Line=Integer.valueOf(arrRecords[i].split("=")[PersistentState.SCORE_INDEX_SCORE]);
					out.write(arrRecords[i]+"\n");
				}
				// With fewer than 10 rows the threshold is 0, so any positive score is saved next
				// time.
				if(iRecordNumbers>=10)this.setIniRecordTop10Line(iRecordTop10Line);
				else setIniRecordTop10Line(0);
			}catch(Exception ex){
				
			}finally{
				try{
					if(out!=null)out.close();
				}catch(Exception ex){}
			}
		}
		// The total score and the play count are updated and saved after every game, whether or
		// not a record was written.
		this.setIniTotalScore(this.getIniTotalScore()+points);
		this.setIniPlayNumber(this.getIniPlayNumber()+1);
		this.saveINI();
	}
	

	/**
	 * Chooses point table and card type images by the inherited isJapanese flag. The card type
	 * image also depends on the theme.
	 */
	public void setDrawImgId(){
		if(isJapanese){
			iDrawPointTable=R.drawable.point_table_jpn;
			iDrawPointTableFin=R.drawable.point_table_jpn_fin;
			if(this.getIniTheme()==PersistentState.THEME_MAIN)iDrawCardType=R.drawable.card_type_ana_jpn;
			else iDrawCardType=R.drawable.card_type_mori_jpn;
		}else{
			iDrawPointTable=R.drawable.point_table_eng;
			iDrawPointTableFin=R.drawable.point_table_eng_fin;
			if(this.getIniTheme()==PersistentState.THEME_MAIN)iDrawCardType=R.drawable.card_type_ana_eng;
			else iDrawCardType=R.drawable.card_type_mori_eng;
		}
	}
	
	public void setGameOverImg(){
		ImageView imvTemp=findViewById(R.id.ivPointTable);
		imvTemp.setImageResource(iDrawPointTableFin);
	}
	
	/**
	 * Hands off to the RefreshHandler built in initControls, so this cannot be called before
	 * initControls.
	 */
	public void startLoopRefresh(int ms){
		_refresh.sleep(ms);
	}
	@Override
    protected void onRestart() {
        super.onRestart();
    }
	@Override
    protected void onStop() {
        super.onStop();
    }
	@Override
    protected void onDestroy() {
        super.onDestroy();
        isCanSleep=false;
        System.gc();  
    }

}
