/*
 * Click handler that makes a call whose exceptions are caught and ignored, then sets result code
 * 22 and finishes the activity, so the starting activity receives 22.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.view.View.OnClickListener;

// Handle Click on GameOver Facebook
class GameOverFacebookGoListener implements OnClickListener {

	final GameOverActivity activity;

	GameOverFacebookGoListener(GameOverActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {

		try {
			com.google.android.apps.analytics.a.a.a().a("Nine", "FacebookGO", "" + NineAndNine.marketName, 0);
		} catch (Exception e) {
		}

		activity.setResult(22);
		activity.finish();
	}
}
