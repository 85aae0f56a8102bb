/*
 * Click handler that, after a call whose exceptions are caught and ignored, sets result code 24 on
 * the owning activity and then finishes it.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.view.View.OnClickListener;

class GameOverSpotListener implements OnClickListener {

	final GameOverActivity activity;

	GameOverSpotListener(GameOverActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {

		try {
			com.google.android.apps.analytics.a.a.a().a("Nine", "Spot-H", "" + NineAndNine.marketName, 0);
		} catch (Exception e) {
		}

		activity.setResult(24);
		activity.finish();

	}
}
