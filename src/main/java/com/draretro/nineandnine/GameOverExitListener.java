/*
 * Click handler that only finishes the owning GameOverActivity; it sets no result code of its own
 * before closing.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.view.View.OnClickListener;

// Handle Click on Exit
class GameOverExitListener implements OnClickListener {

	final GameOverActivity activity;

	GameOverExitListener(GameOverActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {
		activity.finish();
	}
}
