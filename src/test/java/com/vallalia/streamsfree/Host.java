package com.vallalia.streamsfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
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
	public static boolean touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		boolean handled = activity.dispatchTouchEvent(event);
		shadowOf(Looper.getMainLooper()).idle();
		return handled;
	}

	/** A down and an up on the view's centre, delivered to the view itself. */
	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the game screen as TopMenu does and draws until its controls are built. */
	public static ActivityController<StreamsFree> startGame(Intent intent) {
		playableMedia();
		ActivityController<StreamsFree> controller = Robolectric.buildActivity(StreamsFree.class, intent).setup();
		for (int i = 0; i < 3; i++) {
			frame(controller.get().gameView);
		}
		return controller;
	}
}
