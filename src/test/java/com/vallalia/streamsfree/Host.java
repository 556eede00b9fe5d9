package com.vallalia.streamsfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.vallalia.streamsfree.model.ButtonSprite;
import com.vallalia.streamsfree.model.MassSprite;
import com.vallalia.streamsfree.model.PersistentState;
import com.vallalia.streamsfree.view.InfoActivity;
import com.vallalia.streamsfree.view.TopMenu;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Does the display's and the user's part for the tests: frames, clock and touches. */
public final class Host {
	private Host() {
	}

	public static void playableMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** Advances the main looper's clock, running what falls due. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Draws one frame of the view, as the display would. */
	public static void frame(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
	}

	/** Sends one touch event to the activity at screen pixels x, y. */
	public static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A down on the middle of a view, sent through the activity as the finger would land. */
	public static void touchView(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		touch(activity, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	/** A down and an up on the view's centre, delivered to the view itself. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a new process starts with: no screen showing and no sound players yet. */
	public static void freshProcess() {
		StreamsFree.isShow = false;
		InfoActivity.isShow = false;
		PersistentState.soundEffect = null;
		PersistentState.soundMusic = null;
		playableMedia();
	}

	public static Intent gameIntent(int type, long seed) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamsFree.class).putExtra("type", type);
		return type == 2 ? intent.putExtra("seed", seed) : intent;
	}

	/** Starts the game screen as TopMenu does and draws until its controls are built. */
	public static ActivityController<StreamsFree> startGame(Intent intent) {
		ActivityController<StreamsFree> controller = Robolectric.buildActivity(StreamsFree.class, intent).setup();
		for (int i = 0; i < 3; i++) {
			frame(controller.get().gameView);
		}
		return controller;
	}

	/** Starts TopMenu as the launcher does and runs its ticks until the loading image is gone. */
	public static ActivityController<TopMenu> startMenu() throws InterruptedException {
		ActivityController<TopMenu> controller = Robolectric.buildActivity(TopMenu.class).setup();
		View loading = controller.get().findViewById(R.id.lltLoadingImg);
		for (int i = 0; i < 250 && loading.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return controller;
	}

	public static MassSprite slot(StreamsFree game, int i) {
		return game.gameView.arrMassSprite[i];
	}

	/** A touch on the middle of slot i, as the player's finger would land. */
	public static void touchSlot(StreamsFree game, int action, int i) {
		MassSprite m = slot(game, i);
		touch(game, action, (m.LeftTopX + m.RightBottomX) / 2f, (m.LeftTopY + m.RightBottomY) / 2f);
	}

	public static void tapPile(StreamsFree game) {
		touchView(game, game.findViewById(R.id.st_c_base));
		frame(game.gameView);
	}

	/** Frames until a card's 200 ms flight has ended. */
	public static void land(StreamsFree game) {
		frame(game.gameView);
		idle(250);
		frame(game.gameView);
		frame(game.gameView);
	}

	/** Turns and places card k in slot k for the first 19 cards; the 20th goes down by itself. */
	public static void playGame(StreamsFree game) {
		for (int k = 0; k < 19; k++) {
			tapPile(game);
			touchSlot(game, MotionEvent.ACTION_DOWN, k);
			land(game);
		}
		tapPile(game);
		land(game);
	}

	/** Lets the result animate to its end and touches a button of the game-over plate. */
	public static void touchPlate(StreamsFree game, String button) throws Exception {
		idle(5000);
		frame(game.gameView);
		Rect frame = ((ButtonSprite) field(game.gameView, button)).frame;
		touch(game, MotionEvent.ACTION_DOWN, frame.centerX(), frame.centerY());
	}

	/** The sound effects' pool, which the effects hold privately. */
	public static SoundPool effectPool() throws Exception {
		return (SoundPool) field(PersistentState.soundEffect, "soundpool");
	}

	public static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
