/*
 * Click handler that gives the same outcome as the Go variant: after a call whose exceptions are
 * ignored, it hands result code 22 back and finishes.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.view.View.OnClickListener;

class GameOverFacebookListener implements OnClickListener {

	final GameOverActivity activity;

	GameOverFacebookListener(GameOverActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {

		try {
			com.google.android.apps.analytics.a.a.a().a("Nine", "Facebook", "" + NineAndNine.marketName, 0);
		} catch (Exception e) {
		}

		activity.setResult(22);
		activity.finish();
	}
}
