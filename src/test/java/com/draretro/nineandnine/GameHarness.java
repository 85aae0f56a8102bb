package com.draretro.nineandnine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the game as Android does and drives it: surface, focus, taps and the main looper. */
final class GameHarness {

	final ActivityController<NineAndNine> controller;
	final NineAndNine game;
	final NineAndNineView view;

	private GameHarness(ActivityController<NineAndNine> controller) {
		this.controller = controller;
		this.game = controller.get();
		this.view = game.findViewById(R.id.nineandnine);
	}

	/** A first start: empty preferences, so the intro and How to Play come up. */
	static GameHarness firstStart() {
		NineAndNine.paused = false;
		NineAndNine.running = false;
		NineAndNineView.firstJsonArray = NineAndNineView.secondJsonArray = NineAndNineView.thirdJsonArray = null;
		NineAndNineView.gameMode = 0; // a 1 vs 1 left by an earlier test (a new process starts at 0)
		NineAndNineView.activePlayer = 0;
		GameHarness h = new GameHarness(Robolectric.buildActivity(NineAndNine.class).setup());
		SurfaceHolder holder = h.view.getHolder();
		for (SurfaceHolder.Callback cb : shadowOf(h.view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceChanged(holder, 0, 480, 800);
		}
		h.controller.windowFocusChanged(true);
		return h;
	}

	/** A later start (How to Play already seen), with the intro cut short by a tap: the LED menu. */
	static GameHarness atMenu() {
		prefs().edit().putBoolean("boolhtp", true).commit();
		GameHarness h = firstStart();
		h.tapWhen(() -> NineAndNineView.flagnine == 1000, 240, 400);
		h.await(() -> !NineAndNine.keepStartScreen && NineAndNineView.waitCount == 0, 5000);
		return h;
	}

	static android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Idles the main looper until the condition holds; fails after the timeout. */
	void await(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: flagnine=" + NineAndNineView.flagnine + " state="
						+ NineAndNineView.state + " wait=" + NineAndNineView.waitCount);
			}
			SystemClock.sleep(10);
		}
	}

	void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		await(() -> System.currentTimeMillis() >= end, ms + 1000);
	}

	boolean tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		boolean r = view.onTouchEvent(down);
		down.recycle();
		return r;
	}

	/** Taps once the condition holds. */
	void tapWhen(BooleanSupplier condition, int x, int y) {
		await(condition, 15000);
		tap(x, y);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the showing dialog and lets the looper run. */
	void press(int which) {
		AlertDialog d = dialog();
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void close() {
		controller.pause().stop().destroy();
	}
}
