/*
 * Click handler that finishes the activity with a result code derived from the current difficulty,
 * after a call whose exceptions are ignored.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.view.View.OnClickListener;

class GameOverShareListener implements OnClickListener {

	final GameOverActivity activity;

	GameOverShareListener(GameOverActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {

		try {
			com.google.android.apps.analytics.a.a.a().a("Nine", "Share", "" + NineAndNine.marketName, 0);
		} catch (Exception e) {
		}

		// The code is difficulty plus 10, so difficulty 2 returns 12.
		activity.setResult(activity.difficulty + 10);
		activity.finish();
	}
}
