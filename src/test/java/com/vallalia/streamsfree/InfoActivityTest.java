/*
 * Robolectric tests of InfoActivity: after a short idle it hides its loading image, uses the
 * theme's background, scrolls by itself, opens its link images as view intents, and returns to
 * TopMenu from its return button, Back or Menu.
 */
package com.vallalia.streamsfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.vallalia.streamsfree.view.InfoActivity;
import com.vallalia.streamsfree.view.TopMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
	@Before
	public void setUp() {
		Host.freshProcess();
	}

	private static InfoActivity open() {
		ActivityController<InfoActivity> controller = Robolectric.buildActivity(InfoActivity.class).setup();
		// Lets the start-up work posted to the main looper run, which hides the loading image.
		Host.idle(250);
		return controller.get();
	}

	private static String link(InfoActivity info, int id) {
		Host.tap(info.findViewById(id));
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Drops one more queued start, if any, so the next link reads only its own tap's intent.
		shadowOf(info).getNextStartedActivity();
		return intent.getDataString();
	}

	@Test
	public void showsTheThemeScrollsByItselfAndOpensItsLinks() {
		InfoActivity info = open();
		assertEquals(View.GONE, info.findViewById(R.id.lltLoadingImg).getVisibility());
		assertEquals(R.drawable.ana_top, shadowOf(info.findViewById(R.id.lltBackGround).getBackground()).getCreatedFromResId());
		View scroll = info.findViewById(R.id.scvMain);
		int before = scroll.getScrollY();
		// Two seconds of looper time must move the scroll position down.
		Host.idle(2000);
		assertTrue(scroll.getScrollY() > before);
		assertEquals("http://www.maker-site.example", link(info, R.id.imvLinkStreamsDigi));
		assertEquals("http://www.partner-site.example", link(info, R.id.imvLinkSugorokuya));
		Host.tap(info.findViewById(R.id.imvReturnButton));
		assertEquals(TopMenu.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());
		assertFalse(InfoActivity.isShow);
	}

	@Test
	public void backAndMenuGoToTopMenu() {
		for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU}) {
			// A fresh screen for each key, since the first one finishes.
			InfoActivity info = open();
			info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			assertEquals(TopMenu.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
			assertTrue(info.isFinishing());
		}
	}
}
