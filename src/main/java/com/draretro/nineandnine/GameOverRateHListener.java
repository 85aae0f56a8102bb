/*
 * Click handler that, after a call whose exceptions are swallowed, sets result code 21 on the
 * owning activity and finishes it, like the other rate handlers.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.view.View.OnClickListener;

class GameOverRateHListener implements OnClickListener {

	final GameOverActivity activity;

	GameOverRateHListener(GameOverActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {

		try {
			com.google.android.apps.analytics.a.a.a().a("Nine", "Rate-H", "" + NineAndNine.marketName, 0);
		} catch (Exception e) {
		}

		activity.setResult(21);
		activity.finish();
	}
}
