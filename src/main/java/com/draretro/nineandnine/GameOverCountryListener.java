/*
 * Click handler that toggles the activity's matchType between 0 and 1, then rebuilds the view and
 * reloads the high scores for the new value.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.view.View.OnClickListener;

class GameOverCountryListener implements OnClickListener {

	final GameOverActivity activity;

	GameOverCountryListener(GameOverActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {

		try {
			com.google.android.apps.analytics.a.a.a().a("Nine", "Country", "", 0);
		} catch (Exception e) {
		}

		// Any nonzero value falls back to 0, so matchType only ends up as 0 or 1.
		if (activity.matchType == 0) {
			activity.matchType = 1;
		} else {
			activity.matchType = 0;
		}
		activity.buildView();
		activity.loadHighscores();
	}
}
