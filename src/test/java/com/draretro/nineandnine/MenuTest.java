/*
 * Drives MenuActivity by hand under Robolectric and checks what the game does with each result.
 * openMenu taps the MENU band on the game's surface, takes the intent the game started for result
 * with request 2, and builds MenuActivity from it while pausing and stopping the game. back()
 * reverses this: it hands the menu's result code and intent to the game, restarts and resumes it,
 * and resends the surface size and window focus. The tests pick a main-list row and then a
 * sub-list row, and check the result codes (210–212, 220–223, 240–244, 15, OK or CANCELED), what
 * the game starts or shows next, and what lands in preferences. The fields h, mc, menu and
 * menuIntent are shared across these calls, so openMenu must run before click, tap, row or back.
 */
package com.draretro.nineandnine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The menu (MENU band of the LED screen, request 2) and what the game does with its results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

	GameHarness h;
	/**
	 * Controller of the menu that is open; openMenu sets it and back pauses, stops and destroys
	 * it.
	 */
	ActivityController<MenuActivity> mc;
	MenuActivity menu;
	/**
	 * Kept so back can return the result against the game's own request intent.
	 */
	Intent menuIntent;
	/**
	 * Size passed to every surfaceChanged call; the small-screen test changes width and height
	 * before calling surface().
	 */
	int width = 480;
	int height = 800;

	@Before
	public void start() {
		h = GameHarness.atMenu();
	}

	@After
	public void stop() {
		h.close();
	}

	/** Taps the MENU band (top of the LED board); the game starts MenuActivity for result and is covered by it. */
	void openMenu() {
		while (shadowOf(h.game).getNextStartedActivityForResult() != null);
		while (shadowOf(h.game).getNextStartedActivity() != null);
		// The two loops above empty the queues of started activities, so the peek below can only
		// see a start caused by this tap. The tap also waits until the view is on the menu screen
		// (1000) with no wait pending.
		h.await(() -> NineAndNineView.flagnine == 1000 && NineAndNineView.waitCount == 0
				&& NineAndNineView.state <= 1, 15000);
		// Horizontal centre of the grid, eight margins below the top of the screen: the MENU band.
		h.tap((NineAndNineView.gridLeft + NineAndNineView.gridRight) / 2,
				NineAndNineView.screenTop + 8 * NineAndNineView.gridMargin);
		h.await(() -> shadowOf(h.game).peekNextStartedActivityForResult() != null, 10000);
		IntentForResult r = shadowOf(h.game).getNextStartedActivityForResult();
		assertEquals(MenuActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(2, r.requestCode);
		menuIntent = r.intent;
		// The game pauses before the menu is created and stops after it is set up, the order
		// Android uses when one activity covers another.
		h.controller.pause();
		mc = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup();
		h.controller.stop();
		menu = mc.get();
	}

	/** The menu has finished: its result goes back to the game, which comes to the front again. */
	int back() {
		assertTrue(menu.isFinishing());
		int code = shadowOf(menu).getResultCode();
		mc.pause();
		// The result is delivered between restart and resume, so the game already sees it when it
		// comes back to the front.
		h.controller.restart();
		shadowOf(h.game).receiveResult(menuIntent, code, shadowOf(menu).getResultIntent());
		h.controller.resume();
		mc.stop().destroy();
		// Returning from stopped, the game gets a new surface size and window focus, as the
		// platform would give it.
		surface();
		h.controller.windowFocusChanged(true);
		return code;
	}

	void surface() {
		// Calls each callback the fake holder has, with format 0 and the current width and height.
		for (SurfaceHolder.Callback cb : shadowOf(h.view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceChanged(h.view.getHolder(), 0, width, height);
		}
	}

	/** Opens the menu, taps a main-list row and a row of its sub-list; returns the result code. */
	int pick(int screen, int row) {
		openMenu();
		click(screen);
		click(row);
		return back();
	}

	/** The next activity the game started, skipping a menu a late MENU message may have opened. */
	Intent started() {
		Intent i;
		// Returns null once the queue is empty; the no-browser case depends on this.
		do {
			i = shadowOf(h.game).getNextStartedActivity();
		} while (i != null && i.getComponent() != null
				&& i.getComponent().getClassName().equals(MenuActivity.class.getName()));
		return i;
	}

	void click(int position) {
		// The clicked view is passed as null, and the position doubles as the row id.
		menu.getListView().performItemClick(null, position, position);
	}

	void tap(int id) {
		menu.findViewById(id).performClick();
	}

	void backKey() {
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	String row(int position) {
		return (String) menu.getListAdapter().getItem(position);
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String title(AlertDialog d) {
		return shadowOf(d).getTitle().toString();
	}

	static float brightness(Activity a) {
		return a.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void mainListOpensEachScreenAndBackStepsUp() {
		openMenu();
		assertEquals(6, menu.getListAdapter().getCount());
		// Main rows 0 to 4 lead to menu states 20 to 24, whose lists hold 1, 3, 4, 0 and 5 rows.
		// Only row 3, the options, shows the settings panel.
		int[] states = {20, 21, 22, 23, 24};
		int[] rows = {1, 3, 4, 0, 5};
		for (int i = 0; i < states.length; i++) {
			click(i);
			assertEquals(states[i], menu.menuState);
			assertEquals(rows[i], menu.getListAdapter().getCount());
			assertEquals(i == 3, menu.findViewById(R.id.menusettings).getVisibility() == View.VISIBLE);
			// Even rows leave with the Back button and odd rows with the Back key, so both paths
			// must return to state 1 with the six main rows.
			if (i % 2 == 0) {
				tap(R.id.btnBack);
			} else {
				backKey();
			}
			assertEquals(1, menu.menuState);
			assertEquals(6, menu.getListAdapter().getCount());
		}
		// A Back key on the main list closes the menu with RESULT_CANCELED, and the game carries
		// on at the menu screen.
		backKey();
		assertEquals(Activity.RESULT_CANCELED, back());
		assertFalse(h.game.isFinishing());
		h.await(() -> NineAndNineView.flagnine == 1000, 5000);
	}

	@Test
	public void exitConfirmedClosesTheGameAndExitMenuReturnsToIt() {
		openMenu();
		// Exit Menu returns RESULT_OK and leaves the game running. Main row 5 asks first: No keeps
		// the menu open, and Yes returns 15, which finishes the game.
		tap(R.id.btnExitMenu);
		assertEquals(Activity.RESULT_OK, back());
		assertFalse(h.game.isFinishing());

		openMenu();
		click(5);
		assertEquals(menu.getString(R.string.menu_exit), title(alert()));
		h.press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());
		click(5);
		h.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(15, back());
		assertTrue(h.game.isFinishing());
	}

	@Test
	public void highscoresOpenTheGameOverScreenOfEachTable() {
		// Highscores rows 0 to 2 return 210 to 212. The game then opens GameOverActivity with
		// request 1 and the extra highscores set to 1, 2 or 3.
		for (int i = 0; i < 3; i++) {
			assertEquals(210 + i, pick(1, i));
			IntentForResult r = shadowOf(h.game).getNextStartedActivityForResult();
			assertEquals(GameOverActivity.class.getName(), r.intent.getComponent().getClassName());
			assertEquals(1, r.requestCode);
			assertEquals(i + 1, r.intent.getIntExtra("highscores", 0));
		}
	}

	@Test
	public void shareRowsOpenTheirPages() {
		assertEquals(220, pick(2, 0));
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("http://play.google.com/store/apps/details?id=com.draretro.nineandnine",
				send.getStringExtra(Intent.EXTRA_TEXT));
		// A completed share retires the share offer by storing -1.
		assertEquals(-1, GameHarness.prefs().getInt("contashare", 0));

		// Share rows 1 to 3 return 221 to 223 and open these pages in this order. The store and
		// Facebook offers are also retired afterwards.
		String[] pages = {"market://details?id=com.draretro.nineandnine", "fb://NineAndNine",
				"http://twitter.com/#!/NineAndNineGame"};
		for (int i = 1; i <= 3; i++) {
			assertEquals(220 + i, pick(2, i));
			Intent view = started();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(pages[i - 1], view.getDataString());
		}
		assertEquals(-1, GameHarness.prefs().getInt("contareview", 0));
		assertEquals(-1, GameHarness.prefs().getInt("contafacebook", 0));
	}

	@Test
	public void withoutStoreOrFacebookAppTheBrowserOpensAndWithoutBrowserAToastTells() {
		// With activity checking on, a start that no app can handle fails. The only handler here
		// is a browser for http VIEW intents, so market: and fb: links must fall back to their
		// http pages.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		shadowOf(h.game.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
		http.addCategory(Intent.CATEGORY_DEFAULT);
		http.addDataScheme("http");
		shadowOf(h.game.getPackageManager()).addIntentFilterForActivity(browser, http);

		assertEquals(221, pick(2, 1));
		assertEquals("http://play.google.com/store/apps/details?id=com.draretro.nineandnine",
				started().getDataString());
		assertEquals(222, pick(2, 2));
		assertEquals("http://m.facebook.com/NineAndNine", started().getDataString());

		// With no browser either, row 3 starts nothing (started() returns null) and a toast
		// reports the problem.
		shadowOf(h.game.getPackageManager()).removeActivity(browser);
		assertEquals(223, pick(2, 3));
		assertEquals(null, started());
		assertEquals("ERROR: There are no Browsers installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutRowsShowTheirDialogsAndPages() throws Exception {
		// About rows 0 to 4 return 240 to 244: a dialog, a web page, a mail chooser, a version
		// dialog, and the licence text.
		assertEquals(240, pick(4, 0));
		assertEquals(h.game.getString(R.string.menu_about_1), title(alert()));
		h.press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(241, pick(4, 1));
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.games.example/android", web.getDataString());

		assertEquals(242, pick(4, 2));
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"nineandnine@games.example"},
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		assertEquals(243, pick(4, 3));
		assertEquals(h.game.getString(R.string.menu_about_4), title(alert()));
		assertTrue(shadowOf(alert()).getMessage().toString().startsWith("Nine & Nine   1.0\n"));
		h.press(DialogInterface.BUTTON_POSITIVE);

		assertEquals(244, pick(4, 4));
		assertEquals("License Agreement", title(alert()));
		// Read from the source tree relative to the working directory. The dialog text must equal
		// the file, with one newline added when the file lacks a final one.
		String eula = new String(Files.readAllBytes(Paths.get("src/main/res/raw/eula.txt")), "UTF-8");
		assertEquals(eula.endsWith("\n") ? eula : eula + "\n", shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void optionsAreSavedAtOnceAndTheBrightnessReachesTheGame() {
		openMenu();
		click(3);
		// Defaults: the middle difficulty, sound on, and the first screen size, with the third
		// size offered at 480×800.
		assertTrue(((CompoundButton) menu.findViewById(R.id.ButtonR12)).isChecked());
		assertTrue(((CompoundButton) menu.findViewById(R.id.ButtonR21)).isChecked());
		assertTrue(((CompoundButton) menu.findViewById(R.id.ButtonR31)).isChecked());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.ButtonR33).getVisibility());

		// Difficulty buttons are saved at once: the first stores 3 and the third stores 5.
		tap(R.id.ButtonR11);
		assertEquals(3, GameHarness.prefs().getInt("difficultynine", 0));
		tap(R.id.ButtonR13);
		assertEquals(5, GameHarness.prefs().getInt("difficultynine", 0));
		tap(R.id.ButtonR22);
		assertFalse(GameHarness.prefs().getBoolean("audionine", true));
		tap(R.id.ButtonR33);
		assertEquals(2, GameHarness.prefs().getInt("screennine", 0));

		SeekBar bar = menu.findViewById(R.id.backlightcontrol);
		// Progress 2 gives 0.05 rather than 0.02, while progress 30 gives 0.3, so low settings are
		// raised. At 30 the value reaches the menu window, the NineAndNine static and the
		// preferences.
		bar.setProgress(2);
		assertEquals(0.05f, brightness(menu), 0.001f);
		bar.setProgress(30);
		assertEquals(0.3f, NineAndNine.brightness, 0.001f);
		assertEquals(0.3f, GameHarness.prefs().getFloat("brightnessuser", 0), 0.001f);
		assertEquals(0.3f, brightness(menu), 0.001f);

		tap(R.id.btnExitMenu);
		back();
		// After the menu closes, the game window and statics show the new options.
		assertEquals(0.3f, brightness(h.game), 0.001f);
		assertEquals(5, NineAndNine.difficulty);
		assertFalse(NineAndNine.audioOn);
		assertEquals(2, NineAndNine.screenMode);

		// A ranking opened from the menu also starts at the saved brightness.
		assertEquals(210, pick(1, 0));
		Intent scores = shadowOf(h.game).getNextStartedActivityForResult().intent;
		ActivityController<GameOverActivity> over = Robolectric.buildActivity(GameOverActivity.class, scores).setup();
		assertEquals(0.3f, brightness(over.get()), 0.001f);
		over.pause().stop().destroy();
	}

	@Test
	public void smallScreensHideTheLedSizesTheyCannotShow() {
		// At width 272 the screen-size group is shown; at 232, below 240, it is hidden. In neither
		// size is the third size offered together with the group.
		int[][] sizes = {{272, 480}, {232, 400}};
		for (int[] size : sizes) {
			width = size[0];
			height = size[1];
			surface();
			openMenu();
			click(3);
			boolean groupShown = menu.findViewById(R.id.menuradio3).getVisibility() == View.VISIBLE;
			boolean thirdShown = menu.findViewById(R.id.ButtonR33).getVisibility() == View.VISIBLE;
			assertEquals(size[0] >= 240, groupShown);
			assertFalse(thirdShown && groupShown);
			tap(R.id.btnExitMenu);
			back();
		}
	}

	@Test
	public void profilesAreAddedNamedAndKeptAcrossARestart() {
		openMenu();
		click(0);
		// With a single profile its row carries no name and is marked default, and it cannot be
		// deleted.
		assertEquals("1)       (default)", row(0));
		click(0);
		assertEquals(View.GONE, menu.findViewById(R.id.btnDeleteProfile).getVisibility());
		backKey();

		// New Profile opens its editor (state 30), names the profile by its number, and saves both
		// the count and the multi-profile flag.
		tap(R.id.btnNewProfile);
		assertEquals(30, menu.menuState);
		assertEquals("New profile 2", ((TextView) menu.findViewById(R.id.textProfileName)).getText());
		assertEquals(2, GameHarness.prefs().getInt("numprofiles", 0));
		assertTrue(GameHarness.prefs().getBoolean("boolmultiprofiles", false));

		EditText name = menu.findViewById(R.id.playername);
		// Text with a tab is rejected whole, and a long name is cut to 20 characters.
		name.setText("Ann\tB");
		assertEquals("", name.getText().toString());
		name.setText("Annabelle of the Nine Bands");
		assertEquals("Annabelle of the Nin", name.getText().toString());
		// Each tap of the default box toggles the default between the new profile (1) and profile
		// 0.
		tap(R.id.checkdefault);
		assertEquals(1, NineAndNine.defaultProfile);
		tap(R.id.checkdefault);
		assertEquals(0, NineAndNine.defaultProfile);
		tap(R.id.checkdefault);
		assertEquals(1, GameHarness.prefs().getInt("defprofile", 0));
		tap(R.id.btnBack);
		assertEquals(20, menu.menuState);
		assertEquals("1)  ", row(0));
		assertEquals("2)  Annabelle of the Nin     (default)", row(1));

		// The two radio buttons switch multi-profile use off and on, saved at once.
		tap(R.id.ButtonR41);
		assertFalse(GameHarness.prefs().getBoolean("boolmultiprofiles", true));
		tap(R.id.ButtonR42);
		assertTrue(GameHarness.prefs().getBoolean("boolmultiprofiles", false));
		backKey();
		backKey();
		back();
		assertEquals(2, NineAndNine.profileCount);

		// A fresh harness loads everything from preferences, so the count, default, flag and name
		// must survive.
		h.close();
		h = GameHarness.atMenu();
		assertEquals(2, NineAndNine.profileCount);
		assertEquals(1, NineAndNine.defaultProfile);
		assertTrue(NineAndNine.multiProfilesEnabled);
		assertEquals("Annabelle of the Nin", NineAndNineView.getUserName(1));
	}

	@Test
	public void deletingAProfileAsksFirstAndIsSaved() {
		openMenu();
		click(0);
		tap(R.id.btnNewProfile);
		tap(R.id.btnBack);
		click(1);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnDeleteProfile).getVisibility());
		// Delete asks first: No keeps both profiles, and Yes removes one and returns to the list.
		// Leaving one profile also turns multi-profile use off.
		tap(R.id.btnDeleteProfile);
		assertEquals(menu.getString(R.string.menu_profiles_delete_confirm), title(alert()));
		h.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, NineAndNine.profileCount);
		tap(R.id.btnDeleteProfile);
		h.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(20, menu.menuState);
		assertEquals(1, menu.getListAdapter().getCount());
		tap(R.id.btnBack);
		tap(R.id.btnExitMenu);
		back();
		assertEquals(1, NineAndNine.profileCount);
		assertFalse(NineAndNine.multiProfilesEnabled);
	}
}
