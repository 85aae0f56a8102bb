/*
 * Dialog button handler that resets the game when a view exists. It calls setVarsDefaults(2) and
 * sets the view's static state to 1, waitCount to 0 and gameMode to 0. In every case it then
 * clears paused and sets running.
 */
package com.draretro.nineandnine;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class PauseNewGameListener implements OnClickListener {

	final NineAndNine game;

	PauseNewGameListener(NineAndNine game) {
		this.game = game;
	}

	public void onClick(DialogInterface dialog, int which) {
		try {
			com.google.android.apps.analytics.a.a.a().a("Pause", "New", "" + NineAndNine.marketName, 0);
		} catch (Exception e) {
		}
		// Without a game view only the two flags below change.
		if (game.gameView != null) {
			game.gameView.setVarsDefaults(2);
			NineAndNineView.state = 1;
			NineAndNineView.waitCount = 0;
			NineAndNineView.gameMode = 0;
		}

		NineAndNine.paused = false;
		NineAndNine.running = true;
	}
}
