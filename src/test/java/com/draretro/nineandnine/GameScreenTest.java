/*
 * Robolectric tests, each starting the app through GameHarness and following one job of the game
 * screen. The jobs are the first-start intro and How to Play, a cleared level and its bonus,
 * difficulty setting the bar speed and the record table, game over and the record it writes, and
 * saving and restoring a game under a signature. The GamePlay helpers read the loop's static
 * fields under the surface holder's lock and tap cells at screen coordinates.
 */
package com.draretro.nineandnine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The game screen's main jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest extends GamePlay {

	/**
	 * A tap while waitCount is between 201 and 289 cuts the intro short, so the start screen must
	 * clear within 2.5 s. How to Play has two tables of 9 rows, and k runs 0..17 over pwup_array
	 * in order. Each icon is 12 x gridMargin wide.
	 */
	@Test
	public void firstStartPlaysIntroThenHowToPlayOnce() {
		GameHarness h = GameHarness.firstStart();
		h.tapWhen(() -> NineAndNineView.waitCount > 200 && NineAndNineView.waitCount < 290, 240, 400);
		// Untouched, the intro still has at least 100 frames (3.3 s) to run.
		long t = System.currentTimeMillis();
		h.await(() -> !NineAndNine.keepStartScreen, 10000);
		assertTrue(System.currentTimeMillis() - t < 2500);
		h.await(() -> ShadowDialog.getLatestDialog() != null, 20000);
		AlertDialog d = GameHarness.dialog();
		String[] desc = h.game.getResources().getStringArray(R.array.pwup_array);
		int k = 0;
		for (int table : new int[] { R.id.tableHTP1, R.id.tableHTP2 }) {
			ViewGroup rows = d.findViewById(table);
			assertEquals(9, rows.getChildCount());
			for (int r = 0; r < 9; r++, k++) {
				ViewGroup row = (ViewGroup) rows.getChildAt(r);
				assertEquals(desc[k], ((TextView) row.findViewById(R.id.htpDesc)).getText().toString());
				Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
				assertEquals(12 * NineAndNineView.gridMargin, icon.getWidth());
			}
		}
		// Icon 0, column 3 = 1536: rows 2 and 3 from the top are lit LEDs, row 0 an unlit one.
		Bitmap icon = ((BitmapDrawable) ((ImageView) ((ViewGroup) ((ViewGroup) d.findViewById(R.id.tableHTP1))
				.getChildAt(0)).findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		// Each icon pixel is compared against the lit digit bitmap 9 and the unlit digit bitmap 0,
		// sampled at (5, 5), once lower in the icon (y 25) and once at its top (y 5).
		assertColor(NineAndNineView.digitBitmaps[9].getPixel(5, 5), icon.getPixel(35, 25));
		assertColor(NineAndNineView.digitBitmaps[0].getPixel(5, 5), icon.getPixel(35, 5));
		h.press(DialogInterface.BUTTON_POSITIVE);
		// Closing the dialog must lead back to the LED menu with its cells drawn into cellBitmap.
		h.await(() -> !d.isShowing() && NineAndNineView.flagnine == 1000
				&& StartTest.greenPixels(NineAndNineView.cellBitmap, 534, 800) > 500, 10000);
		h.close();
		// Restart: How to Play does not open again.
		int shown = ShadowDialog.getShownDialogs().size();
		GameHarness h2 = GameHarness.firstStart();
		h2.tapWhen(() -> NineAndNineView.waitCount > 200 && NineAndNineView.waitCount < 290, 240, 400);
		h2.await(() -> !NineAndNine.keepStartScreen && NineAndNineView.waitCount == 0 && NineAndNineView.state == 0, 10000);
		h2.run(500);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertEquals(1000, NineAndNineView.flagnine);
		h2.close();
	}

	/**
	 * Each of red, green and blue may differ by at most 8; alpha is not compared.
	 */
	static void assertColor(int expected, int actual) {
		assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 9
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 9
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 9);
	}

	/**
	 * A new game's "PLAY" screen shows startPlayer 2 and difficulty 1. In round r the score is the
	 * previous hit's total plus (r - 1) x 10; for example, round 3 expects after + 20.
	 */
	@Test
	public void standardGameNineRoundsClearALevel() {
		GameHarness h = GameHarness.atMenu();
		h.tap(240, 700);
		await(h, GamePlay::playScreen, 10000);
		assertEquals(2, NineAndNineView.startPlayer);
		assertEquals(1, NineAndNineView.difficulty);
		h.tap(240, 560);
		int after = 0;
		for (int round = 1; round <= 9; round++) {
			await(h, GamePlay::ready, 20000);
			// The round bonus of the round before: rounds cleared x 10 on level 1.
			assertEquals(after + (round - 1) * 10, NineAndNineView.gameScore);
			int before = NineAndNineView.gameScore;
			hit(h);
			after = NineAndNineView.gameScore;
			assertEquals(before + NineAndNineView.reactionPoints, after);
		}
		// flagnine -4 marks the cleared level; the bar is read there because its leftover units
		// are paid into the bonus. With bar 40, for example, the level 2 score is after + 90 +
		// 4000.
		await(h, () -> NineAndNineView.flagnine == -4, 5000);
		int bar = NineAndNineView.timeBarLevel;
		await(h, GamePlay::playScreen, 60000);
		// Level 2: bonus 9 rounds x 10, then 100 per unit left on the bar.
		assertEquals(2, NineAndNineView.difficulty);
		assertEquals(after + 90 + 100 * bar, NineAndNineView.gameScore);
		h.tap(240, 560);
		await(h, GamePlay::ready, 10000);
		// The level 2 board sets a second colour in cellScores[1].
		assertNotEquals(0, NineAndNineView.cellScores[1]);
		h.close();
	}

	/**
	 * Difficulty d runs from 3 to 5 through the "difficultynine" preference and becomes maxCount.
	 * An empty bar must take more than 90% of 48 x d frames at 30 per second; for d = 3 that is 48
	 * x 3 x 1000 / 30 = 4800 ms, and 4320 after x 9 / 10. Each difficulty must also take longer
	 * than the one before.
	 */
	@Test
	public void difficultySetsBarSpeedAndRecordTable() {
		long last = 0;
		int[] scores = new int[4];
		for (int d = 3; d <= 5; d++) {
			GameHarness.prefs().edit().putInt("difficultynine", d).commit();
			GameHarness h = GameHarness.atMenu();
			newGame(h);
			assertEquals(d, NineAndNineView.maxCount);
			hit(h);
			await(h, GamePlay::ready, 20000);
			long t = System.currentTimeMillis();
			// The full bar (48) runs out one unit every d frames: 4.8, 6.4 and 8 s.
			await(h, () -> NineAndNineView.startPlayer == 1, 30000);
			long ms = System.currentTimeMillis() - t;
			assertTrue(ms + " ms", ms > 48 * d * 1000 / 30 * 9 / 10 && ms > last);
			last = ms;
			await(h, GamePlay::playScreen, 10000);
			h.tap(240, 560);
			miss(h);
			await(h, GamePlay::playScreen, 10000);
			h.tap(240, 560);
			miss(h);
			// scores is indexed by table, d - 2 = 1..3, and index 0 stays unused. The records
			// persist across the loop, so after difficulty d tables 1..d-2 hold their scores. For
			// example, d = 3 fills only table 1, and its result extra is 2 - 3 = -1.
			scores[d - 2] = NineAndNineView.gameScore;
			await(h, () -> shadowOf(h.game).peekNextStartedActivityForResult() != null, 10000);
			IntentForResult started = shadowOf(h.game).getNextStartedActivityForResult();
			assertEquals(2 - d, started.intent.getIntExtra("highscores", 0));
			for (int table = 1; table <= 3; table++) {
				assertEquals(table <= d - 2 ? scores[table] : 0, NineAndNineView.getCount(table, 0));
			}
			h.close();
		}
	}

	/**
	 * A hit, then a miss (startPlayer 1), then an emptied bar (0) and a last miss reach game over
	 * (flagnine 4). The new best goes to table 2 for profile 0 with value 0 and
	 * getPunteggioAttNine -1. GameOverActivity is started with request code 1.
	 */
	@Test
	public void gameOverUpdatesRecordAndOpensGameOver() {
		GameHarness h = GameHarness.atMenu();
		newGame(h);
		hit(h);
		miss(h);
		assertEquals(1, NineAndNineView.startPlayer);
		await(h, GamePlay::playScreen, 10000);
		h.tap(240, 560);
		// The empty bar costs a life.
		await(h, () -> NineAndNineView.flagnine == 100, 15000);
		assertEquals(0, NineAndNineView.startPlayer);
		await(h, GamePlay::playScreen, 10000);
		h.tap(240, 560);
		miss(h);
		assertEquals(4, NineAndNineView.flagnine);
		assertEquals("game§nover", NineAndNineView.thirdLabel);
		int score = NineAndNineView.gameScore;
		assertTrue(score > 0);
		await(h, () -> shadowOf(h.game).peekNextStartedActivityForResult() != null, 10000);
		// A new best on the normal table, marked unpublished (limit 0).
		assertEquals(score, NineAndNineView.getCount(2, 0));
		assertEquals(0, NineAndNineView.getValue(2, 0));
		assertEquals(-1, NineAndNineView.getPunteggioAttNine());
		IntentForResult started = shadowOf(h.game).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(GameOverActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(-2, started.intent.getIntExtra("highscores", 0));
		// Once published (limit 1), a lower score leaves the record and its mark alone.
		NineAndNineView.setValue(2, 1);
		h.close();
		GameHarness h2 = GameHarness.atMenu();
		newGame(h2);
		miss(h2);
		// After the first miss, the loop plays the two remaining lives (1, then 0); the game then
		// ends back at the LED menu (flagnine 1000).
		for (int lives = 1; lives >= 0; lives--) {
			await(h2, GamePlay::playScreen, 10000);
			h2.tap(240, 560);
			miss(h2);
		}
		await(h2, () -> NineAndNineView.flagnine == 1000, 10000);
		assertEquals(score, NineAndNineView.getCount(2, 0));
		assertEquals(1, NineAndNineView.getValue(2, 0));
		assertEquals(0, NineAndNineView.getPunteggioAttNine());
		h2.close();
	}

	/**
	 * Closing the activity stores the game in "statusnine", a text of more than 1000 characters
	 * with no tab, and its signature in "signine", which must equal getPubSig. Defaults plus a
	 * seeded 12345 in scoresB wipe memory, and a fresh start must rebuild exactly the same getVars
	 * text.
	 */
	@Test
	public void leavingStoresTheGameAndComingBackRestoresIt() {
		GameHarness h = GameHarness.atMenu();
		newGame(h);
		hit(h);
		await(h, GamePlay::ready, 20000);
		h.close();
		String game = NineAndNineView.getVars();
		SharedPreferences prefs = GameHarness.prefs();
		String state = prefs.getString("statusnine", "");
		String sig = prefs.getString("signine", "");
		assertTrue(state.length() > 1000);
		assertFalse(state.contains("\t"));
		assertEquals(NineAndNineView.getPubSig(), sig);
		// Forget everything, then come back.
		h.view.setVarsDefaults(1);
		NineAndNineView.scoresB.set(0, 12345);
		GameHarness h2 = GameHarness.firstStart();
		assertEquals(game, NineAndNineView.getVars());
		h2.close();
		// A changed signature or cipher text, or no save, starts clean.
		String[][] saves = { { state, "x" + sig }, { state.substring(0, state.length() - 4), sig }, { "", "" } };
		for (String[] save : saves) {
			prefs.edit().putString("statusnine", save[0]).putString("signine", save[1]).commit();
			NineAndNineView.scoresB.set(0, 12345);
			GameHarness h3 = GameHarness.firstStart();
			assertEquals(1000, NineAndNineView.flagnine);
			assertEquals(0, NineAndNineView.gameScore);
			assertEquals(0, NineAndNineView.getCount(2, 0));
			h3.close();
		}
	}
}
