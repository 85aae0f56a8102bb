package com.draretro.nineandnine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The 1 vs 1 hotseat match, from the middle band to GameOverActivity, and its tennis rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchTest {

	/** Taps cell idx (0..8) of the side in play: player 1's grid at the bottom, player 2's turned panel on top. */
	static void tapCell(GameHarness h, int idx) {
		int row = idx / 3, col = idx % 3;
		if (NineAndNineView.activePlayer == 0) {
			GamePlay.tapCell(h, idx);
		} else {
			h.tap(400 - 160 * col, 80 + 160 * row);
		}
	}

	/** A cell showing the colour to tap now (want), or a wrong one (!want): no special tile, not the one just cleared. */
	static int cell(boolean want) {
		for (int i = 0; i < 9; i++) {
			if (NineAndNineView.cellTypes[i] < 10 && i != NineAndNineView.lastIndex
					&& (NineAndNineView.cellTypes[i] == NineAndNineView.cellScores[0]) == want) {
				return i;
			}
		}
		return -1;
	}

	static boolean playing() {
		return NineAndNineView.flagnine == 0 && NineAndNineView.state == 0 && NineAndNineView.waitCount == 0
				&& NineAndNineView.tapBlocked == 0 && NineAndNineView.cellScores[0] != 0;
	}

	static boolean ready(int flag) {
		return NineAndNineView.flagnine == flag && NineAndNineView.state == 0 && NineAndNineView.waitCount == 0;
	}

	@Test
	public void tieBreakMatchEndsOnTheStatsScreen() {
		GameHarness h = GameHarness.atMenu();
		h.tap(240, 400);
		h.await(() -> GameHarness.dialog() != null && GameHarness.dialog().isShowing(), 5000);
		assertEquals(h.game.getString(R.string.multiplayer_info_t), shadowOf(GameHarness.dialog()).getTitle());
		h.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(h.game.getString(R.string.menu_multiplayer1), shadowOf(GameHarness.dialog()).getTitle());
		h.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1000, NineAndNineView.flagnine);
		// The info was seen: the band now goes straight to the set type; Cancel on the speed dialog.
		h.tap(240, 400);
		h.await(() -> shadowOf(GameHarness.dialog()).getTitle().equals(h.game.getString(R.string.menu_multiplayer1))
				&& GameHarness.dialog().isShowing(), 5000);
		h.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(h.game.getString(R.string.menu_multiplayer2), shadowOf(GameHarness.dialog()).getTitle());
		h.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1000, NineAndNineView.flagnine);
		h.tap(240, 400);
		h.await(() -> GameHarness.dialog().isShowing(), 5000);
		shadowOf(GameHarness.dialog()).clickOnItem(0); // tie-break
		h.press(DialogInterface.BUTTON_POSITIVE);
		shadowOf(GameHarness.dialog()).clickOnItem(0); // fast
		h.press(DialogInterface.BUTTON_POSITIVE);
		h.await(() -> ready(400), 5000);
		assertEquals(0, NineAndNineView.setType);
		assertEquals(3, NineAndNineView.maxCount);

		// Player 2 wins every point: player 1 serves too early, then into a wrong cell (double
		// fault); player 2 serves late on the bar and player 1 misses the return.
		long end = System.currentTimeMillis() + 150000;
		while (NineAndNineView.flagnine != 4 && shadowOf(h.game).peekNextStartedActivityForResult() == null) {
			h.await(() -> ready(300) || ready(400) || ready(100) || playing() || NineAndNineView.flagnine == 4, 20000);
			assertTrue("match too long", System.currentTimeMillis() < end);
			if (NineAndNineView.flagnine == 300 || NineAndNineView.flagnine == 400 || NineAndNineView.flagnine == 100) {
				h.tap(240, 400); // panels between points, then the server's start tap
			} else if (playing() && NineAndNineView.difficulty == 1 && NineAndNineView.activePlayer == 1) {
				h.await(() -> NineAndNineView.timeBarLevel <= 15, 5000);
				tapCell(h, cell(true));
			} else if (playing()) {
				boolean early = NineAndNineView.difficulty == 1 && NineAndNineView.turnCount == 1;
				tapCell(h, cell(early));
			}
			h.run(40);
		}
		h.await(() -> shadowOf(h.game).peekNextStartedActivityForResult() != null, 10000);
		IntentForResult started = shadowOf(h.game).getNextStartedActivityForResult();
		assertEquals(GameOverActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(0, started.intent.getIntExtra("highscores", -9));
		assertEquals(1, started.requestCode);
		assertEquals(1, NineAndNine.playCount2);
		assertEquals(1002, NineAndNineView.pointResult);
		assertEquals("[0, 7]", Arrays.toString(NineAndNineView.tiebreakPoints));
		int[] stats = NineAndNineView.pointStats.clone();
		h.close();

		Activity over = Robolectric.buildActivity(GameOverActivity.class, started.intent).setup().get();
		assertEquals("Player 2 wins!", ((TextView) over.findViewById(R.id.textTitle1)).getText().toString());
		String result = ((TextView) over.findViewById(R.id.textMresult)).getText().toString().replace('\u00a0', ' ');
		assertTrue(result, result.contains("Player 1   0") && result.contains("Player 2   7"));
		TableLayout table = over.findViewById(R.id.tableLayout);
		assertEquals(11, table.getChildCount());
		// Double faults: all player 1's; unforced errors: player 1 missed each late serve.
		assertTrue(Arrays.toString(stats), stats[1] > 0 && stats[9] > 0 && stats[11] == 0 && stats[19] == 0);
		assertRow(table, 3, R.string.multiplayer_win3, "" + stats[1], "0");
		assertRow(table, 8, R.string.multiplayer_win8, "0", "0");
		assertRow(table, 9, R.string.multiplayer_win9, "" + stats[9], "0");
	}

	static void assertRow(TableLayout table, int i, int label, String pl1, String pl2) {
		TableRow row = (TableRow) table.getChildAt(i);
		assertEquals(table.getContext().getString(label), ((TextView) row.findViewById(R.id.statTxt)).getText().toString());
		assertEquals(pl1, ((TextView) row.findViewById(R.id.statPl1)).getText().toString());
		assertEquals(pl2, ((TextView) row.findViewById(R.id.statPl2)).getText().toString());
	}

	/** A point lost by the side activePlayer names, as GameLoopThread ends it (wrong cell, empty bar or fault). */
	static void miss(int activePlayer, int difficulty) throws Exception {
		NineAndNineView.activePlayer = activePlayer;
		NineAndNineView.difficulty = difficulty;
		Method m = GameLoopThread.class.getDeclaredMethod("handleMiss");
		m.setAccessible(true);
		m.invoke(new GameLoopThread(null, null, null));
	}

	static void newMatch(int setType, int server) {
		new FontTable(); // the glyph tables the view builds, for the status texts
		NineAndNineView.gameMode = 1;
		NineAndNineView.setType = setType;
		NineAndNineView.startPlayer = server;
		NineAndNineView.currentSet = 1;
		NineAndNineView.turnCount = 1;
		Arrays.fill(NineAndNineView.fieldCounts, 0);
		Arrays.fill(NineAndNineView.pointStats, 0);
		Arrays.fill(NineAndNineView.xCounts, 0);
		Arrays.fill(NineAndNineView.yCounts, 0);
	}

	static String score() {
		return NineAndNineView.xCounts[0] + "-" + NineAndNineView.xCounts[1] + " games "
				+ NineAndNineView.fieldCounts[0] + "-" + NineAndNineView.fieldCounts[1] + " sets "
				+ NineAndNineView.yCounts[0] + "-" + NineAndNineView.yCounts[1];
	}

	@Test
	public void faultsPointsDeuceAndGame() throws Exception {
		newMatch(1, 1);
		miss(0, 1); // early or wrong serve: a fault, second serve
		assertEquals("fault", NineAndNineView.thirdLabel);
		assertEquals(2, NineAndNineView.turnCount);
		assertEquals(100, NineAndNineView.flagnine);
		assertEquals("0-0 games 0-0 sets 0-0", score());
		miss(0, 1); // second fault: the point goes to the receiver
		assertEquals("double§nfault", NineAndNineView.thirdLabel);
		assertEquals("0-1 games 0-0 sets 0-0", score());
		assertEquals(1, NineAndNineView.pointStats[1]);
		assertEquals(1, NineAndNineView.turnCount);
		assertEquals(300, NineAndNineView.flagnine);
		for (int activePlayer : new int[] {1, 1, 1, 0, 0}) {
			miss(activePlayer, 2); // rally: the side that misses loses the point
		}
		assertEquals("3-3 games 0-0 sets 0-0", score());
		miss(1, 3);
		assertEquals("4-3 games 0-0 sets 0-0", score());
		assertEquals("§c3game§n§c3point", NineAndNineView.pointLabel1);
		miss(0, 3); // advantage lost: back to deuce
		assertEquals("3-3 games 0-0 sets 0-0", score());
		miss(1, 2);
		miss(1, 2); // game player 1, the serve passes to player 2
		assertEquals("0-0 games 1-0 sets 0-0", score());
		assertEquals(1, NineAndNineView.pointResult);
		assertEquals(400, NineAndNineView.flagnine);
		assertEquals(2, NineAndNineView.startPlayer);
		for (int i = 0; i < 4; i++) {
			miss(0, 2); // love game for player 2 on serve
		}
		assertEquals("0-0 games 1-1 sets 0-0", score());
		assertEquals(2, NineAndNineView.pointResult);
		assertEquals(1, NineAndNineView.startPlayer);
	}

	@Test
	public void setsTieBreakAndMatch() throws Exception {
		newMatch(3, 1);
		NineAndNineView.fieldCounts[0] = 5;
		NineAndNineView.fieldCounts[1] = 4;
		for (int i = 0; i < 4; i++) {
			miss(1, 2);
		}
		assertEquals(11, NineAndNineView.pointResult); // set to player 1, 6-4: two sets to go
		assertEquals(2, NineAndNineView.currentSet);
		assertEquals("0-0 games 6-4 sets 1-0", score());
		NineAndNineView.fieldCounts[2] = 6;
		NineAndNineView.fieldCounts[3] = 5;
		NineAndNineView.startPlayer = 1;
		for (int i = 0; i < 4; i++) {
			miss(0, 2);
		}
		assertEquals(2, NineAndNineView.pointResult); // 6-6: a tie-break, player 2 serves first
		assertEquals(22, NineAndNineView.startPlayer);
		assertEquals(6, NineAndNineView.fieldCounts[3]);
		miss(0, 2);
		assertEquals(21, NineAndNineView.startPlayer); // the serve changes after odd points
		for (int i = 0; i < 6; i++) {
			miss(1, 2);
		}
		assertEquals(0, NineAndNineView.pointResult);
		assertEquals(22, NineAndNineView.startPlayer);
		assertEquals("§c3match§n§c3point", NineAndNineView.pointLabel1);
		assertEquals(300, NineAndNineView.flagnine);
		miss(1, 2); // 7-1 in the tie-break: set 7-6 and the match (two sets) to player 1
		assertEquals(1001, NineAndNineView.pointResult);
		assertEquals(4, NineAndNineView.flagnine);
		assertEquals("[7, 1]", Arrays.toString(NineAndNineView.tiebreakPoints));
		assertEquals(2, NineAndNineView.yCounts[0]);
	}
}
