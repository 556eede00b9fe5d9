package com.vallalia.streamsfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.vallalia.streamsfree.view.TopMenu;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: Robolectric stands in for Android and runs the launcher activity
 * view.TopMenu on an 800x480 landscape screen, lets its loading ticks run, and writes a picture
 * of the screen to target/top_menu.png. Run it by name: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		// The host's part: media files are playable, and the main looper runs what the menu posts.
		Host.playableMedia();
		TopMenu menu = Host.startMenu().get();
		View root = menu.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 800, 480);
		Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File out = new File("target/top_menu.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screen picture: " + out.getAbsolutePath());
	}
}
