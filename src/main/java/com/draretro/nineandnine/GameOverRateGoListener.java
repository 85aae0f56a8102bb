/*
 * Click handler that makes a call whose exceptions are caught and ignored, then sets result code
 * 21 before finishing, so the caller sees 21.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.view.View.OnClickListener;

// Handle Click on GameOver Rate
class GameOverRateGoListener implements OnClickListener {

	final GameOverActivity activity;

	GameOverRateGoListener(GameOverActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {

		try {
			com.google.android.apps.analytics.a.a.a().a("Nine", "RateGO", "" + NineAndNine.marketName, 0);
		} catch (Exception e) {
		}

		activity.setResult(21);
		activity.finish();
	}
}
