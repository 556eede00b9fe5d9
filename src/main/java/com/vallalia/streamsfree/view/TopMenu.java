/*
 * Builds the game's top menu: play-mode selection, the multiplayer code picker, settings panels,
 * the score records, and links out to other screens. onCreate either forwards to a game or info
 * screen that is flagged as shown, or it inflates the menu and starts a background thread. Every
 * 200 ms that thread steps an alpha value and posts a message to the handler. The handler's first
 * message runs setDrawImgId and then init to wire up the views, and the next one hides the loading
 * image. Most touch listeners read the visibility of the other panels, so those panels act as
 * modal layers. The limit-over panel (lltAdMobFather) blocks almost every control while it is
 * visible.
 */
package com.vallalia.streamsfree.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallalia.streamsfree.R;
import com.vallalia.streamsfree.StreamsFree;
import com.vallalia.streamsfree.model.Game;
import com.vallalia.streamsfree.model.PersistentState;
import com.vallalia.streamsfree.utile.SoundEffect;
import com.vallalia.streamsfree.utile.SoundMusic;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TopMenu extends BaseActivity {

	/**
	 * Upper and lower bounds of the logo alpha cycle. With steps of 10 every 200 ms, going from
	 * 250 down to 70 takes 18 steps, about 3.6 s, and the climb back takes as long.
	 */
	private static final int ICON_ANIM_ALPHA_TOP = 250;
	private static final int ICON_ANIM_ALPHA_BOTTOM = 70;
	
	/**
	 * Parallel arrays of five entries, filled by Game.initSeed: the code shown on each option
	 * button, and the seed that code stands for.
	 */
	private String[] arrCodeOptions = new String[5];
	private long[] arrSeedOptions = new long[5];
	/**
	 * Index into both option arrays. It starts at the middle entry, 2, and cancel resets it to 2.
	 */
	private int iCodeSelectedIndex =2;
	
	private ImageButton ibTry;
	private ImageButton ibSettingLeft;
	private ImageButton ibSettingRight;

	private LinearLayout lltSettingLeft;
	private LinearLayout lltSettingRight;
	private LinearLayout lltSoundSet;
	private LinearLayout lltPlayMode;
	private LinearLayout lltHowToMulti;
	private LinearLayout lltMultiCodeSelect;
	private LinearLayout lltRecord;
	public LinearLayout lltRecordDetail;
	private LinearLayout lltAdMob;
	private LinearLayout lltAdMobFather;
	
	private ImageButton ibSinglePlay;
	private ImageButton ibMultiPlay;
	private ImageView ivRecord;
	
	private RecordsListView recordListView;
	public RecordsDetailView recordDetailView;
	
	/**
	 * Created in onCreate on the thread that runs onCreate, so handleMessage, and with it all view
	 * work driven by the animation thread, runs on that thread.
	 */
	private Handler mHandler;
	private ImageView imgIconBg;
	/**
	 * Current alpha of the logo background, bounced between ICON_ANIM_ALPHA_BOTTOM and
	 * ICON_ANIM_ALPHA_TOP. iIconAnimBackImgIndex picks the frame from ICON_BACK_ARRAY.
	 */
	private int iIconAnimAlpha;
	private int iIconAnimBackImgIndex;
	private boolean blPlayIconAnim;
	private boolean blAnimAlphaIsDown;
	
	public ImageView imvRecordGameType;	

	/**
	 * Direction flags for the ping-pong level controls. While true, a tap raises the level; at 4
	 * the tap lowers it instead and turns the flag off.
	 */
	public boolean blSoundSetDirectUp = true;
	public boolean blMusicSetDirectUp = true;

	/**
	 * Indexed directly by the stored level 0..4, with index 0 also used for the muted icon. A
	 * level outside 0..4 would overflow these arrays.
	 */
	private static final int[] ICON_SOUND_SET_ARRAY = new int[]
			{R.drawable.mat_sound_off
			,R.drawable.mat_sound1
			,R.drawable.mat_sound2
			,R.drawable.mat_sound3
			,R.drawable.mat_sound4};

	private static final int[] ICON_MUSIC_SET_ARRAY = new int[]
			{R.drawable.music_sound_off
			,R.drawable.music_sound1
			,R.drawable.music_sound2
			,R.drawable.music_sound3
			,R.drawable.music_sound4};


	/**
	 * Five logo frames. The handler advances through them one step per alpha cycle and wraps from
	 * index 4 back to 0.
	 */
	private static final int[] ICON_BACK_ARRAY = new int[]
			{R.drawable.streams_logoback1
			,R.drawable.streams_logoback2
			,R.drawable.streams_logoback3
			,R.drawable.streams_logoback4
			,R.drawable.streams_logoback5};

	/**
	 * Language-specific drawable ids. setDrawImgId assigns them and init applies them, so
	 * setDrawImgId must run first, as the handler does.
	 */
	private int iDrawHowToMulti;
	private int iDrawMultiCodeSelectBack;
	private int iDrawPlayModeBack;
	private int iDrawPlayLimitOverBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the game or info screen reports itself shown, the menu just starts that screen
		// again and finishes. It builds no views, thread or handler.
		if(StreamsFree.isShow) {

			Intent i = new Intent(getBaseContext(), StreamsFree.class);
			startActivity(i);

			finish();
			
		} else if(InfoActivity.isShow) {

			Intent i = new Intent(getBaseContext(),	InfoActivity.class);
			startActivity(i);

			finish();
		} else {
	        // lltLoadingImg is inherited, and it stays visible until the handler's second message
	        // hides it.
	        setContentView(R.layout.top_menu);
			lltLoadingImg = findViewById(R.id.lltLoadingImg);
			
			// 背景アニメーション用のタイマーを起動
			blPlayIconAnim = true;
			// The first frame starts fully at the top alpha, and blAnimAlphaIsDown set below makes
			// the first step go down, to 240.
			iIconAnimAlpha = ICON_ANIM_ALPHA_TOP;
			imgIconBg = findViewById(R.id.imvIconBg);
			iIconAnimBackImgIndex = 0;
			imgIconBg.setImageResource(ICON_BACK_ARRAY[iIconAnimBackImgIndex]);
			imgIconBg.invalidate();
			blAnimAlphaIsDown = true;
			// The loop ends only when onDestroy clears blPlayIconAnim, and the thread then exits
			// after at most one more 200 ms sleep and update. An interrupt is only logged, and the
			// loop carries on.
			Thread thdAnim = new Thread(new Runnable() {
				public void run() {
					while(blPlayIconAnim) {
						try {
							Thread.sleep(200);
							updateAlpha();
						} catch(InterruptedException e) {
							e.printStackTrace();
						}   	
					}
		        }
			});
			thdAnim.start();
			
			// Each message is one animation tick sent by updateAlpha. It also carries the one-time
			// setup, because init runs on the first tick that finds isLoading set.
			mHandler = new Handler() {
				@Override 
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					// After setup isLoading is false, so from the second tick on, this branch
					// hides the loading image if it is still visible.
					if(isLoading) {
						setDrawImgId();
						init();
						isLoading = false;
					} else {
						if(lltLoadingImg.getVisibility() == View.VISIBLE) {
							lltLoadingImg.setVisibility(View.GONE);
						}
					}
					
					// The frame changes only on ticks that see the alpha at its bottom value, so
					// each cycle swaps the image while it is faintest. For example, index 4 wraps
					// to 0.
					if(iIconAnimAlpha == ICON_ANIM_ALPHA_BOTTOM) {
						if(iIconAnimBackImgIndex == 4) {
							iIconAnimBackImgIndex = 0;
						} else {
							iIconAnimBackImgIndex++;
						}
						imgIconBg.setImageResource(ICON_BACK_ARRAY[iIconAnimBackImgIndex]);
					}
						
					// Applies the alpha the thread has just computed, which can be anything from
					// 70 to 250 in steps of 10.
					imgIconBg.setAlpha(iIconAnimAlpha);
				}
				
			};
			
		}
    }
    
	
	/**
	 * Runs once from the handler, after setDrawImgId. changeTheme comes first because it sets the
	 * menu background and starts the theme music and tap sound, which later taps rely on. All
	 * overlay panels start INVISIBLE, and the sound and music icons reflect the saved mute flags
	 * and levels.
	 */
	private void init() {

		changeTheme();

		ibTry = findViewById(R.id.btnTry);	
		ibTry.setOnTouchListener(tryButtonListener);

		ibSettingLeft = findViewById(R.id.btnSettingLeft);
		ibSettingLeft.setBackgroundResource(R.drawable.setting_button);
		ibSettingLeft.setOnTouchListener(leftSettingButtonOnTouchListener);
		lltSettingLeft = findViewById(R.id.lltSettingLeft);
		lltSettingLeft.setVisibility(View.INVISIBLE);

		ibSettingRight = findViewById(R.id.btnSettingRight);
		ibSettingRight.setBackgroundResource(R.drawable.demo_button);
		ibSettingRight.setOnTouchListener(rightSettingButtonOnTouchListener);
		lltSettingRight = findViewById(R.id.lltSettingRight);
		lltSettingRight.setVisibility(View.INVISIBLE);

		lltSoundSet = findViewById(R.id.lltSoundSet);
		lltSoundSet.setVisibility(View.INVISIBLE);
		
		ivRecord = findViewById(R.id.btnRecord);
		ivRecord.setBackgroundResource(R.drawable.records_dispbutton);
		ivRecord.setOnTouchListener(showRecordButtonListener);

		lltAdMobFather = findViewById(R.id.lltAdMobFather);
		lltAdMob = findViewById(R.id.lltAdMob);
		lltAdMob.setBackgroundResource(iDrawPlayLimitOverBack);

		ImageButton imbTemp = findViewById(R.id.btn_closeAdmob);
		imbTemp.setOnTouchListener(closeAdmobButtonListener);

		ImageButton imbTemp1 = findViewById(R.id.btn_gotoBuy);
		imbTemp1.setOnTouchListener(gotoBuyButtonListener);

		lltPlayMode = findViewById(R.id.layPlayMode);
		lltPlayMode.setVisibility(View.INVISIBLE);
		
		ibSinglePlay = findViewById(R.id.ibSinglePlay);
		ibSinglePlay.setOnTouchListener(singlePlayButtonListener);

		ibMultiPlay = findViewById(R.id.ibMultiPlay);
		ibMultiPlay.setOnTouchListener(multiPlayButtonListener);
		
		lltHowToMulti = findViewById(R.id.lltHowToMulti);
		lltHowToMulti.setVisibility(View.INVISIBLE);
		lltHowToMulti.setOnTouchListener(howToMultiWindowListener);
		ImageView imvTemp = findViewById(R.id.imgHowToMulti);
		imvTemp.setImageResource(iDrawHowToMulti);
		
		lltMultiCodeSelect = findViewById(R.id.lltMultiCodeSelect);
		lltMultiCodeSelect.setBackgroundResource(iDrawMultiCodeSelectBack);
		lltMultiCodeSelect.setVisibility(View.INVISIBLE);
		
		lltRecord = findViewById(R.id.lltRecord);
		lltRecord.setVisibility(View.INVISIBLE);

		Button btnTemp0 = findViewById(R.id.ibCodeOption1);
		btnTemp0.setOnTouchListener(codeOption1ButtonListener);

		Button btnTemp1 = findViewById(R.id.ibCodeOption2);
		btnTemp1.setOnTouchListener(codeOption2ButtonListener);

		Button btnTemp2 = findViewById(R.id.ibCodeOption3);
		btnTemp2.setOnTouchListener(codeOption3ButtonListener);

		Button btnTemp3 = findViewById(R.id.ibCodeOption4);
		btnTemp3.setOnTouchListener(codeOption4ButtonListener);

		Button btnTemp4 = findViewById(R.id.ibCodeOption5);
		btnTemp4.setOnTouchListener(codeOption5ButtonListener);

		ImageButton imbTemp2 = findViewById(R.id.ibCodeSelectCancel);
		imbTemp2.setOnTouchListener(cancelButtonListener);

		ImageButton imbTemp3 = findViewById(R.id.ibCodeSleStart);
		imbTemp3.setOnTouchListener(startButtonListener);

		ImageButton imbTemp4 = findViewById(R.id.btn_musicSetting);
		imbTemp4.setOnTouchListener(musicWindowOnOffButtonListener);
		changeMusicSettingButtonImg();
		
		ImageView imvTemp1 = findViewById(R.id.imgMatSound);
		// When muted, the icon shows index 0 whatever the stored level is. Otherwise the level
		// 0..4 picks the icon directly.
		if(getIniIsSoundMute()) {
			imvTemp1.setBackgroundResource(ICON_SOUND_SET_ARRAY[0]);
		} else {
			imvTemp1.setBackgroundResource(ICON_SOUND_SET_ARRAY[getIniSound()]);
		}
		
		imvTemp1.setOnTouchListener(soundLevelSettingButtonListener);

		imvTemp1 = findViewById(R.id.imgMusicSound);
		if(getIniIsMusicMute()) {
			imvTemp1.setBackgroundResource(ICON_MUSIC_SET_ARRAY[0]);
		} else {
			imvTemp1.setBackgroundResource(ICON_MUSIC_SET_ARRAY[getIniMusic()]);
		}
		imvTemp1.setOnTouchListener(musicLevelSettingButtonListener);

		ImageButton imbTemp5 = findViewById(R.id.btn_theme);
		imbTemp5.setOnTouchListener(themeSettingButtonListener);
		// The theme button shows the image for the theme a tap would switch to, the same rule
		// changeTheme applies.
		if(getIniTheme() == PersistentState.THEME_MAIN) {
			imbTemp5.setBackgroundResource(R.drawable.para_mori_button);
		} else {
			imbTemp5.setBackgroundResource(R.drawable.para_ana_button);
		}

		LinearLayout lltTemp = findViewById(R.id.lltPlayModeBack);
		lltTemp.setBackgroundResource(iDrawPlayModeBack);

		ImageButton imbTemp6 = findViewById(R.id.btn_info);
		imbTemp6.setOnTouchListener(showInfoButtonListener);

		ImageButton imbTemp7 = findViewById(R.id.ibCloseScoreList);
		imbTemp7.setOnTouchListener(closeRecordsListButtonListener);

		ImageButton imbTemp8 = findViewById(R.id.ibCloseScoreDetail);
		imbTemp8.setOnTouchListener(closeRecordsDetailButtonListener);

		// The list view gets this activity, and the detail view and lltRecordDetail are public,
		// which lets the list view reach them.
		recordListView = findViewById(R.id.RecordsListView);
		recordListView.setMainActivity(this);
		recordDetailView = findViewById(R.id.RecordsDetailView);

		lltRecordDetail = findViewById(R.id.lltPointsCalDispBase);

		imvRecordGameType = findViewById(R.id.ivRecordsGameType);
		
		ImageButton imbTemp9 = findViewById(R.id.btn_demo);
		imbTemp9.setOnTouchListener(playDemoButtonListener);

		imbTemp5 = findViewById(R.id.btn_twitter);
		imbTemp5.setOnTouchListener(twitterButtonListener);
		
    }

    /**
     * Called from the animation thread. It flips direction at either bound and then moves the
     * alpha 10 toward the other bound. Example: 80 going down becomes 70; on the next call 70
     * flips the direction up and gives 80.
     */
    public void updateAlpha() {
    	// Both bounds are reached exactly, because 250 minus 70 is 180, a whole multiple of the
    	// step of 10.
    	if(iIconAnimAlpha == ICON_ANIM_ALPHA_BOTTOM) {
    		blAnimAlphaIsDown = false;
    	} if(iIconAnimAlpha == ICON_ANIM_ALPHA_TOP) {
    		blAnimAlphaIsDown = true;
    	}
		if(blAnimAlphaIsDown) {
			iIconAnimAlpha -= 10;
		} else {
			iIconAnimAlpha += 10;
		}
		// The alpha change itself happens on this thread, while setAlpha and the frame swap happen
		// in handleMessage.
		mHandler.sendMessage(mHandler.obtainMessage());
    }
    
    /**
     * Toggles the left settings panel on ACTION_DOWN. It returns true only while the records panel
     * is open, consuming the touch there; otherwise it returns false and leaves the event to the
     * button.
     */
    private OnTouchListener leftSettingButtonOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean blRet = false;
			
			// While the limit-over panel is visible, the touch is ignored and left to the view.
			if (lltAdMobFather.getVisibility() == View.VISIBLE) {
				blRet = false;
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// An open records panel makes the settings button inert.
					if (lltRecord.getVisibility() == View.VISIBLE) {
						blRet = true;
					} else {
						leftSetWindowOnOff();
					}
				}
			}
			
			return blRet;
		}
	};

    private OnTouchListener rightSettingButtonOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean blRet = false;

			if (lltAdMobFather.getVisibility() == View.VISIBLE) {
				blRet = false;
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (lltRecord.getVisibility() == View.VISIBLE) {
						blRet = true;
					} else {
						rightSetWindowOnOff();
					}
				}
			}
			
			return blRet;

		}
	};

    /**
     * Toggles the play-mode panel. The code picker, records panel and sound panel block it by
     * consuming the touch. Any open settings panel is slid shut before the play-mode panel
     * appears.
     */
    private OnTouchListener tryButtonListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			boolean ret = false;
			
			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				ret = false;
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// These early returns consume ACTION_DOWN, so the press goes no further while
					// one of these panels is open.
					if(lltSoundSet.getVisibility() == View.VISIBLE) {
						return true;
					}
					
					if(lltRecord.getVisibility() == View.VISIBLE) {
						return true;
					}
					
					if(lltMultiCodeSelect.getVisibility() == View.VISIBLE) {
						return true;
					}
					
					if (lltSettingLeft.getVisibility() == View.VISIBLE) {
						leftSetWindowOnOff();
					}
					
					if (lltSettingRight.getVisibility() == View.VISIBLE) {
						rightSetWindowOnOff();
					}
					
					if(lltPlayMode.getVisibility() == View.VISIBLE) {
						lltPlayMode.setVisibility(View.INVISIBLE);
					} else {
						// Grows the panel from 10% to full size over 200 ms, pivoting on its
						// centre (half its width and height).
						Animation am = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, lltPlayMode.getWidth() / 2, lltPlayMode.getHeight() / 2);
						am.setDuration(200);
						lltPlayMode.setVisibility(View.VISIBLE);
						lltPlayMode.startAnimation(am);
					}
				
				}
			}
				
			return ret;
		}

	};
	
    /**
     * When checkIfCanPlay reports false, the limit-over panel is shown on any touch event, not
     * only ACTION_DOWN. Otherwise, on ACTION_DOWN it plays the tap sound and starts a single game
     * with no seed.
     */
    private OnTouchListener singlePlayButtonListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean ret = false;

			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				ret = false;
				
			} else {
				
				// checkIfCanPlay is inherited and decides whether another game may start.
				if(!checkIfCanPlay()) {
					lltAdMobFather.setVisibility(View.VISIBLE);
					
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						PersistentState.soundEffect.play(getIniIsSoundMute(), getIniSound(), SoundEffect.BUTTON_TAP, 0);
						gotoStreamsView(Game.TYPE_SINGLE, -1L);
					}
				}
			}
				
			return ret;
		}

	};
	
    /**
     * Uses the same play-limit check as single play. On ACTION_DOWN it replaces the play-mode
     * panel with the multiplayer instructions, grown from their centre.
     */
    private OnTouchListener multiPlayButtonListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean ret = false;

			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				ret = false;
			} else {
				if(!checkIfCanPlay()) {
					lltAdMobFather.setVisibility(View.VISIBLE);
					
				} else {
					
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						PersistentState.soundEffect.play(getIniIsSoundMute(), getIniSound(), SoundEffect.BUTTON_TAP, 0);
						
						lltPlayMode.setVisibility(View.INVISIBLE);
						// lltHowToMulti's current size gives the pivot, so if it has never been
						// laid out the pivot is 0,0.
						Animation am = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, lltHowToMulti.getWidth() / 2, lltHowToMulti.getHeight() / 2);
						am.setDuration(200);
						lltHowToMulti.setVisibility(View.VISIBLE);
						lltHowToMulti.startAnimation(am);
					}
				}
			}
				
			return ret;
		}

	};

	/**
	 * A tap on the instructions builds a fresh set of five codes and opens the code picker. The
	 * listener consumes every touch event while the panel is shown, unless the limit-over panel is
	 * visible.
	 */
	private OnTouchListener howToMultiWindowListener = new OnTouchListener() {
	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean blRet = false;
			
			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				blRet = false;				
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

				lltHowToMulti.setVisibility(View.INVISIBLE);

				// initSeed fills arrSeedOptions and arrCodeOptions in place and returns the index
				// to preselect. A new set is drawn each time the instructions are tapped.
				iCodeSelectedIndex = Game.initSeed(arrSeedOptions, arrCodeOptions);

				Button btnTemp0 = findViewById(R.id.ibCodeOption1);
				btnTemp0.setText(arrCodeOptions[0]);

				Button btnTemp1 = findViewById(R.id.ibCodeOption2);
				btnTemp1.setText(arrCodeOptions[1]);

				Button btnTemp2 = findViewById(R.id.ibCodeOption3);
				btnTemp2.setText(arrCodeOptions[2]);

				Button btnTemp3 = findViewById(R.id.ibCodeOption4);
				btnTemp3.setText(arrCodeOptions[3]);

				Button btnTemp4 = findViewById(R.id.ibCodeOption5);
				btnTemp4.setText(arrCodeOptions[4]);
				
				// The answer button first gets the middle code, but setCodeSelectText below
				// overwrites it with the code at the returned index.
				Button btnTemp5 = findViewById(R.id.ibCodeAnswerSlected);
				btnTemp5.setText(arrCodeOptions[2]);

				// Also highlights the preselected option button.
				setCodeSelectText();

				lltHowToMulti.setVisibility(View.INVISIBLE);
				Animation am = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, lltMultiCodeSelect.getWidth() / 2, lltMultiCodeSelect.getHeight() / 2);
				am.setDuration(200);
				lltMultiCodeSelect.setVisibility(View.VISIBLE);
				lltMultiCodeSelect.startAnimation(am);

				// Consuming ACTION_DOWN keeps the rest of this gesture on this panel.
				blRet = true;
			} else {
				blRet = true;				
			}
			
			return blRet;
		}
	};

	/**
	 * Closes the code picker and resets the selection to the middle option, so the next opening
	 * starts from the default until initSeed overrides it.
	 */
	private OnTouchListener cancelButtonListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Matches the field's initial value of 2.
					iCodeSelectedIndex = 2;
					lltMultiCodeSelect.setVisibility(View.INVISIBLE);
				}
			}
				
			return false;
		}

	};
	
	/**
	 * Starts a multiplayer game with the seed at the selected index, so the seed and the code
	 * shown on screen always come from the same slot.
	 */
	private OnTouchListener startButtonListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					PersistentState.soundEffect.play(getIniIsSoundMute(), getIniSound(), SoundEffect.BUTTON_TAP, 0);
					// gotoStreamsView attaches the seed only if it is greater than zero.
					gotoStreamsView(Game.TYPE_MULTI, arrSeedOptions[iCodeSelectedIndex]);
				}
			}
				
			return false;
		}

	};

	/**
	 * The five option listeners differ only in the index they store, 0 to 4, matching the order of
	 * ibCodeOption1..5 in setCodeSelectText.
	 */
	private OnTouchListener codeOption1ButtonListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					iCodeSelectedIndex = 0;

					setCodeSelectText();
				}
			}
				
			return false;
		}

	};
	
	private OnTouchListener codeOption2ButtonListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					iCodeSelectedIndex = 1;
					setCodeSelectText();
				}
			}
				
			return false;
		}

	};
	
	private OnTouchListener codeOption3ButtonListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					iCodeSelectedIndex = 2;
					setCodeSelectText();
				}
			}
				
			return false;
		}

	};
	
	private OnTouchListener codeOption4ButtonListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					iCodeSelectedIndex = 3;
					setCodeSelectText();
				}
			}
				
			return false;
		}

	};
	
	private OnTouchListener codeOption5ButtonListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					iCodeSelectedIndex = 4;
					setCodeSelectText();
				}
			}
				
			return false;
		}

	};
		
	/**
	 * Shows or hides the sound panel on ACTION_DOWN. Closing the left settings panel also hides
	 * it.
	 */
	private OnTouchListener musicWindowOnOffButtonListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
		
			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (lltSoundSet.getVisibility() == View.VISIBLE) {
						lltSoundSet.setVisibility(View.INVISIBLE);
					} else {
						lltSoundSet.setVisibility(View.VISIBLE);
					}
				}
			}
				
			return false;

		}

	};

	/**
	 * Steps the music level in a 0..4 ping-pong. Example: going up, 3 becomes 4; the next tap at 4
	 * gives 3 and turns direction down; going down at 0 gives 1 and turns direction up. Each step
	 * also clears the music mute.
	 */
	private OnTouchListener musicLevelSettingButtonListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// Any level tap unmutes, so the volume applied below uses the new level.
					setIniIsMusicMute(false);
					// The direction flag is checked before the bounds, so a flag that points the
					// wrong way still reverses at 0 or 4.
					if (blMusicSetDirectUp) {
						if (getIniMusic() == 4) {
							setIniMusic(getIniMusic() - 1);
							blMusicSetDirectUp = false;
						} else {
							setIniMusic(getIniMusic() + 1);
						}
					} else {
						if (getIniMusic() == 0) {
							setIniMusic(getIniMusic() + 1);
							blMusicSetDirectUp = true;
						} else {
							setIniMusic(getIniMusic() - 1);
						}
					}
					
				}

				// The save, icon refresh and volume update sit outside the ACTION_DOWN check, so
				// they run for every touch event this listener receives, with the level changed
				// only on the press.
				saveINI();
				
				ImageView imvTemp = findViewById(R.id.imgMusicSound);
				imvTemp.setBackgroundResource(ICON_MUSIC_SET_ARRAY[getIniMusic()]);
				imvTemp.invalidate();
				
				changeMusicSettingButtonImg();
				
				PersistentState.soundMusic.setVolume(getIniIsMusicMute(), getIniMusic());

			}
				
			return false;
		}

	};

	/**
	 * Works like the music control but for sound effects: the same 0..4 ping-pong, it clears the
	 * sound mute, and it saves and refreshes for every event. It sets no volume, because the
	 * effect level is passed to each play call.
	 */
	private OnTouchListener soundLevelSettingButtonListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					setIniIsSoundMute(false);
					if (blSoundSetDirectUp) {
						if (getIniSound() == 4) {
							setIniSound(getIniSound() - 1);
							blSoundSetDirectUp = false;
						} else {
							setIniSound(getIniSound() + 1);
						}
					} else {
						if (getIniSound() == 0) {
							setIniSound(getIniSound() + 1);
							blSoundSetDirectUp = true;
						} else {
							setIniSound(getIniSound() - 1);
						}
					}

				}
				
				saveINI();

				ImageView imvTemp = findViewById(R.id.imgMatSound);
				imvTemp.setBackgroundResource(ICON_SOUND_SET_ARRAY[getIniSound()]);
				imvTemp.invalidate();

				changeMusicSettingButtonImg();

			}

			return false;
		}

	};
	
	/**
	 * Toggles between the two themes, saves the choice, and rebuilds sounds and backgrounds
	 * through changeTheme. The music therefore restarts with the other theme's track.
	 */
	private OnTouchListener themeSettingButtonListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Any value other than THEME_MAIN counts as the second theme and is switched
					// back to THEME_MAIN.
					if(getIniTheme() == PersistentState.THEME_MAIN) {
						setIniTheme(PersistentState.THEME_MORI);
					} else {
						setIniTheme(PersistentState.THEME_MAIN);
					}
					
					saveINI();
					changeTheme();
				}
			}
				
			return false;
		}

	};

	/**
	 * Opens the records panel after reloading the scores from the score file. It consumes the
	 * touch only while the code picker is open, which blocks it there.
	 */
	private OnTouchListener showRecordButtonListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean blRet = false;

			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The code picker has priority. A records panel that is already open is left
					// as it is, without reloading.
					if (lltMultiCodeSelect.getVisibility() == View.VISIBLE) {
						blRet = true;
					} else {
						if (lltRecord.getVisibility() != View.VISIBLE) {
							initRecordsData();
							lltRecord.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
			return blRet;
		}

	};
	
	private OnTouchListener showInfoButtonListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					gotoInfoView();
				}
			}
				
			return false;
		}

	};

	/**
	 * Closes only the detail pane and clears the list's selection. It runs on every touch event
	 * and does not check the limit-over panel.
	 */
	private OnTouchListener closeRecordsDetailButtonListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			lltRecordDetail.setVisibility(View.INVISIBLE);
			recordListView.cancelAllSelect();

			return false;
		}

	};

	/**
	 * Closes the limit-over panel. It does not check that panel's visibility, so it works from
	 * inside it, on any touch event.
	 */
	private OnTouchListener closeAdmobButtonListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			lltAdMobFather.setVisibility(View.INVISIBLE);
			return false;
		}

	};
	
	/**
	 * Opens the store page on ACTION_DOWN only, so one tap opens it once.
	 */
	private OnTouchListener gotoBuyButtonListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Unlike most of the menu's controls, this does not check the limit-over panel, so it
			// stays usable from within that panel.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=com.vallalia.streams"));
				startActivity(i);
			}
		
			return false;
		}

	};

	/**
	 * Hides both the records list and its detail pane, so the detail pane never stays open alone.
	 */
	private OnTouchListener closeRecordsListButtonListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			lltRecord.setVisibility(View.INVISIBLE);
			lltRecordDetail.setVisibility(View.INVISIBLE);
			
			return false;
		}

	};
	
	/**
	 * Opens the demo video page, with a language parameter when isJapanese is set. The listener
	 * consumes every touch event.
	 */
	private OnTouchListener playDemoButtonListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Uri uri;
				if(isJapanese) {
					uri = Uri.parse("http://demo.example/app/youtube.php?l=jpn");
				} else {
					uri = Uri.parse("http://demo.example/app/youtube.php");
				}

				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
				
		    // It returns true even while the limit-over panel is shown, so touches on this button
		    // never pass through.
		    return true;
		}

	};

	/**
	 * Opens a social profile page in a browser on ACTION_DOWN. It consumes touches only while the
	 * limit-over panel is visible.
	 */
	private OnTouchListener twitterButtonListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean blRet = false;
			
			if(lltAdMobFather.getVisibility() == View.VISIBLE) {
				// Do nothing.
				blRet = true;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

				Uri uri = Uri.parse("http://twitter.com/example_studio");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
							
			return blRet;
		}

	};
	
	/**
	 * While the menu is still loading, every key is consumed and nothing happens. After loading,
	 * Back and Menu ask before quitting. The Home key, if it is delivered, ends the process at
	 * once, and other keys are passed on by returning false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean blRet = true;

		// isLoading is cleared by the handler's first tick, so keys pressed in the first 200 ms
		// are ignored.
		if(!isLoading) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)) {
				showAskQuit();
			} else {
				// killProcess ends the whole app's process without the activity's normal finish.
				if(keyCode == KeyEvent.KEYCODE_HOME) {
					android.os.Process. killProcess(android.os.Process.myPid());
				}
				blRet = false;
			}
		}

		return blRet;
	}

	/**
	 * Slides the left settings panel by its own height: out downward when closing, up into place
	 * when opening. Both slides run over 200 ms at a linear rate.
	 */
	private void leftSetWindowOnOff() {
		if(lltSettingLeft.getVisibility() == View.VISIBLE) {

			// Closing the left panel also closes the sound panel and saves settings, so level
			// changes are stored even if no other save ran.
			lltSoundSet.setVisibility(View.INVISIBLE);
			
			// 設定保存
			saveINI();
			// The close slide runs from the current position to one panel height down, and the
			// view is then set INVISIBLE.
			Animation anm = new TranslateAnimation(0,0,0,lltSettingLeft.getHeight());
			anm.setInterpolator(new LinearInterpolator());
			anm.setDuration(200);
			lltSettingLeft.startAnimation(anm);
			lltSettingLeft.setVisibility(View.INVISIBLE);
		} else {
			lltSettingLeft.setVisibility(View.VISIBLE);
			// The opening slide starts one panel height below and ends at the laid-out position.
			Animation anm = new TranslateAnimation(0,0,lltSettingLeft.getHeight(),0);
			anm.setInterpolator(new LinearInterpolator());
			anm.setDuration(200);
			lltSettingLeft.startAnimation(anm);
		}
	}
	
	/**
	 * Same slide as the left panel, without the sound panel and without saving.
	 */
	private void rightSetWindowOnOff() {

		if(lltSettingRight.getVisibility() == View.VISIBLE) {
			Animation anm = new TranslateAnimation(0,0,0,lltSettingRight.getHeight());
			anm.setInterpolator(new LinearInterpolator());
			anm.setDuration(200);
			lltSettingRight.startAnimation(anm);
			lltSettingRight.setVisibility(View.INVISIBLE);
		} else {
			lltSettingRight.setVisibility(View.VISIBLE);
			Animation anm = new TranslateAnimation(0,0,lltSettingRight.getHeight(),0);
			anm.setInterpolator(new LinearInterpolator());
			anm.setDuration(200);
			lltSettingRight.startAnimation(anm);
		}
	}
	
	/**
	 * Loads the ten score rows from the app's private score file and hands them, with the stored
	 * total score and play count, to the list view. Rows the file lacks are padded with the
	 * default row "0=0=0=0", four zero fields separated by '='.
	 */
	private void initRecordsData() {

		RecordsListView rlvTemp = findViewById(R.id.RecordsListView);

		InputStream inStream = null;
		String[] arrRecords = new String[10];
		try {
			inStream = openFileInput(PersistentState.SCORE_FILE);

			if (inStream != null) {
				String strRow = "";
				InputStreamReader insReader = new InputStreamReader(inStream);
				BufferedReader bufReader = new BufferedReader(insReader);

				int indTemp = 0;
				// Each line fills the next slot in file order. The array holds ten rows, so the
				// file is expected to hold at most ten lines.
				while ((strRow = bufReader.readLine()) != null) {
					arrRecords[indTemp] = strRow;
					indTemp++;
				}
				// Example: a file with 3 lines fills slots 0..2 and pads slots 3..9.
				for(int i = indTemp; i < 10; i++) {
					arrRecords[i] = "0=0=0=0";
				}
			}else {
				for(int i = 0; i < 10; i++) {
					arrRecords[i] = "0=0=0=0";
				}
			}

		} catch (FileNotFoundException e) {
			// A missing file, as before any game has been saved, gives ten default rows.
			for(int i = 0; i < 10; i++) {
				arrRecords[i] = "0=0=0=0";
			}

		} catch (Exception e) {
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception e) {
			}
		}

		// Each call reads the file again, so the list shows scores saved since the last opening.
		rlvTemp.setData(arrRecords, getIniTotalScore(), getIniPlayNumber());
	}
	
	/**
	 * Applies the stored theme. It stops the current music and sets the menu background and the
	 * theme button image. It makes a new music player for the theme's track, creates the shared
	 * effect player if it does not exist yet, reloads its tap sound, and then starts the music
	 * with the stored mute flag and level.
	 */
	private void changeTheme() {
		
		// soundMusic is shared static state, so the track started by an earlier menu or theme is
		// stopped before it is replaced.
		if(PersistentState.soundMusic != null) {
			PersistentState.soundMusic.stop();
		}
		
		LinearLayout lltMainMenu = findViewById(R.id.layMainMenu);
		ImageButton imbTemp = findViewById(R.id.btn_theme);
		if(PersistentState.THEME_MAIN == getIniTheme()) {

			lltMainMenu.setBackgroundResource(R.drawable.ana_top);
			imbTemp.setBackgroundResource(R.drawable.para_mori_button);
			
			PersistentState.soundMusic = new SoundMusic(getApplicationContext(), R.raw.ana_open);
			// The effect player is created once and reused. releasePool clears the previous
			// theme's sound before the new tap sound is loaded under the same BUTTON_TAP slot.
			if(PersistentState.soundEffect == null) {
				PersistentState.soundEffect = new SoundEffect(getApplicationContext());
			}
			PersistentState.soundEffect.releasePool();
			PersistentState.soundEffect.loadSound(R.raw.ana_btap, SoundEffect.BUTTON_TAP);
			
		} else {

			lltMainMenu.setBackgroundResource(R.drawable.mori_top);
			imbTemp.setBackgroundResource(R.drawable.para_ana_button);

			PersistentState.soundMusic = new SoundMusic(getApplicationContext(), R.raw.mori_open);
			if(PersistentState.soundEffect == null) {
				PersistentState.soundEffect = new SoundEffect(getApplicationContext());
			}
			PersistentState.soundEffect.releasePool();
			PersistentState.soundEffect.loadSound(R.raw.mori_btap, SoundEffect.BUTTON_TAP);
		}
		
		// The music starts whether or not init has finished, because init calls this method first.
		PersistentState.soundMusic.play(getIniIsMusicMute(), getIniMusic(), true);
		
	}
	
	/**
	 * Shows the "off" speaker icon when both channels are muted or both levels are 0. Example:
	 * sound muted but music at level 2 shows "on".
	 */
	private void changeMusicSettingButtonImg() {
		ImageButton imbTemp = findViewById(R.id.btn_musicSetting);
		// A muted channel whose stored level is above zero still counts as on, unless the other
		// channel is muted too.
		if((getIniIsSoundMute() && getIniIsMusicMute()) || (getIniMusic() == 0 && getIniSound() == 0)) {
			imbTemp.setBackgroundResource(R.drawable.sound_off);
		} else {
			imbTemp.setBackgroundResource(R.drawable.sound_on);
		}
	}
	
	/**
	 * YES ends the whole process rather than finishing the activity. NO just dismisses the dialog.
	 */
	public void showAskQuit() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Exit Game");
        ad.setMessage("Do you want to exit game?");

	    ad.setPositiveButton("YES", new DialogInterface.OnClickListener() {
	        @Override
		    public void onClick(DialogInterface dialog, int which) {
				android.os.Process. killProcess(android.os.Process.myPid());
	        }
		});
	    ad.setNegativeButton("NO", new DialogInterface.OnClickListener() {
		    @Override
	        public void onClick(DialogInterface dialog, int which) {
		    	// Do nothing.
		    }
		});
	    ad.show();
	}

	/**
	 * Copies the selected code into the answer button and gives only the option at
	 * iCodeSelectedIndex the pressed background. The id order here must match the indices the
	 * option listeners store.
	 */
	private void setCodeSelectText() {
		
		int[] arrButtonId = {
				R.id.ibCodeOption1
				,R.id.ibCodeOption2
				,R.id.ibCodeOption3
				,R.id.ibCodeOption4
				,R.id.ibCodeOption5};

		Button ibTemp = findViewById(R.id.ibCodeAnswerSlected);
		ibTemp.setText(arrCodeOptions[iCodeSelectedIndex]);

		for(int i=0; i<5; i++) {
			Button ibTemp0 = findViewById(arrButtonId[i]);
			if(i == iCodeSelectedIndex) {
				ibTemp0.setBackgroundResource(R.drawable.codedisp_back_push);
			} else {
				ibTemp0.setBackgroundResource(R.drawable.codedisp_back);
			}			
		}
	}

	/**
	 * Starts the game screen with the play type and, when given, the seed, then finishes the menu
	 * so Back from the game does not return to it.
	 */
	public void gotoStreamsView(int iType, long lSeed) {

		Intent i = new Intent(getBaseContext(),	StreamsFree.class);

		i.putExtra("type", iType);
		// Single play passes -1, so no "seed" extra is added; only a positive multiplayer seed is
		// sent.
		if (lSeed > 0) {
			i.putExtra("seed", lSeed);
		}

		startActivity(i);

		// Finishing here also ends the animation loop, through onDestroy.
		finish();
		
	}

	public void gotoInfoView() {
		Intent i = new Intent(getBaseContext(),	InfoActivity.class);
		startActivity(i);

		finish();
	}
	
	// 言語に応じた画像IDの設定
	private void setDrawImgId() {
		
		// isJapanese is inherited. Any other language falls back to the English images.
		if(isJapanese) {
			iDrawHowToMulti = R.drawable.howtomulti_jpn;
			iDrawMultiCodeSelectBack = R.drawable.multi_codeselect_back_jpn;
			iDrawPlayModeBack = R.drawable.play_mode_back_jpn;
			iDrawPlayLimitOverBack = R.drawable.limit_over_jpn;
		} else {
			iDrawHowToMulti = R.drawable.howtomulti_eng;
			iDrawMultiCodeSelectBack = R.drawable.multi_codeselect_back_eng;
			iDrawPlayModeBack = R.drawable.play_mode_back_eng;
			iDrawPlayLimitOverBack = R.drawable.limit_over_eng;
		}
	}


	/**
	 * onStart and onResume both restart the shared music, if there is any, with the current mute
	 * flag and level. This undoes the pause in onPause.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(PersistentState.soundMusic != null) {
			PersistentState.soundMusic.play(getIniIsMusicMute(), getIniMusic(), true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(PersistentState.soundMusic != null) {
			PersistentState.soundMusic.play(getIniIsMusicMute(), getIniMusic(), true);
		}
	}

	/**
	 * Pausing keeps the player, so onResume can continue the same track.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(PersistentState.soundMusic != null) {
			PersistentState.soundMusic.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the background loop; otherwise it would keep posting ticks after
		// the activity is gone.
		blPlayIconAnim = false;
		System.gc();
	}
}
