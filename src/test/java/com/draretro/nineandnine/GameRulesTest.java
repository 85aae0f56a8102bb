package com.draretro.nineandnine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules of the standard game that the jobs rest on: scoring, the time bar and the tile table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest extends GamePlay {

	@Test
	public void pointsFallWithReactionTimeAndAHitRefillsTheBar() {
		GameHarness h = GameHarness.atMenu();
		newGame(h);
		int last = 1000;
		for (int wait : new int[] { 0, 500, 1300, 1800 }) {
			await(h, GamePlay::ready, 20000);
			h.run(wait);
			int before;
			int bar;
			synchronized (h.view.getHolder()) {
				before = NineAndNineView.gameScore;
				bar = NineAndNineView.timeBarLevel;
				tapOn(h, GamePlay::isCurrent, 0);
			}
			await(h, () -> NineAndNineView.tapBlocked == 0, 5000);
			int ms = NineAndNineView.elapsedMs;
			int points = ms <= 80 ? 999 : ms <= 900 ? 1079 - ms : Math.max(1, 403 - ms / 4);
			assertEquals(points, NineAndNineView.gameScore - before);
			assertTrue(points < last);
			last = points;
			// +4 per hit, at most 48; the frame that takes the tap may first tick the bar down one.
			int refill = NineAndNineView.timeBarLevel;
			assertTrue(bar + " -> " + refill, refill >= Math.min(48, bar + 3) && refill <= Math.min(48, bar + 4));
		}
		h.close();
	}

	/** Places the tile on an empty cell, taps it and waits for its action (flagnine leaves -2 and -5). */
	static void tile(GameHarness h, int type) {
		int cell = tapOn(h, t -> t == 0, type);
		await(h, () -> NineAndNineView.tapBlocked == 0 && NineAndNineView.flagnine != -2 && NineAndNineView.flagnine != -5 && NineAndNineView.state == 0, 10000);
		assertEquals(0, NineAndNineView.cellTypes[cell]);
	}

	@Test
	public void specialTilesActAsTheTileTableSays() {
		GameHarness h = GameHarness.atMenu();
		newGame(h);
		// +1000 (type 20) raises the next score tile offered.
		int score = NineAndNineView.gameScore;
		tile(h, 20);
		assertEquals(score + 1000, NineAndNineView.gameScore);
		assertEquals(1, NineAndNineView.scoreTilesTaken);
		// x2 (type 28) doubles the next hit.
		tile(h, 28);
		assertEquals(2, NineAndNineView.multiplier);
		score = NineAndNineView.gameScore;
		hit(h);
		assertEquals(score + 2 * NineAndNineView.reactionPoints, NineAndNineView.gameScore);
		// BOMB (type 10) clears the board and ends the round (bonus 10 x rounds cleared).
		await(h, GamePlay::ready, 20000);
		score = NineAndNineView.gameScore;
		tile(h, 10);
		await(h, GamePlay::ready, 20000);
		assertEquals(3, NineAndNineView.turnCount);
		assertEquals(score + 20, NineAndNineView.gameScore);
		// A player tile (type 44) goes through the special bonus sequence into its slot.
		tile(h, 44);
		assertEquals(44, NineAndNineView.cellStates[4]);
		// EXTRA LIFE (16) adds a life, DEATH (17) takes one.
		tile(h, 16);
		assertEquals(3, NineAndNineView.startPlayer);
		tile(h, 17);
		await(h, GamePlay::playScreen, 10000);
		assertEquals(2, NineAndNineView.startPlayer);
		// NEXT LEVEL (37) goes to the "PLAY" screen of level 2, round 1.
		h.tap(240, 560);
		tile(h, 37);
		await(h, GamePlay::playScreen, 10000);
		assertEquals(2, NineAndNineView.difficulty);
		assertEquals(1, NineAndNineView.turnCount);
		h.close();
	}

	@Test
	public void afterMinusOneMultiplierTheOfferIsTimesTwo() throws Exception {
		GameHarness h = GameHarness.atMenu();
		newGame(h);
		hit(h);
		tile(h, 36);
		assertEquals(-1, NineAndNineView.multiplier);
		// Under x-1 a hit takes its points away.
		int score = NineAndNineView.gameScore;
		hit(h);
		assertEquals(Math.max(0, score - NineAndNineView.reactionPoints), NineAndNineView.gameScore);
		// The good tiles (range 1) offer the next multiplier: x2 (28), never a minus score tile (23..27).
		Method pick = GameLoopThread.class.getDeclaredMethod("pickRandomTile", int.class);
		pick.setAccessible(true);
		Set<Integer> offered = new HashSet<>();
		for (int i = 0; i < 400; i++) {
			offered.add((Integer) pick.invoke(h.view.getThread(), 1));
		}
		assertTrue(offered.toString(), offered.contains(28));
		for (int t = 23; t <= 27; t++) {
			assertFalse(offered.toString(), offered.contains(t));
		}
		h.close();
	}
}
