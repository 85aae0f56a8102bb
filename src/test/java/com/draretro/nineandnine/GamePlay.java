package com.draretro.nineandnine;

import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import org.junit.After;

/** Plays the standard game through the app: waits on the loop's state, taps cells at screen coordinates. */
public abstract class GamePlay {

	/** Evaluates the condition under the surface holder's lock, which the game loop holds per frame. */
	static void await(GameHarness h, BooleanSupplier c, long ms) {
		h.await(() -> {
			synchronized (h.view.getHolder()) {
				return c.getAsBoolean();
			}
		}, ms);
	}

	/** A board waits for a tap: no animation, no pending move, a colour to hit, the clock stamped. */
	static boolean ready() {
		return NineAndNineView.flagnine == 0 && NineAndNineView.waitCount == 0 && NineAndNineView.state == 0
				&& NineAndNineView.tapBlocked == 0 && NineAndNineView.pauseTicks == 0 && NineAndNineView.cellScores[0] != 0;
	}

	/** The "PLAY" screen (new game, level start or a life lost) waits for the tap that starts play. */
	static boolean playScreen() {
		return NineAndNineView.flagnine == 100 && NineAndNineView.waitCount == 0 && NineAndNineView.state == 0;
	}

	/** Cell i (0..8, bottom row first, as the 1..9 keypad) at screen coordinates of the 480x800 surface. */
	static void tapCell(GameHarness h, int i) {
		h.tap(i % 3 * 160 + 80, 720 - i / 3 * 160);
	}

	static boolean isCurrent(int type) {
		return type == NineAndNineView.cellScores[0];
	}

	/** Waits for a board, then taps the first cell whose type passes (optionally placing a tile first). */
	static int tapOn(GameHarness h, IntPredicate type, int place) {
		await(h, GamePlay::ready, 20000);
		synchronized (h.view.getHolder()) {
			for (int i = 0; i < 9; i++) {
				if (type.test(NineAndNineView.cellTypes[i])) {
					if (place != 0) {
						NineAndNineView.cellTypes[i] = place;
					}
					tapCell(h, i);
					return i;
				}
			}
		}
		throw new AssertionError("no such cell");
	}

	/** NEW GAME band (bottom third), then the tap on the "PLAY" screen. */
	static void newGame(GameHarness h) {
		h.tap(240, 700);
		await(h, GamePlay::playScreen, 10000);
		h.tap(240, 560);
		await(h, GamePlay::ready, 10000);
	}

	/** A correct tap; returns once the loop has scored it. */
	static void hit(GameHarness h) {
		tapOn(h, GamePlay::isCurrent, 0);
		await(h, () -> NineAndNineView.tapBlocked == 0, 5000);
	}

	/** A tap on an empty cell; returns on the screen it leads to (a life lost or game over). */
	static void miss(GameHarness h) {
		tapOn(h, t -> t == 0, 0);
		await(h, () -> NineAndNineView.flagnine == 100 || NineAndNineView.flagnine == 4, 5000);
	}

	/** A test that failed before close() leaves its game loop running on the shared static state. */
	@After
	public void stopLoops() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof GameLoopThread) {
				((GameLoopThread) t).shutdown();
			}
		}
	}
}
