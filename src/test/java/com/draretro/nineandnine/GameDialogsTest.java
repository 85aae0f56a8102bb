/*
 * Robolectric tests that drive the game screen the way a user does, through GameHarness: taps on
 * screen bands of the 480x800 surface, Back key presses and dialog button presses. Each test
 * starts at the LED menu with GameHarness.atMenu and ends with close. Each test then checks what
 * followed: the latest dialog's title, message and buttons, static fields of NineAndNine and
 * NineAndNineView, counters in the default preferences, and the intents the activity started. The
 * game state is static and shared between tests, so values set here carry into later starts within
 * the same process.
 */
package com.draretro.nineandnine;

import static com.draretro.nineandnine.MatchTest.cell;
import static com.draretro.nineandnine.MatchTest.playing;
import static com.draretro.nineandnine.MatchTest.ready;
import static com.draretro.nineandnine.MatchTest.tapCell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The game screen's dialogs: profiles before play, pause, exit and the MENU band. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDialogsTest {

	/**
	 * Sends only an ACTION_DOWN Back event, and sends it to the activity's onKeyDown, not to the
	 * view.
	 */
	static void back(GameHarness h) {
		h.game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Passing the previous dialog makes the wait skip the one ShadowDialog still reports as
	 * latest; pass null when no dialog has been shown yet.
	 */
	static AlertDialog newDialog(GameHarness h, AlertDialog old) {
		h.await(() -> GameHarness.dialog() != old && GameHarness.dialog().isShowing(), 5000);
		return GameHarness.dialog();
	}

	/**
	 * AlertDialog hides a button that was never set, so null here means the dialog offers no such
	 * button, which lets a test assert that Exit is absent.
	 */
	static String text(AlertDialog d, int which) {
		View b = d.getButton(which);
		return b.getVisibility() == View.VISIBLE ? ((android.widget.Button) b).getText().toString() : null;
	}

	/**
	 * With several profiles enabled and a second profile added, the NEW GAME band (y 700) opens a
	 * profile picker before play. Its negative button returns to the menu (flagnine 1000), while
	 * picking item 1 and confirming makes profile 1 the default. The list shows index plus one, so
	 * item 1 reads "2)   Bob".
	 */
	@Test
	public void profileChosenBeforePlayGetsTheRecord() {
		GameHarness h = GameHarness.atMenu();
		NineAndNineView.addUser(); // as the menu's "new profile" does
		NineAndNineView.setUserName("Bob", 1);
		NineAndNine.multiProfilesEnabled = true;
		h.tap(240, 700);
		AlertDialog d = newDialog(h, null);
		assertEquals(h.game.getString(R.string.menu_playerprofile), shadowOf(d).getTitle());
		assertEquals("2)   Bob", d.getListView().getAdapter().getItem(1).toString());
		h.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1000, NineAndNineView.flagnine);
		h.tap(240, 700); // the bands answer again
		d = newDialog(h, d);
		shadowOf(d).clickOnItem(1);
		h.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, NineAndNine.defaultProfile);
		// "PLAY", one right cell, then wrong cells until the three lives are gone.
		boolean scored = false;
		// Each pass waits for the "PLAY" screen, a live board or the started result, then acts on
		// whichever appeared; scored flips after the first board, and h.run(40) lets the game loop
		// take the tap before the next check.
		while (shadowOf(h.game).peekNextStartedActivityForResult() == null) {
			h.await(() -> ready(100) || playing() || shadowOf(h.game).peekNextStartedActivityForResult() != null, 20000);
			if (ready(100)) {
				h.tap(240, 400);
			} else if (playing()) {
				tapCell(h, cell(!scored));
				scored = true;
			}
			h.run(40);
		}
		IntentForResult over = shadowOf(h.game).getNextStartedActivityForResult();
		// The extra -2 pairs with record table 2, matching 2 - d with d = 4 in GameScreenTest.
		assertEquals(-2, over.intent.getIntExtra("highscores", 0));
		// Records are kept per table and per profile: Bob (profile 1) now has a count, while
		// profile 0 on table 2 still has none.
		assertTrue(NineAndNineView.getCount(2, 1) > 0);
		assertEquals(0, NineAndNineView.getValue(2, 1)); // Bob's new best, not yet published
		assertEquals(0, NineAndNineView.getCount(2, 0));
		assertEquals(1, NineAndNineView.getValue(2, 0));
		h.close();
	}

	/**
	 * Back during play opens Pause with an Exit button, and losing window focus holds the time bar
	 * still. After Resume and regained focus the bar falls again, and flagnine stays 0 throughout.
	 */
	@Test
	public void backPausesAndComingBackPausesWithoutExit() {
		GameHarness h = GameHarness.atMenu();
		h.tap(240, 700);
		h.tapWhen(() -> ready(100), 240, 400);
		h.await(MatchTest::playing, 5000);
		back(h);
		AlertDialog d = GameHarness.dialog();
		assertEquals(h.game.getString(R.string.pause_title), shadowOf(d).getTitle());
		assertEquals("Exit", text(d, DialogInterface.BUTTON_NEGATIVE));
		h.controller.windowFocusChanged(false); // the dialog takes the focus, as on a device
		int bar = NineAndNineView.timeBarLevel;
		h.run(500);
		assertEquals(bar, NineAndNineView.timeBarLevel);
		h.press(DialogInterface.BUTTON_NEUTRAL); // Resume
		h.controller.windowFocusChanged(true);
		h.await(() -> NineAndNineView.timeBarLevel < bar, 5000);
		assertEquals(0, NineAndNineView.flagnine);

		// Away and back mid-game: Pause again, now without Exit, and the game stays still.
		h.controller.windowFocusChanged(false);
		// The surface callbacks are called by hand, destroyed on the way out and changed to
		// 480x800 on the way back, so the view sees what a device window does when the user leaves
		// and returns.
		h.controller.pause().stop();
		SurfaceHolder holder = h.view.getHolder();
		for (SurfaceHolder.Callback cb : shadowOf(h.view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceDestroyed(holder);
		}
		h.controller.restart().start().resume();
		for (SurfaceHolder.Callback cb : shadowOf(h.view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceChanged(holder, 0, 480, 800);
		}
		d = GameHarness.dialog();
		assertTrue(d.isShowing());
		assertEquals(h.game.getString(R.string.pause_title), shadowOf(d).getTitle());
		// Coming back mid-game reopens Pause without an Exit button.
		assertEquals(null, text(d, DialogInterface.BUTTON_NEGATIVE));
		h.controller.windowFocusChanged(true);
		// Focus is back, yet the bar keeps its level for 500 ms, so the showing Pause dialog alone
		// keeps the game stopped until Resume.
		int kept = NineAndNineView.timeBarLevel;
		h.run(500);
		assertEquals(kept, NineAndNineView.timeBarLevel);
		assertEquals(0, NineAndNineView.flagnine);
		h.press(DialogInterface.BUTTON_NEUTRAL); // Resume
		h.await(() -> NineAndNineView.timeBarLevel < kept, 5000);

		// Back from the "PLAY" screen (ready(100)) offers Exit as the negative button, and
		// pressing it finishes the activity.
		back(h);
		h.press(DialogInterface.BUTTON_POSITIVE); // New game: back to the menu screen
		h.await(() -> ready(1000), 5000);
		h.tap(240, 700);
		h.await(() -> ready(100), 5000);
		back(h);
		h.press(DialogInterface.BUTTON_NEGATIVE); // Exit
		assertTrue(h.game.isFinishing());
		h.close();
	}

	/**
	 * A ResolveInfo naming an activity "<name>.Main" lets the shadow PackageManager resolve a
	 * registered intent to it.
	 */
	static ResolveInfo app(String name) {
		ResolveInfo r = new ResolveInfo();
		r.activityInfo = new ActivityInfo();
		r.activityInfo.packageName = name;
		r.activityInfo.name = name + ".Main";
		return r;
	}

	/**
	 * checkActivities(true) makes a start with no resolving activity fail, and only the web
	 * ACTION_VIEW intent is registered. The offer's store link therefore fails, and the browser
	 * page is opened instead. The first Back is cancelled to show that Cancel keeps the menu, and
	 * the accepted offer sets contaspot to -1.
	 */
	@Test
	public void exitOffersTheSpotWithBrowserFallback() {
		GameHarness h = GameHarness.atMenu();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Uri page = Uri.parse("http://play.google.com/store/apps/details?id=com.draretro.startap");
		shadowOf(h.game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), app("browser"));
		back(h);
		h.press(DialogInterface.BUTTON_NEGATIVE); // Cancel: still on the menu
		assertFalse(h.game.isFinishing());
		back(h);
		AlertDialog d = GameHarness.dialog();
		assertEquals(h.game.getString(R.string.menu_exit_dialog_spot), shadowOf(d).getMessage().toString());
		assertEquals("Try it", text(d, DialogInterface.BUTTON_NEUTRAL));
		h.press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(page, shadowOf(h.game).getNextStartedActivity().getData()); // no store app: the web page
		assertEquals(-1, GameHarness.prefs().getInt("contaspot", 0));
		assertTrue(h.game.isFinishing());
		h.close();
	}

	/**
	 * Counters are preset: contaspot -1 retires the first offer, and the other offers start at 7.
	 * Installing the package makes the game treat that app as present. Each Back then shows the
	 * next offer (exitType 2, then 3, then share), and each accepted offer writes -1 to its own
	 * counter. Once every offer is retired, the plain exit question remains.
	 */
	@Test
	public void exitOffersRotateAndRetire() {
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		fb.applicationInfo = new ApplicationInfo();
		fb.applicationInfo.packageName = fb.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fb);
		GameHarness.prefs().edit().putInt("contaspot", -1).putInt("contareview", 7).putInt("contafacebook", 7)
				.putInt("contashare", 7).commit();
		GameHarness h = GameHarness.atMenu();

		back(h); // rate, and the turn passes to Facebook (its app is there)
		assertEquals("Rate", text(GameHarness.dialog(), DialogInterface.BUTTON_NEUTRAL));
		assertEquals(2, NineAndNine.exitType);
		h.press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("market://details?id=com.draretro.nineandnine", shadowOf(h.game).getNextStartedActivity().getDataString());
		assertEquals(-1, GameHarness.prefs().getInt("contareview", 0));

		back(h); // Facebook, then share; without the Facebook app its web page opens
		assertEquals("Facebook", text(GameHarness.dialog(), DialogInterface.BUTTON_NEUTRAL));
		assertEquals(3, NineAndNine.exitType);
		// Activity checks are turned on only around this press, so the missing native app makes
		// the web page open; they are then turned off so the later chooser start is not checked.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(h.game.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/NineAndNine")), app("browser"));
		h.press(DialogInterface.BUTTON_NEUTRAL);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertEquals("http://m.facebook.com/NineAndNine", shadowOf(h.game).getNextStartedActivity().getDataString());
		assertEquals(-1, GameHarness.prefs().getInt("contafacebook", 0));

		back(h); // share the app; rate and Facebook are retired, so share keeps the turn
		assertEquals("Share", text(GameHarness.dialog(), DialogInterface.BUTTON_NEUTRAL));
		assertEquals(h.game.getString(R.string.menu_exit_dialog_share), shadowOf(GameHarness.dialog()).getMessage().toString());
		h.press(DialogInterface.BUTTON_NEUTRAL);
		Intent chooser = shadowOf(h.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://play.google.com/store/apps/details?id=com.draretro.nineandnine", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(-1, GameHarness.prefs().getInt("contashare", 0));
		assertEquals(10, GameHarness.prefs().getInt("nummaxexit", 0));

		back(h); // every offer retired and no score: the plain question
		assertEquals(null, text(GameHarness.dialog(), DialogInterface.BUTTON_NEUTRAL));
		assertEquals(h.game.getString(R.string.menu_exit_dialog), shadowOf(GameHarness.dialog()).getMessage().toString());
		assertEquals("Exit", text(GameHarness.dialog(), DialogInterface.BUTTON_POSITIVE));
		h.press(DialogInterface.BUTTON_NEGATIVE);

		// A published record makes the exit dialog offer to share the score. The shared text ends
		// with the score as "&d=2", and sharing resets highScore to 0.
		NineAndNine.highScore = 2; // a record just published on the normal table
		back(h);
		assertEquals(h.game.getString(R.string.menu_exit_dialog_score), shadowOf(GameHarness.dialog()).getMessage().toString());
		h.press(DialogInterface.BUTTON_NEUTRAL);
		send = shadowOf(h.game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(h.game.getString(R.string.nine_share_1, 0), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("&d=2"));
		assertEquals(0, NineAndNine.highScore);
		h.close();
	}

	/**
	 * The top band (y 100) starts MenuActivity for result with request code 2, leaving the LED
	 * menu (flagnine 1000) in place.
	 */
	@Test
	public void menuBandOpensTheMenu() {
		GameHarness h = GameHarness.atMenu();
		h.tap(240, 100);
		h.await(() -> shadowOf(h.game).peekNextStartedActivityForResult() != null, 5000);
		IntentForResult menu = shadowOf(h.game).getNextStartedActivityForResult();
		assertEquals(MenuActivity.class.getName(), menu.intent.getComponent().getClassName());
		assertEquals(2, menu.requestCode);
		assertEquals(1000, NineAndNineView.flagnine);
		assertFalse(h.game.isFinishing());
		h.close();
	}
}
