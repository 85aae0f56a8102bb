/*
 * Click handler that sets result code 21 and finishes the activity, after a call whose exceptions
 * are caught so they cannot stop the close.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.view.View.OnClickListener;

class GameOverRateListener implements OnClickListener {

	final GameOverActivity activity;

	GameOverRateListener(GameOverActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {

		try {
			com.google.android.apps.analytics.a.a.a().a("Nine", "Rate", "" + NineAndNine.marketName, 0);
		} catch (Exception e) {
		}

		activity.setResult(21);
		activity.finish();
	}
}
