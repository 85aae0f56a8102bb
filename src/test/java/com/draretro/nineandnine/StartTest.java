package com.draretro.nineandnine;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.draretro.nineandnine.server.HighscoreServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the highscore stand-in runs on 127.0.0.1 and the app's server setting points
 * at it; the app starts as Android starts it, plays its intro and shows the LED menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startsAndShowsTheLedMenu() throws Exception {
		HighscoreServer server = new HighscoreServer();
		GameOverActivity.serverUrl = server.url();
		GameHarness h = GameHarness.firstStart();
		h.await(() -> !NineAndNine.keepStartScreen && NineAndNineView.flagnine == 1000
				&& NineAndNineView.waitCount == 0, 30000);
		h.run(300);
		Bitmap screen = NineAndNineView.cellBitmap;
		try (FileOutputStream out = new FileOutputStream("target/menu-screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// MENU, 1 vs 1 and NEW GAME are lit in green in the top, middle and bottom bands.
		for (int band = 0; band < 3; band++) {
			assertTrue("band " + band, greenPixels(screen, band * 800 / 3, (band + 1) * 800 / 3) > 500);
		}
		h.close();
		server.stop();
	}

	static int greenPixels(Bitmap b, int top, int bottom) {
		int n = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				if (Color.green(c) > 150 && Color.red(c) < 100 && Color.blue(c) < 100) {
					n++;
				}
			}
		}
		return n;
	}
}
