/*
 * Click handler that, once a call whose exceptions are ignored returns, sets result code 23 on the
 * owning activity and finishes it for the caller.
 */
package com.draretro.nineandnine;

import android.view.View;
import android.view.View.OnClickListener;

class GameOverShare2Listener implements OnClickListener {

	final GameOverActivity activity;

	GameOverShare2Listener(GameOverActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View v) {

		try {
			com.google.android.apps.analytics.a.a.a().a("Nine", "Share2", "" + NineAndNine.marketName, 0);
		} catch (Exception e) {
		}

		activity.setResult(23);
		activity.finish();

	}
}
