/*
 * Click handler that finishes the owning GameOverActivity when clicked, without setting any result
 * code first.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.view.View.OnClickListener;

class GameOverCloseListener implements OnClickListener {

	final GameOverActivity activity;

	GameOverCloseListener(GameOverActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {
		activity.finish();
	}
}
