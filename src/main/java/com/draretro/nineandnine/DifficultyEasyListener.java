/*
 * Sets the static NineAndNine.difficulty to 5 and saves settings; the normal and hard listeners
 * store 4 and 3.
 */
package com.draretro.nineandnine;

import android.view.View;

class DifficultyEasyListener  implements View.OnClickListener {
	final MenuActivity activity;
	DifficultyEasyListener(MenuActivity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// Exceptions from this call are ignored so the setting still applies.
		try {
			com.google.android.apps.analytics.a.a.a().a("/menu/options/diff-easy");
		} catch (Exception ex) {
		}
		NineAndNine.difficulty = 5;
		activity.saveSettings(0);
	}
}
