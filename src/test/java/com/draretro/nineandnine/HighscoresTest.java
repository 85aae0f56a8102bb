package com.draretro.nineandnine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretro.nineandnine.server.HighscoreServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game-over screen, publishing and the ranking, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HighscoresTest {

	HighscoreServer server;
	GameHarness h;

	@Before
	public void startServer() throws Exception {
		server = new HighscoreServer();
		GameOverActivity.serverUrl = server.url();
	}

	@After
	public void stop() {
		if (h != null) {
			h.close();
		}
		server.stop();
	}

	// a. A new record: name form, refused names, server down, No; then Yes publishes and ranks it.
	@Test
	public void newRecordIsPublishedAndRanked() throws Exception {
		h = GameHarness.atMenu();
		Intent i = playGame(true);
		assertEquals(-2, i.getIntExtra("highscores", 0));
		int record = NineAndNineView.getCountCurrent(2);
		assertTrue(record > 0);
		seed(3, "Ada", record + 500, "DE");
		seed(3, "Bo", record / 2, "IT");

		GameOverActivity go = open(i);
		assertEquals("New record!  " + fmt(record), go.titleView.getText().toString());
		assertEquals(View.VISIBLE, go.nameInput.getVisibility());
		assertEquals(NineAndNineView.getUserNine(), go.nameInput.getText().toString());
		go.cancelButton.performClick(); // No
		back(go, i);
		assertEquals(2, server.table(3).size());

		go = open(i);
		go.nameInput.setText("Ann\u0007");
		assertEquals("", go.nameInput.getText().toString());
		go.confirmButton.performClick();
		assertEquals(go.getString(R.string.nine_error), ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.table(3).size());
		go.nameInput.setText("Annabel Lee of the Kingdom");
		assertEquals("Annabel Lee of the K", go.nameInput.getText().toString());

		GameOverActivity.serverUrl = downUrl();
		go.confirmButton.performClick();
		settle();
		assertEquals("CONNECTION ERROR", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, go.confirmButton.getVisibility());
		assertEquals(View.VISIBLE, go.nameInput.getVisibility());
		assertEquals(0, NineAndNineView.getValue(2, -1));

		GameOverActivity.serverUrl = server.url();
		go.nameInput.setText("Ann");
		go.confirmButton.performClick();
		settle();
		JSONObject sent = server.table(3).get(2);
		assertEquals("Ann", sent.getString("u"));
		assertEquals(record, sent.getLong("s"));
		assertEquals("US", sent.getString("l"));
		assertFalse(sent.optString("z").isEmpty());
		assertEquals(sent.getLong("k"), NineAndNineView.getStampCurrent(2));
		assertEquals(1, NineAndNineView.getValue(2, -1));
		assertTrue(GameHarness.prefs().getString("statusnine", "").length() > 0);
		assertEquals(Arrays.asList("1 DE Ada " + fmt(record + 500), "*2 US Ann " + fmt(record),
				"3 IT Bo " + fmt(record / 2)), rows(go));
	}

	// b. No new record: score and record show, Highscores loads the ranking (after a connection
	// error, on a second try), Continue and Play close.
	@Test
	public void scoreWithoutRecordShowsRankingOnRequest() throws Exception {
		h = GameHarness.atMenu();
		Intent i = playGame(false);
		seed(3, "Ada", 900, "DE");
		seed(3, "Bo", 300, "IT");
		seed(3, "Cy", 600, "US");

		GameOverActivity go = open(i);
		assertEquals("Score:  0", go.titleView.getText().toString());
		assertEquals("Best:  0", go.rec1aView.getText().toString());
		assertEquals(View.GONE, go.nameInput.getVisibility());
		go.cancelButton.performClick(); // Play
		back(go, i);

		go = open(i);
		GameOverActivity.serverUrl = downUrl();
		go.confirmButton.performClick(); // Highscores
		settle();
		assertEquals("CONNECTION ERROR", ShadowToast.getTextOfLatestToast());
		GameOverActivity.serverUrl = server.url();
		go.confirmButton.performClick();
		settle();
		assertEquals(Arrays.asList("1 DE Ada 900", "2 US Cy 600", "3 IT Bo 300"), rows(go));
		go.continueButton.performClick();
		assertTrue(go.isFinishing());
	}

	// c. Menu results 210/211/212 open the hard, normal and easy rankings: names, countries and
	// scores in order; 12 rows (a full batch and a partial one); an empty table.
	@Test
	public void menuOpensHardNormalEasyRankings() throws Exception {
		for (int n = 0; n < 12; n++) {
			seed(2, "H" + n, 1000 + n * 10, n % 2 == 0 ? "FR" : "JP");
		}
		seed(3, "Ada", 900, "DE");
		seed(3, "Bo", 300, "IT");
		seed(3, "Cy", 600, "en");
		h = GameHarness.atMenu();

		GameOverActivity go = fromMenu(210, 1);
		List<String> rows = rows(go);
		assertEquals(12, rows.size());
		assertEquals("1 JP H11 1,110", rows.get(0));
		assertEquals("2 FR H10 1,100", rows.get(1));
		assertEquals("12 FR H0 1,000", rows.get(11));
		go.continueButton.performClick();
		back(go, null);

		go = fromMenu(211, 2);
		assertEquals(Arrays.asList("1 DE Ada 900", "2 US Cy 600", "3 IT Bo 300"), rows(go));
		go.continueButton.performClick();
		back(go, null);

		go = fromMenu(212, 3);
		assertEquals("Highscores", go.titleView.getText().toString());
		assertEquals(0, rows(go).size());
	}

	// c. Two local profiles that beat the same listed entry are ranked by count, not by id.
	@Test
	public void localProfilesRankByCount() throws Exception {
		seed(3, "Ada", 900, "US");
		h = GameHarness.atMenu();
		NineAndNineView.addUser();
		NineAndNine.profileCount = 2;
		for (int uid = 0; uid < 2; uid++) {
			NineAndNine.defaultProfile = uid;
			NineAndNineView.setStamp(2, 500 + uid);
			NineAndNineView.setValue(2, 1);
			NineAndNineView.scoresB.set(uid, 1000 + 500 * uid);
			NineAndNineView.setUserName("P" + uid, uid);
		}
		GameOverActivity go = fromMenu(211, 2);
		assertEquals(Arrays.asList("*1 US P1 1,500", "*2 US P0 1,000", "3 US Ada 900"), rows(go));
	}

	// d. The country toggle filters the ranking to the player's country and back.
	@Test
	public void countryToggleFiltersTheRanking() throws Exception {
		seed(3, "Ada", 900, "DE");
		seed(3, "Bo", 300, "IT");
		seed(3, "Cy", 600, "US");
		seed(3, "Di", 450, "en");
		h = GameHarness.atMenu();
		GameOverActivity go = fromMenu(211, 2);
		assertEquals(4, rows(go).size());
		assertEquals("United States highscores", go.countryButton.getText().toString());
		go.countryButton.performClick();
		settle();
		assertEquals(Arrays.asList("1 US Cy 600", "2 US Di 450"), rows(go));
		assertEquals("World highscores", go.countryButton.getText().toString());
		go.countryButton.performClick();
		settle();
		assertEquals(Arrays.asList("1 DE Ada 900", "2 US Cy 600", "3 US Di 450", "4 IT Bo 300"), rows(go));
	}

	// e. Share score: result 10 + difficulty makes NineAndNine share the record and the key link.
	@Test
	public void shareScoreOpensChooser() throws Exception {
		h = GameHarness.atMenu();
		GameOverActivity go = fromMenu(211, 2);
		go.shareButton.performClick();
		assertEquals(12, shadowOf(go).getResultCode());
		back(go, null);
		Intent chooser = shadowOf(h.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("My Nine & Nine record: 0 points!", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://www.games.example/nineandnine/highscores.php?id="
				+ NineAndNineView.getStampCurrent(2) + "&d=2", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	// f. Banner, rate, Facebook and share return 24, 21, 22, 23; NineAndNine opens the matching
	// page and retires that offer, so the next game-over screen offers the next one.
	@Test
	public void offersReturnResultCodesAndRetire() throws Exception {
		GameHarness.prefs().edit().putInt("contaplay", 7).commit();
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		fb.applicationInfo = new ApplicationInfo();
		fb.applicationInfo.packageName = fb.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fb);
		h = GameHarness.atMenu();
		Intent i = playGame(false);

		offer(i, true, 24, "market://details?id=com.draretro.startap");
		assertEquals(-1, NineAndNine.spotCount);
		offer(i, true, 21, "market://details?id=com.draretro.nineandnine");
		assertEquals(-1, NineAndNine.rateCount);
		offer(i, false, 22, "fb://NineAndNine");
		assertEquals(-1, NineAndNine.facebookCount);
		offer(i, false, 23, null);
		assertEquals(-1, NineAndNine.shareCount);
		assertEquals(-1, GameHarness.prefs().getInt("contashare", 0));
	}

	private void offer(Intent i, boolean banner, int code, String uri) {
		GameOverActivity go = open(i);
		go.findViewById(banner ? R.id.customBtn : R.id.btnRateAd).performClick();
		assertEquals(code, shadowOf(go).getResultCode());
		back(go, i);
		Intent started = shadowOf(h.game).getNextStartedActivity();
		if (uri != null) {
			assertEquals(uri, started.getDataString());
		} else {
			assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		}
	}

	/** Taps NEW GAME and plays until game over: one right cell first if scoring, then only wrong ones. */
	private Intent playGame(boolean score) {
		h.tap(240, 700);
		while (shadowOf(h.game).peekNextStartedActivityForResult() == null) {
			h.await(() -> shadowOf(h.game).peekNextStartedActivityForResult() != null
					|| (NineAndNineView.flagnine == 100 || NineAndNineView.flagnine == 0)
					&& NineAndNineView.waitCount == 0 && NineAndNineView.state <= 1 && NineAndNineView.tapBlocked == 0, 30000);
			if (NineAndNineView.flagnine == 100) {
				h.tap(240, 600);
			} else if (NineAndNineView.flagnine == 0) {
				int cur = NineAndNineView.cellScores[0], target = -1;
				for (int c = 0; c < 9; c++) {
					int type = NineAndNineView.cellTypes[c];
					if (score ? type == cur && cur != 0 : type != cur && type <= 9 && c != NineAndNineView.lastIndex) {
						target = c;
					}
				}
				if (target < 0) {
					h.run(30);
					continue;
				}
				score = false;
				GamePlay.tapCell(h, target);
			}
		}
		return shadowOf(h.game).getNextStartedActivityForResult().intent;
	}

	/** MENU band, then MenuActivity's result; returns the ranking NineAndNine opens. */
	private GameOverActivity fromMenu(int code, int highscores) {
		h.tapWhen(() -> NineAndNineView.flagnine == 1000 && NineAndNineView.waitCount == 0 && NineAndNineView.state <= 1, 240, 100);
		h.await(() -> shadowOf(h.game).peekNextStartedActivityForResult() != null, 15000);
		Intent menu = shadowOf(h.game).getNextStartedActivityForResult().intent;
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		shadowOf(h.game).receiveResult(menu, code, null);
		Intent i = shadowOf(h.game).getNextStartedActivityForResult().intent;
		assertEquals(highscores, i.getIntExtra("highscores", 0));
		return open(i);
	}

	private GameOverActivity open(Intent i) {
		GameOverActivity go = Robolectric.buildActivity(GameOverActivity.class, i).setup().get();
		settle();
		return go;
	}

	/** Waits until the wait dialog of a fetch, submit or ranking is gone. */
	private void settle() {
		h.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		}, 30000);
	}

	/** Delivers the closed screen's result to NineAndNine, as Android does. */
	private void back(GameOverActivity go, Intent i) {
		assertTrue(go.isFinishing());
		shadowOf(h.game).receiveResult(i != null ? i : go.getIntent(), shadowOf(go).getResultCode(), null);
	}

	/** Adds an entry through the stand-in's HTTP API. */
	private void seed(int t, String u, long s, String l) throws Exception {
		JSONObject e = new JSONObject().put("k", -1).put("u", u).put("s", s).put("d", 1L).put("l", l).put("t", t);
		URL url = new URL(server.url() + "add_high_score_nine?highscore=" + URLEncoder.encode(e.toString(), "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/** The address of a stand-in that has been stopped: the server is down. */
	private static String downUrl() throws Exception {
		HighscoreServer down = new HighscoreServer();
		down.stop();
		return down.url();
	}

	private static String fmt(long n) {
		return java.text.NumberFormat.getIntegerInstance().format(n);
	}

	/** The ranking rows: "*" for the player's own, rank, flag, name, score. */
	private static List<String> rows(GameOverActivity go) {
		List<String> out = new ArrayList<>();
		for (int n = 0; n < go.statsTable.getChildCount(); n++) {
			View r = go.statsTable.getChildAt(n);
			TextView rank = r.findViewById(R.id.hsRank);
			ImageView flag = r.findViewById(R.id.hsCountry);
			String code = "";
			if (flag != null) {
				Bitmap b = ((BitmapDrawable) flag.getDrawable()).getBitmap();
				for (int k = 0; k < NineAndNineView.ledBitmaps.length; k++) {
					if (NineAndNineView.ledBitmaps[k] == b) {
						code = Country.values()[k].name();
					}
				}
			}
			out.add((rank.getCurrentTextColor() == 0xFFF0B000 ? "*" : "") + rank.getText() + " " + code + " "
					+ ((TextView) r.findViewById(R.id.hsName)).getText() + " " + ((TextView) r.findViewById(R.id.hsScore)).getText());
		}
		return out;
	}
}
