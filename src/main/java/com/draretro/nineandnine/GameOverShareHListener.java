/*
 * Click handler that returns result code 23 to the caller and finishes, after a call whose
 * exceptions are swallowed, matching the other share handlers.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.view.View.OnClickListener;

class GameOverShareHListener implements OnClickListener {

	final GameOverActivity activity;

	GameOverShareHListener(GameOverActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {

		try {
			com.google.android.apps.analytics.a.a.a().a("Nine", "Share-H", "" + NineAndNine.marketName, 0);
		} catch (Exception e) {
		}

		activity.setResult(23);
		activity.finish();
	}
}
