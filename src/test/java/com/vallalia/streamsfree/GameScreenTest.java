/*
 * Robolectric tests of the StreamsFree game screen, driven through Host, which sends touches,
 * draws frames and advances the main looper's clock. Cards are turned by tapping the pile and
 * placed by touching slot centres, and each step is checked through the card sprites' states, the
 * slots' iCardIndex and the game's iCardIndex and state. Later tests cover scoring at game over,
 * the score file and preferences, the pause window and its buttons, muting through the StreamPool
 * shadow, and the top-ten list kept by saveScore.
 */
package com.vallalia.streamsfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.vallalia.streamsfree.model.Game;
import com.vallalia.streamsfree.model.PersistentState;
import com.vallalia.streamsfree.utile.ImageX;
import com.vallalia.streamsfree.utile.SoundEffect;
import com.vallalia.streamsfree.view.GameOverView;
import com.vallalia.streamsfree.view.GameView;
import com.vallalia.streamsfree.view.TopMenu;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	@Before
	public void setUp() {
		// Clears the static screen flags and sound players an earlier test left, so each test
		// starts as a new process would.
		Host.freshProcess();
	}

	@Test
	public void playsCardsIntoSlotsUntilTheLastGoesDownByItself() {
		StreamsFree game = Host.startGame(Host.gameIntent(2, 4242L)).get();
		GameView view = game.gameView;
		assertEquals(View.GONE, game.lltLoadingImg.getVisibility());
		// Type 2 with a seed deals exactly what the model deals for that seed.
		assertArrayEquals(new Game(4242L, 2).arrCardSequence, view.game.arrCardSequence);

		Host.tapPile(game);
		// Card 0 goes from state 0 to 1 on the pile tap, to 6 when a slot is touched, and to 3
		// once its 200 ms flight ends in slot 5.
		assertEquals(1, view.arrCardSprite[0].state);
		Host.touchSlot(game, MotionEvent.ACTION_DOWN, 5);
		assertEquals(6, view.arrCardSprite[0].state);
		Host.land(game);
		assertEquals(3, view.arrCardSprite[0].state);
		assertEquals(0, Host.slot(game, 5).iCardIndex);

		// the card just placed is dragged to another empty slot
		Host.touchSlot(game, MotionEvent.ACTION_DOWN, 5);
		Host.touchSlot(game, MotionEvent.ACTION_MOVE, 9);
		// A move over another slot drags the placed card in state 5; the up drops it there and
		// frees slot 5.
		assertEquals(5, view.arrCardSprite[0].state);
		Host.touchSlot(game, MotionEvent.ACTION_UP, 9);
		assertEquals(-1, Host.slot(game, 5).iCardIndex);
		assertEquals(0, Host.slot(game, 9).iCardIndex);
		assertEquals(3, view.arrCardSprite[0].state);

		// the pile fixes the card and turns the next; a second tap waits until that one is placed
		Host.tapPile(game);
		// The next pile tap puts card 0 in state 4 and turns card 1; a further tap before card 1
		// is placed leaves iCardIndex at 1.
		assertEquals(4, view.arrCardSprite[0].state);
		assertEquals(1, view.game.iCardIndex);
		assertEquals(1, view.arrCardSprite[1].state);
		Host.tapPile(game);
		assertEquals(1, view.game.iCardIndex);

		// The eighteen free slots other than 9, which holds card 0, and 19, left for the last
		// card; card 1 is already turned, so the first pass needs no pile tap.
		int[] rest = {0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18};
		for (int k = 0; k < 18; k++) {
			if (k > 0) {
				Host.tapPile(game);
			}
			Host.touchSlot(game, MotionEvent.ACTION_DOWN, rest[k]);
			Host.land(game);
		}
		assertEquals(18, view.game.iCardIndex);
		// The pile tap for card 19 puts it in slot 19, the only one still empty, with no slot
		// touch, and the game state becomes 2.
		Host.tapPile(game);
		Host.land(game);
		assertEquals(19, Host.slot(game, 19).iCardIndex);
		assertEquals(4, view.arrCardSprite[19].state);
		assertEquals(2, view.game.state);
	}

	@Test
	public void gameOverScoresSavesAndShowsTheResult() throws Exception {
		StreamsFree game = Host.startGame(Host.gameIntent(2, 77L)).get();
		Host.playGame(game);
		GameView view = game.gameView;
		// playGame places card k in slot k; reading the slots back lets the model score the same
		// layout for comparison.
		int[] slots = new int[20];
		for (int i = 0; i < 20; i++) {
			slots[i] = Host.slot(game, i).iCardIndex;
		}
		Game expected = new Game(77L, 2);
		expected.makePoints(slots);
		assertEquals(expected.iTotalPoints, view.game.iTotalPoints);
		assertEquals(expected.strAnwser, view.game.strAnwser);

		// Each row of the score file splits on =: field 0 is the play number, 1 the points, 3 the
		// game type and 4 the answer string.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(game.openFileInput("streams_score.txt")))) {
			String[] row = in.readLine().split("=");
			assertEquals("1", row[0]);
			assertEquals(String.valueOf(expected.iTotalPoints), row[1]);
			assertEquals("2", row[3]);
			assertEquals(expected.strAnwser, row[4]);
		}
		SharedPreferences pref = game.getSharedPreferences("streams_ini", Context.MODE_PRIVATE);
		// The preferences count the game and add its points to the total score.
		assertEquals(1, pref.getInt("PLAY_NUMBER", 0));
		assertEquals(expected.iTotalPoints, pref.getInt("TOTAL_SCORE", 0));
		assertEquals(View.VISIBLE, game.findViewById(R.id.lltAdMobInGameView).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.pause_button).getVisibility());

		// the refresh loop redraws while the state is 2 and the result animates to its end
		Host.idle(5000);
		// 40 is where the result animation stops; the two frames after it trigger the level sound,
		// chosen by iPointLevel from this table, which must play exactly once.
		assertEquals(40, view.iMakePointAnimIndex);
		Host.frame(view);
		Host.frame(view);
		int[] levelSound = {R.raw.ana_end1, R.raw.ana_end2, R.raw.ana_end3, R.raw.ana_end2, R.raw.ana_end3};
		assertEquals(1, shadowOf(Host.effectPool()).getResourcePlaybacks(levelSound[view.game.iPointLevel]).size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theGameOverViewDrawsItsRectangles() {
		Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		new GameOverView(RuntimeEnvironment.getApplication()).draw(new Canvas(screen));
		// With native graphics, the pixel at 15, 15 of a 40 by 40 bitmap comes out red.
		assertEquals(Color.RED, screen.getPixel(15, 15));
	}

	@Test
	public void imageXScalesEachSideToItsTarget() {
		ImageX card = new ImageX(RuntimeEnvironment.getApplication(), R.drawable.st_c01s);
		// The target width is twice the bitmap's width and the height is kept, so the expected 60
		// by 46 is a 30 by 46 card doubled in width only.
		card.setScale(card.bitmap.getWidth() * 2, card.bitmap.getHeight());
		assertEquals(60, card.bitmap.getWidth());
		assertEquals(46, card.bitmap.getHeight());
	}

	private static void key(StreamsFree game, int code) {
		// Only a key down is sent; the screen acts on it without a key up.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private static void touchView(StreamsFree game, int id) {
		// Unlike Host.tap, this goes through the activity's dispatch at the view's screen position
		// rather than straight to the view.
		Host.touchView(game, game.findViewById(id));
	}

	@Test
	public void backMenuAndThePauseButtonToggleThePauseWindow() {
		StreamsFree game = Host.startGame(Host.gameIntent(1, 0)).get();
		View window = game.findViewById(R.id.pause_window);
		// Back pauses (state 1) and shows the pause window; a pile tap while paused leaves card 0
		// unturned in state 0.
		key(game, KeyEvent.KEYCODE_BACK);
		assertEquals(1, game.gameView.game.state);
		assertEquals(View.VISIBLE, window.getVisibility());
		Host.tapPile(game);
		assertEquals(0, game.gameView.arrCardSprite[0].state);
		// Menu resumes and hides the window, and the pause button toggles both ways without
		// finishing the activity.
		key(game, KeyEvent.KEYCODE_MENU);
		assertEquals(0, game.gameView.game.state);
		assertEquals(View.INVISIBLE, window.getVisibility());
		touchView(game, R.id.pause_button);
		assertEquals(1, game.gameView.game.state);
		touchView(game, R.id.pause_button);
		assertEquals(0, game.gameView.game.state);
		assertFalse(game.isFinishing());
	}

	@Test
	public void pauseMenuGoesToTopMenuAndRetryRestartsSinglePlay() {
		StreamsFree game = Host.startGame(Host.gameIntent(1, 0)).get();
		key(game, KeyEvent.KEYCODE_BACK);
		touchView(game, R.id.replay_in_pause_window);
		// Retry in single play starts the game screen again with no type extra and finishes this
		// one.
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(StreamsFree.class.getName(), next.getComponent().getClassName());
		assertFalse(next.hasExtra("type"));
		assertTrue(game.isFinishing());

		game = Host.startGame(Host.gameIntent(1, 0)).get();
		key(game, KeyEvent.KEYCODE_BACK);
		touchView(game, R.id.go_home_in_pause_window);
		// Going home starts TopMenu and clears StreamsFree.isShow, which a newly started TopMenu
		// checks.
		assertEquals(TopMenu.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());
		assertFalse(StreamsFree.isShow);
	}

	@Test
	public void retryInMultiplayerPicksACodeFromTheInGamePanel() {
		StreamsFree game = Host.startGame(Host.gameIntent(2, 5L)).get();
		key(game, KeyEvent.KEYCODE_BACK);
		touchView(game, R.id.replay_in_pause_window);
		// In multiplayer, Retry opens the in-game code panel instead of restarting, and no
		// activity starts until a code is picked.
		View panel = game.findViewById(R.id.lltMultiCodeSelect_InGameView);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertNull(shadowOf(game).getNextStartedActivity());
		// while the panel shows, Back does not resume
		key(game, KeyEvent.KEYCODE_BACK);
		assertEquals(1, game.gameView.game.state);
		Host.tap(game.findViewById(R.id.ibCodeSelectCancel_InGameView));
		assertEquals(View.INVISIBLE, panel.getVisibility());

		touchView(game, R.id.replay_in_pause_window);
		// Picking option 4 copies its code onto the answer button, and Start passes a seed whose
		// code is that one.
		Host.tap(game.findViewById(R.id.ibCodeOption4_InGameView));
		String code = ((Button) game.findViewById(R.id.ibCodeOption4_InGameView)).getText().toString();
		assertEquals(code, ((Button) game.findViewById(R.id.ibCodeAnswerSlected_InGameView)).getText().toString());
		Host.tap(game.findViewById(R.id.ibCodeSleStart_InGameView));
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(2, next.getIntExtra("type", 0));
		assertEquals(code, TopMenuTest.codeOf(next.getLongExtra("seed", 0)));
		assertTrue(game.isFinishing());
	}

	/** Robolectric's pool, giving each play its own stream and keeping each stream's volume. */
	@Implements(SoundPool.class)
	public static class StreamPool extends ShadowSoundPool {
		/**
		 * Stream id to left volume, filled by _play and _setVolume; both sets are static, so the
		 * test empties them first.
		 */
		static final Map<Integer, Float> volumes = new HashMap<Integer, Float>();
		static final Set<Integer> paused = new HashSet<Integer>();

		@Implementation
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
			// The superclass call keeps Robolectric's playback record that getResourcePlaybacks
			// reads; each play gets the next id counting from 1000.
			super._play(soundId, left, right, priority, loop, rate, playerIId);
			int stream = 1000 + volumes.size();
			volumes.put(stream, left);
			return stream;
		}

		@Implementation
		protected void _setVolume(int stream, float left, float right) {
			volumes.put(stream, left);
		}

		@Implementation
		protected void pause(int stream) {
			// Records the stream instead of pausing anything.
			paused.add(stream);
		}
	}

	@Test
	@Config(shadows = StreamPool.class)
	public void muteTogglesMusicAndEffectsAndSavesThem() throws Exception {
		StreamPool.volumes.clear();
		StreamPool.paused.clear();
		StreamsFree game = Host.startGame(Host.gameIntent(1, 0)).get();
		// The pile tap plays an effect, so at least one stream exists before muting.
		Host.tapPile(game);
		key(game, KeyEvent.KEYCODE_BACK);
		// One tap on mute sets both music and effects to mute and writes both flags to
		// streams_ini.
		touchView(game, R.id.mute_in_pause_window);
		assertTrue(StreamsFree.getIniIsMusicMute());
		assertTrue(StreamsFree.getIniIsSoundMute());
		SharedPreferences pref = game.getSharedPreferences("streams_ini", Context.MODE_PRIVATE);
		assertTrue(pref.getBoolean("MUSIC_IS_MUTE", false));
		assertTrue(pref.getBoolean("SOUND_IS_MUTE", false));
		// the streams already playing fall silent, and come back at the effect level
		assertFalse(StreamPool.volumes.isEmpty());
		for (float volume : StreamPool.volumes.values()) {
			assertEquals(0f, volume, 0f);
		}
		touchView(game, R.id.mute_in_pause_window);
		assertFalse(StreamsFree.getIniIsMusicMute());
		assertFalse(pref.getBoolean("SOUND_IS_MUTE", true));
		for (float volume : StreamPool.volumes.values()) {
			assertEquals(StreamsFree.getIniSound() / SoundEffect.TOTAL_VOLUME, volume, 0f);
		}
		// pause stops the stream of a sound's last play; a sound never played is passed over
		PersistentState.soundEffect.pause(20);
		PersistentState.soundEffect.pause(99);
		assertEquals(1, StreamPool.paused.size());
		assertTrue(StreamPool.volumes.containsKey(StreamPool.paused.iterator().next()));
	}

	@Test
	public void theGameOverPlateButtonsAndRetryAfterTheDailyLimit() throws Exception {
		StreamsFree game = Host.startGame(Host.gameIntent(1, 0)).get();
		Host.playGame(game);
		Host.touchPlate(game, "btsGoHome");
		assertEquals(TopMenu.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertTrue(game.isFinishing());

		// Each finished game adds one to the day's count, so this second game reaches the daily
		// limit of two.
		game = Host.startGame(Host.gameIntent(1, 0)).get();
		Host.playGame(game);
		// the second game of the day used the free plays up: Retry goes to the menu
		Host.touchPlate(game, "btsReplay");
		assertEquals(TopMenu.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns the file's rows as points#playNumber in file order, joined by spaces.
	 */
	private static String rows(StreamsFree game) throws Exception {
		StringBuilder points = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(game.openFileInput("streams_score.txt")))) {
			for (String row = in.readLine(); row != null; row = in.readLine()) {
				String[] f = row.split("=");
				points.append(f[1]).append('#').append(f[0]).append(' ');
			}
		}
		return points.toString().trim();
	}

	@Test
	public void saveScoreKeepsTheTopTenSorted() throws Exception {
		StreamsFree game = Host.startGame(Host.gameIntent(1, 0)).get();
		// saveScore takes the answer string, the points and the game type; while fewer than ten
		// rows exist the top-ten line stays 0.
		game.saveScore("1,2", 10, 1);
		assertEquals("10#1", rows(game));
		assertEquals(0, StreamsFree.getIniRecordTop10Line());
		int[] more = {30, 20, 10, 5, 6, 7, 8, 9, 11};
		for (int points : more) {
			game.saveScore("1,2", points, 2);
		}
		// a new score goes below an equal earlier one; the list is full and its last row sets the line
		assertEquals("30#2 20#3 11#10 10#1 10#4 9#9 8#8 7#7 6#6 5#5", rows(game));
		assertEquals(5, StreamsFree.getIniRecordTop10Line());
		// 5 ties the last row and would sit below it as eleventh, so it is dropped and the list is
		// unchanged.
		game.saveScore("1,2", 5, 1);
		assertEquals("30#2 20#3 11#10 10#1 10#4 9#9 8#8 7#7 6#6 5#5", rows(game));
		// 50 goes on top, 5#5 drops off, and the line rises to 6.
		game.saveScore("1,2", 50, 1);
		assertEquals("50#12 30#2 20#3 11#10 10#1 10#4 9#9 8#8 7#7 6#6", rows(game));
		assertEquals(6, StreamsFree.getIniRecordTop10Line());
		// The play number and total score count every saved game, kept or dropped: 12 plays adding
		// up to 171.
		assertEquals(12, StreamsFree.getIniPlayNumber());
		assertEquals(10 + 30 + 20 + 10 + 5 + 6 + 7 + 8 + 9 + 11 + 5 + 50, StreamsFree.getIniTotalScore());
	}
}
