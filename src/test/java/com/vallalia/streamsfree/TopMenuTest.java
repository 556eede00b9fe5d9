/*
 * Robolectric tests of TopMenu, the launcher screen: start-up with its theme, looping music and
 * cycling logo, the single and multiplayer starts, the two free plays a day kept in the
 * preferences in a form that must decrypt, the records list and its averages, the theme and sound
 * settings, the link buttons and the exit dialog. Each test opens the menu through Host.startMenu
 * and tearDown closes it, which ends the logo thread before the next test.
 */
package com.vallalia.streamsfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.vallalia.streamsfree.model.ButtonSprite;
import com.vallalia.streamsfree.model.PersistentState;
import com.vallalia.streamsfree.utile.MyRand;
import com.vallalia.streamsfree.view.BaseActivity;
import com.vallalia.streamsfree.view.InfoActivity;
import com.vallalia.streamsfree.view.RecordsListView;
import com.vallalia.streamsfree.view.TopMenu;

import java.text.DecimalFormat;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class TopMenuTest {
	/**
	 * The default locale at construction, restored after each test because one test switches to
	 * Japanese.
	 */
	private final Locale locale = Locale.getDefault();
	private ActivityController<TopMenu> controller;
	private TopMenu menu;

	/** The code that Game.initSeed shows for a seed. */
	static String codeOf(long seed) {
		// Four digits with leading zeros, so a value of 7 gives 0007 and every code has four
		// characters.
		return new DecimalFormat("0000").format(new MyRand(seed).next(0, 10000));
	}

	private static int resId(android.graphics.drawable.Drawable d) {
		// The resource id Robolectric recorded for the drawable it created.
		return shadowOf(d).getCreatedFromResId();
	}

	private View view(int id) {
		return menu.findViewById(id);
	}

	private void tap(int id) {
		Host.tap(view(id));
	}

	private Intent started() {
		return shadowOf(menu).getNextStartedActivity();
	}

	private static MediaPlayer music() throws Exception {
		// The MediaPlayer held in the private player field of the shared music object.
		return (MediaPlayer) Host.field(PersistentState.soundMusic, "player");
	}

	@Before
	public void setUp() throws Exception {
		Host.freshProcess();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		// Runs even when a test fails, so the locale and the menu are always put back.
		close();
	}

	private void open() throws Exception {
		controller = Host.startMenu();
		menu = controller.get();
	}

	/** Leaves the menu, which ends its logo thread. */
	private void close() {
		// controller is cleared so a test that already closed the menu is not closed twice.
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	@Test
	public void startsWithItsMenuThemeMusicAndCyclingLogo() throws Exception {
		open();
		assertEquals(View.GONE, view(R.id.lltLoadingImg).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.layPlayMode).getVisibility());
		assertEquals(R.drawable.ana_top, resId(view(R.id.layMainMenu).getBackground()));
		// The menu music plays and loops; setting other music ends the previous player, as its END
		// state shows.
		assertTrue(music().isPlaying());
		assertTrue(music().isLooping());
		MediaPlayer menuMusic = music();
		PersistentState.soundMusic.setMusic(menu, R.raw.mori_open);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(menuMusic).getState());
		ImageView logo = (ImageView) view(R.id.imvIconBg);
		assertEquals(R.drawable.streams_logoback1, resId(logo.getDrawable()));
		// the fade reaches its faintest after 18 ticks of 200 ms, where the next image comes in
		long end = System.currentTimeMillis() + 6000;
		while (resId(logo.getDrawable()) == R.drawable.streams_logoback1 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(R.drawable.streams_logoback2, resId(logo.getDrawable()));
	}

	@Test
	public void singlePlayStartsTheGameOfType1() throws Exception {
		open();
		// Try opens the play-mode panel; single play then starts the game with type 1 and no seed,
		// finishes the menu and plays the tap sound once.
		tap(R.id.btnTry);
		assertEquals(View.VISIBLE, view(R.id.layPlayMode).getVisibility());
		tap(R.id.ibSinglePlay);
		Intent game = started();
		assertEquals(StreamsFree.class.getName(), game.getComponent().getClassName());
		assertEquals(1, game.getIntExtra("type", 0));
		assertFalse(game.hasExtra("seed"));
		assertTrue(menu.isFinishing());
		assertEquals(1, shadowOf(Host.effectPool()).getResourcePlaybacks(R.raw.ana_btap).size());
	}

	@Test
	public void multiplayerCodeIsPickedFromFiveCodes() throws Exception {
		open();
		tap(R.id.btnTry);
		// Multiplayer first shows the how-to panel, and a tap on it opens the code picker.
		tap(R.id.ibMultiPlay);
		assertEquals(View.VISIBLE, view(R.id.lltHowToMulti).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.layPlayMode).getVisibility());
		tap(R.id.lltHowToMulti);
		assertEquals(View.INVISIBLE, view(R.id.lltHowToMulti).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.lltMultiCodeSelect).getVisibility());
		int[] options = {R.id.ibCodeOption1, R.id.ibCodeOption2, R.id.ibCodeOption3, R.id.ibCodeOption4, R.id.ibCodeOption5};
		for (int id : options) {
			assertTrue(((Button) view(id)).getText().toString().matches("\\d{4}"));
		}
		Button answer = (Button) view(R.id.ibCodeAnswerSlected);
		// The third of the five codes is selected at first, matching the index 2 that initSeed
		// returns.
		assertEquals(((Button) view(options[2])).getText(), answer.getText());
		assertEquals(R.drawable.codedisp_back_push, resId(view(options[2]).getBackground()));

		// Picking the fifth moves the answer text and the pressed background to it.
		tap(options[4]);
		assertEquals(((Button) view(options[4])).getText(), answer.getText());
		assertEquals(R.drawable.codedisp_back_push, resId(view(options[4]).getBackground()));
		assertEquals(R.drawable.codedisp_back, resId(view(options[2]).getBackground()));
		// Cancel closes the picker without starting anything.
		tap(R.id.ibCodeSelectCancel);
		assertEquals(View.INVISIBLE, view(R.id.lltMultiCodeSelect).getVisibility());
		assertNull(started());

		tap(R.id.btnTry);
		tap(R.id.ibMultiPlay);
		tap(R.id.lltHowToMulti);
		tap(options[0]);
		String code = ((Button) view(options[0])).getText().toString();
		// Start passes a type 2 seed whose four-digit code is the one picked.
		tap(R.id.ibCodeSleStart);
		Intent game = started();
		assertEquals(2, game.getIntExtra("type", 0));
		assertEquals(code, codeOf(game.getLongExtra("seed", 0)));
	}

	@Test
	public void twoFinishedGamesADayThenTheLimitPanel() throws Exception {
		for (int i = 0; i < 2; i++) {
			open();
			tap(R.id.btnTry);
			tap(R.id.ibSinglePlay);
			// The game is started from the intent the menu produced.
			StreamsFree game = Host.startGame(started()).get();
			Host.playGame(game);
			Host.touchPlate(game, "btsGoHome");
			assertEquals(TopMenu.class.getName(), started().getComponent().getClassName());
			close();
		}
		SharedPreferences pref = menu.getSharedPreferences("streams_ini", Context.MODE_PRIVATE);
		// The stored count is not the plain number; as the default is 2, a missing key would fail
		// this check too.
		assertNotEquals("2", pref.getString("L_F_P_T", "2"));
		// a menu started again reads the count back from the preferences
		Host.freshProcess();
		open();
		tap(R.id.btnTry);
		tap(R.id.ibSinglePlay);
		// With both free plays used, single play starts nothing and shows the limit panel.
		assertNull(started());
		assertEquals(View.VISIBLE, view(R.id.lltAdMobFather).getVisibility());
		// while the panel shows, the other buttons do nothing
		tap(R.id.btnRecord);
		assertEquals(View.INVISIBLE, view(R.id.lltRecord).getVisibility());
		tap(R.id.btn_closeAdmob);
		assertEquals(View.INVISIBLE, view(R.id.lltAdMobFather).getVisibility());
		// After the panel is closed, multiplayer shows it again instead of the how-to panel.
		tap(R.id.ibMultiPlay);
		assertEquals(View.VISIBLE, view(R.id.lltAdMobFather).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.lltHowToMulti).getVisibility());
		// The buy button opens one view intent and nothing else.
		tap(R.id.btn_gotoBuy);
		Intent buy = started();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("market://details?id=com.vallalia.streams", buy.getDataString());
		assertNull(started());
	}

	@Test
	public void checkIfCanPlayCountsTwoPlaysADay() throws Exception {
		open();
		int today = BaseActivity.getTodayDateWithInt();
		// Each case is date, count, expected: an earlier date allows play whatever the count, a
		// later date blocks it, and today allows play below 2.
		int[][] cases = {{today - 1, 5, 1}, {today + 1, 0, 0}, {today, 0, 1}, {today, 1, 1}, {today, 2, 0}};
		for (int[] c : cases) {
			BaseActivity.setIniLastPlayDate(c[0]);
			BaseActivity.setIniLastPlayTimes(c[1]);
			assertEquals(c[0] + "/" + c[1], c[2] == 1, BaseActivity.checkIfCanPlay());
		}
		BaseActivity.setIniLastPlayDate(today - 1);
		BaseActivity.setIniLastPlayTimes(2);
		// addPlayTimes on an earlier date starts today's count at 1, and a second call raises it
		// to 2.
		menu.addPlayTimes();
		assertEquals(today, BaseActivity.getIniLastFreePlayDate());
		assertEquals(1, BaseActivity.getIniLastFreePlayTimes());
		menu.addPlayTimes();
		assertEquals(2, BaseActivity.getIniLastFreePlayTimes());
		// a stored value that does not decrypt reads as -1
		close();
		menu.getSharedPreferences("streams_ini", Context.MODE_PRIVATE).edit()
				.putString("L_F_P_D", "zz").putString("L_F_P_T", "zz").commit();
		open();
		// -1 is below the limit, so play is allowed.
		assertEquals(-1, BaseActivity.getIniLastFreePlayTimes());
		assertTrue(BaseActivity.checkIfCanPlay());
	}

	/**
	 * Opens a single-play game only to call saveScore, then leaves by Back and Go Home, which
	 * clears StreamsFree.isShow; otherwise the menu opened next would send the player straight
	 * back to the game.
	 */
	private StreamsFree saveScores(int[][] scores) {
		StreamsFree game = Host.startGame(Host.gameIntent(1, 0)).get();
		for (int[] s : scores) {
			game.saveScore("1,2,3/4,5", s[0], s[1]);
		}
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.tap(game.findViewById(R.id.go_home_in_pause_window));
		return game;
	}

	@Test
	public void recordsShowTheSavedGamesAndADetail() throws Exception {
		saveScores(new int[][] {{40, 2}, {12, 1}, {0, 1}});
		open();
		tap(R.id.btnRecord);
		assertEquals(View.VISIBLE, view(R.id.lltRecord).getVisibility());
		RecordsListView list = (RecordsListView) view(R.id.RecordsListView);
		// The best is 40, the ten-game average 26.0 is (40 + 12) / 2 over the kept rows, and the
		// overall 17.3 is 52 points over 3 plays.
		assertEquals(40, Host.field(list, "iMaxPoint"));
		assertEquals("26.0", Host.field(list, "strAvg10"));
		assertEquals("17.3", Host.field(list, "strAvgTotal"));
		assertEquals(3, Host.field(list, "iPlayTimes"));
		// A best of 40 shows the good-job word, and the 0-point game leaves row 2 in the empty
		// form.
		assertSame(Host.field(list, "bmpGoodJob"), Host.field(list, "bmpScoreLevel"));
		String[] rows = (String[]) Host.field(list, "arrStringData");
		assertTrue(rows[0].startsWith("1=40="));
		assertEquals("0=0=0=0", rows[2]);

		ButtonSprite[] detail = (ButtonSprite[]) Host.field(list, "arrStatsButton");
		// Tapping each row's detail button opens the detail panel; the game-type icon shows for
		// the type 2 row only.
		for (int row = 0; row < 2; row++) {
			Rect r = detail[row].frame;
			long now = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
			assertEquals(View.VISIBLE, view(R.id.lltPointsCalDispBase).getVisibility());
			assertEquals(row == 0 ? View.VISIBLE : View.INVISIBLE, view(R.id.ivRecordsGameType).getVisibility());
		}
		tap(R.id.ibCloseScoreDetail);
		assertEquals(View.INVISIBLE, view(R.id.lltPointsCalDispBase).getVisibility());
		tap(R.id.ibCloseScoreList);
		assertEquals(View.INVISIBLE, view(R.id.lltRecord).getVisibility());
	}

	@Test
	public void recordsSetDataAveragesAndLevelWords() throws Exception {
		open();
		tap(R.id.btnRecord);
		RecordsListView list = (RecordsListView) view(R.id.RecordsListView);
		// With no saved games every row is empty, both averages read 0 and the level word is the
		// good-luck one.
		assertEquals("0=0=0=0", ((String[]) Host.field(list, "arrStringData"))[9]);
		assertEquals("0", Host.field(list, "strAvg10"));
		assertEquals("0", Host.field(list, "strAvgTotal"));
		assertSame(Host.field(list, "bmpGoodLuck"), Host.field(list, "bmpScoreLevel"));
		// Row 0's best picks the word: below 30, 30 to 49, 50 to 99, 100 to 150, and above 150
		// each give the next image.
		int[] best = {29, 30, 49, 50, 99, 100, 150, 151};
		String[] word = {"bmpNTB", "bmpGoodJob", "bmpGoodJob", "bmpGreat", "bmpGreat", "bmpBravo", "bmpBravo", "bmpJesus"};
		for (int i = 0; i < best.length; i++) {
			String[] rows = new String[10];
			rows[0] = "1=" + best[i] + "=5=1=1";
			rows[1] = "2=10=6=1=1";
			for (int k = 2; k < 10; k++) {
				rows[k] = "0=0=0=0";
			}
			// setData takes the rows, the total score and the play count; the last case gives (151
			// + 10) / 2 = 80.5 and 100 / 3 = 33.3.
			list.setData(rows, 100, 3);
			assertSame(word[i], Host.field(list, word[i]), Host.field(list, "bmpScoreLevel"));
		}
		assertEquals("80.5", Host.field(list, "strAvg10"));
		assertEquals("33.3", Host.field(list, "strAvgTotal"));
	}

	@Test
	public void settingsThemeSoundLevelsAndLinks() throws Exception {
		open();
		tap(R.id.btnSettingLeft);
		assertEquals(View.VISIBLE, view(R.id.lltSettingLeft).getVisibility());
		MediaPlayer anaMusic = music();
		// The theme button switches to theme 1: new background, button image and music player,
		// with THEME saved.
		tap(R.id.btn_theme);
		assertEquals(1, BaseActivity.getIniTheme());
		assertEquals(R.drawable.mori_top, resId(view(R.id.layMainMenu).getBackground()));
		assertEquals(R.drawable.para_ana_button, resId(view(R.id.btn_theme).getBackground()));
		assertNotSame(anaMusic, music());
		assertTrue(music().isPlaying());
		SharedPreferences pref = menu.getSharedPreferences("streams_ini", Context.MODE_PRIVATE);
		assertEquals(1, pref.getInt("THEME", 0));

		tap(R.id.btn_musicSetting);
		assertEquals(View.VISIBLE, view(R.id.lltSoundSet).getVisibility());
		// Each tap steps a level by one, rising to 4, falling to 0 and rising again, and the music
		// volume follows at level / 4.
		int[] levels = {3, 4, 3, 2, 1, 0, 1};
		for (int level : levels) {
			tap(R.id.imgMatSound);
			tap(R.id.imgMusicSound);
			assertEquals(level, BaseActivity.getIniSound());
			assertEquals(level, BaseActivity.getIniMusic());
			assertEquals(level / 4f, shadowOf(music()).getLeftVolume(), 0.001f);
		}
		// Ending at level 1 shows the level-1 images and saves 1 for both.
		assertEquals(R.drawable.mat_sound1, resId(view(R.id.imgMatSound).getBackground()));
		assertEquals(R.drawable.music_sound1, resId(view(R.id.imgMusicSound).getBackground()));
		assertEquals(1, pref.getInt("SOUND", 0));
		assertEquals(1, pref.getInt("MUSIC", 0));
		// Closing the left settings also hides the sound panel.
		tap(R.id.btnSettingLeft);
		assertEquals(View.INVISIBLE, view(R.id.lltSettingLeft).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.lltSoundSet).getVisibility());
		tap(R.id.btnTry);
		tap(R.id.ibSinglePlay);
		// Button taps now play the new theme's own tap sound.
		assertEquals(1, shadowOf(Host.effectPool()).getResourcePlaybacks(R.raw.mori_btap).size());
	}

	@Test
	public void rightPanelLinksAndInfo() throws Exception {
		// Under the Japanese locale the demo link carries that locale's language code.
		Locale.setDefault(Locale.JAPAN);
		open();
		tap(R.id.btnSettingRight);
		assertEquals(View.VISIBLE, view(R.id.lltSettingRight).getVisibility());
		tap(R.id.btn_demo);
		assertEquals("http://demo.example/app/youtube.php?l=jpn", started().getDataString());
		assertNull(started());
		tap(R.id.btn_twitter);
		Intent twitter = started();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("http://twitter.com/example_studio", twitter.getDataString());
		assertNull(started());
		tap(R.id.btn_info);
		assertEquals(InfoActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backOrMenuAsksExitGame() throws Exception {
		open();
		// Back shows the Exit Game dialog; its negative button closes it and keeps the menu.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit Game", shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(menu.isFinishing());
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ask = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button, here reached through Menu, kills the process.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aMenuStartedWhileTheGameShowsGoesBackToIt() throws Exception {
		// With the game screen marked as showing, a new menu starts it at once and finishes
		// itself.
		StreamsFree.isShow = true;
		controller = Robolectric.buildActivity(TopMenu.class).setup();
		menu = controller.get();
		assertEquals(StreamsFree.class.getName(), started().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}
}
